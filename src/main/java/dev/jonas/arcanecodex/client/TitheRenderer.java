package dev.jonas.arcanecodex.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.jonas.arcanecodex.ArcaneCodex;
import dev.jonas.arcanecodex.entity.TitheEntity;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FastColor;
import net.minecraft.util.Mth;

import org.jetbrains.annotations.NotNull;

/**
 * Renders the Tithe. While it emerges or submerges the model is sunk into the ground, its veins
 * glow with the heartbeat, and during its birth a pulsing shell is drawn through
 * {@link TitheModel#birthPass}.
 */
public class TitheRenderer extends MobRenderer<TitheEntity, TitheModel> {

    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(ArcaneCodex.id("tithe"), "main");

    private static final ResourceLocation TEXTURE = ArcaneCodex.id("textures/entity/coven/tithe_body.png");
    /**
     * Drawn with the eyes render type, so the veins show whatever the light level at the entity.
     */
    private static final RenderType VEINS = RenderType.eyes(ArcaneCodex.id("textures/entity/coven/tithe_glow.png"));

    /** Model scale. */
    private static final float SCALE = 1.2f;
    /** How far the model is sunk below ground when fully under. */
    private static final float SINK = 3.4f;

    public TitheRenderer(final EntityRendererProvider.Context ctx) {
        // The 1.3 is the shadow radius.
        super(ctx, new TitheModel(ctx.bakeLayer(LAYER)), 1.3f);
        addLayer(new Veins(this));
        addLayer(new Shell(this));
    }

    @Override
    public void render(final @NotNull TitheEntity entity, final float yaw, final float partialTick,
            final @NotNull PoseStack pose, final @NotNull MultiBufferSource buffers, final int light) {
        // Set before super.render draws the model, so the model sees this frame's partial tick.
        model.partialTick = partialTick;
        // Sinks by the deeper of the part not yet emerged and the submerge depth. Emerge progress
        // 0.25 gives depth 0.75, a drop of 3.4 × 0.75 = 2.55 blocks. Fully out and not submerging
        // gives 0, so there is no offset.
        float depth = Math.max(1f - entity.emergeProgress(partialTick),
                entity.submergeDepth(partialTick));
        // The pop undoes the sink offset, so it does not carry into later draws.
        pose.pushPose();
        pose.translate(0f, -SINK * depth, 0f);
        super.render(entity, yaw, partialTick, pose, buffers, light);
        pose.popPose();
    }

    @Override
    protected void scale(final @NotNull TitheEntity entity, final @NotNull PoseStack pose,
            final float partialTick) {
        // In phase 3 the model is 5% smaller: 1.2 × 0.95 = 1.14.
        float s = SCALE * (entity.phase() == 3 ? 0.95f : 1f);
        pose.scale(s, s, s);
    }

    @Override
    public @NotNull ResourceLocation getTextureLocation(final @NotNull TitheEntity entity) {
        return TEXTURE;
    }

    /**
     * The glowing veins, fully lit, their opacity pulsing with the heartbeat.
     */
    private static final class Veins extends RenderLayer<TitheEntity, TitheModel> {

        Veins(final RenderLayerParent<TitheEntity, TitheModel> parent) {
            super(parent);
        }

        @Override
        public void render(final @NotNull PoseStack pose, final @NotNull MultiBufferSource buffers,
                final int light, final @NotNull TitheEntity entity, final float limbSwing,
                final float limbSwingAmount, final float partialTick, final float ageInTicks,
                final float netHeadYaw, final float headPitch) {
            // Maps a heartbeat of -1..1 onto 0..1. The clamp keeps the alpha within 0..255 for
            // values outside that range.
            float mix = Mth.clamp(0.5f + 0.5f * entity.heartbeat(partialTick), 0f, 1f);
            int alpha = (int) (mix * 255f);
            VertexConsumer out = buffers.getBuffer(VEINS);
            // Full brightness, so the veins ignore the light at the entity.
            getParentModel().renderToBuffer(pose, out, LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY,
                    FastColor.ARGB32.color(alpha, 255, 255, 255));
        }
    }

    /** Texture of the birth shell. */
    private static final ResourceLocation SHELL_TEXTURE =
            ArcaneCodex.id("textures/entity/coven/tithe_blood.png");

    /**
     * The birth shell: while the entity is being born, the model is drawn translucent and scaled
     * by how far it has formed, with the veins glowing inside it. {@link TitheModel#birthPass}
     * prepares the model for the pass and restores it afterwards.
     */
    private static final class Shell extends RenderLayer<TitheEntity, TitheModel> {

        Shell(final RenderLayerParent<TitheEntity, TitheModel> parent) {
            super(parent);
        }

        @Override
        public void render(final @NotNull PoseStack pose, final @NotNull MultiBufferSource buffers,
                final int light, final @NotNull TitheEntity entity, final float limbSwing,
                final float limbSwingAmount, final float partialTick, final float ageInTicks,
                final float netHeadYaw, final float headPitch) {
            // The shell is drawn only during birth.
            if (!entity.inBirth()) return;
            TitheModel model = getParentModel();
            // Nothing to draw this frame: still restore the model.
            if (!model.birthPass(entity, partialTick, true)) {
                model.birthPass(entity, partialTick, false);
                return;
            }
            float open = entity.formFill();
            float beat = entity.heartbeat(partialTick);
            // The shell grows as it fills and swells slightly with the heartbeat.
            float scale = (0.55f + 0.49f * open) * (1f + 0.035f * beat * open);
            // Open 0 gives a scale of 0.55. Open 1 with beat 1 gives 1.04 × 1.035 ≈ 1.076.
            pose.pushPose();
            // Scales about a point 0.1 up rather than about the pose origin.
            pose.translate(0f, 0.1f, 0f);
            pose.scale(scale, scale, scale);
            pose.translate(0f, -0.1f, 0f);
            // More opaque and darker the further it has filled.
            float alpha = 0.4f + 0.55f * open;
            // Open 0 gives alpha 102 and shade 255. Open 1 gives alpha 242 and shade 185.
            int shade = (int) (255f - 70f * open);
            model.renderToBuffer(pose,
                    buffers.getBuffer(RenderType.entityTranslucent(SHELL_TEXTURE)), LightTexture.FULL_BRIGHT,
                    OverlayTexture.NO_OVERLAY,
                    FastColor.ARGB32.color((int) (alpha * 255f), shade, shade, shade));
            // With beat 0 the chest glows at 30% of open. With beat 1 it glows at the full open
            // value.
            float chest = Mth.clamp(open * (0.3f + 0.7f * beat), 0f, 1f);
            model.renderToBuffer(pose, buffers.getBuffer(VEINS), LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY,
                    FastColor.ARGB32.color((int) (chest * 255f), 255, 255, 255));
            pose.popPose();
            // Pairs with the birthPass(true) call above. Every exit after that call must restore
            // the model.
            model.birthPass(entity, partialTick, false);
        }
    }
}
