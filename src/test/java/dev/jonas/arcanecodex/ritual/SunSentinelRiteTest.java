/*
 * Lights the sun sentinel on a magma block, and after 120 ticks it floats at y 71.5, 7.5 above the
 * focus. Within 28 ticks of a hostile appearing at x 6.5, the sentinel has fired at it.
 */
package dev.jonas.arcanecodex.ritual;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.jonas.arcanecodex.entity.SunSentinelEntity;
import dev.jonas.arcanecodex.registry.ACEntities;
import io.redspace.ironsspellbooks.entity.spells.fire_arrow.FireArrowProjectile;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** Under a clear sky the sun sentinel kindles above the altar and fires at a hostile in reach. */
class SunSentinelRiteTest {
    @Test
    void sentinelKindlesUnderClearSkyAndFiresAtHostile() {
        Altar altar = new Altar("sun_sentinel").lay(Items.MAGMA_BLOCK, SunSentinelRitual.OFFERINGS);
        altar.click(Altar.arcane());
        altar.tick(120);
        SunSentinelEntity sun = altar.all(SunSentinelEntity.class).get(0);
        assertEquals(71.5, sun.getY());

        var hostile = ACEntities.REDACTOR.get().create(altar.level);
        hostile.moveTo(6.5, 64, 0.5, 0, 0);
        // With no AI the hostile stays at x 6.5, so the direction of the shot is predictable.
        hostile.setNoAi(true);
        altar.level.addFreshEntity(hostile);
        altar.tick(28);
        var shot = altar.all(FireArrowProjectile.class).get(0);
        // Positive x aims toward the hostile, and negative y aims down from 71.5 to its height of
        // 64.
        assertTrue(shot.getDeltaMovement().x > 0 && shot.getDeltaMovement().y < 0);
    }
}
