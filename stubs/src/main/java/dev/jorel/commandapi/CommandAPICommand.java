// Stand-in for CommandAPI's CommandAPICommand: its arguments follow one another and it runs once all are given.
package dev.jorel.commandapi;

import dev.jorel.commandapi.arguments.Argument;

public class CommandAPICommand extends CommandNode<CommandAPICommand> {
    private CommandNode<?> last = this;

    public CommandAPICommand(String name) { super(name); }

    public CommandAPICommand withArguments(Argument<?>... arguments) {
        for(Argument<?> argument : arguments) {
            last.then(argument);
            last = argument;
        }
        return this;
    }

    @Override
    public void register() {
        if(last != this) {
            last.executor = executor;
            last.playerExecutor = playerExecutor;
            executor = null;
            playerExecutor = null;
        }
        super.register();
    }
}
