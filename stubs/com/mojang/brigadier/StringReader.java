// Stand-in for Brigadier's StringReader: a cursor over a command line, written for this project.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) {
        this.string = string;
    }

    public boolean canRead() {
        return cursor < string.length();
    }

    public char peek() {
        return string.charAt(cursor);
    }

    public void skip() {
        cursor++;
    }

    public int getCursor() {
        return cursor;
    }

    public void setCursor(int cursor) {
        this.cursor = cursor;
    }

    public String getRemaining() {
        return string.substring(cursor);
    }

    /** Reads up to the next space or the end of the string. */
    public String readUnquotedString() {
        int start = cursor;
        while (canRead() && peek() != ' ') {
            cursor++;
        }
        return string.substring(start, cursor);
    }

    /** Reads the text up to the next space as an integer; on failure the cursor is left where it was. */
    public int readInt() throws CommandSyntaxException {
        int start = cursor;
        String text = readUnquotedString();
        if (text.isEmpty()) {
            throw new CommandSyntaxException("Expected integer");
        }
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            cursor = start;
            throw new CommandSyntaxException("Invalid integer '" + text + "'");
        }
    }
}
