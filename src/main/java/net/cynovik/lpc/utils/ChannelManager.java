package net.cynovik.lpc.utils;

import java.util.Objects;

import net.cynovik.lpc.LPCBukkit;

import org.bukkit.entity.Player;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public class ChannelManager {

    /**
     * Switches to a target channel, asserting that is exists and that the player can speak within it.
     * @param player (Player) Player to change channel for.
     * @param channel (String) Channel to send messages in.
     * @return (boolean) Whether channel was switched.
     */
    public static boolean switchChannel(Player player, String channel) {
        return switchChannel(player, channel, true);
    }

    /**
     * Switches to a target channel, and checks if the player can speak within it.
     * @param player (Player) Player to change channel for.
     * @param channel (String) Channel to send messages in.
     * @param check (boolean) Whether to check if the player can speak with this channel.
     * @return (boolean) Whether channel was switched.
     */
    public static boolean switchChannel(Player player, String channel, boolean check) {
        // Unknown channels are refused even when check is false, so only configured names are ever
        // stored.
        if (!LPCBukkit.getChannelConfigs().containsKey(channel))
            return false;
        if (check) {
            // The "global" channel skips the speak check, so any player may switch to it; other
            // channels need "lpc.channel.<name>.speak".
            if (!Objects.equals(channel, "global") && !player.hasPermission("lpc.channel." + channel + ".speak"))
                return false;
        }
        PersistentDataContainer pdc = player.getPersistentDataContainer();
        // Overwrites any previously stored channel for this player.
        pdc.set(LPCBukkit.getcKey(), PersistentDataType.STRING, channel);
        return true;
    }

    /**
     * Checks whether a player is currently in a channel.
     * @param player (Player) Player in question.
     * @param channel (String) Channel in question.
     * @return (boolean) Whether the player is in the channel.
     */
    public static boolean inChannel(Player player, String channel) {
        if (!LPCBukkit.getChannelConfigs().containsKey(channel))
            return false;
        PersistentDataContainer pdc = player.getPersistentDataContainer();
        // With no stored channel, get returns null and the comparison yields false rather than
        // throwing.
        return Objects.equals(pdc.get(LPCBukkit.getcKey(), PersistentDataType.STRING), channel);
    }

    /**
     * Gets the channel a player is in
     * @param player (Player) Player to fetch channel for.
     * @return (String) Channel string.
     */
    public static String getChannel(Player player) {
        PersistentDataContainer pdc = player.getPersistentDataContainer();
        // Returns null if the player was never switched to a channel.
        return pdc.get(LPCBukkit.getcKey(), PersistentDataType.STRING);
    }
}
