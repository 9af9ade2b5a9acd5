// Stand-in for JDA's TextChannel: the Discord channel linked to a game channel.
package github.scarsz.discordsrv.dependencies.jda.api.entities;

public record TextChannel(String gameChannel) {
}
