// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;

import java.util.EnumSet;

/** Targets whoever last hurt the mob, unless it is one of the ignored classes; can alert nearby kin. */
public class HurtByTargetGoal extends TargetGoal {
    private final Class<?>[] toIgnoreDamage;
    private int timestamp;
    private boolean alertSameType;
    private Class<?>[] toIgnoreAlert = new Class<?>[0];

    public HurtByTargetGoal(PathfinderMob mob, Class<?>... toIgnoreDamage) {
        super(mob, true);
        this.toIgnoreDamage = toIgnoreDamage;
        setFlags(EnumSet.of(Flag.TARGET));
    }

    @Override
    public boolean canUse() {
        LivingEntity attacker = mob.getLastHurtByMob();
        if (attacker == null || mob.getLastHurtByMobTimestamp() == timestamp) return false;
        for (Class<?> c : toIgnoreDamage) if (c.isAssignableFrom(attacker.getClass())) return false;
        // The attacker must be in line of sight because mustSee is true, whereas Minecraft's
        // hurt-by targeting ignores line of sight.
        return canAttack(attacker);
    }

    @Override
    public void start() {
        mob.setTarget(mob.getLastHurtByMob());
        targetMob = mob.getTarget();
        timestamp = mob.getLastHurtByMobTimestamp();
        // Nothing in this stub sets alertSameType, so kin are never alerted; Minecraft turns this
        // on through setAlertOthers.
        if (alertSameType) alertOthers();
    }

    protected void alertOthers() {
        double range = getFollowDistance();
        for (Mob other : mob.level().getEntitiesOfClass(mob.getClass(), mob.getBoundingBox().inflate(range, 10.0, range), e -> true)) {
            if (other == mob || other.getTarget() != null) continue;
            boolean ignored = false;
            for (Class<?> c : toIgnoreAlert) if (c == other.getClass()) ignored = true;
            if (!ignored) other.setTarget(mob.getLastHurtByMob());
        }
    }
}
