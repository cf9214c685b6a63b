// Stand-in for Brigadier's SuggestionsBuilder: collects completions for the partial text being typed, written for this project.
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public class SuggestionsBuilder {
    private final String remaining;
    private final List<String> texts = new ArrayList<>();

    public SuggestionsBuilder(String remaining) {
        this.remaining = remaining;
    }

    /** The partial text being completed. */
    public String getRemaining() {
        return remaining;
    }

    public SuggestionsBuilder suggest(String text) {
        texts.add(text);
        return this;
    }

    public CompletableFuture<Suggestions> buildFuture() {
        return CompletableFuture.completedFuture(new Suggestions(texts));
    }
}
