/*
 * Carries the tint, scale and lifetime for the hollow wisp. Both the map codec and the network
 * stream codec come from the shared TintedOptions factories, fed with the colour-vector
 * constructor.
 */
package dev.jonas.arcanecodex.particle;

import com.mojang.serialization.MapCodec;

import dev.jonas.arcanecodex.registry.ACParticles;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.network.codec.StreamCodec;

import org.joml.Vector3f;

public class HollowOptions extends TintedOptions {
    public static final MapCodec<HollowOptions> MAP_CODEC = mapCodec(HollowOptions::new);
    public static final StreamCodec<ByteBuf, HollowOptions> STREAM_CODEC = streamCodec(HollowOptions::new);

    public HollowOptions(Vector3f color, float scale, int life) {
        super(color, scale, life);
    }

    /**
     * Packed-int colour form, turned into a colour vector by the inherited rgb helper before the
     * main constructor runs.
     */
    public HollowOptions(int rgb, float scale, int life) {
        super(rgb(rgb), scale, life);
    }

    @Override
    public ParticleType<?> getType() {
        // Ties these options to the registered hollow type, so HollowParticle.Provider receives
        // them.
        return ACParticles.HOLLOW.get();
    }
}
