package dev.jonas.arcanecodex.client;

import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.jonas.arcanecodex.ArcaneCodex;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.joml.Matrix4f;

/** Shared quad builders for halo geometry. */
@OnlyIn(Dist.CLIENT)
public final class HaloGeometry {
    private HaloGeometry() {
        throw new AssertionError("no instances");
    }

    /**
     * Every vertex samples this texture at UV (0.5, 0.5), so only its centre colour shows and the
     * vertex colour does the tinting.
     */
    private static final ResourceLocation SOLID = ArcaneCodex.id("textures/entity/spell/beam_solid.png");

    /** Translucent emissive pass using the solid texture. */
    public static VertexConsumer shell(MultiBufferSource buffer) {
        return buffer.getBuffer(RenderType.entityTranslucentEmissive(SOLID));
    }

    /** Additive pass using the solid texture. */
    public static VertexConsumer core(MultiBufferSource buffer) {
        return buffer.getBuffer(ACRenderTypes.ADDITIVE_TEXTURED.apply(SOLID));
    }

    private static final float TAU = Mth.TWO_PI;

    /**
     * A flat ring band in the local XZ plane, with an outer wall when {@code wall > 0},
     * optionally broken across [gapFrom, gapTo] as a fraction of the turn.
     */
    public static void band(VertexConsumer out, Matrix4f pose, float radius, float width, float wall,
                            int segments, float gapFrom, float gapTo, int rgb, float alpha) {
        // Unpacks 0xRRGGBB and ignores any alpha bits. For example 0xFF8040 gives r 1.0, g about
        // 0.502 and b about 0.251.
        float r = ((rgb >> 16) & 0xFF) / 255.0F;
        float g = ((rgb >> 8) & 0xFF) / 255.0F;
        float b = (rgb & 0xFF) / 255.0F;
        // The band is centred on radius. Radius 1 with width 0.2 spans 0.9 to 1.1.
        float inner = radius - width * 0.5F;
        float outer = radius + width * 0.5F;
        // A segments value of zero or less emits nothing.
        for (int i = 0; i < segments; i++) {
            float t0 = i / (float) segments;
            float t1 = (i + 1) / (float) segments;
            // Only segments lying wholly inside the gap are skipped, and a segment that straddles
            // an edge is drawn in full. With 8 segments and a gap of [0.25, 0.5], i = 2 and 3 are
            // dropped. A gap cannot wrap past 1, and gapFrom >= gapTo means no gap.
            if (gapTo > gapFrom && t0 >= gapFrom && t1 <= gapTo) {
                continue;
            }
            float a0 = t0 * TAU;
            float a1 = t1 * TAU;
            float c0 = Mth.cos(a0), s0 = Mth.sin(a0);
            float c1 = Mth.cos(a1), s1 = Mth.sin(a1);
            quad(out, pose,
                    c0 * inner, 0, s0 * inner,
                    c0 * outer, 0, s0 * outer,
                    c1 * outer, 0, s1 * outer,
                    c1 * inner, 0, s1 * inner, r, g, b, alpha);
            // This is the same quad with reversed winding, so the band shows from above and below
            // under back-face culling.
            quad(out, pose,
                    c1 * inner, 0, s1 * inner,
                    c1 * outer, 0, s1 * outer,
                    c0 * outer, 0, s0 * outer,
                    c0 * inner, 0, s0 * inner, r, g, b, alpha);
            // The wall stands on the outer edge, centred on y = 0, with a total height of wall.
            if (wall > 0.0F) {
                quad(out, pose,
                        c0 * outer, -wall * 0.5F, s0 * outer,
                        c0 * outer, wall * 0.5F, s0 * outer,
                        c1 * outer, wall * 0.5F, s1 * outer,
                        c1 * outer, -wall * 0.5F, s1 * outer, r, g, b, alpha);
                quad(out, pose,
                        c1 * outer, -wall * 0.5F, s1 * outer,
                        c1 * outer, wall * 0.5F, s1 * outer,
                        c0 * outer, wall * 0.5F, s0 * outer,
                        c0 * outer, -wall * 0.5F, s0 * outer, r, g, b, alpha);
            }
        }
    }

