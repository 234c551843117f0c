/*
 * Renders a rift by turning the pose to the rift's facing and handing the frame geometry to
 * RiftGrid.draw. Along with it go the rift's openness, charged state and recharge progress, a tint
 * chosen from the target dimension and a looping animation clock. The rotation is pushed and
 * popped around the call so it does not leak into later entities. Culling is switched off, so the
 * frame is submitted every frame.
 */
package dev.jonas.arcanecodex.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.jonas.arcanecodex.ArcaneCodex;
import dev.jonas.arcanecodex.entity.RiftEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.jetbrains.annotations.NotNull;

/**
 * Draws the Rift through {@link RiftGrid}, turned to the rift's facing and tinted by its
 * target dimension.
 */
@OnlyIn(Dist.CLIENT)
public class RiftEntityRenderer extends EntityRenderer<RiftEntity> {

    private static final ResourceLocation SOLID = ArcaneCodex.id("textures/entity/spell/beam_solid.png");

    /** The frame's half-extents. */
    private static final float HALF_W = 0.78F;
    private static final float HALF_H = 1.34F;

    /**
     * These are packed 0xRRGGBB tints handed to RiftGrid.
     */
    private static final int OVERWORLD_TONE = 0x3ED45C;
    private static final int NETHER_TONE = 0xE0342F;
    private static final int END_TONE = 0xA83CF5;

    public RiftEntityRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public @NotNull ResourceLocation getTextureLocation(@NotNull RiftEntity entity) {
        return SOLID;
    }

    @Override
    public boolean shouldRender(@NotNull RiftEntity entity, @NotNull Frustum frustum,
                                double camX, double camY, double camZ) {
        // Never culled.
        return true;
    }

    @Override
    public void render(@NotNull RiftEntity rift, float entityYaw, float partialTick,
                       @NotNull PoseStack poseStack, @NotNull MultiBufferSource buffer, int packedLight) {
        Level level = rift.level();
        // Game time is wrapped at 100,000 ticks so the float clock stays small enough to keep
        // sub-tick precision. For example, tick 250,037 with partialTick 0.5 gives 50,037.5.
        float age = (level.getGameTime() % 100_000L) + partialTick;
        float open = rift.openness(partialTick);
        // A charge is only shown while the rift is not closing.
        boolean charged = rift.isCharged() && !rift.isClosing();

        poseStack.pushPose();
        // Turn the whole frame to the rift's facing.
        poseStack.mulPose(Axis.YP.rotationDegrees(rift.facing()));
        RiftGrid.draw(poseStack, buffer,
                HALF_W, HALF_H,
                open,
                charged,
                rift.rechargeProgress(),
                tone(rift),
                age);
        poseStack.popPose();
    }

    /**
     * Compares the key by identity against the Level constants. Any other key, including null,
     * falls back to OVERWORLD_TONE.
     */
    private static int tone(RiftEntity rift) {
        ResourceKey<Level> dimension = rift.targetDimension();
        if (dimension == Level.NETHER) return NETHER_TONE;
        if (dimension == Level.END) return END_TONE;
        return OVERWORLD_TONE;
    }

}
