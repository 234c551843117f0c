/*
 * Loads the global loot modifiers the way the host does: it reads the global list file, then each
 * listed modifier's JSON, and decodes each with the codec its type names. It registers a coven
 * camp and a nearer broken library as structure starts. It then rolls two tables through the
 * modifiers with a random source whose float draws are always 0. The dead king vault chest must
 * get exactly one tomb fragment. The necromancer's drops must end with a filled coven map whose
 * red X lies in the camp's chunk, not the library's.
 */
package dev.jonas.arcanecodex.loot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import dev.jonas.arcanecodex.TestWorld;
import dev.jonas.arcanecodex.item.CodexFragmentItem;
import dev.jonas.arcanecodex.world.BrokenLibraryPiece;
import dev.jonas.arcanecodex.world.CovenCampPiece;
import dev.jonas.arcanecodex.world.Worldgen;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.saveddata.maps.MapDecorationTypes;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import org.junit.jupiter.api.Test;

/** The modifiers the host reads from the data files add a fragment to a listed chest and a coven map to the necromancer. */
class LootModifiersTest {
    @Test
    void modifiersAddFragmentToListedChestAndCovenMapToNecromancer() {
        ServerLevel level = TestWorld.level();
        List<IGlobalLootModifier> modifiers = modifiers();
        // Camp at 88,64,88 is about 124 blocks from the loot origin at 0,64,0; the library below
        // is about 34 blocks away, so the map must pass over a nearer structure.
        BlockPos camp = new BlockPos(88, 64, 88);
        level.structureManager().addStart(new StructureStart(Worldgen.structure("coven_camp"), new ChunkPos(camp),
                List.of(new CovenCampPiece(camp))));
        BlockPos library = new BlockPos(24, 64, 24); // nearer, but not on coven maps
        level.structureManager().addStart(new StructureStart(Worldgen.structure("broken_library"), new ChunkPos(library),
                List.of(new BrokenLibraryPiece(library, level.getRandom()))));

        var chest = roll(level, modifiers, "irons_spellbooks:chests/catacombs/dead_king_vault");
        assertEquals(1, chest.size());
        // Starting from an empty list, the chest gains exactly one stack, and it must be a
        // fragment naming the tomb chapter.
        assertEquals("arcanecodex:tomb", CodexFragmentItem.chapterOf(chest.get(0)).orElseThrow().id().toString());

        var drops = roll(level, modifiers, "irons_spellbooks:entities/necromancer");
        // The map is taken as the last drop, after whatever the other modifiers added.
        ItemStack map = drops.get(drops.size() - 1);
        assertSame(Items.FILLED_MAP, map.getItem());
        assertEquals("item.arcanecodex.coven_map", ((MutableComponent) map.get(DataComponents.ITEM_NAME)).getKey());
        // The target decoration is stored under the key "+" and must be a red X.
        var target = MapItemSavedData.getTargetDecorations(map).get("+");
        assertSame(MapDecorationTypes.RED_X, target.type());
        // Chunks are compared rather than block positions, so the X may sit anywhere in chunk 5,5,
        // which holds 88,88.
        assertEquals(new ChunkPos(camp), new ChunkPos(target.pos()));
    }

    /** The global list, each entry decoded by the codec its "type" names, as the host loads them. */
    @SuppressWarnings("unchecked")
    private static List<IGlobalLootModifier> modifiers() {
        // Worldgen.json returns the parsed tree, with objects as maps and arrays as lists;
        // "entries" holds namespaced ids.
        var global = (Map<String, Object>) Worldgen.json("data/neoforge/loot_modifiers/global_loot_modifiers.json");
        List<IGlobalLootModifier> out = new ArrayList<>();
        for (Object entry : (List<Object>) global.get("entries")) {
            var id = ResourceLocation.parse((String) entry);
            // Id namespace:path maps to data/namespace/loot_modifiers/path.json, the file the host
            // would read for that entry.
            var tree = (Map<String, Object>) Worldgen.json("data/" + id.getNamespace() + "/loot_modifiers/" + id.getPath() + ".json");
            // The serializer is looked up by the modifier's own "type" field, not by its file
            // name.
            var codec = NeoForgeRegistries.GLOBAL_LOOT_MODIFIER_SERIALIZERS.get(ResourceLocation.parse((String) tree.get("type")));
            // Entries are kept in list order, and roll applies them in that order.
            out.add(codec.decode(tree));
        }
        return out;
    }

    /** Runs the modifiers over an empty roll of the table, with every chance passing. */
    private static ObjectArrayList<ItemStack> roll(ServerLevel level, List<IGlobalLootModifier> modifiers, String table) {
        // Only nextFloat is overridden, returning 0, the lowest float, so any check that a float
        // draw is below a positive chance passes; every other method of the Random is unchanged.
        RandomSource lucky = new RandomSource.JavaRandom(new Random() {
            @Override
            public float nextFloat() {
                return 0f;
            }
        });
        // The origin is the only position given; the nearer and farther structure distances above
        // are measured from it.
        var params = new LootParams.Builder(level).withParameter(LootContextParams.ORIGIN, new Vec3(0, 64, 0)).create();
        // The table id is set on the context without a real table, since the modifiers are
        // expected to pick their targets by that id.
        var context = new LootContext(params, lucky, ResourceLocation.parse(table));
        ObjectArrayList<ItemStack> loot = new ObjectArrayList<>();
        // Each modifier receives the previous one's output, so the list starts empty and collects
        // what each modifier adds.
        for (IGlobalLootModifier modifier : modifiers) loot = modifier.apply(loot, context);
        return loot;
    }
}
