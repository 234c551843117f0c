/*
 * Draws a beam entity as three nested square tubes along each segment of its point polyline. The
 * two outer shells go into an emissive translucent buffer, and the core goes into an additive
 * buffer. Per-style tables give each layer's width multiplier, whitening amount and alpha.
 * drawLayer turns these into one colour and one width per layer, and tube emits four textured
 * quads per segment. Fade is 1 minus the entity's progress. The core's fade is multiplied by 2.5
 * and capped at 1, so the core keeps full strength while the shells are already dimming.
 */
package dev.jonas.arcanecodex.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.jonas.arcanecodex.ArcaneCodex;
import dev.jonas.arcanecodex.entity.BeamVisualEntity;

import java.util.List;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.jetbrains.annotations.NotNull;
import org.joml.Matrix4f;

/** Layered square-tube beam along a polyline, fading over its lifetime. */
@OnlyIn(Dist.CLIENT)
public class BeamRenderer extends EntityRenderer<BeamVisualEntity> {

    /**
     * One texture serves every layer and both buffers, and each quad maps its full 0 to 1 UV
     * range.
     */
    private static final ResourceLocation SOLID = ArcaneCodex.id("textures/entity/spell/beam_solid.png");

    @Override
    public @NotNull ResourceLocation getTextureLocation(@NotNull BeamVisualEntity beam) {
        return SOLID;
    }

    @Override
    public boolean shouldRender(@NotNull BeamVisualEntity beam, @NotNull Frustum frustum, double x, double y, double z) {
        // The frustum test is skipped, so the beam is always drawn.
        return true;
    }

    // per-layer width (× entity width), whitening and alpha; layer 0 = outer hull, 1 = edge, 2 = core filament
    private static final float[] BOLT_WIDTH     = {1.00f, 0.55f, 0.20f};
    private static final float[] BOLT_WHITEN    = {0.00f, 0.30f, 1.00f}; // filament pure white
    private static final float[] BOLT_ALPHA     = {0.11764706f, 0.11764706f, 1.00f};
    private static final float[] FLAME_WIDTH    = {1.00f, 0.70f, 0.46f};
    private static final float[] FLAME_WHITEN   = {0.00f, 0.14f, 0.30f};
    private static final float[] FLAME_ALPHA    = {0.30f, 0.42f, 0.85f};
    private static final float[] VOID_WIDTH     = {1.00f, 0.66f, 0.40f};
    private static final float[] VOID_WHITEN    = {0.10f, 0.00f, -0.75f}; // negative = darken (void filament)
    private static final float[] VOID_ALPHA     = {0.34f, 0.30f, 0.55f};
    private static final float[] GLYPH_WIDTH    = {0.62f, 0.40f, 0.20f};
    private static final float[] GLYPH_WHITEN   = {0.00f, 0.22f, 0.55f};
    private static final float[] GLYPH_ALPHA    = {0.55f, 0.70f, 0.95f};
    /**
     * Index of the core layer. Every table must hold three entries because layers 0 to 2 are
     * indexed directly.
     */
    private static final int CORE = 2;

    /**
     * Picks the width table for a style. BOLT and any style not named here fall to the default
     * branch and use the BOLT tables.
     */
    private static float[] widths(BeamVisualEntity.Style s) {
        return switch (s) {
            case FLAME -> FLAME_WIDTH;
            case VOID -> VOID_WIDTH;
            case GLYPH -> GLYPH_WIDTH;
            default -> BOLT_WIDTH;
        };
    }

    /**
     * Whitening table per style, with the same fallback to the BOLT tables.
     */
    private static float[] whitens(BeamVisualEntity.Style s) {
        return switch (s) {
            case FLAME -> FLAME_WHITEN;
            case VOID -> VOID_WHITEN;
            case GLYPH -> GLYPH_WHITEN;
            default -> BOLT_WHITEN;
        };
    }

    /**
     * Alpha table per style, with the same fallback to the BOLT tables.
     */
    private static float[] alphas(BeamVisualEntity.Style s) {
        return switch (s) {
            case FLAME -> FLAME_ALPHA;
            case VOID -> VOID_ALPHA;
            case GLYPH -> GLYPH_ALPHA;
            default -> BOLT_ALPHA;
        };
    }