    /** A closed polygon of {@code sides} struts at height {@code y}, rotated by {@code phase}. */
    public static void frame(VertexConsumer out, Matrix4f pose, int sides, float radius, float y,
                             float phase, float width, int rgb, float alpha) {
        for (int i = 0; i < sides; i++) {
            // Angles are in radians. With 6 sides each strut covers 60°. The last strut ends at
            // TAU + phase, which is the first corner, so the polygon closes.
            float a0 = TAU * i / sides + phase;
            float a1 = TAU * (i + 1) / sides + phase;
            strut(out, pose,
                    Mth.cos(a0) * radius, y, Mth.sin(a0) * radius,
                    Mth.cos(a1) * radius, y, Mth.sin(a1) * radius, width, rgb, alpha);
        }
    }

    /**
     * One standing blade: two crossed, double-sided triangles rising from a base at
     * {@code angle} on the circle to a single apex. The apex leans {@code lean} blocks
     * further from the centre.
     */
    public static void blade(VertexConsumer out, Matrix4f pose, float angle, float radius,
                             float base, float height, float width, float lean, int rgb, float alpha) {
        float r = ((rgb >> 16) & 0xFF) / 255.0F;
        float g = ((rgb >> 8) & 0xFF) / 255.0F;
        float b = (rgb & 0xFF) / 255.0F;
        // The angle is in radians, measured in the XZ plane.
        float c = Mth.cos(angle), s = Mth.sin(angle);
        float x0 = c * radius, z0 = s * radius;              // base centre
        float xt = c * (radius + lean), zt = s * (radius + lean); // apex, leaned out
        // (-s, c) is the tangent, perpendicular to the radial direction (c, s).
        float px = -s * width * 0.5F, pz = c * width * 0.5F; // base half-width along tangent
        // Triangle across the tangent, both sides.
        quad(out, pose, x0 - px, base, z0 - pz,  x0 + px, base, z0 + pz,
                xt, base + height, zt, xt, base + height, zt, r, g, b, alpha);
        quad(out, pose, xt, base + height, zt, xt, base + height, zt,
                x0 + px, base, z0 + pz, x0 - px, base, z0 - pz, r, g, b, alpha);
        // Triangle along the radius, both sides.
        float qx = c * width * 0.5F, qz = s * width * 0.5F;
        quad(out, pose, x0 - qx, base, z0 - qz, x0 + qx, base, z0 + qz,
                xt, base + height, zt, xt, base + height, zt, r, g, b, alpha);
        quad(out, pose, xt, base + height, zt, xt, base + height, zt,
                x0 + qx, base, z0 + qz, x0 - qx, base, z0 - qz, r, g, b, alpha);
    }

    /** A shaft of four crossed, double-sided planes from {@code y=0} to {@code y=height}, {@code topScale} of {@code width} at the top. */
    public static void shaft(VertexConsumer out, Matrix4f pose, float width, float height,
                             float topScale, float spin, int rgb, float alpha) {
        float r = ((rgb >> 16) & 0xFF) / 255.0F;
        float g = ((rgb >> 8) & 0xFF) / 255.0F;
        float b = (rgb & 0xFF) / 255.0F;
        float top = width * topScale;
        for (int i = 0; i < 4; i++) {
            // The planes are 45° apart. Each plane runs from -width to +width through the axis, so
            // four of them cover the full turn. Here width is a half-span, unlike strut, where it
            // is the full span.
            float a = spin + i * (TAU * 0.125F);
            float c = Mth.cos(a), s = Mth.sin(a);
            quad(out, pose,
                    -c * width, 0, -s * width, c * width, 0, s * width,
                    c * top, height, s * top, -c * top, height, -s * top, r, g, b, alpha);
            quad(out, pose,
                    -c * top, height, -s * top, c * top, height, s * top,
                    c * width, 0, s * width, -c * width, 0, -s * width, r, g, b, alpha);
        }
    }

