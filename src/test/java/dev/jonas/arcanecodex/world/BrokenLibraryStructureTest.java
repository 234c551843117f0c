/*
 * Generates the broken_library structure into a fresh test level and checks its contents: one
 * piece, solid blocks at fixed offsets, eleven chests that each hold a book with at least one
 * codex fragment among them, sixteen library-bound Redactors, and one library-bound Concordance at
 * 420 health. A second test records two pages in the Redactor ledger before generation and checks
 * that both remain once the Concordance has spawned.
 */
package dev.jonas.arcanecodex.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.jonas.arcanecodex.TestWorld;
import dev.jonas.arcanecodex.entity.ConcordanceEntity;
import dev.jonas.arcanecodex.entity.RedactorEntity;
import dev.jonas.arcanecodex.registry.ACItems;
import java.util.List;
import net.minecraft.core.BlockPos;
import java.util.stream.IntStream;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** The broken library builds its hall, chests, library-bound Redactors and the Concordance. */
class BrokenLibraryStructureTest {
    @Test
    void libraryPlacesHallChestsRedactorsAndConcordance() {
        var level = TestWorld.level();
        var start = Worldgen.generate(level, Worldgen.structure("broken_library"), new ChunkPos(2, 3));
        assertEquals(1, start.getPieces().size());
        var box = Worldgen.aabb(start.getBoundingBox());
        // Chunk (2, 3) starts at block x = 2 * 16 = 32 and z = 3 * 16 = 48.
        BlockPos base = new BlockPos(32, 61, 48); // the chunk's corner, sunk two below the ground's top
        assertFalse(level.getBlockState(base.offset(23, 0, 30)).isAir());
        assertTrue(level.getBlockState(base.offset(15, -9, 43)).is(Blocks.CHISELED_BOOKSHELF));

        // Chests are chosen by block state from every block entity in the chunks the structure's
        // box touches, then read as containers.
        List<Container> chests = Worldgen.blockEntities(level, start.getBoundingBox()).stream()
                .filter(be -> be.getBlockState().is(Blocks.CHEST)).map(be -> (Container) be).toList();
        assertEquals(11, chests.size());
        // Every chest must hold a book in some slot, while a codex fragment only has to appear in
        // one of them.
        assertTrue(chests.stream().allMatch(chest -> IntStream.range(0, chest.getContainerSize())
                .anyMatch(i -> chest.getItem(i).is(Items.BOOK))));
        assertTrue(chests.stream().anyMatch(chest -> IntStream.range(0, chest.getContainerSize())
                .anyMatch(i -> chest.getItem(i).is(ACItems.CODEX_FRAGMENT.get()))));

        // The always-true filter returns every Redactor in the box. Worldgen.aabb widens the box
        // by one on each max side, so the last block row also counts.
        var redactors = level.getEntitiesOfClass(RedactorEntity.class, box, e -> true);
        assertEquals(16, redactors.size());
        assertTrue(redactors.stream().allMatch(RedactorEntity::isLibraryBound));
        var concordance = level.getEntitiesOfClass(ConcordanceEntity.class, box, e -> true);
        assertEquals(1, concordance.size());
        assertTrue(concordance.get(0).isLibraryBound());
        assertEquals(420f, concordance.get(0).getHealth());
    }

    /** The worldgen Concordance is made library-bound before its spawn, so the ledger keeps its pages. */
    @Test
    void libraryConcordanceLeavesTheLedgersStolenPages() {
        var level = TestWorld.level();
        RedactorLedger.of(level).record(new ItemStack(Items.BOOK));
        RedactorLedger.of(level).record(new ItemStack(Items.WRITABLE_BOOK));
        Worldgen.generate(level, Worldgen.structure("broken_library"), new ChunkPos(0, 0));
        assertEquals(2, RedactorLedger.of(level).count());
    }
}
