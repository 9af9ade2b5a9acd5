/*
 * Registers the plugin's chat commands with CommandAPI: /lpc for info and reload, /lpcchannel
 * (aliases channel, lpcc) to move oneself or another player into a chat channel, and optionally
 * /meanferror to look up error codes. Channel suggestions and existence checks read LPCBukkit's
 * channel map, keyed by channel name, on every use. Switching goes through ChannelManager, whose
 * boolean result decides which reply the sender gets.
 */
package net.cynovik.lpc;

import com.mojang.brigadier.LiteralMessage;

import dev.jorel.commandapi.CommandAPICommand;
import dev.jorel.commandapi.CommandTree;
import dev.jorel.commandapi.arguments.Argument;
import dev.jorel.commandapi.arguments.LiteralArgument;
import dev.jorel.commandapi.arguments.PlayerArgument;
import dev.jorel.commandapi.arguments.StringArgument;
import dev.jorel.commandapi.arguments.TextArgument;

import java.util.Map;
import java.util.Objects;

import net.cynovik.lpc.utils.ChannelManager;
import net.cynovik.lpc.utils.PlaceholderUtil;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class Commands {
    public static void register() {
        lpc();
        channel();
        // The config flag is read once here, so changing it and running /lpc reload neither adds
        // nor removes /meanferror.
        if(LPCBukkit.getPlugin().getConfig().getBoolean("meanferrors")) meanferror();
    }

    private static void lpc() {
        new CommandTree("lpc")
                .withPermission("lpc.command")
                .executes((target, args) -> {
                    target.sendMessage(Component.text("LPC!"));
                })
                .then(new LiteralArgument("reload").withPermission("lpc.command.reload").executes((target, args) -> {
                    // The config must be reloaded first, because registerChannels rebuilds the
                    // channel map from the config it reads.
                    LPCBukkit.getPlugin().reloadConfig();
                    LPCBukkit.getPlugin().registerChannels();
                    for(Player player : Bukkit.getOnlinePlayers()) {
                        // Players with no stored channel (null) are left alone; only those whose
                        // channel key vanished from the new map are moved, e.g. a player in
                        // "staff" after "staff" is removed from the config.
                        if(ChannelManager.getChannel(player) != null && !LPCBukkit.getChannelConfigs().containsKey(ChannelManager.getChannel(player))) {
                            // "global" is always present after registerChannels, which inserts a
                            // default entry when the config lacks one.
                            ChannelManager.switchChannel(player, "global", false);
                            player.sendMessage(Component.text("Switched channel to global as the channel you were in was deleted.").color(NamedTextColor.GOLD));
                        }
                    }
                    target.sendMessage(Component.text("LPC has been reloaded.").color(NamedTextColor.GOLD));
                })).then(new LiteralArgument("bones").withPermission("lpc.command").setListed(false).executes((target, args) -> {
                    // setListed(false) keeps this literal out of the listed subcommands while it
                    // still runs for anyone with lpc.command.
                    target.sendMessage(Component.text("Made with blood sweat and tears by Robin and the Lumen team :sob:, chat plugins are not easy").color(NamedTextColor.GOLD));
                }))
                .register();
    }

    private static void channel() {
        // Suggestions are built from the live map on each request, so channels added by a reload
        // show up without registering again. Matching is a case-sensitive prefix test, e.g. typing
        // "st" suggests "staff", with its displayname as the tooltip.
        Argument<String> channelArgument = new StringArgument("channel").replaceSuggestions((info, builder) -> {
            for(Map.Entry<String, Map<String, String>> etr : LPCBukkit.getChannelConfigs().entrySet()) {
                if(etr.getKey().startsWith(info.currentArg())) {
                    builder.suggest(etr.getKey(), new LiteralMessage(etr.getValue().get("displayname")));
                }
            }
            return builder.buildFuture();
        });
        new CommandTree("lpcchannel")
                .withPermission("lpc.command.channel")
                .withAliases("channel", "lpcc")
                .executes((target, args) -> {
                    target.sendMessage(Component.text("Usage: /lpcchannel [channel]"));
                })
                .then(channelArgument.withPermission("lpc.command.channel").executesPlayer((player, args) -> {
                    String channel = (String) args.get("channel");
                    // Returning early keeps a player who is already in the channel from being
                    // switched into it again.
                    if(ChannelManager.inChannel(player, channel)) {player.sendMessage(Component.text("Already in channel").color(NamedTextColor.GOLD));return;}
                    // The code reads a false result as one of two cases, told apart by whether the
                    // channel key exists: a known channel means permission was refused, an unknown
                    // one means it does not exist.
                    boolean result = ChannelManager.switchChannel(player, channel);
                    // The displayname is passed through PlaceholderUtil with the player as context
                    // before the gold colour is applied.
                    if(result) player.sendMessage(PlaceholderUtil.Component("Your channel has been changed to "+LPCBukkit.getChannelConfigs().get(channel).get("displayname"), player).color(NamedTextColor.GOLD));
                    else if(LPCBukkit.getChannelConfigs().containsKey(channel)) player.sendMessage(Component.text("You do not have permission to speak in that channel.").color(NamedTextColor.GOLD));
                    else player.sendMessage(Component.text("That channel doesn't exist").color(NamedTextColor.GOLD));
                }).executes((target, args) -> {
                    target.sendMessage(Component.text("Must execute from player or provide a player name").color(NamedTextColor.GOLD));
                })
                .then(new PlayerArgument("player").withPermission("lpc.command.channelother").executes((target, args) -> {
                    Player player = (Player) args.get("player");
                    String channel = (String) args.get("channel");
                    if(ChannelManager.inChannel(player, channel)) {target.sendMessage(Component.text("Target player is already in channel").color(NamedTextColor.GOLD));return;}
                    boolean result = ChannelManager.switchChannel(player, channel);
                    if(result) {
                        target.sendMessage(Component.text("Changed ").color(NamedTextColor.GOLD)
                                .append(Objects.requireNonNull(player).displayName())
                                .append(Component.text("'s channel").color(NamedTextColor.GOLD))
                        );
                        // Both the sender and the moved player are told, the latter with the
                        // placeholder-resolved channel displayname.
                        player.sendMessage(PlaceholderUtil.Component("Your channel has been changed to "+LPCBukkit.getChannelConfigs().get(channel).get("displayname"), player).color(NamedTextColor.GOLD));
                    }
                    else {
                        if(LPCBukkit.getChannelConfigs().containsKey(channel)) target.sendMessage(Component.text("Player does not have permission to speak in that channel.").color(NamedTextColor.GOLD));
                        else target.sendMessage(Component.text("That channel doesn't exist").color(NamedTextColor.GOLD));
                    }
                }))).register();
    }

    private static void meanferror() {
        new CommandAPICommand("meanferror").withAliases("meanf")
                .withArguments(new TextArgument("error"))
                .executes((target, args) -> {
                    // getErrorDescription returns null for an unknown code, which selects the
                    // notFound text; TextArgument lets the code be given in quotes.
                    String des = MeanFError.getErrorDescription((String) args.get("error"));
                    String notFound = "No description found for MeanFError "+args.get("error");
                    target.sendMessage(Component.text(des != null ? des : notFound));
                }).register();
    }
}
