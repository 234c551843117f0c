// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;

/**
 * The stand-in generator does not make terrain: its heights and columns are read from the
 * level it is asked about (the stored blocks), and from nothing (all air) otherwise.
 */
public class ChunkGenerator {
    private final BiomeSource biomeSource;
    private final int seaLevel;

    public ChunkGenerator(Holder<Biome> biome, int seaLevel) { this.biomeSource = new BiomeSource(biome); this.seaLevel = seaLevel; }
    public ChunkGenerator() { this(Holder.direct(new Biome()), 63); }

    public BiomeSource getBiomeSource() { return biomeSource; }
    public int getSeaLevel() { return seaLevel; }

    /** First free Y above the column's top block of this heightmap type. */
    public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState random) {
        if (level instanceof LevelReader reader) return reader.getHeight(type, x, z);
        return level.getMinBuildHeight();
    }


    public int getFirstOccupiedHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState random) {
        return getBaseHeight(x, z, type, level, random) - 1;
    }

    public NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor level, RandomState random) {
        BlockState[] states = new BlockState[level.getHeight()];
        for (int i = 0; i < states.length; i++) {
            states[i] = level instanceof BlockGetter getter
                    ? getter.getBlockState(new BlockPos(x, level.getMinBuildHeight() + i, z))
                    : Blocks.AIR.defaultBlockState();
        }
        return new NoiseColumn(level.getMinBuildHeight(), states);
    }
}
