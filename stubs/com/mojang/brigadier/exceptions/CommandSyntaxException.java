// Stand-in for Brigadier's CommandSyntaxException: a command that cannot be parsed or run, with a plain message, written for this project.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
