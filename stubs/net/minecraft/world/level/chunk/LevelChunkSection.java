// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.world.level.chunk;

import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** A 16^3 section of a chunk: a view onto the level's stored blocks. */
public class LevelChunkSection {
    private final Level level;
    private final int sx, sy, sz;

    public LevelChunkSection(Level level, int sectionX, int sectionY, int sectionZ) {
        this.level = level; this.sx = sectionX; this.sy = sectionY; this.sz = sectionZ;
    }

    public boolean hasOnlyAir() { return level.isSectionEmpty(sx, sy, sz); }

    public BlockState getBlockState(int x, int y, int z) {
        return level.getBlockState(new BlockPos((sx << 4) + (x & 15), (sy << 4) + (y & 15), (sz << 4) + (z & 15)));
    }

    /** True when some block of the section matches (the real host may answer true loosely; this one is exact). */
    public boolean maybeHas(Predicate<BlockState> predicate) {
        if (hasOnlyAir()) return predicate.test(getBlockState(0, 0, 0));
        for (int y = 0; y < 16; y++)
            for (int z = 0; z < 16; z++)
                for (int x = 0; x < 16; x++)
                    if (predicate.test(getBlockState(x, y, z))) return true;
        return false;
    }
}
