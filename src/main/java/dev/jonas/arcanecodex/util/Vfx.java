/*
 * Builds colored particle options and scatters them in shapes (single motes, puffs, flashes,
 * smoke, spheres, rings, helices, line segments) around a position. Every shape helper ends in
 * emit, directly or through mote. On the server, emit forwards the particle to
 * MagicManager.spawnParticles; on the client it adds the particles itself, so the same call works
 * on either side. Palette supplies three shades that flash, smoke, splinters and sparkle pick
 * from. reach and rank turn a spell level into a scale factor and a 0–3 tier for callers.
 */
package dev.jonas.arcanecodex.util;

import dev.jonas.arcanecodex.particle.AshOptions;
import dev.jonas.arcanecodex.particle.EmberOptions;
import dev.jonas.arcanecodex.particle.FractureOptions;
import dev.jonas.arcanecodex.particle.GlowOptions;
import dev.jonas.arcanecodex.particle.HollowOptions;
import dev.jonas.arcanecodex.particle.PetalOptions;
import dev.jonas.arcanecodex.particle.RuneOptions;
import dev.jonas.arcanecodex.particle.ShardOptions;
import dev.jonas.arcanecodex.particle.SigilOptions;
import dev.jonas.arcanecodex.particle.SparkOptions;
import dev.jonas.arcanecodex.particle.SparkleOptions;
import dev.jonas.arcanecodex.particle.WispOptions;

