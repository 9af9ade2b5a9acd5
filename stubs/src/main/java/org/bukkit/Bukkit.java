// Stand-in for Paper's Bukkit facade: hands each call on to the running stand-in Server.
package org.bukkit;

import java.util.Collection;
import java.util.UUID;

import org.bukkit.entity.Player;

public final class Bukkit {
    static Server server;

    public static Server getPluginManager() { return server; }

    public static Server getScheduler() { return server; }

    public static Server getServicesManager() { return server; }

    public static Collection<Player> getOnlinePlayers() { return server.players.values(); }

    public static Player getPlayerExact(String name) { return server.players.get(name); }

    public static OfflinePlayer getOfflinePlayer(UUID uuid) { return server.getOfflinePlayer(uuid); }
}
