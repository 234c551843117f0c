/*
 * Draws a smite strike as a vanilla beacon beam column whose radius follows the entity's
 * interpolated width and whose height and tint come from the entity. It skips frustum culling and
 * casts no shadow, and it draws nothing once the width falls to about zero.
 */
package dev.jonas.arcanecodex.client;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.jonas.arcanecodex.entity.SmiteBeamEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BeaconRenderer;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.jetbrains.annotations.NotNull;

/**
 * Renders a smite strike as a vanilla beacon beam column, sized by the
 * entity's current width.
 */
@OnlyIn(Dist.CLIENT)
public class SmiteBeamRenderer extends EntityRenderer<SmiteBeamEntity> {
    public SmiteBeamRenderer(EntityRendererProvider.Context context) {
        super(context);
        // No ground shadow under the beam.
        this.shadowRadius = 0.0F;
    }

    @Override
    public @NotNull ResourceLocation getTextureLocation(@NotNull SmiteBeamEntity entity) {
        return BeaconRenderer.BEAM_LOCATION;
    }

    @Override
    public boolean shouldRender(@NotNull SmiteBeamEntity entity, @NotNull Frustum frustum,
                                double camX, double camY, double camZ) {
        // Never culled, so the column still draws when the entity's own box is off-screen but part
        // of the tall beam is in view.
        return true;
    }

    @Override
    public void render(@NotNull SmiteBeamEntity entity, float entityYaw, float partialTick,
                       @NotNull PoseStack poseStack, @NotNull MultiBufferSource buffer, int packedLight) {
        float width = entity.widthAt(partialTick);
        // A width at or below 0.01 draws nothing, so a faded beam leaves no sliver behind.
        if (width <= 0.01F) return;

        poseStack.pushPose();
        // the beacon beam is drawn around the block centre, so shift it back onto the entity
        poseStack.translate(-0.5, 0.0, -0.5);
        // The column runs from offset 0 up to beamHeight, with the game time driving the beacon's
        // texture motion. OR-ing in 0xFF000000 forces the colour opaque. The core and glow radii
        // scale with width: a width of 1 gives 0.45 and 0.62, and a width of 0.5 gives 0.225 and
        // 0.31.
        BeaconRenderer.renderBeaconBeam(poseStack, buffer, BeaconRenderer.BEAM_LOCATION, partialTick, 1.0F,
                entity.level().getGameTime(), 0, entity.beamHeight(),
                0xFF000000 | entity.color(), 0.45F * width, 0.62F * width);
        poseStack.popPose();
    }
}
