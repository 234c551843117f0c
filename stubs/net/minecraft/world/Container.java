// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.world;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

public interface Container {
    int getContainerSize();
    boolean isEmpty();
    ItemStack getItem(int slot);
    ItemStack removeItem(int slot, int count);
    ItemStack removeItemNoUpdate(int slot);
    void setItem(int slot, ItemStack stack);
    void setChanged();
    boolean stillValid(Player player);
    void clearContent();

    default int getMaxStackSize() { return 99; }
    default boolean canPlaceItem(int slot, ItemStack stack) { return true; }
    default void startOpen(Player player) {}
    default void stopOpen(Player player) {}

    static boolean stillValidBlockEntity(BlockEntity be, Player player) { return stillValidBlockEntity(be, player, 4.0f); }
    static boolean stillValidBlockEntity(BlockEntity be, Player player, float reach) {
        var level = be.getLevel();
        var pos = be.getBlockPos();
        if (level == null || level.getBlockEntity(pos) != be) return false;
        // This stub tests the distance from the block's centre against a fixed (reach + 1)² + 16,
        // so the default reach of 4 allows about 6.4 blocks (√41), unlike Minecraft, which uses
        // the player's block interaction range.
        return player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= (reach + 1.0) * (reach + 1.0) + 16.0;
    }
}
