/*
 * Calls ChannelManager directly on a player of a started StandIn server to check channel lookup,
 * switching with and without the speak check, and membership.
 */
package net.cynovik.lpc.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import net.cynovik.lpc.StandIn;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ChannelManagerTest {
    @TempDir
    Path folder;

    @Test
    void switchChannelChecksTheChannelAndWhenAskedTheSpeakPermission() throws Exception {
        StandIn.run(folder, false, "join alice");
        Player alice = Bukkit.getPlayerExact("alice");
        // A player who has never switched has no channel recorded, so the result is null, not
        // global.
        assertNull(ChannelManager.getChannel(alice));
        assertFalse(ChannelManager.switchChannel(alice, "nosuch", false));
        assertFalse(ChannelManager.switchChannel(alice, "staff"));
        assertFalse(ChannelManager.inChannel(alice, "staff"));
        // False skips the speak check, letting alice into staff without lpc.channel.staff.speak;
        // the two-argument form refuses staff until that permission is added below, while global
        // needs none.
        assertTrue(ChannelManager.switchChannel(alice, "staff", false));
        assertTrue(ChannelManager.inChannel(alice, "staff"));
        assertTrue(ChannelManager.switchChannel(alice, "global"));
        assertEquals("global", ChannelManager.getChannel(alice));
        alice.permissions.add("lpc.channel.staff.speak");
        assertTrue(ChannelManager.switchChannel(alice, "staff"));
        assertFalse(ChannelManager.inChannel(alice, "nosuch"));
    }
}
