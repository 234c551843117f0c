/*
 * Casts the ward spell from a scroll, lets the level tick until the cast has run, and checks that
 * the caster has the Warded effect and some absorption. It then checks that one mob attack on the
 * caster adds exactly one WardShieldEntity near them.
 */
package dev.jonas.arcanecodex.spells;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.jonas.arcanecodex.TestWorld;
import dev.jonas.arcanecodex.entity.WardShieldEntity;
import dev.jonas.arcanecodex.registry.ACEffects;
import dev.jonas.arcanecodex.registry.ACEntities;
import dev.jonas.arcanecodex.registry.ACSpells;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

/** ward: a long cast granting Warded with absorption; WardEvents raises a plate on each real hit. */
class WardTest {
    @Test
    void wardGrantsAbsorptionAndRaisesAPlateOnAHit() {
        var level = TestWorld.level();
        var player = TestWorld.player(level, 0.5, 64, 0.5);
        assertTrue(ACSpells.WARD.get().attemptInitiateCast(level, 1, player, CastSource.SCROLL, true, "mainhand"));
        TestWorld.tick(level, 31 + 15);
        assertTrue(player.hasEffect(ACEffects.WARDED));
        assertTrue(player.getAbsorptionAmount() > 0, "the ward holds absorption");

        var attacker = MovementSpellsTest.spawn(level, ACEntities.ZEALOT.get(), 0.5, 64, 3.5);
        AABB around = new AABB(-10, 54, -10, 10, 74, 10);
        // The plates already present in the box around the player are counted first, so the final
        // assertion measures only the plate this one hit raises.
        int plates = level.getEntitiesOfClass(WardShieldEntity.class, around).size();
        // The hit is a mob attack from the spawned zealot for 4 damage, so it carries a living
        // attacker rather than an anonymous damage source.
        player.hurt(level.damageSources().mobAttack(attacker), 4);
        assertEquals(plates + 1, level.getEntitiesOfClass(WardShieldEntity.class, around).size());
    }
}
