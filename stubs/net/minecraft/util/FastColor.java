// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.util;

/** Packed colour helpers. */
public final class FastColor {
    private FastColor() {}

    public static final class ARGB32 {
        private ARGB32() {}

        public static int alpha(int argb) { return argb >>> 24; }
        public static int red(int argb) { return (argb >> 16) & 0xFF; }
        public static int green(int argb) { return (argb >> 8) & 0xFF; }
        public static int blue(int argb) { return argb & 0xFF; }

        public static int color(int alpha, int red, int green, int blue) {
            return alpha << 24 | red << 16 | green << 8 | blue;
        }

        public static int color(int alpha, int rgb) { return alpha << 24 | (rgb & 0xFFFFFF); }
    }
}
