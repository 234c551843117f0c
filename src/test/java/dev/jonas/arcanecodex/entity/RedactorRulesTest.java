/*
 * Checks the conditions on a Redactor's actions. It reads a player's school only when the player
 * both holds a spellbook and has cast recently. It robs only written items from shelves, and never
 * when library-bound. A night raid is sent only to a stand with at least six scrolls, at night,
 * outside a thunderstorm, and while no Redactor is already out. Each case builds a fresh level and
 * reuses the stand helper from RedactorTest. The raids helper drives 30 nights and counts
 * Redactors near the stand.
 */
package dev.jonas.arcanecodex.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.jonas.arcanecodex.TestWorld;
import dev.jonas.arcanecodex.block.ScrollShelfBlockEntity;
import dev.jonas.arcanecodex.effect.RedactedEvents;
import dev.jonas.arcanecodex.registry.ACBlocks;
import dev.jonas.arcanecodex.registry.ACSpells;
import dev.jonas.arcanecodex.world.RedactorLedger;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.registries.ItemRegistry;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

/** When a Redactor reads or robs, and the nights no Redactor is sent. */
class RedactorRulesTest {
    /**
     * Creates a Redactor at height 64 at the given x and z, adds it to the level and returns it.
     */
    static RedactorEntity redactor(ServerLevel level, double x, double z) {
        var redactor = RedactorEntity.create(level);
        redactor.moveTo(x, 64, z, 0, 0);
        level.addFreshEntity(redactor);
        return redactor;
    }

    @Test
    void readNeedsBothASpellbookInHandAndARecentCast() {
        var level = TestWorld.level();
        var neverCast = TestWorld.player(level, 0, 64, 8);
        neverCast.getAbilities().invulnerable = true;
        // First case: the player holds a spellbook but never casts. A null school afterwards means
        // no read happened.
        neverCast.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(ItemRegistry.WIMPY_SPELL_BOOK.get()));
        redactor(level, 0, 0);
        TestWorld.tick(level, 80);
        assertNull(RedactedEvents.redactedSchool(neverCast), "read a player who never cast");

        // A separate level keeps the first Redactor and player out of the second case.
        var level2 = TestWorld.level();
        var bookless = TestWorld.player(level2, 0, 64, 8);
        bookless.getAbilities().invulnerable = true;
        bookless.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(ItemRegistry.WIMPY_SPELL_BOOK.get()));
        // Casts Magic Missile at level 1 from the book, then empties the hand before the Redactor
        // is added, so only the recent cast remains.
        assertTrue(ACSpells.MAGIC_MISSILE.get().attemptInitiateCast(level2, 1, bookless, CastSource.SPELLBOOK, true, "mainhand"));
        bookless.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
        redactor(level2, 0, 0);
        TestWorld.tick(level2, 80);
        assertNull(RedactedEvents.redactedSchool(bookless), "read a player without a spellbook");
    }

    @Test
    void robberyTakesOnlyWritingAndLibraryBoundRedactorsNeverRob() {
        var level = TestWorld.level();
        // The only player stands about 57 blocks from the origin, away from the stand and the
        // Redactor.
        TestWorld.player(level, 40, 64, 40);
        // A stand with zero scrolls. The Redactor must still rifle it and leave, and it must
        // record nothing in the ledger.
        RedactorTest.stand(level, BlockPos.ZERO.above(64), 0);
        var emptyHanded = redactor(level, 4, 0);
        TestWorld.tick(level, 120);
        assertTrue(emptyHanded.isRemoved(), "a bare stand is still rifled and left");
        assertEquals(0, RedactorLedger.of(level).count(), "nothing taken, nothing recorded");

        var level2 = TestWorld.level();
        TestWorld.player(level2, 40, 64, 40);
        var shelf = RedactorTest.stand(level2, BlockPos.ZERO.above(64), 1);
        var keeper = redactor(level2, 4, 0);
        // Made library-bound before its first tick, the keeper must leave the single scroll in
        // place and stay in the level.
        keeper.makeLibraryBound(List.of());
        TestWorld.tick(level2, 120);
        assertEquals(1, shelf.occupiedCount(), "a library-bound Redactor robbed");
        assertFalse(keeper.isRemoved());

        var level3 = TestWorld.level();
        TestWorld.player(level3, 40, 64, 40);
        // Two lone shelves: one holding a bone at the origin, and one holding a book six blocks
        // along +Z.
        var plain = shelfAt(level3, new BlockPos(0, 64, 0), new ItemStack(Items.BONE));
        var lore = shelfAt(level3, new BlockPos(0, 64, 6), new ItemStack(Items.BOOK));
        // After 120 ticks the bone must still be on its shelf and the book's shelf must be empty,
        // since only written items are robbed.
        redactor(level3, 2, 2);
        TestWorld.tick(level3, 120);
        assertEquals(1, plain.occupiedCount(), "a bone was taken for writing");
        assertEquals(0, lore.occupiedCount(), "the book was left");
    }

    /** A lone shelf (no codex stand) holding one item: a plain container to the Redactor. */
    static ScrollShelfBlockEntity shelfAt(ServerLevel level, BlockPos at, ItemStack item) {
        level.setBlock(at, ACBlocks.SCROLL_SHELF.get().defaultBlockState(), Block.UPDATE_ALL);
        var shelf = (ScrollShelfBlockEntity) level.getBlockEntity(at);
        // The item goes into slot 0. The cast above relies on the placed block creating a
        // ScrollShelfBlockEntity.
        shelf.setItem(0, item);
        return shelf;
    }

    @Test
    void noRaidForFewerThanSixScrollsByDayInAThunderstormOrWhileOneIsOut() {
        // Each case changes one condition from a raiding baseline of six scrolls, time 12999, no
        // storm and no Redactor out: five scrolls, time 5999, thunder, or one already out.
        assertEquals(0, raids(5, 12999, false, false), "raid on five scrolls");
        assertEquals(0, raids(6, 5999, false, false), "raid by day");
        assertEquals(0, raids(6, 12999, true, false), "raid in a thunderstorm");
        // The expected one is the Redactor already out, so a count of one means no second Redactor
        // was sent.
        assertEquals(1, raids(6, 12999, false, true), "a second Redactor sent while one is out");
    }

    /** Redactors near a stand with the given scrolls after 30 days ticked at the given time of day. */
    private static int raids(int scrolls, long timeOfDay, boolean thunder, boolean oneOut) {
        var level = TestWorld.level();
        TestWorld.player(level, 0, 64, 4);
        BlockPos stand = new BlockPos(0, 64, 0);
        RedactorTest.stand(level, stand, scrolls);
        if (thunder) {
            level.setRaining(true);
            level.setThundering(true);
        }
        if (oneOut) {
            // Placed 50 blocks away, inside the 128-block counting box, so it is included in the
            // returned count.
            var out = redactor(level, 50, 0);
            out.makeLibraryBound(List.of()); // stays put: never sets off to rob
        }
        // Each of the 30 nights sets the absolute day time to that day's start plus timeOfDay and
        // ticks twice; night 2 at 12999 gives 48000 + 12999 = 60999.
        for (int night = 0; night < 30; night++) {
            level.setDayTime(night * 24000L + timeOfDay);
            TestWorld.tick(level, 2);
        }
        // Counts every Redactor within 128 blocks of the stand, including one placed beforehand.
        return level.getEntitiesOfClass(RedactorEntity.class, new AABB(stand).inflate(128)).size();
    }
}
