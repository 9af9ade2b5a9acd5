// Stand-in for CommandAPI's PlayerArgument: an online player's name.
package dev.jorel.commandapi.arguments;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class PlayerArgument extends Argument<Player> {
    public PlayerArgument(String name) {
        super(name);
    }

    @Override
    protected Object parse(String text) {
        return Bukkit.getPlayerExact(text);
    }
}
