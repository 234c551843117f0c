// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.RandomizableContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootTable;
import org.jetbrains.annotations.Nullable;

/** A 27-slot chest that remembers its loot table and seed (no loot is rolled). */
public class ChestBlockEntity extends BaseContainerBlockEntity implements RandomizableContainer {
    private NonNullList<ItemStack> items = NonNullList.withSize(27, ItemStack.EMPTY);
    @Nullable
    private ResourceKey<LootTable> lootTable;
    private long lootTableSeed;

    public ChestBlockEntity(BlockPos pos, BlockState state) { super(BlockEntityType.CHEST, pos, state); }

    @Override public int getContainerSize() { return 27; }
    @Override protected NonNullList<ItemStack> getItems() { return items; }
    @Override protected void setItems(NonNullList<ItemStack> items) { this.items = items; }
    @Override protected Component getDefaultName() { return Component.translatable("container.chest"); }
    /**
     * No menu is made, so this returns null; the game's chest returns a three-row chest menu.
     */
    @Override protected AbstractContainerMenu createMenu(int containerId, Inventory inventory) { return null; }

    @Override public void setLootTable(@Nullable ResourceKey<LootTable> table) { this.lootTable = table; }
    @Override public void setLootTableSeed(long seed) { this.lootTableSeed = seed; }
    @Nullable public ResourceKey<LootTable> getLootTable() { return lootTable; }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        items = NonNullList.withSize(getContainerSize(), ItemStack.EMPTY);
        ContainerHelper.loadAllItems(tag, items, registries);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // The loot table and seed are never saved or loaded here; the game's chest writes them in
        // place of the items until the loot is rolled.
        ContainerHelper.saveAllItems(tag, items, registries);
    }
}
