// Stand-in for DiscordSRV's relocated MiniMessage: hands on to the served adventure MiniMessage.
package github.scarsz.discordsrv.dependencies.kyori.adventure.text.minimessage;

import net.kyori.adventure.text.Component;

public class MiniMessage {
    public static MiniMessage miniMessage() { return new MiniMessage(); }

    public Component deserialize(String input) { return net.kyori.adventure.text.minimessage.MiniMessage.miniMessage().deserialize(input); }
}
