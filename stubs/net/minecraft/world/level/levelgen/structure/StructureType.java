// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.world.level.levelgen.structure;

import com.mojang.serialization.MapCodec;

/** A registered kind of structure: its codec. */
public interface StructureType<S extends Structure> {
    MapCodec<S> codec();
}
