/*
 * Parameter object for the ember particle: inherited tint, scale and lifetime, with getType
 * returning the registered EMBER type.
 */
package dev.jonas.arcanecodex.particle;

import com.mojang.serialization.MapCodec;

import dev.jonas.arcanecodex.registry.ACParticles;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.network.codec.StreamCodec;

import org.joml.Vector3f;

public class EmberOptions extends TintedOptions {

    public EmberOptions(Vector3f color, float scale, int lifetime) {
        super(color, scale, lifetime);
    }

    /**
     * A packed RGB int is converted to a colour vector by the inherited rgb helper.
     */
    public EmberOptions(int rgb, float scale, int lifetime) {
        super(rgb(rgb), scale, lifetime);
    }

    /**
     * Inherited factories build both codecs from the constructor reference, so map and network
     * data both decode to an EmberOptions.
     */
    public static final MapCodec<EmberOptions> MAP_CODEC = mapCodec(EmberOptions::new);
    public static final StreamCodec<ByteBuf, EmberOptions> STREAM_CODEC = streamCodec(EmberOptions::new);

    @Override
    public ParticleType<?> getType() {
        return ACParticles.EMBER.get();
    }
}
