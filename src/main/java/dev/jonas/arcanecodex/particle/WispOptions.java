/*
 * Wisp particle options: colour, scale and lifetime override, using the shared tinted codecs and
 * reporting the registered wisp type.
 */
package dev.jonas.arcanecodex.particle;

import com.mojang.serialization.MapCodec;

import dev.jonas.arcanecodex.registry.ACParticles;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.network.codec.StreamCodec;

import org.joml.Vector3f;

/** Options for the wisp particle type. */
public class WispOptions extends TintedOptions {
    /**
     * The shared helpers give it the same field names and wire layout as the other tinted options.
     */
    public static final MapCodec<WispOptions> MAP_CODEC = mapCodec(WispOptions::new);
    public static final StreamCodec<ByteBuf, WispOptions> STREAM_CODEC = streamCodec(WispOptions::new);

    public WispOptions(Vector3f color, float scale, int life) {
        super(color, scale, life);
    }

    /**
     * Packed 0xRRGGBB, e.g. 0xFFFFFF gives white (1, 1, 1).
     */
    public WispOptions(int rgb, float scale, int life) {
        super(rgb(rgb), scale, life);
    }

    @Override
    public ParticleType<?> getType() {
        return ACParticles.WISP.get();
    }
}
