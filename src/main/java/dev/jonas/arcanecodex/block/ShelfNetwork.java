package dev.jonas.arcanecodex.block;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;

/**
 * The scroll-shelf network: all shelves within {@link #RADIUS} blocks on each
 * axis of a point. Nothing is stored; the set is re-derived on every lookup.
 */
public final class ShelfNetwork {

    /** Blocks out on each axis: a 9×9×9 cube. */
    public static final int RADIUS = 4;

    /** How close a player must be to be told about a shelf change. */
    public static final double NOTIFY_RANGE = 32;

    // Maximum number of entries in one index.
    private static final int INDEX_LIMIT = 192;

    /**
     * Static helpers only; construction is rejected.
     */
    private ShelfNetwork() { throw new AssertionError("no instances"); }

    /**
     * All loaded scroll shelves within {@link #RADIUS} blocks of
     * {@code center}, nearest-first. Unloaded chunks are skipped (not forced).
     */
    public static List<ScrollShelfBlockEntity> around(LevelReader level, BlockPos center) {
        // The cube is 9 by 9 by 9, which makes 729 probes per call.
        List<ScrollShelfBlockEntity> shelves = new ArrayList<>();
        for (int dx = -RADIUS; dx <= RADIUS; dx++)
            for (int dy = -RADIUS; dy <= RADIUS; dy++)
                for (int dz = -RADIUS; dz <= RADIUS; dz++) {
                    BlockPos probe = center.offset(dx, dy, dz);
                    // hasChunkAt runs first so probing never loads a chunk.
                    if (level.hasChunkAt(probe)
                            && level.getBlockEntity(probe) instanceof ScrollShelfBlockEntity shelf) {
                        shelves.add(shelf);
                    }
                }
        // Ties in Manhattan distance, which is at most 12 here, fall back to the packed position.
        // This keeps the order the same from call to call.
        shelves.sort(Comparator
                .comparingInt((ScrollShelfBlockEntity s) -> s.getBlockPos().distManhattan(center))
                .thenComparingLong(s -> s.getBlockPos().asLong()));
        return shelves;
    }

    /** True when {@code shelf} lies within the cube {@link #around(LevelReader, BlockPos)} scans around {@code center}. */
    public static boolean linked(BlockPos center, BlockPos shelf) {
        // Uses the same per-axis cube as around(), but does not check whether the chunk is loaded.
        return Math.abs(shelf.getX() - center.getX()) <= RADIUS
                && Math.abs(shelf.getY() - center.getY()) <= RADIUS
                && Math.abs(shelf.getZ() - center.getZ()) <= RADIUS;
    }

    /** Flat listing of every slot of the network, nearest shelf first, capped at {@link #INDEX_LIMIT}. */
    public static List<ShelfEntry> index(Level level, BlockPos center) {
        // The cap counts empty slots too. 192 slots is 16 full shelves of 12, so the 17th nearest
        // shelf onward is left out.
        List<ShelfEntry> out = new ArrayList<>();
        for (ScrollShelfBlockEntity shelf : around(level, center))
            for (int s = 0; s < shelf.getContainerSize(); s++)
                if (out.size() >= INDEX_LIMIT) return out;
                else out.add(new ShelfEntry(shelf.getBlockPos(), s, shelf.getItem(s).copy()));
        return out;
    }
}
