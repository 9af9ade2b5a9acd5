// Stand-in for Bukkit's NamespacedKey: a plug-in's own key.
package org.bukkit;

import org.bukkit.plugin.java.JavaPlugin;

public record NamespacedKey(JavaPlugin plugin, String key) {
}
