// Stand-in for the NeoForge API: only the members this mod calls.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.ServerLevelAccessor;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.event.entity.EntityEvent;

/** Posted before a mob's finalizeSpawn; setSpawnCancelled keeps the mob from being added. */
public class FinalizeSpawnEvent extends EntityEvent implements ICancellableEvent {
    private final Mob mob;
    private final ServerLevelAccessor level;
    private final double x;
    private final double y;
    private final double z;
    private final MobSpawnType spawnType;
    private boolean spawnCancelled;

    /**
     * Takes no difficulty or spawn group data, unlike NeoForge's event, which carries both and
     * lets listeners replace them.
     */
    public FinalizeSpawnEvent(Mob mob, ServerLevelAccessor level, double x, double y, double z, MobSpawnType spawnType) {
        super(mob);
        this.mob = mob;
        this.level = level;
        this.x = x;
        this.y = y;
        this.z = z;
        this.spawnType = spawnType;
    }

    @Override
    public Mob getEntity() { return mob; }

    public ServerLevelAccessor getLevel() { return level; }

    public double getX() { return x; }

    public double getY() { return y; }

    public double getZ() { return z; }

    public MobSpawnType getSpawnType() { return spawnType; }

    public void setSpawnCancelled(boolean cancel) { this.spawnCancelled = cancel; }

    public boolean isSpawnCancelled() { return spawnCancelled; }
}
