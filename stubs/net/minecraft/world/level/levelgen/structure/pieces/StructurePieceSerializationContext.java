// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.world.level.levelgen.structure.pieces;

import net.minecraft.core.RegistryAccess;

/** What saving and loading a structure piece may look up. */
public record StructurePieceSerializationContext(RegistryAccess registryAccess) {
}
