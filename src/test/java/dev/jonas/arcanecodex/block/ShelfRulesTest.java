/*
 * Checks the shelf rules in three tests: which shelves a codex stand indexes and locates (a
 * nine-wide cube around the stand, nearest first, at most 16 shelves), that drawers take scrolls
 * and spell books one per drawer and refuse other items, and that shift-click in the shelf menu
 * moves only storable items and only where there is room. indexedShelves opens the stand afresh
 * and reads the index it sends, so each call reflects the shelves placed so far.
 */
package dev.jonas.arcanecodex.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.jonas.arcanecodex.TestWorld;
import dev.jonas.arcanecodex.network.ShelfIndexPayload;
import dev.jonas.arcanecodex.network.ShelfLocatePayload;
import dev.jonas.arcanecodex.registry.ACBlocks;
import io.redspace.ironsspellbooks.registries.ItemRegistry;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

/** The shelf network's reach and cap, the drawers' rules and the shelf menu's shift-click. */
class ShelfRulesTest {
    /**
     * Places a shelf and returns its block entity, cast to the shelf type.
     */
    private static ScrollShelfBlockEntity shelf(ServerLevel level, BlockPos pos) {
        level.setBlockAndUpdate(pos, ACBlocks.SCROLL_SHELF.get().defaultBlockState());
        return (ScrollShelfBlockEntity) level.getBlockEntity(pos);
    }

    private static BlockHitResult hit(BlockPos pos) {
        return new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
    }

    /**
     * Reduces the newest index to its shelf positions in the index's order; distinct keeps each
     * shelf's first appearance, so the nearest-first order survives.
     */
    private static List<BlockPos> indexedShelves(ServerLevel level, ServerPlayer player, BlockPos stand) {
        PacketDistributor.clearSent();
        level.getBlockState(stand).useWithoutItem(level, player, hit(stand));
        var index = (ShelfIndexPayload) PacketDistributor.sent().getLast().payload();
        return index.entries().stream().map(ShelfEntry::shelf).distinct().toList();
    }

    @Test
    void networkIsTheNineCubeNearestFirstCappedAt16Shelves() {
        var level = TestWorld.level();
        var player = TestWorld.player(level, 0.5, 64, 2.5);
        BlockPos stand = new BlockPos(0, 64, 0);
        level.setBlockAndUpdate(stand, ACBlocks.CODEX_STAND.get().defaultBlockState());
        // Each corner is 4 out on x and z and 4 up or down, on the edge of the nine-wide cube
        // around the stand at 0, 64, 0; each outside shelf is one step past it on one axis.
        BlockPos corner = new BlockPos(4, 68, -4), otherCorner = new BlockPos(-4, 60, 4);
        shelf(level, corner);
        shelf(level, otherCorner);
        List<BlockPos> outside = List.of(new BlockPos(5, 64, 0), new BlockPos(0, 59, 0), new BlockPos(0, 64, -5));
        outside.forEach(pos -> shelf(level, pos));
        // Both lists are sorted before comparing, so only which shelves appear counts here, not
        // their order.
        assertEquals(List.of(corner, otherCorner).stream().sorted().toList(),
                indexedShelves(level, player, stand).stream().sorted().toList());
        // The stand locates on the same cube: each corner shelf draws, none outside it does.
        for (BlockPos pos : List.of(corner, otherCorner, outside.get(0), outside.get(1), outside.get(2)))
            PacketDistributor.sendToServer(new ShelfLocatePayload(pos, 0));
        assertEquals(2, player.receivedParticles.size());

        // 16 more shelves nearer than both corners: the index fills with them, nearest first.
        BlockPos nearest = new BlockPos(0, 65, 0);
        // The nearest shelf sits straight above the stand. The loop covers x -2..2 and z -2..1 at
        // y 65, 20 cells, skipping the four with dx 0 and the cell 2, 1: 15 shelves plus this one
        // make 16.
        shelf(level, nearest);
        for (int dx = -2; dx <= 2; dx++)
            for (int dz = -2; dz <= 1; dz++)
                if (dx != 0 && (dx != 2 || dz != 1)) shelf(level, new BlockPos(dx, 65, dz));
        var shelves = indexedShelves(level, player, stand);
        // With 18 shelves in range the cap keeps 16; the two corners, farthest out, are dropped
        // and the shelf above the stand comes first.
        assertEquals(16, shelves.size());
        assertEquals(nearest, shelves.getFirst());
        assertFalse(shelves.contains(corner) || shelves.contains(otherCorner));
    }

