// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.world.level.levelgen.structure;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import org.jetbrains.annotations.Nullable;

/** A placed structure: which one, the chunk it started in, and its pieces. */
public class StructureStart {
    public static final StructureStart INVALID_START = new StructureStart(null, new ChunkPos(0, 0), List.of());

    @Nullable private final Structure structure;
    private final ChunkPos chunkPos;
    private final List<StructurePiece> pieces;
    private int references;

    public StructureStart(@Nullable Structure structure, ChunkPos chunkPos, List<StructurePiece> pieces) {
        this.structure = structure; this.chunkPos = chunkPos; this.pieces = List.copyOf(pieces);
    }

    public boolean isValid() { return structure != null && !pieces.isEmpty(); }
    public ChunkPos getChunkPos() { return chunkPos; }
    public List<StructurePiece> getPieces() { return pieces; }

    /** Explorer maps may point here until the start has been referenced once. */
    public boolean canBeReferenced() { return references < getMaxReferences(); }
    public void addReference() { references++; }
    protected int getMaxReferences() { return 1; }

    public BoundingBox getBoundingBox() {
        BoundingBox box = pieces.isEmpty() ? new BoundingBox(chunkPos.getWorldPosition()) : pieces.get(0).getBoundingBox();
        for (StructurePiece p : pieces) box = box.encapsulate(p.getBoundingBox());
        return box;
    }

    public boolean contains(BlockPos pos) {
        for (StructurePiece p : pieces) if (p.getBoundingBox().isInside(pos)) return true;
        return false;
    }

    /** Lets every piece that reaches into the chunk's box build its slice of the structure. */
    public void placeInChunk(net.minecraft.world.level.WorldGenLevel level, net.minecraft.world.level.StructureManager structureManager,
                             net.minecraft.world.level.chunk.ChunkGenerator generator, net.minecraft.util.RandomSource random,
                             BoundingBox box, ChunkPos chunkPos) {
        if (pieces.isEmpty()) return;
        BoundingBox first = pieces.get(0).getBoundingBox();
        BlockPos pivot = new BlockPos(first.getCenter().getX(), first.minY(), first.getCenter().getZ());
        for (StructurePiece p : pieces)
            if (p.getBoundingBox().intersects(box)) p.postProcess(level, structureManager, generator, random, box, chunkPos, pivot);
    }
}