import io.redspace.ironsspellbooks.capabilities.magic.MagicManager;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class Vfx {
    private Vfx() {
    }

    /**
     * Each component is a packed 0xRRGGBB color. In every constant below, deep is the darkest
     * shade and core the lightest. flash and sparkle use core as the bright center, smoke uses
     * deep, and splinters uses body.
     */
    public record Palette(int deep, int body, int core) {
    }

    public static final class Colors {
        public static final Palette FIRE = new Palette(0x6B1A03, 0xFF5E0A, 0xFFC22A);
        public static final Palette ICE = new Palette(0x14496E, 0x5FC8EE, 0xD8F5FF);
        public static final Palette LIGHTNING = new Palette(0x0B3E7A, 0x149CFF, 0xBFE8FF);
        public static final Palette ENDER = new Palette(0x3D0E63, 0xA83CF5, 0xE9BCFF);

        public static final Palette HOLY = new Palette(0x9A7A22, 0xFFE68C, 0xFFFAE0);

        public static final Palette NATURE = new Palette(0x1D5416, 0x57C22E, 0xBFEE8C);

        public static final Palette EVOCATION = new Palette(0x3B3560, 0xC9C0E8, 0xF2EEFF);

        public static final Palette FORCE = new Palette(0x145A4A, 0x2FD9A8, 0xB6FFEA);

        public static final Palette BLOOD = new Palette(0x5A0812, 0xD11B33, 0xFF7A80);

        public static final Palette ELDRITCH = new Palette(0x241A3A, 0x7A5CD6, 0xC9F0A8);

        private Colors() {
        }
    }

    /**
     * Only delegates to VfxScheduler, passing the level, delay and callback through unchanged.
     */
    public static void after(Level level, int delayTicks, Runnable beat) {
        VfxScheduler.after(level, delayTicks, beat);
    }

    /**
     * Returns exactly 1.0 for level 1 or lower, because negative offsets are clamped to zero. It
     * then grows with the square root of the level, so level 5 gives 1 + 0.75·√(4/9) = 1.5 and
     * level 10 gives 1.75. Growth slows at higher levels.
     */
    public static float reach(int spellLevel) {
        return 1.0F + 0.75F * (float) Math.sqrt(Math.max(0, spellLevel - 1) / 9.0);
    }

    /**
     * Integer division groups levels in threes before clamping. Levels 1–3 give 0, 4–6 give 1, 7–9
     * give 2, and 10 or more give 3. Level 0 gives 0 through truncation, and anything lower is
     * clamped up to 0.
     */
    public static int rank(int spellLevel) {
        return Mth.clamp((spellLevel - 1) / 3, 0, 3);
    }

    /**
     * The factories down to ash only wrap their arguments in the matching options type. The
     * overloads without a life argument pass a life of 0.
     */
    public static ParticleOptions glow(int rgb, float scale) {
        return new GlowOptions(rgb, scale, 0);
    }

    public static ParticleOptions glow(int rgb, float scale, int life) {
        return new GlowOptions(rgb, scale, life);
    }

    public static ParticleOptions spark(int rgb, float scale) {
        return new SparkOptions(rgb, scale, 0);
    }

    public static ParticleOptions spark(int rgb, float scale, int life) {
        return new SparkOptions(rgb, scale, life);
    }

    public static ParticleOptions sigil(int rgb, float scale, int life) {
        return new SigilOptions(rgb, scale, life);
    }

    public static ParticleOptions wisp(int rgb, float scale, int life) {
        return new WispOptions(rgb, scale, life);
    }

    public static ParticleOptions hollow(int rgb, float scale, int life) {
        return new HollowOptions(rgb, scale, life);
    }

    public static ParticleOptions petal(int rgb, float scale, int life) {
        return new PetalOptions(rgb, scale, life);
    }

    public static ParticleOptions fracture(int rgb, float scale, int life) {
        return new FractureOptions(rgb, scale, life);
    }

    public static ParticleOptions ember(int rgb, float scale, int life) {
        return new EmberOptions(rgb, scale, life);
    }

    public static ParticleOptions shard(int rgb, float scale, int life) {
        return new ShardOptions(rgb, scale, life);
    }

    public static ParticleOptions ash(int rgb, float scale, int life) {
        return new AshOptions(rgb, scale, life);
    }

    /**
     * SparkleOptions takes the fade color last, so the arguments are reordered here. Keep this
     * order in mind when calling the constructor directly.
     */
    public static ParticleOptions sparkle(int rgb, int fadeRgb, float scale, int life) {
        return new SparkleOptions(rgb, scale, life, fadeRgb);
    }

    /**
     * The palette's core becomes the main color and body the fade color.
     */
    public static ParticleOptions sparkle(Palette palette, float scale, int life) {
        return new SparkleOptions(palette.core(), scale, life, palette.body());
    }

    /**
     * Glyph indices for the glyph argument of rune, numbered 0 to 15.
     */
    public static final class Runes {
        public static final int STEM = 0;
        public static final int TRIANGLE = 1;
        public static final int CIRCLE = 2;
        public static final int CHEVRON = 3;
        public static final int BOLT = 4;
        public static final int FLAME = 5;
        public static final int CRYSTAL = 6;
        public static final int HOOK = 7;
        public static final int VOID = 8;
        public static final int SPEAR = 9;
        public static final int EYE = 10;
        public static final int STAVE = 11;
        public static final int WAVE = 12;
        public static final int DROP = 13;
        public static final int SUN = 14;
        public static final int HEX = 15;

        private Runes() {
        }
    }

    public static ParticleOptions rune(int rgb, float scale, int glyph) {
        return new RuneOptions(rgb, scale, 0, glyph);
    }

    public static ParticleOptions rune(int rgb, float scale, int life, int glyph) {
        return new RuneOptions(rgb, scale, life, glyph);
    }

    /**
     * Passes count 0 with the velocity in the spread slots and speed 1. On the client, emit's
     * count-zero branch then adds one particle moving at exactly this velocity.
     */
    public static void mote(Level level, ParticleOptions particle, Vec3 at, Vec3 velocity) {
        emit(level, particle, at.x, at.y, at.z, 0, velocity.x, velocity.y, velocity.z, 1);
    }

    /**
     * The same spread is used on all three axes as the scale of a Gaussian offset, and speed
     * scales the Gaussian velocities.
     */
    public static void puff(Level level, Vec3 at, ParticleOptions particle, int count, double spread, double speed) {
        emit(level, particle, at.x, at.y, at.z, count, spread, spread, spread, speed);
    }

    static void emit(Level level, ParticleOptions particle, double x, double y, double z,
                     int count, double dx, double dy, double dz, double speed) {
        // The server does not add particles itself. It hands the whole request, including count
        // and spreads, to MagicManager and returns.
        if (!level.isClientSide) {
            MagicManager.spawnParticles(level, particle, x, y, z, count, dx, dy, dz, speed, true);
            return;
        }
        // With a count of zero or less, dx, dy and dz act as a velocity scaled by speed rather
        // than as spreads. The particle is added once at the exact position.
        if (count <= 0) {
            level.addParticle(particle, x, y, z, dx * speed, dy * speed, dz * speed);
            return;
        }
        // Each particle draws six independent Gaussians: three offsets scaled per axis by dx, dy
        // and dz, and three velocity components scaled by speed. A spread of 0 therefore keeps a
        // particle on the point.
        RandomSource random = level.getRandom();
        for (int i = 0; i < count; i++) {
            level.addParticle(particle, x + dx * random.nextGaussian(), y + dy * random.nextGaussian(),
                    z + dz * random.nextGaussian(), random.nextGaussian() * speed,
                    random.nextGaussian() * speed, random.nextGaussian() * speed);
        }
    }

    /**
     * Three small, short-lived core glows sit under two larger body glows, with both sizes scaled
     * by power. At power 1 the scales are 2.4 with life 3 and 3.4 with life 4.
     */
    public static void flash(Level level, Vec3 at, Palette palette, float power) {
        emit(level, glow(palette.core(), 2.4F * power, 3), at.x, at.y, at.z, 3, 0.04, 0.04, 0.04, 0.01);
        emit(level, glow(palette.body(), 3.4F * power, 4), at.x, at.y, at.z, 2, 0.06, 0.06, 0.06, 0.01);
    }

    /**
     * A count of 0 skips the loop, so the division by count never runs. Each index cycles through
     * three distances (0.3, about 0.53 and about 0.77 of radius), three ash sizes (1.0, 1.35 and
     * 1.7) and two heights (0 or 0.15). The extra 0.7 radians per index keeps points from lining
     * up evenly. Every puff drifts slightly outward while rising at rise.
     */
    public static void smoke(Level level, Vec3 at, Palette palette, int count, double radius, double rise, int life) {
        for (int i = 0; i < count; i++) {
            double a = Math.PI * 2 * i / count + i * 0.7;
            double r = radius * (0.3 + 0.7 * ((i % 3) / 3.0));
            Vec3 p = at.add(Math.cos(a) * r, (i % 2) * 0.15, Math.sin(a) * r);
            mote(level, ash(palette.deep(), 1.0F + (i % 3) * 0.35F, life), p,
                    new Vec3(Math.cos(a) * 0.012, rise, Math.sin(a) * 0.012));
        }
    }

    /**
     * Points are laid on a sphere by stepping y evenly from 1 to −1 while turning by the golden
     * angle, which spreads them nearly uniformly. The Math.max in the divisor keeps points = 1
     * from dividing by zero, placing that single point at the top. Velocities point back toward
     * the center, so motes converge at speed.
     */
    public static void implode(Level level, Vec3 center, double radius, int points, ParticleOptions particle, double speed) {
        double goldenAngle = Math.PI * (3.0 - Math.sqrt(5.0));
        for (int i = 0; i < points; i++) {
            double y = 1.0 - (i / (double) Math.max(1, points - 1)) * 2.0;
            double r = Math.sqrt(Math.max(0, 1.0 - y * y));
            double theta = goldenAngle * i;
            double x = Math.cos(theta) * r;
            double z = Math.sin(theta) * r;
            mote(level, particle, center.add(x * radius, y * radius, z * radius),
                    new Vec3(-x * speed, -y * speed, -z * speed));
        }
    }

    /**
     * Uses the same point layout as implode, but each velocity points away from the center.
     */
    public static void sphere(Level level, Vec3 center, double radius, int points, ParticleOptions particle, double speed) {
        double goldenAngle = Math.PI * (3.0 - Math.sqrt(5.0));
        for (int i = 0; i < points; i++) {
            double y = 1.0 - (i / (double) Math.max(1, points - 1)) * 2.0;
            double r = Math.sqrt(Math.max(0, 1.0 - y * y));
            double theta = goldenAngle * i;
            double x = Math.cos(theta) * r;
            double z = Math.sin(theta) * r;
            mote(level, particle, center.add(x * radius, y * radius, z * radius),
                    new Vec3(x * speed, y * speed, z * speed));
        }
    }

    /**
     * Spaces points at equal angles in the horizontal plane through center, each moving straight
     * outward at outwardSpeed.
     */
    public static void ring(Level level, Vec3 center, double radius, int points,
                            ParticleOptions particle, double outwardSpeed) {
        for (int i = 0; i < points; i++) {
            double angle = Math.PI * 2 * i / points;
            double dx = Math.cos(angle);
            double dz = Math.sin(angle);
            mote(level, particle, center.add(dx * radius, 0, dz * radius),
                    new Vec3(dx * outwardSpeed, 0, dz * outwardSpeed));
        }
    }

    /**
     * Each splinter starts 0.2 out from the center and 0.05 up, at an evenly spaced angle plus up
     * to 0.4 rad of jitter. Its speed v is 0.7 to 1.3 times speed, its upward part is 0.12 to 0.42
     * times v, and its life is 14 to 21.
     */
    public static void splinters(Level level, Vec3 at, Palette palette, int count, double speed, RandomSource random) {
        for (int i = 0; i < count; i++) {
            double angle = Math.PI * 2 * i / count + random.nextDouble() * 0.4;
            double lift = 0.12 + random.nextDouble() * 0.30;
            double v = speed * (0.7 + random.nextDouble() * 0.6);
            mote(level, spark(palette.body(), 1.1F, 14 + random.nextInt(8)),
                    at.add(Math.cos(angle) * 0.2, 0.05, Math.sin(angle) * 0.2),
                    new Vec3(Math.cos(angle) * v, lift * v, Math.sin(angle) * v));
        }
    }

    /**
     * Makes three full turns across the points. The radius tightens to 65% toward the top, and
     * each glow drifts up by 0.04. t stops at (points−1)/points, so the last glow sits just below
     * base plus height.
     */
    public static void helix(Level level, Vec3 base, double radius, double height, int points,
                             int rgb, float scale, float phase, int life) {
        for (int i = 0; i < points; i++) {
            double t = i / (double) points;
            double angle = Math.PI * 2 * 3.0 * t + phase;
            Vec3 p = base.add(Math.cos(angle) * radius * (1.0 - t * 0.35), t * height,
                    Math.sin(angle) * radius * (1.0 - t * 0.35));
            mote(level, glow(rgb, scale, life), p, new Vec3(0, 0.04, 0));
        }
    }

    /**
     * Point count is length × density clamped to 1–24, and the loop is inclusive, so both
     * endpoints get a particle. For example, length 5 with density 4 gives 20 steps and 21
     * particles. Spread and speed are zero, so on the client each particle stays exactly on the
     * line.
     */
    public static void segment(Level level, Vec3 from, Vec3 to, ParticleOptions particle, int density) {
        Vec3 delta = to.subtract(from);
        int points = Mth.clamp((int) (delta.length() * density), 1, 24);
        for (int i = 0; i <= points; i++) {
            Vec3 p = from.add(delta.scale(i / (double) points));
            emit(level, particle, p.x, p.y, p.z, 1, 0, 0, 0, 0);
        }
    }

    /**
     * Moves each channel toward 255 by fraction t, truncating when cast to int. For example, t =
     * 0.5 on 0x000000 gives 0x7F7F7F. Only the low 24 bits are kept, so any alpha byte is dropped.
     */
    public static int whiten(int rgb, float t) {
        int r = rgb >> 16 & 0xFF;
        int g = rgb >> 8 & 0xFF;
        int b = rgb & 0xFF;
        r += (int) ((255 - r) * t);
        g += (int) ((255 - g) * t);
        b += (int) ((255 - b) * t);
        return r << 16 | g << 8 | b;
    }

    /**
     * Clamps t to 0–1 and blends each 8-bit channel separately. Like whiten, it returns a 24-bit
     * color without alpha.
     */
    static int lerpRgb(int from, int to, float t) {
        t = Mth.clamp(t, 0.0F, 1.0F);
        int r = Mth.lerpInt(t, from >> 16 & 0xFF, to >> 16 & 0xFF);
        int g = Mth.lerpInt(t, from >> 8 & 0xFF, to >> 8 & 0xFF);
        int b = Mth.lerpInt(t, from & 0xFF, to & 0xFF);
        return r << 16 | g << 8 | b;
    }
}
