/*
 * Equips the crown of thorns and compares a blood spell's power at full health with its power at
 * 15% health. The wounded value must be more than 1.5 times the first. While still at 15% health
 * the player then kills a redactor with a player-attack hit, and must end at full health.
 */
package dev.jonas.arcanecodex.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.jonas.arcanecodex.TestWorld;
import dev.jonas.arcanecodex.registry.ACEntities;
import dev.jonas.arcanecodex.registry.ACItems;
import dev.jonas.arcanecodex.registry.ACSpells;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** The crown raises blood spell power with missing health and heals its wearer on a low-health kill. */
class CrownOfThornsItemTest {
    @Test
    void crownRaisesBloodPowerWithWoundAndHealsOnLowHealthKill() {
        var level = TestWorld.level();
        var player = TestWorld.player(level, 0, 64, 0);
        player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(ACItems.CROWN_OF_THORNS.get()));
        var bloodSpell = ACSpells.BLOOD_LIGHTNING.get();
        // Baseline power at level 1 with full health, read before any damage.
        float whole = bloodSpell.getSpellPower(1, player);

        // Health drops to 15% of maximum, and five ticks pass before the power is read again.
        player.setHealth(player.getMaxHealth() * 0.15f);
        TestWorld.tick(level, 5);
        assertTrue(bloodSpell.getSpellPower(1, player) > whole * 1.5f);

        var victim = ACEntities.REDACTOR.get().create(level);
        victim.moveTo(3, 64, 0, 0, 0);
        level.addFreshEntity(victim);
        // 1000 damage from a player-attack source kills the redactor while the wearer is still at
        // 15% health.
        victim.hurt(level.damageSources().playerAttack(player), 1000f);
        assertEquals(player.getMaxHealth(), player.getHealth());
    }
}
