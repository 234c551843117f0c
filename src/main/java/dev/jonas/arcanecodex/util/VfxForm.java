package dev.jonas.arcanecodex.util;

import dev.jonas.arcanecodex.entity.MagicCircleEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * The SHAPES an effect is drawn in — rings, circles, lattices, columns — and the small formations
 * built around them (hand-flare preludes, rune circles). Shapes compose from {@link Vfx}
 * primitives; beams from {@link VfxBeam}.
 */
public final class VfxForm {
    private VfxForm() {}

    /**
     * An expanding ring of light at world {@code at}; its radius runs {@code from}→{@code to}
     * over {@code life} ticks.
     */
    public static void shockwave(Level level, Vec3 at, Vfx.Palette palette,
                                 float from, float to, int life) {
        circle(level, at, palette.body(), from, to, life, MagicCircleEntity.Style.RING);
    }

    /** A magic-circle sigil at {@code at}, growing from 85% of {@code radius} to {@code radius}. */
    public static void sigil(Level level, Vec3 at, Vfx.Palette palette, float radius, int life) {
        circle(level, at, palette.body(), radius * 0.85f, radius, life, MagicCircleEntity.Style.SIGIL);
    }

    /** A dome at {@code at}, grown from {@code from}→{@code to} over {@code life} ticks. */
    public static void shell(Level level, Vec3 at, Vfx.Palette palette, float from, float to, int life) {
        circle(level, at, palette.body(), from, to, life, MagicCircleEntity.Style.DOME);
    }

    /** Place a {@link MagicCircleEntity} (server side only) — the one primitive shockwave/sigil/shell share. */
    private static void circle(Level level, Vec3 at, int rgb, float from, float to, int life,
                               MagicCircleEntity.Style style) {
        // Calls on the client do nothing, so the circle exists only once the server spawns it.
        if (level.isClientSide) return;
        level.addFreshEntity(new MagicCircleEntity(level, at, rgb, from, to, life, style));
    }

    /** A cage of rings crossing a sphere of {@code radius} at {@code center}, in palette tones. */
    public static void lattice(Level level, Vec3 center, double radius, Vfx.Palette palette,
                               int rings, int life) {
        for (int r = 0; r < rings; r++) {
            // Rings are spread from −0.6 to +0.6 of radius in height. For radius 1 and 3 rings
            // that is y = −0.6, 0, 0.6. Math.max stops 1 ring from dividing by zero and leaves
            // that ring at −0.6 × radius.
            double y = -radius * 0.6 + (radius * 1.2) * r / Math.max(1, rings - 1);
            // rr is the sphere's cross-section radius at height y. The 0.04 floor keeps every ring
            // at least 0.2 wide, even for a tiny radius.
            double rr = Math.sqrt(Math.max(0.04, radius * radius - y * y));
            List<Vec3> path = new ArrayList<>(7);
            // Each ring turns 0.52 rad more than the last, so the hexagon corners don't line up
            // into vertical seams.
            double phase = r * 0.52;
            // Seven points for six sides, because i = 6 repeats i = 0 and closes the loop.
            for (int i = 0; i <= 6; i++) {
                double a = 2 * Math.PI * i / 6.0 + phase;
                path.add(center.add(Math.cos(a) * rr, y, Math.sin(a) * rr));
            }
            // Only the ring at index rings / 2 uses the core colour. With an even count that is
            // the upper of the two middle rings.
            VfxBeam.polyBeam(level, path, r == rings / 2 ? palette.core() : palette.body(), 0.05f, life);
        }
    }

    /** A vertical column from {@code base} to {@code base+height}. */
    public static void column(Level level, Vec3 base, double height, Vfx.Palette palette,
                              float width, int life) {
        VfxBeam.beam(level, base, base.add(0, height, 0), palette.body(), width, life);
    }

    /**
     * The classic cast prelude: a drawn-in halo (particles rushing INTO a point in front of the
     * caster) plus a small glow there. Returns the hand point. Positions are computed from
     * {@code caster} look at call time.
     */
    public static Vec3 handFlare(Level level, LivingEntity caster, Vfx.Palette palette, int spellLevel) {
        float r = Vfx.reach(spellLevel);
        // The hand point is 0.2 below eye height and 0.55 ahead along the look direction at the
        // moment of the call.
        Vec3 at = caster.position()
                .add(0, caster.getEyeHeight() - 0.2, 0)
                .add(caster.getLookAngle().scale(0.55));
        // The implosion radius grows with Vfx.reach(spellLevel), as the glow size does.
        Vfx.implode(level, at, 0.55 * r, 8, Vfx.sparkle(palette, 1.0f, 10), 0.14);
        Vfx.emit(level, Vfx.glow(palette.core(), 0.9f * r, 5), at.x, at.y, at.z, 1, 0.02, 0.02, 0.02, 0.01);
        return at;
    }

    /**
     * A ring of {@code count} floating rune glyphs around {@code center}, all drawn with rune index
     * {@code glyph}, drifting slowly upward.
     */
    public static void runeCircle(Level level, Vec3 center, double radius, int count,
                                  int rgb, float scale, int glyph, int life) {
        for (int i = 0; i < count; i++) {
            double angle = 2 * Math.PI * i / count;
            Vfx.mote(level, Vfx.rune(rgb, scale, life, glyph),
                    center.add(Math.cos(angle) * radius, 0, Math.sin(angle) * radius),
                    new Vec3(0, 0.01, 0));
        }
    }

    /**
     * A caster-bound rite mark: a sigil on the ground under {@code caster} and a ring of rune
     * glyphs (index {@code glyph}) around it. Both are sized to clear the caster's body (0.9 of
     * its width plus 0.35) and grow with {@link Vfx#reach(int)}; higher ranks add glyphs.
     */
    public static void ritualMark(Level level, LivingEntity caster, Vfx.Palette palette,
                                  int glyph, int spellLevel, int life) {
        float reach = Vfx.reach(spellLevel);
        float radius = (float) ((caster.getBbWidth() * 0.9 + 0.35) * reach);
        Vec3 feet = caster.position();
        sigil(level, feet.add(0, 0.05, 0), palette, radius, life);
        runeCircle(level, feet.add(0, 0.15, 0), radius, 6 + 2 * Vfx.rank(spellLevel),
                palette.body(), 1.0f, glyph, life);
    }
}
