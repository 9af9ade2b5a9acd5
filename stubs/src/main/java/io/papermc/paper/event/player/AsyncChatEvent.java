// Stand-in for Paper's AsyncChatEvent: the viewers and the message of one chat message.
package io.papermc.paper.event.player;

import java.util.Set;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

/**
 * Unlike Paper's event, it carries no renderer or original message.
 */
public class AsyncChatEvent extends Event {
    private final Set<Audience> viewers;
    private Component message;

    public AsyncChatEvent(Player player, Set<Audience> viewers, Component message) {
        super(player);
        this.viewers = viewers;
        this.message = message;
    }

    public Set<Audience> viewers() { return viewers; }

    public Component message() { return message; }

    public void message(Component message) { this.message = message; }
}
