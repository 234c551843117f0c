package dev.jonas.arcanecodex.util;

import java.util.List;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Fire effects. {@link #flameTongue} draws one tapering tongue (hot colour at the root, cooler
 * toward the tip), {@link #emberFan} throws a fan of sparks along a direction, {@link #fireImpact}
 * is a flash backed by smoke.
 */
public final class VfxFire {
    private VfxFire() {}

    /** Direct-hit blast: a flash, sparks flung outward, an ember sphere and drifting smoke. */
    public static void fireImpact(Level level, Vec3 at, float power) {
        // The flash goes first and the smoke is queued through Vfx.after, so the smoke comes in
        // after the sparks and the ember sphere.
        Vfx.Palette p = Vfx.Colors.FIRE;
        Vfx.flash(level, at, p, power);
        for (int i = 0; i < 10; i++) {
            // Ten sparks evenly spaced, 36° apart, starting 0.18 out from the centre.
            double a = 2 * Math.PI * i / 10;
            // Upward speed cycles with i % 3 through 0.16, 0.20 and 0.24, so the ring of sparks
            // rises unevenly.
            Vfx.mote(level, Vfx.sparkle(p, 1.3f * power, 16),
                    at.add(Math.cos(a) * 0.18, 0.05, Math.sin(a) * 0.18),
                    new Vec3(Math.cos(a) * 0.11, 0.16 + (i % 3) * 0.04, Math.sin(a) * 0.11));
        }
        Vfx.sphere(level, at, 0.35 * power, 12, Vfx.glow(p.deep(), 1.9f * power, 20), 0.06);
        Vfx.after(level, 2, () -> Vfx.smoke(level, at.add(0, 0.25, 0), p, 6, 0.4 * power, 0.035, 40));
    }

    /** Width multiplier per flame segment, root to tip: 1 → 0.56 → 0.28. */
    private static final float[] FLAME_TAPER = {1.00f, 0.56f, 0.28f};

    /**
     * One flame tongue, {@code root} → {@code root+out}, drifting by {@code drift} toward its tip.
     * Each segment narrows by {@link #FLAME_TAPER} and shifts from {@code hot} to {@code cool}.
     */
    public static void flameTongue(Level level, Vec3 root, Vec3 out, Vec3 drift,
                                   int hot, int cool, float width, int life) {
        // There must be exactly FLAME_TAPER.length + 1 nodes, or node[i + 1] runs past the end.
        // Drift is weighted 0, 0.18, 0.62, 1 against reach 0, 0.34, 0.72, 1, so the tongue bends
        // most near its tip.
        Vec3[] node = {
                root,
                root.add(out.scale(0.34)).add(drift.scale(0.18)),
                root.add(out.scale(0.72)).add(drift.scale(0.62)),
                root.add(out).add(drift)
        };
        for (int i = 0; i < FLAME_TAPER.length; i++) {
            // With three entries t is 0, 0.5 and 1. With a single entry this is 0/0 and gives NaN.
            float t = i / (float) (FLAME_TAPER.length - 1);   // 0 at root → 1 at tip
            // Each segment lives one tick less than the one below it, never under 2. For life 5
            // that is 5, 4 and 3.
            VfxBeam.polyFlame(level, java.util.List.of(node[i], node[i + 1]),
                    Vfx.lerpRgb(hot, cool, t), width * FLAME_TAPER[i], Math.max(2, life - i));
        }
    }

    /** A fan of embers thrown along {@code direction}, spread radially around it. */
    public static void emberFan(Level level, Vec3 at, Vec3 direction, int count) {
        Vec3 along = direction.normalize().scale(0.22);
        for (int i = 0; i < count; i++) {
            // A count of 0 skips the loop, so nothing divides by zero. The embers sit evenly
            // around a full turn.
            double spread = (double) i / count * Math.PI * 2;
            // The spread is added in world X/Y/Z, not around the direction. The −0.03 biases the
            // fan slightly downward.
            Vec3 velocity = along.add(Math.cos(spread) * 0.09, Math.sin(spread) * 0.06 - 0.03, Math.sin(spread) * 0.09);
            Vfx.mote(level, Vfx.spark(i % 3 == 0 ? 0xFFC22A : 0xFF6A0C, 1.0f, 16),
                    at.add(along.scale(0.5)), velocity);
        }
    }

    /**
     * Detonation flare: a wide radial fan of flame tongues, plus heat sparks and a delayed puff of
     * rising smoke.
     */
    public static void fireBurst(Level level, Vec3 at, float power, RandomSource random) {
        // The cast truncates, so power 1 gives 8 tongues and power 0.5 gives 6.
        int tongues = 5 + (int) (power * 3);
        for (int i = 0; i < tongues; i++) {
            // Each angle is jittered by up to 0.4 rad so the fan doesn't look evenly spaced.
            double a = 2 * Math.PI * i / tongues + random.nextDouble() * 0.4;
            // Horizontal reach is 0.7× to 1.4× power.
            double reach = (0.7 + random.nextDouble() * 0.7) * power;
            Vec3 out = new Vec3(Math.cos(a) * reach, 0.25 * power, Math.sin(a) * reach);
            flameTongue(level, at, out, new Vec3(0, 0.28 * power, 0),
                    Vfx.Colors.FIRE.core(), Vfx.Colors.FIRE.body(), 0.13f * power, 5);
        }
        // Heat + embers spitting outward and up.
        Vfx.emit(level, Vfx.spark(0xFF6A0C, 1f * power, 18), at.x, at.y, at.z,
                8 + (int) (power * 4), 0.2, 0.14, 0.2, 0.16);
        Vfx.emit(level, Vfx.spark(0xC22A04, 0.8f * power, 26), at.x, at.y, at.z,
                5 + (int) (power * 3), 0.26, 0.1, 0.26, 0.09);
        Vfx.after(level, 3, () -> Vfx.smoke(level, at.add(0, 0.3, 0), Vfx.Colors.FIRE,
                5 + (int) (power * 3), 0.45 * power, 0.035, 45));
    }

    /**
     * A shower of embers tossed up and outward around {@code at}, starting within a spread scaled
     * by {@code radius}. Pure particles, no entities.
     */
    public static void emberRain(Level level, Vec3 at, float radius, float power, RandomSource random) {
        // Power 1 gives 24 embers.
        int count = 14 + (int) (power * 10);
        for (int i = 0; i < count; i++) {
            double a = random.nextDouble() * Math.PI * 2;
            double speed = 0.18 + random.nextDouble() * 0.32 * power;
            Vec3 velocity = new Vec3(Math.cos(a) * speed, 0.25 + random.nextDouble() * 0.45 * power, Math.sin(a) * speed);
            // Mix a few hot, short-lived embers in with longer-lived darker cinders.
            int tone = i % 5 == 0 ? 0xFFC22A : (i % 5 == 1 ? 0xFF6A0C : 0xB01A04);
            // The lifetime pairs with the tone on the same i % 5 cycle. One in five is hot at 16
            // ticks, one in five is orange at 26, and three in five are dark at 38.
            int life = i % 5 == 0 ? 16 : (i % 5 == 1 ? 26 : 38);
            // Start points fall within ±0.2 × radius of at on X and Z, 0.1 above it.
            Vfx.mote(level, Vfx.spark(tone, 0.8f + random.nextFloat() * 0.6f, life),
                    at.add((random.nextDouble() - 0.5) * radius * 0.4, 0.1, (random.nextDouble() - 0.5) * radius * 0.4),
                    velocity);
        }
    }
}
