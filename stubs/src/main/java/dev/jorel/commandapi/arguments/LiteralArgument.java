// Stand-in for CommandAPI's LiteralArgument: its own name, typed as it is.
package dev.jorel.commandapi.arguments;

public class LiteralArgument extends Argument<String> {
    public LiteralArgument(String literal) {
        super(literal);
    }

    @Override
    protected Object parse(String text) {
        return text.equals(name) ? text : null;
    }
}
