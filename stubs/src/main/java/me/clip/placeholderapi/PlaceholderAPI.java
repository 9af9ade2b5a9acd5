// Stand-in for PlaceholderAPI: fills %player_name%, %luckperms_prefix% and %luckperms_suffix% through the
// LuckPerms API; other placeholders stay as typed.
package me.clip.placeholderapi;

import java.util.Objects;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.cacheddata.CachedMetaData;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public class PlaceholderAPI {
    public static String setPlaceholders(OfflinePlayer player, String text) {
        CachedMetaData meta = Bukkit.getServicesManager().load(LuckPerms.class).getPlayerAdapter(Player.class).getMetaData((Player) player);
        return text.replace("%player_name%", player.getName())
                .replace("%luckperms_prefix%", Objects.toString(meta.getPrefix(), ""))
                .replace("%luckperms_suffix%", Objects.toString(meta.getSuffix(), ""));
    }
}
