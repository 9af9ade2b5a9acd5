// Stand-in for CommandAPI's Argument: a node below a command that takes a value of type T.
package dev.jorel.commandapi.arguments;

import dev.jorel.commandapi.CommandNode;

public class Argument<T> extends CommandNode<Argument<T>> {
    public Argument(String name) {
        super(name);
    }
}