    /**
     * A strut between two local-space points, unlike {@link #band} not confined to a plane.
     * Built from two crossed, double-sided planes perpendicular to each other along the strut.
     */
    public static void strut(VertexConsumer out, Matrix4f pose,
                             float x0, float y0, float z0, float x1, float y1, float z1,
                             float width, int rgb, float alpha) {
        float r = ((rgb >> 16) & 0xFF) / 255.0F;
        float g = ((rgb >> 8) & 0xFF) / 255.0F;
        float b = (rgb & 0xFF) / 255.0F;
        float dx = x1 - x0, dy = y1 - y0, dz = z1 - z0;
        float len = Mth.sqrt(dx * dx + dy * dy + dz * dz);
        // Zero-length struts are skipped so that normalising does not divide by zero.
        if (len < 1.0E-5F) return;
        dx /= len; dy /= len; dz /= len;
        // any vector not parallel to the strut, to seed the cross-section plane
        float rx = 0, ry = 1, rz = 0;
        // The up seed is swapped for X when the strut is near-vertical, so the cross product below
        // never nears zero. Its length stays at least sqrt(1 - 0.81) ≈ 0.44 with the up seed and
        // at least 0.9 with the X seed.
        if (Math.abs(dy) > 0.9F) { rx = 1; ry = 0; }
        // u = direction × seed, which is perpendicular to the strut.
        float ux = dy * rz - dz * ry, uy = dz * rx - dx * rz, uz = dx * ry - dy * rx;
        float ul = Mth.sqrt(ux * ux + uy * uy + uz * uz);
        ux /= ul;
        uy /= ul;
        uz /= ul;
        // v = direction × u. Both inputs are unit length and perpendicular, so v is already unit
        // length and needs no normalising.
        float vx = dy * uz - dz * uy, vy = dz * ux - dx * uz, vz = dx * uy - dy * ux;
        // Here width is the full thickness of each plane, so the offsets are half of it.
        float w = width * 0.5F;
        // two crossed planes along the strut
        face(out, pose, x0, y0, z0, x1, y1, z1,  ux * w,  uy * w,  uz * w, r, g, b, alpha);
        face(out, pose, x0, y0, z0, x1, y1, z1,  vx * w,  vy * w,  vz * w, r, g, b, alpha);
    }

    private static void face(VertexConsumer out, Matrix4f pose,
                             float x0, float y0, float z0, float x1, float y1, float z1,
                             float ox, float oy, float oz, float r, float g, float b, float a) {
        // A flat strip from point 0 to point 1, widened by ±o, is emitted in both windings so it
        // shows from either side.
        quad(out, pose,
                x0 - ox, y0 - oy, z0 - oz, x0 + ox, y0 + oy, z0 + oz,
                x1 + ox, y1 + oy, z1 + oz, x1 - ox, y1 - oy, z1 - oz, r, g, b, a);
        quad(out, pose,
                x1 - ox, y1 - oy, z1 - oz, x1 + ox, y1 + oy, z1 + oz,
                x0 + ox, y0 + oy, z0 + oz, x0 - ox, y0 - oy, z0 - oz, r, g, b, a);
    }

    /** Emits one quad; corners in order around the loop. */
    public static void quad(VertexConsumer out, Matrix4f pose,
                            float x0, float y0, float z0,
                            float x1, float y1, float z1,
                            float x2, float y2, float z2,
                            float x3, float y3, float z3,
                            float r, float g, float b, float a) {
        vertex(out, pose, x0, y0, z0, r, g, b, a);
        vertex(out, pose, x1, y1, z1, r, g, b, a);
        vertex(out, pose, x2, y2, z2, r, g, b, a);
        vertex(out, pose, x3, y3, z3, r, g, b, a);
    }

    private static void vertex(VertexConsumer out, Matrix4f pose,
                               float x, float y, float z, float r, float g, float b, float a) {
        // The fixed upward normal and full-bright light make shading independent of world light
        // and facing.
        out.addVertex(pose, x, y, z).setColor(r, g, b, a).setUv(0.5F, 0.5F)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(LightTexture.FULL_BRIGHT)
                .setNormal(0.0F, 1.0F, 0.0F);
    }
}
