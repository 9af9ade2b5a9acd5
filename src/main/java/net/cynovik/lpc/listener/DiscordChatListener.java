/*
 * Relays Discord guild messages into Minecraft chat. The DiscordSRV pre-process event is
 * cancelled. Then each configured LPC channel whose DiscordSRV text channel is the message's
 * channel gets one line: the channel prefix, a sender prefix picked by account-link status and top
 * role, the emoji-aliased text, and the channel suffix. Sender templates come from the plugin
 * config with ${...} tokens replaced by hand. Linked senders also have LuckPerms placeholders
 * resolved through PlaceholderAPI.
 */
package net.cynovik.lpc.listener;

import github.scarsz.discordsrv.DiscordSRV;
import github.scarsz.discordsrv.api.Subscribe;
import github.scarsz.discordsrv.api.events.DiscordGuildMessagePreProcessEvent;
import github.scarsz.discordsrv.dependencies.emoji.EmojiParser;
import github.scarsz.discordsrv.dependencies.jda.api.entities.Member;
import github.scarsz.discordsrv.dependencies.jda.api.entities.Role;

import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.clip.placeholderapi.PlaceholderAPI;

import net.cynovik.lpc.LPCBukkit;
import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class DiscordChatListener {
    @Subscribe
    public void onDiscordChat(DiscordGuildMessagePreProcessEvent event) {
        // Cancelled unconditionally, including messages from Discord channels that match no LPC
        // channel; delivery to players is done below instead.
        event.setCancelled(true);
        Map<String, Map<String, String>> channelConfigs = LPCBukkit.getChannelConfigs();
        for(Map.Entry<String, Map<String, String>> entry : LPCBukkit.getChannelConfigs().entrySet()) {
            // Reference comparison against the text channel DiscordSRV maps to this game channel
            // name; if several LPC channels map to one Discord channel, the message goes out once
            // per match.
            if(event.getChannel() == DiscordSRV.getPlugin().getDestinationTextChannelForGameChannelName(entry.getKey())) {
                String channel = entry.getKey();
                Member member = event.getMember();
                Objects.requireNonNull(event.getAuthor(), "author");
                Objects.requireNonNull(event.getMessage(), "message");
                // Unicode emoji become text aliases such as :smile:, so players see readable
                // names.
                String text = EmojiParser.parseToAliases(event.getMessage().getContentStripped());
                // First of the roles DiscordSRV selects for this member, or null when there are
                // none, which selects the no-role templates below.
                Role topRole = DiscordSRV.getPlugin().getSelectedRoles(member).isEmpty() ? null
                    : DiscordSRV.getPlugin().getSelectedRoles(member).get(0);
                // Non-null only when the Discord account is linked to a Minecraft account.
                UUID uuid = DiscordSRV.getPlugin().getAccountLinkManager().getUuid(event.getAuthor().getId());
                String prefix;
                if(!(uuid == null) && LPCBukkit.getPlugin().getConfig().getBoolean("discordsrv.show-linked-prefix")) {
                    if(topRole != null) {
                        int color = topRole.getColorRaw();
                        prefix = LPCBukkit.getPlugin().getConfig().getString("discordsrv.linked-chat-prefix");
                        // The mask keeps the low 24 bits of the raw colour, so 0x1ABC9C formats as
                        // <#1ABC9C>. ${prefix} and ${suffix} become LuckPerms placeholders that
                        // the PlaceholderAPI call below resolves.
                        prefix = prefix.replace("${highestrole}", topRole.getName()).replace("${highestrolecolor}", String.format("<#%06X>", (0xFFFFFF & color))).replace("${mcname}", Objects.requireNonNull(Bukkit.getOfflinePlayer(uuid).getName())).replace("${prefix}", "%luckperms_prefix%").replace("${suffix}", "%luckperms_suffix%");
                    } else {
                        prefix = LPCBukkit.getPlugin().getConfig().getString("discordsrv.norole-linked-chat-prefix");
                        prefix = prefix.replace("${mcname}", Objects.requireNonNull(Bukkit.getOfflinePlayer(uuid).getName())).replace("${prefix}", "%luckperms_prefix%").replace("${suffix}", "%luckperms_suffix%");
                    }
                    // Resolves the inserted placeholders against the linked offline player.
                    prefix = PlaceholderAPI.setPlaceholders(Objects.requireNonNull(Bukkit.getOfflinePlayer(uuid)), prefix);
                } else {
                    if(topRole != null) {
                        int color = topRole.getColorRaw();
                        prefix = LPCBukkit.getPlugin().getConfig().getString("discordsrv.chat-prefix");
                        prefix = prefix.replace("${highestrole}", topRole.getName()).replace("${highestrolecolor}", String.format("<#%06X>", (0xFFFFFF & color)));
                    } else prefix = LPCBukkit.getPlugin().getConfig().getString("discordsrv.norole-chat-prefix");
                }
                // Author and nickname are escaped so Discord names cannot inject MiniMessage tags;
                // ${blurple} becomes a fixed colour tag.
                prefix = prefix.replace("${name}", MiniMessage.miniMessage().escapeTags(event.getAuthor().getName())).replace("${displayname}", MiniMessage.miniMessage().escapeTags(event.getMember().getEffectiveName())).replace("${blurple}", "<#5865f2>");
                Audience audience = Audience.empty();
                // Non-global channels reach only players holding lpc.channel.<channel>.listen;
                // global reaches everyone online.
                for(Player oplayer : Bukkit.getOnlinePlayers()) {
                    if(!Objects.equals(channel, "global"))
                        if(!oplayer.hasPermission("lpc.channel." + channel + ".listen"))
                            continue;
                    audience = Audience.audience(audience, oplayer);
                }
                // The Discord text is appended as a plain text component, so tags typed in Discord
                // show literally instead of being parsed.
                audience.sendMessage(
                        MiniMessage.miniMessage().deserialize(convertColorCode(channelConfigs.get(channel).get("prefix")))
                                .append(
                                        MiniMessage.miniMessage().deserialize(convertColorCode(prefix)).append
                                                (Component.text(text))
                                ).append(
                                        MiniMessage.miniMessage().deserialize(convertColorCode(channelConfigs.get(channel).get("suffix")))
                                )
                                );
            }
        }
    }

    public static String convertColorCode(String input) {
        // For example "&#ff8800Hi" becomes "<#ff8800>Hi"; sequences that are not exactly six hex
        // digits after &# stay as written.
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
}
