// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.util;

/** One laid-out line of styled text; the stand-in keeps its plain characters. */
@FunctionalInterface
public interface FormattedCharSequence {
    FormattedCharSequence EMPTY = () -> "";

    String text();

    static FormattedCharSequence forward(String text) { return () -> text; }
}
