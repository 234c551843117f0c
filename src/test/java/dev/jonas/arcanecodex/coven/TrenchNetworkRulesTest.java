/*
 * Builds small trench layouts in a test level and checks what TrenchNetwork does with them: the
 * scan, path finding, drain paths, the nearest-wet lookup, and the scan cache kept per altar.
 */
package dev.jonas.arcanecodex.coven;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import dev.jonas.arcanecodex.TestWorld;
import dev.jonas.arcanecodex.block.CovenTrenchBlock;
import dev.jonas.arcanecodex.registry.ACBlocks;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** How blood finds its way through a trench: which cells a scan sees and which wet cells connect. */
class TrenchNetworkRulesTest {
    @Test
    void wetCellsConnectSidewaysAndDiagonallyButNotStraightUpAndADryCellCutsThePath() {
        var level = TestWorld.level();
        // The step from a to b is diagonal on one level, and the step from b to c is one sideways
        // and one up. above sits directly over c, and far is 12 blocks from a along x.
        BlockPos a = new BlockPos(0, 63, 0), b = new BlockPos(1, 63, 1), c = new BlockPos(2, 64, 1),
                above = new BlockPos(2, 65, 1), far = new BlockPos(12, 63, 0);
        for (BlockPos cell : List.of(a, b, c, above, far)) {
            level.setBlockAndUpdate(cell, ACBlocks.COVEN_TRENCH.get().defaultBlockState().setValue(CovenTrenchBlock.WET, true));
        }
        // Five wet cells are placed, but far at x 12 is left out of the scan from a, which leaves
        // 4.
        var network = TrenchNetwork.scan(level, a, 10, 4);
        assertEquals(4, network.cells().size(), "the cell beyond the radius is not scanned");

        assertEquals(List.of(a, b, c), network.path(level, a, c));
        assertEquals(List.of(a, b, c), network.drainPath(level, a, 3, 1));
        assertNull(network.path(level, a, above), "straight up is no connection");
        assertNull(network.path(level, a, far), "a cell outside the scan has no path");
        assertNull(network.drainPath(level, a, 20, 0), "no reachable cell within reach of the column");
        // A point 0.2 off b's surface still finds b within a reach of 1.
        assertEquals(b, network.nearestWet(level, TrenchNetwork.surfaceOf(b).add(0.2, 0, 0), 1));

        TrenchNetwork.setWet(level, b, false);
        assertNull(network.path(level, a, c), "a dry cell cuts the path");
        // Once b is dry, a and c both lie √2 from b's surface: a is one block back in x and z, and
        // c is one block forward in x and one up. a is the earlier cell, so it wins the tie.
        assertEquals(a, network.nearestWet(level, TrenchNetwork.surfaceOf(b), 2), "at equal distance the earlier cell stays");
    }

    @Test
    void anAltarsScanIsReusedUntilInvalidatedOrOlderThanARescan() {
        var level = TestWorld.level();
        BlockPos altar = new BlockPos(0, 64, 0x7A11); // an altar no other test caches (the cache is static)
        var trench = ACBlocks.COVEN_TRENCH.get().defaultBlockState();
        // The cells here are placed dry, and the scan counts them anyway. The first cached scan
        // sees one cell. A second cell placed afterwards stays unseen while the scan is 1200 ticks
        // old and appears once it is 1201 ticks old.
        level.setBlockAndUpdate(altar.offset(5, -1, 0), trench);
        var first = TrenchNetwork.cached(level, altar);
        level.setBlockAndUpdate(altar.offset(6, -1, 0), trench);
        level.setGameTime(level.getGameTime() + 1200);
        assertEquals(1, TrenchNetwork.cached(level, altar).cells().size(), "a change stays unseen until a rescan");
        level.setGameTime(level.getGameTime() + 1);
        assertEquals(2, TrenchNetwork.cached(level, altar).cells().size());

        level.setBlockAndUpdate(altar.offset(7, -1, 0), trench);
        // invalidate forces a rescan on the next cached call without waiting for the age limit.
        // The network returned first still holds its one cell.
        TrenchNetwork.invalidate(level, altar);
        assertEquals(3, TrenchNetwork.cached(level, altar).cells().size());
        assertEquals(1, first.cells().size());
    }
}