    @Test
    void drawersHoldOnlyScrollsAndBooksOneEach() {
        var level = TestWorld.level();
        var player = TestWorld.player(level, 0.5, 64, 2.5);
        BlockPos pos = new BlockPos(0, 64, 0);
        var shelf = shelf(level, pos);
        var state = level.getBlockState(pos);
        // An empty stack and a spell book are both accepted for drawer 0.
        assertTrue(shelf.canPlaceItem(0, ItemStack.EMPTY) && shelf.canPlaceItem(0, new ItemStack(ItemRegistry.WIMPY_SPELL_BOOK.get())));
        assertFalse(shelf.canPlaceItem(0, new ItemStack(Items.GLOWSTONE)));

        ItemStack glowstone = new ItemStack(Items.GLOWSTONE, 4);
        // Glowstone is refused by passing the use on to the block's default interaction, and all 4
        // stay in hand.
        assertEquals(ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION,
                state.useItemOn(glowstone, level, player, InteractionHand.MAIN_HAND, hit(pos)));
        assertEquals(4, glowstone.getCount());
        player.setShiftKeyDown(true);
        assertEquals(InteractionResult.CONSUME, state.useWithoutItem(level, player, hit(pos))); // nothing to take
        assertTrue(player.getInventory().isEmpty());

        ItemStack scrolls = new ItemStack(ItemRegistry.SCROLL.get(), 13);
        // Each use files a single scroll, so 13 uses are needed to show the thirteenth is refused.
        for (int i = 0; i < 13; i++) state.useItemOn(scrolls, level, player, InteractionHand.MAIN_HAND, hit(pos));
        assertEquals(1, scrolls.getCount()); // twelve drawers, one scroll each; the full shelf files no more
        assertEquals(12, shelf.occupiedCount());
    }

    @Test
    void shiftClickMovesOnlyStorableItemsBetweenDrawersAndInventory() {
        var level = TestWorld.level();
        var player = TestWorld.player(level, 0.5, 64, 2.5);
        BlockPos pos = new BlockPos(0, 64, 0);
        var shelf = shelf(level, pos);
        shelf.setItem(0, new ItemStack(ItemRegistry.SCROLL.get()));
        // The menu numbers its slots with the 12 drawers first, the main inventory from 12 and the
        // hotbar from 39: inventory slot 9 is menu slot 12 + (9 - 9) = 12, slot 0 is 39 + 0 = 39.
        level.getBlockState(pos).useWithoutItem(level, player, hit(pos));
        var menu = player.containerMenu;
        var inventory = player.getInventory();
        inventory.setItem(9, new ItemStack(Items.GLOWSTONE, 5)); // menu slot 12
        inventory.setItem(0, new ItemStack(ItemRegistry.WIMPY_SPELL_BOOK.get(), 2)); // hotbar, menu slot 39

        // Glowstone cannot enter a drawer, so the move returns empty and all 5 stay.
        assertTrue(menu.quickMoveStack(player, 12).isEmpty());
        assertEquals(5, inventory.getItem(9).getCount());
        assertTrue(menu.quickMoveStack(player, 1).isEmpty()); // an empty drawer

        // The move returns the stack as it was before, count 2, yet only one book goes in, into
        // drawer 1, since drawer 0 holds the scroll.
        assertEquals(2, menu.quickMoveStack(player, 39).getCount());
        assertEquals(1, shelf.getItem(1).getCount()); // the first free drawer takes one book
        assertEquals(1, inventory.getItem(0).getCount());

        // Every empty slot in main inventory and hotbar gets 64 glowstone, leaving the scroll
        // nowhere to go.
        for (int i = 0; i < Inventory.INVENTORY_SIZE; i++) if (inventory.getItem(i).isEmpty()) inventory.setItem(i, new ItemStack(Items.GLOWSTONE, 64));
        assertTrue(menu.quickMoveStack(player, 0).isEmpty()); // no room: the scroll stays in its drawer
        assertEquals(2, shelf.occupiedCount());
        // Freeing inventory slot 20, menu slot 12 + (20 - 9) = 23, gives the scroll a place, and
        // it lands there.
        inventory.setItem(20, ItemStack.EMPTY);
        assertTrue(menu.quickMoveStack(player, 0).is(ItemRegistry.SCROLL.get()));
        assertTrue(shelf.getItem(0).isEmpty());
        assertTrue(inventory.getItem(20).is(ItemRegistry.SCROLL.get()));
    }
}
