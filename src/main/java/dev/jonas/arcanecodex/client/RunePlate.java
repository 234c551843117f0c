package dev.jonas.arcanecodex.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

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

/**
 * A spell drawn as a flat graphic: a fixed 41x41 cell bitmap lying in the entity's XZ plane,
 * each lit cell drawn as a quad.
 */
@OnlyIn(Dist.CLIENT)
public final class RunePlate {
    private RunePlate() { throw new AssertionError("no instances"); }

    private static final ResourceLocation SOLID = ArcaneCodex.id("textures/entity/spell/beam_solid.png");

    /** Odd, so the panel has a centre cell. */
    static final int GRID = 41;
    /**
     * CENTRE is 20, so offsets from -20 to 20 land on cells 0 to 40.
     */
    static final int CENTRE = GRID / 2;

    // What a cell is.
    static final byte OFF = 0;
    /**
     * Levels are ordered, and set only ever raises a cell. CORE therefore wins over BODY wherever
     * shapes overlap, whatever order the shapes are drawn in.
     */
    static final byte BODY = 1;
    static final byte CORE = 2;

    /**
     * Built once when the class loads and shared by every caller.
     */
    public static final byte[] FIRE = buildFire();
    public static final byte[] STORM = buildStorm();

    static byte[] blank() {
        // 41 x 41 = 1681 cells in row-major order, all OFF.
        return new byte[GRID * GRID];
    }

    static void set(byte[] g, int x, int y, byte level) {
        // Cells off the grid are dropped without error, so a shape may run past the edge.
        if (x < 0 || y < 0 || x >= GRID || y >= GRID) return;
        // For example, the centre cell (20, 20) is index 840.
        int i = y * GRID + x;
        if (level > g[i]) g[i] = level;
    }

    static void ring(byte[] g, double r, double thick, byte level) {
        int reach = (int) Math.ceil(r + thick);
        for (int y = -reach; y <= reach; y++) {
            for (int x = -reach; x <= reach; x++) {
                double d = Math.sqrt(x * x + y * y);
                // Lights a band of width thick around r. With r = 17.3 and thick = 0.8, cells
                // between 16.9 and 17.7 from the centre are lit.
                if (Math.abs(d - r) <= thick * 0.5) set(g, CENTRE + x, CENTRE + y, level);
            }
        }
    }

    /** A ring with an arc removed, from {@code from} to {@code to} radians. */
    static void brokenRing(byte[] g, double r, double thick, byte level, double from, double to) {
        int reach = (int) Math.ceil(r + thick);
        for (int y = -reach; y <= reach; y++) {
            for (int x = -reach; x <= reach; x++) {
                double d = Math.sqrt(x * x + y * y);
                if (Math.abs(d - r) > thick * 0.5) continue;
                double theta = Math.atan2(y, x);
                // atan2 gives (-π, π], which is shifted to [0, 2π). The gap must satisfy 0 <= from
                // <= to < 2π, so it cannot span angle 0.
                if (theta < 0) theta += Math.PI * 2;
                if (theta >= from && theta <= to) continue;
                set(g, CENTRE + x, CENTRE + y, level);
            }
        }
    }

    /** A straight stroke, rasterised. */
    static void line(byte[] g, double x0, double y0, double x1, double y1, byte level) {
        double dx = x1 - x0;
        double dy = y1 - y0;
        // Two samples per cell along the longer axis keep consecutive points at most half a cell
        // apart, so the stroke has no holes. For example, dx = 9 and dy = 3 give 18 steps.
        int steps = (int) Math.ceil(Math.max(Math.abs(dx), Math.abs(dy)) * 2);
        for (int i = 0; i <= steps; i++) {
            // Guards 0/0 for a zero-length stroke, which then lights a single cell.
            double t = steps == 0 ? 0 : (double) i / steps;
            set(g, (int) Math.round(CENTRE + x0 + dx * t), (int) Math.round(CENTRE + y0 + dy * t), level);
        }
    }

