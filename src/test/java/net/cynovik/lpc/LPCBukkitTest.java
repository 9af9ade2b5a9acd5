/*
 * Checks what LPC sets up at start and drops at stop on a StandIn server: the config file, the
 * permissions and commands it registers, the fallback when config.yml has no global channel, and
 * silence for proxy and Discord input after stop.
 */
package net.cynovik.lpc;

import static net.cynovik.lpc.StandIn.config;
import static net.cynovik.lpc.StandIn.run;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LPCBukkitTest {
    @TempDir
    Path folder;

    @Test
    void startWritesConfigDefinesPermissionsAndRegistersCommands() throws Exception {
        // channel and lpcc are aliases that print lpcchannel's usage; with meanferrors false, as
        // in the default config, meanferror is unknown even with a code.
        String out = run(folder, false, "cmd console channel", "cmd console lpcc", "cmd console meanferror LPCG0");
        assertTrue(Files.exists(folder.resolve("plugins/LPC/config.yml")));
        assertEquals("""
                [console] Usage: /lpcchannel [channel]
                [console] Usage: /lpcchannel [channel]
                [console] Unknown or incomplete command
                """, out);
        for(String name : List.of("lpc.channel.staff.speak", "lpc.channel.staff.listen", "lpc.command", "lpc.command.reload",
                "lpc.command.channel", "lpc.command.channelother"))
            assertNotNull(Bukkit.getPluginManager().getPermission(name), name);
        // staff gets speak and listen permissions, but global gets no speak permission.
        assertNull(Bukkit.getPluginManager().getPermission("lpc.channel.global.speak"));
    }

    @Test
    void withoutGlobalChannelLogsAndFallsBackToAWorkingGlobal() throws Exception {
        // Renaming global to world leaves no global channel, and turning meanferrors on adds the
        // error codes to the log.
        config(folder, "  global:", "  world:", "meanferrors: false", "meanferrors: true");
        String out = run(folder, false, "join alice", "chat alice hi", "cmd console meanf LPC000C1");
        assertTrue(out.startsWith("[LPC] SEVERE: Global channel was NOT found"), out);
        assertTrue(out.endsWith("""
                [LPC] SEVERE: MeanFError: LPC000C1
                [LPC] SEVERE: MeanFGeneric: LPCG0
                [alice] alice<gray>: </gray>hi
                [console] No global channel found | Context: Start-up
                """), out);
    }

    @Test
    void afterStopNeitherBungeeCordNorDiscordReachesLpc() throws Exception {
        // A proxy message and a Discord message for global both arrive after stop, and even the
        // join prints nothing.
        assertEquals("", run(folder, true, "join alice", "stop", "recv alice " + StandIn.bungee("global", "\"x\""), "discord global Dave - - hi"));
    }
}
