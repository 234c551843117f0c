/*
 * Drives the Redactor's theft: canUse chooses a target block in priority order, first the
 * remembered home stand, then the nearest codex stand found by a chunk scan, then the nearest
 * container holding something readable. tick walks to the target and, once within 2.5 blocks,
 * rifles for 40 ticks. steal or stealFromContainer then takes one item into the mob's
 * stolen-scroll slot. beginLeaving starts a 20-tick countdown that records the item in
 * RedactorLedger on the server and discards the mob. While leaving, canContinueToUse always holds,
 * so the departure finishes even when the target block disappears or a foe closes in.
 */
package dev.jonas.arcanecodex.entity.ai;

import dev.jonas.arcanecodex.block.CodexStandBlockEntity;
import dev.jonas.arcanecodex.block.ScrollShelfBlockEntity;
import dev.jonas.arcanecodex.block.ShelfNetwork;
import dev.jonas.arcanecodex.entity.RedactorEntity;
import dev.jonas.arcanecodex.registry.ACItems;
import dev.jonas.arcanecodex.util.Vfx;
import dev.jonas.arcanecodex.world.RedactorLedger;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * The Redactor's theft routine: walk to a codex stand (or, failing that, a
 * nearby container holding something readable), rifle it, take one item and
 * vanish with it.
 */
public class RedactorRobGoal extends Goal {
    /**
     * Measured from the mob's position to the centre of the target block.
     */
    private static final double REACH = 2.5;
    private static final int RIFLE = 40;
    private static final int LEAVE = 20;
    private static final int SEARCH_INTERVAL = 40;

    private final RedactorEntity mob;
    /**
     * Left unset when canUse takes the stolen-scroll shortcut. In that case start goes straight to
     * leaving, and tick never reads it.
     */
    private BlockPos stand;
    /** True when the target is a codex stand, false for a plain container. */
    private boolean standIsShelf;
    private int rifling;
    private int leaving;
    /**
     * Only consumed on polls where the home stand is gone, so a valid home stand is chosen every
     * poll without scanning.
     */
    private int searchCooldown;
    /**
     * Starts at 0, so the first out-of-reach tick issues moveTo, and later ticks re-issue it every
     * 20 ticks.
     */
    private int repath;

    public RedactorRobGoal(RedactorEntity mob) {
        this.mob = mob;
        this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        // Library-bound Redactors never rob.
        if (this.mob.isLibraryBound()) {
            return false;
        }

        // A Redactor that already holds an item starts the goal with no target, only to leave with
        // it.
        if (this.mob.hasStolenScroll()) {
            return true;
        }

        // Don't start a theft with a live target close by.
        LivingEntity foe = this.mob.getTarget();
        if (foe != null && foe.isAlive() && this.mob.distanceTo(foe) < 8.0) {
            return false;
        }

        // 1. The remembered home stand, if it is still a stand.
        BlockPos home = this.mob.getHomeStand();
        if (home != null && isStand(this.mob.level(), home)) {
            this.stand = home;
            this.standIsShelf = true;
            return true;
        }

        // The chunk scans below only run every SEARCH_INTERVAL attempts.
        if (this.searchCooldown-- > 0) {
            return false;
        }
        this.searchCooldown = SEARCH_INTERVAL;

        // 2. Nearest stand around it, which becomes the new home stand.
        BlockPos shelf = nearestStand(this.mob);
        if (shelf != null) {
            this.mob.setHomeStand(shelf);
            this.stand = shelf;
            this.standIsShelf = true;
            return true;
        }

        // 3. Otherwise the nearest container holding something readable.
        BlockPos loot = nearestWriting(this.mob);
        if (loot == null) {
            return false;
        }
        this.stand = loot;
        this.standIsShelf = false;
        return true;
    }

