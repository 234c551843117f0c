/*
 * Carries the tint, scale and lifetime for the sigil particle. Its map and stream codecs come from
 * the shared TintedOptions factories, using the colour-vector constructor.
 */
package dev.jonas.arcanecodex.particle;

import com.mojang.serialization.MapCodec;

import dev.jonas.arcanecodex.registry.ACParticles;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.network.codec.StreamCodec;

import org.joml.Vector3f;

public class SigilOptions extends TintedOptions {
    public static final MapCodec<SigilOptions> MAP_CODEC = mapCodec(SigilOptions::new);
    public static final StreamCodec<ByteBuf, SigilOptions> STREAM_CODEC = streamCodec(SigilOptions::new);

    public SigilOptions(Vector3f color, float scale, int life) {
        super(color, scale, life);
    }

    /**
     * Packed-int colour form, converted by the inherited rgb helper.
     */
    public SigilOptions(int rgb, float scale, int life) {
        super(rgb(rgb), scale, life);
    }

    @Override
    public ParticleType<?> getType() {
        // Binds these options to the registered sigil particle type.
        return ACParticles.SIGIL.get();
    }
}
