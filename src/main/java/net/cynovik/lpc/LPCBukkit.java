/*
 * Plugin entry point that holds static state the other classes read: the plugin instance, the
 * LuckPerms handle, the "channel" NamespacedKey and the channel map built from the config's
 * "channels" section. onEnable sets the key and instance, saves the default config, registers
 * listeners, builds channels, registers commands, hooks DiscordSRV when enabled and opens the
 * BungeeCord messaging channel. registerChannels runs at start-up and on /lpc reload, always ends
 * with a "global" entry, then defines permissions.
 */
package net.cynovik.lpc;

import github.scarsz.discordsrv.DiscordSRV;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import net.cynovik.lpc.listener.DiscordChatListener;
import net.cynovik.lpc.listener.MinecraftChatListener;
import net.cynovik.lpc.listener.PlayerJoinListener;
import net.luckperms.api.LuckPerms;

import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.java.JavaPlugin;

public final class LPCBukkit extends JavaPlugin {
    private static LuckPerms luckPerms;
    private static DiscordChatListener discordSrvHook;
    private static LPCBukkit plugin;
    private static NamespacedKey cKey;
    /**
     * Each inner map holds the four keys prefix, suffix, displayname and proxy, all as strings;
     * setChannelConfigs swaps the whole reference, and registerChannels then clears whichever map
     * is current.
     */
    private static Map<String, Map<String, String>> channelConfigs = new ConcurrentHashMap<>();

    public static LPCBukkit getPlugin() {
        return plugin;
    }
    public static NamespacedKey getcKey() {
        return cKey;
    }

    public static Map<String, Map<String, String>> getChannelConfigs() {
        return channelConfigs;
    }

    public static void setChannelConfigs(Map<String, Map<String, String>> input) {
        channelConfigs = input;
    }

    public static LuckPerms getLP() {
        return luckPerms;
    }

    @Override
    public void onEnable() {
        // The key and instance are set before listeners and commands are registered, since those
        // read them through the static getters.
        cKey = new NamespacedKey(this, "channel");
        plugin = this;
        // ServicesManager.load returns null when no LuckPerms provider is registered, so getLP can
        // return null.
        luckPerms = getServer().getServicesManager().load(LuckPerms.class);
        MinecraftChatListener mcl = new MinecraftChatListener();
        // The default config is saved before registerChannels, which throws through requireNonNull
        // if the "channels" section is absent.
        saveDefaultConfig();
        getServer().getPluginManager().registerEvents(mcl, this);
        getServer().getPluginManager().registerEvents(new PlayerJoinListener(), this);
        registerChannels();
        Commands.register();
        // The listener is kept in a field so onDisable can unsubscribe the same instance.
        if(Bukkit.getPluginManager().isPluginEnabled("DiscordSRV")) DiscordSRV.api.subscribe(discordSrvHook = new DiscordChatListener());
        getServer().getMessenger().registerOutgoingPluginChannel(this, "BungeeCord");
        // One MinecraftChatListener instance serves both as the Bukkit event listener and as the
        // handler for incoming BungeeCord messages.
        getServer().getMessenger().registerIncomingPluginChannel(this, "BungeeCord", mcl);
    }

    @Override
    public void onDisable() {
        getServer().getMessenger().unregisterIncomingPluginChannel(this, "BungeeCord");
        getServer().getMessenger().unregisterOutgoingPluginChannel(this, "BungeeCord");
        if(Bukkit.getPluginManager().isPluginEnabled("DiscordSRV")) {
            // A failure while unsubscribing is ignored so the remaining shutdown is not
            // interrupted.
            try {DiscordSRV.api.unsubscribe(discordSrvHook);} catch (RuntimeException ignored) {}
        }
    }

    public void registerChannels() {
        channelConfigs.clear();
        // getKeys(false) yields only top-level channel names, each becoming one map entry.
        for(String key : Objects.requireNonNull(getConfig().getConfigurationSection("channels")).getKeys(false)) {
            Map<String, String> configs = new HashMap<>();
            // Missing settings fall back to defaults, e.g. a channel "staff" with no keys gets
            // prefix "", suffix "", displayname "staff" and proxy "false".
            configs.put("prefix", this.getConfig().getString("channels."+key+".prefix", ""));
            configs.put("suffix", this.getConfig().getString("channels."+key+".suffix", ""));
            configs.put("displayname", this.getConfig().getString("channels."+key+".displayname", key));
            configs.put("proxy", this.getConfig().getBoolean("channels."+key+".proxy", false)?"true":"false");
            channelConfigs.put(key, configs);
        }
        // Without "global", players reset on reload would have no channel to fall back to, so a
        // default one is inserted.
        if(!channelConfigs.containsKey("global")) {
            getLogger().severe("Global channel was NOT found, as the global channel is the default channel which must be present for failsafe over other channels, the plugin can continue loading with default settings however, please add the `global` channel to your channel list and restart the server as soon as possible.");
            if(this.getConfig().getBoolean("meanferrors")) {
                getLogger().severe("MeanFError: LPC000C1");
                getLogger().severe("MeanFGeneric: LPCG0");
            }
            Map<String, String> configs = new HashMap<>();
            configs.put("prefix", "");
            configs.put("suffix", "");
            configs.put("displayname", "global");
            configs.put("proxy", "false");
            channelConfigs.put("global", configs);
        }
        registerPermissions();
    }
    public void registerPermissions() {
        for(Map.Entry<String, Map<String, String>> itr : channelConfigs.entrySet()) {
            if(Objects.equals(itr.getKey(), "global")) continue; // Global doesnt need its own permission, since its the default
            addPermission("lpc.channel."+itr.getKey()+".speak");
            addPermission("lpc.channel."+itr.getKey()+".listen");
        }
        // The command permissions are added on every call; addPermission skips names already
        // defined.
        addPermission("lpc.command");
        addPermission("lpc.command.reload");
        addPermission("lpc.command.channel");
        addPermission("lpc.command.channelother");
    }
    // A reload registers the permissions again, so only those not yet defined are added.
    private static void addPermission(String name) {
        if(Bukkit.getPluginManager().getPermission(name) == null) Bukkit.getPluginManager().addPermission(new Permission(name));
    }
}
