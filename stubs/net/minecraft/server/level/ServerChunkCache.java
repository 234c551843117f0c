// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.server.level;

import java.util.concurrent.CompletableFuture;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.RandomState;
import org.jetbrains.annotations.Nullable;

/** The level's chunk source: every chunk is a loaded view of the level; tickets do nothing. */
public class ServerChunkCache {
    private final ServerLevel level;
    private final ChunkGenerator generator;
    private final RandomState randomState = new RandomState();

    public ServerChunkCache(ServerLevel level, ChunkGenerator generator) { this.level = level; this.generator = generator; }

    public ChunkGenerator getGenerator() { return generator; }
    public RandomState randomState() { return randomState; }

    @Nullable public LevelChunk getChunkNow(int x, int z) { return level.getChunk(x, z); }
    /**
     * Status and load are ignored here; in Minecraft, load false gives null when the chunk is not
     * yet at that status.
     */
    public ChunkAccess getChunk(int x, int z, ChunkStatus status, boolean load) { return level.getChunk(x, z); }

    public CompletableFuture<ChunkResult<ChunkAccess>> getChunkFuture(int x, int z, ChunkStatus status, boolean load) {
        return CompletableFuture.completedFuture(ChunkResult.of(level.getChunk(x, z)));
    }

    public <T> void addRegionTicket(TicketType<T> type, ChunkPos pos, int distance, T value) {}
}
