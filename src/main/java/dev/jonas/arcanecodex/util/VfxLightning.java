package dev.jonas.arcanecodex.util;

import io.redspace.ironsspellbooks.particle.SparkParticleOptions;
import io.redspace.ironsspellbooks.registries.ParticleRegistry;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Lightning without a 3D bolt entity: jagged arcs drawn from {@link VfxBeam} poly-beams, plus
 * Iron's Spellbooks electricity and spark particles. {@link #lightningArc} walks one forked arc;
 * {@link #forkedBolt} branches recursively.
 */
public final class VfxLightning {
    /** Default per-bolt lifetime in ticks. */
    public static final int BOLT_LIFE = 5;
    /** Default per-bolt width, used by the shorter {@link #lightningArc} overloads. */
    public static final float DEFAULT_BOLT_WIDTH = 0.06f;
    /**
     * Fork reach is picked from 0.6 to 1.6 blocks.
     */
    private static final double FORK_MIN = 0.6;
    private static final double FORK_MAX = 1.6;
    /**
     * Each generation of forkedBolt spawns two child bolts.
     */
    private static final int CHILDREN_PER_LEVEL = 2;

    private VfxLightning() {}

    /** Point-blank-hit lightning at {@code at}: a flash plus a burst of electricity. */
    public static void boltImpact(Level level, Vec3 at, float power) {
        boltImpact(level, at, power, Vfx.Colors.LIGHTNING);
    }

    /** {@link #boltImpact}, but in {@code palette}: electricity for lightning, else sparks in its core rgb. */
    public static void boltImpact(Level level, Vec3 at, float power, Vfx.Palette palette) {
        Vfx.flash(level, at, palette, power * 1.3f);
        // The spread is tiny and the speed high (0.55), so the particles burst out from almost one
        // point.
        Vfx.emit(level, electricOrSpark(palette), at.x, at.y, at.z,
                10, 0.06, 0.06, 0.06, 0.55);
    }

    /** The spark particle for {@code palette}: blood for blood, electricity for
     *  lightning, and otherwise a spark recoloured to the palette's core rgb. */
    public static ParticleOptions sparkOf(Vfx.Palette palette) {
        // This is an identity check: only the BLOOD constant itself matches.
        if (palette == Vfx.Colors.BLOOD) {
            return ParticleRegistry.BLOOD_PARTICLE.get();
        }
        return electricOrSpark(palette);
    }

    /** Iron's Spellbooks siphon particle. */
    public static ParticleOptions siphon() {
        return ParticleRegistry.SIPHON_PARTICLE.get();
    }

    /** Electricity for {@link Vfx.Colors#LIGHTNING}, else a spark recoloured
     *  to the palette's core rgb. */
    private static ParticleOptions electricOrSpark(Vfx.Palette palette) {
        if (palette == Vfx.Colors.LIGHTNING) {
            return ParticleRegistry.ELECTRICITY_PARTICLE.get();
        }
        int rgb = palette.core();
        // Unpacks 0xRRGGBB into 0–1 floats. For example, 0xFF8000 gives (1.0, 0.502, 0.0).
        return new SparkParticleOptions(
                new Vector3f(((rgb >> 16) & 0xFF) / 255f, ((rgb >> 8) & 0xFF) / 255f,
                        (rgb & 0xFF) / 255f));
    }

    /**
     * One forked arc from {@code from} to {@code to}: a jagged main poly-beam whose steps wander
     * off the straight line (max deviation near the middle, pinched at the ends) plus
     * {@code branches} short forks peeling off at random joints. Each fork is its own {@link VfxBeam}.
     *
     * @param palette    its body colour draws the arc
     * @param jaggedness max sideways wander in blocks (0 = straight line)
     * @param branches   how many forks to peel off the main arc
     * @param random     randomness source
     */
    public static void lightningArc(Level level, Vec3 from, Vec3 to, Vfx.Palette palette,
                                    float jaggedness, int branches, RandomSource random) {
        lightningArc(level, from, to, palette, jaggedness, branches, random, BOLT_LIFE);
    }

    /** {@link #lightningArc} with a per-effect {@code life} in ticks. */
    public static void lightningArc(Level level, Vec3 from, Vec3 to, Vfx.Palette palette,
                                    float jaggedness, int branches, RandomSource random, int life) {
        lightningArc(level, from, to, palette, jaggedness, branches, random, life, DEFAULT_BOLT_WIDTH);
    }

    /** {@link #lightningArc} with both {@code life} and beam {@code width}; forks are 60% as wide. */
    public static void lightningArc(Level level, Vec3 from, Vec3 to, Vfx.Palette palette,
                                    float jaggedness, int branches, RandomSource random,
                                    int life, float width) {
        Vec3 delta = to.subtract(from);
        double length = delta.length();
        // Near-zero length draws nothing, and it also keeps the division on the next line from
        // dividing by zero.
        if (length < 1.0e-4) {
            return;
        }
        Vec3 dir = delta.scale(1.0 / length);
        // The reference axis must not be parallel to dir, or the cross product is zero and can't
        // be normalized. Near-vertical arcs use X instead of Y.
        Vec3 reference = Math.abs(dir.y) > 0.95 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
        Vec3 side = dir.cross(reference).normalize();
        // side and up are perpendicular to dir and to each other, so the wander is always sideways
        // to the arc.
        Vec3 up = dir.cross(side).normalize();

        // Roughly 1.5 joints per block, kept within 5–14. A 4-block arc gets 6 steps and a
        // 20-block arc gets 14, with steps + 1 points.
        int steps = Mth.clamp((int) (length * 1.5), 5, 14);
        List<Vec3> path = new ArrayList<>(steps + 1);
        path.add(from);
        for (int i = 1; i <= steps; i++) {
            double t = i / (double) steps;
            // At t = 1 the sine is only about 1e-16, so the last point lands on to within
            // rounding.
            double taper = Math.sin(t * Math.PI);          // pinch to 0 at both endpoints
            double spread = jaggedness * taper;
            path.add(from.add(dir.scale(length * t))
                    .add(side.scale((random.nextDouble() - 0.5) * 2.0 * spread))
                    .add(up.scale((random.nextDouble() - 0.5) * 2.0 * spread)));
        }
        VfxBeam.polyBeam(level, path, palette.body(), width, life);

        for (int b = 0; b < branches; b++) {
            // Picks an index from 1 to size − 2, so forks never start at either endpoint. The path
            // always has at least 6 points.
            int at = 1 + random.nextInt(Math.max(1, path.size() - 2));   // a mid-segment joint
            Vec3 root = path.get(at);
            Vec3 forkDir = new Vec3(random.nextDouble() - 0.5, random.nextDouble() - 0.5,
                    random.nextDouble() - 0.5).normalize().scale(0.5 + random.nextDouble() * 1.1);
            Vec3 mid = root.add(forkDir.scale(0.5))
                    .add(side.scale((random.nextDouble() - 0.5) * 0.3));
            VfxBeam.polyBeam(level, java.util.List.of(root, mid, root.add(forkDir)),
                    palette.body(), width * 0.6f, life);
        }
    }

    /** A single electricity particle at {@code at}. */
    public static void bolt(Level level, Vec3 at) {
        Vfx.emit(level, ParticleRegistry.ELECTRICITY_PARTICLE.get(),
                at.x, at.y, at.z, 1, 0.05, 0.05, 0.05, 0.0);
    }

    /** {@code count} electricity particles at {@code at}, spread evenly on all axes. */
    public static void bolts(Level level, Vec3 at, int count, double spread, double speed) {
        Vfx.emit(level, ParticleRegistry.ELECTRICITY_PARTICLE.get(),
                at.x, at.y, at.z, count, spread, spread, spread, speed);
    }

    /** Electricity crackling across {@code target}'s bounding box, centred at half its height. */
    public static void boltsOn(Level level, Entity target) {
        Vfx.emit(level, ParticleRegistry.ELECTRICITY_PARTICLE.get(),
                target.getX(), target.getY() + target.getBbHeight() / 2.0f, target.getZ(),
                10, target.getBbWidth() / 3.0, target.getBbHeight() / 3.0, target.getBbWidth() / 3.0, 0.1);
    }

    /**
     * A recursively forked bolt. Like {@link #lightningArc} but each fork may bud forks of its own
     * (depth-limited): jaggedness shrinks to {@code 0.45×} per generation, and branching stops at
     * {@code depth} 0 or when a segment is shorter than 1.5 blocks. Forks peel at random
     * fractional points of the parent.
     */
    public static void forkedBolt(Level level, Vec3 from, Vec3 to, Vfx.Palette palette,
                                  float jaggedness, int depth, RandomSource random) {
        // depth is passed as the branch count too, so a depth-3 bolt also gets 3 plain forks on
        // every arc it draws.
        lightningArc(level, from, to, palette, jaggedness, depth, random);
        if (depth <= 0) {
            return;
        }
        Vec3 delta = to.subtract(from);
        double length = delta.length();
        // Child bolts come out about 0.63–2.05 blocks long, so many stop here instead of recursing
        // the full depth.
        if (length < 1.5) {
            return;
        }
        Vec3 dir = delta.scale(1.0 / length);
        Vec3 reference = Math.abs(dir.y) > 0.95 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
        Vec3 side = dir.cross(reference).normalize();
        Vec3 up = dir.cross(side).normalize();
        for (int i = 0; i < CHILDREN_PER_LEVEL; i++) {      // forks peeling off each generation
            // t falls in [0.2, 0.85), so children never root at either tip of the parent.
            double t = 0.2 + random.nextDouble() * 0.65;    // a joint mid-parent (never its tips)
            Vec3 root = from.add(delta.scale(t));
            double reach = FORK_MIN + random.nextDouble() * (FORK_MAX - FORK_MIN);
            double a = random.nextDouble() * Math.PI * 2;
            // The lateral part has length reach at a random angle in the side/up plane. The
            // forward part adds 0.3–0.8 × reach along dir.
            Vec3 away = side.scale(Math.cos(a)).add(up.scale(Math.sin(a))).scale(reach)
                    .add(dir.scale(reach * (0.3 + random.nextDouble() * 0.5)));     // fork runs forward too
            forkedBolt(level, root, root.add(away), palette,
                    jaggedness * 0.45f, depth - 1, random);                          // calmer on the way out
        }
    }

    /**
     * Radial lightning burst at {@code at}: several short forked arcs thrown outward,
     * plus a puff of electricity particles. No entity.
     */
    public static void boltBurst(Level level, Vec3 at, float power, RandomSource random) {
        // Power 1 gives 7 arms.
        int arms = 4 + (int) (power * 3);
        for (int i = 0; i < arms; i++) {
            double a = 2 * Math.PI * i / arms + random.nextDouble() * 0.5;   // jittered radiation
            double reach = (0.8 + random.nextDouble() * 0.9) * power;
            // The vertical factor runs from −0.4 to 0.6, so arms lean upward.
            Vec3 out = new Vec3(Math.cos(a) * reach, (random.nextDouble() - 0.4) * reach,
                    Math.sin(a) * reach);
            // These are short-lived arcs (3 ticks) with one fork each, and their wander scales
            // with power.
            lightningArc(level, at, at.add(out), Vfx.Colors.LIGHTNING, 0.28f * power, 1, random, 3);
        }
        bolts(level, at, 4 + (int) (power * 3), 0.28 * power, 0.12);
        // electricOrSpark(LIGHTNING) always yields electricity. This adds a fast outward puff on
        // top of the slower bolts above.
        Vfx.emit(level, electricOrSpark(Vfx.Colors.LIGHTNING), at.x, at.y, at.z, 8, 0.08, 0.08, 0.08, 0.5);
    }
}
