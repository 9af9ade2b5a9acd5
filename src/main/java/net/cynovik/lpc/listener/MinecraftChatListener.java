/*
 * Takes over Paper chat. The async chat event keeps its message but loses all viewers, and
 * handleEvent builds the formatted line itself. It sends that line to the players allowed to hear
 * the sender's channel, which is read from a string in the player's persistent data container,
 * with an absent key meaning global. For channels whose "proxy" setting is true, the line is also
 * serialized to Gson JSON and sent through the BungeeCord Forward subchannel with target ALL. On
 * the receiving side, onPluginMessageReceived rebuilds a local audience and replays the component.
 * The legacy chat event is cancelled outright.
 */
package net.cynovik.lpc.listener;

import com.google.common.io.ByteArrayDataInput;
import com.google.common.io.ByteArrayDataOutput;
import com.google.common.io.ByteStreams;

import github.scarsz.discordsrv.DiscordSRV;

import io.papermc.paper.event.player.AsyncChatEvent;

import java.util.Collection;
import java.util.Map;
import java.util.Objects;
import java.util.OptionalInt;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.clip.placeholderapi.PlaceholderAPI;

import net.cynovik.lpc.LPCBukkit;
import net.cynovik.lpc.utils.ChannelManager;
import net.cynovik.lpc.utils.PlaceholderUtil;
import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.gson.GsonComponentSerializer;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import net.luckperms.api.cacheddata.CachedMetaData;
import net.luckperms.api.model.group.Group;
import net.luckperms.api.model.user.User;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.messaging.PluginMessageListener;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.jetbrains.annotations.NotNull;

public class MinecraftChatListener implements Listener, PluginMessageListener {

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onAsyncChat(AsyncChatEvent event) {
        Component message = event.message();
        // With the viewer set emptied, the server's own broadcast reaches nobody, yet the event
        // itself is not cancelled.
        event.viewers().clear();
        event.message(message);
        Player chatPlayer = event.getPlayer();
        PersistentDataContainer pdc = chatPlayer.getPersistentDataContainer();
        String channel = pdc.has(LPCBukkit.getcKey()) ? pdc.get(LPCBukkit.getcKey(), PersistentDataType.STRING) : "global";
        // Global skips both the existence and the speak-permission checks.
        if(!Objects.equals(channel, "global")) {
            if(!LPCBukkit.getChannelConfigs().containsKey(channel)) {
                // With meanferrors enabled, a short error code is sent before the readable
                // explanation.
                if(LPCBukkit.getPlugin().getConfig().getBoolean("meanferrors"))
                    chatPlayer.sendMessage(Component.text("MeanFError: LPC000C0"));
                chatPlayer.sendMessage(PlaceholderUtil.Component("Unable to send message in " + channel + ", switching to global but not sending the message.", chatPlayer));
                // Returning after the switch drops this message; the player has to send it again.
                ChannelManager.switchChannel(chatPlayer, "global", false);
                return;
            }
            if(!chatPlayer.hasPermission("lpc.channel." + channel + ".speak")) {
                if(LPCBukkit.getPlugin().getConfig().getBoolean("meanferrors"))
                    chatPlayer.sendMessage(Component.text("MeanFError: LPC001C0"));
                chatPlayer.sendMessage(PlaceholderUtil.Component("Unable to send message in " + LPCBukkit.getChannelConfigs().get(channel).get("displayname") + ", switching to global but not sending the message.", chatPlayer));
                ChannelManager.switchChannel(chatPlayer, "global", false);
                return;
            }
        }
        // The channel's "proxy" value, compared to true case-insensitively, decides whether the
        // line is also forwarded.
        if(LPCBukkit.getChannelConfigs().get(channel).get("proxy").equalsIgnoreCase("true")) {
            ByteArrayDataOutput out = ByteStreams.newDataOutput();
            // Forward layout: target (ALL), subchannel name, then a short length followed by
            // exactly that many payload bytes.
            out.writeUTF("Forward");
            out.writeUTF("ALL");
            out.writeUTF("LPCChatMessage");

            // handleEvent already sends the line locally; null means it refused the message, so
            // nothing is forwarded.
            Component formatted = handleEvent(message, chatPlayer, event);
            if(Objects.isNull(formatted)) return;
            ByteArrayDataOutput msgbytes = ByteStreams.newDataOutput();
            msgbytes.writeUTF(channel);
            msgbytes.writeUTF(GsonComponentSerializer.gson().serialize(formatted));

            // The length prefix lets the receiver read exactly the payload: channel name, then the
            // component as Gson JSON.
            out.writeShort(msgbytes.toByteArray().length);
            out.write(msgbytes.toByteArray());

            chatPlayer.sendPluginMessage(LPCBukkit.getPlugin(), "BungeeCord", out.toByteArray());
        } else {
            handleEvent(message, chatPlayer, event);
        }
    }

