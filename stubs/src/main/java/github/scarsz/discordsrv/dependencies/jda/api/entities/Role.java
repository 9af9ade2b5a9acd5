// Stand-in for JDA's Role: a name and a colour.
package github.scarsz.discordsrv.dependencies.jda.api.entities;

public record Role(String name, int color) {
    public String getName() { return name; }

    public int getColorRaw() { return color; }
}
