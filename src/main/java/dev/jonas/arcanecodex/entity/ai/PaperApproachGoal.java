package dev.jonas.arcanecodex.entity.ai;

import dev.jonas.arcanecodex.entity.PaperAttacker;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;

/**
 * Walks a paper mob toward its target until the target is inside lash reach, so
 * {@link PaperLashGoal} can take over; stops there instead of crowding into the target.
 */
public class PaperApproachGoal<T extends Mob & PaperAttacker> extends Goal {

    /** Ticks between path refreshes while the target moves. */
    private static final int REPATH = 10;

    private final T mob;
    private final double speed;
    private LivingEntity target;
    private int repath;

    public PaperApproachGoal(T mob, double speed) {
        this.mob = mob;
        this.speed = speed;
        this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    /** Close enough to lash: inside the reach, so the lash goal (reach + 0.6) can start. */
    private boolean inReach(LivingEntity t) {
        return mob.distanceTo(t) <= mob.lashReach();
    }

    @Override
    public boolean canUse() {
        LivingEntity t = mob.getTarget();
        if (t == null || !t.isAlive() || inReach(t)) return false;
        this.target = t;
        return true;
    }

    @Override
    public boolean canContinueToUse() {
        return target != null && target.isAlive() && target == mob.getTarget() && !inReach(target);
    }

    @Override
    public void start() {
        repath = 0;
    }

    @Override
    public void tick() {
        mob.getLookControl().setLookAt(target, 30.0f, 30.0f);
        if (--repath <= 0) {
            repath = REPATH;
            mob.getNavigation().moveTo(target, speed);
        }
    }

    @Override
    public void stop() {
        mob.getNavigation().stop();
        target = null;
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }
}
