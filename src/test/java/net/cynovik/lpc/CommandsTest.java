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
        assertEquals("""
                [alice] Unknown or incomplete command
                [alice] LPC!
                [alice] <gold>Made with blood sweat and tears by Robin and the Lumen team :sob:, chat plugins are not easy
                """, run(folder, false, "join alice", "cmd alice lpc", "perm alice lpc.command", "cmd alice lpc", "cmd alice lpc bones"));
    }

    @Test
    void meanferrorDescribesACodeOrSaysItHasNone() throws Exception {
        config(folder, "meanferrors: false", "meanferrors: true");
        assertEquals("""
                [console] Unable to find channel data | Context: Chat Message Send
                [console] No description found for MeanFError LPC 9
                [console] Unknown or incomplete command
                """, run(folder, false, "cmd console meanferror LPC000C0", "cmd console meanf \"LPC 9\"", "cmd console meanferror"));
    }
}
