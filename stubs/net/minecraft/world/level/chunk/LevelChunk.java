// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.world.level.chunk;

import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public class LevelChunk extends ChunkAccess {
    public LevelChunk(Level level, ChunkPos pos) { super(level, pos); }

    public Level getLevel() { return level; }

    /** The block entities whose position lies in this chunk. */
    public Map<BlockPos, BlockEntity> getBlockEntities() { return level.blockEntitiesIn(chunkPos); }
}
