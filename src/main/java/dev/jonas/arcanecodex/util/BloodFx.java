/*
 * Sends blood-themed particles from the server through ServerLevel.sendParticles, each method
 * building one BloodOptions particle kind with a colour and a randomized size drawn from the
 * level's RandomSource. Spurt, clots, embers, arc, rise and gather send each particle with count
 * 0, which makes the offset arguments a velocity scaled by the final speed of 1.0. Bubble, stain
 * and drip instead send count 1 with zero spread, so the particle appears where it was placed.
 * Burst reuses spurt for each particle and then adds clots.
 */
package dev.jonas.arcanecodex.util;

import dev.jonas.arcanecodex.particle.BloodOptions;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

/**
 * Server-side blood particle effects.
 */
public final class BloodFx {

    private BloodFx() {
        throw new AssertionError("no instances");
    }

    /** Arterial red. */
    public static final int FRESH = 0xB8182C;

    /** Old, dried blood. */
    public static final int DARK = 0x6A0A16;

    /** Near-black red. */
    public static final int TAKEN = 0x3A0508;

    /** A directional gush -- blood flies the way force is aimed. */
    public static void spurt(ServerLevel level, Vec3 at, Vec3 direction, int count, double power, int rgb) {
        RandomSource r = level.getRandom();
        // A near-zero direction cannot be normalized, so it falls back to straight up; the 1.0e-6
        // limit on squared length means any length under 0.001.
        Vec3 d = direction.lengthSqr() < 1.0e-6 ? new Vec3(0, 1, 0) : direction.normalize();
        for (int i = 0; i < count; i++) {
            // Each drop's speed is 0.5 to 1.3 times power; for example, power 0.4 gives 0.2 to
            // 0.52.
            double p = power * (0.5 + r.nextDouble() * 0.8);
            // Sideways jitter spans ±0.3·power on x and z, while the added y jitter is only
            // upward, 0 to 0.35·power.
            Vec3 v = d.scale(p)
                    .add((r.nextDouble() - 0.5) * power * 0.6,
                            r.nextDouble() * power * 0.35,
                            (r.nextDouble() - 0.5) * power * 0.6);
            // Count 0 makes the offsets this single drop's velocity; drop size ranges from 0.55 to
            // 1.45.
            level.sendParticles(new BloodOptions.Drop(rgb, 0.55f + r.nextFloat() * 0.9f, 0),
                    at.x, at.y, at.z, 0, v.x, v.y, v.z, 1.0);
        }
    }

    /** An upward-biased spray in all directions, with clots once the count is large enough. */
    public static void burst(ServerLevel level, Vec3 at, int count, double power, int rgb) {
        RandomSource r = level.getRandom();
        for (int i = 0; i < count; i++) {
            // x and z fall in -0.5 to 0.5 while y falls in 0.5 to 1.5, so every direction points
            // upward; spurt normalizes it.
            Vec3 dir = new Vec3(r.nextDouble() - 0.5, 0.5 + r.nextDouble(), r.nextDouble() - 0.5);
            spurt(level, at, dir, 1, power, rgb);
        }
        // Integer division yields one clot per twelve drops at 0.8 of the power, so count 30 gives
        // 2 clots and count 11 gives none.
        if (count >= 12) clots(level, at, count / 12, power * 0.8, rgb);
    }

    /** Thick clots tumbling from a wound. */
    public static void clots(ServerLevel level, Vec3 at, int count, double power, int rgb) {
        RandomSource r = level.getRandom();
        for (int i = 0; i < count; i++) {
            double angle = r.nextDouble() * Math.PI * 2.0;
            // Horizontal speed is 0.5 to 1.1 times power along a random heading, and vertical
            // speed keeps a 0.15 floor, so clots always start upward.
            double p = power * (0.5 + r.nextDouble() * 0.6);
            level.sendParticles(new BloodOptions.Clot(rgb, 0.8f + r.nextFloat() * 0.7f, 0),
                    at.x, at.y, at.z, 0,
                    Math.cos(angle) * p, 0.15 + r.nextDouble() * p * 0.8, Math.sin(angle) * p, 1.0);
        }
    }

    /** Bubbles scattered just above the ground. */
    public static void bubble(ServerLevel level, Vec3 at, int count, double spread) {
        RandomSource r = level.getRandom();
        for (int i = 0; i < count; i++) {
            // Bubble colour is fixed to FRESH; positions spread ±spread on x and z and sit 0.05
            // above at.y.
            level.sendParticles(new BloodOptions.Bubble(FRESH, 0.8f + r.nextFloat() * 0.8f, 0),
                    at.x + (r.nextDouble() - 0.5) * 2 * spread, at.y + 0.05,
                    at.z + (r.nextDouble() - 0.5) * 2 * spread, 1, 0, 0, 0, 0);
        }
    }