    @Override
    public void onPluginMessageReceived(String channel, @NotNull Player player, byte[] message) {
        if(!channel.equals("BungeeCord")) {
            return;
        }
        ByteArrayDataInput in = ByteStreams.newDataInput(message);
        // Forwarded data arrives with the subchannel first, then the length-prefixed payload
        // written in onAsyncChat.
        String subchannel = in.readUTF();
        if(subchannel.equals("LPCChatMessage")) {
            short len = in.readShort();
            byte[] msgbytes = new byte[len];
            in.readFully(msgbytes);

            ByteArrayDataInput inmsg = ByteStreams.newDataInput(msgbytes);
            String ichannel = inmsg.readUTF();
            String json = inmsg.readUTF();
            Audience audience = Audience.empty();
            // Each receiving server applies its own listen permissions for the channel name
            // carried in the payload.
            for(Player oplayer : Bukkit.getOnlinePlayers()) {
                if(!Objects.equals(ichannel, "global"))
                    if(!oplayer.hasPermission("lpc.channel." + ichannel + ".listen"))
                        continue;
                audience = Audience.audience(audience, oplayer);
            }
            // The component was fully formatted on the sending server, so no placeholders are
            // resolved here.
            audience.sendMessage(GsonComponentSerializer.gson().deserialize(json));
        }
    }

