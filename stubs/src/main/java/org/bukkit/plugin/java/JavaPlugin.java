// Stand-in for Bukkit's JavaPlugin: a plug-in's server, name, logger and config.yml in its data folder.
package org.bukkit.plugin.java;

import java.io.*;
import java.nio.file.Files;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.Yaml;

public class JavaPlugin {
    private Server server;
    private String name;
    private File configFile;
    private ConfigurationSection config;
    private final Logger logger = new Logger(null, null) {
        @Override
        public void log(LogRecord record) { server.out.println("[" + name + "] " + record.getLevel() + ": " + record.getMessage()); }
    };

    /** Called by the server before onEnable. */
    public final void init(Server server, String name, File dataFolder) {
        this.server = server;
        this.name = name;
        this.configFile = new File(dataFolder, "config.yml");
    }

    public void onEnable() {}

    public void onDisable() {}

    public Server getServer() { return server; }

    public String getName() { return name; }

    public Logger getLogger() { return logger; }

    /** Copies the jar's config.yml into the data folder when that file is absent. */
    public void saveDefaultConfig() {
        if(configFile.exists()) return;
        try(InputStream in = getClass().getResourceAsStream("/config.yml")) {
            Files.createDirectories(configFile.getParentFile().toPath());
            Files.copy(in, configFile.toPath());
        } catch(IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public ConfigurationSection getConfig() {
        if(config == null) reloadConfig();
        return config;
    }

    /**
     * A missing config.yml throws here, while Bukkit logs the failure and keeps an empty config.
     * The jar's config.yml values are not set as defaults either, unlike Bukkit.
     */
    public void reloadConfig() {
        try(Reader in = Files.newBufferedReader(configFile.toPath())) {
            config = new ConfigurationSection(new Yaml().load(in));
        } catch(IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
