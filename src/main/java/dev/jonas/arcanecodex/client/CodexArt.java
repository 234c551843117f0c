package dev.jonas.arcanecodex.client;

import dev.jonas.arcanecodex.ArcaneCodex;
import dev.jonas.arcanecodex.codex.CodexChapter;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiPredicate;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * CODE-DRAWN CODEX ARTWORK — each chapter gets a carved plate and an animated
 * paper texture, painted straight into the UI with plain fills instead of
 * texture assets.
 *
 * Every chapter maps to a Theme (heading, accent and dim colours plus its
 * plate and paper style); chapters without a theme fall back to foundations.
 *
 * The paper textures are driven by millis alone, so they animate smoothly and
 * hold still when the clock does.
 */
@OnlyIn(Dist.CLIENT)
public final class CodexArt {

    private CodexArt() { throw new AssertionError("no instances"); }

    public enum Plate { STONES, RIFT, DOME, TOMB, SUN, SANCTUM, WELL }
    public enum Paper { AGED, FRACTURE, EMBERS, DUST, MOTES, LATTICE }

    /** The colours, plate and paper style of one chapter. */
    public record Theme(int heading, int accent, int dim, Plate plate, Paper paper) {}

    private static final Map<ResourceLocation, Theme> THEMES =
            new LinkedHashMap<>(); static {
        theme("foundations",      0xFF3A2A16, 0xFF6A5333, 0xFFA08E6C, Plate.STONES,  Paper.AGED);
        theme("rift",             0xFF46127A, 0xFF7B2ABF, 0xFFB183D4, Plate.RIFT,    Paper.FRACTURE);
        theme("force_dome",       0xFF0F4A3E, 0xFF1B7D65, 0xFF7FB8A8, Plate.DOME,    Paper.LATTICE);
        theme("tomb",             0xFF3A1350, 0xFF6B2A8F, 0xFFA97FC0, Plate.TOMB,    Paper.DUST);
        theme("sun_sentinel",     0xFF7A2E05, 0xFFB55A11, 0xFFD3A070, Plate.SUN,     Paper.EMBERS);
        theme("hallowed_ground",  0xFF6B5211, 0xFF9C7A22, 0xFFC9B47A, Plate.SANCTUM, Paper.MOTES);
        theme("wellspring",       0xFF2F2A4E, 0xFF564C86, 0xFF9A90C4, Plate.WELL,    Paper.MOTES);
    }

    private static void theme(String chapter, int h, int a, int d, Plate p, Paper pp) {
        THEMES.put(ArcaneCodex.id(chapter), new Theme(h, a, d, p, pp));
    }

    /** The theme for a chapter — foundations when unknown. */
    public static Theme of(CodexChapter chapter) {
        // The fallback is looked up on every call and depends on the "foundations" entry existing.
        // Without that entry, an unknown chapter gets null.
        return THEMES.getOrDefault(chapter.id(), THEMES.get(ArcaneCodex.id("foundations")));
    }

    /**
     * Paints the chapter's plate, centred on cx, in a band PLATE_H tall
     * starting at y.
     */
    public static void plate(GuiGraphics g, Theme t, int cx, int y) {
        // Plates are laid out around my = y + 32, and their frame runs from my - 30 to my + 31.
        // That puts it at rows y + 2 to y + 62, inside the PLATE_H band of 64.
        int baseY = y + 32;
        // This is an arrow switch statement with no default. A Plate constant added without a case
        // here draws nothing, not even the frame.
        switch (t.plate()) {
            case STONES  -> stones(g, t, cx, baseY);
            case RIFT    -> rift(g, t, cx, baseY);
            case DOME    -> dome(g, t, cx, baseY);
            case TOMB    -> tomb(g, t, cx, baseY);
            case SUN     -> sun(g, t, cx, baseY);
            case SANCTUM -> sanctum(g, t, cx, baseY);
            case WELL    -> well(g, t, cx, baseY);
        }
    }

    /**
     * Paints the chapter's paper texture over the given area. The animation is
     * driven by millis alone, so a page whose clock holds still stays put.
     *
     * @param seed varies the pattern, so two pages don't drift identically
     */
    public static void paper(GuiGraphics g, Theme t, int x, int y, int w, int h,
                             long millis, int seed) {
        // As with plates, a Paper constant added without a case paints no texture at all.
        switch (t.paper()) {
            case AGED    -> aged(g, t, x, y, w, h, millis, seed);
            case FRACTURE -> fracture(g, t, x, y, w, h, millis, seed);
            case EMBERS  -> embers(g, t, x, y, w, h, millis, seed);
            case DUST    -> dust(g, t, x, y, w, h, millis, seed);
            case MOTES   -> motes(g, t, x, y, w, h, millis, seed);
            case LATTICE -> lattice(g, t, x, y, w, h, millis, seed);
        }
    }

    // ── plate: the well ────────────────────────────────────────────────────

