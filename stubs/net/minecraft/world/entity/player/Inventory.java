// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.world.entity.player;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import java.util.List;

/** The player's 36 main slots (0-8 hotbar), 4 armour slots and the offhand, as one 41-slot container. */
public class Inventory implements Container {
    public static final int INVENTORY_SIZE = 36;
    public static final int SLOT_OFFHAND = 40;

    public final NonNullList<ItemStack> items = NonNullList.withSize(INVENTORY_SIZE, ItemStack.EMPTY);
    public final NonNullList<ItemStack> armor = NonNullList.withSize(4, ItemStack.EMPTY);
    public final NonNullList<ItemStack> offhand = NonNullList.withSize(1, ItemStack.EMPTY);
    private final List<NonNullList<ItemStack>> compartments = List.of(items, armor, offhand);
    public int selected;
    public final Player player;

    public Inventory(Player player) { this.player = player; }

    public ItemStack getSelected() { return isHotbarSlot(selected) ? items.get(selected) : ItemStack.EMPTY; }

    public static boolean isHotbarSlot(int slot) { return slot >= 0 && slot < 9; }

    public int getFreeSlot() {
        for (int i = 0; i < items.size(); i++) if (items.get(i).isEmpty()) return i;
        return -1;
    }

    private int getSlotWithRemainingSpace(ItemStack stack) {
        for (int i = 0; i < items.size(); i++) {
            ItemStack s = items.get(i);
            // Scans only the main slots, from 0 upward; Minecraft first tries the selected slot
            // and then the offhand.
            if (!s.isEmpty() && ItemStack.isSameItemSameComponents(s, stack) && s.isStackable() && s.getCount() < s.getMaxStackSize()) return i;
        }
        return -1;
    }

    /** Merges into matching stacks, then empty slots; the stack shrinks by what was taken. */
    public boolean add(ItemStack stack) { return add(-1, stack); }

    public boolean add(int slot, ItemStack stack) {
        if (stack.isEmpty()) return false;
        if (slot >= 0) {
            // Refuses any filled slot, whereas Minecraft merges a stackable item into a matching
            // stack in the given slot.
            if (!items.get(slot).isEmpty()) return false;
            items.set(slot, stack.copyAndClear());
            return true;
        }
        if (!stack.isStackable() || stack.isDamaged()) {
            int free = getFreeSlot();
            if (free < 0) return false;
            items.set(free, stack.copyAndClear());
            return true;
        }
        while (!stack.isEmpty()) {
            int i = getSlotWithRemainingSpace(stack);
            if (i < 0) i = getFreeSlot();
            if (i < 0) break;
            ItemStack s = items.get(i);
            if (s.isEmpty()) {
                int n = Math.min(stack.getCount(), stack.getMaxStackSize());
                items.set(i, stack.copyWithCount(n));
                stack.shrink(n);
            } else {
                int n = Math.min(stack.getCount(), s.getMaxStackSize() - s.getCount());
                s.grow(n);
                stack.shrink(n);
            }
        }
        // True only when everything fit; Minecraft returns true if any part was taken, and voids a
        // creative player's leftover.
        return stack.isEmpty();
    }

    /** Adds what fits and drops the rest at the player. */
    public void placeItemBackInInventory(ItemStack stack) {
        add(stack);
        if (!stack.isEmpty()) player.drop(stack.copyAndClear(), false);
    }

    public boolean contains(ItemStack stack) {
        for (NonNullList<ItemStack> c : compartments) for (ItemStack s : c) if (!s.isEmpty() && ItemStack.isSameItemSameComponents(s, stack)) return true;
        return false;
    }

    /** Drops every stack (through the player's drop, so death drops reach LivingDropsEvent). */
    public void dropAll() {
        for (NonNullList<ItemStack> c : compartments) {
            for (int i = 0; i < c.size(); i++) {
                ItemStack s = c.get(i);
                if (!s.isEmpty()) {
                    player.drop(s, true, false);
                    c.set(i, ItemStack.EMPTY);
                }
            }
        }
    }

    private NonNullList<ItemStack> compartmentOf(int[] slot) {
        for (NonNullList<ItemStack> c : compartments) {
            if (slot[0] < c.size()) return c;
            slot[0] -= c.size();
        }
        return null;
    }

    @Override public int getContainerSize() { return items.size() + armor.size() + offhand.size(); }

    @Override
    public boolean isEmpty() {
        for (NonNullList<ItemStack> c : compartments) for (ItemStack s : c) if (!s.isEmpty()) return false;
        return true;
    }

    @Override
    public ItemStack getItem(int slot) {
        int[] s = {slot};
        NonNullList<ItemStack> c = compartmentOf(s);
        return c == null ? ItemStack.EMPTY : c.get(s[0]);
    }

    @Override
    public ItemStack removeItem(int slot, int count) {
        int[] s = {slot};
        NonNullList<ItemStack> c = compartmentOf(s);
        if (c == null || c.get(s[0]).isEmpty()) return ItemStack.EMPTY;
        ItemStack out = c.get(s[0]).split(count);
        if (c.get(s[0]).isEmpty()) c.set(s[0], ItemStack.EMPTY);
        return out;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        int[] s = {slot};
        NonNullList<ItemStack> c = compartmentOf(s);
        if (c == null) return ItemStack.EMPTY;
        ItemStack out = c.get(s[0]);
        c.set(s[0], ItemStack.EMPTY);
        return out;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        int[] s = {slot};
        NonNullList<ItemStack> c = compartmentOf(s);
        if (c != null) c.set(s[0], stack);
    }

    /**
     * Does nothing here; Minecraft increments a change counter.
     */
    @Override public void setChanged() { }

    /**
     * Checks only the passed player and no distance; Minecraft checks that the owner is not
     * removed and that the player is within 8 blocks.
     */
    @Override public boolean stillValid(Player player) { return !player.isRemoved(); }

    @Override
    public void clearContent() { for (NonNullList<ItemStack> c : compartments) for (int i = 0; i < c.size(); i++) c.set(i, ItemStack.EMPTY); }
}
