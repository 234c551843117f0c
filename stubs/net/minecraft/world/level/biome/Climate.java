// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.world.level.biome;

public final class Climate {
    private Climate() {}

    /** The climate noise sampler; the stand-in has no noise. */
    public static class Sampler {
    }
}