    /**
     * A ring of {@code n} radial strokes from {@code from} to {@code to}. Every {@code every}-th
     * stroke is an accent: longer at both ends and drawn at {@code accentLevel}.
     */
    static void ticks(byte[] g, int n, double from, double to, byte level, byte accentLevel, int every, double phase) {
        for (int i = 0; i < n; i++) {
            double theta = Math.PI * 2 * i / n + phase;
            // every <= 0 turns accents off. Otherwise stroke 0 is always an accent.
            boolean accent = every > 0 && i % every == 0;
            double r1 = accent ? to + 1.2 : to;
            double r0 = accent ? from - 1.0 : from;
            line(g, Math.cos(theta) * r0, Math.sin(theta) * r0, Math.cos(theta) * r1, Math.sin(theta) * r1,
                    accent ? accentLevel : level);
        }
    }

    /** An inscribed star: the points of a regular n-gon joined at stride {@code step}. */
    static void star(byte[] g, int n, int step, double r, double phase, byte level) {
        for (int i = 0; i < n; i++) {
            double a0 = Math.PI * 2 * i / n + phase;
            // When n and step share no factor, the strokes close as one figure. Otherwise they
            // split: 12 points at stride 4 draw four separate triangles, while 9 at stride 4 and 7
            // at stride 3 each form a single star.
            double a1 = Math.PI * 2 * ((i + step) % n) / n + phase;
            line(g, Math.cos(a0) * r, Math.sin(a0) * r, Math.cos(a1) * r, Math.sin(a1) * r, level);
        }
    }

