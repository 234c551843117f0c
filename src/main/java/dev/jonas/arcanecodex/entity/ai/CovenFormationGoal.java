package dev.jonas.arcanecodex.entity.ai;

import dev.jonas.arcanecodex.coven.CovenSquad;
import dev.jonas.arcanecodex.entity.CultistEntity;

import java.util.EnumSet;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * The squad's geometry: each cultist walks to its slot around the focus,
 * melee closing in, everyone else backing off when the focus gets too near.
 */
public class CovenFormationGoal extends Goal {
    private static final double MELEE_HANDOVER = 4.5;
    private static final double CASTER_PANIC = 6.0;

    private final CultistEntity mob;
    private final double speed;
    private int repath;
    @Nullable
    private Vec3 slot;

    public CovenFormationGoal(CultistEntity mob, double speed) {
        this.mob = mob;
        this.speed = speed;
        setFlags(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        // Hysteresis: walking starts when the cultist is more than 2.5 from its slot, and
        // continues until it is within 1.2.
        return wanted(2.5);
    }

    @Override
    public boolean canContinueToUse() {
        return wanted(1.2);
    }

    private boolean wanted(double slack) {
        if (mob.isMartyr() || mob.isInTransit() || !(mob.level() instanceof ServerLevel)) return false;
        CovenSquad squad = CovenSquad.of(mob);
        LivingEntity focus = squad.focus();
        // This refreshes the cached slot as a side effect of every check.
        slot = squad.slotFor(mob);
        if (focus == null || slot == null) return false;
        double d = mob.distanceTo(focus);
        if (CovenSquad.roleOf(mob) == CovenSquad.Role.MELEE) {
            // melee only walk while outside handover range; once walking they
            // keep going until a block closer
            return d > MELEE_HANDOVER - (slack < 2 ? 1.0 : 0.0)
                    && mob.position().distanceTo(slot) > slack;
        }
        // A caster walks whenever the focus is within 6, however close it already is to its slot.
        return d < CASTER_PANIC || mob.position().distanceTo(slot) > slack;
    }

    @Override
    public void start() {
        // Zero makes the first tick's --repath go negative, so pathing starts immediately.
        repath = 0;
    }

    @Override
    public void tick() {
        CovenSquad squad = CovenSquad.of(mob);
        LivingEntity focus = squad.focus();
        if (focus == null) return;
        mob.getLookControl().setLookAt(focus, 30, 30);

        if (--repath > 0) return;
        // re-path every 8 ticks, even when the spot looks right
        repath = 8;

        // a non-melee cultist with the focus too close backs off first
        if (CovenSquad.roleOf(mob) != CovenSquad.Role.MELEE && mob.distanceTo(focus) < CASTER_PANIC) {
            // If no escape spot is found, the cultist stands still until the next re-path.
            Vec3 away = DefaultRandomPos.getPosAway(mob, 10, 4, focus.position());
            if (away != null) mob.getNavigation().moveTo(away.x, away.y, away.z, speed * 1.25);
            return;
        }

        slot = squad.slotFor(mob);
        if (slot == null) return;
        // far from the slot: hurry; close in: normal pace
        double far = mob.position().distanceTo(slot);
        // The target height is the focus's Y, not slot.y.
        mob.getNavigation().moveTo(slot.x, focus.getY(), slot.z, far > 10 ? speed * 1.2 : speed);
    }

    @Override
    public void stop() {
        mob.getNavigation().stop();
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }
}
