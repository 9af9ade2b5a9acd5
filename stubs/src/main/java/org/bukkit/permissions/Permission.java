// Stand-in for Bukkit's Permission: a named permission.
package org.bukkit.permissions;

public record Permission(String name) {
}
