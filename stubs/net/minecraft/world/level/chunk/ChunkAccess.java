// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import org.jetbrains.annotations.Nullable;

/** A 16-wide column of the level: a view onto the level's stored blocks. */
public class ChunkAccess implements BlockGetter {
    protected final Level level;
    protected final ChunkPos chunkPos;
    private boolean unsaved;

    public ChunkAccess(Level level, ChunkPos chunkPos) { this.level = level; this.chunkPos = chunkPos; }

    public ChunkPos getPos() { return chunkPos; }
    public void setUnsaved(boolean unsaved) { this.unsaved = unsaved; }
    /**
     * Always true in this stub; the game reports whether the chunk actually holds a heightmap of
     * that type.
     */
    public boolean hasPrimedHeightmap(Heightmap.Types type) { return true; }

    /** Heightmap value at chunk-local x/z (0..15). */
    public int getHeight(Heightmap.Types type, int localX, int localZ) {
        return level.getHeight(type, chunkPos.getBlockX(localX & 15), chunkPos.getBlockZ(localZ & 15)) - 1;
    }

    public int getSectionsCount() { return level.getSectionsCount(); }
    public LevelChunkSection getSection(int index) {
        // A new section object is built on every call, whereas the game returns the section the
        // chunk stores.
        return new LevelChunkSection(level, chunkPos.x, level.getSectionYFromSectionIndex(index), chunkPos.z);
    }

    @Override public BlockState getBlockState(BlockPos pos) { return level.getBlockState(pos); }
    @Override @Nullable public BlockEntity getBlockEntity(BlockPos pos) { return level.getBlockEntity(pos); }
    @Override public int getHeight() { return level.getHeight(); }
    @Override public int getMinBuildHeight() { return level.getMinBuildHeight(); }
}
