// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.world.level.material;

/** A map colour: an id and an RGB value. */
public final class MapColor {
    public static final MapColor NONE = new MapColor(0, 0);
    public static final MapColor SAND = new MapColor(2, 0xF7E9A3);
    public static final MapColor METAL = new MapColor(6, 0xA7A7A7);
    public static final MapColor WOOD = new MapColor(13, 0x8F7748);
    public static final MapColor COLOR_BROWN = new MapColor(26, 0x664C33);
    public static final MapColor COLOR_RED = new MapColor(28, 0x993333);
    public static final MapColor COLOR_BLACK = new MapColor(29, 0x191919);

    public final int id;
    public final int col;

    private MapColor(int id, int col) {
        this.id = id;
        this.col = col;
    }
}
