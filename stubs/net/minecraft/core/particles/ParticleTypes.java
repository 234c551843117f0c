// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.core.particles;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;

/** Vanilla particle types the mod names, registered under minecraft:<name>. */
public final class ParticleTypes {
    private ParticleTypes() {}

    public static final SimpleParticleType ASH = simple("ash");
    public static final SimpleParticleType BUBBLE_POP = simple("bubble_pop");
    public static final SimpleParticleType CLOUD = simple("cloud");
    public static final SimpleParticleType GLOW = simple("glow");
    public static final SimpleParticleType POOF = simple("poof");
    public static final SimpleParticleType SCULK_CHARGE_POP = simple("sculk_charge_pop");
    public static final SimpleParticleType SCULK_SOUL = simple("sculk_soul");
    public static final SimpleParticleType SPLASH = simple("splash");
    public static final ParticleType<BlockParticleOption> BLOCK = register("block", new ParticleType<BlockParticleOption>(false) {
        // Both codecs are null in this stub, unlike the game, whose block particle type supplies
        // codecs that carry the block state.
        @Override public MapCodec<BlockParticleOption> codec() { return null; }
        @Override public StreamCodec<? super RegistryFriendlyByteBuf, BlockParticleOption> streamCodec() { return null; }
    });

    private static SimpleParticleType simple(String name) { return register(name, new SimpleParticleType(false)); }

    private static <T extends ParticleType<?>> T register(String name, T type) {
        BuiltInRegistries.PARTICLE_TYPE.register(ResourceLocation.withDefaultNamespace(name), type);
        return type;
    }
}
