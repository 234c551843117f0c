// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.biome.Climate;

/** Per-world noise state; the stand-in only hands out a climate sampler. */
public class RandomState {
    private final Climate.Sampler sampler = new Climate.Sampler();

    public Climate.Sampler sampler() { return sampler; }
}