    private static void well(GuiGraphics g, Theme t, int cx, int my) {
        int L = cx - PLATE_HW, T = my - 30, R = cx + PLATE_HW, B = my + 31;
        cartouche(g, L, T, R, B, t.heading(), t.dim());
        int ground = my + 2;
        hLine(g, L + 7, R - 7, ground, t.heading());
        hatch(g, L + 7, ground + 1, R - 7, B - 7, t.dim(), 5, null);
        // the shaft sunk below ground
        vLine(g, cx - 5, ground + 1, B - 9, t.accent());
        vLine(g, cx + 5, ground + 1, B - 9, t.accent());
        hLine(g, cx - 5, cx + 5, B - 9, t.accent());
        // the water standing in it
        int wy = ground + 8;
        g.fill(cx - 4, wy, cx + 5, B - 9, t.dim());
        hLine(g, cx - 4, cx + 4, wy, t.heading());
        // the well head, and the column rising out of it, narrowing as it climbs
        g.fill(cx - 5, ground - 4, cx + 6, ground, t.dim());
        line(g, cx - 6, ground, cx - 10, ground - 4, t.accent());
        line(g, cx + 6, ground, cx + 10, ground - 4, t.accent());
        // The half-width is 7 for the first five rows and shrinks to 1 by i = 30. With ground at
        // my + 2, the top row is my - 33, above the frame top.
        for (int i = 0; i <= 30; i++) {
            int py = ground - 5 - i;
            if (py < T - 6) break;
            int half = Math.max(1, 7 - i / 5);
            g.fill(cx - half, py, cx - half + 1, py + 1, t.accent());
            g.fill(cx + half, py, cx + half + 1, py + 1, t.accent());
            // Pixels on the axis alternate three on and three off.
            if (i / 3 % 2 == 0) g.fill(cx, py, cx + 1, py + 1, t.heading());
        }
        // three pulses travelling up the column
        for (int[] ring : new int[][]{{8, 6}, {17, 4}, {26, 2}}) {
            int py = ground - 5 - ring[0];
            if (py >= T - 6) hLine(g, cx - ring[1], cx + ring[1], py, t.heading());
        }
    }

    // ── paper: time-gated textures ─────────────────────────────────────────

    private static void aged(GuiGraphics g, Theme t, int x, int y, int w, int h,
                             long millis, int seed) {
        // A few fixed blemishes at seeded positions; they never move.
        for (int i = 0; i < 14; i++) {
            // The width and height must both exceed 8; a size of exactly 8 makes the % throw
            // ArithmeticException. Positions depend only on seed and index, and the blemish size
            // is 1 or 2 pixels.
            int px = x + 4 + (hash(seed, i, 1) % (w - 8));
            int py = y + 4 + (hash(seed, i, 2) % (h - 8));
            int s = 1 + hash(seed, i, 3) % 2;
            g.fill(px, py, px + s, py + s, alpha(t.dim(), 0.20f));
        }
    }

    private static void fracture(GuiGraphics g, Theme t, int x, int y, int w, int h,
                                 long millis, int seed) {
        // A jagged vertical crack whose segments slip sideways in step with millis.
        int crack = x + w / 2 + (seed == 0 ? -34 : 30);
        long beat = millis / 90;
        for (int i = 0; i < h - 8; i++) {
            int py = y + 4 + i;
            // JAG values of -3..4 doubled give a sideways offset of -6..8 pixels. seed * 7 shifts
            // the pattern so that seeded pages differ.
            int wob = JAG[Math.floorMod(i + seed * 7, JAG.length)] * 2;
            int sx = crack + wob;
            // Two in every seven three-row bands shift one pixel right. The bands advance one step
            // per 90 ms beat.
            int lit = Math.floorMod(beat + i / 3, 7) < 2 ? 1 : 0;
            g.fill(sx + lit, py, sx + lit + 1, py + 1, alpha(t.dim(), 0.35f));
            // One row in nine glints, and the glinting row moves one step per beat, so the full
            // cycle is 9 * 90 = 810 ms.
            if (i % 9 == Math.floorMod(beat, 9))   // a few brighter glints at a time
                g.fill(sx + lit - 2, py, sx + lit + 3, py + 1, alpha(t.accent(), 0.22f));
        }
    }

