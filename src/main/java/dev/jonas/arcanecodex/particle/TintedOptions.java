/*
 * Shared base for particle options carrying an RGB colour, a size multiplier and a lifetime
 * override. It provides helpers that build map and stream codecs for any subclass, given its
 * constructor as a Factory. Subclasses with extra fields, like SparkleOptions, write their own
 * codecs with the same leading keys and field order.
 */
package dev.jonas.arcanecodex.particle;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.codec.StreamCodec;

import org.joml.Vector3f;

/** Color + scale + lifetime payload shared by the tinted particle option types. */
public abstract class TintedOptions implements ParticleOptions {
    public final Vector3f color;
    /**
     * Multiplier on each particle's base quad size.
     */
    public final float scale;
    /** Lifetime override in ticks; 0 means "use the particle's own default". */
    public final int life;

    protected TintedOptions(Vector3f color, float scale, int life) {
        this.color = color;
        this.scale = scale;
        this.life = life;
    }

    /** The override if set, else {@code fallback}. */
    public int lifetimeOr(int fallback) {
        // Zero and negative values both fall back; e.g. life -5 yields the fallback.
        return life > 0 ? life : fallback;
    }

    /**
     * Splits 0xRRGGBB into components from 0 to 1, e.g. 0xFF8000 gives (1.0, about 0.502, 0.0);
     * bits above the low 24 are masked off.
     */
    protected static Vector3f rgb(int packed) {
        return new Vector3f(
                ((packed >> 16) & 0xFF) / 255f,
                ((packed >> 8) & 0xFF) / 255f,
                (packed & 0xFF) / 255f);
    }

    /**
     * The "life" key is optional and defaults to 0, meaning no override.
     */
    public static <T extends TintedOptions> MapCodec<T> mapCodec(Factory<T> factory) {
        return RecordCodecBuilder.mapCodec(instance -> instance.group(
                Codec.FLOAT.fieldOf("r").forGetter(o -> o.color.x),
                Codec.FLOAT.fieldOf("g").forGetter(o -> o.color.y),
                Codec.FLOAT.fieldOf("b").forGetter(o -> o.color.z),
                Codec.FLOAT.fieldOf("scale").forGetter(o -> o.scale),
                Codec.INT.optionalFieldOf("life", 0).forGetter(o -> o.life)
        ).apply(instance, (r, g, b, s, l) -> factory.create(new Vector3f(r, g, b), s, l)));
    }

    /**
     * The wire layout is r, g, b and scale as floats, then life as an int, 20 bytes in all. The
     * reader depends on left-to-right argument evaluation to read them back in that order.
     */
    public static <T extends TintedOptions> StreamCodec<ByteBuf, T> streamCodec(Factory<T> factory) {
        return StreamCodec.of(
                (buf, o) -> {
                    buf.writeFloat(o.color.x);
                    buf.writeFloat(o.color.y);
                    buf.writeFloat(o.color.z);
                    buf.writeFloat(o.scale);
                    buf.writeInt(o.life);
                },
                buf -> factory.create(
                        new Vector3f(buf.readFloat(), buf.readFloat(), buf.readFloat()),
                        buf.readFloat(), buf.readInt()));
    }

    /**
     * Usually a constructor reference such as WispOptions::new, letting the generic codec helpers
     * create the concrete subtype.
     */
    @FunctionalInterface
    public interface Factory<T extends TintedOptions> {
        T create(Vector3f color, float scale, int life);
    }
}
