/*
 * Checks the ledger rules in one run. A nether level resolves to the same ledger object as the
 * overworld. An empty stack does not count as a page, six pages owe no boss while the seventh
 * does, and fourteen pages are cut to twelve. After a save and reload, collect returns the kept
 * pages, and the ledger then reports zero pages and no boss owed.
 */
package dev.jonas.arcanecodex.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.jonas.arcanecodex.TestWorld;
import java.util.List;
import java.util.stream.IntStream;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;
import org.junit.jupiter.api.Test;

/** The Redactors' page ledger: one per world, capped, owing a boss from seven pages, and kept through a save. */
class RedactorLedgerRulesTest {
    @Test
    void theLedgerIsSharedByDimensionsCapsAtTwelvePagesAndSurvivesASave() {
        var level = TestWorld.level();
        var nether = new ServerLevel(level.getServer(), Level.NETHER, 42L);
        var ledger = RedactorLedger.of(nether);
        assertSame(RedactorLedger.of(level), ledger, "every dimension writes the overworld's ledger");

        ledger.record(ItemStack.EMPTY);
        for (int i = 1; i <= 6; i++) ledger.record(new ItemStack(Items.BOOK, i));
        assertFalse(ledger.owesABoss());
        ItemStack seventh = new ItemStack(Items.BOOK, 7);
        ledger.record(seventh);
        // Changing the recorded stack afterwards must not reach the ledger, because the reload
        // expects this page to keep count 7.
        seventh.setCount(40);
        assertTrue(ledger.owesABoss());
        for (int i = 8; i <= 14; i++) ledger.record(new ItemStack(Items.BOOK, i));
        // Fourteen books were recorded, so the cap of twelve drops the two oldest, leaving counts
        // 3 through 14.
        assertEquals(12, ledger.count());

        level.getDataStorage().save();
        var restarted = new ServerLevel(new MinecraftServer(), Level.OVERWORLD, 42L,
                new DimensionDataStorage(level.getDataStorage().disk(), null));
        var loaded = RedactorLedger.of(restarted);
        List<ItemStack> pages = loaded.collect();
        assertEquals(IntStream.rangeClosed(3, 14).boxed().toList(), pages.stream().map(ItemStack::getCount).toList(),
                "the oldest pages were dropped, and the recorded copies kept their count");
        assertTrue(pages.stream().allMatch(p -> p.is(Items.BOOK)));
        assertEquals(0, loaded.count());
        assertFalse(loaded.owesABoss());
    }
}
