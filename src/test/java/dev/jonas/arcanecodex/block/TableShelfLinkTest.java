/*
 * Checks the link between the inscription table and a nearby scroll shelf. Opening the table sends
 * a ShelfIndexPayload that mirrors the shelf's slots, and the test reads it back from the
 * distributor's record of sent packets. A TableShelfMovePayload then moves a scroll between the
 * shelf and the player's cursor. Destroying the shelf sends a fresh, empty index.
 */
package dev.jonas.arcanecodex.block;

import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.jonas.arcanecodex.TestWorld;
import dev.jonas.arcanecodex.network.ShelfIndexPayload;
import dev.jonas.arcanecodex.network.TableShelfMovePayload;
import dev.jonas.arcanecodex.registry.ACBlocks;
import io.redspace.ironsspellbooks.registries.ItemRegistry;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

/** Opening the inscription table sends the shelf index; a move payload takes a scroll to the cursor. */
class TableShelfLinkTest {
    @Test
    void tableGetsIndexAndMovesScrollToCursorAndBack() {
        var level = TestWorld.level();
        var player = TestWorld.player(level, 0.5, 64, 2.5);
        BlockPos table = new BlockPos(0, 64, 0);
        BlockPos shelfPos = new BlockPos(3, 64, 0);
        level.setBlockAndUpdate(shelfPos, ACBlocks.SCROLL_SHELF.get().defaultBlockState());
        var shelf = (ScrollShelfBlockEntity) level.getBlockEntity(shelfPos);
        // The scroll goes in slot 5, so index entry 5 must mirror it.
        shelf.setItem(5, new ItemStack(ItemRegistry.SCROLL.get()));

        // Clearing the record first guarantees that the last sent payload comes from opening the
        // table.
        PacketDistributor.clearSent();
        TestWorld.openInscriptionTable(player, level, table);
        var index = (ShelfIndexPayload) PacketDistributor.sent().getLast().payload();
        assertTrue(index.entries().get(5).stack().is(ItemRegistry.SCROLL.get()));

        // The payload names slot 5 together with the stack the client saw there, and the scroll
        // leaves the shelf for the cursor.
        PacketDistributor.sendToServer(new TableShelfMovePayload(shelfPos, 5, index.entries().get(5).stack()));
        assertTrue(shelf.getItem(5).isEmpty());
        assertTrue(player.containerMenu.getCarried().is(ItemRegistry.SCROLL.get()));

        // An empty stack aimed at slot 0 puts the carried scroll down in that slot and leaves the
        // cursor empty.
        PacketDistributor.sendToServer(new TableShelfMovePayload(shelfPos, 0, ItemStack.EMPTY));
        assertTrue(shelf.getItem(0).is(ItemRegistry.SCROLL.get()));
        assertTrue(player.containerMenu.getCarried().isEmpty());

        // Breaking the shelf sends another index, and it holds no entries.
        level.destroyBlock(shelfPos, false);
        assertTrue(((ShelfIndexPayload) PacketDistributor.sent().getLast().payload()).entries().isEmpty());
    }
}
