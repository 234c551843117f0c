// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

/** An explosion record: where, how strong, who caused it. The stand-in does not break blocks or push entities. */
public class Explosion {
    private final Level level;
    @Nullable private final Entity source;
    private final double x, y, z;
    private final float radius;
    private final boolean fire;
    private final BlockInteraction blockInteraction;

    public Explosion(Level level, @Nullable Entity source, double x, double y, double z, float radius, boolean fire,
                     BlockInteraction blockInteraction) {
        this.level = level; this.source = source; this.x = x; this.y = y; this.z = z;
        this.radius = radius; this.fire = fire; this.blockInteraction = blockInteraction;
    }

    public Level level() { return level; }
    public Vec3 center() { return new Vec3(x, y, z); }
    public float radius() { return radius; }
    public boolean fire() { return fire; }

    public enum BlockInteraction { KEEP, DESTROY, DESTROY_WITH_DECAY, TRIGGER_BLOCK }
}