    /** Rising sparks. */
    public static void embers(ServerLevel level, Vec3 at, int count, double spread, int rgb) {
        RandomSource r = level.getRandom();
        for (int i = 0; i < count; i++) {
            // Embers are placed ±spread on x and z but only ±spread/2 vertically, and they drift
            // upward at 0.02 to 0.06.
            level.sendParticles(new BloodOptions.Ember(rgb, 0.8f + r.nextFloat() * 0.7f, 0),
                    at.x + (r.nextDouble() - 0.5) * 2 * spread, at.y + (r.nextDouble() - 0.5) * spread,
                    at.z + (r.nextDouble() - 0.5) * 2 * spread, 0,
                    (r.nextDouble() - 0.5) * 0.04, 0.02 + r.nextDouble() * 0.04,
                    (r.nextDouble() - 0.5) * 0.04, 1.0);
        }
    }

    /** Drops spread along the line from {@code from} to {@code to}, thrown along {@code throwDir}. */
    public static void arc(ServerLevel level, Vec3 from, Vec3 to, Vec3 throwDir, int count, double power, int rgb) {
        RandomSource r = level.getRandom();
        Vec3 d = throwDir.lengthSqr() < 1.0e-6 ? new Vec3(0, 1, 0) : throwDir.normalize();
        for (int i = 0; i < count; i++) {
            // Each drop starts at a uniformly random point on the segment from `from` to `to`.
            Vec3 at = from.lerp(to, r.nextDouble());
            double p = power * (0.6 + r.nextDouble() * 0.6);
            level.sendParticles(new BloodOptions.Drop(rgb, 0.6f + r.nextFloat() * 0.8f, 0),
                    at.x, at.y, at.z, 0,
                    d.x * p + (r.nextDouble() - 0.5) * 0.08, d.y * p + r.nextDouble() * 0.08,
                    d.z * p + (r.nextDouble() - 0.5) * 0.08, 1.0);
        }
    }

    /** A dense drifting vapour. */
    public static void mist(ServerLevel level, Vec3 at, int count, double spread, int rgb) {
        // Here the count is positive, so the spread values act as random position offsets, halved
        // vertically, with 0.01 as speed.
        level.sendParticles(new BloodOptions.Mist(rgb, 1.0f, 0), at.x, at.y, at.z,
                count, spread, spread * 0.5, spread, 0.01);
    }

    /** Vapour rising from a ring on the ground, drifting {@code into} the given point. */
    public static void rise(ServerLevel level, Vec3 ground, Vec3 into, double radius, int count, int rgb) {
        RandomSource r = level.getRandom();
        for (int i = 0; i < count; i++) {
            double angle = r.nextDouble() * Math.PI * 2.0;
            double d = radius * (0.5 + r.nextDouble() * 0.5);
            Vec3 from = ground.add(Math.cos(angle) * d, 0.05, Math.sin(angle) * d);
            // Velocity is 8.5% of the vector toward `into`, so starts farther out move faster and
            // every wisp aims at the same point.
            Vec3 v = into.subtract(from).scale(0.085);
            level.sendParticles(new BloodOptions.Mist(rgb, 0.65f, 14),
                    from.x, from.y, from.z, 0, v.x, v.y, v.z, 1.0);
        }
    }

    /** Vapour converging on {@code centre} from a sphere of the given radius. */
    public static void gather(ServerLevel level, Vec3 centre, double radius, int count, int rgb) {
        RandomSource r = level.getRandom();
        for (int i = 0; i < count; i++) {
            Vec3 off = new Vec3(r.nextDouble() - 0.5, r.nextDouble() - 0.5, r.nextDouble() - 0.5);
            // Near-zero offsets are skipped instead of normalized, so fewer than count particles
            // may be sent.
            if (off.lengthSqr() < 1.0e-4) continue;
            // Each wisp starts on the sphere's surface and moves at 0.14 of the vector back to the
            // centre.
            Vec3 from = centre.add(off.normalize().scale(radius));
            Vec3 v = centre.subtract(from).scale(0.14);
            level.sendParticles(new BloodOptions.Mist(rgb, 0.7f, 10),
                    from.x, from.y, from.z, 0, v.x, v.y, v.z, 1.0);
        }
    }

    /** Staining dabs across a surface. */
    public static void stain(ServerLevel level, Vec3 at, int count, double spread, int rgb) {
        RandomSource r = level.getRandom();
        for (int i = 0; i < count; i++) {
            // Stains sit 0.02 above at.y, just clear of the surface, with size 0.9 to 1.8.
            level.sendParticles(new BloodOptions.Stain(rgb, 0.9f + r.nextFloat() * 0.9f, 0),
                    at.x + (r.nextDouble() - 0.5) * 2 * spread, at.y + 0.02,
                    at.z + (r.nextDouble() - 0.5) * 2 * spread, 1, 0, 0, 0, 0);
        }
    }

    /** A single drop that lets go and falls -- for rhythmic drips. */
    public static void drip(ServerLevel level, Vec3 at, int rgb) {
        // Exactly one drip at the given point with no spread, so repeated calls place drips at one
        // spot.
        level.sendParticles(new BloodOptions.Drip(rgb, 1.0f, 0), at.x, at.y, at.z, 1, 0, 0, 0, 0);
    }
}
