/*
 * Draws the Concordance with the model above, scaled 1.7 on every axis, with a 0.9 shadow radius
 * and an extra glow layer. render stores the frame's partial tick on the model before the
 * superclass animates and draws it. The texture switches between two skins depending on whether
 * the entity is library-bound.
 */
package dev.jonas.arcanecodex.client;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.jonas.arcanecodex.ArcaneCodex;
import dev.jonas.arcanecodex.entity.ConcordanceEntity;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.jetbrains.annotations.NotNull;

/**
 * The Concordance: uses the Redactor's textures on a larger model with stacked quires,
 * three codex heads and a tail of papers.
 */
@OnlyIn(Dist.CLIENT)
public class ConcordanceRenderer extends MobRenderer<ConcordanceEntity, ConcordanceModel> {

    /**
     * The layer location the model is baked from; it must be the same one createBodyLayer's
     * definition is registered under.
     */
    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(ArcaneCodex.id("concordance"), "main");

    private static final ResourceLocation SKIN =
            ArcaneCodex.id("textures/entity/redactor.png");
    /** Used while the golem is library-bound. */
    private static final ResourceLocation LIBRARY_SKIN =
            ArcaneCodex.id("textures/entity/redactor_library.png");

    private static final float SCALE = 1.7f;

    public ConcordanceRenderer(EntityRendererProvider.Context context) {
        // The model is baked once per renderer, so partialTick is shared by every Concordance this
        // renderer draws.
        super(context, new ConcordanceModel(context.bakeLayer(LAYER)), 0.9f);
        this.addLayer(new ConcordanceGlowLayer(this));
    }

    @Override
    protected void scale(@NotNull ConcordanceEntity entity, @NotNull PoseStack poseStack, float partialTickTime) {
        // Uniform scaling enlarges the whole mesh, including the chains and crown, without
        // changing the model's own coordinates.
        poseStack.scale(SCALE, SCALE, SCALE);
    }

    @Override
    public void render(@NotNull ConcordanceEntity entity, float entityYaw, float partialTick,
                       @NotNull PoseStack poseStack, @NotNull MultiBufferSource buffer, int packedLight) {
        // Hand the model its partial tick before it animates this frame.
        this.model.partialTick = partialTick;
        // The assignment must come before this call, since the superclass runs setupAnim, which
        // reads partialTick.
        super.render(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
    }

    @Override
    public @NotNull ResourceLocation getTextureLocation(@NotNull ConcordanceEntity entity) {
        // The library skin and the base skin share the same UV layout, because they map onto one
        // model.
        return entity.isLibraryBound() ? LIBRARY_SKIN : SKIN;
    }
}
