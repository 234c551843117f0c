/*
 * Parameter object for the fracture particle: tint, scale and lifetime from TintedOptions, with
 * getType returning the registered FRACTURE type.
 */
package dev.jonas.arcanecodex.particle;

import com.mojang.serialization.MapCodec;

import dev.jonas.arcanecodex.registry.ACParticles;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.network.codec.StreamCodec;

import org.joml.Vector3f;

public class FractureOptions extends TintedOptions {

    public FractureOptions(Vector3f color, float scale, int lifetime) {
        super(color, scale, lifetime);
    }

    /**
     * The int form takes a packed RGB colour and converts it with the inherited rgb helper.
     */
    public FractureOptions(int rgb, float scale, int lifetime) {
        super(rgb(rgb), scale, lifetime);
    }

    /**
     * The codecs are made by inherited factories from the constructor reference, so each one
     * decodes to a FractureOptions.
     */
    public static final MapCodec<FractureOptions> MAP_CODEC = mapCodec(FractureOptions::new);
    public static final StreamCodec<ByteBuf, FractureOptions> STREAM_CODEC = streamCodec(FractureOptions::new);

    @Override
    public ParticleType<?> getType() {
        return ACParticles.FRACTURE.get();
    }
}
