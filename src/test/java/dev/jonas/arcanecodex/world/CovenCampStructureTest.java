/*
 * Generates the coven_camp structure at chunk (2, 3) and checks several things. The two pieces
 * come out in order, camp then undercroft. Chests sit both at or above y 64 and below y 60, and
 * each chest's loot table file names the framework's generic magic treasure. Some lectern holds a
 * book. Exactly one summoning basin exists, and it was saved as configured with the expected blood
 * and non-empty post and room lists.
 */
package dev.jonas.arcanecodex.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.jonas.arcanecodex.TestWorld;
import dev.jonas.arcanecodex.block.SummoningBasinBlockEntity;
import java.util.List;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.LecternBlockEntity;
import org.junit.jupiter.api.Test;

/** The coven camp lays its camp and undercroft, with chests, lecterns and a configured summoning basin. */
class CovenCampStructureTest {
    @Test
    void campAndUndercroftPlaceChestsLecternsAndConfiguredBasin() {
        var level = TestWorld.level();
        var start = Worldgen.generate(level, Worldgen.structure("coven_camp"), new ChunkPos(2, 3));
        assertEquals(List.of(ACStructures.COVEN_CAMP_PIECE.get(), ACStructures.COVEN_UNDERCROFT_PIECE.get()),
                start.getPieces().stream().map(p -> p.getType()).toList());

        var entities = Worldgen.blockEntities(level, start.getBoundingBox());
        var chests = entities.stream().filter(be -> be instanceof ChestBlockEntity).map(be -> (ChestBlockEntity) be).toList();
        assertTrue(chests.stream().anyMatch(c -> c.getBlockPos().getY() >= 64));
        assertTrue(chests.stream().anyMatch(c -> c.getBlockPos().getY() < 60));
        for (var chest : chests) { // each names a table the mod ships, which hands on to the framework's treasure
            var id = chest.getLootTable().location();
            // The loot table id is turned into a resource path, so an id ns:chests/x reads
            // data/ns/loot_table/chests/x.json.
            var table = Worldgen.json("data/" + id.getNamespace() + "/loot_table/" + id.getPath() + ".json");
            // This is a substring search over the parsed tree's text, so the framework table may
            // be referenced at any depth of the file.
            assertTrue(table.toString().contains("irons_spellbooks:chests/generic_magic_treasure"), id.toString());
        }
        assertTrue(entities.stream().anyMatch(be -> be instanceof LecternBlockEntity l && l.hasBook()));

        var basins = entities.stream().filter(be -> be instanceof SummoningBasinBlockEntity).toList();
        assertEquals(1, basins.size());
        var saved = basins.get(0).saveWithoutMetadata(level.registryAccess());
        assertTrue(saved.getBoolean("Configured"));
        assertEquals(CovenUndercroftPiece.BLOOD_NEEDED, saved.getInt("BloodNeeded"));
        assertTrue(saved.getList("Posts", Tag.TAG_COMPOUND).size() > 0);
        assertTrue(saved.getList("Rooms", Tag.TAG_COMPOUND).size() > 0);
    }
}
