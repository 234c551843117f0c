/*
 * Runs the Concordance's area attack. Once a countdown ends and a target is within 20 blocks, it
 * opens the crown and winds up for 25 ticks, redrawing a ring of radius WAVE_RANGE every 5 ticks.
 * It then calls redactAround and throws out a burst of rune particles. The goal claims no flags,
 * so it does not block goals that hold the move or look flags. stop closes the crown and sets a
 * fixed cooldown.
 */
package dev.jonas.arcanecodex.entity.ai;

import dev.jonas.arcanecodex.entity.ConcordanceEntity;
import dev.jonas.arcanecodex.util.Vfx;
import dev.jonas.arcanecodex.util.VfxBeam;

import java.util.EnumSet;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;

/**
 * The ritual wave: the crown opens, a ring of pages is drawn around the
 * Concordance during the wind-up, and then everything around it is redacted.
 */
public class ConcordanceWaveGoal extends Goal {
    private static final int WIND_UP = 25;
    private static final int COOLDOWN = 320;
    private static final int COOLDOWN_SHED = 220;
    private static final int SEGMENTS = 32;

    private final ConcordanceEntity mob;
    private int cooldown = 200;
    private int windUp;

    public ConcordanceWaveGoal(ConcordanceEntity mob) {
        this.mob = mob;
        // claims no control, so it runs alongside the other goals
        setFlags(EnumSet.noneOf(Flag.class));
    }

    @Override
    public boolean canUse() {
        if (cooldown-- > 0) return false;
        // This checks distance only, with no alive or line-of-sight test.
        return mob.getTarget() != null && mob.getTarget().distanceTo(mob) <= 20;
    }

    @Override
    public boolean canContinueToUse() {
        // Nothing but the countdown ends the wave, so it still fires if the target dies or leaves.
        return windUp > 0;
    }

    @Override
    public void start() {
        windUp = WIND_UP;
        mob.setCrownOpen(true);
        mob.level().playSound(null, mob.blockPosition(), SoundEvents.BOOK_PAGE_TURN, SoundSource.HOSTILE, 1.6F, 0.35F);
    }

    @Override
    public void tick() {
        // The decrement comes first, so rings are drawn at windUp 20, 15, 10, 5 and 0 with
        // progress 0.2 to 1.0. That widens the beam from 0.072 to 0.12.
        windUp--;

        // the ring thickens as the wind-up nears its end
        if (windUp % 5 == 0) drawRing(1 - (float) windUp / WIND_UP);

        if (windUp <= 0) {
            mob.redactAround();
            burst();
            mob.level().playSound(null, mob.blockPosition(), SoundEvents.ITEM_FRAME_REMOVE_ITEM,
                    SoundSource.HOSTILE, 1.6F, 0.6F);
        }
    }

    private void drawRing(float progress) {
        VfxBeam.beamRing(mob.level(), mob.position().add(0, 0.1, 0), ConcordanceEntity.WAVE_RANGE, SEGMENTS,
                Vfx.Colors.ENDER.body(), 0.06f + progress * 0.06f, 8);
    }

    private void burst() {
        if (!(mob.level() instanceof ServerLevel sl)) return;
        Vec3 c = mob.position().add(0, 1.5, 0);
        for (int i = 0; i < 40; i++) {
            // Forty particles at 9-degree steps, launched outward from 1.5 blocks above the feet.
            double a = Math.PI * 2 * i / 40;
            sl.sendParticles(Vfx.rune(Vfx.Colors.ENDER.core(), 0.5f, 18, mob.getRandom().nextInt(8)),
                    c.x, c.y, c.z, 0, Math.cos(a) * 0.5, 0.05, Math.sin(a) * 0.5, 1.0);
        }
    }

    @Override
    public void stop() {
        mob.setCrownOpen(false);
        // The wait has no random spread: 320 calls, or 220 once hasShed is true.
        cooldown = (mob.hasShed() ? COOLDOWN_SHED : COOLDOWN);
        windUp = 0;
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }
}
