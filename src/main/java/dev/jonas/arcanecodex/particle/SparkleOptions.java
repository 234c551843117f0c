/*
 * Sparkle options carry the tinted colour, scale and lifetime plus a second colour the particle
 * blends toward. They need their own codecs because the shared TintedOptions helpers handle only
 * five fields. The map codec reads named fields, with "life" optional and defaulting to 0. The
 * stream codec writes the same values in a fixed order.
 */
package dev.jonas.arcanecodex.particle;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.jonas.arcanecodex.registry.ACParticles;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.network.codec.StreamCodec;

import org.joml.Vector3f;

/** Tinted options plus a colour the sparkle fades toward over its lifetime. */
public class SparkleOptions extends TintedOptions {
    public static final int FRAMES = 11;

    /**
     * The colour reached at the end of the particle's life; SparkleParticle copies its components
     * when the particle is created.
     */
    public final Vector3f fade;

    public SparkleOptions(Vector3f color, float scale, int life, Vector3f fade) {
        super(color, scale, life);
        this.fade = fade;
    }

    /**
     * Both colours are packed 0xRRGGBB ints, unpacked by the shared rgb helper.
     */
    public SparkleOptions(int rgb, float scale, int life, int fadeRgb) {
        super(rgb(rgb), scale, life);
        this.fade = rgb(fadeRgb);
    }

    /**
     * Same keys as the shared tinted codec plus fade_r, fade_g and fade_b; a missing life decodes
     * as 0, which lifetimeOr treats as no override.
     */
    public static final MapCodec<SparkleOptions> MAP_CODEC =
            RecordCodecBuilder.mapCodec(instance -> instance.group(
                    Codec.FLOAT.fieldOf("r").forGetter(o -> o.color.x),
                    Codec.FLOAT.fieldOf("g").forGetter(o -> o.color.y),
                    Codec.FLOAT.fieldOf("b").forGetter(o -> o.color.z),
                    Codec.FLOAT.fieldOf("scale").forGetter(o -> o.scale),
                    Codec.INT.optionalFieldOf("life", 0).forGetter(o -> o.life),
                    Codec.FLOAT.fieldOf("fade_r").forGetter(o -> o.fade.x),
                    Codec.FLOAT.fieldOf("fade_g").forGetter(o -> o.fade.y),
                    Codec.FLOAT.fieldOf("fade_b").forGetter(o -> o.fade.z)
            ).apply(instance, (r, g, b, s, l, fr, fg, fb) -> new SparkleOptions(
                    new Vector3f(r, g, b), s, l, new Vector3f(fr, fg, fb))));

    /**
     * Writes seven floats and one int, 32 bytes in all. The reader relies on Java evaluating
     * constructor arguments left to right, so the reads must stay in exactly the write order.
     */
    public static final StreamCodec<ByteBuf, SparkleOptions> STREAM_CODEC = StreamCodec.of(
            (buf, o) -> {
                buf.writeFloat(o.color.x);
                buf.writeFloat(o.color.y);
                buf.writeFloat(o.color.z);
                buf.writeFloat(o.scale);
                buf.writeInt(o.life);
                buf.writeFloat(o.fade.x);
                buf.writeFloat(o.fade.y);
                buf.writeFloat(o.fade.z);
            },
            buf -> new SparkleOptions(
                    new Vector3f(buf.readFloat(), buf.readFloat(), buf.readFloat()),
                    buf.readFloat(), buf.readInt(),
                    new Vector3f(buf.readFloat(), buf.readFloat(), buf.readFloat())));

    @Override
    public ParticleType<?> getType() {
        return ACParticles.SPARKLE.get();
    }
}
