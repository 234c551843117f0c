package dev.jonas.arcanecodex.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import dev.jonas.arcanecodex.ArcaneCodex;
import dev.jonas.arcanecodex.entity.ForceDomeCrystalEntity;
import dev.jonas.arcanecodex.util.Vfx;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FastColor;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.jetbrains.annotations.NotNull;
import org.joml.Matrix4f;

/**
 * Draws the Force Dome crystal.
 *
 * <p>The focus item (or a fallback gem) sits at the centre, while the beam
 * pipeline adds the glowing pillar and two tilted cage rings around it.
 *
 * <p>Visual language:
 * <ul>
 *   <li><b>Pillar</b> &mdash; a tapering beam of two crossed quads rising to
 *       the dome radius, with an opaque core in its lower part.</li>
 *   <li><b>Pulse packets</b> &mdash; {@value #PULSES} bright packets climb the
 *       pillar, evenly spaced and wrapping around at the top.</li>
 *   <li><b>Double helix</b> &mdash; two strands coil around the pillar and
 *       switch from body to core colour where a packet passes.</li>
 *   <li><b>Force cage</b> &mdash; two tilted wire rings spinning around the
 *       gem in opposite directions, widening as the crystal shatters.</li>
 *   <li><b>Integrity</b> &mdash; the durability fraction scales opacity, pulse
 *       tempo and spin rate.</li>
 * </ul>
 */
@OnlyIn(Dist.CLIENT)
public class ForceDomeCrystalRenderer extends EntityRenderer<ForceDomeCrystalEntity> {

    /** Beam texture used for every layer. */
    private static final ResourceLocation SOLID =
            ArcaneCodex.id("textures/entity/spell/beam_solid.png");

    /** Gem baseline above the entity origin. */
    private static final float LIFT = 0.55f;
    /** Main pillar width. */
    private static final float COLUMN_WIDTH = 0.085f;
    /** Width of the opaque core relative to the pillar. */
    private static final float SOLID_CORE = 0.42f;
    /** Energy packets chasing up the pillar. */
    private static final int PULSES = 3;
    /** Packet half-width, normalized to pillar length. */
    private static final float PULSE_WIDTH = 0.16f;
    /** Packet climb speed in laps/tick at full integrity. */
    private static final float PULSE_SPEED = 0.011f;
    /** Helix coiling: turns over the pillar length. */
    private static final float HELIX_TURNS = 2.5f;
    private static final float HELIX_SPREAD = 2.1f;
    /** Wire segments per cage ring. */
    private static final int CAGE_SEGMENTS = 16;

    private final ItemRenderer itemRenderer;

