// Stand-in for JDA's Member, and for the User who wrote a message: a Discord user with their roles.
package github.scarsz.discordsrv.dependencies.jda.api.entities;

import java.util.List;

public record Member(String name, List<Role> roles) {
    public String getId() { return name; }

    public String getName() { return name; }

    public String getEffectiveName() { return name; }
}
