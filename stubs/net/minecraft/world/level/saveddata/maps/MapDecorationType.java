// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.world.level.saveddata.maps;

import net.minecraft.resources.ResourceLocation;

/** A kind of map marker. */
public record MapDecorationType(ResourceLocation assetId) {
}
