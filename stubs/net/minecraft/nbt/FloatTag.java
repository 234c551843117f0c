// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.nbt;

public class FloatTag extends NumericTag {
    private FloatTag(float value) {
        super(value);
    }

    public static FloatTag valueOf(float value) {
        return new FloatTag(value);
    }

    @Override
    public byte getId() { return TAG_FLOAT; }
}
