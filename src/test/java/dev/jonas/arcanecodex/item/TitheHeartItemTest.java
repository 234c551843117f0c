/*
 * Runs the tithe heart through three stages on one stack. A kill by its bearer adds 2 blood. A use
 * with 10 blood spends all of it and damages a nearby redactor. A lethal hit with 20 blood leaves
 * the bearer alive at 8 health and empties the heart. Blood is read and written through
 * TitheHeartItem's static accessors, so each stage sets the level it needs directly.
 */
package dev.jonas.arcanecodex.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.jonas.arcanecodex.TestWorld;
import dev.jonas.arcanecodex.registry.ACEntities;
import dev.jonas.arcanecodex.registry.ACItems;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** The tithe heart fills on kills, spends its blood on use, and saves its bearer at 20+ blood. */
class TitheHeartItemTest {
    @Test
    void heartFillsOnKillsSpendsOnUseAndSavesBearer() {
        var level = TestWorld.level();
        var player = TestWorld.player(level, 0, 64, 0);
        ItemStack heart = new ItemStack(ACItems.TITHE_HEART.get());
        player.setItemSlot(EquipmentSlot.MAINHAND, heart);

        var victim = ACEntities.REDACTOR.get().create(level);
        victim.moveTo(3, 64, 0, 0, 0);
        level.addFreshEntity(victim);
        // A single player-attack kill with the heart in the main hand is expected to give exactly
        // 2 blood.
        victim.hurt(level.damageSources().playerAttack(player), 1000f);
        assertEquals(2, TitheHeartItem.blood(heart));

        // Blood is set to 10 directly rather than earned. The second redactor stands 4 blocks away
        // and takes the damage when the heart is used.
        TitheHeartItem.setBlood(heart, 10);
        var debtor = ACEntities.REDACTOR.get().create(level);
        debtor.moveTo(4, 64, 0, 0, 0);
        level.addFreshEntity(debtor);
        assertTrue(heart.getItem().use(level, player, InteractionHand.MAIN_HAND).getResult().consumesAction());
        assertEquals(0, TitheHeartItem.blood(heart));
        assertTrue(debtor.getHealth() < debtor.getMaxHealth());

        // Clears any cooldown the use above put on the heart item before the stage that follows.
        player.getCooldowns().removeCooldown(heart.getItem());
        TitheHeartItem.setBlood(heart, 20);
        // With 20 blood a 1000-damage generic hit must not kill: the bearer ends at 8 health and
        // the blood drops from 20 to 0.
        player.hurt(level.damageSources().generic(), 1000f);
        assertFalse(player.isDeadOrDying());
        assertEquals(8f, player.getHealth());
        assertEquals(0, TitheHeartItem.blood(heart));
    }
}
