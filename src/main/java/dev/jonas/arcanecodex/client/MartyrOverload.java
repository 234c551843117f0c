/*
 * Draws a cultist's charge effect from a charge p and a collapse implode, each expected in 0..1.
 * It first lays two counter-spinning sigil quads flat above the feet. Once p reaches 0.15, it also
 * fans additive rays out from about body height. Ray directions come from a random source seeded
 * by the entity id, so a given cultist shows the same pattern every frame. Each stage wraps its
 * drawing in a push and pop pair, so the pose stack is left as it was found.
 */
package dev.jonas.arcanecodex.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import dev.jonas.arcanecodex.ArcaneCodex;
import dev.jonas.arcanecodex.entity.CultistEntity;
import net.minecraft.client.renderer.LightTexture;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/** The Martyr's charge made visible: a glowing sigil at his feet and crimson
 *  rays bursting out of his body, both growing with the charge `p` (0..1) and
 *  shrinking as `implode` rises. */
public final class MartyrOverload {

    private static final ResourceLocation SIGIL =
            ArcaneCodex.id("textures/entity/coven/martyr_sigil.png");

    private static final int RAYS = 14;

    private MartyrOverload() {
        throw new AssertionError("no instances");
    }

    /** `p`: charge 0..1. `implode`: collapse 0..1 (0 = full size, 1 = rays gone,
     *  sigil mostly shrunk). */
    public static void render(CultistEntity entity, float p, float implode, float age,
                              float scale, PoseStack poseStack, MultiBufferSource buffers) {
        sigil(p, implode, age, scale, poseStack, buffers);
        rays(entity, p, implode, age, scale, poseStack, buffers);
    }

    private static void sigil(float p, float implode, float age, float scale,
                              PoseStack poseStack, MultiBufferSource buffers) {
        // Size grows with the square root of p so it opens quickly, and implode 1 cuts it to 15
        // percent. For example, p 0.25 with implode 0 and scale 1 gives 0.6 + 2.4 * 0.5 = 1.8.
        float size = (0.6f + 2.4f * Mth.sqrt(p)) * (1f - 0.85f * implode) * scale;
        int alpha = (int) (Mth.clamp(p * 1.6f, 0f, 1f) * 255f);
        // Alpha reaches 255 at p 0.625. Below a p of about 0.01 it drops under 4 and no sigil is
        // drawn.
        if (alpha < 4) return;
        // Outer ring spins one way, inner faster the other way.
        poseStack.pushPose();
        poseStack.translate(0f, 0.03f, 0f);
        // The spin rate rises with charge, from 2 up to 12 degrees per age unit. The inner quad
        // turns at -4 to -20 and sits 0.01 higher.
        poseStack.mulPose(Axis.YP.rotationDegrees(age * (2f + 10f * p)));
        VertexConsumer c = buffers.getBuffer(RenderType.eyes(SIGIL));
        PoseStack.Pose pose = poseStack.last();
        quad(c, pose, size, alpha);
        poseStack.popPose();

        poseStack.pushPose();
        poseStack.translate(0f, 0.04f, 0f);
        poseStack.mulPose(Axis.YP.rotationDegrees(-age * (4f + 16f * p)));
        quad(buffers.getBuffer(RenderType.eyes(SIGIL)), poseStack.last(),
                size * 0.55f, (int) (alpha * 0.8f));
        poseStack.popPose();
    }

    private static void quad(VertexConsumer c, PoseStack.Pose pose, float r, int alpha) {
        vertex(c, pose, -r, -r, 0, 0, alpha);
        vertex(c, pose, -r, r, 0, 1, alpha);
        vertex(c, pose, r, r, 1, 1, alpha);
        vertex(c, pose, r, -r, 1, 0, alpha);
    }

    private static void vertex(VertexConsumer c, PoseStack.Pose pose, float x, float z,
                               float u, float v, int alpha) {
        c.addVertex(pose, x, 0, z)
                .setColor(255, 255, 255, alpha)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(LightTexture.FULL_BRIGHT)
                .setNormal(pose, 0, 1, 0);
    }

