/*
 * Checks the rules of four payload kinds by sending them through PacketDistributor against a test
 * level and player. Storm maps with a palette or cell array of the wrong size open no screen,
 * while the codec keeps each field and clamps the palette count it reads. Shelf-locate requests
 * draw a particle only when the player has an open codex stand in reach, and only for a shelf
 * within range and a slot from 0 to 11. Inscription-table move requests that fail their checks
 * send a fresh ShelfIndexPayload, ignore clicks that have nothing to move, and swap stacks between
 * shelf and cursor, with the inventory taking what the cursor cannot hold.
 */
package dev.jonas.arcanecodex.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.jonas.arcanecodex.TestWorld;
import dev.jonas.arcanecodex.block.ScrollShelfBlockEntity;
import dev.jonas.arcanecodex.client.StormMapScreen;
import dev.jonas.arcanecodex.inventory.CodexStandMenu;
import dev.jonas.arcanecodex.registry.ACBlocks;
import io.netty.buffer.Unpooled;
import io.redspace.ironsspellbooks.registries.ItemRegistry;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

/** The payloads' codec bounds and the refusals of their handlers. */
class PayloadRulesTest {
    /**
     * Places a scroll shelf and returns its block entity; the cast relies on the block creating a
     * ScrollShelfBlockEntity at that position.
     */
    private static ScrollShelfBlockEntity shelf(ServerLevel level, BlockPos pos) {
        level.setBlockAndUpdate(pos, ACBlocks.SCROLL_SHELF.get().defaultBlockState());
        return (ScrollShelfBlockEntity) level.getBlockEntity(pos);
    }

    /**
     * A resync counts as any ShelfIndexPayload in the record of sent payloads, so callers clear
     * the record first.
     */
    private static boolean indexResent() {
        return PacketDistributor.sent().stream().anyMatch(s -> s.payload() instanceof ShelfIndexPayload);
    }

    /**
     * Writes the five int fields and the boolean in the record's constructor order, then a raw
     * palette count that the constructor could not produce; the codec tests append the palette and
     * cell arrays after it.
     */
    private static RegistryFriendlyByteBuf mapHeader(int paletteCount) {
        var buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        for (int v : new int[] {0, 0, 32, 63, 100}) buf.writeVarInt(v);
        buf.writeBoolean(false);
        buf.writeVarInt(paletteCount);
        return buf;
    }

    @Test
    void malformedStormMapsAreDroppedWithoutAScreen() {
        var level = TestWorld.level();
        var player = TestWorld.player(level, 0.5, 64, 0.5);
        // A single-colour palette; full cell arrays are 4096 bytes (64×64), and tooShort is one
        // byte shorter.
        int[] palette = {0xFF336699};
        byte[] full = new byte[4096], tooShort = new byte[4095];
        // The three rejects are an empty palette, a short biome array and a short height array;
        // the screen is cleared before each one so a null screen afterwards shows that send opened
        // nothing.
        for (var bad : new StormMapPayload[] {
                new StormMapPayload(0, 0, 32, 63, 100, false, new int[0], full, full),
                new StormMapPayload(0, 0, 32, 63, 100, false, palette, tooShort, full),
                new StormMapPayload(0, 0, 32, 63, 100, false, palette, full, tooShort)}) {
            Minecraft.getInstance().setScreen(null);
            PacketDistributor.sendToPlayer(player, bad);
            assertNull(Minecraft.getInstance().screen);
        }
        // The same values with every array full open the storm map screen, which shows the rejects
        // failed only on array sizes.
        PacketDistributor.sendToPlayer(player, new StormMapPayload(0, 0, 32, 63, 100, false, palette, full, full));
        assertInstanceOf(StormMapScreen.class, Minecraft.getInstance().screen);
        Minecraft.getInstance().setScreen(null);
        // Cell arrays longer than the 64x64 grid are refused by the codec itself.
        assertThrows(IllegalStateException.class, () -> PacketDistributor.sendToPlayer(player,
                new StormMapPayload(0, 0, 32, 63, 100, false, palette, new byte[4097], full)));
    }

