/*
 * Exercises the dominion state that spells and casts share. A cast of ender_dominion stores an
 * ender DOMINION state on the holder, which then refuses afterimage for a caster 10 blocks away.
 * The second test sets the state directly and checks each tier: DOMINION refuses even the holder,
 * and EMPEROR lets the holder cast and raises ender spell power. It also checks that a holder at 0
 * mana loses the state when another player's cast needs its share.
 */
package dev.jonas.arcanecodex.spells;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.jonas.arcanecodex.TestWorld;
import dev.jonas.arcanecodex.dominion.DominionState;
import dev.jonas.arcanecodex.dominion.DominionTier;
import dev.jonas.arcanecodex.registry.ACSpells;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/**
 * The dominion spells: all 18 are registered; a cast stores the holder's state; DominionEvents then
 * refuses a nearby cast of the held school, charging the caster the full cost and the holder its share.
 */
class DominionTest {
    @Test
    void aDominionRefusesNearbyCastsOfItsSchoolAndTheHolderPaysItsShare() {
        var level = TestWorld.level();
        assertEquals(18, ACSpells.DOMINIONS.size());
        // The holder is built directly and added with addNewPlayer, rather than through
        // TestWorld.player.
        var holder = new ServerPlayer(level, "Holder");
        holder.moveTo(0.5, 64, 0.5, 0, 0);
        level.addNewPlayer(holder);
        var caster = TestWorld.player(level, 10.5, 64, 0.5);

        assertTrue(MovementSpellsTest.cast(level, holder, ACSpells.DOMINIONS.get("ender_dominion")));
        // 61 ticks pass before the state is read.
        TestWorld.tick(level, 61);
        DominionState state = DominionState.of(holder);
        assertEquals("ender", state.school());
        assertEquals(DominionTier.DOMINION, state.tier());

        var afterimage = ACSpells.AFTERIMAGE.get();
        var holderMagic = MagicData.getPlayerMagicData(holder);
        var casterMagic = MagicData.getPlayerMagicData(caster);
        float holderMana = holderMagic.getMana(), casterMana = casterMagic.getMana();
        assertFalse(afterimage.attemptInitiateCast(level, 1, caster, CastSource.SPELLBOOK, true, "mainhand"));
        int cost = afterimage.getManaCost(1);
        assertEquals(casterMana - cost, casterMagic.getMana(), 1e-3);
        assertEquals(holderMana - cost * 0.5f, holderMagic.getMana(), 1e-3);
        // The caster's z is still 0.5, so the refused afterimage moved nothing.
        assertEquals(0.5, caster.getZ(), 1e-6);
    }

    @Test
    void theTiersBindOrSpareTheHolderAndAnUnpaidShareCollapsesTheDominion() {
        var level = TestWorld.level();
        var holder = TestWorld.player(level, 0.5, 64, 0.5);
        var afterimage = ACSpells.AFTERIMAGE.get();
        var magic = MagicData.getPlayerMagicData(holder);
        // The state runs 1000 ticks past the current game time, which outlasts the test.
        long ends = level.getGameTime() + 1000;

        DominionState.set(holder, new DominionState("ender", DominionTier.DOMINION, ends));
        float mana = magic.getMana();
        // Under DOMINION the holder's own cast is refused and is still charged the full cost.
        assertFalse(afterimage.attemptInitiateCast(level, 1, holder, CastSource.SPELLBOOK, false, "mainhand"), "a Dominion binds its holder");
        assertEquals(mana - afterimage.getManaCost(1), magic.getMana(), 1e-3);

        DominionState.set(holder, new DominionState("ender", DominionTier.EMPEROR, ends));
        TestWorld.tick(level, 1);
        assertEquals(1.25, holder.getAttributeValue(AttributeRegistry.ENDER_SPELL_POWER), 1e-6);
        assertTrue(afterimage.attemptInitiateCast(level, 1, holder, CastSource.SPELLBOOK, false, "mainhand"), "an Emperor spares its holder");

        var caster = new ServerPlayer(level, "Caster");
        caster.moveTo(10.5, 64, 0.5, 0, 0);
        level.addNewPlayer(caster);
        // At 0 mana the holder cannot pay its share, so the caster's cast succeeds and the
        // holder's state is cleared to null.
        magic.setMana(0);
        assertTrue(afterimage.attemptInitiateCast(level, 1, caster, CastSource.SPELLBOOK, false, "mainhand"));
        assertNull(DominionState.of(holder), "a holder that cannot pay its share loses the Dominion");
    }
}
