/*
 * Draws the Bone Sentinel with its code-posed model shrunk to three-quarter scale, then draws the
 * same posed model again through a full-bright emissive glow layer. The overridden render stores
 * the partial tick on the model before handing off to MobRenderer, which is what lets setupAnim
 * read sub-frame guard, block-flash and collapse values. The glow layer reuses the parent model's
 * current pose. It dims by scaling the RGB channels while alpha stays at 255, so a darker tint
 * reads as a fainter glow.
 */
package dev.jonas.arcanecodex.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.jonas.arcanecodex.ArcaneCodex;
import dev.jonas.arcanecodex.entity.BoneSentinelEntity;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FastColor;
import net.minecraft.util.Mth;

import org.jetbrains.annotations.NotNull;

/**
 * Renders the Bone Sentinel at three-quarter scale, with a pulsing
 * emissive glow layer over the base texture.
 */
public class SentinelRenderer extends MobRenderer<BoneSentinelEntity, SentinelModel> {

    /**
     * Layer key that both the constructor's bakeLayer call and the layer registration must use.
     */
    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(ArcaneCodex.id("bone_sentinel"), "main");

    private static final ResourceLocation TEXTURE =
            ArcaneCodex.id("textures/entity/coven/bone_sentinel.png");
    // emissive overlay texture
    private static final RenderType GLOW = RenderType.eyes(
            ArcaneCodex.id("textures/entity/coven/bone_sentinel_glow.png"));

    private static final float SCALE = 0.75F;

    public SentinelRenderer(EntityRendererProvider.Context context) {
        // Bakes the model from LAYER; 0.55 is the ground shadow radius.
        super(context, new SentinelModel(context.bakeLayer(LAYER)), 0.55F);
        this.addLayer(new RenderLayer<BoneSentinelEntity, SentinelModel>(this) {
            @Override
            public void render(@NotNull PoseStack poseStack, @NotNull MultiBufferSource buffers, int light,
                               @NotNull BoneSentinelEntity entity, float limbSwing, float limbSwingAmount,
                               float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
                // glow pulses, brightens on a block and fades out during the collapse
                float beat = Math.max(0.0F, Mth.sin(ageInTicks * 0.25F + entity.getId()));
                // The sine is floored at 0, so beat runs 0 to 1 and the idle alpha swings between
                // 0.6 and 0.9. A full block flash can push it past 1, where it is clamped. A full
                // collapse subtracts 1: with no flash the result is at most 0.6 + 0.3 - 1 = -0.1,
                // which clamps to 0, so the glow goes out.
                float alpha = Mth.clamp(0.6F + 0.3F * beat + 0.4F * entity.blockFlash(partialTick)
                        - entity.collapse(partialTick), 0.0F, 1.0F);
                // GLOW is an eyes render type, so this pass draws only the glow texture over the
                // base pass.
                VertexConsumer consumer = buffers.getBuffer(GLOW);
                // Full-bright light, so the glow ignores world lighting.
                this.getParentModel().renderToBuffer(poseStack, consumer, LightTexture.FULL_BRIGHT,
                        OverlayTexture.NO_OVERLAY,
                        FastColor.ARGB32.color(255, (int) (alpha * 255.0F), (int) (alpha * 255.0F), (int) (alpha * 255.0F)));
            }
        });
    }

    @Override
    public void render(@NotNull BoneSentinelEntity entity, float yaw, float partialTick,
                       @NotNull PoseStack poseStack, @NotNull MultiBufferSource buffers, int light) {
        // Must run before super.render, because that call reaches setupAnim, which reads
        // partialTick for its interpolated guard, flash, bash and collapse values.
        model.partialTick = partialTick;
        super.render(entity, yaw, partialTick, poseStack, buffers, light);
    }

    @Override
    protected void scale(@NotNull BoneSentinelEntity entity, @NotNull PoseStack poseStack, float partialTick) {
        // Because this scale sits on the shared pose stack, the glow layer shrinks with the body.
        poseStack.scale(SCALE, SCALE, SCALE);
    }

    @Override
    protected float getFlipDegrees(@NotNull BoneSentinelEntity entity) {
        // Returning 0 turns off the living-entity death tip-over, leaving the model's collapse
        // pose as the only death motion.
        return 0.0F;
    }

    @Override
    public @NotNull ResourceLocation getTextureLocation(@NotNull BoneSentinelEntity entity) {
        return TEXTURE;
    }
}