    @Test
    void stormMapCodecKeepsEveryFieldAndClampsThePaletteTo0Through512() {
        var level = TestWorld.level();
        var player = TestWorld.player(level, 0.5, 64, 0.5);
        byte[] biome = new byte[4096], height = new byte[4096];
        biome[7] = 3;
        height[4095] = 9;
        // Extreme-ish values: a negative centre, a negative palette entry, and marks at index 7
        // and at the last cell, 4095, to catch loss at either end of the arrays.
        var sent = new StormMapPayload(-1200, 345, 48, 62, 777, true, new int[] {1, -2}, biome, height);
        PacketDistributor.sendToPlayer(player, sent);
        // The last recorded send's payload is compared field by field; the screen the send opened
        // is cleared so later tests start without one.
        var got = (StormMapPayload) PacketDistributor.sent().getLast().payload();
        Minecraft.getInstance().setScreen(null);
        assertEquals(List.of(-1200, 345, 48, 62, 777, true, List.of(1, -2), 3, 9), List.of(got.centerX(), got.centerZ(),
                got.radius(), got.seaLevel(), got.deadline(), got.violet(), List.of(got.palette()[0], got.palette()[1]),
                (int) got.biome()[7], (int) got.height()[4095]));

        // The header claims 600 colours but 512 follow. The decoder keeps only 512 and reads
        // straight on into the byte arrays, and wellFormed passes only if those arrays were read
        // from the right offset.
        var over = mapHeader(600);
        for (int i = 0; i < 512; i++) over.writeInt(0xFF000000 | i);
        over.writeByteArray(new byte[4096]).writeByteArray(new byte[4096]);
        var read = StormMapPayload.CODEC.decode(over);
        assertEquals(512, read.palette().length);
        assertTrue(read.wellFormed());

        // A negative count of -3 is read as an empty palette, and the height array still decodes
        // at its full 4096, so no bytes were skipped or consumed.
        var negative = mapHeader(-3);
        negative.writeByteArray(new byte[4096]).writeByteArray(new byte[4096]);
        read = StormMapPayload.CODEC.decode(negative);
        assertEquals(4096, read.height().length);
        assertEquals(0, read.palette().length);
    }

    @Test
    void locateActsOnlyFromAnOpenStandInReachOnALinkedShelfsSlot() {
        var level = TestWorld.level();
        var player = TestWorld.player(level, 0.5, 64, 2.5);
        // Stand at the origin, one shelf 2 blocks away and another 5 blocks away; both hold a
        // scroll in slot 3.
        BlockPos stand = new BlockPos(0, 64, 0), linked = new BlockPos(2, 64, 0), far = new BlockPos(5, 64, 0);
        level.setBlockAndUpdate(stand, ACBlocks.CODEX_STAND.get().defaultBlockState());
        shelf(level, linked).setItem(3, new ItemStack(ItemRegistry.SCROLL.get()));
        shelf(level, far).setItem(3, new ItemStack(ItemRegistry.SCROLL.get()));
        // Using the stand block without an item opens its menu, which every accepted request below
        // needs.
        level.getBlockState(stand).useWithoutItem(level, player,
                new BlockHitResult(Vec3.atCenterOf(stand), Direction.UP, stand, false));
        assertInstanceOf(CodexStandMenu.class, player.containerMenu);

        // Each refused request draws nothing; each accepted one draws the sigil at once.
        for (var refused : new ShelfLocatePayload[] {new ShelfLocatePayload(linked, -1),
                new ShelfLocatePayload(linked, 12), new ShelfLocatePayload(far, 3),
                new ShelfLocatePayload(new BlockPos(1, 64, 1), 0)}) {
            PacketDistributor.sendToServer(refused);
        }
        assertEquals(0, player.receivedParticles.size());
        PacketDistributor.sendToServer(new ShelfLocatePayload(linked, 11));
        assertEquals(1, player.receivedParticles.size());

        player.moveTo(0.5, 64.5, 8.5, 0F, 0F); // exactly 8 blocks from the stand's centre
        PacketDistributor.sendToServer(new ShelfLocatePayload(linked, 3));
        assertEquals(2, player.receivedParticles.size());
        // At z 8.6 the distance to the centre at 0.5,64.5,0.5 is 8.1, so the limit of 8 is
        // inclusive and this request draws nothing.
        player.moveTo(0.5, 64.5, 8.6, 0F, 0F);
        PacketDistributor.sendToServer(new ShelfLocatePayload(linked, 3));
        assertEquals(2, player.receivedParticles.size());

        player.moveTo(0.5, 64, 2.5, 0F, 0F);
        // The stand block is replaced while its menu stays open, so the request is refused because
        // of the missing block, not a missing menu.
        level.setBlockAndUpdate(stand, Blocks.STONE.defaultBlockState());
        assertInstanceOf(CodexStandMenu.class, player.containerMenu);
        PacketDistributor.sendToServer(new ShelfLocatePayload(linked, 3));
        level.setBlockAndUpdate(stand, ACBlocks.CODEX_STAND.get().defaultBlockState());
        TestWorld.openInscriptionTable(player, level, stand); // another menu open: the request is dropped
        PacketDistributor.sendToServer(new ShelfLocatePayload(linked, 3));
        assertEquals(2, player.receivedParticles.size());
    }