    @Override
    public boolean canContinueToUse() {
        // Once leaving, always finish.
        if (this.leaving > 0) {
            return true;
        }

        if (this.stand == null) {
            return false;
        }

        // Break off when a target gets close, unless already carrying something.
        LivingEntity foe = this.mob.getTarget();
        if (!this.mob.hasStolenScroll() && foe != null && foe.isAlive() && this.mob.distanceTo(foe) < 6.0) {
            return false;
        }

        // Re-checks the target every time: a stand must still hold a CodexStandBlockEntity, and a
        // plain target must still be a loaded container.
        return this.standIsShelf
                ? isStand(this.mob.level(), this.stand)
                : containerAt(this.mob.level(), this.stand) != null;
    }

    @Override
    public void start() {
        this.rifling = 0;
        this.leaving = 0;
        this.repath = 0;
        // Paired with setHunting(false) in stop, so the flag is set for the whole run of the goal.
        this.mob.setHunting(true);
        if (this.mob.hasStolenScroll()) {
            this.beginLeaving();
        }
    }

    @Override
    public void tick() {
        if (this.leaving > 0) {
            this.leaveTick();
            return;
        }

        if (this.stand == null) {
            return;
        }

        this.mob.getLookControl().setLookAt(Vec3.atCenterOf(this.stand));

        double dist = this.mob.position().distanceTo(Vec3.atCenterOf(this.stand));
        if (dist > REACH) {
            // Stepping out of reach resets the count, so the 40 rifling ticks must be spent in
            // reach without a break.
            this.rifling = 0;
            if (this.mob.getPhase() == RedactorEntity.Phase.ROBBING) {
                this.mob.setPhase(RedactorEntity.Phase.IDLE);
            }

            if (--this.repath <= 0) {
                this.repath = 20;
                this.mob.getNavigation().moveTo(this.stand.getX() + 0.5, this.stand.getY(), this.stand.getZ() + 0.5, 1.0D);
            }
            return;
        }

        // In reach: stop and rifle.
        this.mob.getNavigation().stop();
        // Set every tick in reach. Leaving reach drops it back to IDLE.
        this.mob.setPhase(RedactorEntity.Phase.ROBBING);

        this.rifling++;
        if (this.rifling == 1) {
            this.mob.level().playSound(null, this.stand, SoundEvents.BOOK_PAGE_TURN, SoundSource.HOSTILE, 1.0F, 0.5F);
        }

        // Visible rifling particles over the stand.
        if (this.rifling % 6 == 0) {
            this.leaves(this.mob.level(), Vec3.atCenterOf(this.stand).add(0, 0.6, 0), 3);
        }

        if (this.rifling >= RIFLE) {
            this.steal();
        }
    }

    /**
     * Takes one item from a random occupied slot across the whole shelf
     * network around the stand.
     */
    private void steal() {
        if (!this.standIsShelf) {
            this.stealFromContainer();
            return;
        }

        Level level = this.mob.level();
        // Collects every occupied slot across all shelves as a {shelf index, slot} pair, so each
        // occupied slot has an equal chance. For example, shelves holding 3 and 1 occupied slots
        // give four candidates, each picked with chance 1/4.
        List<ScrollShelfBlockEntity> network = ShelfNetwork.around(level, this.stand);

        List<int[]> candidates = new ArrayList<>();
        for (int s = 0; s < network.size(); s++) {
            ScrollShelfBlockEntity shelf = network.get(s);
            for (int slot = 0; slot < shelf.getContainerSize(); slot++) {
                if (!shelf.getItem(slot).isEmpty()) {
                    candidates.add(new int[]{s, slot});
                }
            }
        }

        if (candidates.isEmpty()) {
            // Nothing to take still ends in leaving, so the Redactor departs empty-handed.
            this.beginLeaving();
            return;
        }

        int[] pick = candidates.get(this.mob.getRandom().nextInt(candidates.size()));
        ScrollShelfBlockEntity shelf = network.get(pick[0]);

        // Takes a single item from the chosen stack. setChanged marks the shelf so the change is
        // saved.
        ItemStack taken = shelf.removeItem(pick[1], 1);
        shelf.setChanged();
        this.mob.setStolenScroll(taken);

        // Audible, so the theft can be noticed.
        level.playSound(null, this.stand, SoundEvents.BOOK_PUT, SoundSource.HOSTILE, 1.0F, 0.7F);

        this.beginLeaving();
    }

