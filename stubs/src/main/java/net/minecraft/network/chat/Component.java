package net.minecraft.network.chat;

import java.util.function.Supplier;

import net.minecraft.client.resources.language.I18n;

/** Stand-in for the game's text component: a piece of text, given as it is or by a language key. */
public final class Component {
    private final Supplier<String> text;

    private Component(Supplier<String> text) {
        this.text = text;
    }

    public static Component literal(String text) {
        return new Component(() -> text);
    }

    public static Component empty() {
        return literal("");
    }

    /** The text is looked up when it is read, so it follows the language loaded then. */
    public static Component translatable(String key, Object... args) {
        return new Component(() -> I18n.get(key, args));
    }

    public String getString() {
        return text.get();
    }
}
