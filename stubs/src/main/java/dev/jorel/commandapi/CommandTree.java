// Stand-in for CommandAPI's CommandTree: a command whose arguments branch.
package dev.jorel.commandapi;

public class CommandTree extends CommandNode<CommandTree> {
    public CommandTree(String name) {
        super(name);
    }
}
