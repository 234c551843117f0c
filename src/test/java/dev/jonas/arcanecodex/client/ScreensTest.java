/*
 * Opens each mod screen on the client from real server state and checks what it draws and which
 * payload it sends. Server blocks are used through use, client menus are built with the menu
 * types, and screens come from the constructors registered at client start. Payloads are read back
 * from the distributor's record, filtered by class. The inscription table panel is exercised
 * through the NeoForge screen events instead of a mod screen.
 */
package dev.jonas.arcanecodex.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.jonas.arcanecodex.TestWorld;
import dev.jonas.arcanecodex.block.ScrollShelfBlockEntity;
import dev.jonas.arcanecodex.codex.CodexChapters;
import dev.jonas.arcanecodex.codex.CodexProgress;
import dev.jonas.arcanecodex.network.ShelfLocatePayload;
import dev.jonas.arcanecodex.network.StormMapPayload;
import dev.jonas.arcanecodex.network.StormPickPayload;
import dev.jonas.arcanecodex.network.TableShelfMovePayload;
import dev.jonas.arcanecodex.registry.ACBlocks;
import dev.jonas.arcanecodex.registry.ACItems;
import dev.jonas.arcanecodex.registry.ACMenus;
import dev.jonas.arcanecodex.registry.ACSpells;
import dev.jonas.arcanecodex.ritual.RiftRitual;
import io.netty.buffer.Unpooled;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.ISpellContainer;
import io.redspace.ironsspellbooks.gui.inscription_table.InscriptionTableMenu;
import io.redspace.ironsspellbooks.gui.inscription_table.InscriptionTableScreen;
import io.redspace.ironsspellbooks.registries.ItemRegistry;
import java.util.List;
import java.util.stream.IntStream;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/**
 * Each screen opens on the client (427 x 240 GUI) from its real data, lays out, and sends its payload.
 */
