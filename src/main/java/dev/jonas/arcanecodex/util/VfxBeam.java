/*
 * Draws beam effects in two ways. beamFlow drifts wisp particles along a straight line through
 * Vfx.mote. The poly methods spawn a BeamVisualEntity that follows a polyline, and the optional
 * style selects flame, void or glyph drawing. beamRing, beamHelix and beamBurst only compute
 * paths, then go through polyBeam or beam. Entity spawning happens only on the server and needs at
 * least two points.
 */
package dev.jonas.arcanecodex.util;

import dev.jonas.arcanecodex.entity.BeamVisualEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class VfxBeam {
    private VfxBeam() {
    }

    /**
     * Lines shorter than 0.8 are skipped, which also avoids dividing by a near-zero length. The
     * method places one wisp per 2 blocks of length, clamped to 1–6, each at the middle of its
     * slice. Length 7 gives 3 wisps at t = 1/6, 1/2 and 5/6. Each wisp moves along the line at
     * 0.55, and its size grows with reach.
     */
    public static void beamFlow(Level level, Vec3 from, Vec3 to, Vfx.Palette palette, int spellLevel) {
        Vec3 delta = to.subtract(from);
        double length = delta.length();
        if (length < 0.8) {
            return;
        }
        Vec3 dir = delta.scale(1.0 / length);
        int count = Mth.clamp((int) (length / 2.0), 1, 6);
        for (int i = 0; i < count; i++) {
            double t = (i + 0.5) / count;
            Vfx.mote(level, Vfx.wisp(palette.core(), 0.9F * Vfx.reach(spellLevel), 10),
                    from.add(delta.scale(t)), dir.scale(0.55));
        }
    }

    /**
     * The entity is positioned at the first point and receives the whole path. Clients and paths
     * with fewer than two points produce nothing.
     */
    public static void polyBeam(Level level, List<Vec3> path, int rgb, float width, int life) {
        if (level.isClientSide || path.size() < 2) {
            return;
        }
        level.addFreshEntity(new BeamVisualEntity(level, path.get(0), path, rgb, width, life));
    }

    public static void beam(Level level, Vec3 from, Vec3 to, int rgb, float width, int life) {
        polyBeam(level, List.of(from, to), rgb, width, life);
    }

    public static void polyFlame(Level level, List<Vec3> path, int rgb, float width, int life) {
        if (level.isClientSide || path.size() < 2) {
            return;
        }
        level.addFreshEntity(new BeamVisualEntity(level, path.get(0), path, rgb, width, life,
                BeamVisualEntity.Style.FLAME));
    }

    public static void polyVoid(Level level, List<Vec3> path, int rgb, float width, int life) {
        if (level.isClientSide || path.size() < 2) {
            return;
        }
        level.addFreshEntity(new BeamVisualEntity(level, path.get(0), path, rgb, width, life,
                BeamVisualEntity.Style.VOID));
    }

    public static void polyGlyph(Level level, List<Vec3> path, int rgb, float width, int life) {
        if (level.isClientSide || path.size() < 2) {
            return;
        }
        level.addFreshEntity(new BeamVisualEntity(level, path.get(0), path, rgb, width, life,
                BeamVisualEntity.Style.GLYPH));
    }

    /**
     * Builds segments + 1 points, and the last one returns to angle 2π, so the drawn ring closes
     * on itself.
     */
    public static void beamRing(Level level, Vec3 center, double radius, int segments, int rgb, float width, int life) {
        List<Vec3> path = new ArrayList<>(segments + 1);
        for (int i = 0; i <= segments; i++) {
            double a = Math.PI * 2 * i / segments;
            path.add(center.add(Math.cos(a) * radius, 0, Math.sin(a) * radius));
        }
        polyBeam(level, path, rgb, width, life);
    }

    /**
     * Uses eight path steps per turn, with at least 8 in total. For example, 3 turns gives 24
     * steps and 25 points. The radius narrows to 75% at the top, and the final point reaches the
     * full height.
     */
    public static void beamHelix(Level level, Vec3 base, double radius, double height, int turns,
                                 int rgb, float width, int life, float phase) {
        int points = Math.max(8, turns * 8);
        List<Vec3> path = new ArrayList<>(points + 1);
        for (int i = 0; i <= points; i++) {
            double t = i / (double) points;
            double a = Math.PI * 2 * turns * t + phase;
            double r = radius * (1.0 - t * 0.25);
            path.add(base.add(Math.cos(a) * r, t * height, Math.sin(a) * r));
        }
        polyBeam(level, path, rgb, width, life);
    }

    /**
     * Spawns a separate two-point beam entity for each ray. Each end is lifted 0.05 above the
     * center height.
     */
    public static void beamBurst(Level level, Vec3 center, double radius, int rays, int rgb, float width, int life) {
        for (int i = 0; i < rays; i++) {
            double a = Math.PI * 2 * i / rays;
            beam(level, center, center.add(Math.cos(a) * radius, 0.05, Math.sin(a) * radius), rgb, width, life);
        }
    }
}
