/*
 * Parameter object for the ash particle: the tint, scale and lifetime kept by TintedOptions, with
 * getType returning the registered ASH type.
 */
package dev.jonas.arcanecodex.particle;

import com.mojang.serialization.MapCodec;

import dev.jonas.arcanecodex.registry.ACParticles;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.network.codec.StreamCodec;

import org.joml.Vector3f;

public class AshOptions extends TintedOptions {

    public AshOptions(Vector3f color, float scale, int lifetime) {
        super(color, scale, lifetime);
    }

    /**
     * A packed RGB int is turned into a colour vector by the inherited rgb helper before it
     * reaches the shared constructor.
     */
    public AshOptions(int rgb, float scale, int lifetime) {
        super(rgb(rgb), scale, lifetime);
    }

    /**
     * Both codecs come from inherited factories that are given the constructor reference, so each
     * decodes to an AshOptions.
     */
    public static final MapCodec<AshOptions> MAP_CODEC = mapCodec(AshOptions::new);
    public static final StreamCodec<ByteBuf, AshOptions> STREAM_CODEC = streamCodec(AshOptions::new);

    @Override
    public ParticleType<?> getType() {
        return ACParticles.ASH.get();
    }
}
