/*
 * Exercises the lightning spells on a SpellRig, driving each cast through the framework as a
 * spellbook cast and stepping the level tick by tick to catch the moment a strike or a charge
 * resolves. Assertions pin exact health, remaining mana and effect amplifiers, so a change to any
 * damage factor or timing in these spells shows up here as a precise mismatch.
 */
package dev.jonas.arcanecodex.spells;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.jonas.arcanecodex.entity.StormDiscProjectile;
import dev.jonas.arcanecodex.registry.ACEffects;
import dev.jonas.arcanecodex.registry.ACSpells;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterials;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

/** Lightning spells: arc, storm_disc, overload, levin_beam. */
class LightningSpellsTest {
    @Test
    void arcStrikesEveryFourTicksAndChainsToTheNearestEnemy() {
        SpellRig rig = new SpellRig();
        var target = rig.dummy(0.5, 6.5);
        var nearby = rig.dummy(2.5, 6.5);
        var far = rig.dummy(6.5, 6.5);
        assertTrue(rig.cast(ACSpells.ARC.get(), 1));
        // Three ticks leave the target untouched and the fourth lands the first strike, which pins
        // the four-tick interval.
        rig.tick(3);
        assertEquals(20.0F, target.getHealth());
        rig.tick(1);
        // 1 + 2 power x 0.3 = 1.6 per strike; half of it jumps on
        assertEquals(18.4F, target.getHealth(), 0.01F);
        // 20 − 0.8 = 19.2 for the dummy 2 blocks from the target, while the one 6 blocks away
        // stays whole, so the chain reaches only the nearest.
        assertEquals(19.2F, nearby.getHealth(), 0.01F);
        assertEquals(20.0F, far.getHealth());
    }

    @Test
    void stormDiscRicochetsOffAWallIntoATargetBehindTheCaster() {
        SpellRig rig = new SpellRig();
        // The stone wall 5 blocks ahead spans x −2..2 and y 64..67, so the disc thrown along +Z
        // meets it and can only reach the dummy behind the caster by coming back.
        for (int x = -2; x <= 2; x++)
            for (int y = 64; y <= 67; y++) rig.level.setBlockAndUpdate(new BlockPos(x, y, 5), Blocks.STONE.defaultBlockState());
        var behind = rig.dummy(0.5, -3.5);
        assertTrue(rig.cast(ACSpells.STORM_DISC.get(), 1));
        // Exactly one disc exists straight after the cast, before any tick.
        assertEquals(1, rig.level.getEntitiesOfClass(StormDiscProjectile.class, new AABB(-5, 60, -5, 5, 70, 5)).size());
        rig.tick(30);
        assertTrue(behind.getHealth() < 20.0F, "health " + behind.getHealth());
    }

    @Test
    void overloadSpendsAllManaOnABoltScaledByIt() {
        SpellRig rig = new SpellRig();
        var target = rig.dummy(0.5, 10.5);
        assertTrue(rig.cast(ACSpells.OVERLOAD.get(), 1));
        // Nineteen ticks leave the target whole; the twentieth fires the bolt and drains the mana,
        // so the charge lasts exactly 20 ticks.
        rig.tick(19);
        assertEquals(20.0F, target.getHealth(), "still charging");
        rig.tick(1);
        assertEquals(0.0F, rig.magic().getMana());
        // cost 5 leaves 95 mana: 2 + 5 power x 0.2 + 95 x (0.04 + 5 x 0.004) = 8.7
        assertEquals(11.3F, target.getHealth(), 0.01F);
    }

    @Test
    void levinBeamHitsAWetArmouredTargetHarderUntilItsChargeDischarges() {
        SpellRig rig = new SpellRig();
        // Rain makes the target wet, which the expected damage multiplies by 1.5.
        rig.level.setRaining(true);
        var target = rig.dummy(0.5, 8.5);
        target.setItemSlot(EquipmentSlot.CHEST,
                new ItemStack(new ArmorItem(ArmorMaterials.IRON, ArmorItem.Type.CHESTPLATE, new Item.Properties())));
        var bystander = rig.dummy(2.5, 8.5);
        assertTrue(rig.cast(ACSpells.LEVIN_BEAM.get(), 1));
        rig.tick(5);
        // strike of 2 + 3 power x 0.4 = 3.2, x 1.5 wet, x 1.25 iron; a wet target takes two stacks at once
        assertEquals(20.0F - 6.0F, target.getHealth(), 0.01F);
        // Amplifier 1 stands for the two stacks that a wet target takes from a single strike.
        assertEquals(1, target.getEffect(ACEffects.OVERCHARGED).getAmplifier());
        // The second strike comes 5 ticks after the first, inside vanilla hurt immunity, so only
        // its excess over the first hit applies: 7.2 − 6.0 = 1.2 more, leaving 12.8.
        rig.tick(5);
        // the two stored stacks raise the second strike to 6 x 1.2 = 7.2 (1.2 past the first)
        assertEquals(20.0F - 7.2F, target.getHealth(), 0.01F);
        // After the second strike the stored charge is spent and replaced by paralysis and shock
        // fatigue.
        assertFalse(target.hasEffect(ACEffects.OVERCHARGED));
        assertTrue(target.hasEffect(ACEffects.PARALYSED));
        assertTrue(target.hasEffect(ACEffects.SHOCK_FATIGUE));
        // The bystander 2 blocks from the target takes 40% of the 7.2 discharge, 2.88, leaving
        // 17.12.
        assertEquals(20.0F - 7.2F * 0.4F, bystander.getHealth(), 0.01F, "the discharge arcs to a neighbour");
    }
}
