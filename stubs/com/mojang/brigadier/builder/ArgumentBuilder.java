// Stand-in for Brigadier's ArgumentBuilder: the shared, chainable part of the literal and argument builders, written for this project.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.tree.CommandNode;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    private final String name;
    private final ArgumentType<?> type;
    private final List<ArgumentBuilder<S, ?>> children = new ArrayList<>();
    private Command<S> command;
    private Predicate<S> requirement = source -> true;
    SuggestionProvider<S> suggestions;

    ArgumentBuilder(String name, ArgumentType<?> type) {
        this.name = name;
        this.type = type;
    }

    public T then(ArgumentBuilder<S, ?> child) {
        // Stores the child's builder and builds it only in build(), so later changes to the child
        // still count; Brigadier builds the child here.
        children.add(child);
        return self();
    }

    public T executes(Command<S> command) {
        this.command = command;
        return self();
    }

    public T requires(Predicate<S> requirement) {
        this.requirement = requirement;
        return self();
    }

    /** Builds a new node tree from this builder and its children. */
    public CommandNode<S> build() {
        CommandNode<S> node = new CommandNode<>(name, type, command, requirement, suggestions);
        for (ArgumentBuilder<S, ?> child : children) {
            node.addChild(child.build());
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }
}
