/*
 * Makes a wounded Redactor run from the nearest player within 12 blocks. It triggers below 30% of
 * max health, or at any damage while carrying a stolen scroll. For example, with 40 max health, 11
 * health triggers it but 12 does not, unless a scroll is held. start sets the phase to IDLE and
 * paths away. tick re-paths on a schedule, and the goal ends after 60 ticks or when that player
 * dies.
 */
package dev.jonas.arcanecodex.entity.ai;

import dev.jonas.arcanecodex.entity.RedactorEntity;

import java.util.EnumSet;

import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Flees from the nearest player when below 30% health, or when carrying a
 * stolen scroll and wounded at all.
 */
public class RedactorRetreatGoal extends Goal {
    private static final float THRESHOLD = 0.30F;
    private static final double DANGER_RANGE = 12;
    private static final int RUN_FOR = 60;

    private final RedactorEntity mob;
    private Player from;
    private int running;

    public RedactorRetreatGoal(RedactorEntity mob) {
        this.mob = mob;
        // Claims only MOVE, so look-based goals can run during the flight.
        this.setFlags(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        boolean hurt = this.mob.getHealth() < this.mob.getMaxHealth() * THRESHOLD;
        boolean laden = this.mob.hasStolenScroll() && this.mob.getHealth() < this.mob.getMaxHealth();
        if (!hurt && !laden) return false;

        Player threat = this.mob.level().getNearestPlayer(this.mob, DANGER_RANGE);
        if (threat == null || threat.isCreative() || threat.isSpectator()) return false;

        this.from = threat;
        return true;
    }

    @Override
    public boolean canContinueToUse() {
        return this.running > 0 && this.from != null && this.from.isAlive();
    }

    @Override
    public void start() {
        this.running = RUN_FOR;
        this.mob.setPhase(RedactorEntity.Phase.IDLE);
        this.flee();
    }

    @Override
    public void tick() {
        this.running--;
        // Re-path once a second or whenever the current path is finished.
        if (this.running % 20 == 0 || this.mob.getNavigation().isDone()) this.flee();
    }

    private void flee() {
        if (this.from == null) return;
        // Asks for a random spot up to 12 blocks away horizontally and 7 vertically, on the far
        // side from the player. When none is found, the current path is left as is.
        Vec3 away = DefaultRandomPos.getPosAway(this.mob, 12, 7, this.from.position());
        if (away != null) this.mob.getNavigation().moveTo(away.x, away.y, away.z, 1.15D);
    }

    @Override
    public void stop() {
        this.from = null;
        // Clearing running keeps canContinueToUse false until start sets it again.
        this.running = 0;
    }
}
