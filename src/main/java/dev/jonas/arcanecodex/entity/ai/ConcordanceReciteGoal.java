/*
 * Drives a ranged spell attack for the Concordance. Once a countdown runs out and the target is
 * alive, within range and in sight, the goal takes the next spell from the mob, opens the crown
 * and faces the target through a wind-up, then casts it with StolenSpell. It claims only the look
 * flag, so goals that move the mob can keep running. The countdown falls inside canUse itself, and
 * stop resets it and clears the target and spell so each cast begins from a fresh canUse.
 */
package dev.jonas.arcanecodex.entity.ai;

import dev.jonas.arcanecodex.entity.ConcordanceEntity;
import dev.jonas.arcanecodex.util.Vfx;

import io.redspace.ironsspellbooks.api.spells.SpellData;

import java.util.EnumSet;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;

/**
 * The crown opens, a spell is read and cast at whoever stands under it.
 * No movement — only the gaze is claimed while the page is recited.
 */
public class ConcordanceReciteGoal extends Goal {
    private static final double RANGE = 26;
    private static final int WIND_UP = 30;
    private static final int COOLDOWN = 55;
    private static final int COOLDOWN_SHED = 32;

    private final ConcordanceEntity mob;
    /**
     * The first cast can only come after 40 calls of canUse.
     */
    private int cooldown = 40;
    private int windUp;
    private LivingEntity target;
    private SpellData page;

    public ConcordanceReciteGoal(ConcordanceEntity mob) {
        this.mob = mob;
        setFlags(EnumSet.of(Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        // Post-decrement: at 1 this call still fails and leaves 0, so the next call goes on to the
        // target checks.
        if (cooldown-- > 0) return false;
        LivingEntity who = mob.getTarget();
        if (who == null || !who.isAlive() || mob.distanceTo(who) > RANGE || !mob.hasLineOfSight(who)) return false;
        SpellData next = mob.nextSpell();
        // When the mob has no spell to give, a fixed 40-call wait replaces the randomised one set
        // in stop.
        if (next == null) {
            cooldown = 40;
            return false;
        }
        target = who;
        page = next;
        return true;
    }

    @Override
    public boolean canContinueToUse() {
        // The leash is 8 blocks looser than the 26 needed to start, so a target that steps just
        // past 26 does not cancel the recital. windUp reaching 0 ends the goal right after the
        // casting tick.
        return windUp > 0 && target != null && target.isAlive()
                && mob.distanceTo(target) <= RANGE + 8 && mob.hasLineOfSight(target);
    }

    @Override
    public void start() {
        windUp = WIND_UP;
        mob.setCrownOpen(true);
        mob.level().playSound(null, mob.blockPosition(), SoundEvents.BOOK_PAGE_TURN, SoundSource.HOSTILE, 1.3F, 0.45F);
    }

    @Override
    public void tick() {
        // The decrement comes first, so with WIND_UP 30 the spell is cast on the 30th tick.
        // Gathering particles appear at windUp 27, 24 and so on down to 0.
        windUp--;
        mob.getLookControl().setLookAt(target, 40, 40);
        // Sets the rotation directly as well as through the look control.
        mob.lookAt(EntityAnchorArgument.Anchor.EYES, target.getEyePosition());

        if (windUp % 3 == 0) gathering();
        if (windUp <= 0) {
            StolenSpell.cast(mob, page, target);
            mob.level().playSound(null, mob.blockPosition(), SoundEvents.BOOK_PUT, SoundSource.HOSTILE, 1.2F, 0.9F);
        }
    }

    private void gathering() {
        // Particles are sent only from the server level.
        if (!(mob.level() instanceof ServerLevel sl)) return;
        Vec3 c = mob.getEyePosition();
        sl.sendParticles(Vfx.rune(Vfx.Colors.ENDER.core(), 0.5f, 14, mob.getRandom().nextInt(8)),
                c.x, c.y, c.z, 3, 0.6, 0.4, 0.6, 0.01);
    }

    @Override
    public void stop() {
        mob.setCrownOpen(false);
        // The next wait is 55 to 74 calls, or 32 to 51 once hasShed is true.
        cooldown = (mob.hasShed() ? COOLDOWN_SHED : COOLDOWN) + mob.getRandom().nextInt(20);
        windUp = 0;
        target = null;
        page = null;
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }
}
