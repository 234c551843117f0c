/*
 * Spark particle options: colour, scale and lifetime override, using the shared tinted codecs and
 * reporting the registered spark type.
 */
package dev.jonas.arcanecodex.particle;

import com.mojang.serialization.MapCodec;

import dev.jonas.arcanecodex.registry.ACParticles;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.network.codec.StreamCodec;

import org.joml.Vector3f;

/** Options for the spark particle type. */
public class SparkOptions extends TintedOptions {
    /**
     * Built from the shared helpers, so field names and wire layout match the other tinted
     * options.
     */
    public static final MapCodec<SparkOptions> MAP_CODEC = mapCodec(SparkOptions::new);
    public static final StreamCodec<ByteBuf, SparkOptions> STREAM_CODEC = streamCodec(SparkOptions::new);

    public SparkOptions(Vector3f color, float scale, int life) {
        super(color, scale, life);
    }

    /**
     * Takes packed 0xRRGGBB, e.g. 0x3366FF becomes (0.2, 0.4, 1.0).
     */
    public SparkOptions(int rgb, float scale, int life) {
        super(rgb(rgb), scale, life);
    }

    @Override
    public ParticleType<?> getType() {
        return ACParticles.SPARK.get();
    }
}
