// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;

/** Vanilla Biome tags the mod names. */
public final class BiomeTags {
    private BiomeTags() {}

    public static final TagKey<Biome> IS_OCEAN = create("is_ocean");

    private static TagKey<Biome> create(String path) {
        return TagKey.create(Registries.BIOME, ResourceLocation.withDefaultNamespace(path));
    }
}