    private static void embers(GuiGraphics g, Theme t, int x, int y, int w, int h,
                               long millis, int seed) {
        // Breathing char at the edges — continuous and slow, like a banked fire.
        double breathe = 0.5 + 0.5 * Math.sin(millis / 900.0 + seed);
        // The cast truncates, so reach is 3 or 4 and reaches 5 only when breathe is exactly 1.
        int reach = 3 + (int) (breathe * 2);
        // Alpha swings between 0.16 and 0.24 over one sine period of about 5.65 s.
        int cA = alpha(t.heading(), 0.16f + 0.08f * (float) breathe);
        int cB = alpha(t.accent(), 0.13f);
        // The four bands overlap in the corners, so corners receive two translucent layers.
        g.fill(x, y, x + w, y + reach, cA);
        g.fill(x, y + h - reach, x + w, y + h, cA);
        g.fill(x, y, x + reach, y + h, cA);
        g.fill(x + w - reach, y, x + w, y + h, cA);
        // A frayed edge along the top and bottom char, stepping through the
        // jitter table over time.
        long step = millis / 140;
        for (int i = 0; i < w - 6; i += 2) {
            int bite = JIT[Math.floorMod(i / 2 + step + seed, JIT.length)];
            g.fill(x + 3 + i, y + reach + bite, x + 5 + i, y + reach + bite + 1, cB);
            int tail = JIT[Math.floorMod(i / 2 - step + seed * 3, JIT.length)];
            g.fill(x + 3 + i, y + h - reach - tail - 1, x + 5 + i, y + h - reach - tail, cB);
        }
        // Sparks rise from the bottom, each looping over its own lifetime, fading
        // in quickly and out slowly.
        for (int i = 0; i < 9; i++) {
            // Lifetimes are 1600..2499 ms. The 733 ms offsets stagger the sparks, and floorMod
            // keeps age non-negative even for negative millis.
            long life = 1600 + hash(seed, i, 5) % 900;
            long born = i * 733L;
            long age = Math.floorMod(millis + born, life);
            float k = (float) age / life;                       // 0 = birth, 1 = gone
            // The width must exceed 12 for the same reason as in aged.
            int baseX = x + 6 + hash(seed, i, 6) % (w - 12);
            int px = baseX + (int) (Math.sin(millis / 420.0 + i) * 3);
            int py = y + h - 5 - (int) (k * (h - 22));
            // The spark fades in linearly over the first 12% of its life, then falls with 1 - k.
            // For example, k = 0.06 gives 0.55 * 0.94 * 0.5 ≈ 0.26.
            float a = 0.55f * (1f - k) * (k < 0.12f ? k / 0.12f : 1f);
            g.fill(px, py, px + 1, py + 1, alpha(t.accent(), a));
            if (k < 0.4f)                                        // a hot tail while young
                g.fill(px, py + 1, px + 1, py + 2, alpha(t.heading(), a * 0.5f));
        }
    }

    private static void dust(GuiGraphics g, Theme t, int x, int y, int w, int h,
                             long millis, int seed) {
        // Grit settling slowly downward, wobbling a little sideways.
        for (int i = 0; i < 16; i++) {
            // Grit takes 5200..8599 ms to fall, so it settles much more slowly than motes or
            // sparks.
            long life = 5200 + hash(seed, i, 7) % 3400;
            long age = Math.floorMod(millis + i * 611L, life);
            float k = (float) age / life;
            int baseX = x + 4 + hash(seed, i, 8) % (w - 8);
            int px = baseX + (int) (Math.sin(millis / 1600.0 + i * 2) * 2);
            int py = y + 3 + (int) (k * (h - 8));
            // At mid-fall (k = 0.5) alpha is 0.34. At k = 0 or k = 1 it is 0.34 * 0.3 ≈ 0.10.
            float a = 0.34f * (1f - Math.abs(k - 0.5f) * 1.4f);   // faint at both ends of the fall
            g.fill(px, py, px + 1, py + 1, alpha(t.dim(), a));
        }
    }

    private static void motes(GuiGraphics g, Theme t, int x, int y, int w, int h,
                              long millis, int seed) {
        // A faint wash over the page at the start of each cycle, while motes
        // drift upward and fade.
        long cycle = 4000L;
        // The wash covers only the first 400 ms of each 4 s cycle, with its alpha falling from
        // 0.10 to 0.
        float inhale = (float) Math.floorMod(millis, cycle) / cycle;
        if (inhale < 0.10f) {
            float wash = 1f - inhale / 0.10f;
            g.fill(x, y, x + w, y + h, alpha(t.dim(), 0.10f * wash));
        }
        for (int i = 0; i < 12; i++) {
            long life = 3000 + hash(seed, i, 9) % 1800;
            long age = Math.floorMod(millis + i * 497L, life);
            float k = (float) age / life;
            int baseX = x + 5 + hash(seed, i, 10) % (w - 10);
            int px = baseX + (int) (Math.sin(millis / 700.0 + i) * 2);
            int py = y + h - 4 - (int) (k * (h - 10));
            g.fill(px, py, px + 1, py + 1, alpha(t.accent(), 0.40f * (1f - k)));
        }
    }

    private static void lattice(GuiGraphics g, Theme t, int x, int y, int w, int h,
                                long millis, int seed) {
        // Diagonal lattice strokes in the margins, pulsing in strength and spacing.
        double slide = 0.5 + 0.5 * Math.sin(millis / 1100.0 + seed * 1.7);
        int aFront = alpha(t.dim(), 0.13f + 0.10f * (float) slide);
        // As with reach in embers, truncation gives a period of 5 or 6. The period is always at
        // least 5, so the margin loops always advance.
        int period = 5 + (int) (slide * 2);
        for (int i = 0; i < h; i += period) {           // left and right margins
            line(g, x, y + i, x + 7, y + i + period / 2, aFront);
            line(g, x + w - 8, y + i + period / 2, x + w - 1, y + i, aFront);
        }
        for (int i = 0; i < w; i += period) {           // top and bottom margins
            line(g, x + i, y, x + i + period / 2, y + 6, aFront);
            line(g, x + i + period / 2, y + h - 7, x + i, y + h - 1, aFront);
        }
    }

    private static int alpha(int argb, float a) {
        // a is clamped to 0..1 and replaces the colour's own alpha byte. For example, 0.20 becomes
        // 51.
        int ai = Math.round(Math.max(0f, Math.min(1f, a)) * 255f);
        return (ai << 24) | (argb & 0x00FFFFFF);
    }

