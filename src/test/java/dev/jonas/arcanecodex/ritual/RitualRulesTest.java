/*
 * Each test builds a fresh altar, clicks, and checks what the rite took or refused. It reads mana,
 * health, the essence count in hand, pedestal contents and the translation keys of messages sent
 * to the caster. A held count of 4 means no essence was spent, and 3 means one was.
 */
package dev.jonas.arcanecodex.ritual;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.jonas.arcanecodex.TestWorld;
import dev.jonas.arcanecodex.entity.SarcophagusEntity;
import dev.jonas.arcanecodex.entity.SunSentinelEntity;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.entity.spells.fire_arrow.FireArrowProjectile;
import java.util.List;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** The rules every rite shares: essence, toll, the unread backfire and refusals. */
class RitualRulesTest {
    private static List<String> keys(Altar altar) {
        // Every received message is cast to MutableComponent, so a message of another type would
        // fail the cast.
        return altar.caster.receivedMessages().stream().map(m -> ((MutableComponent) m).getKey()).toList();
    }

    private static String lastKey(Altar altar) {
        // With no messages the index is -1 and get throws.
        return keys(altar).get(keys(altar).size() - 1);
    }

    @Test
    void onlyEssenceLightsAndCinderTurnsTheRiteOnPlayers() {
        Altar altar = new Altar("sun_sentinel").lay(Items.MAGMA_BLOCK, SunSentinelRitual.OFFERINGS);
        // A diamond is not essence, so the event stays uncanceled.
        assertFalse(altar.click(Items.DIAMOND).isCanceled());
        assertTrue(altar.click(Altar.cinder()).isCanceled());
        assertTrue(keys(altar).contains("message.arcanecodex.cinder_footing"));
        altar.tick(120);
        assertEquals(1, altar.all(SunSentinelEntity.class).size());

        // The stranger stands at x 6.5, on the +x side of the sentinel, so a shot with positive x
        // velocity was aimed at them.
        TestWorld.player(altar.level, 6.5, 64, 0.5); // a stranger in reach, not the caster
        altar.tick(28);
        assertTrue(altar.all(FireArrowProjectile.class).get(0).getDeltaMovement().x > 0);
    }

    @Test
    void tollTakesManaThenHealthAndRefusesWhatWouldKill() {
        Altar paid = new Altar("tomb").lay(Items.SOUL_LANTERN, TombRitual.OFFERINGS);
        MagicData.getPlayerMagicData(paid.caster).setMana(50);
        paid.click(Altar.arcane());
        assertEquals(0f, MagicData.getPlayerMagicData(paid.caster).getMana());
        // The toll is 105: 50 comes from mana, leaving 0, and the other 55 is taken from 20 health
        // at MANA_PER_HEALTH mana per point.
        assertEquals(20f - (105 - 50) / RitualToll.MANA_PER_HEALTH, paid.caster.getHealth(), 1e-4);
        assertEquals("message.arcanecodex.toll.blood", lastKey(paid));

        Altar refused = new Altar("tomb").lay(Items.SOUL_LANTERN, TombRitual.OFFERINGS);
        MagicData.getPlayerMagicData(refused.caster).setMana(0);
        refused.caster.setHealth(2f);
        // With 0 mana and 2 health the toll would kill, so it is refused and nothing changes:
        // health stays 2, all 4 essence stay in hand and the lantern stays on the focus.
        assertTrue(refused.click(Altar.arcane()).isCanceled());
        assertEquals("message.arcanecodex.toll.refused", lastKey(refused));
        assertEquals(2f, refused.caster.getHealth());
        assertEquals(4, refused.caster.getMainHandItem().getCount());
        assertEquals(Items.SOUL_LANTERN, refused.held(Altar.FOCUS).getItem());
    }

    @Test
    void unreadChapterBackfires() {
        Altar altar = new Altar().lay(Items.SOUL_LANTERN, TombRitual.OFFERINGS);
        assertTrue(altar.click(Altar.arcane()).isCanceled());
        assertEquals("message.arcanecodex.unknown_rite", lastKey(altar));
        // No chapters are unlocked, so the backfire drops health from 20 to 12, spends one essence
        // and empties the focus pedestal, and no sarcophagus appears.
        assertEquals(12f, altar.caster.getHealth());
        assertEquals(3, altar.caster.getMainHandItem().getCount());
        assertTrue(altar.held(Altar.FOCUS).isEmpty());
        altar.tick(100);
        assertTrue(altar.all(SarcophagusEntity.class).isEmpty());
    }

    @Test
    void wrongTableIsRefusedAndSpendsNothing() {
        Altar altar = new Altar("tomb").lay(Items.SOUL_LANTERN, TombRitual.OFFERINGS);
        // The diamond replaces the north offering, so the table matches no rite.
        altar.put(RitualSlot.NORTH.offsetFrom(Altar.FOCUS), Items.DIAMOND);
        int messages = altar.caster.receivedMessages().size();
        assertTrue(altar.click(Altar.arcane()).isCanceled());
        altar.tick(100);
        assertTrue(altar.all(SarcophagusEntity.class).isEmpty());
        assertEquals(1000f, MagicData.getPlayerMagicData(altar.caster).getMana());
        assertEquals(4, altar.caster.getMainHandItem().getCount());
        assertEquals(Items.DIAMOND, altar.held(RitualSlot.NORTH.offsetFrom(Altar.FOCUS)).getItem());
        // No message is sent either, since the count is the same as before the click.
        assertEquals(messages, altar.caster.receivedMessages().size());
    }
}
