package net.cynovik.lpc;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.io.ByteArrayDataOutput;
import com.google.common.io.ByteStreams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

import org.bukkit.Server;

/**
 * Runs the stand-in server in-process on a folder: the lines go in, what it printed comes out.
 */
public final class StandIn {
    /** Writes the default config.yml into the folder, each text given replaced by the one after it. */
    public static void config(Path folder, String... replacements) throws Exception {
        String config = new String(StandIn.class.getResourceAsStream("/config.yml").readAllBytes(), UTF_8);
        for(int i = 0; i < replacements.length; i += 2) {
            assertTrue(config.contains(replacements[i]), replacements[i]);
            config = config.replace(replacements[i], replacements[i + 1]);
        }
        Files.createDirectories(folder.resolve("plugins/LPC"));
        Files.writeString(folder.resolve("plugins/LPC/config.yml"), config);
    }

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final Server server;

    /** Starts the server on the folder, with or without DiscordSRV, and LPC in it. */
    public StandIn(Path folder, boolean discordSrv) throws Exception {
        server = new Server(folder.toFile(), new PrintStream(out, true, UTF_8), discordSrv);
        server.start(new File("target/classes").toURI().toURL());
    }

    /** Feeds the lines ("stop" disables LPC, and later lines still run) and gives what was printed since the last call. */
    public String run(String... lines) {
        for(String line : lines) {
            if(line.equals("stop")) server.stop();
            else server.line(line);
        }
        String printed = out.toString(UTF_8);
        out.reset();
        return printed;
    }

    public static String run(Path folder, boolean discordSrv, String... lines) throws Exception {
        return new StandIn(folder, discordSrv).run(lines);
    }

    /** An incoming LPCChatMessage plugin message, as the proxy forwards it, in base64. */
    public static String bungee(String channel, String json) {
        ByteArrayDataOutput message = ByteStreams.newDataOutput();
        message.writeUTF(channel);
        message.writeUTF(json);
        ByteArrayDataOutput out = ByteStreams.newDataOutput();
        out.writeUTF("LPCChatMessage");
        out.writeShort(message.toByteArray().length);
        out.write(message.toByteArray());
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }
}
