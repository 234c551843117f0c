package dev.jonas.arcanecodex.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import dev.jonas.arcanecodex.ArcaneCodex;
import dev.jonas.arcanecodex.entity.WardShieldEntity;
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
 * Renders a triggered {@link WardShieldEntity}: a translucent shell hexagon
 * (drawn double-sided with explicit reverse triangles) framed by a wide
 * ring, plus an expanding core ripple that fires as the shell opens.
 *
 * <p>The orientation is the entity's rotation in world space — a fixed point
 * in the world, never glued to the player.
 */
@OnlyIn(Dist.CLIENT)
public class WardShieldRenderer extends EntityRenderer<WardShieldEntity> {

    private static final ResourceLocation SOLID = ArcaneCodex.id("textures/entity/spell/beam_solid.png");

    public WardShieldRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0.0F; // wards cast no shadow
    }

    @Override
    public @NotNull ResourceLocation getTextureLocation(@NotNull WardShieldEntity entity) {
        return SOLID;
    }

    @Override
    public void render(@NotNull WardShieldEntity entity, float yaw, float partialTicks,
                       @NotNull PoseStack poseStack, @NotNull MultiBufferSource buffer, int light) {
        float t = entity.progress(partialTicks);          // 0..1 over the short life
        float force = Mth.clamp(entity.force(), 0f, 1f);
        boolean breaking = entity.breaking();
        Vfx.Palette palette = breaking ? Vfx.Colors.BLOOD : Vfx.Colors.EVOCATION;

        // Phases: 0..0.15 snap open, 0.15..0.5 hold, 0.5..1 push out + fade.
        float snap = t < 0.15f ? 1.12f - 0.12f * (t / 0.15f) : 1.0f;
        // Outward travel runs 0..1 over the second half of life; at t = 0.75 it is 0.5.
        float pushed = t < 0.5f ? 0f : ((t - 0.5f) * 2f);      // 0..1 outward travel
        float fade = t < 0.5f ? 1f : (1f - (t - 0.5f) * 2f);

        // Starts 12% oversized and settles to 1.0 by t = 0.15. At t = 1 with force 1, the shield
        // is 25% larger than entity.size().
        float size = entity.size() * snap * (1f + pushed * 0.25f * force);

        poseStack.pushPose();
        poseStack.mulPose(Axis.YP.rotationDegrees(-entity.getYRot()));
        poseStack.mulPose(Axis.XP.rotationDegrees(entity.getXRot()));
        // Applied after both rotations, so the drift runs along the shield's own facing axis. At
        // force 1 it reaches 0.65 blocks.
        poseStack.translate(0, 0, pushed * (0.15f + 0.5f * force)); // drift outward along the face

        Matrix4f pose = poseStack.last().pose();
        VertexConsumer shell = HaloGeometry.shell(buffer);
        VertexConsumer core = HaloGeometry.core(buffer);

        // Translucent hex shell, skipped once it has faded out.
        float shellAlpha = fade * fade * (0.16f + 0.14f * force);
        // Fade is squared, so the shell thins faster than the rim. Near-zero alpha is skipped so
        // no invisible geometry is emitted.
        if (shellAlpha > 0.01f) {
            hex(shell, pose, size * 0.94f, palette.deep(), shellAlpha);
        }

        // The bright rim: wide frame plus a hot core frame.
        float ringGate = breaking ? fade : Math.min(1f, fade * 1.35f);
        // A holding ward keeps its rim at full strength until fade drops below 1/1.35 (t ≈ 0.63).
        // A breaking ward dims linearly with fade.
        frame(shell, pose, size, 0.075f, palette.body(), 0.55f * ringGate);
        frame(core, pose, size, 0.030f, Vfx.whiten(palette.core(), 0.25f), 0.95f * ringGate);

        // Catch-pulse: a ripple expands from the centre as the shell opens.
        if (t < 0.62f) {
            // The ripple spans t = 0..0.62, and its alpha reaches zero exactly as it stops being
            // drawn.
            float ripple = t / 0.62f;
            float rr = size * (0.12f + ripple * 0.82f);
            float ra = (1f - ripple) * 0.80f;
            // Nested push, so the quarter turn about X applies only to the ripple band, not to the
            // shell and frame.
            poseStack.pushPose();
            poseStack.mulPose(Axis.XP.rotationDegrees(90));
            HaloGeometry.band(core, poseStack.last().pose(), rr, size * 0.05f, 0f, 6, 0f, 0f,
                    Vfx.whiten(palette.core(), 0.4f), ra);
            poseStack.popPose();
        }

        poseStack.popPose();
        // Called after the pop, so the base renderer sees the unrotated stack.
        super.render(entity, yaw, partialTicks, poseStack, buffer, light);
    }

    /** A hexagonal frame: wide mats along each edge plus thin struts to the centre. */
    private static void frame(VertexConsumer out, Matrix4f pose, float size, float width, int rgb, float alpha) {
        int sides = 6;
        for (int i = 0; i < sides; i++) {
            // Six 60° steps of the full turn, starting on the +X axis.
            float a0 = Mth.TWO_PI * i / sides;
            float a1 = Mth.TWO_PI * (i + 1) / sides;
            float x0 = Mth.cos(a0) * size, y0 = Mth.sin(a0) * size;
            float x1 = Mth.cos(a1) * size, y1 = Mth.sin(a1) * size;
            HaloGeometry.strut(out, pose, x0, y0, 0, x1, y1, 0, width, rgb, alpha);
            // Spokes to the centre are drawn at 60% width and half alpha so the edges read as the
            // rim.
            HaloGeometry.strut(out, pose, x0, y0, 0, 0, 0, 0, width * 0.6f, rgb, alpha * 0.5f);
        }
    }

    /** A filled translucent hexagon, double-sided via explicit reverse triangles. */
    private static void hex(VertexConsumer out, Matrix4f pose, float size, int rgb, float alpha) {
        int sides = 6;
        // Unpacks 0xRRGGBB. Any bits above 24 are ignored; the alpha comes only from the argument.
        float r = ((rgb >> 16) & 0xFF) / 255f;
        float g = ((rgb >> 8) & 0xFF) / 255f;
        float b = (rgb & 0xFF) / 255f;
        for (int i = 0; i < sides; i++) {
            float a0 = Mth.TWO_PI * i / sides;
            float a1 = Mth.TWO_PI * (i + 1) / sides;
            float x0 = Mth.cos(a0) * size, y0 = Mth.sin(a0) * size;
            float x1 = Mth.cos(a1) * size, y1 = Mth.sin(a1) * size;
            // Each wedge is one triangle sent as a quad, with its last vertex repeated.
            HaloGeometry.quad(out, pose, 0, 0, 0, x0, y0, 0, x1, y1, 0, x1, y1, 0,
                    r, g, b, alpha);
            // The same triangle in reverse winding, so the fill shows from behind as well.
            HaloGeometry.quad(out, pose, x1, y1, 0, x1, y1, 0, x0, y0, 0, 0, 0, 0,
                    r, g, b, alpha);
        }
    }
}
