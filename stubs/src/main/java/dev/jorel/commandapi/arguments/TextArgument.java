// Stand-in for CommandAPI's TextArgument: a word or a "quoted text".
package dev.jorel.commandapi.arguments;

/**
 * A word or a quoted text; unlike brigadier's quoted strings, this stub takes any unquoted word
 * and applies no backslash escapes.
 */
public class TextArgument extends Argument<String> {
    public TextArgument(String name) {
        super(name);
    }

    @Override
    protected int end(String rest) {
        return rest.startsWith("\"") ? rest.indexOf('"', 1) + 1 : super.end(rest);
    }

    @Override
    protected Object parse(String text) {
        if(text.isEmpty()) return null;
        return text.startsWith("\"") ? text.substring(1, text.length() - 1) : text;
    }
}
