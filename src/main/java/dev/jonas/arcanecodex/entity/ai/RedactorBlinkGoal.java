package dev.jonas.arcanecodex.entity.ai;

import dev.jonas.arcanecodex.entity.RedactorEntity;
import dev.jonas.arcanecodex.util.Vfx;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Page-flick: a short forward blink of 2 to 4 blocks along the redactor's
 * movement heading, on a cooldown. Only used while the redactor is closed,
 * idle, on the ground and still pathing.
 */
public class RedactorBlinkGoal extends Goal {

    private static final int COOLDOWN = 60;
    private static final double MAX_HOP = 4.0;

    private final RedactorEntity mob;
    private int cooldown;

    public RedactorBlinkGoal(RedactorEntity mob) {
        this.mob = mob;
        // With no flags it neither blocks nor is blocked by other goals.
        this.setFlags(EnumSet.noneOf(Flag.class));
    }

    @Override
    public boolean canUse() {
        if (cooldown-- > 0) return false;
        if (mob.isOpen() || mob.getPhase() != RedactorEntity.Phase.IDLE) return false;
        // Only fire when we're moving-ish — a static redactor standing still
        // with a pending blink reads as glitch, not thoughtful flick.
        return !mob.getNavigation().isDone() && mob.onGround();
    }

    @Override
    public boolean canContinueToUse() {
        // One-shot: all the work happens in start().
        return false;
    }

    @Override
    public void start() {
        // The cooldown is set before any early return, so a failed attempt also waits 60 to 99
        // polls.
        cooldown = COOLDOWN + mob.getRandom().nextInt(40);

        // Blink along the current movement heading; skip if there is none
        // or no landing spot is clear.
        Vec3 heading = headingOf(mob);
        if (heading.lengthSqr() < 1.0e-4) return;
        Vec3 from = mob.position();
        Vec3 to = landing(from, heading.normalize());
        if (to == null) return;

        Level level = mob.level();
        pages(level, from.add(0, 1.2, 0), 14);
        pages(level, to.add(0, 1.2, 0), 8);
        // The origin particles are sent before the teleport, and navigation stops after it.
        mob.teleportTo(to.x, to.y, to.z);
        mob.getNavigation().stop();
        mob.onBlinked();
        level.playSound(null, BlockPos.containing(from), SoundEvents.BOOK_PAGE_TURN, SoundSource.HOSTILE, 0.9f, 0.7f);
    }

    private static Vec3 headingOf(RedactorEntity mob) {
        Path p = mob.getNavigation().getPath();
        if (p != null && !p.isDone()) {
            Vec3 nextPos = p.getNextEntityPos(mob);
            Vec3 dv = nextPos.subtract(mob.position());
            // Only the horizontal part counts. A next node straight above or below falls through
            // to the yaw.
            if (dv.horizontalDistanceSqr() > 1.0e-4) return new Vec3(dv.x, 0, dv.z);
        }
        // Fall back to the body's yaw so the redactor still has a direction
        // to flick into (-sin for X, cos for Z).
        float yaw = mob.getYRot() * Mth.DEG_TO_RAD;
        return new Vec3(-Math.sin(yaw), 0, Math.cos(yaw));
    }

    /**
     * Tries hop lengths from {@link #MAX_HOP} down to 2 blocks and returns the
     * first spot with a clear line, solid ground and room for the mob.
     */
    private Vec3 landing(Vec3 from, Vec3 dir) {
        Level level = mob.level();
        // Tries 4.0, 3.5, 3.0, 2.5 and 2.0, longest first.
        for (double d = MAX_HOP; d >= 2.0; d -= 0.5) {
            Vec3 cand = from.add(dir.scale(d));
            Vec3 eyeFrom = from.add(0, 1.2, 0);
            Vec3 eyeTo = cand.add(0, 1.2, 0);
            // The sight line is 1.2 above the feet. It checks block colliders only and ignores
            // fluids.
            if (level.clip(new ClipContext(eyeFrom, eyeTo, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, mob))
                    .getType() != HitResult.Type.MISS) continue;
            BlockPos bp = BlockPos.containing(cand);
            // The ground must be a full solid-render block.
            if (!level.getBlockState(bp.below()).isSolidRender(level, bp.below())) continue;
            if (!level.noCollision(mob, mob.getBoundingBox().move(cand.subtract(from)))) continue;
            // dir has no Y, so the landing keeps the mob's exact height. A blink
            // never steps up or down.
            return cand;
        }
        return null;
    }

    private void pages(Level level, Vec3 at, int count) {
        if (!(level instanceof ServerLevel sl)) return;
        for (int i = 0; i < count; i++) {
            sl.sendParticles(Vfx.rune(Vfx.Colors.ENDER.body(), 0.5f, 14, mob.getRandom().nextInt(8)),
                    at.x, at.y, at.z, 1, 0.28, 0.6, 0.28, 0.02);
        }
        // Half as many ash particles as pages: 14 gives 7, 8 gives 4.
        sl.sendParticles(Vfx.ash(Vfx.Colors.EVOCATION.deep(), 0.6f, 24),
                at.x, at.y, at.z, count / 2, 0.3, 0.5, 0.3, 0.01);
    }
}
