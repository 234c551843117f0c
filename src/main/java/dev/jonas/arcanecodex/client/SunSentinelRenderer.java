package dev.jonas.arcanecodex.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import dev.jonas.arcanecodex.ArcaneCodex;
import dev.jonas.arcanecodex.entity.SunSentinelEntity;
import dev.jonas.arcanecodex.util.Vfx;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FastColor;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.jetbrains.annotations.NotNull;
import org.joml.Matrix4f;

/**
 * Renders the <em>Sun Sentinel</em> as a compact celestial engine: three counter-rotating plane
 * rings, a circle of pointing solar shards and an octahedral fire core.
 *
 * <p>The build is all quads on the shared {@code beam_solid} texture, so the same geometry is
 * emitted to the solid shell ({@link RenderType#entityCutoutNoCull}), the translucent emissive
 * layer and the additive core pass. Heat drives size, brightness and spin via
 * {@link SunSentinelEntity#fuel()}; the body blooms over
 * {@link SunSentinelEntity#ignition(float)}, dims toward dormancy, and flares on each firing
 * beat.</p>
 *
 * <p>Shape is <em>procedural</em>: the poses of the rings, the core and every shard are built
 * once per frame into stored {@link Matrix4f} copies and reused for each pass.</p>
 */
@OnlyIn(Dist.CLIENT)
public class SunSentinelRenderer extends EntityRenderer<SunSentinelEntity> {

    /**
     * The one texture behind every pass. Each vertex samples its centre with a fixed UV, so the
     * colour comes from vertex tint, not from the image.
     */
    private static final ResourceLocation SOLID = ArcaneCodex.id("textures/entity/spell/beam_solid.png");

    /** Ring tessellation ({x,z} points per plane). */
    private static final int RING_SEGMENTS = 12;
    /** Pointing solar spikes around the core. */
    private static final int SHARDS = 6;

    public SunSentinelRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    public @NotNull ResourceLocation getTextureLocation(@NotNull SunSentinelEntity entity) {
        return SOLID;
    }

