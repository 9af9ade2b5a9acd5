// Stand-in for the Paper server. It loads a plug-in jar through its plugin.yml, with the LuckPerms,
// PlaceholderAPI, CommandAPI and (unless --no-discordsrv) DiscordSRV stand-ins enabled, then carries out
// lines from standard input until "stop" (README.md lists them). It also plays the plugin manager,
// services manager, messenger and scheduler.
package org.bukkit;

import dev.jorel.commandapi.CommandNode;
import github.scarsz.discordsrv.DiscordSRV;
import io.papermc.paper.event.player.AsyncChatEvent;

import java.io.*;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.*;

import net.kyori.adventure.text.Component;
import net.luckperms.api.LuckPerms;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.*;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.messaging.PluginMessageListener;
import org.yaml.snakeyaml.Yaml;

import standin.LuckPermsStandIn;

public class Server {
    public final PrintStream out;
    final Map<String, Player> players = new LinkedHashMap<>();
    private final File folder;
    private final CommandSender console;
    private final LuckPermsStandIn luckPerms = new LuckPermsStandIn();
    private final DiscordSRV discordSrv;
    private final Set<String> enabled = new HashSet<>(List.of("LuckPerms", "PlaceholderAPI", "CommandAPI"));
    private final Map<String, Permission> permissions = new HashMap<>();
    private final List<Listener> listeners = new ArrayList<>();
    private final Set<String> outgoing = new HashSet<>();
    private final Map<String, PluginMessageListener> incoming = new HashMap<>();
    private JavaPlugin plugin;

    public Server(File folder, PrintStream out, boolean withDiscordSrv) {
        this.folder = folder;
        this.out = out;
        console = new CommandSender("console", out, true);
        Bukkit.server = this;
        CommandNode.clear();
        discordSrv = withDiscordSrv ? new DiscordSRV() : null;
        if(withDiscordSrv) {
            discordSrv.init(this, "DiscordSRV", folder);
            enabled.add("DiscordSRV");
        }
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."), System.out, !List.of(args).contains("--no-discordsrv"));
        server.start(new File("target/LPC.jar").toURI().toURL());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for(String line = in.readLine(); line != null && !line.equals("stop"); line = in.readLine()) server.line(line);
        server.stop();
    }

    /** Loads the plug-in that plugin.yml names from the jar or folder, and enables it. */
    public void start(URL jar) throws Exception {
        ClassLoader loader = new URLClassLoader(new URL[] {jar}, Server.class.getClassLoader());
        Map<String, String> description = new Yaml().load(loader.getResourceAsStream("plugin.yml"));
        plugin = (JavaPlugin) loader.loadClass(description.get("main")).getConstructor().newInstance();
        plugin.init(this, description.get("name"), new File(folder, "plugins/" + description.get("name")));
        enabled.add(plugin.getName());
        run(plugin::onEnable);
    }

    public void stop() {
        run(plugin::onDisable);
        enabled.remove(plugin.getName());
    }

    public void line(String line) {
        String[] w = line.split(" ", 3);
        run(() -> {
            switch(w[0]) {
                case "join" -> fire(new PlayerJoinEvent(players.computeIfAbsent(w[1], name -> new Player(name, out, outgoing))));
                case "perm" -> players.get(w[1]).permissions.add(w[2]);
                case "unperm" -> players.get(w[1]).permissions.remove(w[2]);
                case "lp" -> luckPerms.set(w[1], w[2]);
                case "chat" -> chat(players.get(w[1]), w[2]);
                case "cmd" -> CommandNode.dispatch(sender(w[1]), w[2]);
                case "tab" -> CommandNode.suggest(sender(w[1]), w[2]).forEach(text -> out.println("[tab] " + text));
                case "recv" -> {
                    if(incoming.containsKey("BungeeCord"))
                        incoming.get("BungeeCord").onPluginMessageReceived("BungeeCord", players.get(w[1]), Base64.getDecoder().decode(w[2]));
                }
                case "discord" -> discordSrv.receive(w[1], w[2]);
                default -> throw new IllegalArgumentException("Unknown line: " + line);
            }
        });
    }