    /** A motif stamped, centred, at radius {@code r} and the given angle. */
    static void stamp(byte[] g, double r, double angle, byte[][] motif, byte level) {
        int cx = (int) Math.round(Math.cos(angle) * r);
        int cy = (int) Math.round(Math.sin(angle) * r);
        int h = motif.length;
        // Needs at least one row. An even width or height puts the extra cell on the positive
        // side.
        int w = motif[0].length;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (motif[y][x] == 0) continue;
                set(g, CENTRE + cx + x - w / 2, CENTRE + cy + y - h / 2, level);
            }
        }
    }

    /** Parses an ASCII motif, one string per row. */
    static byte[][] motif(String... rows) {
        // Width comes from the first row. A longer later row throws; a shorter one leaves its
        // remaining cells unlit. Any character other than a space is lit.
        byte[][] m = new byte[rows.length][rows[0].length()];
        for (int y = 0; y < rows.length; y++) {
            for (int x = 0; x < rows[y].length(); x++) {
                m[y][x] = (byte) (rows[y].charAt(x) == ' ' ? 0 : 1);
            }
        }
        return m;
    }

    private static byte[] buildFire() {
        byte[] g = blank();
        brokenRing(g, 19.0, 1.2, CORE, 0.16, 0.52);
        ring(g, 17.3, 0.8, BODY);
        ticks(g, 24, 17.3, 18.4, BODY, CORE, 3, 0.0);
        ring(g, 14.6, 0.8, BODY);
        byte[][] flame = motif(" # ", "###", "# #");
        for (int i = 0; i < 9; i++) {
            stamp(g, 12.0, Math.PI * 2 * i / 9 + 0.35, flame, CORE);
        }
        ring(g, 9.6, 0.8, BODY);
        star(g, 9, 4, 9.0, 0.0, CORE);
        ring(g, 3.6, 0.8, BODY);
        ring(g, 1.4, 1.2, CORE);
        return g;
    }

    private static byte[] buildStorm() {
        byte[] g = blank();
        brokenRing(g, 19.0, 1.0, CORE, 3.3, 3.7);
        ring(g, 17.2, 0.9, BODY);
        ticks(g, 18, 15.4, 17.2, BODY, CORE, 3, 0.09);
        ring(g, 14.0, 0.9, BODY);
        byte[][] bolt = motif("  #", " ##", "## ", "#  ");
        for (int i = 0; i < 7; i++) {
            stamp(g, 11.4, Math.PI * 2 * i / 7 - 0.2, bolt, CORE);
        }
        ring(g, 8.8, 0.9, BODY);
        star(g, 7, 3, 8.4, 0.0, CORE);
        ring(g, 3.2, 0.9, BODY);
        ring(g, 1.2, 1.0, CORE);
        return g;
    }

    /**
     * HALLOW_GLYPHS is a compile-time constant, so it is already 12 here even though it is
     * declared below. If it were not a constant, it would still be 0 at this point and each set
     * would have one entry.
     */
    private static final byte[][] HALLOW_DEAD = buildHallowSet(false);
    private static final byte[][] HALLOW_ALL = buildHallowSet(true);

    public static final int HALLOW_GLYPHS = 12;

    /** How much bigger the cells of the shell layers are than the glow layers' cells. */
    private static final float SHELL_INFLATE = 1.35f;

    /** {@code glyphsLit} counts the spear glyphs drawn round the plate. */
    public static byte[] hallow(boolean wide, int glyphsLit) {
        byte[][] set = wide ? HALLOW_ALL : HALLOW_DEAD;
        // Counts outside 0..12 reuse the end plates. All 26 plates are prebuilt, so this never
        // allocates.
        return set[Mth.clamp(glyphsLit, 0, HALLOW_GLYPHS)];
    }

    private static byte[][] buildHallowSet(boolean wide) {
        byte[][] set = new byte[HALLOW_GLYPHS + 1][];
        for (int lit = 0; lit <= HALLOW_GLYPHS; lit++) {
            set[lit] = buildHallow(wide, lit);
        }
        return set;
    }

    /**
     * The Hallow plate: rings and ticks, a spear glyph at each of the first {@code glyphsLit}
     * of twelve positions starting at the top, an inner star, and at the centre either two
     * rings (wide) or a small cross.
     */
    private static byte[] buildHallow(boolean wide, int glyphsLit) {
        byte[] g = blank();
        brokenRing(g, 19.0, 1.2, CORE, 5.55, 5.95);
        ring(g, 17.4, 0.8, BODY);
        ticks(g, 12, 17.4, 18.6, BODY, CORE, 4, 0.26);
        ring(g, 14.6, 0.8, BODY);

        byte[][] spear = motif(
                " # ",
                " # ",
                "###",
                " # ",
                " # "
        );
        for (int i = 0; i < glyphsLit; i++) {
            // Glyphs are 30° apart, starting at -90°. Glyph 0 centres on cell (20, 8).
            stamp(g, 11.9, Math.PI * 2 * i / 12 - Math.PI / 2, spear, CORE);
        }
        ring(g, 9.2, 0.8, BODY);
        star(g, 12, 4, 8.6, 0.0, BODY);
        if (wide) {
            ring(g, 3.6, 1.0, CORE);
            ring(g, 1.1, 1.4, CORE);
        } else {
            line(g, 0, -4.4, 0, 4.6, CORE);
            line(g, -1.6, -2.2, 1.6, -2.2, CORE);
            line(g, -2.8, 4.6, 2.8, 4.6, CORE);
        }

        return g;
    }

    public static void draw(PoseStack poseStack, MultiBufferSource buffer,
                            float radius, byte[] plate, int bodyRgb, int coreRgb, float intensity, float spin) {
        poseStack.pushPose();
        // The plate lies in the XZ plane, so turning about Y spins it in its own plane.
        poseStack.mulPose(Axis.YP.rotationDegrees(spin));
        Matrix4f pose = poseStack.last().pose();

        // Cell size in blocks. Radius 1.5 gives 3 / 41, about 0.073.
        float pixel = 2f * radius / GRID;

        // Translucent shell layers first.
        VertexConsumer solid = buffer.getBuffer(RenderType.entityTranslucentEmissive(SOLID));
        // An intensity above 1 would push alpha past 1, so it is capped. At intensity 1.4 the core
        // shell gets 0.98 and the core glow is capped at 1.
        emit(solid, pose, plate, pixel, BODY, bodyRgb, Math.min(1f, 0.55f * intensity), true);
        emit(solid, pose, plate, pixel, CORE, coreRgb, Math.min(1f, 0.70f * intensity), true);

        // Additive glow over it.
        VertexConsumer glow = buffer.getBuffer(ACRenderTypes.ADDITIVE_TEXTURED.apply(SOLID));
        emit(glow, pose, plate, pixel, CORE, coreRgb, Math.min(1f, 0.95f * intensity), false);
        emit(glow, pose, plate, pixel, BODY, bodyRgb, Math.min(1f, 0.35f * intensity), false);

        poseStack.popPose();
    }

    /**
     * Emits one layer of a plate. Adjacent cells of the same level merge into one quad along
     * the row; runs near the rim also get an upright face.
     */
    private static void emit(VertexConsumer consumer, Matrix4f pose, byte[] plate,
                              float pixel, byte level, int rgb, float alpha, boolean shell) {
        float r = ((rgb >> 16) & 0xFF) / 255f;
        float g = ((rgb >> 8) & 0xFF) / 255f;
        float b = (rgb & 0xFF) / 255f;

        // Half the extra 35% goes on each side, so a shell cell spans 1.35 cells. At 0.073 per
        // cell, that adds about 0.013 per side.
        float inflate = shell ? pixel * (SHELL_INFLATE - 1f) * 0.5f : 0f;
        // Equal to radius, so the grid is centred on the origin.
        float half = GRID * pixel * 0.5f;
        for (int y = 0; y < GRID; y++) {
            for (int x = 0; x < GRID; ) {
                if (plate[y * GRID + x] != level) {
                    x++;
                    continue;
                }
                int x0 = x;
                while (x < GRID && plate[y * GRID + x] == level) x++;

                float x0p = x0 * pixel - half - inflate;
                float x1p = x * pixel - half + inflate;
                float z0p = y * pixel - half - inflate;
                float z1p = (y + 1) * pixel - half + inflate;

                quad(consumer, pose, x0p, z0p, x1p, z1p, r, g, b, alpha);

                // Runs in the outer part of the plate get an upright face for depth.
                float extent = Math.max(Math.abs(z0p + z1p) * 0.5f, Math.abs(x0p + x1p) * 0.5f);
                if (extent > half * 0.82f) {
                    upright(consumer, pose, x0p, z0p, x1p, z1p, pixel * 0.9f, r, g, b, alpha);
                }
            }
        }
    }

    /** A vertical face from (x0, z0) to (x1, z1), reaching {@code rise} above and below the plate, drawn from both sides. */
    private static void upright(VertexConsumer consumer, Matrix4f pose,
                                 float x0, float z0, float x1, float z1, float rise,
                                 float r, float g, float b, float alpha) {
        vertex(consumer, pose, x0, -rise, z0, r, g, b, alpha);
        vertex(consumer, pose, x0, +rise, z0, r, g, b, alpha);
        vertex(consumer, pose, x1, +rise, z1, r, g, b, alpha);
        vertex(consumer, pose, x1, -rise, z1, r, g, b, alpha);
        // back face
        vertex(consumer, pose, x1, -rise, z1, r, g, b, alpha);
        vertex(consumer, pose, x1, +rise, z1, r, g, b, alpha);
        vertex(consumer, pose, x0, +rise, z0, r, g, b, alpha);
        vertex(consumer, pose, x0, -rise, z0, r, g, b, alpha);
    }

    private static void quad(VertexConsumer consumer, Matrix4f pose,
                              float x0, float z0, float x1, float z1,
                              float r, float g, float b, float alpha) {
        // Both windings are emitted, so the plate shows from above and below whatever the render
        // type's face culling.
        vertex(consumer, pose, x0, 0f, z0, r, g, b, alpha);
        vertex(consumer, pose, x0, 0f, z1, r, g, b, alpha);
        vertex(consumer, pose, x1, 0f, z1, r, g, b, alpha);
        vertex(consumer, pose, x1, 0f, z0, r, g, b, alpha);
        // The back face.
        vertex(consumer, pose, x1, 0f, z0, r, g, b, alpha);
        vertex(consumer, pose, x1, 0f, z1, r, g, b, alpha);
        vertex(consumer, pose, x0, 0f, z1, r, g, b, alpha);
        vertex(consumer, pose, x0, 0f, z0, r, g, b, alpha);
    }

    /**
     * Full-bright light and a fixed upward normal keep the plate unaffected by world light, and
     * make upright faces shade like the flat ones.
     */
    private static void vertex(VertexConsumer consumer, Matrix4f pose,
                                float x, float y, float z, float r, float g, float b, float alpha) {
        // Every vertex samples the centre of the texture.
        consumer.addVertex(pose, x, y, z)
                .setColor(r, g, b, alpha)
                .setUv(0.5f, 0.5f)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(LightTexture.FULL_BRIGHT)
                .setNormal(0f, 1f, 0f);
    }

    /** The number of cells that are not {@link #OFF}. */
    public static int litCells(byte[] plate) {
        int n = 0;
        // Counts BODY and CORE cells alike.
        for (byte b : plate) if (b != OFF) n++;
        return n;
    }

}