    @Override
    public void render(@NotNull SunSentinelEntity entity, float entityYaw, float partialTick,
                       @NotNull PoseStack pose, @NotNull MultiBufferSource buffers, int packedLight) {
        // Adding partialTick keeps the spin angles continuous between ticks, so the rings turn
        // smoothly at any frame rate.
        float time = entity.tickCount + partialTick;
        float grow = entity.ignition(partialTick);
        float fuel = entity.fuel();
        float flash = entity.firingFlash(partialTick);
        boolean cold = entity.isDormant();

        // Heat drives everything: how big, how bright, how fast it spins, how white the core is.
        float heat = cold ? 0.12f : 0.45f + 0.55f * fuel;
        // Worked example: grow 1, fuel 1 gives heat 1 and radius 1.3, and a full flash lifts that
        // to 1.56. At grow 0 the radius is 0, whatever the heat.
        float radius = grow * (cold ? 0.55f : 1f + 0.3f * heat) * (1f + 0.2f * flash);
        // Nothing is drawn and no pose is pushed, so the early return leaves the stack balanced.
        if (radius < 0.01f) {
            return; // not lit yet — invisible until the core ignition reaches it
        }
        float spin = cold ? 0.3f : 0.8f + 0.4f * heat;
        // Glow can pass 1 (heat 1 with flash 1 gives 3.8). The vertex code clamps colour and
        // alpha, so anything above 1 just saturates.
        float glow = (cold ? 0.45f : 1f + 0.9f * heat) * (1f + 1f * flash);

        int fire = Vfx.Colors.FIRE.body();
        int core = Vfx.whiten(Vfx.Colors.FIRE.core(), 0.25f * heat);

        // All stored matrices derive from this pushed pose. It is popped before super.render so
        // that call sees the caller's pose.
        pose.pushPose();

        // Three counter-rotating plane rings at different tilts + a central core.
        Matrix4f ringA = matrix(pose, 0f, 90f, time * 9f * spin);  // vertical plane, spins one way
        Matrix4f ringB = matrix(pose, 90f, 0f, -time * 7f * spin); // second vertical plane, the other way
        Matrix4f ringC = matrix(pose, 0f, 0f, time * 5f * spin);   // horizontal, a third rate
        // Both rotations are time-driven, so the core tumbles on two axes at once.
        Matrix4f coreHull = matrix(pose, 0f, time * 8f * spin, time * 13f * spin);

        // Orbiting solar spikes — angle and lean fixed per shard, only the spin varies.
        Matrix4f[] shards = new Matrix4f[SHARDS];
        // Six shards are spaced 60 degrees apart and lean 24, 41, 58, ... 109 degrees. Order
        // matters: yaw, then lean, then push out, then self-spin about Z.
        for (int i = 0; i < SHARDS; i++) {
            float rotation = i * (360f / SHARDS);
            pose.pushPose();
            pose.mulPose(Axis.YP.rotationDegrees(rotation + time * 6f * spin));
            pose.mulPose(Axis.XP.rotationDegrees(24f + i * 17f));
            pose.translate(0, 0, 1.02f * radius);
            pose.mulPose(Axis.ZP.rotationDegrees(time * 8f * spin + rotation));
            // A copy, so later pushes and pops on the stack cannot move this shard.
            shards[i] = new Matrix4f(pose.last().pose());
            pose.popPose();
        }

        // Opaque solid shell underneath the glow.
        VertexConsumer solid = buffers.getBuffer(RenderType.entityCutoutNoCull(SOLID));
        // The solid shell is built at 90% of the rim size so the emissive rim shows around its
        // edges.
        float ringBase = radius * 0.9f;
        // This value both darkens RGB and sets alpha in vertex(), so it acts as brightness too.
        float litAlpha = cold ? 0.45f : 0.75f + 0.25f * heat;
        ring(solid, ringA, ringBase * 0.82f, ringBase * 0.14f, fire, litAlpha);
        ring(solid, ringB, ringBase * 0.7f, ringBase * 0.12f, fire, litAlpha);
        ring(solid, ringC, ringBase * 0.58f, ringBase * 0.1f, fire, litAlpha);
        for (Matrix4f shard : shards) {
            shard(solid, shard, ringBase * 0.26f, ringBase * 0.075f, fire, litAlpha);
        }
        octahedron(solid, coreHull, ringBase * 0.4f, core, litAlpha);

        // Translucent emissive layer — the bright rim around the solid shell.
        VertexConsumer rim = buffers.getBuffer(RenderType.entityTranslucentEmissive(SOLID));
        ring(rim, ringA, radius * 0.82f, radius * 0.14f, fire, 0.85f * glow);
        ring(rim, ringB, radius * 0.7f, radius * 0.12f, fire, 0.85f * glow);
        ring(rim, ringC, radius * 0.58f, radius * 0.1f, fire, 0.8f * glow);
        for (Matrix4f shard : shards) {
            shard(rim, shard, radius * 0.26f, radius * 0.075f, fire, 0.95f * glow);
        }

        // Blazing core — additive so it reads as self-lit fusion.
        VertexConsumer bloom = buffers.getBuffer(ACRenderTypes.ADDITIVE_TEXTURED.apply(SOLID));
        // Only the core gets the additive pass; rings and shards stop at the rim layer.
        octahedron(bloom, coreHull, radius * 0.4f, core, glow);

        pose.popPose();
        super.render(entity, entityYaw, partialTick, pose, buffers, packedLight);
    }

    // ---- builders ----

    /** Build a stored pose for one part: optional Z and X tilts, then the spin around Y. */
    private static Matrix4f matrix(PoseStack pose, float tiltZ, float tiltX, float spinY) {
        pose.pushPose();
        if (tiltZ != 0f) {
            pose.mulPose(Axis.ZP.rotationDegrees(tiltZ));
        }
        if (tiltX != 0f) {
            pose.mulPose(Axis.XP.rotationDegrees(tiltX));
        }
        pose.mulPose(Axis.YP.rotationDegrees(spinY));
        Matrix4f m = new Matrix4f(pose.last().pose());
        pose.popPose();
        return m;
    }

    /** Octahedron (top + bottom pyramids): the stellar core / fire hull. */
    private static void octahedron(VertexConsumer vc, Matrix4f pose, float r, int body, float light) {
        float[] top = {0, r, 0};
        float[] bottom = {0, -r, 0};
        for (int i = 0; i < 4; i++) {
            float[] a = equator(r, i);
            float[] b = equator(r, (i + 1) % 4);
            triangle(vc, pose, top, a, b, body, light);
            triangle(vc, pose, bottom, b, a, body, light * 0.8f);
        }
    }

