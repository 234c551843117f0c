/*
 * Runs a close-range ground slam. When a living target is within 7 blocks and the mob is on the
 * ground, it stops navigating, takes the SLAM pose and counts down a fixed 24-tick timer. Two
 * ticks before the end a ring marks the reach on the ground. On the last tick land hurts and
 * pushes each nearby living entity that is not a PaperAttacker. It holds both the move and look
 * flags while it runs; stop restores the pose and sets a randomised cooldown.
 */
package dev.jonas.arcanecodex.entity.ai;

import dev.jonas.arcanecodex.entity.ConcordanceEntity;
import dev.jonas.arcanecodex.entity.PaperAttacker;
import dev.jonas.arcanecodex.util.Vfx;
import dev.jonas.arcanecodex.util.VfxBeam;

import java.util.EnumSet;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The rare annihilation: rise onto the pages, come down once to the teeth.
 * Slow, legible, devastating.
 */
public class ConcordanceSlamGoal extends Goal {
    private static final double REACH = 7.0;
    private static final int REAR = 18;
    private static final int HANG = 4;
    private static final int DROP = 2;
    private static final int COOLDOWN = 180;
    private static final int COOLDOWN_SHED = 120;

    private final ConcordanceEntity mob;
    /**
     * The first slam can only come after 120 calls of canUse.
     */
    private int cooldown = 120;
    private int timer;
    private LivingEntity target;

    public ConcordanceSlamGoal(ConcordanceEntity mob) {
        this.mob = mob;
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        if (cooldown-- > 0) return false;
        LivingEntity who = mob.getTarget();
        if (who == null || !who.isAlive() || mob.distanceTo(who) > REACH || !mob.onGround()) return false;
        target = who;
        return true;
    }

    @Override
    public boolean canContinueToUse() {
        // Only the timer ends the slam; a target that dies or walks off does not cancel it, and
        // the target is used only for looking.
        return timer > 0;
    }

    @Override
    public void start() {
        timer = REAR + HANG + DROP;
        mob.setAttackPose(PaperAttacker.AttackPose.SLAM);
        mob.getNavigation().stop();
        mob.level().playSound(null, mob.blockPosition(), SoundEvents.BOOK_PAGE_TURN, SoundSource.HOSTILE, 1.8F, 0.3F);
    }

    @Override
    public void tick() {
        // With the timer at 24 and the decrement first, timer equals DROP on tick 22 and reaches 0
        // on tick 24, so the warning ring shows two ticks before impact.
        timer--;
        if (target != null) mob.getLookControl().setLookAt(target, 30, 30);

        if (timer == DROP) {
            VfxBeam.beamRing(mob.level(), mob.position().add(0, 0.1, 0), REACH, 28,
                    Vfx.Colors.EVOCATION.body(), 0.1f, 6);
        }
        if (timer <= 0) land();
    }

    private void land() {
        Level level = mob.level();
        Vec3 base = mob.position();
        // The box reaches 7 blocks out horizontally and 2.5 up and down from the feet; the damage
        // falloff below trims its corners.
        AABB slab = new AABB(base, base).inflate(REACH, 2.5, REACH);
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, slab,
                x -> x != mob && x.isAlive() && !(x instanceof PaperAttacker))) {
            double d = e.distanceTo(mob);
            // Damage falls off linearly over REACH + 1 = 8 blocks: 12 at 0 blocks, 6 at 4 blocks
            // and 1.5 at 7 blocks. Past about 7.67 blocks it drops to 0.5 or less and is skipped,
            // which only the corners of the box reach.
            float dmg = (float) (12 * (1 - d / (REACH + 1)));
            if (dmg <= 0.5f) continue;
            e.hurt(mob.damageSources().mobAttack(mob), dmg);
            // shove them out from under it, not into it
            e.knockback(0.9, mob.getX() - e.getX(), mob.getZ() - e.getZ());
        }
        level.playSound(null, mob.blockPosition(), SoundEvents.BOOK_PUT, SoundSource.HOSTILE, 2.0F, 0.4F);
        if (level instanceof ServerLevel sl) {
            // the impact ring: ash spilling outward
            for (int i = 0; i < 60; i++) {
                // Sixty particles spaced 6 degrees apart. A count of 0 makes sendParticles treat
                // the offsets as a direction, so each one flies outward along its angle.
                double a = Math.PI * 2 * i / 60;
                sl.sendParticles(Vfx.ash(Vfx.Colors.EVOCATION.deep(), 0.6f, 24),
                        base.x, base.y + 0.2, base.z, 0,
                        Math.cos(a) * 0.9, 0.08, Math.sin(a) * 0.9, 1.0);
            }
            sl.sendParticles(Vfx.rune(Vfx.Colors.ENDER.body(), 0.5f, 16, 0),
                    base.x, base.y + 0.4, base.z, 12, 1.4, 0.2, 1.4, 0.02);
        }
    }

    @Override
    public void stop() {
        mob.setAttackPose(PaperAttacker.AttackPose.NONE);
        // The next wait is 180 to 219 calls, or 120 to 159 once hasShed is true.
        cooldown = (mob.hasShed() ? COOLDOWN_SHED : COOLDOWN) + mob.getRandom().nextInt(40);
        timer = 0;
        target = null;
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }
}
