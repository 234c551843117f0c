/*
 * Holds the blood particle parameter classes. Each is a TintedOptions subclass with the same two
 * constructors and codecs, and they differ only in the particle type that getType returns. A
 * decoded instance gets its type from its class alone, so callers choose the variant by choosing
 * which nested class or codec to use.
 */
package dev.jonas.arcanecodex.particle;

import com.mojang.serialization.MapCodec;

import dev.jonas.arcanecodex.registry.ACParticles;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.network.codec.StreamCodec;

import org.joml.Vector3f;

/**
 * Typed parameters for the blood particle suite. Each variant carries its OWN
 * ParticleType while sharing the {@link TintedOptions} colour/scale/lifetime layout.
 */
public final class BloodOptions {

    /**
     * The private constructor throws, so this holder is never instantiated, not even through
     * reflection.
     */
    private BloodOptions() {
        throw new AssertionError("no instances");
    }

    /**
     * Drop returns BLOOD_DROP. Like its siblings, it accepts either a colour vector or a packed
     * RGB int, which the inherited rgb helper converts.
     */
    public static final class Drop extends TintedOptions {
        public Drop(Vector3f color, float scale, int lifetime) { super(color, scale, lifetime); }
        public Drop(int rgb, float scale, int lifetime) { super(rgb(rgb), scale, lifetime); }
        /**
         * The codecs come from inherited factories that are given the constructor reference, so
         * both the map form and the network form rebuild a Drop.
         */
        public static final MapCodec<Drop> MAP_CODEC = mapCodec(Drop::new);
        public static final StreamCodec<ByteBuf, Drop> STREAM_CODEC = streamCodec(Drop::new);
        /**
         * The type is fixed per class, not read from the encoded data.
         */
        @Override public ParticleType<?> getType() { return ACParticles.BLOOD_DROP.get(); }
    }

    /**
     * Splat follows the Drop layout and returns BLOOD_SPLAT.
     */
    public static final class Splat extends TintedOptions {
        public Splat(Vector3f color, float scale, int lifetime) { super(color, scale, lifetime); }
        public Splat(int rgb, float scale, int lifetime) { super(rgb(rgb), scale, lifetime); }
        public static final MapCodec<Splat> MAP_CODEC = mapCodec(Splat::new);
        public static final StreamCodec<ByteBuf, Splat> STREAM_CODEC = streamCodec(Splat::new);
        @Override public ParticleType<?> getType() { return ACParticles.BLOOD_SPLAT.get(); }
    }

    /**
     * Mist has the same layout and is bound to BLOOD_MIST.
     */
    public static final class Mist extends TintedOptions {
        public Mist(Vector3f color, float scale, int lifetime) { super(color, scale, lifetime); }
        public Mist(int rgb, float scale, int lifetime) { super(rgb(rgb), scale, lifetime); }
        public static final MapCodec<Mist> MAP_CODEC = mapCodec(Mist::new);
        public static final StreamCodec<ByteBuf, Mist> STREAM_CODEC = streamCodec(Mist::new);
        @Override public ParticleType<?> getType() { return ACParticles.BLOOD_MIST.get(); }
    }

    /**
     * Stain uses the shared layout and returns BLOOD_STAIN.
     */
    public static final class Stain extends TintedOptions {
        public Stain(Vector3f color, float scale, int lifetime) { super(color, scale, lifetime); }
        public Stain(int rgb, float scale, int lifetime) { super(rgb(rgb), scale, lifetime); }
        public static final MapCodec<Stain> MAP_CODEC = mapCodec(Stain::new);
        public static final StreamCodec<ByteBuf, Stain> STREAM_CODEC = streamCodec(Stain::new);
        @Override public ParticleType<?> getType() { return ACParticles.BLOOD_STAIN.get(); }
    }

    /**
     * Bubble uses the shared layout and returns BLOOD_BUBBLE.
     */
    public static final class Bubble extends TintedOptions {
        public Bubble(Vector3f color, float scale, int lifetime) { super(color, scale, lifetime); }
        public Bubble(int rgb, float scale, int lifetime) { super(rgb(rgb), scale, lifetime); }
        public static final MapCodec<Bubble> MAP_CODEC = mapCodec(Bubble::new);
        public static final StreamCodec<ByteBuf, Bubble> STREAM_CODEC = streamCodec(Bubble::new);
        @Override public ParticleType<?> getType() { return ACParticles.BLOOD_BUBBLE.get(); }
    }

    /**
     * Clot uses the shared layout and returns BLOOD_CLOT.
     */
    public static final class Clot extends TintedOptions {
        public Clot(Vector3f color, float scale, int lifetime) { super(color, scale, lifetime); }
        public Clot(int rgb, float scale, int lifetime) { super(rgb(rgb), scale, lifetime); }
        public static final MapCodec<Clot> MAP_CODEC = mapCodec(Clot::new);
        public static final StreamCodec<ByteBuf, Clot> STREAM_CODEC = streamCodec(Clot::new);
        @Override public ParticleType<?> getType() { return ACParticles.BLOOD_CLOT.get(); }
    }

    /**
     * This Ember returns BLOOD_EMBER, which is a separate type from the EMBER returned by the
     * standalone EmberOptions.
     */
    public static final class Ember extends TintedOptions {
        public Ember(Vector3f color, float scale, int lifetime) { super(color, scale, lifetime); }
        public Ember(int rgb, float scale, int lifetime) { super(rgb(rgb), scale, lifetime); }
        public static final MapCodec<Ember> MAP_CODEC = mapCodec(Ember::new);
        public static final StreamCodec<ByteBuf, Ember> STREAM_CODEC = streamCodec(Ember::new);
        @Override public ParticleType<?> getType() { return ACParticles.BLOOD_EMBER.get(); }
    }

    /**
     * Drip uses the shared layout and returns BLOOD_DRIP.
     */
    public static final class Drip extends TintedOptions {
        public Drip(Vector3f color, float scale, int lifetime) { super(color, scale, lifetime); }
        public Drip(int rgb, float scale, int lifetime) { super(rgb(rgb), scale, lifetime); }
        public static final MapCodec<Drip> MAP_CODEC = mapCodec(Drip::new);
        public static final StreamCodec<ByteBuf, Drip> STREAM_CODEC = streamCodec(Drip::new);
        @Override public ParticleType<?> getType() { return ACParticles.BLOOD_DRIP.get(); }
    }
}