    private interface Step {
        void run() throws Exception;
    }

    /** An exception is printed as "[error] ..." and the server goes on. */
    private void run(Step step) {
        try {
            step.run();
        } catch(Exception e) {
            out.println("[error] " + (e instanceof InvocationTargetException ? e.getCause() : e));
        }
    }

    private CommandSender sender(String name) { return name.equals("console") ? console : players.get(name); }

    /**
     * This runs on the thread that read the line, while Paper fires these chat events off the main
     * thread. Viewers get the sender's name in angle brackets before the message, not a line built
     * by Paper's chat renderer.
     */
    private void chat(Player player, String text) {
        AsyncPlayerChatEvent legacy = new AsyncPlayerChatEvent(player);
        fire(legacy);
        AsyncChatEvent event = new AsyncChatEvent(player, new LinkedHashSet<>(players.values()), Component.text(text));
        event.setCancelled(legacy.isCancelled());
        fire(event);
        if(!event.isCancelled())
            event.viewers().forEach(viewer -> viewer.sendMessage(Component.text("<" + player.getName() + "> ").append(event.message())));
    }

    /** Hands the event to every handler that takes it, in EventPriority order, cancelled or not. */
    private void fire(Event event) {
        List<Map.Entry<Listener, Method>> handlers = new ArrayList<>();
        // Only public methods are searched here, while Bukkit also registers non-public handlers
        // that the listener class declares.
        for(Listener listener : listeners)
            for(Method method : listener.getClass().getMethods())
                if(method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0].isInstance(event))
                    handlers.add(Map.entry(listener, method));
        handlers.sort(Comparator.comparing(handler -> handler.getValue().getAnnotation(EventHandler.class).priority()));
        handlers.forEach(handler -> run(() -> handler.getValue().invoke(handler.getKey(), event)));
    }

    /**
     * Bukkit's separate plugin manager, services manager, messenger and scheduler are all this one
     * object here.
     */
    public Server getServicesManager() { return this; }

    public Server getPluginManager() { return this; }

    public Server getMessenger() { return this; }

    public <T> T load(Class<T> service) { return service == LuckPerms.class ? service.cast(luckPerms.api) : null; }

    public boolean isPluginEnabled(String name) { return enabled.contains(name); }

    /**
     * The plugin argument is ignored here, while Bukkit throws IllegalPluginAccessException when
     * that plugin is not enabled.
     */
    public void registerEvents(Listener listener, JavaPlugin plugin) { listeners.add(listener); }

    public void addPermission(Permission permission) {
        if(permissions.putIfAbsent(permission.name(), permission) != null)
            throw new IllegalArgumentException("The permission " + permission.name() + " is already defined!");
    }

    public Permission getPermission(String name) { return permissions.get(name); }

    public void registerOutgoingPluginChannel(JavaPlugin plugin, String channel) { outgoing.add(channel); }

    public void unregisterOutgoingPluginChannel(JavaPlugin plugin, String channel) { outgoing.remove(channel); }

    /**
     * Each channel keeps one listener, so a second registration replaces the first, while Bukkit
     * keeps each plug-in's listeners side by side.
     */
    public void registerIncomingPluginChannel(JavaPlugin plugin, String channel, PluginMessageListener listener) {
        incoming.put(channel, listener);
    }

    public void unregisterIncomingPluginChannel(JavaPlugin plugin, String channel) { incoming.remove(channel); }

    /** Runs the task at once, so that what it prints follows the line that caused it. */
    public void runTaskAsynchronously(JavaPlugin plugin, Runnable task) { task.run(); }

    /** A player who never joined has a null name. */
    OfflinePlayer getOfflinePlayer(UUID uuid) {
        for(Player player : players.values()) if(player.getUniqueId().equals(uuid)) return player;
        return new OfflinePlayer() {
            public String getName() { return null; }

            public UUID getUniqueId() { return uuid; }
        };
    }
}