    /**
     * Multiplications wrap in int arithmetic and the same inputs always give the same value. The
     * final mask keeps the result non-negative, so "% n" yields 0..n-1 for any positive n.
     */
    private static int hash(int seed, int i, int salt) {   // cheap int mix (xorshift-ish)
        int v = seed * 73856093 ^ i * 19349663 ^ salt * 83492791;
        v ^= v >>> 13; v *= 0x5bd1e995; v ^= v >>> 15;
        return v & 0x7fffffff;
    }

    /**
     * Indexes always go through floorMod of the table length, so the table can change length
     * freely. Entries become pixel offsets of 0..4.
     */
    private static final int[] JIT = {0, 2, 1, 3, 0, 2, 4, 1, 0, 3, 1, 2, 0, 4, 2, 1, 3, 0, 2, 1, 0, 3, 1, 2, 4, 0, 1, 3, 0, 2};   // discrete steps the frayed edges choose from
    private static final int[] JAG = {0, 2, -1, 3, -2, 1, 4, -3, 0, 2, -1, 1, 3, -2, 0, 1, -3, 2, 0, -1, 2, 3, -2, 1, 0, -1, 2, -3, 1, 0}; // per-row sideways offsets for jagged cracks

    public static final int PLATE_H = 64;
    /** Half the width of a plate, measured from its centre. */
    private static final int PLATE_HW = 66;

    // ── plates ─────────────────────────────────────────────────────────────

    private static void stones(GuiGraphics g, Theme t, int cx, int my) {
        // a row of piers on dressed ground, with a dashed arch over the centre
        int L = cx - PLATE_HW, T = my - 30, R = cx + PLATE_HW, B = my + 31;
        cartouche(g, L, T, R, B, t.heading(), t.dim());

        int ground = B - 13;
        hLine(g, L + 7, R - 7, ground, t.heading());
        hatch(g, L + 7, ground + 1, R - 7, B - 4, t.dim(), 3, null);
        // small piers either side of the centre
        for (int i = -4; i <= 4; i++) {
            if (i == 0) continue;
            // The outermost piers sit at cx ± 52, and their caps reach cx ± 57, inside the inner
            // frame at cx ± 63.
            plinth(g, t, cx + i * 13, ground, 5, 3, 7);
        }
        // the larger central pier
        plinth(g, t, cx, ground, 7, 5, 13);

        // the dashed arch over the central pier
        int crown = ground - 42;
        // leg equals span, so the ticks sit on the arch legs and stick three pixels outward from
        // each.
        int leg = 15, span = 15;
        dashV(g, cx - span, crown, ground - 16, t.accent(), 3, 2);
        dashV(g, cx + span, crown, ground - 16, t.accent(), 3, 2);
        dashH(g, cx - span, cx + span + 1, crown, t.accent(), 3, 2);
        // short ticks cut into its legs
        for (int k = 1; k <= 2; k++) {
            int vy = crown + k * 9;
            g.fill(cx - leg - 2, vy, cx - leg + 1, vy + 1, t.dim());
            g.fill(cx + leg, vy, cx + leg + 3, vy + 1, t.dim());
        }
        // a dotted plumb line from the frame down to the arch
        dashV(g, cx, T + 5, crown, t.dim(), 1, 3);
    }

    /** A single pier: a filled shaft with outlined sides, topped by a two-tone cap. */
    private static void plinth(GuiGraphics g, Theme t, int px, int ground, int cap, int shaft, int h) {
        // Because the fill end is exclusive, the +1 makes the shaft 2 * shaft + 1 pixels wide,
        // centred on px.
        g.fill(px - shaft, ground - h, px + shaft + 1, ground, t.dim());
        vLine(g, px - shaft, ground - h, ground, t.accent());
        vLine(g, px + shaft, ground - h, ground, t.accent());
        g.fill(px - cap, ground - h - 2, px + cap + 1, ground - h, t.accent());
        g.fill(px - cap, ground - h - 3, px + cap + 1, ground - h - 2, t.heading());
    }

    private static void rift(GuiGraphics g, Theme t, int cx, int my) {
        // two slabs split by a jagged crack, their hatching running opposite ways
        int L = cx - PLATE_HW, T = my - 30, R = cx + PLATE_HW, B = my + 31;
        cartouche(g, L, T, R, B, t.heading(), t.dim());

        // crack path: a jagged diagonal across the plate
        int top = T + 6, bot = B - 6;
        // leftOf accepts every pixel in rows outside top..bot, while rightOf rejects them, so
        // those rows get only the left grain. Both masks leave three pixels clear on each side of
        // the seam for the edge lines drawn below.
        BiPredicate<Integer, Integer> leftOf = (x, y) ->
                y < top || y >= bot || x < seam(L, top, bot, y) - 3;
        BiPredicate<Integer, Integer> rightOf = (x, y) ->
                y >= top && y < bot && x > seam(L, top, bot, y) + 3;
        hatch(g, L + 5, T + 5, R - 5, B - 5, t.dim(), 4, leftOf);        // left slab
        hatchBack(g, L + 5, T + 5, R - 5, B - 5, t.dim(), 4, rightOf);   // right slab, grain reversed

        for (int y = top; y < bot; y++) {
            int x = seam(L, top, bot, y);
            g.fill(x - 3, y, x - 2, y + 1, t.accent());
            g.fill(x + 3, y, x + 4, y + 1, t.accent());
            g.fill(x, y, x + 1, y + 1, t.heading());   // the seam itself
        }
        // loose fragments placed relative to the crack
        for (int[] f : new int[][]{{-9, -11}, {11, -6}, {-13, 8}, {9, 13}, {16, 1}, {-17, -2}}) {
            int py = my + f[1];
            int fx = py >= top && py < bot ? seam(L, top, bot, py) : cx;
            g.fill(fx + f[0], py, fx + f[0] + 1, py + 1, t.accent());
        }
    }

