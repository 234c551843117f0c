// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.core.particles;

import com.mojang.serialization.MapCodec;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

/** A particle type without parameters: the type is its own options. */
public class SimpleParticleType extends ParticleType<SimpleParticleType> implements ParticleOptions {
    private final StreamCodec<RegistryFriendlyByteBuf, SimpleParticleType> streamCodec =
            StreamCodec.of((buf, value) -> { }, buf -> this);

    protected SimpleParticleType(boolean overrideLimiter) { super(overrideLimiter); }

    @Override public SimpleParticleType getType() { return this; }

    /** The stand-in keeps no data codec for parameterless particles. */
    @Override public MapCodec<SimpleParticleType> codec() { return null; }

    @Override public StreamCodec<? super RegistryFriendlyByteBuf, SimpleParticleType> streamCodec() { return streamCodec; }
}
