// Stand-in for brigadier's LiteralMessage: a tooltip of plain text.
package com.mojang.brigadier;

public record LiteralMessage(String text) implements Message {
    @Override
    public String getString() { return text; }
}
