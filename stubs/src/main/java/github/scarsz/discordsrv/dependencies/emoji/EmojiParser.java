// Stand-in for DiscordSRV's relocated EmojiParser: hands on to the served emoji-java.
package github.scarsz.discordsrv.dependencies.emoji;

public class EmojiParser {
    public static String parseToAliases(String input) {
        return com.vdurmont.emoji.EmojiParser.parseToAliases(input);
    }
}
