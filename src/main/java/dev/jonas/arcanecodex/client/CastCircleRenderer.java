package dev.jonas.arcanecodex.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import dev.jonas.arcanecodex.ArcaneCodex;
import dev.jonas.arcanecodex.entity.CastCircleEntity;
import net.minecraft.client.renderer.LightTexture;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.jetbrains.annotations.NotNull;

/**
 * Draws the cast circle as a flat horizontal disc. The sheet's 8 frames are cycled as two layers —
 * the still plate in white over a dark flow sheet — then the flow layer again through a bright
 * additive pass. Once released, the additive pass is drawn twice.
 */
@OnlyIn(Dist.CLIENT)
public class CastCircleRenderer extends EntityRenderer<CastCircleEntity> {

    /** Rim tessellation of the fan. */
    private static final int SEGMENTS = 64;
    /** Animation frames per texture sheet. */
    private static final int FRAMES = 8;
    /** Ticks each frame holds before the 8-frame cycle wraps, so the whole loop turns over in 1.2 s. */
    private static final int FRAME_TICKS = 3;
    /** Degrees per tick the inked design turns while the circle spins. */
    private static final float SPIN = 0.35f;

    public CastCircleRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    private static ResourceLocation texture(String design, boolean flow, float age) {
        // floorMod keeps the frame in 0..7, so at age 25, floor(25 / 3) = 8 wraps to frame 0.
        int frame = Math.floorMod(Mth.floor(age / FRAME_TICKS), FRAMES);
        return ArcaneCodex.id("textures/entity/cast/" + design + (flow ? "_flow_" : "_") + frame + ".png");
    }

    @Override
    public @NotNull ResourceLocation getTextureLocation(@NotNull CastCircleEntity entity) {
        // Frame 0 of the still plate sheet, whatever the age.
        return texture(entity.design(), false, 0f);
    }

    @Override
    public boolean shouldRender(@NotNull CastCircleEntity entity, @NotNull Frustum frustum, double camX, double camY, double camZ) {
        return true;  // always drawn, never frustum-culled
    }

    @Override
    public void render(@NotNull CastCircleEntity entity, float entityYaw, float partialTick, @NotNull PoseStack poseStack, @NotNull MultiBufferSource buffer, int packedLight) {
        float alpha = entity.alphaAt(partialTick);
        // Below this the alpha byte would be at most 5, so all passes are skipped.
        if (alpha <= 0.02f) return;

        float age = entity.tickCount + partialTick;
        float reveal = entity.revealAt(partialTick);
        float r = entity.radiusAt(partialTick);
        float spin = entity.spins() ? age * SPIN : 0f;

        ResourceLocation plate = texture(entity.design(), false, age);
        ResourceLocation flow = texture(entity.design(), true, age);

        // 1) the flow sheet, dark-tinted and slightly translucent, underneath
        fan(poseStack, buffer.getBuffer(RenderType.entityTranslucentEmissive(flow)), r, spin, reveal,
                argb(alpha * 0.85f, 0x14121C), 0.015f);
        // 2) the crisp inked plate, white, over the flow
        fan(poseStack, buffer.getBuffer(RenderType.entityTranslucentEmissive(plate)), r, spin, reveal,
                argb(alpha, 0xFFFFFF), 0.030f);
        // 3) the flow again, bright, through an additive pass
        float glow = entity.glowAt(partialTick) * alpha;
        // Both additive draws go to this one consumer, so the released state stacks a second copy
        // onto the first.
        VertexConsumer light = buffer.getBuffer(ACRenderTypes.ADDITIVE_TEXTURED.apply(flow));
        fan(poseStack, light, r, spin, reveal, argb(glow, 0xFFFFFF), 0.035f);
        if (entity.state() == CastCircleEntity.State.RELEASED) {
            fan(poseStack, light, r, spin, reveal, argb(glow, 0xFFFFFF), 0.035f);  // doubled once released
        }
    }

    /**
     * One flat fan disc covering the {@code reveal} fraction of a full turn, starting at +X, rotated about
     * the disc's own normal. Emits both faces, so the disc reads from above and below. UVs map the disc
     * onto the whole texture.
     */
    private static void fan(PoseStack poseStack, VertexConsumer out, float r, float spinDeg, float reveal, int colour, float lift) {
        if (reveal <= 0.001f) return;

        poseStack.pushPose();
        // Each layer sits a little higher (0.015, 0.030, 0.035) so the stacked discs don't z-fight
        // and stack as flow, plate, glow.
        poseStack.translate(0f, lift, 0f);
        poseStack.mulPose(Axis.YP.rotationDegrees(spinDeg));
        PoseStack.Pose pose = poseStack.last();

        double limit = reveal * Math.PI * 2d;
        for (int i = 0; i < SEGMENTS; i++) {
            double a0 = Math.PI * 2d * i / SEGMENTS;
            if (a0 >= limit) break;
            // The last segment is clipped at the reveal angle: reveal 0.51 gives 33 segments, the
            // last ending at 0.51 of a turn rather than 33/64.
            double a1 = Math.min(limit, Math.PI * 2d * (i + 1) / SEGMENTS);

            float c0 = (float) Math.cos(a0), s0 = (float) Math.sin(a0);
            float c1 = (float) Math.cos(a1), s1 = (float) Math.sin(a1);

            // top face
            vertex(pose, out, 0f, 0f,       colour, 1f);
            // The buffer takes quads, so the centre is sent twice and each quad collapses into one
            // triangle of the fan.
            vertex(pose, out, 0f, 0f,       colour, 1f);
            vertex(pose, out, c1 * r, s1 * r, colour, 1f, c1, s1);
            vertex(pose, out, c0 * r, s0 * r, colour, 1f, c0, s0);
            // bottom face — opposite winding, flipped normal
            vertex(pose, out, 0f, 0f,       colour, -1f);
            vertex(pose, out, c0 * r, s0 * r, colour, -1f, c0, s0);
            vertex(pose, out, c1 * r, s1 * r, colour, -1f, c1, s1);
            vertex(pose, out, 0f, 0f,       colour, -1f);
        }
        // Undoes this layer's lift and spin before the next fan.
        poseStack.popPose();
    }

    // Centre vertices: UV at the middle of the texture.
    private static void vertex(PoseStack.Pose pose, VertexConsumer out, float x, float z, int colour, float normalY) {
        vertex(pose, out, x, z, colour, normalY, 0f, 0f);
    }

    private static void vertex(PoseStack.Pose pose, VertexConsumer out, float x, float z, int colour, float normalY, float cx, float cz) {
        // Rim points map onto the circle inscribed in the texture. The +X rim gives UV (1, 0.5)
        // and the centre gives (0.5, 0.5).
        out.addVertex(pose, x, 0f, z)
                .setColor(colour)
                .setUv(0.5f + cx * 0.5f, 0.5f + cz * 0.5f)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(LightTexture.FULL_BRIGHT)
                .setNormal(pose, 0f, normalY, 0f);
    }

    private static int argb(float alpha, int rgb) {
        // Alpha is clamped to 0..255 so glow above 1 saturates; 0.85 gives 216. The top byte holds
        // alpha and the low 24 bits the colour.
        return (Mth.clamp((int) (alpha * 255f), 0, 255) << 24) | (rgb & 0xFFFFFF);
    }
}
