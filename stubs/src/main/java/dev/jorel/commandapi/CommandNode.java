// Stand-in for CommandAPI, which on a server is a plugin of its own: a node of a command tree. It keeps the
// registered trees, and parses, checks and runs typed command lines against them and gives their suggestions.
package dev.jorel.commandapi;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import dev.jorel.commandapi.arguments.Argument;
import dev.jorel.commandapi.arguments.LiteralArgument;

import java.util.*;
import java.util.concurrent.CompletableFuture;

import net.kyori.adventure.text.Component;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public abstract class CommandNode<S extends CommandNode<S>> {
    private static final String UNKNOWN = "Unknown or incomplete command";
    private static final Map<String, CommandNode<?>> COMMANDS = new HashMap<>();
    protected final String name;
    private String permission;
    Executor<CommandSender> executor;
    Executor<Player> playerExecutor;
    private List<String> aliases = List.of();
    private final List<Argument<?>> children = new ArrayList<>();
    private boolean listed = true;
    private Suggester suggester;

    public interface Executor<T> {
        void run(T sender, Map<String, Object> args);
    }

    public interface Suggester {
        CompletableFuture<Suggestions> suggest(SuggestionInfo info, SuggestionsBuilder builder);
    }

    protected CommandNode(String name) { this.name = name; }

    @SuppressWarnings("unchecked")
    private S with(Runnable change) {
        change.run();
        return (S) this;
    }

    public S withPermission(String permission) { return with(() -> this.permission = permission); }

    public S withAliases(String... aliases) { return with(() -> this.aliases = List.of(aliases)); }

    public S executes(Executor<CommandSender> executor) { return with(() -> this.executor = executor); }

    public S executesPlayer(Executor<Player> executor) { return with(() -> playerExecutor = executor); }

    public S then(Argument<?> argument) { return with(() -> children.add(argument)); }

    public S setListed(boolean listed) { return with(() -> this.listed = listed); }

    public S replaceSuggestions(Suggester suggester) { return with(() -> this.suggester = suggester); }

    public void register() {
        COMMANDS.put(name, this);
        aliases.forEach(alias -> COMMANDS.put(alias, this));
    }

    public static void clear() { COMMANDS.clear(); }

    /** Where this node's text ends in the rest of the line: one word. */
    protected int end(String rest) { return rest.contains(" ") ? rest.indexOf(' ') : rest.length(); }

    /** This node's value for its text, or null when the text does not parse. */
    protected Object parse(String text) { return text; }

    private boolean allows(CommandSender sender) { return permission == null || sender.hasPermission(permission); }

    /** Runs a command line typed without the "/"; a player runs executesPlayer where a node has it. */
    public static void dispatch(CommandSender sender, String line) {
        Map<String, Object> args = new HashMap<>();
        CommandNode<?> node;
        try {
            node = walk(sender, line, args);
        } catch(IllegalStateException e) {
            sender.sendMessage(Component.text(e.getMessage()));
            return;
        }
        if(sender instanceof Player player && node.playerExecutor != null) node.playerExecutor.run(player, args);
        else if(node.executor != null) node.executor.run(sender, args);
        else sender.sendMessage(Component.text(UNKNOWN));
    }

    /** The suggestions for the last argument of a command line typed without the "/". */
    public static List<String> suggest(CommandSender sender, String line) {
        int start = line.lastIndexOf(' ') + 1;
        List<String> suggestions = new ArrayList<>();
        try {
            for(CommandNode<?> child : walk(sender, line.substring(0, start).strip(), new HashMap<>()).children) {
                if(!child.allows(sender)) continue;
                if(child.suggester != null) suggestions.addAll(child.suggester.suggest(new SuggestionInfo(sender, "/" + line,
                        line.substring(start)), new SuggestionsBuilder(line, start)).join().list());
                else if(child instanceof LiteralArgument && child.listed && child.name.startsWith(line.substring(start)))
                    suggestions.add(child.name);
            }
        } catch(IllegalStateException e) {
            // Nothing to suggest after a line that does not parse.
        }
        return suggestions;
    }

    /** Follows the line through the tree, putting each argument's value in args; gives the node reached. */
    private static CommandNode<?> walk(CommandSender sender, String line, Map<String, Object> args) {
        String[] words = line.split(" ", 2);
        CommandNode<?> node = COMMANDS.get(words[0]);
        String rest = words.length > 1 ? words[1].strip() : "";
        if(node == null || !node.allows(sender)) throw new IllegalStateException(UNKNOWN);
        while(!rest.isEmpty()) {
            CommandNode<?> next = null;
            for(CommandNode<?> child : node.children) {
                if(!child.allows(sender)) continue;
                int end = child.end(rest);
                Object value = child.parse(rest.substring(0, end));
                if(value == null && child instanceof LiteralArgument) continue;
                if(value == null) throw new IllegalStateException("Incorrect argument for command");
                args.put(child.name, value);
                rest = rest.substring(end).strip();
                next = child;
                break;
            }
            if(next == null) throw new IllegalStateException(UNKNOWN);
            node = next;
        }
        return node;
    }
}
