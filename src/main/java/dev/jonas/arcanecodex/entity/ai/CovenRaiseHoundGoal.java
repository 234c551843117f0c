/*
 * Lets a cultist summon a blood hound. When its countdown ends and a living target is within 20
 * blocks, it searches a box around itself for the nearest corpse, blood pool or wet trench block
 * with air above. It then howls and holds a cast pose for a 24-tick wind-up, spurting blood at
 * that spot. On the final tick it creates a hound one block above the source, gives it the
 * cultist's target and raises it once the level accepts it. Failed checks set short retry waits,
 * while stop sets a long one.
 */
package dev.jonas.arcanecodex.entity.ai;

import dev.jonas.arcanecodex.coven.CovenPose;
import dev.jonas.arcanecodex.coven.TrenchNetwork;
import dev.jonas.arcanecodex.entity.BloodHoundEntity;
import dev.jonas.arcanecodex.entity.CultistEntity;
import dev.jonas.arcanecodex.registry.ACBlocks;
import dev.jonas.arcanecodex.registry.ACEntities;
import dev.jonas.arcanecodex.util.BloodFx;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Calls a Blood Hound up out of nearby blood — a cultist corpse, a blood
 * pool or a wet trench — after a short wind-up.
 */
public class CovenRaiseHoundGoal extends Goal {
    private static final int WIND_UP = 24;
    private static final int COOLDOWN = 400;

    private final CultistEntity mob;
    private int cooldown = 120;
    private int windUp;
    @Nullable
    private BlockPos source;

    public CovenRaiseHoundGoal(CultistEntity mob) {
        this.mob = mob;
        setFlags(EnumSet.of(Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        // Pre-decrement, and it runs before the martyr and transit checks. From 120 the first pass
        // comes on the 120th call, and the countdown keeps falling while those checks fail.
        if (--cooldown > 0 || mob.isMartyr() || mob.isInTransit()) return false;
        if (!(mob.level() instanceof ServerLevel sl)) return false;
        LivingEntity who = mob.getTarget();
        if (who == null || !who.isAlive() || mob.distanceTo(who) > 20) return false;
        // not while two or more hounds are already nearby
        if (sl.getEntitiesOfClass(BloodHoundEntity.class, mob.getBoundingBox().inflate(16)).size() >= 2) {
            // Two or more hounds near the cultist delay the next try by 100 calls.
            cooldown = 100;
            return false;
        }
        source = findSource(sl);
        if (source == null) {
            // With no blood block in reach, it tries again after 80 calls.
            cooldown = 80;
            return false;
        }
        return true;
    }

    @Nullable
    private BlockPos findSource(ServerLevel level) {
        BlockPos at = mob.blockPosition();
        BlockPos best = null;
        double bestD = Double.MAX_VALUE;
        // Scans a 17 by 5 by 17 box, 1445 positions, on each call that gets this far. The iterator
        // reuses one mutable position, so the pick is copied with immutable.
        for (BlockPos p : BlockPos.betweenClosed(at.offset(-8, -2, -8), at.offset(8, 2, 8))) {
            BlockState state = level.getBlockState(p);
            boolean blood = state.is(ACBlocks.CULTIST_CORPSE.get())
                    || state.is(ACBlocks.BLOOD_POOL.get())
                    // or a filled trench
                    || TrenchNetwork.isWet(state);
            if (!blood || !level.getBlockState(p.above()).isAir()) continue;
            double d = p.distSqr(at);
            // Squared distance must exceed 4, so blocks directly beneath (1) or two blocks along
            // one axis (4) are skipped. The strict less-than keeps the first block found when
            // distances tie.
            if (d > 4 && d < bestD) {
                bestD = d;
                best = p.immutable();
            }
        }
        return best;
    }

    @Override
    public void start() {
        windUp = WIND_UP;
        mob.setCovenPose(CovenPose.CAST, WIND_UP, WIND_UP + 8);
        mob.level().playSound(null, mob.blockPosition(), SoundEvents.WOLF_HOWL, SoundSource.HOSTILE, 1.0F, 0.5F);
    }

    @Override
    public boolean canContinueToUse() {
        // Becoming a martyr stops the summon, but the target's death does not.
        return windUp > 0 && source != null && !mob.isMartyr();
    }

    @Override
    public void tick() {
        if (!(mob.level() instanceof ServerLevel sl) || source == null) return;
        // The centre of the block above the source, where the hound appears.
        Vec3 pos = Vec3.atBottomCenterOf(source).add(0, 1, 0);
        mob.getLookControl().setLookAt(pos.x, pos.y, pos.z);

        if (windUp % 3 == 0) {
            BloodFx.spurt(sl, pos.add(0, -0.9, 0), new Vec3(0, 1, 0), 3,
                    0.22 + 0.2 * (1 - (double) windUp / WIND_UP), BloodFx.FRESH);
            BloodFx.bubble(sl, pos.add(0, -0.95, 0), 2, 0.45);
        }

        // The effects run before the decrement, so the hound appears on the 24th tick, when windUp
        // reaches 0. canContinueToUse then ends the goal.
        if (--windUp > 0) return;

        BloodHoundEntity hound = ACEntities.BLOOD_HOUND.get().create(sl);
        if (hound != null) {
            hound.moveTo(pos.x, pos.y, pos.z, mob.getYRot(), 0);
            hound.setTarget(mob.getTarget());
            // rise is called only if the level accepts the new hound.
            if (sl.addFreshEntity(hound)) hound.rise();
        }
    }

    @Override
    public void stop() {
        // The wait is 400 to 499 calls. stop also runs when the summon is cut short, so an
        // interrupted try pays the same wait.
        cooldown = COOLDOWN + mob.getRandom().nextInt(100);
        source = null;
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }
}
