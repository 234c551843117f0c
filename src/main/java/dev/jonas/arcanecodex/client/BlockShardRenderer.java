/*
 * Draws a block state as a pillar that rises with the entity's growth. When flicker is enabled,
 * sines of time and entity id vary the height and width. The pose is then rotated by yaw, tilt and
 * an optional 45° turn, centred and scaled, and the block renderer draws the state into the
 * resulting unit cube.
 */
package dev.jonas.arcanecodex.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.jonas.arcanecodex.entity.BlockShardEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.inventory.InventoryMenu;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.jetbrains.annotations.NotNull;

/** Renders a single block state scaled by growth, with optional flicker, yaw and tilt. */
@OnlyIn(Dist.CLIENT)
public class BlockShardRenderer extends EntityRenderer<BlockShardEntity> {

    public BlockShardRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.shadowRadius = 0F;
    }

    @Override
    public @NotNull ResourceLocation getTextureLocation(@NotNull BlockShardEntity shard) {
        return InventoryMenu.BLOCK_ATLAS;
    }

    @Override
    public boolean shouldRender(@NotNull BlockShardEntity shard, @NotNull Frustum frustum, double x, double y, double z) {
        return true;
    }

    @Override
    public void render(@NotNull BlockShardEntity shard, float entityYaw, float partialTicks,
                       @NotNull PoseStack pose, @NotNull MultiBufferSource buffer, int light) {
        float growth = shard.growthAt(partialTicks);
        // At growth of 0.01 or less the shard is not drawn.
        if (growth <= 0.01F) return;

        float size = shard.width();
        float height = shard.height() * growth;

        if (shard.flicker()) {
            // detuned sines make the height and width vibrate unevenly
            float t = shard.tickCount + partialTicks + shard.getId() * 7.3F;
            float wobble = 0.06F * Mth.sin(t * 2.3F);
            // The height factor ranges from 0.64 to 1.00, and the width factor below ranges from
            // 0.90 to 1.00.
            height *= 0.82F + 0.12F * Mth.sin(t * 0.9F) + wobble;
            size *= 0.95F + 0.05F * Mth.cos(t * 1.7F);
        }

        pose.pushPose();
        // Later rotations act in the frame left by earlier ones, so the tilt is about the X axis
        // after yaw has turned it.
        pose.mulPose(Axis.YP.rotationDegrees(-shard.yaw()));
        pose.mulPose(Axis.XP.rotationDegrees(shard.tilt()));
        if (!shard.aligned()) pose.mulPose(Axis.YP.rotationDegrees(45F));
        // The translate applies after scaling in model space. The 0 to 1 block becomes 0 to size,
        // centred on the origin, and spans −0.15 to height vertically, so its top sits exactly at
        // height.
        pose.translate(-size * 0.5F, -0.15F, -size * 0.5F); // sink into the surface
        pose.scale(size, height + 0.15F, size);
        Minecraft.getInstance().getBlockRenderer().renderSingleBlock(
                shard.blockState(), pose, buffer, shard.bright() ? LightTexture.FULL_BRIGHT : light, OverlayTexture.NO_OVERLAY);
        pose.popPose();
    }
}
