package dev.jonas.arcanecodex.world;

import com.mojang.serialization.MapCodec;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder;

import org.jetbrains.annotations.NotNull;

/**
 * The Broken Library macro-structure
 */
public class BrokenLibraryStructure extends Structure {

    public static final MapCodec<BrokenLibraryStructure> CODEC = simpleCodec(BrokenLibraryStructure::new);

    /** maximum surface-height spread across sample corners, in blocks (wider than this => not a gentle clearing). */
    private static final int MAX_SLOPE = 6;

    /** how far below the lowest sampled surface the building's floor sits, so it reads as half sunk in the landscape. */
    private static final int SUNK = 2;

    public BrokenLibraryStructure(StructureSettings settings) {
        super(settings);
    }

    /**
     * Find it where the terrain is a near-flat dry clearing over the full footprint. Sampling a 3 by 3 grid out to the
     * footprint corners makes it less likely that a narrow gully or ravine between the samples goes unnoticed.
     */
    @Override
    @NotNull
    public Optional<GenerationStub> findGenerationPoint(@NotNull GenerationContext context) {
        final int baseX = context.chunkPos().getMinBlockX();
        final int baseZ = context.chunkPos().getMinBlockZ();
        int minSurface = Integer.MAX_VALUE;
        int maxSurface = Integer.MIN_VALUE;

        for (int i = 0; i <= 2; i++) {
            for (int j = 0; j <= 2; j++) {
                // The offsets are 0, 23 and 46 in X and 0, 33 and 66 in Z from the chunk's minimum
                // corner, so the probe spans 46 by 66 blocks.
                final int x = baseX + i * 23;
                final int z = baseZ + j * 33;
                final int landTop = height(context, x, z, Heightmap.Types.WORLD_SURFACE_WG);
                final int waterTop = height(context, x, z, Heightmap.Types.OCEAN_FLOOR_WG);
                // WORLD_SURFACE_WG counts fluids and OCEAN_FLOOR_WG does not, so any difference
                // means water stands at this point.
                if (landTop != waterTop) return Optional.empty();

                NoiseColumn column = context.chunkGenerator()
                        .getBaseColumn(x, z, context.heightAccessor(), context.randomState());
                // waterTop is the topmost occupied Y, so the block at it is the top of the ground.
                BlockState ground = column.getBlock(waterTop);
                if (ground.isAir() || !ground.getFluidState().isEmpty()) return Optional.empty();

                minSurface = Math.min(minSurface, landTop);
                maxSurface = Math.max(maxSurface, landTop);
            }
        }
        // For example, surfaces from 64 to 70 pass, while 64 to 71 is rejected.
        if (maxSurface - minSurface > MAX_SLOPE) return Optional.empty();

        final int floorY = minSurface - SUNK;
        // This requires floorY to be at least 18 above the build bottom; with a bottom of -64, the
        // floor must be -46 or higher.
        if (floorY - 10 < context.heightAccessor().getMinBuildHeight() + 8) return Optional.empty();

        // The origin is the chunk's minimum corner, the same corner the sample grid starts from.
        final BlockPos origin = new BlockPos(baseX, floorY, baseZ);
        return Optional.of(new GenerationStub(origin, builder -> generate(builder, context, origin)));
    }

    private static void generate(StructurePiecesBuilder builder, GenerationContext context, BlockPos origin) {
        builder.addPiece(new BrokenLibraryPiece(origin, context.random()));
    }

    private static int height(GenerationContext context, int x, int z, Heightmap.Types type) {
        return context.chunkGenerator()
                .getFirstOccupiedHeight(x, z, type, context.heightAccessor(), context.randomState());
    }

    @Override
    @NotNull
    public StructureType<?> type() {
        return ACStructures.BROKEN_LIBRARY.get();
    }
}
