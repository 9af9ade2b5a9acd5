// Stand-in for brigadier's SuggestionsBuilder: collects the suggestions for the argument that starts at
// index start of input.
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public class SuggestionsBuilder {
    private final String input;
    private final int start;
    private final List<String> list = new ArrayList<>();

    public SuggestionsBuilder(String input, int start) {
        this.input = input;
        this.start = start;
    }

    public int getStart() {
        return start;
    }

    public SuggestionsBuilder createOffset(int start) {
        return new SuggestionsBuilder(input, start);
    }

    public SuggestionsBuilder suggest(String text, Message tooltip) {
        list.add(text + " (" + tooltip.getString() + ")");
        return this;
    }

    public CompletableFuture<Suggestions> buildFuture() {
        return CompletableFuture.completedFuture(new Suggestions(list));
    }
}
