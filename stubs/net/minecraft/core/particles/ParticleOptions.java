// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.core.particles;

/** Parameters of one particle spawn; names its type. */
public interface ParticleOptions {
    ParticleType<?> getType();
}
