/*
 * Checks a codex fragment on both sides. On the server, a fragment that names the tomb chapter
 * adds it to the codex in the lower inventory slot and is used up. A fragment with no chapter then
 * adds the next chapter, rift, to that same codex. On a client level, using a fragment returns
 * FAIL and leaves a translated chat message: no_codex when the player holds no codex, and
 * duplicate when the codex already has the chapter.
 */
package dev.jonas.arcanecodex.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.jonas.arcanecodex.TestWorld;
import dev.jonas.arcanecodex.codex.CodexChapters;
import dev.jonas.arcanecodex.codex.CodexProgress;
import dev.jonas.arcanecodex.registry.ACItems;
import java.util.List;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.Test;

/** A fragment unlocks its chapter (or the next locked one) in the first codex held. */
class CodexFragmentItemTest {
    @Test
    void fragmentUnlocksNamedOrNextChapterInFirstCodex() {
        var level = TestWorld.level();
        var player = TestWorld.player(level, 0, 64, 0);
        // Two empty codices in slots 3 and 5; the fragment is expected to write only to the one in
        // slot 3.
        ItemStack first = new ItemStack(ACItems.CODEX.get());
        ItemStack second = new ItemStack(ACItems.CODEX.get());
        player.getInventory().setItem(3, first);
        player.getInventory().setItem(5, second);
        var tomb = CodexChapters.byId("arcanecodex:tomb").orElseThrow();

        // A fragment stack that names the tomb chapter; the plain fragment used later names none.
        ItemStack named = CodexFragmentItem.of(tomb);
        player.setItemSlot(EquipmentSlot.MAINHAND, named);
        assertTrue(use(level, player).consumesAction());
        assertEquals(List.of(tomb.id().toString()), CodexProgress.unlocked(first));
        // A successful use shrinks the held fragment to an empty stack.
        assertTrue(named.isEmpty());
        assertEquals(List.of(), CodexProgress.unlocked(second));

        // A bare fragment names no chapter, so it unlocks the next locked one; tomb is already
        // unlocked, so the list grows to tomb then rift.
        player.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(ACItems.CODEX_FRAGMENT.get()));
        use(level, player);
        assertEquals(List.of(tomb.id().toString(), "arcanecodex:rift"), CodexProgress.unlocked(first));

        // Client side: the first use happens with no codex anywhere in the local player's
        // inventory.
        var client = new ClientLevel(Level.OVERWORLD, 1L);
        var local = new LocalPlayer(client, "Client");
        local.setItemSlot(EquipmentSlot.MAINHAND, CodexFragmentItem.of(tomb));
        assertEquals(InteractionResult.FAIL, use(client, local));
        // The codex from the server part already has tomb unlocked, so a tomb fragment is now
        // refused as a duplicate rather than as missing.
        local.getInventory().setItem(4, first);
        assertEquals(InteractionResult.FAIL, use(client, local));
        // Both FAIL results leave one message each, in this order, and the test reads their
        // translation keys.
        assertEquals(List.of("item.arcanecodex.codex_fragment.no_codex", "item.arcanecodex.codex_fragment.duplicate"),
                local.receivedMessages().stream().map(m -> ((MutableComponent) m).getKey()).toList());
    }

    /**
     * Always uses the registered fragment item with the main hand, so the stack placed in MAINHAND
     * decides which chapter it carries.
     */
    private static InteractionResult use(Level level, Player player) {
        return ACItems.CODEX_FRAGMENT.get().use(level, player, InteractionHand.MAIN_HAND).getResult();
    }
}
