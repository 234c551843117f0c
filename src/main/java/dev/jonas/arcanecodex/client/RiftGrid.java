package dev.jonas.arcanecodex.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.jonas.arcanecodex.util.Vfx;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.joml.Matrix4f;

/**
 * The Rift's geometry: an upright frame in the local XY plane, filled with a grid of shimmering
 * cells that open from the centre line outward. Used by {@link RiftEntityRenderer}.
 */
@OnlyIn(Dist.CLIENT)
public final class RiftGrid {

    /** Cells across the frame's width; the height gets as many rows as keep the cells square. */
    private static final int COLUMNS = 8;

    private RiftGrid() {
        throw new AssertionError("no instances");
    }

    /**
     * Draws the rift centred on the origin, its bottom edge at y 0.
     *
     * @param halfW    half the frame's width, in blocks
     * @param halfH    half the frame's height, in blocks
     * @param open     0 shut to 1 fully open; the fill spreads sideways from the centre line
     * @param charged  a charged rift burns brighter and its frame is whitened
     * @param recharge 0 empty to 1 charged; a rising bar of lit cells while uncharged
     * @param tone     0xRRGGBB tint of the target dimension
     * @param age      animation clock in ticks
     */
    public static void draw(PoseStack poseStack, MultiBufferSource buffer,
                            float halfW, float halfH, float open, boolean charged,
                            float recharge, int tone, float age) {
        if (open <= 0.001F) return;
        poseStack.pushPose();
        // The frame stands on the ground, so lift it by its half-height.
        poseStack.translate(0.0F, halfH, 0.0F);
        Matrix4f pose = poseStack.last().pose();
        VertexConsumer shell = HaloGeometry.shell(buffer);
        VertexConsumer core = HaloGeometry.core(buffer);

        float width = halfW * open;
        int rows = Math.max(1, Math.round(COLUMNS * halfH / halfW));
        float cellW = 2.0F * halfW / COLUMNS;
        float cellH = 2.0F * halfH / rows;
        float heat = charged ? 1.0F : 0.45F + 0.35F * Mth.clamp(recharge, 0.0F, 1.0F);

        // The cells: each flickers on its own phase; cells outside the opened width are skipped.
        for (int row = 0; row < rows; row++) {
            float y0 = -halfH + row * cellH;
            // While recharging, the rows below the recharge line glow steadier.
            boolean filled = charged || (row + 0.5F) / rows <= recharge;
            for (int col = 0; col < COLUMNS; col++) {
                float x0 = -halfW + col * cellW;
                float x1 = x0 + cellW;
                if (x1 < -width || x0 > width) continue;
                float cx0 = Math.max(x0, -width) + cellW * 0.06F;
                float cx1 = Math.min(x1, width) - cellW * 0.06F;
                if (cx1 <= cx0) continue;
                float flicker = 0.5F + 0.5F * Mth.sin(age * 0.21F + col * 1.7F + row * 2.3F);
                float alpha = (filled ? 0.45F : 0.22F) * heat * (0.6F + 0.4F * flicker) * open;
                int rgb = filled ? Vfx.whiten(tone, 0.15F * flicker) : tone;
                float y1 = y0 + cellH * 0.94F;
                quad(shell, pose, cx0, y0, cx1, y1, rgb, alpha);
            }
        }

        // The frame: four edges and a bright seam down the middle.
        int frameRgb = charged ? Vfx.whiten(tone, 0.5F) : tone;
        float edge = 0.06F;
        HaloGeometry.strut(core, pose, -width, -halfH, 0, width, -halfH, 0, edge, frameRgb, 0.9F * open);
        HaloGeometry.strut(core, pose, -width, halfH, 0, width, halfH, 0, edge, frameRgb, 0.9F * open);
        HaloGeometry.strut(core, pose, -width, -halfH, 0, -width, halfH, 0, edge, frameRgb, 0.9F * open);
        HaloGeometry.strut(core, pose, width, -halfH, 0, width, halfH, 0, edge, frameRgb, 0.9F * open);
        float seam = 0.5F + 0.5F * Mth.sin(age * 0.35F);
        HaloGeometry.strut(core, pose, 0, -halfH, 0, 0, halfH, 0, edge * (1.0F + seam),
                Vfx.whiten(tone, 0.6F), heat * (0.5F + 0.5F * seam) * (1.0F - open * 0.5F));

        poseStack.popPose();
    }

    /** A flat, double-sided rectangle in the XY plane. */
    private static void quad(VertexConsumer out, Matrix4f pose, float x0, float y0, float x1, float y1, int rgb, float alpha) {
        float r = ((rgb >> 16) & 0xFF) / 255.0F;
        float g = ((rgb >> 8) & 0xFF) / 255.0F;
        float b = (rgb & 0xFF) / 255.0F;
        HaloGeometry.quad(out, pose, x0, y0, 0, x1, y0, 0, x1, y1, 0, x0, y1, 0, r, g, b, alpha);
        HaloGeometry.quad(out, pose, x0, y1, 0, x1, y1, 0, x1, y0, 0, x0, y0, 0, r, g, b, alpha);
    }
}
