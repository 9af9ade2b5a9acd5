// Stand-in for Bukkit's CommandSender: the console (every permission) or a player (the granted ones).
// A message it receives is printed as "[NAME] TEXT", TEXT as MiniMessage serializes it.
package org.bukkit.command;

import java.io.PrintStream;
import java.util.HashSet;
import java.util.Set;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

public class CommandSender implements Audience {
    protected final String name;
    protected final PrintStream out;
    /** Null for the console. */
    public final Set<String> permissions;

    public CommandSender(String name, PrintStream out, boolean console) {
        this.name = name;
        this.out = out;
        this.permissions = console ? null : new HashSet<>();
    }

    public String getName() { return name; }

    public boolean hasPermission(String permission) { return permissions == null || permissions.contains(permission); }

    @Override
    public void sendMessage(Component message) { out.println("[" + name + "] " + MiniMessage.miniMessage().serialize(message)); }
}
