// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.UnaryOperator;
import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

/** The one component class: keeps its literal text or translation key + args. */
public class MutableComponent implements Component {
    private final String text;
    private final String key;
    private final Object[] args;
    String fallback;
    private Style style = Style.EMPTY;
    private final List<Component> siblings = new ArrayList<>();

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    /** The translation key, or null for literal text. */
    public String getKey() { return key; }

    public Object[] getArgs() { return args; }

    @Override
    public Style getStyle() { return style; }

    @Override
    public List<Component> getSiblings() { return siblings; }

    public MutableComponent setStyle(Style style) {
        this.style = style;
        return this;
    }

    public MutableComponent withStyle(Style style) { return setStyle(style); }

    public MutableComponent withStyle(UnaryOperator<Style> op) { return setStyle(op.apply(style)); }

    public MutableComponent withStyle(ChatFormatting... formats) { return setStyle(style.applyFormats(formats)); }

    public MutableComponent withStyle(ChatFormatting format) { return setStyle(style.applyFormat(format)); }

    public MutableComponent withColor(int rgb) { return setStyle(style.withColor(rgb)); }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent append(String literal) { return append(Component.literal(literal)); }

    @Override
    public MutableComponent plainCopy() {
        MutableComponent c = new MutableComponent(text, key, args);
        c.fallback = fallback;
        return c;
    }

    @Override
    public MutableComponent copy() {
        MutableComponent c = plainCopy();
        c.style = style;
        c.siblings.addAll(siblings);
        return c;
    }

    /** This component's own text, without siblings. */
    public String contentString() {
        if (key == null) return text;
        String pattern = fallback != null ? Language.getInstance().getOrDefault(key, fallback) : Language.getInstance().getOrDefault(key);
        if (args.length == 0) return pattern;
        Object[] plain = Arrays.stream(args).map(a -> a instanceof Component c ? c.getString() : a).toArray();
        try {
            // Minecraft parses the pattern itself, accepting only %s, %n$s and %%, and shows a
            // malformed pattern as it is; here %d becomes %s and String.format takes any Java
            // specifier, falling back to the raw pattern on error.
            return String.format(pattern.replaceAll("%(\\d+\\$)?d", "%$1s"), plain);
        } catch (RuntimeException e) {
            return pattern;
        }
    }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder(contentString());
        for (Component s : siblings) sb.append(s.getString());
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        // Ignores fallback, which Minecraft's translatable equality compares.
        return o instanceof MutableComponent c && Objects.equals(c.text, text) && Objects.equals(c.key, key)
                && Arrays.equals(c.args, args) && c.style.equals(style) && c.siblings.equals(siblings);
    }

    @Override
    public int hashCode() { return Objects.hash(text, key, Arrays.hashCode(args), style, siblings); }

    @Override
    public String toString() {
        return key == null ? "literal{" + text + "}" : "translation{key='" + key + "', args=" + Arrays.toString(args) + "}";
    }
}
