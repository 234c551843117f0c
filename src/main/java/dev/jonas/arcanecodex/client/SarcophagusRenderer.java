package dev.jonas.arcanecodex.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import dev.jonas.arcanecodex.ArcaneCodex;
import dev.jonas.arcanecodex.entity.SarcophagusEntity;
import dev.jonas.arcanecodex.util.Vfx;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.jetbrains.annotations.NotNull;
import org.joml.Matrix4f;

/**
 * Draws the Sarcophagus as a stone coffin with a glowing lid seam. The coffin rises out of the
 * ground while the altar assembles, one rune per catch burns along the lid (spent catches stay
 * dark), and each deposit flares the seam.
 */
@OnlyIn(Dist.CLIENT)
public class SarcophagusRenderer extends EntityRenderer<SarcophagusEntity> {

    private static final ResourceLocation SOLID = ArcaneCodex.id("textures/entity/spell/beam_solid.png");

    /** Half-extents of the coffin: its width matches the entity, its length runs along z. */
    private static final float HALF_W = 0.625F;
    private static final float HALF_L = 1.05F;
    private static final float HEIGHT = 0.55F;

    private static final int STONE = 0x4A4450;
    private static final int STONE_DARK = 0x2C2830;

    public SarcophagusRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0.7F;
    }

    @Override
    public @NotNull ResourceLocation getTextureLocation(@NotNull SarcophagusEntity entity) {
        return SOLID;
    }

    @Override
    public void render(@NotNull SarcophagusEntity tomb, float entityYaw, float partialTick,
                       @NotNull PoseStack poseStack, @NotNull MultiBufferSource buffer, int packedLight) {
        float built = tomb.assembly(partialTick);
        // Smoothstep, so the coffin eases out of the ground and settles.
        float rise = built * built * (3.0F - 2.0F * built);
        float flash = tomb.flash(partialTick);
        float age = tomb.tickCount + partialTick;
        Vfx.Palette palette = tomb.isSpent() ? Vfx.Colors.EVOCATION : Vfx.Colors.ENDER;

        poseStack.pushPose();
        poseStack.mulPose(Axis.YP.rotationDegrees(-tomb.getYRot()));
        // Sunk by its own height until assembled.
        poseStack.translate(0.0F, -HEIGHT * (1.0F - rise), 0.0F);
        Matrix4f pose = poseStack.last().pose();
        VertexConsumer shell = HaloGeometry.shell(buffer);
        VertexConsumer core = HaloGeometry.core(buffer);

        // The stone body and a slightly wider lid slab on top.
        box(shell, pose, HALF_W, 0.0F, HALF_L, HEIGHT * 0.8F, STONE_DARK, 0.92F);
        box(shell, pose, HALF_W + 0.05F, HEIGHT * 0.8F, HALF_L + 0.05F, HEIGHT, STONE, 0.95F);

        // The seam between body and lid glows with how full the tomb is, and flares on deposit.
        // Nine is the default slot count; larger tiers simply read as full sooner.
        float fill = Mth.clamp(tomb.held() / 9.0F, 0.0F, 1.0F);
        float pulse = 0.5F + 0.5F * Mth.sin(age * 0.12F);
        float seamAlpha = Math.min(1.0F, (0.25F + 0.35F * fill + 0.15F * pulse + 0.8F * flash) * rise);
        int seamRgb = Vfx.whiten(palette.body(), 0.5F * flash);
        float y = HEIGHT * 0.8F;
        float w = HALF_W + 0.01F, l = HALF_L + 0.01F;
        HaloGeometry.strut(core, pose, -w, y, -l, w, y, -l, 0.04F, seamRgb, seamAlpha);
        HaloGeometry.strut(core, pose, w, y, -l, w, y, l, 0.04F, seamRgb, seamAlpha);
        HaloGeometry.strut(core, pose, w, y, l, -w, y, l, 0.04F, seamRgb, seamAlpha);
        HaloGeometry.strut(core, pose, -w, y, l, -w, y, -l, 0.04F, seamRgb, seamAlpha);

        // One rune per catch along the lid's centre line; lit while the catch is unused.
        int max = tomb.maxCatches();
        int left = tomb.catchesLeft();
        float top = HEIGHT + 0.005F;
        for (int i = 0; i < max; i++) {
            float z = -HALF_L * 0.8F + (max == 1 ? HALF_L * 0.8F : 1.6F * HALF_L * i / (max - 1));
            boolean lit = i < left;
            int rgb = lit ? palette.core() : palette.deep();
            float alpha = (lit ? 0.6F + 0.4F * pulse : 0.25F) * rise;
            float s = 0.12F;
            HaloGeometry.strut(core, pose, -s, top, z - s, s, top, z + s, 0.03F, rgb, alpha);
            HaloGeometry.strut(core, pose, s, top, z - s, -s, top, z + s, 0.03F, rgb, alpha);
        }

        poseStack.popPose();
        super.render(tomb, entityYaw, partialTick, poseStack, buffer, packedLight);
    }

    /** An axis-aligned box from y0 to y1, its four sides and top emitted as quads. */
    private static void box(VertexConsumer out, Matrix4f pose, float hw, float y0, float hl, float y1, int rgb, float alpha) {
        float r = ((rgb >> 16) & 0xFF) / 255.0F;
        float g = ((rgb >> 8) & 0xFF) / 255.0F;
        float b = (rgb & 0xFF) / 255.0F;
        HaloGeometry.quad(out, pose, -hw, y1, -hl, -hw, y1, hl, hw, y1, hl, hw, y1, -hl, r, g, b, alpha);
        HaloGeometry.quad(out, pose, -hw, y0, -hl, hw, y0, -hl, hw, y1, -hl, -hw, y1, -hl, r, g, b, alpha);
        HaloGeometry.quad(out, pose, hw, y0, hl, -hw, y0, hl, -hw, y1, hl, hw, y1, hl, r, g, b, alpha);
        HaloGeometry.quad(out, pose, -hw, y0, hl, -hw, y0, -hl, -hw, y1, -hl, -hw, y1, hl, r, g, b, alpha);
        HaloGeometry.quad(out, pose, hw, y0, -hl, hw, y0, hl, hw, y1, hl, hw, y1, -hl, r, g, b, alpha);
    }
}
