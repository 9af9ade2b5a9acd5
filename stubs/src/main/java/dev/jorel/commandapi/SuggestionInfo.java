// Stand-in for CommandAPI's SuggestionInfo: currentInput is the whole line with its "/", currentArg the text
// typed so far for the argument being completed.
package dev.jorel.commandapi;

import org.bukkit.command.CommandSender;

public record SuggestionInfo(CommandSender sender, String currentInput, String currentArg) {
}
