// Stand-in for Brigadier's CommandNode: one literal or argument in the command tree, written for this project.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

public class CommandNode<S> {
    private final String name;
    private final ArgumentType<?> type;
    private Command<S> command;
    private final Predicate<S> requirement;
    private final SuggestionProvider<S> suggestions;
    private final List<CommandNode<S>> children = new ArrayList<>();

    /** A literal when type is null, otherwise an argument of that type. */
    public CommandNode(String name, ArgumentType<?> type, Command<S> command, Predicate<S> requirement,
                       SuggestionProvider<S> suggestions) {
        this.name = name;
        this.type = type;
        this.command = command;
        this.requirement = requirement;
        this.suggestions = suggestions;
    }

    public String getName() {
        return name;
    }

    public boolean isLiteral() {
        return type == null;
    }

    /** The argument type, or null for a literal. */
    public ArgumentType<?> getType() {
        return type;
    }

    public Command<S> getCommand() {
        return command;
    }

    public boolean canUse(S source) {
        return requirement == null || requirement.test(source);
    }

    /** The suggestion provider, or null when there is none. */
    public SuggestionProvider<S> getSuggestions() {
        return suggestions;
    }

    public List<CommandNode<S>> getChildren() {
        return Collections.unmodifiableList(children);
    }

    /**
     * Adds a child. A child of the same name and kind as an existing one is merged into it: its
     * command (if any) replaces the old one and its children are added the same way.
     */
    public void addChild(CommandNode<S> child) {
        for (CommandNode<S> existing : children) {
            if (existing.name.equals(child.name) && existing.isLiteral() == child.isLiteral()) {
                if (child.command != null) {
                    existing.command = child.command;
                }
                for (CommandNode<S> grandChild : child.children) {
                    existing.addChild(grandChild);
                }
                return;
            }
        }
        children.add(child);
    }
}
