// Stand-in for the spell framework (Iron's Spellbooks): only the members this mod calls.
package io.redspace.ironsspellbooks.registries;

import io.redspace.ironsspellbooks.IronsSpellbooks;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;

import java.util.function.Supplier;

public class ParticleRegistry {
    public static final Supplier<SimpleParticleType> BLOOD_PARTICLE = supplier("blood");
    public static final Supplier<SimpleParticleType> SIPHON_PARTICLE = supplier("spell");
    public static final Supplier<SimpleParticleType> ELECTRICITY_PARTICLE = supplier("electricity");
    public static final Supplier<SimpleParticleType> SPARK_PARTICLE = supplier("spark");

    private static Supplier<SimpleParticleType> supplier(String name) {
        SimpleParticleType type = particle(name);
        return () -> type;
    }

    /** A plain particle type registered under the framework's id. */
    public static SimpleParticleType particle(String name) {
        SimpleParticleType type = new SimpleParticleType(false) {};
        BuiltInRegistries.PARTICLE_TYPE.register(IronsSpellbooks.id(name), type);
        return type;
    }
}
