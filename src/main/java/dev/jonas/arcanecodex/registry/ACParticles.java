/*
 * Registers the mod's particle types in one deferred register. Every entry but lightning pairs a
 * typed options class with two codecs: the map codec, used where particle options are parsed from
 * text or data such as commands, and the stream codec, used to send them in network packets.
 * Lightning is a plain particle with no options. The boolean given to each constructor sets
 * vanilla's override-limiter flag, which the vanilla client passes as the force flag when adding a
 * particle. Types created with true therefore skip the distance cull and the reduced-particle
 * setting. The Supplier fields resolve only after the register has run.
 */
package dev.jonas.arcanecodex.registry;

import com.mojang.serialization.MapCodec;

import dev.jonas.arcanecodex.particle.AshOptions;
import dev.jonas.arcanecodex.particle.BloodOptions;
import dev.jonas.arcanecodex.particle.EmberOptions;
import dev.jonas.arcanecodex.particle.FractureOptions;
import dev.jonas.arcanecodex.particle.GlowOptions;
import dev.jonas.arcanecodex.particle.HollowOptions;
import dev.jonas.arcanecodex.particle.PetalOptions;
import dev.jonas.arcanecodex.particle.RuneOptions;
import dev.jonas.arcanecodex.particle.ShardOptions;
import dev.jonas.arcanecodex.particle.SigilOptions;
import dev.jonas.arcanecodex.particle.SparkOptions;
import dev.jonas.arcanecodex.particle.SparkleOptions;
import dev.jonas.arcanecodex.particle.WispOptions;

