package dev.jonas.arcanecodex.util;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * One-line blast impacts for weapon/spell effects: ice erupting into splinters, a force slam
 * with a shockwave, a golden burst. Each composes {@link Vfx} beats so tuning happens in one
 * method here, not per effect.
 */
public final class VfxImpact {
    private VfxImpact() {}

    /** Frost bursting at the point of impact: a flash, outward splinters, a ring of sparkles and smoke. */
    public static void iceImpact(Level level, Vec3 at, float power, RandomSource random) {
        Vfx.Palette p = Vfx.Colors.ICE;
        // The flash is scaled to 0.9 of power, a little softer than the other impacts.
        Vfx.flash(level, at, p, power * 0.9f);
        Vfx.splinters(level, at, p, 12, 0.34 * power, random);
        Vfx.ring(level, at.add(0, 0.06, 0), 0.3 * power, 10, Vfx.sparkle(p, 1.2f * power, 18), 0.16);
        // The drift argument is negative here, while the fire effects pass a positive 0.035.
        Vfx.after(level, 3, () -> Vfx.smoke(level, at.add(0, 0.1, 0), p, 5, 0.5 * power, -0.012, 46));
    }

    /** The force signature: a hard flash, two glowing shells, a shockwave and drifting smoke. */
    public static void forceImpact(Level level, Vec3 at, float power, int life) {
        Vfx.Palette p = Vfx.Colors.FORCE;
        Vfx.flash(level, at, p, power);
        Vfx.sphere(level, at, 0.4 * power, 20, Vfx.glow(p.body(), 1.4f * power, 12), 0.34);
        // Only this outer shell uses the caller's life. Every other beat has a fixed duration.
        Vfx.sphere(level, at, 0.7 * power, 14, Vfx.glow(p.deep(), 2.0f * power, life), 0.18);
        // The ring grows from a fixed 0.4 to 2.6 × power, over 12 regardless of life.
        VfxForm.shockwave(level, at, p, 0.4f, 2.6f * power, 12);
        Vfx.after(level, 2, () -> Vfx.smoke(level, at, p, 5, 0.7 * power, -0.006, 34));
    }

    /**
     * A rising bloom of gold: a soft flash, a gold ring and, a moment later, a ring of motes
     * lifting off the point of impact.
     */
    public static void holyImpact(Level level, Vec3 at, float power) {
        Vfx.Palette p = Vfx.Colors.HOLY;
        Vfx.flash(level, at, p, power * 1.1f);
        Vfx.ring(level, at.add(0, 0.06, 0), 0.35 * power, 12, Vfx.sparkle(p, 1.3f * power, 18), 0.2);
        // Delayed by 4, so the motes lift after the flash and ring have gone off.
        Vfx.after(level, 4, () -> {
            for (int i = 0; i < 7; i++) {
                // Seven motes, about 51° apart, on a circle of 0.45 × power, each rising at 0.055.
                double a = 2 * Math.PI * i / 7.0;
                Vfx.mote(level, Vfx.sparkle(p, 0.9f, 34),
                        at.add(Math.cos(a) * 0.45 * power, 0.15, Math.sin(a) * 0.45 * power),
                        new Vec3(0, 0.055, 0));
            }
        });
    }

    /** A small arcane hit — a quick flash plus a small burst of sparkling motes. */
    public static void arcaneImpact(Level level, Vec3 at, float power) {
        Vfx.Palette p = Vfx.Colors.EVOCATION;
        Vfx.flash(level, at, p, power * 0.8f);
        Vfx.sphere(level, at, 0.22 * power, 10, Vfx.sparkle(p, 1.2f * power, 16), 0.26);
    }

    /** The void collapsing: an implosion into a small flash, then leftover wisps. */
    public static void voidCollapse(Level level, Vec3 at, float power) {
        Vfx.Palette p = Vfx.Colors.ENDER;
        // The implosion is issued first, and the flash (4) and smoke (5) are queued after it, so
        // the collapse ends in the flash.
        Vfx.implode(level, at, 0.9 * power, 22, Vfx.sparkle(p, 1.3f, 12), 0.24);
        Vfx.after(level, 4, () -> Vfx.flash(level, at, p, power * 0.7f));
        Vfx.after(level, 5, () -> Vfx.smoke(level, at, p, 4, 0.35 * power, 0.01, 26));
    }
}
