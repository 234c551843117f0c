/*
 * Follows one scroll shelf through filing, saving, taking back and opening. A two-scroll stack
 * files only one scroll and a spell book fills another drawer, and the comparator signal falls
 * from 2 to 1 when one item is taken back. A copy loaded from the saved data must hold the same
 * drawers, and a sneaking empty-handed use hands back the book while a plain use opens the menu.
 */
package dev.jonas.arcanecodex.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.jonas.arcanecodex.TestWorld;
import dev.jonas.arcanecodex.inventory.ScrollShelfMenu;
import dev.jonas.arcanecodex.registry.ACBlocks;
import io.redspace.ironsspellbooks.registries.ItemRegistry;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** The scroll shelf files, gives back, opens its menu, reports to comparators and saves. */
class ScrollShelfTest {
    @Test
    void filesGivesBackOpensMenuCountsAndSaves() {
        var level = TestWorld.level();
        var player = TestWorld.player(level, 0.5, 64, 2.5);
        BlockPos pos = new BlockPos(0, 64, 0);
        level.setBlockAndUpdate(pos, ACBlocks.SCROLL_SHELF.get().defaultBlockState());
        var state = level.getBlockState(pos);
        var hit = new BlockHitResult(Vec3.atCenterOf(pos), Direction.SOUTH, pos, false);

        ItemStack scrolls = new ItemStack(ItemRegistry.SCROLL.get(), 2);
        // Filing mutates the held stack itself, which is why its count is read afterwards.
        state.useItemOn(scrolls, level, player, InteractionHand.MAIN_HAND, hit);
        state.useItemOn(new ItemStack(ItemRegistry.WIMPY_SPELL_BOOK.get()), level, player, InteractionHand.MAIN_HAND, hit);
        // One scroll of the two is taken, so the stack drops to 1.
        assertEquals(1, scrolls.getCount());
        assertEquals(2, state.getAnalogOutputSignal(level, pos));

        var shelf = (ScrollShelfBlockEntity) level.getBlockEntity(pos);
        // Saving and then loading into a new block entity is a round trip through the save data;
        // the book must come back in drawer 1.
        var saved = shelf.saveWithFullMetadata(level.registryAccess());
        var loaded = new ScrollShelfBlockEntity(pos, state);
        loaded.loadWithComponents(saved, level.registryAccess());
        assertEquals(2, loaded.occupiedCount());
        assertTrue(loaded.getItem(1).is(ItemRegistry.WIMPY_SPELL_BOOK.get()));

        player.setShiftKeyDown(true);
        // Sneaking with an empty hand takes an item back, and it is the book, not the scroll in
        // drawer 0, that comes back.
        state.useWithoutItem(level, player, hit);
        assertTrue(player.getInventory().contains(new ItemStack(ItemRegistry.WIMPY_SPELL_BOOK.get())));
        assertEquals(1, state.getAnalogOutputSignal(level, pos));

        player.setShiftKeyDown(false);
        // Without sneaking, the same use opens the shelf's menu instead.
        state.useWithoutItem(level, player, hit);
        assertInstanceOf(ScrollShelfMenu.class, player.containerMenu);
    }
}
