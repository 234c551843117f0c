// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.world;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.storage.loot.LootTable;

public interface RandomizableContainer extends Container {
    void setLootTable(ResourceKey<LootTable> table);
    void setLootTableSeed(long seed);

    default void setLootTable(ResourceKey<LootTable> table, long seed) { setLootTable(table); setLootTableSeed(seed); }

    static void setBlockEntityLootTable(BlockGetter level, RandomSource random, BlockPos pos, ResourceKey<LootTable> table) {
        if (level.getBlockEntity(pos) instanceof RandomizableContainer c) c.setLootTable(table, random.nextLong());
    }
}
