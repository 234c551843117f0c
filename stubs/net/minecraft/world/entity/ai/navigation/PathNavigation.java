// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

import java.util.List;

/**
 * No pathfinding: a path is one node at the goal, and tick() moves the mob straight toward it, stopping
 * where its box meets the box of the entity it was sent to, as collision would.
 */
public class PathNavigation {
    protected final Mob mob;
    protected final Level level;
    @Nullable protected Path path;
    @Nullable protected Vec3 goal;
    @Nullable protected Entity target;
    protected double speedModifier;

    public PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
    }

    @Nullable
    public Path createPath(double x, double y, double z, int accuracy) { return createPath(BlockPos.containing(x, y, z), accuracy); }

    @Nullable
    public Path createPath(BlockPos pos, int accuracy) { return new Path(List.of(pos), pos, true); }

    @Nullable
    public Path createPath(Entity entity, int accuracy) { return createPath(entity.blockPosition(), accuracy); }

    public boolean moveTo(double x, double y, double z, double speed) {
        this.path = createPath(x, y, z, 1);
        this.goal = new Vec3(x, y, z);
        this.target = null;
        this.speedModifier = speed;
        // Always true here; Minecraft returns false when no path can be made.
        return true;
    }

    public boolean moveTo(Entity entity, double speed) {
        moveTo(entity.getX(), entity.getY(), entity.getZ(), speed);
        this.target = entity;
        return true;
    }

    public boolean moveTo(@Nullable Path path, double speed) {
        if (path == null) { this.path = null; this.goal = null; return false; }
        this.path = path;
        this.goal = Vec3.atBottomCenterOf(path.getTarget());
        this.target = null;
        this.speedModifier = speed;
        return true;
    }

    @Nullable public Path getPath() { return path; }

    public boolean isDone() { return path == null || path.isDone(); }

    public void stop() { path = null; goal = null; target = null; }

    public void tick() {
        if (isDone() || goal == null) return;
        Vec3 pos = mob.position();
        Vec3 to = goal.subtract(pos);
        double step = mob.getAttributeValue(Attributes.MOVEMENT_SPEED) * speedModifier;
        double dist = to.length();
        boolean arrives = dist <= Math.max(step, 0.5);
        Vec3 next = arrives ? goal : pos.add(to.scale(step / dist));
        if (target != null && mob.getBoundingBox().move(next.subtract(pos)).intersects(target.getBoundingBox())) return;
        if (arrives) {
            // setPos places the mob at the goal directly, ignoring any blocks in between.
            mob.setPos(goal.x, goal.y, goal.z);
            path.advance();
            return;
        }
        mob.setPos(next.x, next.y, next.z);
        float yaw = (float) (Math.atan2(to.z, to.x) * (180.0 / Math.PI)) - 90.0F;
        mob.setYRot(yaw);
        mob.yBodyRot = yaw;
    }

}