    public BeamRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    public void render(@NotNull BeamVisualEntity beam, float entityYaw, float partialTicks,
                       @NotNull PoseStack pose, @NotNull MultiBufferSource buffer, int light) {
        List<Vec3> pts = beam.getPoints();
        // A polyline with fewer than two points has no segment to draw.
        if (pts.size() < 2) return;
        // Once progress passes 0.98 the fade drops to 0.02 or less, and nothing is drawn.
        float fade = 1.0F - beam.progress(partialTicks);
        if (fade <= 0.02F) return;

        float r = beam.getRed(), g = beam.getGreen(), b = beam.getBlue();
        float baseWidth = beam.getWidth();
        BeamVisualEntity.Style style = beam.getStyle();
        // The current pose matrix is used without pushing, so the points are placed relative to
        // the pose the dispatcher has already set up.
        Matrix4f mat = pose.last().pose();

        // layers 0-1: hull and edge, translucent and self-lit
        VertexConsumer emissive = buffer.getBuffer(RenderType.entityTranslucentEmissive(SOLID));
        // Both shell layers share the one emissive consumer, with the hull drawn before the edge.
        drawLayer(emissive, mat, pts, 0, baseWidth, r, g, b, fade, style);
        drawLayer(emissive, mat, pts, 1, baseWidth, r, g, b, fade, style);
        // layer 2: core filament on the additive pipeline, holding full strength longer than the shells
        float coreFade = Math.min(1.0F, fade * 2.5F);
        // With progress 0.7 the fade is 0.3 and the core fade is 0.75. The core fade stays at 1
        // until the fade drops to 0.4, that is, until progress reaches 0.6.
        VertexConsumer additive = buffer.getBuffer(ACRenderTypes.ADDITIVE_TEXTURED.apply(SOLID));
        drawLayer(additive, mat, pts, CORE, baseWidth, r, g, b, coreFade, style);
    }

    private void drawLayer(VertexConsumer vc, Matrix4f mat, List<Vec3> pts, int layer, float baseWidth,
                           float r, float g, float b, float fade, BeamVisualEntity.Style style) {
        // w is a half-width, because the tube's corners sit at plus or minus w along two axes, so
        // the cross-section spans 2w.
        float w = baseWidth * widths(style)[layer];
        float whiten = whitens(style)[layer]; // 0 = design colour, 1 = white, negative = darkened
        // With a channel of 0.2 and whiten 0.3 the result is 0.2 + 0.8 × 0.3 = 0.44. With whiten
        // -0.75 it is 0.2 × 0.25 = 0.05.
        float lr = whiten >= 0 ? r + (1 - r) * whiten : r * (1 + whiten);
        float lg = whiten >= 0 ? g + (1 - g) * whiten : g * (1 + whiten);
        float lb = whiten >= 0 ? b + (1 - b) * whiten : b * (1 + whiten);
        // A layer's alpha is its table value times the fade. For example, the FLAME hull at fade
        // 0.3 gives 0.30 × 0.3 = 0.09.
        float a = alphas(style)[layer] * fade;
        // n points give n − 1 separate tubes. Adjacent tubes are not joined at the bends.
        for (int i = 0; i < pts.size() - 1; i++) {
            tube(vc, mat, pts.get(i), pts.get(i + 1), w, lr, lg, lb, a);
        }
    }

    /** Square tube of four quads between two points. */
    private static void tube(VertexConsumer vc, Matrix4f mat, Vec3 a, Vec3 b, float w,
                             float r, float g, float bCol, float alpha) {
        Vec3 dir = b.subtract(a);
        double len = dir.length();
        // A segment of near-zero length is skipped, so that the zero vector is never normalised.
        if (len < 1.0E-5) return;
        dir = dir.scale(1.0 / len);
        // When the segment is almost vertical the X axis is used as the reference, because
        // crossing with Y would give a near-zero side vector.
        Vec3 reference = Math.abs(dir.y) > 0.95 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
        Vec3 side = dir.cross(reference).normalize().scale(w);
        // up is perpendicular to both dir and side, and both have length w, so the cross-section
        // is a square.
        Vec3 up = dir.cross(side.normalize()).normalize().scale(w);

        Vec3[] corners = {
                side.add(up), side.scale(-1).add(up),
                side.scale(-1).add(up.scale(-1)), side.add(up.scale(-1))
        };
        // Face i runs from corner i to corner i + 1. U goes across the face and V goes along the
        // segment from a to b.
        for (int i = 0; i < 4; i++) {
            Vec3 c0 = corners[i], c1 = corners[(i + 1) % 4];
            vertex(vc, mat, a.add(c0), r, g, bCol, alpha, 0, 0);
            vertex(vc, mat, a.add(c1), r, g, bCol, alpha, 1, 0);
            vertex(vc, mat, b.add(c1), r, g, bCol, alpha, 1, 1);
            vertex(vc, mat, b.add(c0), r, g, bCol, alpha, 0, 1);
        }
    }

    private static void vertex(VertexConsumer vc, Matrix4f mat, Vec3 p,
                               float r, float g, float b, float alpha, float u, float v) {
        // Every vertex gets the same upward normal, full-bright light and no overlay, whatever
        // face it lies on.
        vc.addVertex(mat, (float) p.x, (float) p.y, (float) p.z)
                .setColor(r, g, b, alpha)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(LightTexture.FULL_BRIGHT)
                .setNormal(0, 1, 0);
    }
}