    /** The rift's crack at row y: a diagonal across the plate with a jagged offset. */
    private static int seam(int left, int top, int bot, int y) {
        // With the standard frame, bot - top is 49 rows. The seam runs from L + 34 at the top row
        // to L + 34 + 48*60/49 = L + 92 at the last row, and JAG adds a jag of -3..4 pixels.
        int inset = 34;
        // This keeps the division defined when the band has no rows.
        int span = Math.max(1, bot - top);
        return left + inset + ((y - top) * 60) / span
                + JAG[Math.floorMod(y - top, JAG.length)];
    }

    private static void dome(GuiGraphics g, Theme t, int cx, int my) {
        // a dome of force over the ground, with spokes, an inner shell and a stepped base
        int L = cx - PLATE_HW, T = my - 30, R = cx + PLATE_HW, B = my + 31;
        cartouche(g, L, T, R, B, t.heading(), t.dim());

        int ground = B - 16;
        int span = 30;
        hLine(g, L + 7, R - 7, ground, t.heading());
        hatch(g, L + 7, ground + 1, R - 7, ground + 5, t.dim(), 4, null);
        // the boundary: a doubled half-circle
        arc(g, cx, ground, span, t.accent(), 0, 180, 2);
        arc(g, cx, ground - 1, span, t.accent(), 0, 180, 2);
        // spokes from near the centre out to the rim
        for (int k = 1; k <= 7; k++) {
            // k = 1..7 gives seven spokes 22.5 degrees apart, leaving out the two ends on the
            // ground line. cx minus cos matches arc's left-to-right angles.
            double a = Math.PI * k / 8.0;
            int rx = cx - (int) (Math.cos(a) * span), ry = ground - (int) (Math.sin(a) * span);
            line(g, cx - (int) (Math.cos(a) * 4), ground - 3, rx, ry, t.dim());
        }
        // an inner shell, braced to the rim by slanted struts
        int inner = span - 11;
        arc(g, cx, ground, inner, t.dim(), 0, 180, 3);
        for (int k = 1; k <= 7; k++) {
            double a = Math.PI * k / 8.0, b = Math.PI * (k + 1) / 8.0;
            // Each strut joins the inner shell at angle k to the rim one step further at k + 1,
            // which makes it slant. The last strut lands on the rim's right end.
            line(g, cx - (int) (Math.cos(a) * inner), ground - (int) (Math.sin(a) * inner),
                    cx - (int) (Math.cos(b) * span), ground - (int) (Math.sin(b) * span), t.dim());
        }
        // a stepped mound at the centre, narrowing upward
        for (int i = 0; i < 4; i++) {
            // Half-widths 4, 3, 2, 1 give rows 9, 7, 5 and 3 pixels wide, stepping up two rows at
            // a time.
            int w = 4 - i, dy = -2 * i;
            g.fill(cx - w, ground + dy - 1, cx + w + 1, ground + dy, t.accent());
        }
        // the core on top of it
        g.fill(cx - 1, ground - 9, cx + 2, ground - 6, t.heading());
        // the dome's width, marked below it
        arrowH(g, cx - span, cx + span + 1, B - 8, t.dim());
    }

    private static void tomb(GuiGraphics g, Theme t, int cx, int my) {
        // a coffin with a figure painted on its lid
        int L = cx - PLATE_HW, T = my - 30, R = cx + PLATE_HW, B = my + 31;
        cartouche(g, L, T, R, B, t.heading(), t.dim());

        int top = my - 22, bot = my + 22, shoulder = top + 13;
        int neck = 11, hip = 19, foot = 8;
        hatch(g, cx - hip, top, cx + hip + 1, bot, t.dim(), 3, (x, y) ->
                Math.abs(x - cx) <= coffinHalf(y, top, shoulder, bot, neck, hip, foot));
        for (int y = top; y < bot; y++) {
            int half = coffinHalf(y, top, shoulder, bot, neck, hip, foot);
            g.fill(cx - half, y, cx - half + 1, y + 1, t.accent());
            g.fill(cx + half, y, cx + half + 1, y + 1, t.accent());
        }
        hLine(g, cx - neck, cx + neck + 1, top, t.accent());   // head end of the lid
        hLine(g, cx - foot, cx + foot + 1, bot - 1, t.accent());

        // the figure on the lid: a head and torso over a dashed centre line
        int headY = my - 2;
        dashV(g, cx, top + 2, bot - 2, t.heading(), 3, 3);
        disc(g, cx, headY, 5, t.heading());
        g.fill(cx - 2, headY, cx + 3, headY + 9, t.heading());  // torso
        // corner brackets framing the coffin
        for (int sx : new int[]{-1, 1})
            for (int sy : new int[]{-1, 1}) {
                int x = cx + sx * 23, y = my + sy * 14;
                hLine(g, x, x + sx * 5, y, t.accent());
                vLine(g, x, y, y + sy * 5, t.accent());
            }
    }