    public ForceDomeCrystalRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.itemRenderer = context.getItemRenderer();
    }

    @Override
    public @NotNull ResourceLocation getTextureLocation(@NotNull ForceDomeCrystalEntity entity) {
        return SOLID;
    }

    @Override
    public boolean shouldRender(@NotNull ForceDomeCrystalEntity entity,
                                @NotNull Frustum frustum,
                                double camX, double camY, double camZ) {
        // Never frustum-culled; the pillar reaches far past the entity's bounds.
        return true;
    }

    @Override
    public void render(@NotNull ForceDomeCrystalEntity crystal,
                       float entityYaw,
                       float partialTick,
                       @NotNull PoseStack poseStack,
                       @NotNull MultiBufferSource buffer,
                       int packedLight) {
        float shatter = crystal.shatterProgress(partialTick);
        // A fully shattered crystal draws nothing.
        if (shatter >= 1f) return;

        float ticks = crystal.tickCount + partialTick;
        float integrity = crystal.integrity();
        float flash = crystal.hitFlash(partialTick);
        float radius = crystal.domeRadius();
        // Upper bound above 1 lets a hit flash brighten layers that scale alpha down further. Full
        // integrity with flash 1 gives 1.5, clamped to 1.4, and the halo then gets 1.4 * 0.22
        // instead of 0.22. Each vertex still clamps to 1.
        float alpha = Mth.clamp(
                (0.5f + 0.5f * integrity) * (1f - shatter) + flash * 0.5f, 0f, 1.4f);
        int body = Vfx.Colors.FORCE.body();
        int core = Vfx.Colors.FORCE.core();
        // Tempo runs from 0.35 at zero integrity to 1.0 at full.
        float pace = 0.35f + 0.65f * integrity; // animation tempo follows integrity

        poseStack.pushPose();
        // bob gently above the anchor
        poseStack.translate(0, LIFT + Mth.sin(ticks * 0.045f) * 0.05f, 0);

        // Opaque core only while the dome is up and nothing has shattered; alpha is held to 1
        // inside.
        if (radius > 0f && shatter <= 0f) {
            VertexConsumer solid = buffer.getBuffer(RenderType.entityCutoutNoCull(SOLID));
            solidColumn(solid, poseStack.last().pose(), radius, alpha, body);
        }

        VertexConsumer consumer = buffer.getBuffer(ACRenderTypes.ADDITIVE_TEXTURED.apply(SOLID));

        // The pillar only shows while the dome is up and the crystal is intact.
        if (radius > 0f && shatter <= 0f) {
            column(consumer, poseStack.last().pose(), radius, ticks, pace, alpha, body, core);
        }
        // The cage is drawn even without a dome and keeps widening while shattering.
        cage(consumer, poseStack, ticks, pace, alpha, body, core, shatter);

        ItemStack focus = crystal.focusStack();
        // The gem shrinks slightly with damage and while shattering.
        float scale = (0.80f + 0.20f * integrity) * (1f - shatter * 0.35f);
        poseStack.pushPose();
        // Spin the gem with a slight wobble.
        poseStack.mulPose(Axis.YP.rotationDegrees(ticks * 0.55f * pace));
        poseStack.mulPose(Axis.XP.rotationDegrees(Mth.sin(ticks * 0.008f * pace) * 12f));
        if (focus.isEmpty()) {
            fallbackGem(consumer, poseStack.last().pose(), scale, alpha, body, core);
        } else {
            // The focus item is drawn 15% smaller than the fallback gem.
            float itemScale = scale * 0.85f;
            poseStack.scale(itemScale, itemScale, itemScale);
            // Full brightness matches the beam vertices; the entity id is passed as the item's
            // seed.
            itemRenderer.renderStatic(focus, ItemDisplayContext.NONE, LightTexture.FULL_BRIGHT,
                    OverlayTexture.NO_OVERLAY, poseStack, buffer, crystal.level(), crystal.getId());
        }
        poseStack.popPose();
        // Closes the bob transform pushed at the start of render.
        poseStack.popPose();
    }

    /** Force cage: two tilted wire rings around the gem, widening as the crystal shatters. */
    private void cage(VertexConsumer consumer, PoseStack poseStack, float ticks, float pace,
                      float alpha, int body, int core, float shatter) {
        // At shatter 1 the rings would be 2.8 times wider; here shatter is always below 1.
        float open = 1f + shatter * 1.8f; // rings widen while shattering
        poseStack.pushPose();
        // The two rings tilt about different axes and spin in opposite directions at different
        // rates.
        poseStack.mulPose(Axis.XP.rotationDegrees(72f));
        poseStack.mulPose(Axis.YP.rotationDegrees(ticks * 0.80f * pace));
        ring(consumer, poseStack.last().pose(), 0.46f * open, 0.045f, core, alpha * 0.90f);
        poseStack.popPose();

        poseStack.pushPose();
        poseStack.mulPose(Axis.ZP.rotationDegrees(66f));
        poseStack.mulPose(Axis.YP.rotationDegrees(-ticks * 0.60f * pace));
        ring(consumer, poseStack.last().pose(), 0.53f * open, 0.038f, body, alpha * 0.75f);
        poseStack.popPose();
    }

    /** Pillar + helix + traveling pulse packets. */
    private void column(VertexConsumer consumer, Matrix4f pose, float radius,
                        float ticks, float pace, float alpha, int body, int core) {
        // The pillar starts 0.3 above the bobbing origin and ends at y = radius in this pose.
        final float base = LIFT - 0.25f;
        float height = radius - base;
        // Radius of 0.4 or less leaves too little pillar to draw.
        if (height <= 0.1f) return;
        // About four segments per block, kept between 20 and 72. A radius of 8 gives height 7.7
        // and 31 steps.
        int steps = Mth.clamp(Math.round(height * 4f), 20, 72);
        float phase = ticks * PULSE_SPEED * pace;

        // Tapering halo, with brighter core segments where a pulse passes.
        for (int i = 0; i < steps; i++) {
            float t0 = (float) i / steps;
            float t1 = (float) (i + 1) / steps;
            float y0 = base + height * t0;
            float y1 = base + height * t1;
            // Width factor runs quadratically from 1.0 at the base to 0.35 at the top.
            float taper = 0.35f + 0.65f * (1f - t0) * (1f - t0);
            float haloW = COLUMN_WIDTH * taper;
            beamSegment(consumer, pose, 0f, y0, 0f, 0f, y1, 0f, haloW, body, alpha * 0.22f * taper);

            float packet = pulse(t0, phase);
            if (packet > 0.01f) {
                beamSegment(consumer, pose, 0f, y0, 0f, 0f, y1, 0f,
                        haloW * 0.38f, core, alpha * packet * 0.95f);
            }
        }
        helices(consumer, pose, base, height, steps, ticks, pace, alpha, body, core, phase);
    }

    /** Opaque core of the pillar, left out near the top. */
    private void solidColumn(VertexConsumer consumer, Matrix4f pose, float radius,
                             float alpha, int rgb) {
        final float base = LIFT - 0.25f;
        float height = radius - base;
        if (height <= 0.1f) return;
        // Half the segment density of the halo, kept between 8 and 32.
        int steps = Mth.clamp(Math.round(height * 2f), 8, 32);
        for (int i = 0; i < steps; i++) {
            float t0 = (float) i / steps;
            float t1 = (float) (i + 1) / steps;
            float taper = 0.35f + 0.65f * (1f - t0) * (1f - t0);
            // The top 18% of the pillar has no opaque core, leaving only the additive halo there.
            if (t0 > 0.82f) continue;
            beamSegment(consumer, pose, 0f, base + height * t0, 0f,
                    0f, base + height * t1, 0f,
                    COLUMN_WIDTH * SOLID_CORE * taper, rgb, Math.min(1f, alpha));
        }
    }

    /** Two energy strands coiling around the pillar. */
    private void helices(VertexConsumer consumer, Matrix4f pose, float base, float height,
                         int steps, float ticks, float pace, float alpha,
                         int body, int core, float phase) {
        float amp = COLUMN_WIDTH * HELIX_SPREAD;
        for (int strand = 0; strand < 2; strand++) {
            float dir = strand == 0 ? 1f : -1f;
            // The second strand is half a turn ahead and winds the opposite way.
            float offset = strand * Mth.PI;
            // Each strand starts on the axis, so its first segment reaches out from the centre to
            // the coil.
            float px = 0, py = base, pz = 0;
            for (int i = 1; i <= steps; i++) {
                float t = (float) i / steps;
                float angle = dir * (t * HELIX_TURNS * Mth.TWO_PI)
                        + ticks * 0.020f * pace + offset;
                // At the top the radius is 35% of amp.
                float r = amp * (1f - t * 0.65f); // helix tightens toward the top
                float x = Mth.cos(angle) * r;
                float z = Mth.sin(angle) * r;
                float y = base + height * t;
                float packet = pulse(t, phase);
                // The 0.10 floor keeps strands faint but visible between packets; opacity halves
                // toward the top.
                float a = alpha * (0.10f + 0.55f * packet) * (1f - t * 0.5f);
                beamSegment(consumer, pose, px, py, pz, x, y, z,
                        COLUMN_WIDTH * 0.22f, packet > 0.5f ? core : body, a);
                px = x;
                py = y;
                pz = z;
            }
        }
    }

    /** Strength of the strongest pulse packet at height {@code t}, wrapping around the pillar. */
    private float pulse(float t, float phase) {
        float best = 0f;
        for (int k = 0; k < PULSES; k++) {
            // Heads sit 1/PULSES apart and frac keeps each in [0, 1), so the packets stay evenly
            // spaced as phase grows.
            float head = Mth.frac(phase + k / (float) PULSES);
            float d = t - head;
            // Take the shortest wrapped distance so a packet near the top also lights the bottom:
            // t = 0.05, head = 0.95 gives d = -0.9, wrapped to 0.1, inside PULSE_WIDTH.
            if (d < -0.5f) d += 1f;
            else if (d > 0.5f) d -= 1f;
            if (Math.abs(d) < PULSE_WIDTH) {
                // Weight is 1 at the packet head and falls to 0 at |d| = PULSE_WIDTH; d = 0.08
                // gives 0.5.
                float w = 0.5f * (1f + Mth.cos(Mth.PI * d / PULSE_WIDTH)); // raised cosine
                best = Math.max(best, w);
            }
        }
        return best;
    }

    /** Beam between two points, drawn as two crossed quads. */
    private void beamSegment(VertexConsumer consumer, Matrix4f pose,
                             float ax, float ay, float az, float bx, float by, float bz,
                             float w, int rgb, float alpha) {
        float dx = bx - ax, dy = by - ay, dz = bz - az;
        float len = Mth.sqrt(dx * dx + dy * dy + dz * dz);
        // Zero-length segments are skipped so the normalizing below never divides by zero.
        if (len < 1e-5f) return;
        dx /= len; dy /= len; dz /= len;
        // beam axis crossed with Z, or with X when the beam is near vertical
        float px0 = Math.abs(dy) > 0.9f ? 1f : 0f;
        float pz0 = Math.abs(dy) > 0.9f ? 0f : 1f;
        float p1x = dy * 0f - dz * pz0;
        float p1y = dz * px0 - dx * 0f;
        float p1z = dx * pz0 - dy * px0;
        float m = Mth.sqrt(p1x * p1x + p1y * p1y + p1z * p1z);
        if (m < 1e-5f) return;
        p1x /= m; p1y /= m; p1z /= m;
        p1x *= w; p1y *= w; p1z *= w;
        // second perpendicular makes the beam read as a volume from any side
        float p2x = dy * p1z - dz * p1y;
        float p2y = dz * p1x - dx * p1z;
        float p2z = dx * p1y - dy * p1x;
        quad(consumer, pose, ax - p1x, ay - p1y, az - p1z, bx - p1x, by - p1y, bz - p1z,
                bx + p1x, by + p1y, bz + p1z, ax + p1x, ay + p1y, az + p1z, rgb, alpha);
        quad(consumer, pose, ax - p2x, ay - p2y, az - p2z, bx - p2x, by - p2y, bz - p2z,
                bx + p2x, by + p2y, bz + p2z, ax + p2x, ay + p2y, az + p2z, rgb, alpha);
    }

    /** Simple double-pyramid gem drawn when there is no focus item. */
    private void fallbackGem(VertexConsumer consumer, Matrix4f pose, float scale,
                             float alpha, int body, int core) {
        float top = 0.62f * scale, bot = -0.46f * scale, w = 0.34f * scale;
        for (int i = 0; i < 4; i++) {
            // Girdle corners sit at 45, 135, 225 and 315 degrees at distance w.
            float a0 = (float) (Math.PI / 2 * i + Math.PI / 4);
            float a1 = (float) (Math.PI / 2 * (i + 1) + Math.PI / 4);
            float x0 = Mth.cos(a0) * w, z0 = Mth.sin(a0) * w;
            float x1 = Mth.cos(a1) * w, z1 = Mth.sin(a1) * w;
            face(consumer, pose, 0f, top, 0f, x0, 0f, z0, x1, 0f, z1, core, alpha);
            // Corner order is reversed relative to the upper faces, so the lower pyramid winds the
            // other way.
            face(consumer, pose, 0f, bot, 0f, x1, 0f, z1, x0, 0f, z0, body, alpha * 0.8f);
        }
    }

    /** Flat ring in XZ plane (before caller tilts it); quad-cross section. */
    private void ring(VertexConsumer consumer, Matrix4f pose, float radius, float tube,
                      int rgb, float alpha) {
        for (int i = 0; i < CAGE_SEGMENTS; i++) {
            // Each segment spans 22.5 degrees.
            double a0 = Math.PI * 2 * i / CAGE_SEGMENTS;
            double a1 = Math.PI * 2 * (i + 1) / CAGE_SEGMENTS;
            float x0 = (float) (Math.cos(a0) * radius), z0 = (float) (Math.sin(a0) * radius);
            float x1 = (float) (Math.cos(a1) * radius), z1 = (float) (Math.sin(a1) * radius);
            // flat radial face, then a vertical band spanning -tube..tube
            quad(consumer, pose, x0, 0f, z0, x1, 0f, z1,
                    (float) (Math.cos(a1) * (radius + tube)), 0f, (float) (Math.sin(a1) * (radius + tube)),
                    (float) (Math.cos(a0) * (radius + tube)), 0f, (float) (Math.sin(a0) * (radius + tube)),
                    rgb, alpha);
            quad(consumer, pose, x0, -tube, z0, x0, tube, z0, x1, tube, z1, x1, -tube, z1,
                    rgb, alpha * 0.85f);
        }
    }

    private void face(VertexConsumer c, Matrix4f pose, float ax, float ay, float az, float bx, float by, float bz, float cx, float cy, float cz, int rgb, float a) {
        // The buffer takes quads, so a triangle is sent with its last vertex repeated.
        quad(c, pose, ax, ay, az, bx, by, bz, cx, cy, cz, cx, cy, cz, rgb, a);
    }

    private void quad(VertexConsumer consumer, Matrix4f pose,
                      float ax, float ay, float az, float bx, float by, float bz,
                      float cx, float cy, float cz, float dx, float dy, float dz,
                      int rgb, float alpha) {
        vertex(consumer, pose, ax, ay, az, rgb, alpha);
        vertex(consumer, pose, bx, by, bz, rgb, alpha);
        vertex(consumer, pose, cx, cy, cz, rgb, alpha);
        vertex(consumer, pose, dx, dy, dz, rgb, alpha);
    }

    private void vertex(VertexConsumer consumer, Matrix4f pose,
                        float x, float y, float z, int rgb, float alpha) {
        float a = Mth.clamp(alpha, 0f, 1f);
        // RGB is dimmed with alpha but never below a quarter: alpha 0.1 still keeps 25% of the
        // colour.
        float scale = Math.max(a, 0.25f);
        float r = Mth.clamp(FastColor.ARGB32.red(rgb) / 255f * scale, 0f, 1f);
        float g = Mth.clamp(FastColor.ARGB32.green(rgb) / 255f * scale, 0f, 1f);
        float b = Mth.clamp(FastColor.ARGB32.blue(rgb) / 255f * scale, 0f, 1f);
        consumer.addVertex(pose, x, y, z)
                .setColor(r, g, b, a)
                .setUv(0.5f, 0.5f)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(LightTexture.FULL_BRIGHT)
                .setNormal(0f, 1f, 0f);
    }
}
