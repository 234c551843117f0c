package dev.jonas.arcanecodex.world;

import com.mojang.serialization.MapCodec;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;

import org.jetbrains.annotations.NotNull;

/**
 * The hidden Outlander-covenant camp, built from a camp piece and an undercroft piece.
 */
public class CovenCampStructure extends Structure {

    public static final MapCodec<CovenCampStructure> CODEC = simpleCodec(CovenCampStructure::new);

    /** how far (in blocks) the nine sampled surface points may spread before the ground counts as too sloped. */
    private static final int MAX_SLOPE = 6;

    /** 9 sample points across a grid of this step, so the probe covers most of the footprint. */
    private static final int SAMPLE = 26;

    public CovenCampStructure(StructureSettings settings) {
        super(settings);
    }

    /**
     * Places the camp at the chunk centre, one block above the surface averaged across a wide nine-point sample,
     * provided every sample point is dry, solid and the spread stays within {@link #MAX_SLOPE}.
     */
    @Override
    @NotNull
    public Optional<Structure.GenerationStub> findGenerationPoint(@NotNull Structure.GenerationContext context) {
        // This is the chunk centre, and both the samples and the pieces are placed around it
        // rather than the chunk corner.
        final int originX = context.chunkPos().getMiddleBlockX();
        final int originZ = context.chunkPos().getMiddleBlockZ();
        int minSurface = Integer.MAX_VALUE;
        int maxSurface = Integer.MIN_VALUE;
        int sum = 0;

        for (int i = -1; i <= 1; i++) {
            for (int j = -1; j <= 1; j++) {
                final int x = originX + i * SAMPLE;
                // Offsets of -26, 0 and +26 give a 52-block square that reaches into neighbouring
                // chunks, with heights taken from the generator rather than loaded chunks.
                final int z = originZ + j * SAMPLE;
                final int landTop = height(context, x, z, Heightmap.Types.WORLD_SURFACE_WG);
                final int waterTop = height(context, x, z, Heightmap.Types.OCEAN_FLOOR_WG);
                // A difference between the two heightmaps means fluid sits on the ground at this
                // point.
                if (landTop != waterTop) return Optional.empty();
                // reject any point whose top block is air or holds a fluid, so the camp sits on dry, solid ground.
                NoiseColumn column = context.chunkGenerator()
                        .getBaseColumn(x, z, context.heightAccessor(), context.randomState());
                // waterTop is the topmost occupied Y, so the block at it is the topmost ground block.
                BlockState ground = column.getBlock(waterTop);
                if (ground.isAir() || !ground.getFluidState().isEmpty()) return Optional.empty();
                minSurface = Math.min(minSurface, landTop);
                maxSurface = Math.max(maxSurface, landTop);
                sum += landTop;
            }
        }
        if (maxSurface - minSurface > MAX_SLOPE) return Optional.empty();

        // the average over the wide patch can be one block below the local surface; sit the platform one above the
        // sampled average so the camp is seated on the natural ground rather than clipping into it.
        final int groundY = Math.round(sum / 9f) + 1;

        final BlockPos origin = new BlockPos(originX, groundY, originZ);
        return Optional.of(new Structure.GenerationStub(origin, builder -> {
            builder.addPiece(new CovenCampPiece(origin));
            // Both pieces share one origin, so the undercroft is positioned from the same point as
            // the camp.
            builder.addPiece(new CovenUndercroftPiece(origin));
        }));
    }

    private static int height(Structure.GenerationContext context, int x, int z, Heightmap.Types type) {
        return context.chunkGenerator()
                .getFirstOccupiedHeight(x, z, type, context.heightAccessor(), context.randomState());
    }

    @Override
    @NotNull
    public StructureType<?> type() {
        return ACStructures.COVEN_CAMP.get();
    }
}
