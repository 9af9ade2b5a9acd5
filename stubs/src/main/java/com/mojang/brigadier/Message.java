// Stand-in for brigadier's Message: a suggestion's tooltip.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
