/*
 * Each test builds a SpellRig, places dummies where needed, casts one evocation spell at level 1
 * and ticks until its effect lands, then checks health, knockback, effects or mana.
 */
package dev.jonas.arcanecodex.spells;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.jonas.arcanecodex.entity.ForceOrbProjectile;
import dev.jonas.arcanecodex.registry.ACSpells;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

/** Evocation spells: arcane_dart, force_orb, levitate. */
class ArcaneSpellsTest {
    @Test
    void arcaneDartFliesIntoTheTargetAndHurtsIt() {
        SpellRig rig = new SpellRig();
        var target = rig.dummy(0.5, 6.5);
        assertTrue(rig.cast(ACSpells.MAGIC_MISSILE.get(), 1));
        rig.tick(10);
        // level 1: one dart of 1.5 + 5 power x 0.3 = 3
        assertEquals(17.0F, target.getHealth(), 0.01F);
        // 100 less a cost of 12 leaves 88 mana.
        assertEquals(100 - 12, rig.magic().getMana(), 0.01F);
    }

    @Test
    void forceOrbBurstsOnTheTargetHurtingAndThrowingItBack() {
        SpellRig rig = new SpellRig();
        var target = rig.dummy(0.5, 6.5);
        assertTrue(rig.cast(ACSpells.FORCE_ORB.get(), 1));
        // One orb is in flight right after the cast, inside a box 10 blocks wide around the
        // origin.
        assertEquals(1, rig.level.getEntitiesOfClass(ForceOrbProjectile.class, new AABB(-5, 60, -5, 5, 70, 5)).size());
        rig.tick(12);
        assertTrue(target.getHealth() < 20.0F, "health " + target.getHealth());
        // The dummy stands at z 6.5 and must now be moving further along +z.
        assertTrue(target.getDeltaMovement().z > 0, "pushed " + target.getDeltaMovement());
    }

    @Test
    void levitateLocksTheTargetAndLiftsIt() {
        SpellRig rig = new SpellRig();
        // The cast comes before any dummy exists, so nothing is in sight and cast returns false.
        assertFalse(rig.cast(ACSpells.LEVITATE.get(), 1), "no target in sight: refused");
        var target = rig.dummy(0.5, 8.5);
        assertTrue(rig.cast(ACSpells.LEVITATE.get(), 1));
        assertTrue(target.hasEffect(MobEffects.LEVITATION));
    }
}
