// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.world.level.biome;

import net.minecraft.core.Holder;

/** Gives the biome at quart (4-block) coordinates; the stand-in source returns one biome everywhere. */
public class BiomeSource {
    private final Holder<Biome> biome;

    public BiomeSource(Holder<Biome> biome) { this.biome = biome; }

    public Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ, Climate.Sampler sampler) { return biome; }
}
