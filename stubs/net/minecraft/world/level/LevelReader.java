// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import org.jetbrains.annotations.Nullable;

public interface LevelReader extends BlockGetter {
    ChunkAccess getChunk(int chunkX, int chunkZ);

    boolean hasChunk(int chunkX, int chunkZ);

    int getHeight(Heightmap.Types type, int x, int z);

    Holder<Biome> getBiome(BlockPos pos);

    boolean isClientSide();

    DimensionType dimensionType();

    WorldBorder getWorldBorder();

    default int getSeaLevel() { return 63; }

    default boolean hasChunkAt(BlockPos pos) { return hasChunk(pos.getX() >> 4, pos.getZ() >> 4); }

    default BlockPos getHeightmapPos(Heightmap.Types type, BlockPos pos) {
        return new BlockPos(pos.getX(), getHeight(type, pos.getX(), pos.getZ()), pos.getZ());
    }

    default boolean isEmptyBlock(BlockPos pos) { return getBlockState(pos).isAir(); }

    /** Open to the sky when nothing but air stands above the position. */
    default boolean canSeeSky(BlockPos pos) { return pos.getY() >= getHeight(Heightmap.Types.WORLD_SURFACE, pos.getX(), pos.getZ()); }

    /** Light is not simulated: sky light is full under open sky, block light is 0. */
    default int getBrightness(LightLayer layer, BlockPos pos) { return layer == LightLayer.SKY && canSeeSky(pos) ? 15 : 0; }

    default int getMaxLocalRawBrightness(BlockPos pos) { return getBrightness(LightLayer.SKY, pos); }

    /** True when no block collision shape overlaps the box. */
    default boolean noCollision(AABB box) { return noCollision(null, box); }

    /**
     * Ignores the entity argument and checks only block shapes; Minecraft also tests entity
     * collision shapes and the world border.
     */
    default boolean noCollision(@Nullable Entity entity, AABB box) {
        int x0 = (int) Math.floor(box.minX), y0 = (int) Math.floor(box.minY), z0 = (int) Math.floor(box.minZ);
        int x1 = (int) Math.floor(box.maxX), y1 = (int) Math.floor(box.maxY), z1 = (int) Math.floor(box.maxZ);
        for (int x = x0; x <= x1; x++) {
            for (int y = y0; y <= y1; y++) {
                for (int z = z0; z <= z1; z++) {
                    BlockPos p = new BlockPos(x, y, z);
                    BlockState state = getBlockState(p);
                    if (state.isAir()) continue;
                    for (AABB local : state.getCollisionShape(this, p).toAabbs()) {
                        if (local.move(p).intersects(box)) return false;
                    }
                }
            }
        }
        return true;
    }
}
