// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.util;

/** Values with a stable serialized name (block state values, enums in data). */
public interface StringRepresentable {
    String getSerializedName();
}