    @Test
    void tableMoveRefusalsResyncAndMoveNothing() {
        var level = TestWorld.level();
        var player = TestWorld.player(level, 0.5, 64, 2.5);
        // Table at the origin, one shelf 3 blocks away and another 5 blocks away; the near shelf
        // holds a scroll in slot 5 and the far one in slot 0.
        BlockPos table = new BlockPos(0, 64, 0), near = new BlockPos(3, 64, 0), far = new BlockPos(5, 64, 0);
        ItemStack scroll = new ItemStack(ItemRegistry.SCROLL.get());
        var nearShelf = shelf(level, near);
        var farShelf = shelf(level, far);
        nearShelf.setItem(5, scroll.copy());
        farShelf.setItem(0, scroll.copy());
        TestWorld.openInscriptionTable(player, level, table);

        // The refusals are the far shelf (even with a correct expected stack), no shelf at the
        // position, slots 12 and -1, and a stale expected stack; each one must send a fresh index.
        for (var refused : new TableShelfMovePayload[] {new TableShelfMovePayload(far, 0, scroll),
                new TableShelfMovePayload(new BlockPos(1, 64, 1), 0, ItemStack.EMPTY),
                new TableShelfMovePayload(near, 12, ItemStack.EMPTY), new TableShelfMovePayload(near, -1, ItemStack.EMPTY),
                new TableShelfMovePayload(near, 5, ItemStack.EMPTY)}) { // stale: the client saw slot 5 empty
            PacketDistributor.clearSent();
            PacketDistributor.sendToServer(refused);
            assertTrue(indexResent(), refused.toString());
        }
        // Clicks with nothing to move, or a carried stack the shelf won't store, are ignored without a resync.
        PacketDistributor.clearSent();
        PacketDistributor.sendToServer(new TableShelfMovePayload(near, 0, ItemStack.EMPTY));
        // Three glowstone on the cursor are not stored on the shelf, and the count stays at 3.
        player.containerMenu.setCarried(new ItemStack(Items.GLOWSTONE, 3));
        PacketDistributor.sendToServer(new TableShelfMovePayload(near, 0, ItemStack.EMPTY));
        assertTrue(PacketDistributor.sent().stream().noneMatch(s -> s.payload() instanceof ShelfIndexPayload));
        assertEquals(3, player.containerMenu.getCarried().getCount());

        player.containerMenu.setCarried(ItemStack.EMPTY);
        player.closeContainer(); // no table open: nothing moves
        // This request would be valid with the table open, since slot 5 really holds a scroll;
        // with no menu open, both shelves keep their scrolls and slot 0 stays empty.
        PacketDistributor.sendToServer(new TableShelfMovePayload(near, 5, scroll));
        assertTrue(nearShelf.getItem(5).is(ItemRegistry.SCROLL.get()));
        assertTrue(farShelf.getItem(0).is(ItemRegistry.SCROLL.get()));
        assertTrue(nearShelf.getItem(0).isEmpty());
    }

    @Test
    void tableSwapSendsTheOldStackToTheCursorOrElseTheInventory() {
        var level = TestWorld.level();
        var player = TestWorld.player(level, 0.5, 64, 2.5);
        BlockPos table = new BlockPos(0, 64, 0), pos = new BlockPos(3, 64, 0);
        ItemStack book = new ItemStack(ItemRegistry.WIMPY_SPELL_BOOK.get());
        var shelf = shelf(level, pos);
        // The shelf holds one wimpy spell book in slot 5; the client's expected stack must match
        // it for a swap to happen.
        shelf.setItem(5, book.copy());
        TestWorld.openInscriptionTable(player, level, table);

        player.containerMenu.setCarried(new ItemStack(ItemRegistry.SCROLL.get()));
        // Cursor scroll and shelf book trade places, because the cursor is empty once the scroll
        // goes down.
        PacketDistributor.sendToServer(new TableShelfMovePayload(pos, 5, book));
        assertTrue(shelf.getItem(5).is(ItemRegistry.SCROLL.get()));
        assertTrue(player.containerMenu.getCarried().is(ItemRegistry.WIMPY_SPELL_BOOK.get()));

        player.containerMenu.setCarried(new ItemStack(ItemRegistry.WIMPY_SPELL_BOOK.get(), 2));
        // Two books on the cursor: the shelf takes one and returns its scroll, and the cursor
        // still holds the other book, so the scroll goes into the inventory.
        PacketDistributor.sendToServer(new TableShelfMovePayload(pos, 5, new ItemStack(ItemRegistry.SCROLL.get())));
        assertEquals(1, shelf.getItem(5).getCount());
        assertEquals(1, player.containerMenu.getCarried().getCount());
        assertTrue(player.getInventory().contains(new ItemStack(ItemRegistry.SCROLL.get())));
    }
}
