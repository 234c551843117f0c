/*
 * Parameter object for the glow particle: TintedOptions' tint, scale and lifetime, with getType
 * returning the registered GLOW type.
 */
package dev.jonas.arcanecodex.particle;

import com.mojang.serialization.MapCodec;

import dev.jonas.arcanecodex.registry.ACParticles;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.network.codec.StreamCodec;

import org.joml.Vector3f;

public class GlowOptions extends TintedOptions {

    public GlowOptions(Vector3f color, float scale, int lifetime) {
        super(color, scale, lifetime);
    }

    /**
     * Accepts a packed RGB int and turns it into a colour vector with the inherited rgb helper.
     */
    public GlowOptions(int rgb, float scale, int lifetime) {
        super(rgb(rgb), scale, lifetime);
    }

    /**
     * Both codecs are built by inherited factories from the constructor reference and decode to
     * GlowOptions.
     */
    public static final MapCodec<GlowOptions> MAP_CODEC = mapCodec(GlowOptions::new);
    public static final StreamCodec<ByteBuf, GlowOptions> STREAM_CODEC = streamCodec(GlowOptions::new);

    @Override
    public ParticleType<?> getType() {
        return ACParticles.GLOW.get();
    }
}
