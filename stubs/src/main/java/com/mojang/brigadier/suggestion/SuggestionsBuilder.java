// Stand-in for brigadier's SuggestionsBuilder: collects, as "TEXT (TOOLTIP)", the suggestions for the argument
// that starts at index start of input; one that is already typed as it is is left out.
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public class SuggestionsBuilder {
    private final String typed;
    private final List<String> list = new ArrayList<>();

    public SuggestionsBuilder(String input, int start) { typed = input.substring(start); }

    public SuggestionsBuilder suggest(String text, Message tooltip) {
        if(!text.equals(typed)) list.add(text + " (" + tooltip.getString() + ")");
        return this;
    }

    public CompletableFuture<Suggestions> buildFuture() { return CompletableFuture.completedFuture(new Suggestions(list)); }
}