    /**
     * The half-width widens from 11 at the head to 19 at the shoulder over 13 rows, then narrows
     * toward 8. Integer division leaves the last row at a half-width of 9.
     */
    private static int coffinHalf(int y, int top, int shoulder, int bot, int neck, int hip, int foot) {
        if (y < shoulder)   // widening from the head end out to the shoulders
            return neck + (hip - neck) * (y - top) / Math.max(1, shoulder - top);
        return hip + (foot - hip) * (y - shoulder) / Math.max(1, bot - shoulder);
    }

    private static void sun(GuiGraphics g, Theme t, int cx, int my) {
        // a rayed sun above a dashed orbit, linked to two markers on it
        int L = cx - PLATE_HW, T = my - 30, R = cx + PLATE_HW, B = my + 31;
        cartouche(g, L, T, R, B, t.heading(), t.dim());
        int orbitY = my + 19, orbitRx = 50, orbitRy = 9;
        ellipse(g, cx, orbitY, orbitRx, orbitRy, t.accent(), true);

        int sy = my - 7;
        disc(g, cx, sy, 11, t.dim());
        hatch(g, cx - 11, sy - 11, cx + 12, sy + 12, t.accent(), 3,
                (x, y) -> (x - cx) * (x - cx) + (y - sy) * (y - sy) <= 121);   // hatching clipped to the disc
        ring(g, cx, sy, 11, t.accent(), 2);
        ring(g, cx, sy, 12, t.heading(), 3);                      // the outer rim
        disc(g, cx, sy, 4, t.heading());                          // the bright core
        for (int k = 0; k < 16; k++) {                            // sixteen rays, long and short in turn
            double a = 2 * Math.PI * k / 16.0;
            // Rays start at radius 14, just outside the rim at 12.
            int reach = (k % 2 == 0) ? 23 : 18;
            line(g, cx + (int) (Math.cos(a) * 14), sy + (int) (Math.sin(a) * 14),
                    cx + (int) (Math.cos(a) * reach), sy + (int) (Math.sin(a) * reach), t.accent());
        }
        // two cross-shaped markers on the orbit, each linked back to the sun
        for (int deg : new int[]{25, 158}) {                       // right and left, below the sun
            double a = Math.toRadians(deg);                        // (screen: 270 deg = up)
            int tx = cx + (int) (Math.cos(a) * orbitRx), ty = orbitY + (int) (Math.sin(a) * orbitRy);
            // The link leaves the sun 15 pixels out horizontally and 10 vertically, and ends 4
            // pixels above the marker's centre.
            line(g, cx + (int) (Math.cos(a) * 15), sy + (int) (Math.sin(a) * 10), tx, ty - 4, t.dim());
            hLine(g, tx - 5, tx + 6, ty, t.heading());             // crossguard
            vLine(g, tx, ty - 5, ty + 6, t.heading());
        }
    }

    private static void sanctum(GuiGraphics g, Theme t, int cx, int my) {
        // a bell hung from a beam between two pillars, above a ring of stones
        int L = cx - PLATE_HW, T = my - 30, R = cx + PLATE_HW, B = my + 31;
        cartouche(g, L, T, R, B, t.heading(), t.dim());

        // the two pillars, each with a brace toward the centre
        int topY = T + 8, baseY = my + 16;
        for (int dx : new int[]{-32, 32}) {
            int pillarX = cx + dx;
            g.fill(pillarX - 2, topY, pillarX + 3, baseY, t.dim());
            vLine(g, pillarX - 2, topY, baseY, t.accent());
            vLine(g, pillarX + 2, topY, baseY, t.accent());
            line(g, pillarX + (dx < 0 ? 6 : -6), topY + 4, pillarX + (dx < 0 ? 1 : -1), topY + 12, t.accent());
        }
        // The beam spans cx ± 34, which is flush with the outer sides of both pillars.
        g.fill(cx - 34, topY, cx + 35, topY + 3, t.accent());   // the beam across them
        g.fill(cx - 34, topY, cx + 35, topY + 1, t.heading());  // its bright top edge

        // the bell, hung from a small ring
        int hub = topY + 5;
        ring(g, cx, hub - 2, 3, t.accent(), 4);                         // hanging ring
        // Seventeen rows are used, ending 33 pixels wide. The lip below is 35 pixels wide,
        // overhanging by one pixel on each side.
        int[] row = {3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 8, 8, 9, 10, 12, 14, 16};
        for (int i = 0; i < row.length; i++) {                          // bell profile, widening downward
            int w = row[i], yy = hub + i;
            g.fill(cx - w, yy, cx + w + 1, yy + 1, t.dim());
            g.fill(cx - w, yy, cx - w + 1, yy + 1, t.accent());         // outline
            g.fill(cx + w, yy, cx + w + 1, yy + 1, t.accent());
        }
        // With the standard layout, keel is my. The falling dashes below therefore cover only rows
        // my + 11 and my + 12.
        int keel = hub + row.length;
        g.fill(cx - 17, keel, cx + 18, keel + 2, t.heading());  // the bell's lip
        g.fill(cx - 1, keel + 2, cx + 2, keel + 5, t.accent()); // the clapper's stem
        disc(g, cx, keel + 6, 3, t.heading());
        // the ring on the ground, notched with standing stones
        int ringY = my + 22;
        ellipse(g, cx, ringY, 42, 7, t.accent(), false);
        for (int k = 0; k < 16; k++) {
            double a = Math.PI * 2 * k / 16.0;
            int rx = cx + (int) (Math.cos(a) * 42), ry = ringY + (int) (Math.sin(a) * 7);
            g.fill(rx, ry - 2, rx + 1, ry + 3, t.dim());
        }
        // dashed lines falling from the bell toward the ring
        for (int dx : new int[]{-20, 0, 20}) dashV(g, cx + dx, keel + 11, ringY - 8, t.dim(), 2, 3);
    }

