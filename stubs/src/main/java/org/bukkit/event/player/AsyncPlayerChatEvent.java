// Stand-in for Bukkit's AsyncPlayerChatEvent.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

/**
 * Unlike Bukkit's event, it has no message, format or recipients.
 */
public class AsyncPlayerChatEvent extends Event {
    public AsyncPlayerChatEvent(Player player) {
        super(player);
    }
}
