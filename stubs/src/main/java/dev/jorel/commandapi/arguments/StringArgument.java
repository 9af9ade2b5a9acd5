// Stand-in for CommandAPI's StringArgument: one word.
package dev.jorel.commandapi.arguments;

public class StringArgument extends Argument<String> {
    public StringArgument(String name) {
        super(name);
    }
}
