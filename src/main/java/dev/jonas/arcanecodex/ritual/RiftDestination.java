package dev.jonas.arcanecodex.ritual;

import dev.jonas.arcanecodex.ArcaneCodex;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BiomeTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Picks where a rift lands. Samples an annulus around the cast point, then probes the
 * column for a position with solid, breathable ground; oceans are rejected. Each sample's
 * chunk is loaded through chained chunk futures rather than a blocking lookup.
 */
public final class RiftDestination {

    private RiftDestination() {
        throw new AssertionError("no instances");
    }

    /** Distance range (horizontal blocks, from the cast point) and retry budget for a roll. */
    public record Params(int minDistance, int maxDistance, int maxCandidates) {
        /** Halves both distances, with floors of 64 and 128 blocks. */
        public Params halved() {
            return new Params(Math.max(64, minDistance / 2), Math.max(128, maxDistance / 2), maxCandidates);
        }
    }

    /** Per-dimension defaults. */
    public static Params paramsFor(ResourceKey<Level> dimension) {
        if (dimension == Level.NETHER) return new Params(300, 1400, 12);
        if (dimension == Level.END) return new Params(1500, 8000, 24);
        return new Params(2000, 10000, 8);
    }

    /**
     * Asynchronously rolls a landing spot near {@code origin}: chained chunk futures sampling
     * an annulus and probing for a safe, breathable column.
     *
     * @return a future completing with the spot to teleport to, or {@code null} if no
     * candidate qualified within the retry budget or a chunk load failed.
     */
    public static CompletableFuture<BlockPos> roll(ServerLevel level, BlockPos origin, Params params,
                                                   RandomSource random) {
        return attempt(level, origin, params, random, 0);
    }

    private static CompletableFuture<BlockPos> attempt(ServerLevel level, BlockPos origin, Params params,
                                                       RandomSource random, int attempt) {
        if (attempt >= params.maxCandidates()) return CompletableFuture.completedFuture(null);
        BlockPos sample = sampleAnnulus(level, origin, params, random);
        ChunkPos chunkPos = new ChunkPos(sample);
        return level.getChunkSource()
                .getChunkFuture(chunkPos.x, chunkPos.z, ChunkStatus.FULL, true)
                .thenApply(result -> result.orElse(null))
                .thenCompose(chunk -> {
                    BlockPos landing = chunk == null ? null : findLanding(level, chunk, sample);
                    return landing != null
                            ? CompletableFuture.completedFuture(landing)
                            : attempt(level, origin, params, random, attempt + 1);
                })
                .exceptionally(error -> {
                    ArcaneCodex.LOGGER.warn("Rift destination roll failed in {}", level.dimension().location(), error);
                    return null; // a failed chunk load ends the roll without a destination
                });
    }

    /** A uniformly sampled point on the annulus ring, clamped inside the world border. */
    private static BlockPos sampleAnnulus(ServerLevel level, BlockPos origin, Params params, RandomSource random) {
        double angle = random.nextDouble() * Math.PI * 2.0;
        double min = params.minDistance(), max = params.maxDistance();
        // sqrt keeps area uniform across the ring rather than clustering near the inner edge.
        double radius = Math.sqrt(random.nextDouble() * (max * max - min * min) + min * min);
        double x = origin.getX() + Math.cos(angle) * radius;
        double z = origin.getZ() + Math.sin(angle) * radius;
        WorldBorder border = level.getWorldBorder();
        x = Mth.clamp(x, border.getMinX() + 16, border.getMaxX() - 16);
        z = Mth.clamp(z, border.getMinZ() + 16, border.getMaxZ() - 16);
        return BlockPos.containing(x, 0, z);
    }

    /** Probes a sampled column for a safe landing, or {@code null} if the column is unusable. */
    private static BlockPos findLanding(ServerLevel level, ChunkAccess chunk, BlockPos sample) {
        ResourceKey<Level> dimension = level.dimension();
        if (dimension == Level.NETHER) return findNetherPocket(level, sample);
        BlockPos surface = surfaceOf(level, chunk, sample);
        if (surface == null) return null;
        if (dimension == Level.END) return isSafe(level, surface) ? surface : null;
        if (level.getBiome(surface).is(BiomeTags.IS_OCEAN)) return null; // open ocean, no dry spot to land
        return isSafe(level, surface) ? surface : null;
    }

    /** The motion-blocking surface column for a sampled x/z, or {@code null} over the void. */
    private static BlockPos surfaceOf(ServerLevel level, ChunkAccess chunk, BlockPos sample) {
        int y = chunk.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, sample.getX() & 15, sample.getZ() & 15);
        if (y <= level.getMinBuildHeight()) return null; // void column
        return new BlockPos(sample.getX(), y + 1, sample.getZ());
    }

    /** The nether has a roof, so scan the column downward for any safe pocket. */
    private static BlockPos findNetherPocket(ServerLevel level, BlockPos sample) {
        for (int y = 118; y > level.getMinBuildHeight() + 4; y--) {
            BlockPos candidate = new BlockPos(sample.getX(), y, sample.getZ());
            if (isSafe(level, candidate)) return candidate;
        }
        return null;
    }

    /** Solid, non-hazardous floor with two clear, fluid-free blocks of headroom. */
    public static boolean isSafe(ServerLevel level, BlockPos pos) {
        if (pos.getY() <= level.getMinBuildHeight() + 2 || pos.getY() >= level.getMaxBuildHeight() - 2) return false;
        BlockState floor = level.getBlockState(pos.below());
        if (!floor.isSolidRender(level, pos.below())) return false;
        if (floor.is(Blocks.LAVA) || floor.is(Blocks.MAGMA_BLOCK) || floor.is(Blocks.FIRE)
                || floor.is(Blocks.SOUL_FIRE) || floor.is(Blocks.CACTUS) || floor.is(Blocks.POWDER_SNOW)) return false;
        BlockState feet = level.getBlockState(pos);
        BlockState head = level.getBlockState(pos.above());
        if (!feet.getFluidState().isEmpty() || !head.getFluidState().isEmpty()) return false;
        return feet.isAir() && head.isAir();
    }

    /**
     * Breaks blocks at the landing, two blocks tall, without drops. Air, fluids, block
     * entities, unbreakable blocks and blocks harder than 50 are left alone.
     */
    public static void clearArrival(ServerLevel level, BlockPos pos) {
        for (int dy = 0; dy < 2; dy++) {
            BlockPos target = pos.above(dy);
            BlockState state = level.getBlockState(target);
            if (state.isAir() || state.hasBlockEntity() || !state.getFluidState().isEmpty()) continue;
            float hardness = state.getDestroySpeed(level, target);
            if (hardness < 0.0F || hardness > 50.0F) continue; // unbreakable or too hard
            level.destroyBlock(target, false);
        }
    }
}
