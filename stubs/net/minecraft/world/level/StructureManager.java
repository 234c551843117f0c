// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

/** The structure starts placed in a level (the stand-in generates none; tests may add them). */
public class StructureManager {
    private final List<StructureStart> starts = new ArrayList<>();

    public void addStart(StructureStart start) { if (start.isValid()) starts.add(start); }
    public List<StructureStart> startsView() { return List.copyOf(starts); }

    /** The first start with a piece covering the position; the tag filter is not checked. */
    public StructureStart getStructureWithPieceAt(BlockPos pos, TagKey<Structure> tag) {
        for (StructureStart s : starts) if (s.contains(pos)) return s;
        return StructureStart.INVALID_START;
    }

}
