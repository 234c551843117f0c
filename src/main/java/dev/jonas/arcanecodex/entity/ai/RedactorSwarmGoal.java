/*
 * Runs the Redactor's timed volley ability. canUse checks a self-decrementing cooldown, the mob's
 * ability check, and a live, visible target within 16 blocks. start sets the bind pose, halts
 * navigation and arms a 20-tick timer. tick counts that timer down, sheds particles, and calls
 * release at zero. Release also ends the goal, because canContinueToUse needs a positive timer;
 * stop then clears the pose, spends the ability and rearms the cooldown.
 */
package dev.jonas.arcanecodex.entity.ai;

import dev.jonas.arcanecodex.entity.PageProjectile;
import dev.jonas.arcanecodex.entity.PaperAttacker;
import dev.jonas.arcanecodex.entity.RedactorEntity;
import dev.jonas.arcanecodex.util.Vfx;

import java.util.EnumSet;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;

/**
 * After a short wind-up, looses several {@link PageProjectile}s at once, each along its own radial spoke so the
 * volley spreads on the way out.
 */
public class RedactorSwarmGoal extends Goal {

    private static final double RANGE = 16.0;
    private static final int WIND_UP = 20;
    private static final int COOLDOWN = 400;
    private static final int LEAVES = 3;

    private final RedactorEntity mob;
    private LivingEntity target;
    private int timer;
    private int cooldown = 100;

    public RedactorSwarmGoal(RedactorEntity mob) {
        this.mob = mob;
        setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        // The cooldown drops on every poll, even when the ability check then fails; starting at
        // 100, the first volley waits about 100 polls.
        if (cooldown-- > 0 || !mob.canUseAbility()) {
            return false;
        }
        LivingEntity candidate = mob.getTarget();
        if (candidate == null || !candidate.isAlive() || !mob.hasLineOfSight(candidate)
                || mob.distanceTo(candidate) > RANGE) {
            return false;
        }
        target = candidate;
        return true;
    }

    @Override
    public boolean canContinueToUse() {
        return timer > 0 && target != null && target.isAlive();
    }

    @Override
    public void start() {
        timer = WIND_UP;
        mob.setAttackPose(PaperAttacker.AttackPose.BIND);
        mob.getNavigation().stop();
        mob.level().playSound(null, mob.blockPosition(),
                SoundEvents.ILLUSIONER_PREPARE_MIRROR, SoundSource.HOSTILE, 0.8F, 1.4F);
    }

    @Override
    public void tick() {
        timer--;
        mob.getLookControl().setLookAt(target, 60f, 60f);
        // After the decrement, this fires only on even timers from 18 down to 4, so eight puffs
        // over the wind-up.
        if (timer > 2 && mob.level() instanceof ServerLevel server && timer % 2 == 0) {
            Vec3 at = mob.getEyePosition();
            server.sendParticles(Vfx.ash(Vfx.Colors.EVOCATION.core(), 0.4F, 14),
                    at.x, at.y + 0.2, at.z, 3, 0.4, 0.3, 0.4, 0.02);
        }
        // Reaching zero also makes canContinueToUse false, so stop follows straight after the
        // volley.
        if (timer <= 0) {
            release();
        }
    }

    private void release() {
        for (int i = 0; i < LEAVES; i++) {
            // Fan along the horizontal spokes, lifted slightly.
            double a = Math.TAU * i / LEAVES;
            // With LEAVES = 3 the angles are 0, 2π/3 and 4π/3, giving (1, 0.6, 0), (-0.5, 0.6,
            // 0.87) and (-0.5, 0.6, -0.87); the spokes are fixed to world axes, not turned toward
            // the target.
            Vec3 out = new Vec3(Math.cos(a), 0.6, Math.sin(a));
            mob.level().addFreshEntity(new PageProjectile(mob.level(), mob, out, 2.0F, PageProjectile.Kind.SWARM));
        }
        mob.level().playSound(null, mob.blockPosition(),
                SoundEvents.BOOK_PAGE_TURN, SoundSource.HOSTILE, 1.4F, 1.8F);
    }

    @Override
    public void stop() {
        mob.setAttackPose(PaperAttacker.AttackPose.NONE);
        mob.spendAbility(60);
        // Rearms for 400 to 499 polls.
        cooldown = COOLDOWN + mob.getRandom().nextInt(100);
        timer = 0;
        target = null;
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }
}
