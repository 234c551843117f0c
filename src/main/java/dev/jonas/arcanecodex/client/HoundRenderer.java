/*
 * Renders the Blood Hound with a model baked from LAYER and the single TEXTURE. An extra layer
 * redraws the same posed model through the GLOW eyes render type at full brightness. Before each
 * draw the renderer hands the frame's partial tick to the model, which reads it while posing. It
 * also sinks the whole pose by the entity's rise depth, so a hound still climbing out of the
 * ground stays partly below it.
 */
package dev.jonas.arcanecodex.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.jonas.arcanecodex.ArcaneCodex;
import dev.jonas.arcanecodex.entity.BloodHoundEntity;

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

public class HoundRenderer extends MobRenderer<BloodHoundEntity, HoundModel> {

    /**
     * The model parts come from whatever mesh definition is registered under this key.
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ArcaneCodex.id("blood_hound"), "main");

    private static final ResourceLocation TEXTURE = ArcaneCodex.id(
            "textures/entity/coven/blood_hound.png");
    private static final RenderType GLOW = RenderType.eyes(
            ArcaneCodex.id("textures/entity/coven/blood_hound_glow.png"));

    public HoundRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new HoundModel(ctx.bakeLayer(LAYER)), 0.5f);
        this.addLayer(new RenderLayer<BloodHoundEntity, HoundModel>(this) {
            @Override
            public void render(@NotNull PoseStack poseStack, @NotNull MultiBufferSource buffer, int packedLight,
                               @NotNull BloodHoundEntity entity, float limbSwing, float limbSwingAmount,
                               float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
                // Glow strength swings between 0.4 and 1.0, which is alpha 102 to 255. Adding the
                // entity id shifts the phase so neighbouring hounds do not pulse in step.
                float pulse = 0.7f + 0.3f * Mth.sin(ageInTicks * 0.35f + entity.getId());
                VertexConsumer consumer = buffer.getBuffer(GLOW);
                this.getParentModel().renderToBuffer(poseStack, consumer, LightTexture.FULL_BRIGHT,
                        OverlayTexture.NO_OVERLAY, FastColor.ARGB32.color((int) (pulse * 255), 255, 255, 255));
            }
        });
    }

    @Override
    public void render(@NotNull BloodHoundEntity entity, float entityYaw, float partialTick,
                       @NotNull PoseStack poseStack, @NotNull MultiBufferSource buffer, int packedLight) {
        // This must be set before super.render, because the model's setupAnim reads the field for
        // travel, attack and rise interpolation.
        this.model.partialTick = partialTick;
        float depth = entity.riseDepth(partialTick);
        // Lower the model by the buried height while it rises out of the ground.
        poseStack.pushPose();
        // A depth of 0.5 shifts the hound down 0.55 blocks. The push and pop keep this offset out
        // of whatever is drawn next.
        poseStack.translate(0f, -1.1f * depth, 0f);
        super.render(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
        poseStack.popPose();
    }

    @Override
    public @NotNull ResourceLocation getTextureLocation(@NotNull BloodHoundEntity entity) {
        return TEXTURE;
    }
}
