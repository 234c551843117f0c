/*
 * Runs a single ranged throw for a RedactorEntity. canUse needs the cooldown spent,
 * mob.canUseAbility(), line of sight and a target 5 to 18 blocks away. start stops pathing and
 * sets a 14-tick timer, and tick aims and puffs ink until the timer reaches 0 and one INK
 * PageProjectile is thrown. stop always charges 40 through spendAbility and sets a cooldown of 100
 * to 139 ticks.
 */
package dev.jonas.arcanecodex.entity.ai;

import dev.jonas.arcanecodex.entity.PageProjectile;
import dev.jonas.arcanecodex.entity.PaperAttacker;
import dev.jonas.arcanecodex.entity.RedactorEntity;
import dev.jonas.arcanecodex.util.Vfx;

import java.util.EnumSet;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;

/**
 * Ranged shot: a visible wind-up, then a single ink page thrown at the
 * target. Used at 5 to 18 blocks with line of sight, as pressure when the
 * player stays out of melee.
 */
public class RedactorInkShotGoal extends Goal {

    private static final double MIN_RANGE = 5.0;
    private static final double MAX_RANGE = 18.0;
    private static final int WIND_UP = 14;
    private static final int COOLDOWN = 100;

    private final RedactorEntity mob;
    private LivingEntity target;
    private int timer;
    /**
     * The first 40 canUse checks fail, so no throw happens right away.
     */
    private int cooldown = 40;

    public RedactorInkShotGoal(RedactorEntity mob) {
        this.mob = mob;
        // Holding MOVE, together with the navigation stop in start, keeps other movement goals
        // from walking the mob during the wind-up.
        this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        if (cooldown-- > 0) return false;
        if (!mob.canUseAbility()) return false;
        LivingEntity t = mob.getTarget();
        if (t == null || !t.isAlive() || !mob.hasLineOfSight(t)) return false;
        double d = mob.distanceTo(t);
        if (d < MIN_RANGE || d > MAX_RANGE) return false;
        this.target = t;
        return true;
    }

    @Override
    public boolean canContinueToUse() {
        return timer > 0 && target != null && target.isAlive();
    }

    @Override
    public void start() {
        timer = WIND_UP;
        mob.setAttackPose(PaperAttacker.AttackPose.BARRAGE);
        mob.getNavigation().stop();
        mob.level().playSound(null, mob.blockPosition(), SoundEvents.INK_SAC_USE, SoundSource.HOSTILE, 1.0f, 0.7f);
    }

    @Override
    public void tick() {
        timer--;
        mob.getLookControl().setLookAt(target, 60.0f, 60.0f);
        // This snaps the body rotation to the target's eyes right away, while the look control
        // above turns at most 60 degrees per tick.
        mob.lookAt(EntityAnchorArgument.Anchor.EYES, target.getEyePosition());

        // Wind-up: ink puffs at the mob's eyes warn the player before the
        // throw.
        if (timer > 2 && mob.level() instanceof ServerLevel sl) {
            Vec3 pos = mob.getEyePosition();
            sl.sendParticles(Vfx.ash(1709088, 0.45f, 12),
                    pos.x, pos.y, pos.z, 2, 0.2, 0.15, 0.2, 0.01);
        }

        // This happens on the 14th tick. canContinueToUse then fails, so only one page is thrown.
        if (timer <= 0) {
            Vec3 aim = PageProjectile.aimAt(mob, target, PageProjectile.Kind.INK);
            mob.level().addFreshEntity(new PageProjectile(
                    mob.level(), mob, aim, 4.0f, PageProjectile.Kind.INK));
            mob.level().playSound(null, mob.blockPosition(),
                    SoundEvents.BOOK_PUT, SoundSource.HOSTILE, 1.0f, 0.8f);
        }
    }

    @Override
    public void stop() {
        mob.setAttackPose(PaperAttacker.AttackPose.NONE);
        // This is charged even when the target died before the throw.
        mob.spendAbility(40);
        cooldown = COOLDOWN + mob.getRandom().nextInt(40);
        timer = 0;
        target = null;
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }
}
