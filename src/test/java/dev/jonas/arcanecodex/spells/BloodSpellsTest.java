/*
 * Both tests put a player at (0.5, 64, 0.5) in the shared test world and cast through the
 * MovementSpellsTest helper. Mana siphon starts from 0 mana and, after 60 ticks, must have raised
 * mana while lowering health. Blood lightning starts the player at 10 health and must hurt a
 * prisoner 6 blocks along z while raising the player above 10.
 */
package dev.jonas.arcanecodex.spells;

import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.jonas.arcanecodex.TestWorld;
import dev.jonas.arcanecodex.registry.ACEntities;
import dev.jonas.arcanecodex.registry.ACSpells;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import org.junit.jupiter.api.Test;

/** Blood spells: mana_siphon trades health for mana; blood_lightning heals the caster from its hit. */
class BloodSpellsTest {
    @Test
    void manaSiphonTradesHealthForMana() {
        var level = TestWorld.level();
        var player = TestWorld.player(level, 0.5, 64, 0.5);
        MagicData.getPlayerMagicData(player).setMana(0);
        float health = player.getHealth();
        assertTrue(MovementSpellsTest.cast(level, player, ACSpells.MANA_SIPHON));
        TestWorld.tick(level, 60);
        assertTrue(player.getHealth() < health);
        assertTrue(MagicData.getPlayerMagicData(player).getMana() > 0);
    }

    @Test
    void bloodLightningHealsTheCasterByPartOfTheDamage() {
        var level = TestWorld.level();
        var player = TestWorld.player(level, 0.5, 64, 0.5);
        player.setHealth(10);
        var target = MovementSpellsTest.spawn(level, ACEntities.PRISONER.get(), 0.5, 64, 6.5);
        float health = target.getHealth();
        assertTrue(MovementSpellsTest.cast(level, player, ACSpells.BLOOD_LIGHTNING));
        // Both checks run with no ticks, so the hit and the heal both land during the cast call.
        assertTrue(target.getHealth() < health);
        assertTrue(player.getHealth() > 10);
    }
}
