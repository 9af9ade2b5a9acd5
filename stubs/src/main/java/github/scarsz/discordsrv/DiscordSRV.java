// Stand-in for DiscordSRV and Discord itself: a text channel for each game channel, members with one role,
// account links and @Subscribe listeners of its API ("discord" lines); chat handed to processChatMessage is
// printed. The plug-in also plays DiscordSRV's API and account link manager.
package github.scarsz.discordsrv;

import github.scarsz.discordsrv.api.Subscribe;
import github.scarsz.discordsrv.api.events.DiscordGuildMessagePreProcessEvent;
import github.scarsz.discordsrv.dependencies.jda.api.entities.*;

import java.lang.reflect.Method;
import java.util.*;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.plugin.java.JavaPlugin;

public class DiscordSRV extends JavaPlugin {
    public static DiscordSRV api;
    private final Set<Object> subscribers = new LinkedHashSet<>();
    private final Map<String, TextChannel> textChannels = new HashMap<>();
    private final Map<String, UUID> links = new HashMap<>();

    public DiscordSRV() { api = this; }

    public static DiscordSRV getPlugin() { return api; }

    public void subscribe(Object listener) { subscribers.add(listener); }

    public void unsubscribe(Object listener) { subscribers.remove(listener); }

    public TextChannel getDestinationTextChannelForGameChannelName(String channel) {
        return textChannels.computeIfAbsent(channel, TextChannel::new);
    }

    public String getOptionalChannel(String channel) { return channel; }

    public List<Role> getSelectedRoles(Member member) { return member.roles(); }

    public DiscordSRV getAccountLinkManager() { return this; }

    public UUID getUuid(String discordId) { return links.get(discordId); }

    public void processChatMessage(Player player, Component message, String channel, boolean cancelled, Event event) {
        if(!cancelled) getServer().out.println("[discord " + channel + "] " + player.getName() + ": " + PlainTextComponentSerializer.plainText().serialize(message));
    }

    /** A message "AUTHOR ROLE|- LINKED|- TEXT" in the text channel of a game channel, ROLE as Name#RRGGBB. */
    public void receive(String channel, String line) throws ReflectiveOperationException {
        String[] w = line.split(" ", 4);
        String[] role = w[1].split("#");
        Member author = new Member(w[0], w[1].equals("-") ? List.of() : List.of(new Role(role[0], Integer.parseInt(role[1], 16))));
        if(w[2].equals("-")) links.remove(w[0]);
        else links.put(w[0], Bukkit.getPlayerExact(w[2]).getUniqueId());
        Object event = new DiscordGuildMessagePreProcessEvent(getDestinationTextChannelForGameChannelName(channel), author, new Message(w[3]));
        for(Object subscriber : List.copyOf(subscribers))
            for(Method method : subscriber.getClass().getMethods())
                if(method.isAnnotationPresent(Subscribe.class) && method.getParameterTypes()[0].isInstance(event)) method.invoke(subscriber, event);
    }
}
