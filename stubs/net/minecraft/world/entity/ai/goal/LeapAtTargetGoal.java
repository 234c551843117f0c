// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

import java.util.EnumSet;

/** From 2 to 4 blocks off its target, an on-ground mob sometimes leaps at it. */
public class LeapAtTargetGoal extends Goal {
    private final Mob mob;
    private final float yd;
    private LivingEntity target;

    public LeapAtTargetGoal(Mob mob, float yd) {
        this.mob = mob;
        this.yd = yd;
        setFlags(EnumSet.of(Flag.JUMP, Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        if (mob.isVehicle()) return false;
        target = mob.getTarget();
        if (target == null || !mob.onGround()) return false;
        double d = mob.distanceToSqr(target);
        return d >= 4.0 && d <= 16.0 && mob.getRandom().nextInt(reducedTickDelay(5)) == 0;
    }

    @Override public boolean canContinueToUse() { return !mob.onGround(); }

    @Override
    public void start() {
        Vec3 v = mob.getDeltaMovement();
        Vec3 to = new Vec3(target.getX() - mob.getX(), 0.0, target.getZ() - mob.getZ());
        if (to.lengthSqr() > 1.0E-7) to = to.normalize().scale(0.4).add(v.scale(0.2));
        mob.setDeltaMovement(to.x, yd, to.z);
    }
}
