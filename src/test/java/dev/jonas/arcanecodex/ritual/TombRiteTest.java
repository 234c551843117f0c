package dev.jonas.arcanecodex.ritual;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.jonas.arcanecodex.entity.SarcophagusEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** The tomb rises bonded to its caster and takes the caster's drops when they die. */
class TombRiteTest {
    @Test
    void sarcophagusRisesForCasterAndFilesItsDeathDrops() {
        Altar altar = new Altar("tomb").lay(Items.SOUL_LANTERN, TombRitual.OFFERINGS);
        assertTrue(altar.click(Altar.arcane()).isCanceled());
        altar.tick(100);

        var tomb = altar.all(SarcophagusEntity.class).get(0);
        assertTrue(tomb.answersFor(altar.caster));
        altar.caster.getInventory().add(new ItemStack(Items.DIAMOND, 5));
        altar.caster.kill();
        assertEquals(2, tomb.held()); // the diamonds and the rest of the essence
        assertTrue(altar.all(ItemEntity.class).isEmpty());
    }
}