import java.util.function.Supplier;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ACParticles {

    /**
     * Holds every particle type below; the entries take effect only once this register is attached
     * to the mod event bus.
     */
    public static final DeferredRegister<ParticleType<?>> PARTICLE_TYPES =
            DeferredRegister.create(Registries.PARTICLE_TYPE, "arcanecodex");

    /**
     * ParticleType is abstract over its two codecs, so each entry is an anonymous subclass that
     * returns the options class's static codecs. The type parameter must match the options type
     * those codecs produce.
     */
    public static final Supplier<ParticleType<GlowOptions>> GLOW = PARTICLE_TYPES.register("glow",
            () -> new ParticleType<GlowOptions>(false) {
                @Override
                public MapCodec<GlowOptions> codec() { return GlowOptions.MAP_CODEC; }
                // The wildcard lower bound lets a stream codec written for any broader buffer type
                // serve here.
                @Override
                public StreamCodec<? super RegistryFriendlyByteBuf, GlowOptions> streamCodec() {
                    return GlowOptions.STREAM_CODEC;
                }
            });

    /**
     * Like glow, spark passes false, so the client may still cull it by distance or particle
     * setting.
     */
    public static final Supplier<ParticleType<SparkOptions>> SPARK = PARTICLE_TYPES.register("spark",
            () -> new ParticleType<SparkOptions>(false) {
                @Override
                public MapCodec<SparkOptions> codec() { return SparkOptions.MAP_CODEC; }
                @Override
                public StreamCodec<? super RegistryFriendlyByteBuf, SparkOptions> streamCodec() {
                    return SparkOptions.STREAM_CODEC;
                }
            });

    /**
     * Sparkle is one of five types created with true, together with lightning, rune, blood_drop
     * and blood_clot.
     */
    public static final Supplier<ParticleType<SparkleOptions>> SPARKLE = PARTICLE_TYPES.register("sparkle",
            () -> new ParticleType<SparkleOptions>(true) {
                @Override
                public MapCodec<SparkleOptions> codec() { return SparkleOptions.MAP_CODEC; }
                @Override
                public StreamCodec<? super RegistryFriendlyByteBuf, SparkleOptions> streamCodec() {
                    return SparkleOptions.STREAM_CODEC;
                }
            });

    /**
     * Ash takes its options and both codecs from AshOptions and passes false like glow and spark.
     */
    public static final Supplier<ParticleType<AshOptions>> ASH = PARTICLE_TYPES.register("ash",
            () -> new ParticleType<AshOptions>(false) {
                @Override
                public MapCodec<AshOptions> codec() { return AshOptions.MAP_CODEC; }
                @Override
                public StreamCodec<? super RegistryFriendlyByteBuf, AshOptions> streamCodec() {
                    return AshOptions.STREAM_CODEC;
                }
            });

    /**
     * Lightning carries no options, so it uses SimpleParticleType, which serves as its own options
     * value; the empty braces create an anonymous subclass, and true forces it past culling.
     */
    public static final Supplier<SimpleParticleType> LIGHTNING = PARTICLE_TYPES.register("lightning",
            () -> new SimpleParticleType(true) {});

    /**
     * Rune passes true, so it still spawns past the vanilla 32-block cull: a rune 40 blocks from
     * the camera has squared distance 1600, above the 1024 limit, yet is not dropped.
     */
    public static final Supplier<ParticleType<RuneOptions>> RUNE = PARTICLE_TYPES.register("rune",
            () -> new ParticleType<RuneOptions>(true) {
                @Override
                public MapCodec<RuneOptions> codec() { return RuneOptions.MAP_CODEC; }
                @Override
                public StreamCodec<? super RegistryFriendlyByteBuf, RuneOptions> streamCodec() {
                    return RuneOptions.STREAM_CODEC;
                }
            });

    /**
     * Plain ember is a separate type from BLOOD_EMBER further down. Each id must be unique within
     * this register, because registering a duplicate name throws.
     */
    public static final Supplier<ParticleType<EmberOptions>> EMBER = PARTICLE_TYPES.register("ember",
            () -> new ParticleType<EmberOptions>(false) {
                @Override
                public MapCodec<EmberOptions> codec() { return EmberOptions.MAP_CODEC; }
                @Override
                public StreamCodec<? super RegistryFriendlyByteBuf, EmberOptions> streamCodec() {
                    return EmberOptions.STREAM_CODEC;
                }
            });

    /**
     * Shard, sigil, wisp, hollow, petal and fracture all pass false and differ only in id and
     * options class.
     */
    public static final Supplier<ParticleType<ShardOptions>> SHARD = PARTICLE_TYPES.register("shard",
            () -> new ParticleType<ShardOptions>(false) {
                @Override
                public MapCodec<ShardOptions> codec() { return ShardOptions.MAP_CODEC; }
                @Override
                public StreamCodec<? super RegistryFriendlyByteBuf, ShardOptions> streamCodec() {
                    return ShardOptions.STREAM_CODEC;
                }
            });

    /**
     * A new entry needs an options class that exposes both MAP_CODEC and STREAM_CODEC as static
     * fields of the matching generic type, because every entry here reads them that way.
     */
    public static final Supplier<ParticleType<SigilOptions>> SIGIL = PARTICLE_TYPES.register("sigil",
            () -> new ParticleType<SigilOptions>(false) {
                @Override
                public MapCodec<SigilOptions> codec() { return SigilOptions.MAP_CODEC; }
                @Override
                public StreamCodec<? super RegistryFriendlyByteBuf, SigilOptions> streamCodec() {
                    return SigilOptions.STREAM_CODEC;
                }
            });

    public static final Supplier<ParticleType<WispOptions>> WISP = PARTICLE_TYPES.register("wisp",
            () -> new ParticleType<WispOptions>(false) {
                @Override
                public MapCodec<WispOptions> codec() { return WispOptions.MAP_CODEC; }
                @Override
                public StreamCodec<? super RegistryFriendlyByteBuf, WispOptions> streamCodec() {
                    return WispOptions.STREAM_CODEC;
                }
            });

    public static final Supplier<ParticleType<HollowOptions>> HOLLOW = PARTICLE_TYPES.register("hollow",
            () -> new ParticleType<HollowOptions>(false) {
                @Override
                public MapCodec<HollowOptions> codec() { return HollowOptions.MAP_CODEC; }
                @Override
                public StreamCodec<? super RegistryFriendlyByteBuf, HollowOptions> streamCodec() {
                    return HollowOptions.STREAM_CODEC;
                }
            });

    public static final Supplier<ParticleType<PetalOptions>> PETAL = PARTICLE_TYPES.register("petal",
            () -> new ParticleType<PetalOptions>(false) {
                @Override
                public MapCodec<PetalOptions> codec() { return PetalOptions.MAP_CODEC; }
                @Override
                public StreamCodec<? super RegistryFriendlyByteBuf, PetalOptions> streamCodec() {
                    return PetalOptions.STREAM_CODEC;
                }
            });

    /**
     * Fracture is the last standalone options type; the entries after it use nested classes of
     * BloodOptions.
     */
    public static final Supplier<ParticleType<FractureOptions>> FRACTURE = PARTICLE_TYPES.register("fracture",
            () -> new ParticleType<FractureOptions>(false) {
                @Override
                public MapCodec<FractureOptions> codec() { return FractureOptions.MAP_CODEC; }
                @Override
                public StreamCodec<? super RegistryFriendlyByteBuf, FractureOptions> streamCodec() {
                    return FractureOptions.STREAM_CODEC;
                }
            });

    /**
     * The blood family uses one nested BloodOptions type per particle, each with its own codecs;
     * blood_drop passes true, so it bypasses client culling.
     */
    public static final Supplier<ParticleType<BloodOptions.Drop>> BLOOD_DROP = PARTICLE_TYPES.register("blood_drop",
            () -> new ParticleType<BloodOptions.Drop>(true) {
                @Override
                public MapCodec<BloodOptions.Drop> codec() { return BloodOptions.Drop.MAP_CODEC; }
                @Override
                public StreamCodec<? super RegistryFriendlyByteBuf, BloodOptions.Drop> streamCodec() {
                    return BloodOptions.Drop.STREAM_CODEC;
                }
            });

    /**
     * Splat, mist, stain, drip, bubble and the blood ember pass false, so the vanilla client may
     * skip them when far from the camera or when particles are reduced.
     */
    public static final Supplier<ParticleType<BloodOptions.Splat>> BLOOD_SPLAT = PARTICLE_TYPES.register("blood_splat",
            () -> new ParticleType<BloodOptions.Splat>(false) {
                @Override
                public MapCodec<BloodOptions.Splat> codec() { return BloodOptions.Splat.MAP_CODEC; }
                @Override
                public StreamCodec<? super RegistryFriendlyByteBuf, BloodOptions.Splat> streamCodec() {
                    return BloodOptions.Splat.STREAM_CODEC;
                }
            });

    public static final Supplier<ParticleType<BloodOptions.Mist>> BLOOD_MIST = PARTICLE_TYPES.register("blood_mist",
            () -> new ParticleType<BloodOptions.Mist>(false) {
                @Override
                public MapCodec<BloodOptions.Mist> codec() { return BloodOptions.Mist.MAP_CODEC; }
                @Override
                public StreamCodec<? super RegistryFriendlyByteBuf, BloodOptions.Mist> streamCodec() {
                    return BloodOptions.Mist.STREAM_CODEC;
                }
            });

    public static final Supplier<ParticleType<BloodOptions.Stain>> BLOOD_STAIN = PARTICLE_TYPES.register("blood_stain",
            () -> new ParticleType<BloodOptions.Stain>(false) {
                @Override
                public MapCodec<BloodOptions.Stain> codec() { return BloodOptions.Stain.MAP_CODEC; }
                @Override
                public StreamCodec<? super RegistryFriendlyByteBuf, BloodOptions.Stain> streamCodec() {
                    return BloodOptions.Stain.STREAM_CODEC;
                }
            });

    public static final Supplier<ParticleType<BloodOptions.Drip>> BLOOD_DRIP = PARTICLE_TYPES.register("blood_drip",
            () -> new ParticleType<BloodOptions.Drip>(false) {
                @Override
                public MapCodec<BloodOptions.Drip> codec() { return BloodOptions.Drip.MAP_CODEC; }
                @Override
                public StreamCodec<? super RegistryFriendlyByteBuf, BloodOptions.Drip> streamCodec() {
                    return BloodOptions.Drip.STREAM_CODEC;
                }
            });

    public static final Supplier<ParticleType<BloodOptions.Bubble>> BLOOD_BUBBLE = PARTICLE_TYPES.register("blood_bubble",
            () -> new ParticleType<BloodOptions.Bubble>(false) {
                @Override
                public MapCodec<BloodOptions.Bubble> codec() { return BloodOptions.Bubble.MAP_CODEC; }
                @Override
                public StreamCodec<? super RegistryFriendlyByteBuf, BloodOptions.Bubble> streamCodec() {
                    return BloodOptions.Bubble.STREAM_CODEC;
                }
            });

    /**
     * Clot is the only blood type besides drop that is created with true.
     */
    public static final Supplier<ParticleType<BloodOptions.Clot>> BLOOD_CLOT = PARTICLE_TYPES.register("blood_clot",
            () -> new ParticleType<BloodOptions.Clot>(true) {
                @Override
                public MapCodec<BloodOptions.Clot> codec() { return BloodOptions.Clot.MAP_CODEC; }
                @Override
                public StreamCodec<? super RegistryFriendlyByteBuf, BloodOptions.Clot> streamCodec() {
                    return BloodOptions.Clot.STREAM_CODEC;
                }
            });

    /**
     * Its options type is BloodOptions.Ember, not EmberOptions; the two share a short name, so
     * each must stay referenced by its qualified form as written here.
     */
    public static final Supplier<ParticleType<BloodOptions.Ember>> BLOOD_EMBER = PARTICLE_TYPES.register("blood_ember",
            () -> new ParticleType<BloodOptions.Ember>(false) {
                @Override
                public MapCodec<BloodOptions.Ember> codec() { return BloodOptions.Ember.MAP_CODEC; }
                @Override
                public StreamCodec<? super RegistryFriendlyByteBuf, BloodOptions.Ember> streamCodec() {
                    return BloodOptions.Ember.STREAM_CODEC;
                }
            });
}