    /** Four-point equator for the octahedron / shard. */
    private static float[] equator(float r, int i) {
        // Only 0 to 3 are expected. Any other index falls to the last point.
        return switch (i) {
            case 0 -> new float[] {r, 0, 0};
            case 1 -> new float[] {0, 0, r};
            case 2 -> new float[] {-r, 0, 0};
            default -> new float[] {0, 0, -r};
        };
    }

    /** A long pointing shard (octahedron stretched along Y, in the part's local frame). */
    private static void shard(VertexConsumer vc, Matrix4f pose, float length, float width, int body, float light) {
        float[] tip = {0, length, 0};
        float[] tail = {0, -length, 0};
        for (int i = 0; i < 4; i++) {
            float[] a = equator(width, i);
            float[] b = equator(width, (i + 1) % 4);
            triangle(vc, pose, tip, a, b, body, light);
            triangle(vc, pose, tail, b, a, body, light * 0.75f);
        }
    }

    /** A ring swept over {@value #RING_SEGMENTS} segments: a flat band + a slightly darker upright wall per segment. */
    private static void ring(VertexConsumer vc, Matrix4f pose, float center, float half, int body, float light) {
        float thickness = half * 0.5f;
        for (int i = 0; i < RING_SEGMENTS; i++) {
            // Twelve segments make 30 degrees each.
            double a0 = 2 * Math.PI * i / RING_SEGMENTS;
            double a1 = 2 * Math.PI * (i + 1) / RING_SEGMENTS;
            float x0 = (float) (Math.cos(a0) * center);
            float z0 = (float) (Math.sin(a0) * center);
            float x1 = (float) (Math.cos(a1) * center);
            float z1 = (float) (Math.sin(a1) * center);
            float ox0 = (float) (Math.cos(a0) * (center + half));
            float oz0 = (float) (Math.sin(a0) * (center + half));
            float ox1 = (float) (Math.cos(a1) * (center + half));
            float oz1 = (float) (Math.sin(a1) * (center + half));
            // Inner, inner, outer, outer walks the quad's perimeter in order; crossing the pairs
            // would twist it.
            flat(vc, pose, x0, z0, x1, z1, ox1, oz1, ox0, oz0, body, light);
            upright(vc, pose, x0, z0, x1, z1, thickness, body, light * 0.8f);
        }
    }

    // ---- primitives ----

    private static void triangle(VertexConsumer vc, Matrix4f pose, float[] a, float[] b, float[] c,
                                 int body, float light) {
        vertex(vc, pose, a[0], a[1], a[2], body, light);
        vertex(vc, pose, b[0], b[1], b[2], body, light);
        vertex(vc, pose, c[0], c[1], c[2], body, light);
        // Quad-based buffers take four vertices per primitive. Repeating c collapses one edge into
        // a triangle.
        vertex(vc, pose, c[0], c[1], c[2], body, light); // degenerate fourth vertex to complete the quad
    }

    private static void flat(VertexConsumer vc, Matrix4f pose, float x0, float z0, float x1, float z1,
                             float x2, float z2, float x3, float z3, int body, float light) {
        vertex(vc, pose, x0, 0, z0, body, light);
        vertex(vc, pose, x1, 0, z1, body, light);
        vertex(vc, pose, x2, 0, z2, body, light);
        vertex(vc, pose, x3, 0, z3, body, light);
    }

    private static void upright(VertexConsumer vc, Matrix4f pose, float x0, float z0, float x1, float z1,
                                float thickness, int body, float light) {
        vertex(vc, pose, x0, -thickness, z0, body, light);
        vertex(vc, pose, x0, thickness, z0, body, light);
        vertex(vc, pose, x1, thickness, z1, body, light);
        vertex(vc, pose, x1, -thickness, z1, body, light);
    }

    private static void vertex(VertexConsumer vc, Matrix4f pose, float x, float y, float z,
                               int body, float light) {
        // Channels are scaled by light and clamped to 0..1. Light also becomes alpha, and every
        // vertex is drawn full bright regardless of world lighting.
        float r = Mth.clamp(FastColor.ARGB32.red(body) / 255f * light, 0f, 1f);
        float g = Mth.clamp(FastColor.ARGB32.green(body) / 255f * light, 0f, 1f);
        float b = Mth.clamp(FastColor.ARGB32.blue(body) / 255f * light, 0f, 1f);
        vc.addVertex(pose, x, y, z).setColor(r, g, b, Mth.clamp(light, 0f, 1f))
                .setUv(0.5f, 0.5f).setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(LightTexture.FULL_BRIGHT).setNormal(0f, 1f, 0f);
    }
}
