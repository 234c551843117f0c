/*
 * Drives one codex stand through its life in one world: opening it sends an index of nearby shelf
 * drawers, a locate request draws particles at a shelf over several ticks, and placing or breaking
 * a shelf sends a fresh index. lastIndex reads whichever payload was sent last, so each check
 * relies on the preceding action being the latest sender.
 */
package dev.jonas.arcanecodex.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.jonas.arcanecodex.TestWorld;
import dev.jonas.arcanecodex.inventory.CodexStandMenu;
import dev.jonas.arcanecodex.network.ShelfIndexPayload;
import dev.jonas.arcanecodex.network.ShelfLocatePayload;
import dev.jonas.arcanecodex.registry.ACBlocks;
import io.redspace.ironsspellbooks.registries.ItemRegistry;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

/** The codex stand opens its menu, sends the shelf index, locates a shelf, and is told of new shelves. */
class CodexStandTest {
    /**
     * Casts the newest recorded payload; it throws if nothing was sent or the last payload is of
     * another type.
     */
    private static ShelfIndexPayload lastIndex() {
        var sent = PacketDistributor.sent();
        return (ShelfIndexPayload) sent.get(sent.size() - 1).payload();
    }

    @Test
    void opensSendsIndexLocatesAndRefreshesOnPlaceAndBreak() {
        var level = TestWorld.level();
        var player = TestWorld.player(level, 0.5, 64, 2.5);
        BlockPos stand = new BlockPos(0, 64, 0);
        BlockPos shelf = new BlockPos(2, 64, 0);
        level.setBlockAndUpdate(stand, ACBlocks.CODEX_STAND.get().defaultBlockState());
        level.setBlockAndUpdate(shelf, ACBlocks.SCROLL_SHELF.get().defaultBlockState());
        ((ScrollShelfBlockEntity) level.getBlockEntity(shelf)).setItem(3, new ItemStack(ItemRegistry.SCROLL.get()));

        // Clearing keeps payloads from the setup out of the list lastIndex reads.
        PacketDistributor.clearSent();
        level.getBlockState(stand).useWithoutItem(level, player,
                new BlockHitResult(Vec3.atCenterOf(stand), Direction.UP, stand, false));
        assertInstanceOf(CodexStandMenu.class, player.containerMenu);
        var entries = lastIndex().entries();
        // One shelf gives 12 entries, one per drawer, and the scroll put in slot 3 appears at
        // entry 3 with its shelf's position.
        assertEquals(12, entries.size());
        assertTrue(entries.get(3).stack().is(ItemRegistry.SCROLL.get()));
        assertEquals(shelf, entries.get(3).shelf());

        PacketDistributor.sendToServer(new ShelfLocatePayload(shelf, 3));
        // The request draws one particle burst at once and the rest follow over the next ticks:
        // ten ticks later the count has reached 6.
        assertEquals(1, player.receivedParticles.size());
        TestWorld.tick(level, 10);
        assertEquals(6, player.receivedParticles.size());

        BlockPos second = new BlockPos(-2, 64, 0);
        level.setBlockAndUpdate(second, ACBlocks.SCROLL_SHELF.get().defaultBlockState());
        // The place event is posted by hand after the block is set; the index then covers two
        // shelves, 2 × 12 = 24 entries.
        NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(level, second, level.getBlockState(second),
                level.getBlockState(second.below()), player));
        assertEquals(24, lastIndex().entries().size());

        PacketDistributor.clearSent();
        // The break event is posted before the block is destroyed, so the shelf still stands when
        // the event is handled.
        NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, shelf, level.getBlockState(shelf), player));
        level.destroyBlock(shelf, true, player, 512);
        assertEquals(12, lastIndex().entries().size());
        // Only the second shelf's 12 drawers remain, so the broken shelf has left the index.
        assertTrue(lastIndex().entries().stream().allMatch(e -> second.equals(e.shelf())));
    }
}
