/*
 * Carries the tint, scale and lifetime for the tumbling shard. Its map and stream codecs come from
 * the shared TintedOptions factories, using the colour-vector constructor.
 */
package dev.jonas.arcanecodex.particle;

import com.mojang.serialization.MapCodec;

import dev.jonas.arcanecodex.registry.ACParticles;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.network.codec.StreamCodec;

import org.joml.Vector3f;

public class ShardOptions extends TintedOptions {
    public static final MapCodec<ShardOptions> MAP_CODEC = mapCodec(ShardOptions::new);
    public static final StreamCodec<ByteBuf, ShardOptions> STREAM_CODEC = streamCodec(ShardOptions::new);

    public ShardOptions(Vector3f color, float scale, int life) {
        super(color, scale, life);
    }

    /**
     * Packed-int colour form, converted by the inherited rgb helper.
     */
    public ShardOptions(int rgb, float scale, int life) {
        super(rgb(rgb), scale, life);
    }

    @Override
    public ParticleType<?> getType() {
        // Binds these options to the registered shard type handled by ShardParticle.Provider.
        return ACParticles.SHARD.get();
    }
}
