// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.world.entity.ai.util;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

/** Random spots around a mob at its own height (no terrain checks). */
public class DefaultRandomPos {
    /**
     * yRange is ignored and null never comes back here; Minecraft varies the height and returns
     * null when it finds no suitable spot.
     */
    @Nullable
    public static Vec3 getPos(PathfinderMob mob, int radius, int yRange) {
        RandomSource r = mob.getRandom();
        double x = mob.getX() + r.nextInt(2 * radius + 1) - radius;
        double y = mob.getY();
        double z = mob.getZ() + r.nextInt(2 * radius + 1) - radius;
        return new Vec3(x, y, z);
    }

    @Nullable
    public static Vec3 getPosAway(PathfinderMob mob, int radius, int yRange, Vec3 awayFrom) {
        Vec3 dir = mob.position().subtract(awayFrom);
        return offset(mob, dir, radius, yRange);
    }

    @Nullable
    private static Vec3 offset(PathfinderMob mob, Vec3 dir, int radius, int yRange) {
        Vec3 flat = new Vec3(dir.x, 0.0, dir.z);
        if (flat.lengthSqr() < 1.0E-6) return getPos(mob, radius, yRange);
        RandomSource r = mob.getRandom();
        double dist = radius * (0.5 + 0.5 * r.nextDouble());
        Vec3 step = flat.normalize().scale(dist);
        return new Vec3(mob.getX() + step.x, mob.getY(), mob.getZ() + step.z);
    }
}
