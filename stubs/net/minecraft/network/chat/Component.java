// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.network.chat;

import java.util.List;

/** A chat text: literal text or a translation key with arguments, a style and siblings. */
public interface Component extends FormattedText {
    Style getStyle();

    List<Component> getSiblings();

    MutableComponent copy();

    MutableComponent plainCopy();

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent empty() {
        return literal("");
    }

    static MutableComponent translatable(String key) {
        return new MutableComponent(null, key, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }

    static MutableComponent translatableWithFallback(String key, String fallback, Object... args) {
        MutableComponent c = new MutableComponent(null, key, args);
        c.fallback = fallback;
        return c;
    }

    static Component nullToEmpty(String text) {
        return text == null ? empty() : literal(text);
    }
}