    // ── primitives ─────────────────────────────────────────────────────────

    private static void hLine(GuiGraphics g, int x0, int x1, int y, int c) {
        // fill treats its end as exclusive, so x1 itself is never painted, and equal ends draw
        // nothing. min/max accepts the ends in either order.
        g.fill(Math.min(x0, x1), y, Math.max(x0, x1), y + 1, c);
    }

    private static void vLine(GuiGraphics g, int x, int y0, int y1, int c) {
        g.fill(x, Math.min(y0, y1), x + 1, Math.max(y0, y1), c);
    }

    private static void box(GuiGraphics g, int x0, int y0, int x1, int y1, int c) {
        // x1 and y1 are exclusive, so the right and bottom edges sit on x1 - 1 and y1 - 1.
        hLine(g, x0, x1, y0, c); hLine(g, x0, x1, y1 - 1, c);
        vLine(g, x0, y0, y1, c); vLine(g, x1 - 1, y0, y1, c);
    }

    /** A double frame with short diagonal marks in its corners. */
    private static void cartouche(GuiGraphics g, int x0, int y0, int x1, int y1, int c, int dim) {
        box(g, x0, y0, x1, y1, c);
        box(g, x0 + 3, y0 + 3, x1 - 3, y1 - 3, dim);
        // Each diagonal runs five pixels from an outer corner toward the inner frame's corner,
        // three pixels in.
        for (int[] corner : new int[][]{{x0, y0, 1, 1}, {x1 - 1, y0, -1, 1}, {x0, y1 - 1, 1, -1}, {x1 - 1, y1 - 1, -1, -1}}) {
            for (int k = 0; k < 5; k++) {
                g.fill(corner[0] + k * corner[2], corner[1] + k * corner[3],
                        corner[0] + k * corner[2] + 1, corner[1] + k * corner[3] + 1, c);
            }
        }
    }

    private static void dashH(GuiGraphics g, int x0, int x1, int y, int c, int on, int gap) {
        // on + gap must be positive or the loop never ends. The last dash is clipped at x1.
        for (int x = x0; x < x1; x += on + gap) g.fill(x, y, Math.min(x + on, x1), y + 1, c);
    }

    private static void dashV(GuiGraphics g, int x, int y0, int y1, int c, int on, int gap) {
        for (int y = y0; y < y1; y += on + gap) g.fill(x, y, x + 1, Math.min(y + on, y1), c);
    }

    /** Diagonal hatching running down-right, masked by an optional predicate. */
    private static void hatch(GuiGraphics g, int x0, int y0, int x1, int y1, int c, int step,
                              BiPredicate<Integer, Integer> keep) {
        // d starts at minus the height so that diagonals entering from below the top-left corner
        // still cover the lower-left triangle. The x >= x0 test drops the part of each diagonal
        // that lies outside the box.
        for (int d = -(y1 - y0); d < (x1 - x0); d += step) {
            int x = x0 + d, y = y0;
            while (x < x1 && y < y1) {
                if (x >= x0 && (keep == null || keep.test(x, y))) g.fill(x, y, x + 1, y + 1, c);
                x++; y++;
            }
        }
    }

    private static void hatchBack(GuiGraphics g, int x0, int y0, int x1, int y1, int c, int step,
                                  BiPredicate<Integer, Integer> keep) {
        // d runs to width + height so that diagonals starting right of x1 still reach the
        // lower-right triangle. The x < x1 test clips them back into the box.
        for (int d = 0; d < (x1 - x0) + (y1 - y0); d += step) {
            int x = x0 + d, y = y0;
            while (x >= x0 && y < y1) {
                if (x < x1 && (keep == null || keep.test(x, y))) g.fill(x, y, x + 1, y + 1, c);
                x--; y++;
            }
        }
    }

