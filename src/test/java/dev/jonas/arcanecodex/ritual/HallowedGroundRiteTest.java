/*
 * Lays a golden apple with the first item of each hallowed-ground dial and lights it, then after
 * 70 ticks finds one sanctum of radius 8; a second click while sneaking is canceled and sets the
 * sanctum closing.
 */
package dev.jonas.arcanecodex.ritual;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.jonas.arcanecodex.entity.SanctumEntity;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** Hallowed ground raises a sanctum over the altar; a sneaking click with essence dismisses it. */
class HallowedGroundRiteTest {
    @Test
    void sanctumSpawnsAndSneakClickDismissesIt() {
        Altar altar = new Altar("hallowed_ground")
                .layDials(Items.GOLDEN_APPLE, HallowedGroundRitual.diagramOfferings());
        altar.click(Altar.arcane());
        altar.tick(70);
        SanctumEntity sanctum = altar.all(SanctumEntity.class).get(0);
        assertEquals(8f, sanctum.radius());
        // 67.0 is three blocks above the focus at y 64.
        assertEquals(67.0, sanctum.getY());

        altar.caster.setShiftKeyDown(true);
        assertTrue(altar.click(Altar.arcane()).isCanceled());
        assertTrue(sanctum.isClosing());
    }
}
