// Stand-in for Brigadier's CommandDispatcher: holds the command tree, parses and runs command lines and offers tab completions, written for this project.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class CommandDispatcher<S> {
    private static final String UNKNOWN_COMMAND = "Unknown command";
    private static final String INCOMPLETE_COMMAND = "Unknown or incomplete command";
    private static final String INCORRECT_ARGUMENT = "Incorrect argument for command";

    private final CommandNode<S> root = new CommandNode<>("", null, null, null, null);

    /** Adds a top-level literal; one with the name of an existing literal is merged into it. */
    public void register(LiteralArgumentBuilder<S> command) {
        root.addChild(command.build());
    }

    /** Parses and runs a command line given without the leading '/', returning the command's result. */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new LinkedHashMap<>();
        CommandNode<S> node = parseNext(root, reader, source, arguments);
        while (reader.canRead()) {
            reader.skip();
            node = parseNext(node, reader, source, arguments);
        }
        Command<S> command = node.getCommand();
        if (command == null) {
            throw new CommandSyntaxException(INCOMPLETE_COMMAND);
        }
        return command.run(new CommandContext<>(source, arguments));
    }

    /** Completions for the last, partial word of a command line given without the leading '/'. */
    public List<String> getCompletionSuggestions(String input, S source) {
        Set<String> result = new LinkedHashSet<>();
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new LinkedHashMap<>();
        CommandNode<S> node = root;
        while (true) {
            boolean lastWord = reader.getRemaining().indexOf(' ') < 0;
            collectSuggestions(node, reader, source, arguments, lastWord, result);
            if (lastWord) {
                break;
            }
            try {
                node = parseNext(node, reader, source, arguments);
            } catch (CommandSyntaxException e) {
                break;
            }
            if (!reader.canRead()) {
                break;
            }
            reader.skip();
        }
        return new ArrayList<>(result);
    }

    /**
     * Matches the word at the cursor against the visible children of node: literals first, then
     * arguments in order. On success the cursor is left at the following space or the end.
     */
    private CommandNode<S> parseNext(CommandNode<S> node, StringReader reader, S source,
                                     Map<String, Object> arguments) throws CommandSyntaxException {
        int start = reader.getCursor();
        String word = reader.readUnquotedString();
        reader.setCursor(start);
        CommandSyntaxException error = null;
        if (!word.isEmpty()) {
            for (CommandNode<S> child : node.getChildren()) {
                if (child.isLiteral() && child.getName().equals(word) && child.canUse(source)) {
                    reader.setCursor(start + word.length());
                    return child;
                }
            }
            for (CommandNode<S> child : node.getChildren()) {
                if (child.isLiteral() || !child.canUse(source)) {
                    continue;
                }
                try {
                    Object value = child.getType().parse(reader);
                    if (reader.getCursor() > start && (!reader.canRead() || reader.peek() == ' ')) {
                        arguments.put(child.getName(), value);
                        return child;
                    }
                    if (error == null) {
                        error = new CommandSyntaxException(INCORRECT_ARGUMENT);
                    }
                } catch (CommandSyntaxException e) {
                    if (error == null) {
                        error = e;
                    }
                }
                reader.setCursor(start);
            }
        }
        if (node == root) {
            throw new CommandSyntaxException(UNKNOWN_COMMAND);
        }
        throw error != null ? error : new CommandSyntaxException(INCORRECT_ARGUMENT);
    }

    /**
     * Adds the completions offered by node's visible children for the text at the cursor. When the
     * text is not a single last word, only arguments that take the whole rest of the line count.
     */
    private void collectSuggestions(CommandNode<S> node, StringReader reader, S source,
                                    Map<String, Object> arguments, boolean lastWord, Set<String> result) {
        int start = reader.getCursor();
        String partial = reader.getRemaining();
        for (CommandNode<S> child : node.getChildren()) {
            if (lastWord && child.isLiteral() && child.canUse(source) && startsWith(child.getName(), partial)) {
                result.add(child.getName());
            }
        }
        for (CommandNode<S> child : node.getChildren()) {
            SuggestionProvider<S> provider = child.getSuggestions();
            if (child.isLiteral() || provider == null || !child.canUse(source)) {
                continue;
            }
            boolean takesRest = lastWord;
            if (!lastWord) {
                try {
                    child.getType().parse(reader);
                    takesRest = !reader.canRead();
                } catch (CommandSyntaxException e) {
                    takesRest = false;
                }
                reader.setCursor(start);
            }
            if (!takesRest) {
                continue;
            }
            try {
                List<String> texts = provider.getSuggestions(new CommandContext<>(source, arguments),
                        new SuggestionsBuilder(partial)).join().getList();
                for (String text : texts) {
                    if (startsWith(text, partial)) {
                        result.add(text);
                    }
                }
            } catch (CommandSyntaxException e) {
                // A provider that cannot suggest anything adds nothing.
            }
        }
    }

    private static boolean startsWith(String text, String prefix) {
        return text.toLowerCase(Locale.ROOT).startsWith(prefix.toLowerCase(Locale.ROOT));
    }
}
