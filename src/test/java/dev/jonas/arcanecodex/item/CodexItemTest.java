/*
 * Uses one codex stack in three roles. A server-side use copies the codex's chapters into the
 * player's ritual knowledge, and a client-side use opens the codex screen. Its tooltip begins with
 * a progress line. The stack gets the rift chapter unlocked up front, so the expected knowledge is
 * the first chapter in CodexChapters.all() followed by rift.
 */
package dev.jonas.arcanecodex.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.jonas.arcanecodex.TestWorld;
import dev.jonas.arcanecodex.client.CodexScreen;
import dev.jonas.arcanecodex.codex.CodexChapters;
import dev.jonas.arcanecodex.codex.CodexProgress;
import dev.jonas.arcanecodex.codex.RitualKnowledge;
import dev.jonas.arcanecodex.registry.ACItems;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.Test;

/** The codex teaches its chapters on the server, opens its screen on the client, shows progress. */
class CodexItemTest {
    @Test
    void useTeachesChaptersOpensScreenAndTooltipShowsProgress() {
        var level = TestWorld.level();
        var player = TestWorld.player(level, 0, 64, 0);
        ItemStack codex = new ItemStack(ACItems.CODEX.get());
        var rift = CodexChapters.byId("arcanecodex:rift").orElseThrow();
        // Only rift is written to the stack; the first chapter in the known list below comes
        // without being unlocked here.
        CodexProgress.unlock(codex, rift);
        player.setItemSlot(EquipmentSlot.MAINHAND, codex);

        // A server-side use must consume the action and set the player's known rituals from this
        // stack.
        assertTrue(codex.getItem().use(level, player, InteractionHand.MAIN_HAND).getResult().consumesAction());
        assertEquals(List.of(CodexChapters.all().get(0).id().toString(), rift.id().toString()), RitualKnowledge.known(player));

        var client = new ClientLevel(Level.OVERWORLD, 1L);
        var local = new LocalPlayer(client, "Client");
        // The same stack goes to a client-side local player; on this side the use is expected to
        // open a CodexScreen rather than teach.
        local.setItemSlot(EquipmentSlot.MAINHAND, codex);
        codex.getItem().use(client, local, InteractionHand.MAIN_HAND);
        assertInstanceOf(CodexScreen.class, Minecraft.getInstance().screen);

        List<Component> tooltip = new ArrayList<>();
        // The tooltip is built against the client level; its first line is checked as a
        // translatable component.
        codex.getItem().appendHoverText(codex, Item.TooltipContext.of(client), tooltip, TooltipFlag.NORMAL);
        var progress = (MutableComponent) tooltip.get(0);
        assertEquals("item.arcanecodex.codex.progress", progress.getKey());
        // The progress arguments read as 2 out of CodexChapters.count(); getArgs is an array, so
        // List.of spreads it into two elements to compare.
        assertEquals(List.of(2, CodexChapters.count()), List.of(progress.getArgs()));
    }
}
