package dev.jonas.arcanecodex.spells;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.jonas.arcanecodex.TestWorld;
import dev.jonas.arcanecodex.registry.ACEntities;
import dev.jonas.arcanecodex.registry.ACSpells;
import net.minecraft.world.entity.ai.attributes.Attributes;
import org.junit.jupiter.api.Test;

/** smite: a long cast, then a sunbeam that executes weakened undead and heals the caster on a kill. */
class HolySpellsTest {
    @Test
    void smiteExecutesWeakenedUndeadAndHealsTheCaster() {
        var level = TestWorld.level();
        var player = TestWorld.player(level, 0.5, 64, 0.5);
        player.setHealth(10);
        var thrall = MovementSpellsTest.spawn(level, ACEntities.THRALL.get(), 0.5, 64, 22.5);
        thrall.getAttribute(Attributes.MAX_HEALTH).setBaseValue(400);
        thrall.setHealth(100); // a quarter: far above the strike's damage, so only the execute kills
        assertTrue(MovementSpellsTest.cast(level, player, ACSpells.SMITE));
        TestWorld.tick(level, 26);
        assertTrue(thrall.isAlive(), "the strike lands with the beam, 6 ticks after the cast");
        TestWorld.tick(level, 7);
        assertFalse(thrall.isAlive());
        assertTrue(player.getHealth() > 10);
    }
}
