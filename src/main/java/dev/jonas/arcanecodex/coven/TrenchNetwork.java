package dev.jonas.arcanecodex.coven;

import dev.jonas.arcanecodex.block.CovenTrenchBlock;
import dev.jonas.arcanecodex.registry.ACBlocks;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Scans a ground's trench cells once and answers questions about them without
 * re-scanning: which cells are wet, wet paths between cells, where a drainer
 * should gather, and which cells to wet or dry.
 *
 * <p>
 * Two cells connect when they are neighbours in any direction except straight
 * up or down, and the cell being entered is wet.
 */
public final class TrenchNetwork {
    /** How many cells a single path search may open before giving up. */
    private static final int SEARCH_LIMIT = 6000;
    /**
     * Trench blocks changed after a scan stay unseen until this age passes or invalidate is
     * called.
     */
    private static final int RESCAN_TICKS = 1200;
    /**
     * Drain reach is measured horizontally only, and Y is ignored.
     */
    private static final double DRAIN_REACH = 7.0;

    // One scan per altar, reused until it is rescanned or invalidated.
    private static final java.util.Map<Long, TrenchNetwork> CACHE = new java.util.HashMap<>();

    private static long key(ServerLevel level, BlockPos altar) {
        return altar.asLong() * 31 + level.dimension().location().hashCode();
    }

    /** The altar's network, scanned once and then rescanned only every
     *  {@link #RESCAN_TICKS}. */
    public static TrenchNetwork cached(ServerLevel level, BlockPos altar) {
        long key = key(level, altar);
        TrenchNetwork network = CACHE.get(key);
        long now = level.getGameTime();
        // The age check is strict, so a network scanned at tick 0 is first rescanned at tick 1201.
        if (network == null || now - network.scannedAt > RESCAN_TICKS) {
            // The altar scan covers 44 blocks around, 6 below and 64 above.
            network = scan(level, altar, 44, 6, 64);
            network.scannedAt = now;
            CACHE.put(key, network);
        }
        return network;
    }

    public static void invalidate(ServerLevel level, BlockPos altar) {
        CACHE.remove(key(level, altar));
    }

    private final List<BlockPos> cells;
    private final Set<BlockPos> lookup;
    private long scannedAt;

    private TrenchNetwork(List<BlockPos> cells) {
        this.cells = cells;
        this.lookup = new HashSet<>(cells);
    }

    /**
     * Scans the trench cells around the centre, {@code dy} below and above it.
     */
    public static TrenchNetwork scan(Level level, BlockPos center, int radius, int dy) {
        return scan(level, center, radius, dy, dy);
    }

    /**
     * Scans the trench cells around the centre, from {@code down} below it to
     * {@code up} above it. Only loaded chunks are read, and {@link
     * LevelChunkSection#maybeHas} skips sections holding no trench before any
     * block state is read.
     */
    public static TrenchNetwork scan(Level level, BlockPos center, int radius, int down, int up) {
        List<BlockPos> found = new ArrayList<>();
        net.minecraft.world.level.block.Block trench = ACBlocks.COVEN_TRENCH.get();
        int minX = center.getX() - radius, maxX = center.getX() + radius;
        int minZ = center.getZ() - radius, maxZ = center.getZ() + radius;
        int minY = Math.max(level.getMinBuildHeight(), center.getY() - down);
        // The maximum build height is exclusive, so the top block is one below it.
        int maxY = Math.min(level.getMaxBuildHeight() - 1, center.getY() + up);
        // >> floors negative coordinates, so minX -44 starts at chunk -3.
        for (int cx = minX >> 4; cx <= maxX >> 4; cx++) {
            for (int cz = minZ >> 4; cz <= maxZ >> 4; cz++) {
                // Cells in unloaded chunks are left out until a later scan finds them loaded.
                if (!level.hasChunk(cx, cz)) continue; // skip unloaded chunks
                LevelChunk chunk = level.getChunk(cx, cz);
                for (int sy = SectionPos.blockToSectionCoord(minY);
                     sy <= SectionPos.blockToSectionCoord(maxY); sy++) {
                    int index = level.getSectionIndexFromSectionY(sy);
                    if (index < 0 || index >= chunk.getSectionsCount()) continue;
                    LevelChunkSection section = chunk.getSection(index);
                    // A true from maybeHas does not prove a trench is present, so each block is
                    // still checked below.
                    if (section.hasOnlyAir() || !section.maybeHas(s -> s.is(trench))) continue;
                    int baseY = SectionPos.sectionToBlockCoord(sy);
                    for (int lx = 0; lx < 16; lx++) {
                        int x = (cx << 4) + lx;
                        // A chunk can reach past the box, so its outer columns are skipped.
                        if (x < minX || x > maxX) continue;
                        for (int lz = 0; lz < 16; lz++) {
                            int z = (cz << 4) + lz;
                            if (z < minZ || z > maxZ) continue;
                            for (int ly = 0; ly < 16; ly++) {
                                int y = baseY + ly;
                                if (y < minY || y > maxY) continue;
                                if (section.getBlockState(lx, ly, lz).is(trench)) found.add(new BlockPos(x, y, z));
                            }
                        }
                    }
                }
            }
        }
        return new TrenchNetwork(found);
    }