    private void beginLeaving() {
        // Stopping navigation keeps the mob in place for the 20-tick departure. Zeroing rifling
        // keeps a later run from starting mid-count.
        this.leaving = LEAVE;
        this.rifling = 0;
        this.mob.setPhase(RedactorEntity.Phase.LEAVING);
        this.mob.getNavigation().stop();
    }

    /**
     * Counts down the departure with particles, then records the stolen item
     * in the ledger and removes the Redactor.
     */
    private void leaveTick() {
        this.leaving--;

        Vec3 at = this.mob.position().add(0, 1.2, 0);
        // Four runes 1.2 blocks above the feet on every leaving tick.
        this.leaves(this.mob.level(), at, 4);

        if (this.leaving <= 0) {
            if (this.mob.level() instanceof ServerLevel server) {
                server.sendParticles(Vfx.ash(Vfx.Colors.EVOCATION.deep(), 0.8F, 30),
                        at.x, at.y, at.z, 24, 0.3D, 0.6D, 0.3D, 0.02D);
            }

            this.mob.level().playSound(null, this.mob.blockPosition(), SoundEvents.BOOK_PUT, SoundSource.HOSTILE, 1.0F, 0.5F);

            // Only a Redactor that actually holds an item adds to the ledger. Empty-handed
            // departures just vanish.
            if (this.mob.level() instanceof ServerLevel server && this.mob.hasStolenScroll()) {
                RedactorLedger.of(server).record(this.mob.getStolenScroll());
            }
            // Removes the entity outright rather than killing it.
            this.mob.discard();
        }
    }

    private void leaves(Level level, Vec3 at, int count) {
        if (level instanceof ServerLevel server) {
            for (int i = 0; i < count; i++) {
                var rune = Vfx.rune(Vfx.Colors.ENDER.body(), 0.45F, 14, this.mob.getRandom().nextInt(8));
                server.sendParticles(rune, at.x, at.y, at.z, 1, 0.25D, 0.4D, 0.25D, 0.01D);
            }
        }
    }

    @Override
    public void stop() {
        if (this.mob.getPhase() == RedactorEntity.Phase.ROBBING) {
            this.mob.setPhase(RedactorEntity.Phase.IDLE);
        }
        this.rifling = 0;
        this.mob.setHunting(false);
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }

    /**
     * Takes one readable item from a random slot of the container at the
     * target position.
     */
    private void stealFromContainer() {
        Container box = containerAt(this.mob.level(), this.stand);
        // The container can vanish between the last check and this tick, and then the Redactor
        // leaves empty-handed.
        if (box == null) {
            this.beginLeaving();
            return;
        }

        // Any readable item, not only scrolls.
        List<Integer> readable = new ArrayList<>();
        for (int slot = 0; slot < box.getContainerSize(); slot++) {
            if (isWriting(box.getItem(slot))) {
                readable.add(slot);
            }
        }

        if (readable.isEmpty()) {
            // Nothing to take: leave anyway.
            this.beginLeaving();
            return;
        }

        // Each readable slot is equally likely, and only one item of that stack is taken.
        int slot = readable.get(this.mob.getRandom().nextInt(readable.size()));
        ItemStack taken = box.removeItem(slot, 1);
        box.setChanged();
        this.mob.setStolenScroll(taken);

        this.mob.level().playSound(null, this.stand, SoundEvents.BOOK_PUT, SoundSource.HOSTILE, 1.0F, 0.7F);
        this.beginLeaving();
    }