class ScreensTest {
    /** The screen the client start registered for a menu type, made for the given menu. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Screen registeredScreen(MenuType<?> type, AbstractContainerMenu menu, Inventory inventory) {
        var event = (RegisterMenuScreensEvent) TestWorld.start().setupEvents.get(RegisterMenuScreensEvent.class);
        // Builds the screen from the registered constructor, with "t" as the title.
        return ((MenuScreens.ScreenConstructor) event.getScreens().get(type)).create(menu, inventory, Component.literal("t"));
    }

    private static void use(ServerLevel level, ServerPlayer player, BlockPos pos) {
        // Imitates an empty-handed right click on the top face at the block's centre.
        level.getBlockState(pos).useWithoutItem(level, player, new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    private static ItemStack scroll(AbstractSpell spell) {
        ItemStack stack = new ItemStack(ItemRegistry.SCROLL.get());
        // Writes a level-1 spell container for the given spell onto a plain scroll.
        ISpellContainer.createScrollContainer(spell, 1, stack);
        return stack;
    }

    private static <T extends CustomPacketPayload> List<T> sent(Class<T> type) {
        // Returns every recorded payload of the given class in send order, ignoring the other
        // payloads.
        return PacketDistributor.sent().stream().map(PacketDistributor.Sent::payload).filter(type::isInstance).map(type::cast).toList();
    }

    @Test
    void scrollShelfScreenOpensOnTheShelfMenu() {
        var local = ClientWorld.start();
        var level = TestWorld.level();
        var player = TestWorld.player(level, 0.5, 64, 2.5);
        BlockPos pos = new BlockPos(0, 64, 0);
        level.setBlockAndUpdate(pos, ACBlocks.SCROLL_SHELF.get().defaultBlockState());
        use(level, player, pos);

        // The client menu takes the container id of the menu the server opened, as the open packet
        // would carry it.
        var menu = ACMenus.SCROLL_SHELF.get().create(player.containerMenu.containerId, local.getInventory());
        var screen = (ScrollShelfScreen) registeredScreen(ACMenus.SCROLL_SHELF.get(), menu, local.getInventory());
        Minecraft.getInstance().setScreen(screen);
        screen.render(new GuiGraphics(), 100, 100, 0F);
        assertSame(menu, screen.getMenu());
        // The client and server menus must have the same number of slots.
        assertEquals(player.containerMenu.slots.size(), menu.slots.size());
    }

    @Test
    void codexStandScreenListsTheIndexFiltersBySearchAndLocatesThePick() {
        var local = ClientWorld.start();
        var level = TestWorld.level();
        var player = TestWorld.player(level, 0.5, 64, 2.5);
        BlockPos stand = new BlockPos(0, 64, 0), shelfPos = new BlockPos(2, 64, 0);
        level.setBlockAndUpdate(stand, ACBlocks.CODEX_STAND.get().defaultBlockState());
        level.setBlockAndUpdate(shelfPos, ACBlocks.SCROLL_SHELF.get().defaultBlockState());
        var shelf = (ScrollShelfBlockEntity) level.getBlockEntity(shelfPos);
        // Magic missile goes in slot 2 and ignite in slot 7.
        shelf.setItem(2, scroll(ACSpells.MAGIC_MISSILE.get()));
        shelf.setItem(7, scroll(ACSpells.IGNITE.get()));

        // The menu reads the stand's position from the buffer, the same data the open packet would
        // carry.
        var buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        buf.writeBlockPos(stand);
        var menu = ACMenus.CODEX_STAND.get().create(1, local.getInventory(), buf);
        var screen = (CodexStandScreen) registeredScreen(ACMenus.CODEX_STAND.get(), menu, local.getInventory());
        Minecraft.getInstance().setScreen(screen);
        use(level, player, stand); // the server sends the shelf index to the open screen

        // Unfiltered, the arcane dart sorts first (school evocation before fire); the search leaves only ignite.
        "ignite".chars().forEach(c -> screen.charTyped((char) c, 0));
        // Rendering lays out the filtered grid before the clicks are hit-tested against it.
        screen.render(new GuiGraphics(), 60, 60, 0F);
        // Clearing the record leaves only the payloads the clicks send.
        PacketDistributor.clearSent();
        assertTrue(screen.mouseClicked(60, 60, 0));   // the first cell of the grid
        assertTrue(screen.mouseClicked(235, 193, 0)); // the locate link under the open spell
        // The locate payload names the shelf and slot 7, where ignite is stored, and sending it
        // closes the screen.
        assertEquals(List.of(new ShelfLocatePayload(shelfPos, 7)), sent(ShelfLocatePayload.class));
        assertNull(Minecraft.getInstance().screen);
    }

    @Test
    void codexScreenShowsTabsLockedPagesAndDiagrams() {
        var local = ClientWorld.start();
        ItemStack codex = new ItemStack(ACItems.CODEX.get());
        var chapters = CodexChapters.all();
        // Only chapter 1 is unlocked on this codex stack.
        CodexProgress.unlock(codex, chapters.get(1)); // the rift
        local.setItemSlot(EquipmentSlot.MAINHAND, codex);
        // Using the item opens the CodexScreen on the client.
        codex.getItem().use(local.level(), local, InteractionHand.MAIN_HAND);
        var screen = (CodexScreen) Minecraft.getInstance().screen;

        // The tabs run down the book's right edge (x 391, from y 38, 24 apart): open the rift, read every spread.
        screen.mouseClicked(400, 38 + 24 + 5, 0);
        var rift = new ClientWorld.Recorder();
        // The same recorder is used for all six spreads, so what it gathers covers the whole
        // chapter.
        for (int spread = 0; spread < 6; spread++) {
            screen.render(rift, 0, 0, 0F);
            screen.keyPressed(GLFW.GLFW_KEY_RIGHT, 0, 0);
        }
        // Every number from 1 to the chapter count is drawn somewhere in the chapter.
        assertTrue(rift.text.containsAll(IntStream.rangeClosed(1, chapters.size()).mapToObj(String::valueOf).toList()));
        assertTrue(rift.text.contains(chapters.get(1).title().getString()));
        // The text is recorded as the raw key, so the diagram label is checked by its key.
        assertTrue(rift.text.contains("codex.arcanecodex.figure.north"));
        // Every ritual offering and every key item must appear among the drawn items.
        assertTrue(rift.items.containsAll(RiftRitual.OFFERINGS.values()));
        assertTrue(rift.items.containsAll(RiftRitual.KEYS.keySet()));

        // y 38 + 48 + 5 = 91 lies inside tab 2, which is still locked.
        screen.mouseClicked(400, 38 + 2 * 24 + 5, 0); // the force dome: locked
        var locked = new ClientWorld.Recorder();
        screen.render(locked, 0, 0, 0F);
        assertTrue(locked.text.contains("codex.arcanecodex.locked.title"));
        assertFalse(locked.text.contains(chapters.get(2).title().getString()));
        // A locked chapter draws its locked title key but neither the chapter title nor any items.
        assertTrue(locked.items.isEmpty());
    }

    @Test
    void stormMapOpensFromTheFlightsMapAndSendsThePickOrACancel() throws InterruptedException {
        ClientWorld.start();
        var level = TestWorld.level();
        var player = TestWorld.player(level, 0.5, 64, 0.5);
        // Casting the lightning bridge starts the map sampling that ends with the screen opening.
        ACSpells.LIGHTNING_BRIDGE.get().onCast(level, 1, player, CastSource.SPELLBOOK, MagicData.getPlayerMagicData(player));
        // Waits up to 500 rounds of 10 ms, running the server's queued tasks each round, until the
        // screen appears.
        for (int i = 0; i < 500 && !(Minecraft.getInstance().screen instanceof StormMapScreen); i++) {
            Thread.sleep(10); // the map is sampled in the background, then handed to the server thread
            level.getServer().runAllTasks();
        }
        var screen = (StormMapScreen) Minecraft.getInstance().screen;
        var map = sent(StormMapPayload.class).getLast();
        screen.render(new GuiGraphics(), 213, 114, 0F);

        PacketDistributor.clearSent();
        screen.mouseClicked(213, 114, 0); // the middle of the 180-pixel map at (123, 24)
        // A click on the map's centre picks the centre coordinates the payload sent, with false as
        // the third field, and closes the screen.
        assertEquals(List.of(new StormPickPayload(map.centerX(), map.centerZ(), false)), sent(StormPickPayload.class));
        assertNull(Minecraft.getInstance().screen);

        // Resending the last map reopens the screen, so the Escape below has a screen to close.
        PacketDistributor.sendToPlayer(player, map);
        PacketDistributor.clearSent();
        Minecraft.getInstance().screen.keyPressed(GLFW.GLFW_KEY_ESCAPE, 0, 0);
        // Closing with Escape sends the cancelled pick.
        assertEquals(List.of(StormPickPayload.cancelled()), sent(StormPickPayload.class));
    }

    @Test
    void tableShelfPanelListsTheIndexBesideTheTableAndAClickMovesTheDrawer() {
        var local = ClientWorld.start();
        var level = TestWorld.level();
        var player = TestWorld.player(level, 0.5, 64, 2.5);
        BlockPos table = new BlockPos(0, 64, 0), shelfPos = new BlockPos(3, 64, 0);
        level.setBlockAndUpdate(shelfPos, ACBlocks.SCROLL_SHELF.get().defaultBlockState());
        var shelf = (ScrollShelfBlockEntity) level.getBlockEntity(shelfPos);
        ItemStack scroll = scroll(ACSpells.IGNITE.get());
        shelf.setItem(5, scroll.copy());

        // The table screen is built directly from the spellbook library's menu and screen classes;
        // the server then opens the table, which sends the shelf index.
        var screen = new InscriptionTableScreen(new InscriptionTableMenu(1, local.getInventory()), local.getInventory(), Component.literal("t"));
        Minecraft.getInstance().setScreen(screen);
        TestWorld.openInscriptionTable(player, level, table);

        var drawn = new ClientWorld.Recorder();
        NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Post(screen, drawn, 0, 0, 0F));
        // The panel draws exactly one item, the scroll held in slot 5.
        assertEquals(List.of(ItemRegistry.SCROLL.get()), drawn.items);

        PacketDistributor.clearSent();
        // The panel sits 104 pixels left of the table (at x 21, y 37); its grid starts at (+9, +27) in 18-pixel cells.
        var click = NeoForge.EVENT_BUS.post(new ScreenEvent.MouseButtonPressed.Pre(screen, 21 + 9 + 5, 37 + 27 + 18 + 5, 0));
        // The panel consumes the click, so the event comes back cancelled.
        assertTrue(click.isCanceled());
        var move = sent(TableShelfMovePayload.class).getFirst();
        // The move payload names the shelf and slot 5, and once it is handled the scroll is on the
        // player's cursor.
        assertEquals(List.of(shelfPos, 5), List.of(move.shelf(), move.slot()));
        assertTrue(shelf.getItem(5).isEmpty());
        assertTrue(player.containerMenu.getCarried().is(ItemRegistry.SCROLL.get()));
    }
}