    public boolean isEmpty() {
        return cells.isEmpty();
    }

    public static boolean isWet(BlockState state) {
        return state.is(ACBlocks.COVEN_TRENCH.get()) && state.getValue(CovenTrenchBlock.WET);
    }

    /** The centre of a cell's surface, 11/16 of a block above its floor. */
    public static Vec3 surfaceOf(BlockPos cell) {
        return new Vec3(cell.getX() + 0.5, cell.getY() + 0.6875, cell.getZ() + 0.5);
    }

    /** The wet cell whose surface is nearest a point, within
     *  {@code maxDistance}, or {@code null} when there is none. */
    @Nullable
    public BlockPos nearestWet(Level level, Vec3 to, double maxDistance) {
        BlockPos best = null;
        // The comparison is strict, so a cell exactly maxDistance away is excluded and an equal
        // distance keeps the earlier cell. Block state is read only for cells that are closer.
        double bestSq = maxDistance * maxDistance;
        for (BlockPos cell : cells) {
            double sq = surfaceOf(cell).distanceToSqr(to);
            if (sq < bestSq && isWet(level.getBlockState(cell))) {
                best = cell;
                bestSq = sq;
            }
        }
        return best;
    }

    /**
     * The shortest wet path from one cell to another (both included), or
     * {@code null} when the water cannot get there.
     */
    @Nullable
    public List<BlockPos> path(Level level, BlockPos from, BlockPos to) {
        // from is never checked for wetness, but every other cell on the path must be wet. from
        // equal to to gives a one-cell path.
        if (!lookup.contains(from) || !lookup.contains(to)) return null;
        java.util.Map<BlockPos, BlockPos> cameFrom = search(level, from, to);
        // A search cut off at SEARCH_LIMIT can miss a reachable goal and return null.
        return cameFrom.containsKey(to) ? unwind(cameFrom, from, to) : null;
    }

    /**
     * A wet path from a cell to the reachable cell nearest a drainer's column,
     * or {@code null} when no reachable cell is within {@link #DRAIN_REACH}.
     */
    @Nullable
    public List<BlockPos> drainPath(Level level, BlockPos from, int columnX, int columnZ) {
        if (!lookup.contains(from)) return null;
        java.util.Map<BlockPos, BlockPos> cameFrom = search(level, from, null);
        BlockPos best = null;
        double bestSq = DRAIN_REACH * DRAIN_REACH;
        // from itself is a candidate. A cell exactly DRAIN_REACH away can never be picked. Ties at
        // equal distance and height fall to HashMap order.
        for (BlockPos cell : cameFrom.keySet()) {
            double dx = cell.getX() - columnX, dz = cell.getZ() - columnZ;
            double sq = dx * dx + dz * dz;
            // Nearest to the column wins; at equal distance a strictly lower
            // cell replaces the current best.
            if (sq < bestSq
                    || (sq == bestSq && best != null && cell.getY() < best.getY())) {
                bestSq = sq;
                best = cell;
            }
        }
        return best == null ? null : unwind(cameFrom, from, best);
    }

