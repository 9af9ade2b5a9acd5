// Stand-in for brigadier's Suggestions: each suggestion as "TEXT (TOOLTIP)".
package com.mojang.brigadier.suggestion;

import java.util.List;

public record Suggestions(List<String> list) {
}
