/*
 * Makes the Redactor read a spell back at a player: canUse picks the single nearest player within
 * 16 blocks, requires line of sight, and takes a page from mob.nextSpell(). start sets a 25-tick
 * wind-up and moves the mob from IDLE to READING. tick turns the mob toward the target, emits rune
 * bursts, and calls recite when the counter reaches zero. Because recite leaves the counter at
 * zero, canContinueToUse then fails, and stop sets a randomized cooldown and returns READING to
 * IDLE.
 */
package dev.jonas.arcanecodex.entity.ai;

import dev.jonas.arcanecodex.entity.RedactorEntity;
import dev.jonas.arcanecodex.util.Vfx;

import io.redspace.ironsspellbooks.api.spells.SpellData;

import java.util.EnumSet;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * The Redactor reciting a spell it has read back at the nearest visible
 * player. After a short wind-up the page is cast through
 * {@link StolenSpell#cast}.
 */
public class RedactorReciteGoal extends Goal {
    /**
     * Used for picking a target. Once the recital has started, the target may drift up to RANGE +
     * 6, which is 22 blocks, before the wind-up breaks off.
     */
    private static final double RANGE = 16;
    /** ~1.25s of wind-up. */
    private static final int WIND_UP = 25;
    private static final int COOLDOWN = 160;
    /** Shorter cooldown while library-bound. */
    private static final int COOLDOWN_LIBRARY = 90;

    private final RedactorEntity mob;
    private LivingEntity target;
    private SpellData page;
    private int windUp;
    /**
     * Starts at 60, so a new Redactor must be polled 60 times by canUse before its first recital.
     */
    private int cooldown = 60;

    public RedactorReciteGoal(RedactorEntity mob) {
        this.mob = mob;
        this.setFlags(EnumSet.of(Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        // The counter drops on every poll. After stop sets it to, say, 175, the goal cannot start
        // for the next 175 polls.
        if (this.cooldown-- > 0) {
            return false;
        }
        Player candidate = this.mob.level().getNearestPlayer(this.mob, RANGE);
        // Only the single nearest player is considered. If that player is creative or a spectator,
        // the goal does not start that poll.
        if (candidate == null || candidate.isCreative() || candidate.isSpectator()) {
            return false;
        }
        if (!this.mob.hasLineOfSight(candidate)) {
            return false;
        }

        SpellData picked = this.mob.nextSpell();
        if (picked == null) {
            // Nothing read yet, so nothing to recite.
            return false;
        }

        this.target = candidate;
        this.page = picked;
        return true;
    }

    @Override
    public boolean canContinueToUse() {
        // Breaks off if the target dies, moves well out of range or out of sight.
        return this.windUp > 0 && this.target != null && this.target.isAlive()
                && this.mob.distanceTo(this.target) <= RANGE + 6 && this.mob.hasLineOfSight(this.target);
    }

    @Override
    public void start() {
        this.windUp = WIND_UP;

        if (this.mob.getPhase() == RedactorEntity.Phase.IDLE) {
            this.mob.setPhase(RedactorEntity.Phase.READING);
        }

        this.mob.level().playSound(null, this.mob.blockPosition(), SoundEvents.BOOK_PAGE_TURN, SoundSource.HOSTILE, 1.0F, 0.5F);
    }

    @Override
    public void tick() {
        // Decrementing before the modulo test means bursts fire at 24, 20, 16, 12, 8, 4 and 0,
        // which is seven bursts. The last one lands on the same tick as recite.
        this.windUp--;

        this.mob.getLookControl().setLookAt(this.target, 60.0F, 60.0F);
        // The look control turns the head, while lookAt also sets the mob's rotation toward the
        // target's eyes straight away.
        this.mob.lookAt(EntityAnchorArgument.Anchor.EYES, this.target.getEyePosition());

        // Gathering particles every fourth tick of the wind-up.
        if (this.windUp % 4 == 0) {
            this.gathering();
        }

        if (this.windUp <= 0) {
            this.recite();
        }
    }

    /**
     * Rune particles around the Redactor's eyes while it winds up.
     */
    private void gathering() {
        if (this.mob.level() instanceof ServerLevel server) {
            Vec3 eye = this.mob.getEyePosition();
            var rune = Vfx.rune(dev.jonas.arcanecodex.util.Vfx.Colors.ENDER.core(), 0.4F,
                    12, this.mob.getRandom().nextInt(8));

            server.sendParticles(rune, eye.x, eye.y, eye.z, 2, 0.3D, 0.25D, 0.3D, 0.01D);
        }
    }

    private void recite() {
        // cast reports success, and the closing book sound only plays when it returns true.
        boolean cast = StolenSpell.cast(this.mob, this.page, this.target);

        if (cast) {
            this.mob.level().playSound(null, this.mob.blockPosition(), SoundEvents.BOOK_PUT, SoundSource.HOSTILE, 1.0F, 1.1F);
        }

        // Keeps the counter at zero so canContinueToUse reports false and stop runs, whether or
        // not the cast succeeded.
        this.windUp = 0;
    }

    @Override
    public void stop() {
        // Library-bound gives 90 plus 0–59, so 90–149 polls; otherwise 160–219.
        this.cooldown = (this.mob.isLibraryBound() ? COOLDOWN_LIBRARY : COOLDOWN)
                + this.mob.getRandom().nextInt(60);
        this.windUp = 0;
        this.target = null;
        this.page = null;

        if (this.mob.getPhase() == RedactorEntity.Phase.READING) {
            this.mob.setPhase(RedactorEntity.Phase.IDLE);
        }
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        // Ticks every game tick, so WIND_UP counts real ticks.
        return true;
    }
}
