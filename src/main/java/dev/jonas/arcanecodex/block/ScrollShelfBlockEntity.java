package dev.jonas.arcanecodex.block;

import dev.jonas.arcanecodex.inventory.ScrollShelfMenu;
import dev.jonas.arcanecodex.registry.ACBlockEntities;

import io.redspace.ironsspellbooks.api.item.IScroll;
import io.redspace.ironsspellbooks.api.item.ISpellbook;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.NotNull;

/**
 * 12-slot shelf for scrolls and spellbooks, one item per slot.
 *
 * Also exposes (1) first-empty / last-occupied slot indices for the menu, and
 * (2) the per-slot {@link #changedAt} tick recorded when client sync changes a slot.
 */
public class ScrollShelfBlockEntity extends BaseContainerBlockEntity {
    /**
     * Fixed slot count; the item list, the changedAt array and every loop in this class are sized
     * by it.
     */
    public static final int SLOTS = 12;

    /**
     * Never null and always SLOTS long; an empty slot holds ItemStack.EMPTY.
     */
    private NonNullList<ItemStack> items = NonNullList.withSize(SLOTS, ItemStack.EMPTY);

    public ScrollShelfBlockEntity(BlockPos pos, BlockState state) {
        super(ACBlockEntities.SCROLL_SHELF.get(), pos, state);
    }

    public static boolean isStorable(ItemStack stack) {
        return stack.getItem() instanceof IScroll || stack.getItem() instanceof ISpellbook;
    }

    @Override public int getContainerSize() { return SLOTS; }
    @Override protected NonNullList<ItemStack> getItems() { return items; }
    @Override protected void setItems(NonNullList<ItemStack> replacement) { this.items = replacement; }

    @Override protected Component getDefaultName() { return Component.translatable("container.arcanecodex.scroll_shelf"); }

    @Override
    protected AbstractContainerMenu createMenu(int containerId, Inventory inventory) {
        return new ScrollShelfMenu(containerId, inventory, this);
    }

    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        // Empty stacks pass, so clearing a slot is never rejected by this check.
        return stack.isEmpty() || isStorable(stack);
    }

    // One item per slot, regardless of stackability.
    @Override public int getMaxStackSize() { return 1; }

    // Lowest empty slot, or -1 if all are full.
    public int firstEmptySlot() {
        for (int i = 0; i < SLOTS; i++) {
            if (items.get(i).isEmpty()) return i;
        }
        return -1;
    }

    // Highest occupied slot, or -1 if empty.
    public int lastOccupiedSlot() {
        for (int i = SLOTS - 1; i >= 0; i--) {
            if (!items.get(i).isEmpty()) return i;
        }
        return -1;
    }

    /**
     * Ranges from 0 to SLOTS.
     */
    public int occupiedCount() {
        int n = 0;
        for (ItemStack s : items) if (!s.isEmpty()) n++;
        return n;
    }

    // ------ Animation tracking ------

    // Per-slot game time at which the stack inside last changed, updated in
    // {@link #onDataPacket} when a block entity data packet arrives.
    private final long[] changedAt = new long[SLOTS];
    /**
     * Slot must be 0 to SLOTS-1. The value stays 0 until a sync first changes that slot.
     */
    public long changedAt(int slot) { return changedAt[slot]; }

    @Override
    public void onDataPacket(@NotNull Connection net,
                             @NotNull ClientboundBlockEntityDataPacket pkt,
                             HolderLookup.@NotNull Provider lookupProvider) {
        // Copied before super.onDataPacket loads the packet's tag into items, so the old contents
        // can be compared with the new.
        ItemStack[] before = new ItemStack[SLOTS];
        for (int i = 0; i < SLOTS; i++) before[i] = items.get(i).copy();
        super.onDataPacket(net, pkt, lookupProvider);
        // Without a level the change is stamped at tick 0.
        long now = level == null ? 0 : level.getGameTime();
        for (int i = 0; i < SLOTS; i++) {
            // Slots whose item, count and components are unchanged keep their earlier tick.
            if (!ItemStack.matches(before[i], items.get(i))) changedAt[i] = now;
        }
    }

    // ------ Persistence + sync ------

    @Override
    public void setChanged() {
        super.setChanged();
        // Only the server pushes updates; client-side changes go no further.
        if (level != null && !level.isClientSide) {
            // UPDATE_ALL notifies neighbours and sends the block to clients, which delivers
            // getUpdatePacket and so reaches onDataPacket on the client.
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
            // Push a fresh index to nearby players.
            ShelfWatcher.shelfChanged(level, worldPosition);
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // loadAllItems only writes slots listed in the tag, and saveAllItems leaves empty slots
        // out. Without this reset, a slot emptied on the server would keep its old stack on the
        // client.
        items = NonNullList.withSize(SLOTS, ItemStack.EMPTY);
        ContainerHelper.loadAllItems(tag, items, registries);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        ContainerHelper.saveAllItems(tag, items, registries);
    }

    /**
     * Full save, so the initial chunk sync carries every slot.
     */
    @Override public CompoundTag getUpdateTag(HolderLookup.Provider registries) { return saveWithoutMetadata(registries); }
    @Override public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override public boolean stillValid(Player player) {
        // Closes the menu once the shelf is gone or the player is out of reach.
        return Container.stillValidBlockEntity(this, player);
    }
}
