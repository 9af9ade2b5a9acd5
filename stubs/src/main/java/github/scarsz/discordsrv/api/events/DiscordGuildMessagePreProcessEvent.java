// Stand-in for DiscordSRV's DiscordGuildMessagePreProcessEvent: a Discord message about to be relayed.
package github.scarsz.discordsrv.api.events;

import github.scarsz.discordsrv.dependencies.jda.api.entities.*;

/**
 * getAuthor gives the Member here; in DiscordSRV it gives the JDA User.
 */
public class DiscordGuildMessagePreProcessEvent {
    private final TextChannel channel;
    private final Member member;
    private final Message message;
    private boolean cancelled;

    public DiscordGuildMessagePreProcessEvent(TextChannel channel, Member member, Message message) {
        this.channel = channel;
        this.member = member;
        this.message = message;
    }

    public TextChannel getChannel() { return channel; }

    public Member getMember() { return member; }

    /** The author, here the member who wrote. */
    public Member getAuthor() { return member; }

    public Message getMessage() { return message; }

    public boolean isCancelled() { return cancelled; }

    public void setCancelled(boolean cancelled) { this.cancelled = cancelled; }
}
