package net.cynovik.lpc.utils;

import me.clip.placeholderapi.PlaceholderAPI;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextReplacementConfig;

import org.bukkit.entity.Player;

public class PlaceholderUtil {
    /**
     * The text, with PlaceholderAPI placeholders filled for the player, as a component.
     */
    public static Component Component(String text, Player player) {
        return Component.text(PlaceholderAPI.setPlaceholders(player, text));
    }

    /**
     * The component, with each %...% placeholder in its text filled for the player.
     */
    public static Component Component(Component component, Player player) {
        return component.replaceText(TextReplacementConfig.builder().match("%[^%\\s]+%")
                .replacement((match, builder) -> builder.content(PlaceholderAPI.setPlaceholders(player, match.group()))).build());
    }
}
