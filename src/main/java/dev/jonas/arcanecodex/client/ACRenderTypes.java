/*
 * Builds the custom render types used for spell effects: additive energy-swirl types that add
 * light onto whatever lies behind them, and a translucent emissive shell that leaves depth
 * untouched. The class extends RenderType only to reach the protected shader, transparency, cull
 * and write-mask shards, and it is never instantiated. Texture-keyed fields are memoized, so each
 * texture maps to one cached RenderType, while magicSwirl builds a new one per call for a given
 * offset. The offset helpers turn a tick count and a seed into a bounded sine sway.
 */
package dev.jonas.arcanecodex.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.function.Function;

import net.minecraft.Util;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Custom render types for spell effects.
 */
@OnlyIn(Dist.CLIENT)
public final class ACRenderTypes extends RenderType {

    private ACRenderTypes() {
        // Java requires a super call and RenderType has no empty constructor, so nulls are passed.
        // The throw blocks any reflective creation.
        super(null, null, null, 0, false, false, null, null);
        throw new AssertionError("no instances");
    }

    /** Additive energy-swirl render type without backface culling. */
    public static final Function<ResourceLocation, RenderType> ADDITIVE_TEXTURED = Util.memoize(texture -> RenderType.create(
            "arcanecodex_additive_textured", DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS,
            256, false, true,
            CompositeState.builder()
                    .setShaderState(RENDERTYPE_ENERGY_SWIRL_SHADER)
                    .setTextureState(new RenderStateShard.TextureStateShard(texture, false, false))
                    .setTransparencyState(ADDITIVE_TRANSPARENCY)
                    .setCullState(NO_CULL)
                    .setLightmapState(LIGHTMAP)
                    .setOverlayState(OVERLAY)
                    .createCompositeState(false)));

    /** Translucent emissive shell; writes colour only, not depth. */
    public static final Function<ResourceLocation, RenderType> SHELL_TRANSLUCENT = Util.memoize(texture -> RenderType.create(
            "arcanecodex_shell_translucent", DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS,
            256, false, true,
            CompositeState.builder()
                    .setShaderState(RENDERTYPE_ENTITY_TRANSLUCENT_EMISSIVE_SHADER)
                    .setTextureState(new RenderStateShard.TextureStateShard(texture, false, false))
                    .setTransparencyState(TRANSLUCENT_TRANSPARENCY)
                    .setCullState(NO_CULL)
                    .setWriteMaskState(COLOR_WRITE)
                    .setLightmapState(LIGHTMAP)
                    .setOverlayState(OVERLAY)
                    .createCompositeState(false)));

    /** Grey albedo for a shell. */
    public static final float SHIELD_GREY = 0.65f;

    /** Additive energy-swirl render type with a fixed texture offset, backface-culled. */
    public static RenderType magicSwirl(ResourceLocation texture, float u, float v) {
        // This is not memoized: each call creates a RenderType for the given offset.
        // OffsetTexturingStateShard shifts the texture coordinates by (u, v).
        return RenderType.create("arcanecodex_magic_swirl", DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS,
                256, false, true,
                CompositeState.builder()
                        .setShaderState(RENDERTYPE_ENERGY_SWIRL_SHADER)
                        .setTextureState(new RenderStateShard.TextureStateShard(texture, false, false))
                        .setTexturingState(new RenderStateShard.OffsetTexturingStateShard(u, v))
                        .setTransparencyState(ADDITIVE_TRANSPARENCY)
                        .setCullState(CULL)
                        .setLightmapState(LIGHTMAP)
                        .setOverlayState(OVERLAY)
                        .createCompositeState(false));
    }

    /** Four-term sine sway used for swirl texture offsets. */
    private static float swirlNoise(float i) {
        // The sine terms have amplitudes 1, 2, 3 and 4 and are scaled by 0.25, so the result stays
        // within ±2.5. At i = 0 it is 0.
        return (float) (Math.sin(i / 4.0D) + 2.0D * Math.sin(i / 3.0D) + 3.0D * Math.sin(i / 2.0D) + 4.0D * Math.sin(i)) * 0.25f;
    }

    public static float energySwirlOffsetU(float ticks, int seed) {
        // U advances 0.024 per tick and V advances 0.02, so the two axes drift at different
        // speeds. At ticks = 100 and seed 0, U samples swirlNoise(2.4). The seed shifts the input,
        // so effects with different seeds sway out of step.
        return swirlNoise(1.2f * (ticks * 0.02f) + seed);
    }

    public static float energySwirlOffsetV(float ticks, int seed) {
        // The 456 shift makes V read a different stretch of the curve than U for the same ticks
        // and seed.
        return swirlNoise(ticks * 0.02f + 456.0f + seed);
    }

    /** As ADDITIVE_TEXTURED, but backface-culled. */
    public static final Function<ResourceLocation, RenderType> ADDITIVE_TEXTURED_CULLED = Util.memoize(texture -> RenderType.create(
            "arcanecodex_additive_textured_culled", DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS,
            256, false, true,
            CompositeState.builder()
                    .setShaderState(RENDERTYPE_ENERGY_SWIRL_SHADER)
                    .setTextureState(new RenderStateShard.TextureStateShard(texture, false, false))
                    .setTransparencyState(ADDITIVE_TRANSPARENCY)
                    .setCullState(CULL)
                    .setLightmapState(LIGHTMAP)
                    .setOverlayState(OVERLAY)
                    .createCompositeState(false)));
}
