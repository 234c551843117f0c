/*
 * Options for the rune particle: the shared tint, scale and lifetime plus a glyph index. Because
 * of the extra field, it defines its own codecs rather than the shared factories, and both codecs
 * carry the same six values.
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

public class RuneOptions  extends TintedOptions {
    /**
     * Number of glyph frames. RuneParticle's provider caps glyph indices at GLYPHS - 1.
     */
    public static final int GLYPHS = 16;
    public final int glyph;

    /**
     * Colour and scale are required. When absent, life defaults to 0 and glyph to -1, and the
     * provider treats a negative glyph as "pick a random frame".
     */
    public static final MapCodec<RuneOptions> MAP_CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            Codec.FLOAT.fieldOf("r").forGetter(o -> o.color.x),
            Codec.FLOAT.fieldOf("g").forGetter(o -> o.color.y),
            Codec.FLOAT.fieldOf("b").forGetter(o -> o.color.z),
            Codec.FLOAT.fieldOf("scale").forGetter(o -> o.scale),
            Codec.INT.optionalFieldOf("life", 0).forGetter(o -> o.life),
            Codec.INT.optionalFieldOf("glyph", -1).forGetter(o -> o.glyph)
    ).apply(instance, (red, green, blue, size, life,  glyph) -> new RuneOptions(new Vector3f(red, green, blue), size, life, glyph)));

    /**
     * Writes four floats then two ints, 24 bytes in all. The decoder reads them back in the same
     * order, relying on Java evaluating constructor arguments left to right.
     */
    public static final StreamCodec<ByteBuf, RuneOptions> STREAM_CODEC = StreamCodec.of((buf, options) -> {
        buf.writeFloat(options.color.x);
        buf.writeFloat(options.color.y);
        buf.writeFloat(options.color.z);
        buf.writeFloat(options.scale);
        buf.writeInt(options.life);
        buf.writeInt(options.glyph);
    }, buf -> new RuneOptions(
            new Vector3f(buf.readFloat(), buf.readFloat(), buf.readFloat()),
            buf.readFloat(),
            buf.readInt(),
            buf.readInt()
    ));

    public RuneOptions(Vector3f color, float scale, int life, int glyph) {
        super(color, scale, life);
        this.glyph = glyph;
    }

    /**
     * Packed-int colour form, converted by the inherited rgb helper.
     */
    public RuneOptions(int rgb, float scale, int life, int glyph) {
        super(rgb(rgb), scale, life);
        this.glyph = glyph;
    }

    @Override
    public ParticleType<?> getType() {
        return ACParticles.RUNE.get();
    }
}
