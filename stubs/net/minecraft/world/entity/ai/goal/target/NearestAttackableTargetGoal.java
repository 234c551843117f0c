// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import org.jetbrains.annotations.Nullable;

import java.util.EnumSet;
import java.util.function.Predicate;

/** Targets the nearest living entity of the class within follow range (every randomInterval ticks on average). */
public class NearestAttackableTargetGoal<T extends LivingEntity> extends TargetGoal {
    protected final Class<T> targetType;
    protected final int randomInterval;
    @Nullable protected LivingEntity target;
    @Nullable private final Predicate<LivingEntity> selector;

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee) { this(mob, targetType, 10, mustSee, false, null); }

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee, Predicate<LivingEntity> selector) {
        this(mob, targetType, 10, mustSee, false, selector);
    }

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, int randomInterval, boolean mustSee, boolean mustReach,
                                       @Nullable Predicate<LivingEntity> selector) {
        // mustReach is ignored, whereas Minecraft passes it on so that targets the mob cannot path
        // to are skipped.
        super(mob, mustSee);
        this.targetType = targetType;
        this.randomInterval = reducedTickDelay(randomInterval);
        this.selector = selector;
        setFlags(EnumSet.of(Flag.TARGET));
    }

    @Override
    public boolean canUse() {
        if (randomInterval > 0 && mob.getRandom().nextInt(randomInterval) != 0) return false;
        findTarget();
        return target != null;
    }

    protected AABB getTargetSearchArea(double range) { return mob.getBoundingBox().inflate(range, 4.0, range); }

    protected void findTarget() {
        target = null;
        double best = Double.MAX_VALUE;
        // Only the box bounds this search; Minecraft also limits candidates to the follow range by
        // distance, scaled by how visible they are.
        for (T e : mob.level().getEntitiesOfClass(targetType, getTargetSearchArea(getFollowDistance()), e -> true)) {
            if (!canAttack(e)) continue;
            if (e instanceof Player p && (p.isCreative() || p.isSpectator())) continue;
            if (selector != null && !selector.test(e)) continue;
            double d = mob.distanceToSqr(e);
            if (d < best) { best = d; target = e; }
        }
    }

    @Override
    public void start() {
        mob.setTarget(target);
        targetMob = target;
    }

    public void setTarget(@Nullable LivingEntity target) { this.target = target; }
}
