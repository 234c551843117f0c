// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.world.level.levelgen.structure.pieces;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.level.levelgen.structure.StructurePiece;

/** Collects the pieces a structure's generation stub adds. */
public class StructurePiecesBuilder {
    private final List<StructurePiece> pieces = new ArrayList<>();

    public void addPiece(StructurePiece piece) { pieces.add(piece); }
    public boolean isEmpty() { return pieces.isEmpty(); }
    public void clear() { pieces.clear(); }
    public List<StructurePiece> build() { return List.copyOf(pieces); }
}
