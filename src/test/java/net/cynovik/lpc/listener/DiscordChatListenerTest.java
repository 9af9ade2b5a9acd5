/*
 * Checks LPC's DiscordSRV bridge both ways. Game chat is handed to DiscordSRV for its channel.
 * Each discord line names the channel, author, role as Name#RRGGBB or -, linked player or -, and
 * text, and is delivered in game.
 */
package net.cynovik.lpc.listener;

import static net.cynovik.lpc.StandIn.run;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DiscordChatListenerTest {
    @TempDir
    Path folder;

    @Test
    void chatGoesToDiscordSrvForItsChannel() throws Exception {
        assertEquals("[alice] alice<gray>: </gray>hi\n[discord global] alice: hi\n", run(folder, true, "join alice", "chat alice hi"));
    }

    @Test
    void discordMessagesReachTheGameChannelsListenersWithTheirPrefix() throws Exception {
        // Global reaches alice and bob, staff only alice, who listens. The role colour becomes a
        // hex tag and the emoji becomes :grinning:. A linked author shows as that player with
        // their LuckPerms prefix.
        assertEquals("""
                [alice] <#5865f2>[Discord]</#5865f2> <#3498db>[Mod] Dave</#3498db>: hi :grinning:
                [bob] <#5865f2>[Discord]</#5865f2> <#3498db>[Mod] Dave</#3498db>: hi :grinning:
                [alice] <red>[Staff]</red> <#5865f2>[Discord]</#5865f2> Dave: hey
                [alice] <red>[Staff]</red> <#5865f2>[Discord]</#5865f2> <#3498db>[Mod]</#3498db> <#ff0000>[A] alice</#ff0000>: yo
                [alice] <red>[Staff]</red> <#5865f2>[Discord]</#5865f2> <#ff0000>[A] alice</#ff0000>: ho
                """, run(folder, true, "join alice", "join bob", "lp alice prefix &#FF0000[A] ", "perm alice lpc.channel.staff.listen",
                "discord global Dave Mod#3498DB - hi 😀", "discord staff Dave - - hey", "discord staff Dave Mod#3498DB alice yo",
                "discord staff Dave - alice ho"));
    }
}
