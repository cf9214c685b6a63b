// Stand-in for Brigadier's LiteralArgumentBuilder: builds a node matched by its exact name, written for this project.
package com.mojang.brigadier.builder;

public class LiteralArgumentBuilder<S> extends ArgumentBuilder<S, LiteralArgumentBuilder<S>> {
    private LiteralArgumentBuilder(String name) {
        super(name, null);
    }

    public static <S> LiteralArgumentBuilder<S> literal(String name) {
        return new LiteralArgumentBuilder<>(name);
    }
}
