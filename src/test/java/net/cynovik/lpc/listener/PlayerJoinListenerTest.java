/*
 * Checks switch-to-default-on-join, with admin mapped to staff and mod to a channel missing from
 * the config.
 */
package net.cynovik.lpc.listener;

import static net.cynovik.lpc.StandIn.config;
import static net.cynovik.lpc.StandIn.run;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PlayerJoinListenerTest {
    @TempDir
    Path folder;

    @Test
    void aJoiningPlayerNotInGlobalIsMovedToTheirGroupsChannel() throws Exception {
        // Turns switching on and adds admin and mod entries after the existing group entry whose
        // channel is global.
        config(folder, "switch-to-default-on-join: false", "switch-to-default-on-join: true",
                "    channel: global\n", "    channel: global\n  admin:\n    channel: staff\n  mod:\n    channel: nosuch\n");
        // alice, in admin, lands in staff, and carol's missing mod channel is logged and she gets
        // Global. bob's second join prints nothing, and alice's chat stays in staff once she may
        // speak and listen.
        assertEquals("""
                [alice] <yellow>Your channel has been set to Staff, be careful what you say!
                [LPC] SEVERE: Default channel for group mod was not found.
                [carol] <yellow>Your channel has been set to Global, be careful what you say!
                [bob] <yellow>Your channel has been set to Global, be careful what you say!
                [alice] <red>[Staff]</red> alice<gray>: </gray>hi
                """, run(folder, false, "lp alice group admin 10", "join alice", "lp carol group mod 1", "join carol", "join bob", "join bob",
                "perm alice lpc.channel.staff.speak", "perm alice lpc.channel.staff.listen", "chat alice hi"));
    }
}
