/*
 * On join, if switch-to-default-on-join is true, a player not already in global is moved to the
 * channel configured for their LuckPerms primary group. If that switch fails, they go to global
 * instead. Either way they are told the channel's display name.
 */
package net.cynovik.lpc.listener;

import net.cynovik.lpc.LPCBukkit;
import net.cynovik.lpc.utils.ChannelManager;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class PlayerJoinListener implements Listener {
    @EventHandler
    public void PlayerJoin(PlayerJoinEvent event) {
        if(LPCBukkit.getPlugin().getConfig().getBoolean("switch-to-default-on-join", false)) {
            if(!ChannelManager.inChannel(event.getPlayer(), "global")) {
                String group = LPCBukkit.getLP().getPlayerAdapter(Player.class).getMetaData(event.getPlayer()).getPrimaryGroup();
                // groups.<group>.channel falls back to global when unset.
                String defchan = LPCBukkit.getPlugin().getConfig().getString("groups." + group + ".channel", "global");
                boolean in = ChannelManager.switchChannel(event.getPlayer(), defchan, false);
                // A false result is treated as the configured channel not existing: the player
                // goes to global and the group is logged.
                if(!in) {
                    ChannelManager.switchChannel(event.getPlayer(), "global", false);
                    defchan = "global";
                    LPCBukkit.getPlugin().getLogger().severe("Default channel for group " + group + " was not found.");
                }
                String dpchan = LPCBukkit.getChannelConfigs().get(defchan).get("displayname");
                // ${channel} in the configured or built-in message becomes the channel's
                // displayname value.
                event.getPlayer().sendMessage(MiniMessage.miniMessage().deserialize(LPCBukkit.getPlugin().getConfig().getString("switch-default-message", "<yellow>Your channel has been set to ${channel}, be careful what you say!").replace("${channel}", dpchan)));
            }
        }
    }
}