    /**
     * Each head grows from a single pixel at the end to five pixels tall two columns in, so the
     * arrow points outward.
     */
    private static void arrowH(GuiGraphics g, int x0, int x1, int y, int c) {
        hLine(g, x0, x1, y, c);
        for (int k = 0; k < 3; k++) {
            g.fill(x0 + k, y - k, x0 + k + 1, y + k + 1, c);
            g.fill(x1 - 1 - k, y - k, x1 - k, y + k + 1, c);
        }
    }

    private static void line(GuiGraphics g, int x0, int y0, int x1, int y1, int c) {
        int dx = Math.abs(x1 - x0), dy = -Math.abs(y1 - y0);
        int sx = x0 < x1 ? 1 : -1, sy = y0 < y1 ? 1 : -1, err = dx + dy;
        // Bresenham stepping is capped at 512 pixels. A longer line stops short rather than
        // looping.
        for (int guard = 0; guard < 512; guard++) {
            g.fill(x0, y0, x0 + 1, y0 + 1, c);
            if (x0 == x1 && y0 == y1) return;
            int e2 = 2 * err;
            if (e2 >= dy) { err += dy; x0 += sx; }
            if (e2 <= dx) { err += dx; y0 += sy; }
        }
    }

    /**
     * Pixels are dropped in runs of two, two on and two off. The max(1, ...) keeps a zero-length
     * line drawing its single point.
     */
    private static void dashedLine(GuiGraphics g, int x0, int y0, int x1, int y1, int c) {
        int steps = Math.max(Math.abs(x1 - x0), Math.abs(y1 - y0));
        for (int i = 0; i <= steps; i++) {
            if ((i / 2) % 2 == 1) continue;
            int x = x0 + (x1 - x0) * i / Math.max(1, steps);
            int y = y0 + (y1 - y0) * i / Math.max(1, steps);
            g.fill(x, y, x + 1, y + 1, c);
        }
    }

    /**
     * Angle 0 is at the left (cx - r), 90 is straight up, and 180 is at the right. toDeg is
     * inclusive and step is in degrees.
     */
    private static void arc(GuiGraphics g, int cx, int cy, int r, int c, int fromDeg, int toDeg, int step) {
        for (int i = fromDeg; i <= toDeg; i += step) {
            double a = Math.toRadians(i);
            int x = cx - (int) Math.round(Math.cos(a) * r);   // our angles run left-to-right over the top
            int y = cy - (int) Math.round(Math.sin(a) * r);
            g.fill(x, y, x + 1, y + 1, c);
        }
    }

    private static void ellipse(GuiGraphics g, int cx, int cy, int rx, int ry, int c, boolean dashed) {
        for (int i = 0; i < 360; i += 2) {
            if (dashed && (i / 6) % 2 == 1) continue;
            double a = Math.toRadians(i);
            int x = cx + (int) Math.round(Math.cos(a) * rx);
            int y = cy + (int) Math.round(Math.sin(a) * ry);
            g.fill(x, y, x + 1, y + 1, c);
        }
    }

    /**
     * dashDeg is the angular spacing between dots and must be positive.
     */
    private static void ring(GuiGraphics g, int cx, int cy, int r, int c, int dashDeg) {
        for (int i = 0; i < 360; i += dashDeg) {
            double a = Math.toRadians(i);
            int x = cx + (int) Math.round(Math.cos(a) * r);
            int y = cy + (int) Math.round(Math.sin(a) * r);
            g.fill(x, y, x + 1, y + 1, c);
        }
    }

    private static void disc(GuiGraphics g, int cx, int cy, int r, int c) {
        for (int y = -r; y <= r; y++) {
            int half = (int) Math.round(Math.sqrt(Math.max(0, r * r - y * y)));
            g.fill(cx - half, cy + y, cx + half + 1, cy + y + 1, c);
        }
    }

    /**
     * Eight points start straight up and alternate between the full radius and 0.72 of it, making
     * a star outline. The box sits 21 pixels square on the centre.
     */
    public static void altarRing(GuiGraphics g, Theme t, int cx, int cy, int radius) {
        int[] x = new int[8], y = new int[8];
        for (int i = 0; i < 8; i++) {
            double a = -Math.PI / 2 + Math.PI * 2 * i / 8.0;
            double r = i % 2 == 0 ? radius : radius * 0.72;
            x[i] = cx + (int) Math.round(Math.cos(a) * r);
            y[i] = cy + (int) Math.round(Math.sin(a) * r);
        }
        for (int i = 0; i < 8; i++) line(g, x[i], y[i], x[(i + 1) % 8], y[(i + 1) % 8], t.dim());
        for (int i = 0; i < 8; i++) dashedLine(g, cx, cy, x[i], y[i], t.dim());
        box(g, cx - 10, cy - 10, cx + 11, cy + 11, t.accent());
    }

    public static void pedestal(GuiGraphics g, Theme t, int x, int y) {
        // The frame spans x - 2 to x + 17, leaving a two-pixel margin around a 16 by 16 area at x,
        // y.
        g.fill(x - 2, y - 2, x + 18, y + 18, alpha(t.dim(), 0.30f));
        box(g, x - 2, y - 2, x + 18, y + 18, t.accent());
    }
}
