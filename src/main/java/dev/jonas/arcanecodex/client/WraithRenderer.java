/*
 * Draws the blood wraith with no base body pass: render hands the frame's partial tick to the
 * model, lifts the pose stack by HOVER and delegates to the mob renderer, which applies scale,
 * animates the model and then runs the one added layer. Because getRenderType returns null, that
 * layer is what draws the mesh, twice: first a translucent textured shell whose alpha is solidity
 * times death fade, then a full-bright glow pass over it. getFlipDegrees returning zero keeps the
 * standard sideways death tilt from stacking on the model's own droop.
 */
package dev.jonas.arcanecodex.client;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.jonas.arcanecodex.ArcaneCodex;
import dev.jonas.arcanecodex.entity.BloodWraithEntity;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FastColor;
import net.minecraft.util.Mth;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class WraithRenderer extends MobRenderer<BloodWraithEntity, WraithModel> {
    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(ArcaneCodex.id("blood_wraith"), "main");

    private static final ResourceLocation TEXTURE =
            ArcaneCodex.id("textures/entity/coven/blood_wraith.png");
    private static final RenderType GLOW =
            RenderType.eyes(ArcaneCodex.id("textures/entity/coven/blood_wraith_glow.png"));

    private static final float SCALE = 0.95F;
    // Lifts the model so it reads as floating above the ground.
    private static final float HOVER = 1.05F;

    public WraithRenderer(EntityRendererProvider.Context context) {
        // The third argument, 0.45F, is the shadow radius.
        super(context, new WraithModel(context.bakeLayer(LAYER)), 0.45F);
        // Both passes reuse the parent model after setupAnim has already posed it for this frame,
        // so shell and glow follow the same animation.
        addLayer(new RenderLayer<>(this) {
            @Override
            public void render(@NotNull PoseStack poseStack, @NotNull MultiBufferSource buffers, int light,
                               @NotNull BloodWraithEntity entity, float limbSwing, float limbSwingAmount,
                               float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
                // Visibility = solidity × death fade.
                float alpha = entity.solidity(partialTick) * entity.deathFade(partialTick);
                // Translucent shell first, full-bright glow over it.
                getParentModel().renderToBuffer(poseStack,
                        buffers.getBuffer(RenderType.entityTranslucent(TEXTURE)), light,
                        LivingEntityRenderer.getOverlayCoords(entity, 0.0F),
                        FastColor.ARGB32.color((int) (Mth.clamp(alpha, 0.0F, 1.0F) * 255.0F), 255, 255, 255));
                // Glow follows visibility with a slow pulse and never goes fully dark while alive.
                float pulse = 0.6F + 0.4F * Mth.sin(ageInTicks * 0.3F + entity.getId());
                // Example: alpha 0.5 and pulse 0.6 give (0.35 + 0.325) × 0.6 = 0.405, about 103 of
                // 255. At alpha 0 the glow is 0.35 × pulse, between 0.07 and 0.35, and deathFade
                // then scales all of it.
                float glow = Mth.clamp((0.35F + 0.65F * alpha) * pulse * entity.deathFade(partialTick), 0.0F, 1.0F);
                getParentModel().renderToBuffer(poseStack,
                        buffers.getBuffer(GLOW), LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY,
                        FastColor.ARGB32.color((int) (glow * 255.0F), 255, 255, 255));
            }
        });
    }

    @Override
    public void render(@NotNull BloodWraithEntity entity, float yaw, float partialTick,
                       @NotNull PoseStack poseStack, @NotNull MultiBufferSource buffers, int light) {
        // This must come before super.render, because setupAnim runs inside that call; otherwise
        // the model would interpolate with the previous frame's tick.
        model.partialTick = partialTick; // read by WraithModel.setupAnim
        poseStack.pushPose();
        // The lift is applied before super.render's own transforms, so it is in world units and is
        // not shrunk by SCALE.
        poseStack.translate(0.0F, HOVER, 0.0F);
        super.render(entity, yaw, partialTick, poseStack, buffers, light);
        // The pop matches the push, so the lift does not leak into whatever is drawn next with
        // this stack.
        poseStack.popPose();
    }

    @Override
    protected @Nullable RenderType getRenderType(@NotNull BloodWraithEntity entity, boolean bodyVisible,
                                                 boolean translucent, boolean glowing) {
        // The base body pass is skipped; the layer draws the translucent shell and glow instead.
        return null;
    }

    @Override
    protected float getFlipDegrees(@NotNull BloodWraithEntity entity) {
        return 0.0F;
    }

    @Override
    protected void scale(@NotNull BloodWraithEntity entity, @NotNull PoseStack poseStack, float partialTick) {
        poseStack.scale(SCALE, SCALE, SCALE);
    }

    @Override
    public @NotNull ResourceLocation getTextureLocation(@NotNull BloodWraithEntity entity) {
        return TEXTURE;
    }
}
