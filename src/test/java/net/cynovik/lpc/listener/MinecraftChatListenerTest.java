/*
 * Tests how LPC formats and routes in-game chat: the chat-prefix template and its variables,
 * listen and speak permissions, the fall back to global with MeanFError codes, escaping of display
 * names, the placeholder permission, hex colour conversion and forwarding through BungeeCord. Each
 * test rewrites config.yml, then compares StandIn's transcript, one line per recipient.
 */
package net.cynovik.lpc.listener;

import static net.cynovik.lpc.StandIn.config;
import static net.cynovik.lpc.StandIn.run;
import static org.junit.jupiter.api.Assertions.*;

import com.google.common.io.ByteArrayDataInput;
import com.google.common.io.ByteStreams;

import java.nio.file.Path;
import java.util.Base64;
import java.util.List;

import net.cynovik.lpc.LPCBukkit;
import net.cynovik.lpc.StandIn;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.gson.GsonComponentSerializer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MinecraftChatListenerTest {
    @TempDir
    Path folder;

    @Test
    void globalChatIsFormattedOnceForEveryOnlinePlayer() throws Exception {
        // The template gains ${group}, ${groupalt}, ${displayname}, a PlaceholderAPI placeholder
        // and a &#00FF00 colour, and global gets a prefix and suffix around the whole line. For
        // bob, ${group} is empty while ${groupalt} gives default, and alice's own &#FF0000 prefix
        // colour replaces the template's green.
        config(folder, "chat-prefix: \"${prefix}${name}${suffix}<gray>: </gray>\"",
                "chat-prefix: \"[${group}|${groupalt}|${displayname}|%player_name%] &#00FF00${prefix}${name}${suffix}<bold>:</bold> \"",
                "prefix: \"\"", "prefix: \"<blue>G</blue> \"", "suffix: \"\"\n    displayname: Global", "suffix: \" <blue>!\"\n    displayname: Global");
        // mod outweighs admin, the primary group; bob only has default, which has no weight.
        assertEquals("""
                [alice] <blue>G</blue> [Mod|Mod|alice|alice] <#ff0000>[A] alice [S]<bold>:</bold> </#ff0000>hello <blue>!
                [bob] <blue>G</blue> [Mod|Mod|alice|alice] <#ff0000>[A] alice [S]<bold>:</bold> </#ff0000>hello <blue>!
                [alice] <blue>G</blue> [|default|bob|bob] <#00ff00>bob<bold>:</bold> </#00ff00>hi <blue>!
                [bob] <blue>G</blue> [|default|bob|bob] <#00ff00>bob<bold>:</bold> </#00ff00>hi <blue>!
                """, run(folder, false, "join alice", "join bob", "lp alice group mod 10 Mod", "lp alice group admin 5 Admin",
                "lp alice prefix &#FF0000[A] ", "lp alice suffix  [S]", "chat alice hello", "chat bob hi"));
    }

    @Test
    void channelChatReachesListenersOnlyAndARefusedSpeakerIsMovedToGlobal() throws Exception {
        config(folder, "meanferrors: false", "meanferrors: true");
        // bob listens and gets staff chat, while carol does not. Once alice loses speak, her next
        // message is dropped with code LPC001C0 and she is moved to global, so open then reaches
        // all three.
        assertEquals("""
                [alice] <gold>Your channel has been changed to Staff
                [alice] <red>[Staff]</red> alice<gray>: </gray>secret
                [bob] <red>[Staff]</red> alice<gray>: </gray>secret
                [alice] MeanFError: LPC001C0
                [alice] Unable to send message in Staff, switching to global but not sending the message.
                [alice] alice<gray>: </gray>open
                [bob] alice<gray>: </gray>open
                [carol] alice<gray>: </gray>open
                """, run(folder, false, "join alice", "join bob", "join carol", "perm alice lpc.command.channel",
                "perm alice lpc.channel.staff.speak", "perm alice lpc.channel.staff.listen", "perm bob lpc.channel.staff.listen",
                "cmd alice lpcchannel staff", "chat alice secret", "unperm alice lpc.channel.staff.speak", "chat alice again", "chat alice open"));
    }

    @Test
    void aSpeakerWhoseChannelIsGoneIsMovedToGlobal() throws Exception {
        config(folder, "meanferrors: false", "meanferrors: true");
        StandIn server = new StandIn(folder, false);
        server.run("join alice", "perm alice lpc.command.channel", "perm alice lpc.channel.staff.speak", "cmd alice lpcchannel staff");
        // Removing staff from the live channel map, without reload, leaves alice pointing at a
        // missing channel. Her next message is dropped with LPC000C0, and the notice names the id
        // staff, not the display name Staff.
        LPCBukkit.getChannelConfigs().remove("staff");
        assertEquals("""
                [alice] MeanFError: LPC000C0
                [alice] Unable to send message in staff, switching to global but not sending the message.
                [alice] alice<gray>: </gray>hi
                """, server.run("chat alice lost", "chat alice hi"));
    }

    @Test
    void withoutChatPrefixNothingIsSent() throws Exception {
        // Deleting the chat-prefix line leaves no format, so nobody, bob included, receives
        // alice's message and only she gets the notice.
        config(folder, "chat-prefix: \"${prefix}${name}${suffix}<gray>: </gray>\"", "");
        assertEquals("[alice] Unable to send message, suitable LPC configuration could not be found, contact server administrators.\n",
                run(folder, false, "join alice", "join bob", "chat alice hi"));
    }

    @Test
    void aDisplayNameIsShownAsTextNotAsMarkup() throws Exception {
        // The <b> in eve's name comes out escaped as \<b>, so it is not read as bold.
        config(folder, "chat-prefix: \"${prefix}${name}${suffix}", "chat-prefix: \"${displayname}");
        assertEquals("[<b>eve] \\<b>eve<gray>: </gray>hi\n", run(folder, false, "join <b>eve", "chat <b>eve hi"));
    }

    @Test
    void placeholdersInAMessageAreFilledOnlyWithPermission() throws Exception {
        // bob's placeholders stay literal; with lpc.chat.placeholder alice's are filled, and the
        // unknown %other% stays as typed.
        assertEquals("""
                [alice] bob<gray>: </gray>%player_name% %luckperms_prefix%
                [bob] bob<gray>: </gray>%player_name% %luckperms_prefix%
                [alice] [A]alice<gray>: </gray>alice [A] %other%
                [bob] [A]alice<gray>: </gray>alice [A] %other%
                """, run(folder, false, "join alice", "lp alice prefix [A]", "join bob", "chat bob %player_name% %luckperms_prefix%", "perm alice lpc.chat.placeholder", "chat alice %player_name% %luckperms_prefix% %other%"));
    }

    @Test
    void convertColorCodeTurnsHexCodesIntoMiniMessageTags() {
        // &#RRGGBB becomes <#RRGGBB>, keeping the digits' case; &#12345g lacks six hex digits and
        // stays as it is.
        assertEquals("<#00ff00>a<#ABCDEF>b&#12345g", MinecraftChatListener.convertColorCode("&#00ff00a&#ABCDEFb&#12345g"));
    }

    @Test
    void proxyChannelChatIsSentThroughBungeeCordAndChatFromOtherServersIsDelivered() throws Exception {
        config(folder, "    displayname: Staff\n    proxy: false", "    displayname: Staff\n    proxy: true");
        StandIn server = new StandIn(folder, false);
        String[] out = server.run("join alice", "join bob", "join carol", "perm alice lpc.command.channel", "perm alice lpc.channel.staff.speak",
                "perm bob lpc.channel.staff.listen", "cmd alice lpcchannel staff", "chat alice hi").split("\n");
        // Two deliveries, then the base64 plugin message sent through alice, after its "[bungee
        // alice] " prefix.
        assertEquals(3, out.length);
        ByteArrayDataInput in = ByteStreams.newDataInput(Base64.getDecoder().decode(out[2].substring("[bungee alice] ".length())));
        // A BungeeCord Forward to ALL on subchannel LPCChatMessage; the length short is skipped,
        // then the body holds the channel id and Gson JSON that must render like bob's line.
        assertEquals(List.of("Forward", "ALL", "LPCChatMessage"), List.of(in.readUTF(), in.readUTF(), in.readUTF()));
        in.readShort();
        assertEquals("staff", in.readUTF());
        assertEquals(out[1], "[bob] " + MiniMessage.miniMessage().serialize(GsonComponentSerializer.gson().deserialize(in.readUTF())));
        // Staff chat from another server reaches only bob, the listener; alice speaks in staff but
        // lacks listen. Global reaches all three.
        assertEquals("[bob] <red>far\n", server.run("recv carol " + StandIn.bungee("staff", "{\"text\":\"far\",\"color\":\"red\"}")));
        assertEquals("[alice] all\n[bob] all\n[carol] all\n", server.run("recv carol " + StandIn.bungee("global", "\"all\"")));
    }
}
