// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.nbt;

public class ShortTag extends NumericTag {
    private ShortTag(short value) {
        super(value);
    }

    public static ShortTag valueOf(short value) {
        return new ShortTag(value);
    }

    @Override
    public byte getId() { return TAG_SHORT; }
}
