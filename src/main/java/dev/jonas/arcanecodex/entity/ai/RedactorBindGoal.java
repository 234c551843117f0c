/*
 * Runs a pull attack for a RedactorEntity. canUse needs the cooldown spent, line of sight and a
 * target 4 to 9 blocks away; start then sets a 20-tick timer and the BIND pose, and each tick
 * counts it down. At the tenth tick catchTarget either hits and slows the target or aborts, and on
 * every tick after a successful catch haul drags the target toward the mob and draws the rope.
 * stop clears the shared state and sets a cooldown of 140 to 199 ticks.
 */
package dev.jonas.arcanecodex.entity.ai;

import dev.jonas.arcanecodex.entity.PaperAttacker;
import dev.jonas.arcanecodex.entity.RedactorEntity;
import dev.jonas.arcanecodex.util.Vfx;
import dev.jonas.arcanecodex.util.VfxBeam;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;

/**
 * Slow, readable catch. The rope uncoils toward a target at mid range; on
 * the "catch" beat the target takes light damage, is slowed, and is then
 * hauled toward the mob for the rest of the goal.
 */
public class RedactorBindGoal extends Goal {

    private static final double RANGE = 9.0;
    private static final int WIND_UP = 10;
    private static final int HAUL = 10;
    private static final int COOLDOWN = 140;

    private final RedactorEntity mob;
    private LivingEntity target;
    private int timer;
    /**
     * Starts at 80, so the first 80 canUse checks after the goal is built return false.
     */
    private int cooldown = 80;
    private boolean caught;

    public RedactorBindGoal(RedactorEntity mob) {
        this.mob = mob;
        this.setFlags(EnumSet.of(Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        // Each check counts down through the post-decrement, and stop sets the value again.
        if (cooldown-- > 0) return false;
        LivingEntity t = mob.getTarget();
        if (t == null || !t.isAlive() || !mob.hasLineOfSight(t)) return false;
        double d = mob.distanceTo(t);
        if (d < 4.0 || d > RANGE) return false;
        this.target = t;
        return true;
    }

    @Override
    public boolean canContinueToUse() {
        return timer > 0 && target != null && target.isAlive();
    }

    @Override
    public void start() {
        timer = WIND_UP + HAUL;
        caught = false;
        mob.setAttackPose(PaperAttacker.AttackPose.BIND);
        mob.level().playSound(null, mob.blockPosition(), SoundEvents.LEASH_KNOT_PLACE, SoundSource.HOSTILE, 1.0f, 0.5f);
    }

    @Override
    public void tick() {
        timer--;
        mob.getLookControl().setLookAt(target, 50.0f, 50.0f);

        // With timer starting at 20, this fires once at timer 10, which is the tenth tick.
        if (timer == HAUL) catchTarget();
        // Runs at timer 9 down to 0, so a caught target is pulled for 10 ticks.
        if (timer < HAUL) haul();
    }

    private void catchTarget() {
        if (!mob.hasLineOfSight(target)) {
            // Lost line of sight — abort the catch.
            timer = 0;
            return;
        }
        caught = true;
        target.hurt(mob.damageSources().mobAttack(mob), 2.0f);
        target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, 1));
        mob.level().playSound(null, mob.blockPosition(), SoundEvents.LEASH_KNOT_BREAK, SoundSource.HOSTILE, 1.1f, 0.8f);
    }

    private void haul() {
        if (!caught || target == null) return;
        // Pull-inward: apply a small velocity toward the mob each tick.
        Vec3 pull = mob.position().subtract(target.position()).normalize().scale(0.28);
        target.setDeltaMovement(target.getDeltaMovement().add(pull.x, 0.04, pull.z));
        // This makes the server send the changed velocity to clients. Without it a player would
        // not feel the pull.
        target.hurtMarked = true;

        VfxBeam.polyGlyph(mob.level(), List.of(
                mob.getEyePosition(),
                target.position().add(0, target.getBbHeight() * 0.5, 0)),
                Vfx.Colors.EVOCATION.body(), 0.09f, 3);

        // Only at timer 9, 6, 3 and 0, which gives four puffs of ash over the haul.
        if (mob.level() instanceof ServerLevel sl && timer % 3 == 0) {
            Vec3 pos = target.position().add(0, target.getBbHeight() * 0.5, 0);
            sl.sendParticles(Vfx.ash(Vfx.Colors.EVOCATION.body(), 0.4f, 12), pos.x, pos.y, pos.z, 3, 0.2, 0.2, 0.2, 0.01);
        }
    }

    @Override
    public void stop() {
        mob.setAttackPose(PaperAttacker.AttackPose.NONE);
        cooldown = COOLDOWN + mob.getRandom().nextInt(60);
        timer = 0;
        target = null;
        caught = false;
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }
}
