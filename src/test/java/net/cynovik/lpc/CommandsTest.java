/*
 * Each test scripts lines into StandIn, which starts a server with LPC on a temporary folder. It
 * then compares the whole transcript, one line per recipient. A perm line grants a permission
 * mid-script, so running a command before and after it shows the gate. config rewrites config.yml
 * before start, except in the reload test, which rewrites it while the server runs.
 */
package net.cynovik.lpc;

import static net.cynovik.lpc.StandIn.config;
import static net.cynovik.lpc.StandIn.run;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CommandsTest {
    @TempDir
    Path folder;

    @Test
    void lpcAndBonesNeedLpcCommand() throws Exception {
        // The first lpc is unknown until alice holds lpc.command, and bones then needs nothing
        // more.
        assertEquals("""
                [alice] Unknown or incomplete command
                [alice] LPC!
                [alice] <gold>Made with blood sweat and tears by Robin and the Lumen team :sob:, chat plugins are not easy
                """, run(folder, false, "join alice", "cmd alice lpc", "perm alice lpc.command", "cmd alice lpc", "cmd alice lpc bones"));
    }

    @Test
    void meanferrorDescribesACodeOrSaysItHasNone() throws Exception {
        // With meanferrors on, LPC000C0 has a description, the quoted "LPC 9" reaches the alias
        // meanf whole but has none, and meanferror with no code is incomplete.
        config(folder, "meanferrors: false", "meanferrors: true");
        assertEquals("""
                [console] Unable to find channel data | Context: Chat Message Send
                [console] No description found for MeanFError LPC 9
                [console] Unknown or incomplete command
                """, run(folder, false, "cmd console meanferror LPC000C0", "cmd console meanf \"LPC 9\"", "cmd console meanferror"));
    }

    @Test
    void reloadReadsTheConfigAgainAndMovesOnlyMembersOfRemovedChannels() throws Exception {
        // One server is kept across both runs, since only reload reads the rewritten config again.
        StandIn server = new StandIn(folder, false);
        server.run("join alice", "join bob", "perm alice lpc.command.channel", "perm alice lpc.channel.staff.speak", "cmd alice lpcchannel staff");
        // Renaming staff to trade deletes the channel alice is in, so the first reload moves her
        // to global, and bob, who never switched, gets no message. Later, holding only lpc.command
        // still leaves reload unknown to bob.
        config(folder, "  staff:", "  trade:");
        assertEquals("""
                [alice] <gold>Switched channel to global as the channel you were in was deleted.
                [console] <gold>LPC has been reloaded.
                [alice] <gold>Your channel has been changed to Staff
                [console] <gold>LPC has been reloaded.
                [bob] Unknown or incomplete command
                """, server.run("cmd console lpc reload", "perm alice lpc.channel.trade.speak", "cmd alice lpcchannel trade",
                "cmd console lpc reload", "perm bob lpc.command", "cmd bob lpc reload"));
    }

    @Test
    void lpcchannelSwitchesTheSenderOrAnotherPlayerAndSuggestsChannels() throws Exception {
        // No argument prints usage, staff is refused until alice may speak there, and a second
        // switch says she is already in. The console must name a player, who also needs the speak
        // permission. bob naming alice is unknown, as the player argument is closed to him. Tab
        // gives id and display name, filtered by the typed start.
        assertEquals("""
                [alice] Usage: /lpcchannel [channel]
                [alice] <gold>You do not have permission to speak in that channel.
                [alice] <gold>That channel doesn't exist
                [alice] <gold>Your channel has been changed to Staff
                [alice] <gold>Already in channel
                [console] <gold>Must execute from player or provide a player name
                [console] <gold>Player does not have permission to speak in that channel.
                [console] <gold>Changed bob<gold>'s channel
                [bob] <gold>Your channel has been changed to Staff
                [bob] Unknown or incomplete command
                [tab] staff (Staff)
                [tab] global (Global)
                [tab] staff (Staff)
                """, run(folder, false, "join alice", "join bob", "perm alice lpc.command.channel", "perm bob lpc.command.channel",
                "cmd alice lpcchannel", "cmd alice lpcchannel staff", "cmd alice lpcchannel nosuch", "perm alice lpc.channel.staff.speak",
                "cmd alice lpcchannel staff", "cmd alice lpcchannel staff", "cmd console lpcchannel staff", "cmd console lpcchannel staff bob",
                "perm bob lpc.channel.staff.speak", "cmd console lpcchannel staff bob", "cmd bob lpcchannel global alice",
                "tab alice lpcchannel st", "tab alice lpcchannel "));
    }
}
