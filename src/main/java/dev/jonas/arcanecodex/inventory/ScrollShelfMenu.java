package dev.jonas.arcanecodex.inventory;

import dev.jonas.arcanecodex.block.ScrollShelfBlockEntity;
import dev.jonas.arcanecodex.registry.ACMenus;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.NotNull;

/**
 * The scroll shelf's menu: its 12 drawers (two rows of six, one scroll or spellbook each) above
 * the player's inventory and hotbar. Shift-clicking moves between the two.
 */
public class ScrollShelfMenu extends AbstractContainerMenu {

    private static final int SHELF_SLOTS = ScrollShelfBlockEntity.SLOTS;
    /** Player inventory (27) plus hotbar (9), after the shelf slots. */
    private static final int PLAYER_END = SHELF_SLOTS + 36;

    private final Container shelf;

    /** Client side: a blank 12-slot container the server's contents sync into. */
    public ScrollShelfMenu(int containerId, Inventory playerInventory) {
        this(containerId, playerInventory, new SimpleContainer(SHELF_SLOTS));
    }

    /** Server side: the shelf the player opened. */
    public ScrollShelfMenu(int containerId, Inventory playerInventory, ScrollShelfBlockEntity shelf) {
        this(containerId, playerInventory, (Container) shelf);
    }

    private ScrollShelfMenu(int containerId, Inventory playerInventory, Container shelf) {
        super(ACMenus.SCROLL_SHELF.get(), containerId);
        this.shelf = shelf;
        shelf.startOpen(playerInventory.player);

        // Drawers: two rows of six, centred over the 176-pixel-wide screen.
        for (int row = 0; row < 2; row++) {
            for (int col = 0; col < 6; col++) {
                addSlot(new DrawerSlot(shelf, row * 6 + col, 35 + col * 18, 18 + row * 18));
            }
        }
        // Player inventory below the inventory label, then the hotbar.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new Slot(playerInventory, 9 + row * 9 + col, 8 + col * 18, 68 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(playerInventory, col, 8 + col * 18, 126));
        }
    }

    @Override
    public @NotNull ItemStack quickMoveStack(@NotNull Player player, int index) {
        Slot slot = this.slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        if (index < SHELF_SLOTS) {
            // Shelf to player: filled from the end (hotbar first), as vanilla containers do.
            if (!moveItemStackTo(stack, SHELF_SLOTS, PLAYER_END, true)) return ItemStack.EMPTY;
        } else {
            // Player to shelf: the drawer slots take only storable items, one each.
            if (!moveItemStackTo(stack, 0, SHELF_SLOTS, false)) return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) {
            slot.set(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        return original;
    }

    @Override
    public boolean stillValid(@NotNull Player player) {
        return shelf.stillValid(player);
    }

    @Override
    public void removed(@NotNull Player player) {
        super.removed(player);
        shelf.stopOpen(player);
    }

    /** A drawer: takes only what the shelf stores, one at a time. */
    private static class DrawerSlot extends Slot {
        DrawerSlot(Container container, int index, int x, int y) {
            super(container, index, x, y);
        }

        @Override
        public boolean mayPlace(@NotNull ItemStack stack) {
            return ScrollShelfBlockEntity.isStorable(stack);
        }

        @Override
        public int getMaxStackSize() {
            return 1;
        }
    }
}