    private static void rays(CultistEntity entity, float p, float implode, float age,
                             float scale, PoseStack poseStack, MultiBufferSource buffers) {
        // The count formula already gives 5 rays at p 0.15.
        if (p < 0.15f) return;
        // Long needles in the lightning layer: additive quads that stay visible
        // in daylight.
        VertexConsumer c = buffers.getBuffer(RenderType.lightning());
        poseStack.pushPose();
        poseStack.translate(0f, 1.05f * scale, 0f);
        Matrix4f matrix = poseStack.last().pose();
        // The fixed seed replays the same draws every frame, so yaw, spin direction, pitch and
        // flicker rate stay put for each ray. All four draws happen before the length check, so a
        // skipped ray does not shift the rays after it.
        RandomSource random = RandomSource.create(entity.getId() * 31L);
        // At p 0.5 this gives 3 + 7 = 10 rays. From p of about 0.79 the sum passes 14 and the cap
        // holds.
        int count = Math.min(RAYS, 3 + (int) (p * RAYS));
        for (int i = 0; i < count; i++) {
            // Each ray drifts around the vertical at 0.02 radians per age unit, in a randomly
            // chosen direction.
            float yaw = random.nextFloat() * Mth.TWO_PI
                    + age * 0.02f * (random.nextBoolean() ? 1 : -1);
            // Biased upward so most rays rise from the body.
            float pitch = (random.nextFloat() - 0.35f) * 1.6f;
            // Pitch spans -0.56 to 1.04 radians, and this conversion yields a unit vector.
            Vector3f dir = new Vector3f(
                    Mth.cos(yaw) * Mth.cos(pitch), Mth.sin(pitch), Mth.sin(yaw) * Mth.cos(pitch));
            float flicker = 0.7f + 0.3f * Mth.sin(age * (1.7f + random.nextFloat() * 2f) + i);
            // At p 1 with no collapse, scale 1 and peak flicker, a ray is 0.4 + 2.6 = 3 long. At
            // implode 1 the length is zero and the ray is skipped.
            float length = (0.4f + 2.6f * p * p) * flicker * (1f - implode) * scale;
            float width = (0.03f + 0.11f * p) * scale;
            if (length < 0.05f) continue;
            Vector3f side = new Vector3f(dir).cross(0f, 1f, 0f);
            // A near-vertical ray is almost parallel to the up axis, so the cross product nearly
            // vanishes and cannot be normalised; world X stands in for it.
            if (side.lengthSquared() < 1e-4f) side.set(1f, 0f, 0f);
            side.normalize().mul(width);
            // Because up is perpendicular to both the ray and side, the two blades cross at right
            // angles.
            Vector3f up = new Vector3f(dir).cross(side).normalize().mul(width);
            Vector3f tip = new Vector3f(dir).mul(length);
            int alpha = (int) (200f * Mth.clamp(p * 1.4f, 0f, 1f));
            // Two crossed blades per ray: crossed quads never vanish edge-on.
            blade(c, matrix, side, tip, alpha);
            blade(c, matrix, up, tip, alpha);
        }
        poseStack.popPose();
    }

    /** One quad from a pale base to a narrow, fully transparent red tip. */
    private static void blade(VertexConsumer c, Matrix4f matrix, Vector3f side, Vector3f tip, int alpha) {
        // The base corners sit at plus and minus side around the ray origin. The tip corners use a
        // tenth of that offset.
        c.addVertex(matrix, -side.x, -side.y, -side.z).setColor(255, 190, 170, alpha);
        c.addVertex(matrix, side.x, side.y, side.z).setColor(255, 190, 170, alpha);
        c.addVertex(matrix, tip.x + side.x * 0.10f, tip.y + side.y * 0.10f, tip.z + side.z * 0.10f)
                .setColor(220, 20, 40, 0);
        c.addVertex(matrix, tip.x - side.x * 0.10f, tip.y - side.y * 0.10f, tip.z - side.z * 0.10f)
                .setColor(220, 20, 40, 0);
    }
}
