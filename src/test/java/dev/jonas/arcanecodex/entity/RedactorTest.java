/*
 * Covers the Redactor's main behaviours in a test world. The Redactor chases and hurts a player,
 * and it records the school of a player's last cast as that player's redacted school. It robs a
 * stand's shelf into the RedactorLedger and leaves. Nightfall sends one to a stand with six
 * scrolls, and it sends the Concordance once the ledger holds seven pages. The stand helper builds
 * the codex stand and shelf that RedactorRulesTest also uses.
 */
package dev.jonas.arcanecodex.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.jonas.arcanecodex.TestWorld;
import dev.jonas.arcanecodex.block.ScrollShelfBlockEntity;
import dev.jonas.arcanecodex.effect.RedactedEvents;
import dev.jonas.arcanecodex.registry.ACBlocks;
import dev.jonas.arcanecodex.registry.ACSpells;
import dev.jonas.arcanecodex.registry.ACEntities;
import dev.jonas.arcanecodex.world.RedactorLedger;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.registries.ItemRegistry;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

/** The Redactor, its goals and the night raids it answers. */
class RedactorTest {
    @Test
    void redactorClosesOnAPlayerAndHurtsIt() {
        var level = TestWorld.level();
        // Ten blocks apart, the Redactor has 200 ticks to close in and strike.
        var player = TestWorld.player(level, 0, 64, 10);
        var redactor = RedactorEntity.create(level);
        redactor.moveTo(0, 64, 0, 0, 0);
        level.addFreshEntity(redactor);

        TestWorld.tick(level, 200);

        assertTrue(player.getHealth() < player.getMaxHealth(), "player was never hurt");
    }

    @Test
    void redactorReadsTheSchoolOfAPlayersLastCastIntoRedacted() {
        var level = TestWorld.level();
        var player = TestWorld.player(level, 0, 64, 8);
        player.getAbilities().invulnerable = true; // no fight, only the read
        // The spellbook in hand and the cast below are the two conditions for a read.
        player.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(ItemRegistry.WIMPY_SPELL_BOOK.get()));
        var spell = ACSpells.MAGIC_MISSILE.get();
        // The cast must start for the test to mean anything. Its school is what the Redactor
        // should record.
        assertTrue(spell.attemptInitiateCast(level, 1, player, CastSource.SPELLBOOK, true, "mainhand"));
        var redactor = RedactorEntity.create(level);
        redactor.moveTo(0, 64, 0, 0, 0);
        level.addFreshEntity(redactor);

        TestWorld.tick(level, 80);

        // The redacted school is stored as the school id in string form.
        assertEquals(spell.getSchoolType().getId().toString(), RedactedEvents.redactedSchool(player));
    }

    @Test
    void redactorRobsAStandsShelfIntoTheLedger() {
        var level = TestWorld.level();
        // The only player stands about 57 blocks from the stand.
        TestWorld.player(level, 40, 64, 40);
        BlockPos stand = new BlockPos(0, 64, 0);
        var shelf = stand(level, stand, 1);
        var redactor = RedactorEntity.create(level);
        redactor.moveTo(4, 64, 0, 0, 0);
        level.addFreshEntity(redactor);

        // Within 120 ticks the Redactor must empty the one-scroll shelf, add one entry to the
        // ledger and leave the level.
        TestWorld.tick(level, 120);

        assertEquals(0, shelf.occupiedCount());
        assertEquals(1, RedactorLedger.of(level).count());
        assertTrue(redactor.isRemoved());

        // One that already carries a stolen scroll leaves with it and rifles the shelf no more.
        shelf.setItem(0, new ItemStack(ItemRegistry.SCROLL.get()));
        var laden = RedactorEntity.create(level);
        laden.moveTo(4, 64, 0, 0, 0);
        // Given a stolen scroll before it is added, this Redactor must leave with it. The shelf
        // keeps its new scroll, and the ledger rises from 1 to 2.
        laden.setStolenScroll(new ItemStack(ItemRegistry.SCROLL.get()));
        level.addFreshEntity(laden);
        TestWorld.tick(level, 120);
        assertTrue(laden.isRemoved());
        assertEquals(1, shelf.occupiedCount());
        assertEquals(2, RedactorLedger.of(level).count());
    }

    @Test
    void nightfallSendsARedactorToAStandWithSixShelvedScrolls() {
        var level = TestWorld.level();
        TestWorld.player(level, 0, 64, 4);
        BlockPos stand = new BlockPos(0, 64, 0);
        stand(level, stand, 6);

        // Each pass sets the time to 12999 on the next day and ticks twice. The loop stops once
        // any Redactor appears within 128 blocks, or after 30 nights.
        for (int night = 0; night < 30 && level.getEntitiesOfClass(RedactorEntity.class, new AABB(stand).inflate(128)).isEmpty(); night++) {
            level.setDayTime(night * 24000L + 12999);
            TestWorld.tick(level, 2);
        }

        var sent = level.getEntitiesOfClass(RedactorEntity.class, new AABB(stand).inflate(128));
        assertEquals(1, sent.size());
        // The sent Redactor must record this stand as its home.
        assertEquals(stand, sent.get(0).getHomeStand());
    }

    @Test
    void nightfallSendsTheConcordanceOnceTheLedgerOwesSevenPages() {
        var level = TestWorld.level();
        TestWorld.player(level, 0, 64, 4);
        stand(level, new BlockPos(0, 64, 0), 6);
        var ledger = RedactorLedger.of(level);
        // Seven scrolls are recorded, so the ledger count starts at 7.
        for (int i = 0; i < 7; i++) ledger.record(new ItemStack(ItemRegistry.SCROLL.get()));

        // Nights continue until the ledger is emptied, for at most 30.
        for (int night = 0; night < 30 && ledger.count() > 0; night++) {
            level.setDayTime(night * 24000L + 12999);
            TestWorld.tick(level, 2);
        }

        var bosses = level.getEntitiesOfClass(ConcordanceEntity.class, new AABB(BlockPos.ZERO).inflate(128));
        assertEquals(1, bosses.size());
        // The boss must carry all seven pages, and the ledger must be left at zero.
        assertEquals(7, bosses.get(0).pageCount());
        assertEquals(0, ledger.count());
    }

    /** A codex stand with a scroll shelf beside it holding the given number of scrolls. */
    static ScrollShelfBlockEntity stand(ServerLevel level, BlockPos at, int scrolls) {
        level.setBlock(at, ACBlocks.CODEX_STAND.get().defaultBlockState(), Block.UPDATE_ALL);
        // The shelf sits two blocks east of the stand. Each scroll goes into its own slot starting
        // at 0, so scrolls must not exceed the shelf's slot count.
        level.setBlock(at.east(2), ACBlocks.SCROLL_SHELF.get().defaultBlockState(), Block.UPDATE_ALL);
        var shelf = (ScrollShelfBlockEntity) level.getBlockEntity(at.east(2));
        for (int i = 0; i < scrolls; i++) shelf.setItem(i, new ItemStack(ItemRegistry.SCROLL.get()));
        return shelf;
    }
}
