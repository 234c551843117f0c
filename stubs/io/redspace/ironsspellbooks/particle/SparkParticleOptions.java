// Stand-in for the spell framework (Iron's Spellbooks): only the members this mod calls.
package io.redspace.ironsspellbooks.particle;

import io.redspace.ironsspellbooks.registries.ParticleRegistry;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import org.joml.Vector3f;

/** A coloured spark. */
public class SparkParticleOptions implements ParticleOptions {
    public final Vector3f color;

    public SparkParticleOptions(Vector3f color) {
        this.color = color;
    }

    @Override
    public ParticleType<?> getType() { return ParticleRegistry.SPARK_PARTICLE.get(); }
}
