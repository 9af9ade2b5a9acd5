// Stand-in for Bukkit's Player: an online player of the stand-in server.
package org.bukkit.entity;

import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.plugin.java.JavaPlugin;

public class Player extends CommandSender implements OfflinePlayer {
    private final PersistentDataContainer data = new PersistentDataContainer();
    private final Set<String> outgoingChannels;

    public Player(String name, PrintStream out, Set<String> outgoingChannels) {
        super(name, out, false);
        this.outgoingChannels = outgoingChannels;
    }

    /**
     * The bare name is hashed here, while offline-mode servers hash "OfflinePlayer:" plus the name
     * and online-mode servers use the account UUID.
     */
    @Override
    public UUID getUniqueId() { return UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)); }

    public Component displayName() { return Component.text(name); }

    public PersistentDataContainer getPersistentDataContainer() { return data; }

    public void sendPluginMessage(JavaPlugin source, String channel, byte[] message) {
        if(!outgoingChannels.contains(channel)) throw new IllegalArgumentException("Unregistered channel " + channel);
        out.println("[bungee " + name + "] " + Base64.getEncoder().encodeToString(message));
    }
}
