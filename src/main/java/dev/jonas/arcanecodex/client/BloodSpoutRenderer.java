/*
 * Draws a spout's falling blood as two crossed, textured ribbons that follow a quadratic bezier
 * from the spout's lip to its target. Both ends come from static methods of the block, shifted
 * into block-local coordinates. Each ribbon is cut into SEGMENTS quads, whose width tapers along
 * the arc and ripples over game time. The render box reaches 5 blocks past the block, and
 * off-screen rendering is enabled, so the fall is still drawn when the block itself is out of
 * view.
 */
package dev.jonas.arcanecodex.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.jonas.arcanecodex.ArcaneCodex;
import dev.jonas.arcanecodex.block.coven.BloodSpoutBlock;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;

/** Draws the spout's blood fall as two crossed ribbon strips along a bezier arc. */
public class BloodSpoutRenderer implements BlockEntityRenderer<BloodSpoutBlock.Entity> {

    public BloodSpoutRenderer(BlockEntityRendererProvider.Context ctx) {}

    @Override
    public boolean shouldRenderOffScreen(@NotNull BloodSpoutBlock.Entity entity) { return true; }

    @Override
    public @NotNull AABB getRenderBoundingBox(@NotNull BloodSpoutBlock.Entity entity) {
        // The box extends 5 blocks beyond the block in every direction.
        return new AABB(entity.getBlockPos()).inflate(5.0);
    }

    /**
     * 14 segments sample 15 points per ribbon, giving 28 quads across both ribbons.
     */
    private static final int SEGMENTS = 14;

    @Override
    public void render(@NotNull BloodSpoutBlock.Entity entity, float partialTick, @NotNull PoseStack pose,
                       @NotNull MultiBufferSource buffers, int light, int overlay) {
        if (entity.getLevel() == null) return;
        BlockState state = entity.getBlockState();
        // If the block at this position is no longer a spout, nothing is drawn.
        if (!(state.getBlock() instanceof BloodSpoutBlock)) return;

        Vec3 origin = Vec3.atLowerCornerOf(entity.getBlockPos());
        // The origin is subtracted because the pose already sits at the block's lower corner.
        Vec3 start = BloodSpoutBlock.lip(entity.getBlockPos(), state).subtract(origin);
        // With a start of (0.5, 0.5, 0.5) and an end of (3.5, -2, 0.5), the control point below is
        // (1.7, 2.1, 0.5), so the arc rises before it falls.
        Vec3 end = BloodSpoutBlock.target(entity.getLevel(), entity.getBlockPos(), state).subtract(origin);
        // control point sits 40% of the way to the target and 1.6 above the higher end
        Vec3 control = new Vec3(start.x + (end.x - start.x) * 0.4, Math.max(start.y, end.y) + 1.6,
                start.z + (end.z - start.z) * 0.4);

        TextureAtlasSprite sprite = Minecraft.getInstance()
                .getTextureAtlas(TextureAtlas.LOCATION_BLOCKS)
                .apply(ArcaneCodex.id("block/coven_blood_fall"));
        VertexConsumer consumer = buffers.getBuffer(RenderType.entityCutoutNoCull(TextureAtlas.LOCATION_BLOCKS));
        PoseStack.Pose last = pose.last();
        // t grows by 0.02 per tick, so the sin(t × 40) ripple advances 0.8 radians per tick.
        float t = (entity.getLevel().getGameTime() + partialTick) * 0.02F;

        // two ribbons at right angles to each other
        for (int twist = 0; twist < 2; twist++) {
            for (int i = 0; i < SEGMENTS; i++) {
                float f0 = i / (float) SEGMENTS;
                float f1 = (i + 1) / (float) SEGMENTS;
                Vec3 a = bezier(start, control, end, f0);
                Vec3 b = bezier(start, control, end, f1);
                Vec3 along = b.subtract(a).normalize();
                // Ribbon 0's side is along × up. Ribbon 1's side is along × (along × up), which is
                // perpendicular to both along and ribbon 0's side, so the two ribbons cross at a
                // right angle.
                Vec3 side = twist == 0 ? along.cross(new Vec3(0, 1, 0)) : along.cross(along.cross(new Vec3(0, 1, 0)));
                // When a segment points straight up or down both cross products vanish, and the X
                // axis is used instead.
                if (side.lengthSqr() < 1.0E-6) side = new Vec3(1, 0, 0);
                side = side.normalize();

                // The half-width tapers from 0.15 to 0.09 along the arc, plus a ±0.012 ripple.
                // wave1 of segment i equals wave0 of segment i + 1, so adjacent quads meet edge to
                // edge.
                double wave0 = 0.150 * (1.0 - 0.4 * f0) + 0.012 * Math.sin(t * 40 + i);
                double wave1 = 0.150 * (1.0 - 0.4 * f1) + 0.012 * Math.sin(t * 40 + i + 1);
                // The texture repeats every three segments, with V at 0, 0.333 and 0.667, then
                // back to 0.
                float v0 = sprite.getV((float) (i / 3.0 % 1.0));
                // The −0.001 keeps the end of every third segment at 0.999 instead of wrapping it
                // to 0.
                float v1 = sprite.getV((float) (((i + 1) / 3.0 - 0.001) % 1.0));
                if (v1 < v0) v1 = sprite.getV(0.999F);
                // Only the middle 40% of the sprite's width is used.
                float uL = sprite.getU(0.3F), uR = sprite.getU(0.7F);

                // The quad goes left and right at a, then right and left at b.
                vertex(consumer, last, a.add(side.scale(-wave0)), uL, v0);
                vertex(consumer, last, a.add(side.scale(wave0)), uR, v0);
                vertex(consumer, last, b.add(side.scale(wave1)), uR, v1);
                vertex(consumer, last, b.add(side.scale(-wave1)), uL, v1);
            }
        }
    }

    private static Vec3 bezier(Vec3 a, Vec3 c, Vec3 b, float t) {
        double u = 1 - t;
        // This evaluates (1−t)²a + 2(1−t)t·c + t²b. At t = 0.5 that is 0.25a + 0.5c + 0.25b.
        return a.scale(u * u).add(c.scale(2 * u * t)).add(b.scale(t * t));
    }

    private static void vertex(VertexConsumer consumer, PoseStack.Pose last, Vec3 p, float u, float v) {
        // The white colour leaves the sprite as it is. Each vertex is full-bright, with an upward
        // normal.
        consumer.addVertex(last, (float) p.x, (float) p.y, (float) p.z)
                .setColor(255, 255, 255, 255)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(LightTexture.FULL_BRIGHT)
                .setNormal(last, 0, 1, 0);
    }
}
