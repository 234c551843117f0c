/*
 * Lights the wellspring on a prismarine shard with each dial's first item, then empties the
 * caster's mana so the spring must serve them. After 40 ticks the caster's max mana is up by a
 * flat 25, regen is 1.5 times its baseline, and the reservoir's fill has dropped below 1.
 */
package dev.jonas.arcanecodex.ritual;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.jonas.arcanecodex.entity.WellspringEntity;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** The wellspring opens; a player in its field gains mana regen and max mana, paid from its reservoir. */
class WellspringRiteTest {
    @Test
    void springServesNearbyPlayerFromItsReservoir() {
        Altar altar = new Altar("wellspring")
                .layDials(Items.PRISMARINE_SHARD, WellspringRitual.diagramOfferings());
        // The baselines are read before the rite so the changes can be checked against them.
        double maxMana = altar.caster.getAttributeValue(AttributeRegistry.MAX_MANA);
        double regen = altar.caster.getAttributeValue(AttributeRegistry.MANA_REGEN);
        altar.click(Altar.arcane());
        altar.tick(70);
        WellspringEntity well = altar.all(WellspringEntity.class).get(0);
        // 66.7 is 2.7 above the focus at y 64.
        assertEquals(66.7, well.getY(), 1e-9);

        MagicData.getPlayerMagicData(altar.caster).setMana(0);
        altar.tick(40);
        assertEquals(maxMana + 25, altar.caster.getAttributeValue(AttributeRegistry.MAX_MANA));
        assertEquals(regen * 1.5, altar.caster.getAttributeValue(AttributeRegistry.MANA_REGEN), 1e-9);
        assertTrue(well.fill() < 1f);
    }
}
