/*
 * Lights the force dome on an iron-block focus, then checks its single crystal and its 6-block
 * radius. It also checks that the dome refuses a natural spawn inside it, a mob attack from
 * outside and a teleport from outside to inside, with each refused crossing charged to the dome's
 * hp.
 */
package dev.jonas.arcanecodex.ritual;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import dev.jonas.arcanecodex.entity.ForceDomeCrystalEntity;
import dev.jonas.arcanecodex.entity.ForceDomeEntity;
import dev.jonas.arcanecodex.registry.ACEntities;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** The dome and its crystal rise; natural hostile spawns, damage and teleports across the shell are refused. */
class ForceDomeRiteTest {
    @Test
    void domeAndCrystalRiseAndRefuseSpawnsCrossingDamageAndTeleports() {
        Altar altar = new Altar("force_dome").lay(Items.IRON_BLOCK, ForceDomeRitual.OFFERINGS);
        altar.click(Altar.arcane());
        altar.tick(80);
        ForceDomeEntity dome = altar.all(ForceDomeEntity.class).get(0);
        assertEquals(1, altar.all(ForceDomeCrystalEntity.class).size());
        assertEquals(6f, dome.radius());

        var redactors = ACEntities.REDACTOR.get();
        // (2, 64, 0) is 2 blocks from the focus and inside the radius, so spawn returns null.
        assertNull(redactors.spawn(altar.level, new BlockPos(2, 64, 0), MobSpawnType.NATURAL));

        var outsider = redactors.create(altar.level);
        outsider.moveTo(12.5, 64, 0.5, 0, 0);
        altar.level.addFreshEntity(outsider);
        float health = altar.caster.getHealth();
        assertFalse(altar.caster.hurt(altar.level.damageSources().mobAttack(outsider), 4f));
        assertEquals(health, altar.caster.getHealth());
        // The refused 4 damage costs the dome 4 x 1.25 = 5, so 300 becomes 295.
        assertEquals(300f - 4f * 1.25f, dome.hp());

        assertFalse(outsider.randomTeleport(0.5, 64, 2.5, false));
        assertEquals(new Vec3(12.5, 64, 0.5), outsider.position());
        // The refused teleport from x 12.5 to a spot inside costs a flat 5 more, taking 295 to
        // 290.
        assertEquals(295f - 5f, dome.hp());
    }
}