    /**
     * Repeats the channel checks, builds the line, sends it to the channel audience and returns
     * it, or returns null when the message is refused or chat-prefix is missing from the config.
     */
    public Component handleEvent(Component message, Player chatPlayer, AsyncChatEvent event) {
        PersistentDataContainer pdc = chatPlayer.getPersistentDataContainer();
        String channel = pdc.has(LPCBukkit.getcKey()) ? pdc.get(LPCBukkit.getcKey(), PersistentDataType.STRING) : "global";
        if(!Objects.equals(channel, "global")) {
            if(!LPCBukkit.getChannelConfigs().containsKey(channel)) {
                if(LPCBukkit.getPlugin().getConfig().getBoolean("meanferrors"))
                    chatPlayer.sendMessage(Component.text("MeanFError: LPC000C0"));
                chatPlayer.sendMessage(PlaceholderUtil.Component("Unable to send message in " + channel + ", switching to global but not sending the message.", chatPlayer));
                ChannelManager.switchChannel(chatPlayer, "global", false);
                return null;
            }
            if(!chatPlayer.hasPermission("lpc.channel." + channel + ".speak")) {
                if(LPCBukkit.getPlugin().getConfig().getBoolean("meanferrors"))
                    chatPlayer.sendMessage(Component.text("MeanFError: LPC001C0"));
                chatPlayer.sendMessage(PlaceholderUtil.Component("Unable to send message in " + LPCBukkit.getChannelConfigs().get(channel).get("displayname") + ", switching to global but not sending the message.", chatPlayer));
                ChannelManager.switchChannel(chatPlayer, "global", false);
                return null;
            }
        }
        String format = LPCBukkit.getPlugin().getConfig().getString("chat-prefix");

        if(Objects.isNull(format)) {
            if(LPCBukkit.getPlugin().getConfig().getBoolean("meanferrors"))
                chatPlayer.sendMessage(Component.text("MeanFError: LPC002C0"));
            chatPlayer.sendMessage(Component.text("Unable to send message, suitable LPC configuration could not be found, contact server administrators."));
            return null;
        }

        // ${name} is inserted as is, while ${displayname} is flattened to plain text and escaped,
        // so display-name formatting is dropped and cannot inject tags.
        format = format.replace("${name}", chatPlayer.getName()).replace("${displayname}", MiniMessage.miniMessage().escapeTags(PlainTextComponentSerializer.plainText().serialize(chatPlayer.displayName())));

        // Without LuckPerms, all four group tokens become empty strings.
        if(!Objects.isNull(LPCBukkit.getLP())) {
            CachedMetaData metaData = LPCBukkit.getLP().getPlayerAdapter(Player.class).getMetaData(chatPlayer);
            User user = LPCBukkit.getLP().getPlayerAdapter(Player.class).getUser(chatPlayer);
            // Display name of the highest-weight inherited group. If there is none, ${group} is
            // empty and ${groupalt} falls back to the primary group, or to "default" when that is
            // null.
            Group highest = getHighestWeight(user.getInheritedGroups(user.getQueryOptions()));
            String groupdp = highest == null ? null : highest.getDisplayName();
            boolean groupnamefound = true;
            if(Objects.isNull(groupdp)) {
                groupdp = "";
                groupnamefound = false;
            }
            format = format.replace("${prefix}", metaData.getPrefix() != null ? metaData.getPrefix() : "")
                           .replace("${suffix}", metaData.getSuffix() != null ? metaData.getSuffix() : "").replace("${group}", groupdp)
                           .replace("${groupalt}", groupnamefound ? groupdp : (metaData.getPrimaryGroup() == null ? "default" : metaData.getPrimaryGroup()));
        } else
            format = format.replace("${prefix}", "")
                           .replace("${suffix}", "").replace("${group}", "").replace("${groupalt}", "");
        Audience audience = Audience.empty();
        for(Player oplayer : Bukkit.getOnlinePlayers()) {
            if(!Objects.equals(channel, "global"))
                if(!oplayer.hasPermission("lpc.channel." + channel + ".listen"))
                    continue;
            audience = Audience.audience(audience, oplayer);
        }
        // Placeholders inside the player's own text are expanded only with lpc.chat.placeholder.
        if(chatPlayer.hasPermission("lpc.chat.placeholder")) {
            message = PlaceholderUtil.Component(message, chatPlayer);
        }
        // Channel prefix, format, message, channel suffix in that order. The format passes through
        // PlaceholderAPI, then &#RRGGBB conversion, then MiniMessage, while the message is
        // appended as an existing component.
        Component messagething = MiniMessage.miniMessage().deserialize(convertColorCode(LPCBukkit.getChannelConfigs().get(channel).get("prefix")))
                         .append(
                                 MiniMessage.miniMessage().deserialize(convertColorCode(PlaceholderAPI.setPlaceholders(chatPlayer, format))).append(message)
                         ).append(
                                 MiniMessage.miniMessage().deserialize(convertColorCode(LPCBukkit.getChannelConfigs().get(channel).get("suffix")))
                         );
        audience.sendMessage(messagething);
        if(Bukkit.getPluginManager().isPluginEnabled("DiscordSRV")) {
            // Effectively final copy for the lambda, since message may have been reassigned above.
            Component finalMessage = message;
            // DiscordSRV ships its own relocated Adventure classes, so the message crosses over as
            // MiniMessage text. Only the message, without prefix or format, is passed on, in an
            // async task.
            Bukkit.getScheduler().runTaskAsynchronously(DiscordSRV.getPlugin(), () ->
                    DiscordSRV.getPlugin().processChatMessage(chatPlayer, github.scarsz.discordsrv.dependencies.kyori.adventure.text.minimessage.MiniMessage.miniMessage().deserialize(MiniMessage.miniMessage().serialize(finalMessage)), DiscordSRV.getPlugin().getOptionalChannel(channel), false, event));
        }
        return messagething;
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onChat(AsyncPlayerChatEvent event) {
        // Legacy chat event is cancelled unconditionally; all output comes from onAsyncChat.
        event.setCancelled(true);
    }

    public static String convertColorCode(String input) {
        // Same &#RRGGBB to <#RRGGBB> rewrite as in DiscordChatListener, e.g. "&#00FF00ok" becomes
        // "<#00FF00>ok".
        Pattern pattern = Pattern.compile("&#([0-9a-fA-F]{6})");
        Matcher matcher = pattern.matcher(input);
        StringBuilder buffer = new StringBuilder();
        while (matcher.find()) {
            String colorCode = matcher.group(1);
            String replacement = "<#" + colorCode + ">";
            matcher.appendReplacement(buffer, replacement);
        }
        matcher.appendTail(buffer);
        return buffer.toString();
    }

    public static Group getHighestWeight(Collection<Group> groups) {
        Group highestWeightGroup = null;
        // Starting below every int, the first weighted group always wins its comparison.
        // Unweighted groups are skipped, and the strict > keeps the earlier group on ties. For
        // weights 10, none, 50, 50 the first group with 50 wins; with no weighted group the result
        // is null.
        int highestWeight = Integer.MIN_VALUE;

        for (Group group : groups) {
            @NonNull OptionalInt weight = group.getWeight();
            if (weight.isPresent() && weight.getAsInt() > highestWeight) {
                highestWeight = weight.getAsInt();
                highestWeightGroup = group;
            }
        }

        return highestWeightGroup;
    }
}
