/*
 * Runs the Redactor's line strike. canUse needs the cooldown spent, canUseAbility true, and a
 * visible target 2.5–10 blocks away within 2 blocks of height. start fixes the origin at the mob's
 * position and a flat unit direction toward the target, sets the SLAM pose, and halts navigation.
 * Over 30 ticks, tick draws the strip outward with particles, and strike hits living entities near
 * the segment at zero. stop clears the pose, calls spendAbility(50), and sets a cooldown of
 * 140–199 polls.
 */
package dev.jonas.arcanecodex.entity.ai;

import dev.jonas.arcanecodex.entity.ConcordanceEntity;
import dev.jonas.arcanecodex.entity.PaperAttacker;
import dev.jonas.arcanecodex.entity.RedactorEntity;
import dev.jonas.arcanecodex.util.Vfx;

import java.util.EnumSet;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * A telegraphed line attack: after a wind-up, a 12-block strip of ground in
 * front of the Redactor is struck, damaging and slowing everything standing
 * in it. The line is fixed when the attack starts and does not track.
 */
public class RedactorStrikeGoal extends Goal {
    private static final double MIN_RANGE = 2.5;
    private static final double MAX_RANGE = 10;
    private static final double LENGTH = 12;
    /**
     * Half the strip's width. An entity counts as in the strip when its centre is within this plus
     * half its own width of the segment.
     */
    private static final double HALF_WIDTH = 0.9;

    private static final int WIND_UP = 30;
    private static final int COOLDOWN = 140;
    private static final float DAMAGE = 6.0F;

    private final RedactorEntity mob;
    private LivingEntity target;
    private Vec3 origin;
    private Vec3 direction;
    private int timer;
    /**
     * Starts at 60 polls, so a new Redactor cannot strike at once.
     */
    private int cooldown = 60;

    public RedactorStrikeGoal(RedactorEntity mob) {
        this.mob = mob;
        this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        // The cooldown drops on every poll, and canUseAbility is only asked once the cooldown has
        // run out.
        if (this.cooldown-- > 0 || !this.mob.canUseAbility()) {
            return false;
        }

        LivingEntity candidate = this.mob.getTarget();
        if (candidate == null || !candidate.isAlive() || !this.mob.hasLineOfSight(candidate)) {
            return false;
        }

        double dist = this.mob.distanceTo(candidate);
        if (dist < MIN_RANGE || dist > MAX_RANGE) {
            return false;
        }

        // Needs to be roughly level with the book, not above or below it.
        if (Math.abs(candidate.getY() - this.mob.getY()) > 2.0) {
            return false;
        }

        this.target = candidate;
        return true;
    }

    @Override
    public boolean canContinueToUse() {
        // Only the timer ends the strike: losing or killing the target does not cancel it, and the
        // line stays where start put it.
        return this.timer > 0;
    }

    @Override
    public void start() {
        this.timer = WIND_UP;
        this.origin = this.mob.position();

        Vec3 flat = new Vec3(this.target.getX() - this.origin.x, 0, this.target.getZ() - this.origin.z);
        // Flattened to the horizontal plane so the strip runs along the ground. A near-zero
        // length, with horizontal offset under 0.01, would not normalize, so the strip falls back
        // to +Z.
        this.direction = flat.lengthSqr() < 1.0E-4 ? new Vec3(0, 0, 1) : flat.normalize();

        // The shared slam pose.
        this.mob.setAttackPose(PaperAttacker.AttackPose.SLAM);
        this.mob.getNavigation().stop();

        this.mob.level().playSound(null, this.mob.blockPosition(), SoundEvents.BOOK_PAGE_TURN, SoundSource.HOSTILE, 1.2F, 0.4F);
    }

    @Override
    public void tick() {
        this.timer--;

        Vec3 ahead = this.origin.add(this.direction.scale(LENGTH));
        // Looks at the far end of the strip at eye height, not at the target.
        this.mob.getLookControl().setLookAt(ahead.x, this.mob.getEyeY(), ahead.z);

        if (this.mob.level() instanceof ServerLevel server && this.timer % 2 == 0) {
            // Draw the strip outward as the wind-up progresses.
            double risen = LENGTH * (1.0 - this.timer / (double) WIND_UP);
            for (double r = 0.8; r <= risen; r += 0.7) {
                Vec3 at = this.origin.add(this.direction.scale(r));
                server.sendParticles(Vfx.ash(0x120E18, 0.5F, 8), at.x, at.y + 0.08, at.z, 1, 0.12D, 0.0D, 0.12D, 0.0D);
            }
        }

        if (this.timer <= 0) {
            this.strike();
        }
    }

    private void strike() {
        if (!(this.mob.level() instanceof ServerLevel server)) {
            return;
        }

        Vec3 end = this.origin.add(this.direction.scale(LENGTH));
        // The box spans the segment plus 1.4 blocks sideways and 2.5 vertically. It only gathers
        // candidates; the line and height tests below decide hits.
        AABB box = new AABB(this.origin, end).inflate(1.4, 2.5, 1.4);

        for (LivingEntity entity : server.getEntitiesOfClass(LivingEntity.class, box)) {
            if (entity instanceof RedactorEntity || entity instanceof ConcordanceEntity || !entity.isAlive()) {
                continue;
            }

            // Tested against the line itself, not just the bounding box.
            if (this.distanceToLine(entity.position()) > HALF_WIDTH + entity.getBbWidth() * 0.5) {
                continue;
            }

            // Vertical reach limit.
            if (Math.abs(entity.getY() - this.origin.y) > 2.5) {
                continue;
            }

            // Slowness (amplifier 1, 40 ticks) is only added when the damage actually lands.
            if (entity.hurt(this.mob.damageSources().mobAttack(this.mob), DAMAGE)) {
                entity.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, 1));
            }
        }

        // Particles along the struck strip.
        for (double r = 0.8; r <= LENGTH; r += 0.5) {
            Vec3 at = this.origin.add(this.direction.scale(r));
            server.sendParticles(Vfx.ash(0x0C0A10, 0.7F, 18), at.x, at.y + 0.2, at.z, 2, 0.15D, 0.2D, 0.15D, 0.04D);
        }

        server.playSound(null, this.mob.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.HOSTILE, 1.2F, 0.6F);
    }

    private double distanceToLine(Vec3 point) {
        // Projects the point onto the unit direction and clamps it to 0–12, so points behind the
        // origin or past the end measure to that endpoint. For example, with origin (0,0),
        // direction (1,0) and point (14,1), along clamps to 12, giving hypot(2, 1) ≈ 2.24.
        double along = (point.x - this.origin.x) * this.direction.x + (point.z - this.origin.z) * this.direction.z;
        along = Math.max(0, Math.min(LENGTH, along));
        double x = this.origin.x + this.direction.x * along;
        double z = this.origin.z + this.direction.z * along;
        return Math.hypot(point.x - x, point.z - z);
    }

    @Override
    public void stop() {
        this.mob.setAttackPose(PaperAttacker.AttackPose.NONE);
        this.mob.spendAbility(50);
        // 140 plus 0–59 gives a cooldown of 140–199 polls before canUse can succeed again.
        this.cooldown = COOLDOWN + this.mob.getRandom().nextInt(60);
        this.timer = 0;
        this.target = null;
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }
}
