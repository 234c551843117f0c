package dev.jonas.arcanecodex.entity.ai;

import dev.jonas.arcanecodex.entity.PaperAttacker;
import dev.jonas.arcanecodex.util.Vfx;

import java.util.EnumSet;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Melee lash: draws the page-rope back and cracks it across a short arc in
 * front of the mob. A brief readable wind-up, then a one-frame wide hit that
 * catches anything on the near side. Painterly, no motion blur — the strike
 * is a flat band of ash where the rope passed through.
 */
public class PaperLashGoal<T extends Mob & PaperAttacker> extends Goal {

    private static final int WIND_UP = 12;
    private static final int RECOVER = 8;
    private static final int COOLDOWN = 26;

    private final T mob;
    private LivingEntity target;
    private int timer;
    private int cooldown;

    public PaperLashGoal(T mob) {
        this.mob = mob;
        this.setFlags(EnumSet.of(Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        // Counts down once per canUse poll, not per tick. While the other checks keep failing it
        // drops below zero, and stop() sets it again.
        if (cooldown-- > 0) return false;
        LivingEntity t = mob.getTarget();
        if (t == null || !t.isAlive()) return false;
        // Allows 0.6 blocks beyond lashReach, so a target just past the edge still starts the
        // wind-up.
        if (mob.distanceTo(t) > mob.lashReach() + 0.6) return false;
        this.target = t;
        return true;
    }

    @Override
    public boolean canContinueToUse() {
        return timer > 0 && target != null && target.isAlive();
    }

    @Override
    public void start() {
        // This gives 20 ticks in all. The strike lands after 12 ticks of wind-up, then 8 ticks of
        // recovery run until the timer reaches 0.
        timer = WIND_UP + RECOVER;
        mob.setAttackPose(PaperAttacker.AttackPose.LASH);
        mob.level().playSound(null, mob.blockPosition(), SoundEvents.LEASH_KNOT_PLACE, SoundSource.HOSTILE, 0.9f, 0.7f);
    }

    @Override
    public void tick() {
        timer--;
        mob.getLookControl().setLookAt(target, 40.0f, 40.0f);

        // Checks equality after the decrement, so the strike fires exactly once: 20 - 12 = 8.
        if (timer == RECOVER) strike();
    }

    private void strike() {
        Vec3 toTarget = new Vec3(target.getX() - mob.getX(), 0, target.getZ() - mob.getZ());
        // A target straight above or below leaves almost no horizontal offset, so the body's yaw
        // is used instead of normalizing a near-zero vector.
        Vec3 forward = toTarget.lengthSqr() < 1.0e-4
                ? Vec3.directionFromRotation(0, mob.getYRot())
                : toTarget.normalize();
        Vec3 center = mob.position().add(forward.scale(mob.lashReach() * 0.6)).add(0, mob.getBbHeight() * 0.45, 0);

        double r = mob.lashReach();
        // The box is axis-aligned and does not turn with forward. With reach 2.5 the center is 1.5
        // ahead and the box is 1.875 each side, so it also reaches a little behind the mob.
        AABB box = new AABB(center, center).inflate(r * 0.75, 1.4, r * 0.75);

        boolean hit = false;
        for (LivingEntity le : mob.level().getEntitiesOfClass(LivingEntity.class, box,
                e -> e != mob && e.isAlive() && !(e instanceof PaperAttacker))) {
            le.hurt(mob.damageSources().mobAttack(mob), mob.lashDamage());
            // The vector points from the target to the mob, and knockback pushes opposite to it,
            // so the target moves away from the mob.
            le.knockback(0.5, mob.getX() - le.getX(), mob.getZ() - le.getZ());
            hit = true;
        }

        // The crack: a flat band of ash along the rope's path. No blur, just
        // a frame of evocation-purple that fades.
        mob.level().playSound(null, mob.blockPosition(),
                hit ? SoundEvents.ITEM_FRAME_BREAK : SoundEvents.BOOK_PAGE_TURN,
                SoundSource.HOSTILE, 1.0f, hit ? 0.8f : 1.2f);

        if (mob.level() instanceof ServerLevel sl) {
            sl.sendParticles(Vfx.ash(Vfx.Colors.EVOCATION.body(), 0.5f, 14),
                    center.x, center.y, center.z, 10, r * 0.4, 0.3, r * 0.4, 0.02);
        }
    }

    @Override
    public void stop() {
        mob.setAttackPose(PaperAttacker.AttackPose.NONE);
        // 26 to 37 polls.
        cooldown = COOLDOWN + mob.getRandom().nextInt(12);
        timer = 0;
        target = null;
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        // Runs every tick so the timer values match real ticks.
        return true;
    }
}
