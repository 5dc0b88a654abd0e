// Stand-in for Minecraft's Component (the game is not served by any registry).
package net.minecraft.network.chat;

/** A piece of text: literal, or translated from the language when read. */
public interface Component {
    /** The plain text, translated and with its arguments filled in. */
    String getString();

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent translatable(String key) {
        return new MutableComponent(null, key, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args.clone());
    }

    static MutableComponent empty() {
        return literal("");
    }
}
