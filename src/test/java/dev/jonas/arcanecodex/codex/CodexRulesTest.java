/*
 * Drives the codex and its fragments in a test level and checks the chapter bookkeeping they
 * share. Unlocked chapters are stored on the codex stack. What the player has learned is read back
 * in two ways: through RitualKnowledge, and through the learned messages the player received. The
 * first test holds the fragments while the codex sits in inventory slot 5, so unlocking must find
 * the book away from the hand. The second test holds the codex itself and reads it with the item's
 * own use.
 */
package dev.jonas.arcanecodex.codex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.jonas.arcanecodex.TestWorld;
import dev.jonas.arcanecodex.item.CodexFragmentItem;
import dev.jonas.arcanecodex.registry.ACItems;
import java.util.List;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** The codex's chapter bookkeeping: reading order, completion, and what a player counts as knowing. */
class CodexRulesTest {
    /**
     * These are the six chapters a fresh codex lacks, in the order blank fragments unlock them.
     * Both unlocked(codex) and the player's learned list must equal this list exactly.
     */
    private static final List<String> LOCKED = List.of("arcanecodex:rift", "arcanecodex:force_dome",
            "arcanecodex:tomb", "arcanecodex:sun_sentinel", "arcanecodex:hallowed_ground", "arcanecodex:wellspring");

    @Test
    void blankFragmentsUnlockChaptersInReadingOrderUntilTheBookIsComplete() {
        var level = TestWorld.level();
        var player = TestWorld.player(level, 0, 64, 0);
        ItemStack codex = new ItemStack(ACItems.CODEX.get());
        player.getInventory().setItem(5, codex);
        ItemStack blanks = new ItemStack(ACItems.CODEX_FRAGMENT.get(), 8);
        player.setItemSlot(EquipmentSlot.MAINHAND, blanks);
        assertEquals(1, CodexProgress.knownCount(codex), "the first chapter is free");

        // Each pass spends one blank, so six passes take the stack of 8 down to 2. The book must
        // still be incomplete before every pass.
        for (int i = 0; i < LOCKED.size(); i++) {
            assertFalse(CodexProgress.complete(codex));
            assertTrue(use(player).consumesAction());
        }
        assertEquals(LOCKED, CodexProgress.unlocked(codex));
        // Using a fragment also teaches the player. The learned list equals the six chapters
        // without the free one, because this codex was never read.
        assertEquals(LOCKED, RitualKnowledge.known(player));
        assertTrue(CodexProgress.complete(codex));
        // One free chapter plus six unlocked ones means CodexChapters.count() is 7 here.
        assertEquals(CodexChapters.count(), CodexProgress.knownCount(codex));

        assertEquals(InteractionResult.FAIL, use(player));
        assertEquals(2, blanks.getCount(), "a complete book takes no more fragments");

        // instabuild is the creative ability flag. A new codex in slot 5 replaces the finished
        // one, so the fragment meets a book holding only the free chapter.
        player.getAbilities().instabuild = true;
        ItemStack other = new ItemStack(ACItems.CODEX.get());
        player.getInventory().setItem(5, other);
        // A named fragment skips reading order. Tomb is unlocked here, although rift would come
        // next for a blank.
        ItemStack named = CodexFragmentItem.of(CodexChapters.byId("arcanecodex:tomb").orElseThrow());
        player.setItemSlot(EquipmentSlot.MAINHAND, named);
        assertTrue(use(player).consumesAction());
        assertEquals(1, named.getCount(), "creative players keep the fragment");
        assertEquals(InteractionResult.FAIL, use(player), "a chapter the book has is not read twice");
        assertEquals(List.of("arcanecodex:tomb"), CodexProgress.unlocked(other));
    }

    @Test
    void readingTeachesOnlyNewChaptersAndKnowledgeCoversFreeUnknownAndCreative() {
        var level = TestWorld.level();
        var player = TestWorld.player(level, 0, 64, 0);
        ItemStack codex = new ItemStack(ACItems.CODEX.get());
        player.setItemSlot(EquipmentSlot.MAINHAND, codex);
        ResourceLocation rift = ResourceLocation.parse("arcanecodex:rift");
        assertTrue(RitualKnowledge.knows(player, ResourceLocation.parse("arcanecodex:foundations")));
        assertTrue(RitualKnowledge.knows(player, ResourceLocation.parse("arcanecodex:unwritten")));
        assertFalse(RitualKnowledge.knows(player, rift));

        // The first read teaches the free chapter and sends one learned message whose argument is
        // 1. The second read has nothing new to teach.
        read(player);
        read(player);
        assertEquals(List.of(1), learnedCounts(player), "rereading is silent");
        assertEquals(List.of("arcanecodex:foundations"), RitualKnowledge.known(player));

        // Wellspring is unlocked before rift so that the learned order below shows reading order
        // winning over unlock order. A second unlock of the same chapter returns false.
        CodexProgress.unlock(codex, CodexChapters.byId("arcanecodex:wellspring").orElseThrow());
        CodexProgress.unlock(codex, CodexChapters.byId(rift.toString()).orElseThrow());
        assertFalse(CodexProgress.unlock(codex, CodexChapters.byId(rift.toString()).orElseThrow()));
        // This read teaches only rift and wellspring, so the message argument is 2. Foundations
        // was learned earlier and is not counted again.
        read(player);
        assertEquals(List.of(1, 2), learnedCounts(player));
        assertEquals(List.of("arcanecodex:foundations", "arcanecodex:rift", "arcanecodex:wellspring"),
                RitualKnowledge.known(player), "learned in reading order");
        assertTrue(RitualKnowledge.knows(player, rift));

        // This player is built straight from the constructor, never added to the level, and has
        // read nothing. Only the creative flag can make tomb known to it.
        var novice = new ServerPlayer(level, "Novice");
        novice.getAbilities().instabuild = true;
        assertTrue(RitualKnowledge.knows(novice, ResourceLocation.parse("arcanecodex:tomb")), "creative knows all");
    }

    private static void read(ServerPlayer player) {
        player.getMainHandItem().getItem().use(player.level(), player, InteractionHand.MAIN_HAND);
    }

    /**
     * Collects the first argument of each learned message the player received, in order, and skips
     * every other message key. Each message is cast to MutableComponent, so a message of another
     * type would fail the test.
     */
    private static List<Object> learnedCounts(ServerPlayer player) {
        return player.receivedMessages().stream().map(m -> (MutableComponent) m)
                .filter(m -> m.getKey().equals("message.arcanecodex.knowledge.learned"))
                .map(m -> m.getArgs()[0]).toList();
    }

    /**
     * Calls the fragment item's use for the main hand and keeps only the result. The stack acted
     * on is whatever the player holds in that hand.
     */
    private static InteractionResult use(ServerPlayer player) {
        return ACItems.CODEX_FRAGMENT.get().use(player.level(), player, InteractionHand.MAIN_HAND).getResult();
    }
}
