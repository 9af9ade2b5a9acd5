// Stand-in for JDA's Message: its text.
package github.scarsz.discordsrv.dependencies.jda.api.entities;

public record Message(String content) {
    public String getContentStripped() { return content; }
}
