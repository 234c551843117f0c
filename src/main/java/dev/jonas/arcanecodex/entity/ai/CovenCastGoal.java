/*
 * Lets a cultist cast a spell picked at random from its list at its target, after a wind-up that
 * shows a cast pose, blood particles and a hand flare. canUse offers two ways in. A volley-joining
 * caster starts whenever the squad volley would release just as its own wind-up ends, ignoring its
 * cooldown. Otherwise the caster waits out the cooldown and needs the target between minRange and
 * range with line of sight. Each cast stamps lastCast with the game time, which keeps a volley
 * caster from joining again within 20 ticks.
 */
package dev.jonas.arcanecodex.entity.ai;

import dev.jonas.arcanecodex.coven.CovenPose;
import dev.jonas.arcanecodex.coven.CovenSquad;
import dev.jonas.arcanecodex.entity.CultistEntity;
import dev.jonas.arcanecodex.util.BloodFx;
import dev.jonas.arcanecodex.util.Vfx;
import dev.jonas.arcanecodex.util.VfxForm;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.SpellData;

import java.util.EnumSet;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;

/**
 * Iron's Spells spellcasting for a Covenant Cultist: after a wind-up, one of
 * the given spells is cast at the current target, gated by a cooldown.
 * Casters that join volleys may also fire in step with their squad.
 */
public class CovenCastGoal extends Goal {
    private final CultistEntity mob;
    private final List<Supplier<AbstractSpell>> spells;
    private final int spellLevel;
    private final int cooldownTicks;
    private final double minRange;
    private final double range;
    private final int windUpTicks;
    private final boolean joinsVolleys;

    private int cooldown = 40;
    private int windUp;
    /**
     * Starts 100 ticks in the past, so the 20-tick volley gap is already met before the first
     * cast.
     */
    private long lastCast = -100L;
    private LivingEntity target;

    public CovenCastGoal(CultistEntity mob, List<Supplier<AbstractSpell>> spells, int spellLevel,
                         int cooldownTicks, double minRange, double range, int windUpTicks,
                         boolean joinsVolleys) {
        this.mob = mob;
        this.spells = spells;
        this.spellLevel = spellLevel;
        this.cooldownTicks = cooldownTicks;
        this.minRange = minRange;
        this.range = range;
        this.windUpTicks = windUpTicks;
        this.joinsVolleys = joinsVolleys;
        setFlags(EnumSet.of(Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        // Martyrs and cultists in transit never cast.
        if (mob.isMartyr() || mob.isInTransit()) return false;
        if (!(mob.level() instanceof ServerLevel sl)) return false;
        LivingEntity who = mob.getTarget();
        if (who == null || !who.isAlive()) return false;
        double d = mob.distanceTo(who);
        boolean inRange = d >= minRange && d <= range && mob.hasLineOfSight(who);
        long now = sl.getGameTime();

        // join the squad volley that releases just as this wind-up would finish
        if (joinsVolleys && inRange && now - lastCast >= 20
                && CovenSquad.of(mob).volleyReleasesIn(windUpTicks, now)) {
            target = who;
            return true;
        }

        // The cooldown counts down only on calls that reach this point.
        if (cooldown > 0) {
            cooldown--;
            return false;
        }
        if (!inRange) return false;
        target = who;
        return true;
    }

    @Override
    public boolean canContinueToUse() {
        // Range and sight are not rechecked during the wind-up. Only the target's death, martyrdom
        // or the end of the countdown stop it.
        return windUp > 0 && target != null && target.isAlive() && !mob.isMartyr();
    }

    @Override
    public void start() {
        windUp = windUpTicks;
        mob.setCovenPose(CovenPose.CAST, windUpTicks, windUpTicks + 8);
        mob.level().playSound(null, mob.blockPosition(), SoundEvents.EVOKER_PREPARE_ATTACK,
                SoundSource.HOSTILE, 0.7F, 1.3F);
    }

    @Override
    public void tick() {
        windUp--;
        mob.getLookControl().setLookAt(target, 60, 60);
        if (mob.level() instanceof ServerLevel sl) {
            Vec3 hand = mob.position().add(0, mob.getBbHeight() * 0.9, 0)
                    .add(mob.getLookAngle().scale(0.6));
            // Blood gathers every 3 ticks and the flare shows every 6, at a point 0.9 of the mob's
            // height up and 0.6 ahead along its look.
            if (windUp % 3 == 0) BloodFx.gather(sl, hand, 0.9, 3, BloodFx.FRESH);
            if (windUp % 6 == 0) VfxForm.handFlare(sl, mob, Vfx.Colors.BLOOD, spellLevel);
        }

        if (windUp <= 0) {
            // spells must not be empty, since nextInt(0) throws.
            AbstractSpell spell = spells.get(mob.getRandom().nextInt(spells.size())).get();
            StolenSpell.cast(mob, new SpellData(spell, spellLevel), target);
            // This stamp feeds the 20-tick gap check on the volley path.
            lastCast = mob.level().getGameTime();
        }
    }

    @Override
    public void stop() {
        // a led coven waits a little longer between its own casts
        boolean led = joinsVolleys && mob.level() instanceof ServerLevel
                && CovenSquad.of(mob).hasLeader();
        // In a led squad cooldownTicks is stretched by about 15 percent and truncated; then 0 to
        // 11 extra calls are added in every case.
        cooldown = (int) (cooldownTicks * (led ? 1.15 : 1.0)) + mob.getRandom().nextInt(12);
        windUp = 0;
        target = null;
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }
}
