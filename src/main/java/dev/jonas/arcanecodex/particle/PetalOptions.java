/*
 * Carries the tint, scale and lifetime for the falling petal. Its map and stream codecs come from
 * the shared TintedOptions factories, using the colour-vector constructor.
 */
package dev.jonas.arcanecodex.particle;

import com.mojang.serialization.MapCodec;

import dev.jonas.arcanecodex.registry.ACParticles;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.network.codec.StreamCodec;

import org.joml.Vector3f;

public class PetalOptions extends TintedOptions {
    public static final MapCodec<PetalOptions> MAP_CODEC = mapCodec(PetalOptions::new);
    public static final StreamCodec<ByteBuf, PetalOptions> STREAM_CODEC = streamCodec(PetalOptions::new);

    public PetalOptions(Vector3f color, float scale, int life) {
        super(color, scale, life);
    }

    /**
     * Packed-int colour form, converted by the inherited rgb helper.
     */
    public PetalOptions(int rgb, float scale, int life) {
        super(rgb(rgb), scale, life);
    }

    @Override
    public ParticleType<?> getType() {
        // Binds these options to the registered petal type handled by PetalParticle.Provider.
        return ACParticles.PETAL.get();
    }
}