    /** Scrolls with a readable spell, books and codex items. */
    private static boolean isWriting(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        // Any stack from which StolenSpell.read gets a spell counts, whatever its item type.
        if (StolenSpell.read(stack) != null) {
            return true;
        }
        return stack.is(Items.BOOK) || stack.is(Items.WRITTEN_BOOK) || stack.is(Items.WRITABLE_BOOK)
                || stack.is(Items.ENCHANTED_BOOK)
                || stack.is(ACItems.CODEX_FRAGMENT.get())
                || stack.is(ACItems.CODEX.get());
    }

    @Nullable
    private static Container containerAt(Level level, BlockPos pos) {
        // Unloaded positions yield null instead of having their block entity looked up.
        if (!level.hasChunkAt(pos)) {
            return null;
        }
        return level.getBlockEntity(pos) instanceof Container box ? box : null;
    }

    @Nullable
    private static BlockPos nearestWriting(RedactorEntity mob) {
        Level level = mob.level();
        // Scans the 3×3 chunks centred on the mob's chunk, skipping any that are not loaded or are
        // not full LevelChunks.
        int ox = mob.chunkPosition().x;
        int oz = mob.chunkPosition().z;

        BlockPos best = null;
        double bestDist = Double.MAX_VALUE;

        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                if (!level.hasChunk(ox + dx, oz + dz)) {
                    continue;
                }
                if (!(level.getChunk(ox + dx, oz + dz) instanceof LevelChunk chunk)) {
                    continue;
                }

                for (Map.Entry<BlockPos, BlockEntity> entry : chunk.getBlockEntities().entrySet()) {
                    if (!(entry.getValue() instanceof Container box)) {
                        continue;
                    }
                    // The cheap squared-distance test runs first, so only containers nearer than
                    // the best so far have their slots scanned. Squared distances rank the same as
                    // real ones.
                    double d = entry.getKey().distSqr(mob.blockPosition());
                    if (d >= bestDist) {
                        continue;
                    }

                    if (!holdsWriting(box)) {
                        continue;
                    }
                    bestDist = d;
                    // Kept as an immutable position, since it outlives the loop over the chunk's
                    // map.
                    best = entry.getKey().immutable();
                }
            }
        }
        return best;
    }

    private static boolean holdsWriting(Container box) {
        // Stops at the first readable slot, so an empty container costs a full pass and a full one
        // usually a short one.
        for (int slot = 0; slot < box.getContainerSize(); slot++) {
            if (isWriting(box.getItem(slot))) {
                return true;
            }
        }
        return false;
    }

    private static boolean isStand(Level level, BlockPos pos) {
        // Same loaded-chunk guard as containerAt, so an unloaded home stand counts as gone.
        return level.hasChunkAt(pos) && level.getBlockEntity(pos) instanceof CodexStandBlockEntity;
    }

    /**
     * The nearest codex stand in the loaded 3×3 chunks around the Redactor.
     */
    @Nullable
    private static BlockPos nearestStand(RedactorEntity mob) {
        // Same 3×3 chunk scan as nearestWriting, but any stand qualifies regardless of what its
        // shelves hold.
        Level level = mob.level();
        int ox = mob.chunkPosition().x;
        int oz = mob.chunkPosition().z;

        BlockPos best = null;
        double bestDist = Double.MAX_VALUE;

        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                if (!level.hasChunk(ox + dx, oz + dz)) {
                    continue;
                }
                if (!(level.getChunk(ox + dx, oz + dz) instanceof net.minecraft.world.level.chunk.LevelChunk chunk)) {
                    continue;
                }

                for (Map.Entry<BlockPos, BlockEntity> entry : chunk.getBlockEntities().entrySet()) {
                    if (!(entry.getValue() instanceof CodexStandBlockEntity)) {
                        continue;
                    }
                    double d = entry.getKey().distSqr(mob.blockPosition());
                    if (d < bestDist) {
                        bestDist = d;
                        best = entry.getKey().immutable();
                    }
                }
            }
        }
        return best;
    }
}