    /** Breadth-first search over wet cells — over every reachable cell when
     *  {@code stopAt} is null, stopping once the goal is dequeued otherwise. */
    private java.util.Map<BlockPos, BlockPos> search(Level level, BlockPos from, @Nullable BlockPos stopAt) {
        // `cameFrom` doubles as the visited set.
        java.util.Map<BlockPos, BlockPos> cameFrom = new java.util.HashMap<>();
        ArrayDeque<BlockPos> open = new ArrayDeque<>();
        open.add(from);
        cameFrom.put(from, from);
        // The limit counts discovered cells, not dequeued ones.
        while (!open.isEmpty() && cameFrom.size() < SEARCH_LIMIT) {
            BlockPos cell = open.poll();
            // equals(null) is false, so a null stopAt searches every reachable cell.
            if (cell.equals(stopAt)) break;
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    for (int dy = -1; dy <= 1; dy++) {
                        // Skipping dx == dz == 0 drops the cell itself and straight up and down,
                        // leaving 24 neighbours including diagonals.
                        if (dx == 0 && dz == 0) continue;
                        BlockPos next = cell.offset(dx, dy, dz);
                        if (lookup.contains(next) && !cameFrom.containsKey(next)
                                && isWet(level.getBlockState(next))) {
                            cameFrom.put(next, cell);
                            open.add(next);
                        }
                    }
                }
            }
        }
        return cameFrom;
    }

    private static List<BlockPos> unwind(java.util.Map<BlockPos, BlockPos> cameFrom, BlockPos from, BlockPos to) {
        List<BlockPos> path = new ArrayList<>();
        BlockPos step = to;
        // This terminates because from maps to itself and every other entry chains back to it.
        while (!step.equals(from)) {
            path.add(step);
            step = cameFrom.get(step);
        }
        path.add(from);
        Collections.reverse(path);
        return path;
    }

    /** Dries up to {@code count} random wet cells. */
    public void dryRandom(Level level, net.minecraft.util.RandomSource random, int count) {
        List<BlockPos> wet = new ArrayList<>();
        for (BlockPos cell : cells) if (isWet(level.getBlockState(cell))) wet.add(cell);
        for (int i = 0; i < count && !wet.isEmpty(); i++) {
            // Removing each pick from the list means no cell is dried twice.
            setWet(level, wet.remove(random.nextInt(wet.size())), false);
        }
    }

    /** An unmodifiable copy of every cell in the network. */
    public List<BlockPos> cells() {
        return Collections.unmodifiableList(new ArrayList<>(cells));
    }

    /** Up to {@code count} random dry trench cells, left unchanged. */
    public List<BlockPos> randomDry(Level level, net.minecraft.util.RandomSource random, int count) {
        List<BlockPos> dry = new ArrayList<>();
        for (BlockPos cell : cells) {
            BlockState state = level.getBlockState(cell);
            // The block may have been replaced since the scan, so the block type is checked here
            // as well as wetness.
            if (state.is(ACBlocks.COVEN_TRENCH.get()) && !isWet(state)) dry.add(cell);
        }
        List<BlockPos> picked = new ArrayList<>();
        for (int i = 0; i < count && !dry.isEmpty(); i++) {
            picked.add(dry.remove(random.nextInt(dry.size())));
        }
        return picked;
    }

    /** Flips up to {@code count} random dry cells to wet and returns the
     *  filled cells. */
    public List<BlockPos> wetRandom(Level level, net.minecraft.util.RandomSource random, int count) {
        List<BlockPos> dry = new ArrayList<>();
        for (BlockPos cell : cells) {
            BlockState state = level.getBlockState(cell);
            if (state.is(ACBlocks.COVEN_TRENCH.get()) && !isWet(state)) dry.add(cell);
        }
        List<BlockPos> filled = new ArrayList<>();
        for (int i = 0; i < count && !dry.isEmpty(); i++) {
            BlockPos cell = dry.remove(random.nextInt(dry.size()));
            setWet(level, cell, true);
            filled.add(cell);
        }
        return filled;
    }

    /** Floods or drains the whole network. */
    public void setAll(Level level, boolean wet) {
        for (BlockPos cell : cells) setWet(level, cell, wet);
    }

    public static void setWet(Level level, BlockPos cell, boolean wet) {
        BlockState state = level.getBlockState(cell);
        if (state.is(ACBlocks.COVEN_TRENCH.get()) && state.getValue(CovenTrenchBlock.WET) != wet) {
            // UPDATE_CLIENTS alone sends the change to clients without notifying neighbouring
            // blocks.
            level.setBlock(cell, state.setValue(CovenTrenchBlock.WET, wet), Block.UPDATE_CLIENTS);
        }
    }
}
