/*
 * Each test builds a SpellRig, casts one fire spell at level 1 and checks what the spell left
 * behind: health, burn ticks, a fire block, a cinder zone or a disc projectile. AREA is the box
 * searched for spawned entities.
 */
package dev.jonas.arcanecodex.spells;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.jonas.arcanecodex.entity.CinderZoneEntity;
import dev.jonas.arcanecodex.entity.FireDiscProjectile;
import dev.jonas.arcanecodex.registry.ACSpells;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

/** Fire spells: ignite, flame_ray, fire_disc. */
class FireSpellsTest {
    /**
     * The box spans x -8 to 8, y 60 to 70 and z -8 to 16, which reaches past the farthest dummy at
     * z 9.5.
     */
    private static final AABB AREA = new AABB(-8, 60, -8, 8, 70, 16);

    @Test
    void igniteHurtsAndSetsTheTargetAlight() {
        SpellRig rig = new SpellRig();
        var target = rig.dummy(0.5, 6.5);
        // Health and burn ticks are checked straight after the cast with no ticks, so the hit
        // lands during the cast.
        assertTrue(rig.cast(ACSpells.IGNITE.get(), 1));
        // 1 + 4 power x 0.35 = 2.4 damage, 60 + 4 x 8 = 92 burn ticks
        assertEquals(17.6F, target.getHealth(), 0.01F);
        assertEquals(92, target.getRemainingFireTicks());
        rig.tick(4); // the delayed embers and fire ring
    }

    @Test
    void igniteOnABlockSetsFireBeforeTheStruckFace() {
        SpellRig rig = new SpellRig();
        rig.level.setBlockAndUpdate(new BlockPos(0, 65, 5), Blocks.STONE.defaultBlockState());
        assertTrue(rig.cast(ACSpells.IGNITE.get(), 1));
        // The stone is at z 5 and the fire appears at z 4, the open block on the side of the
        // struck face.
        assertTrue(rig.level.getBlockState(new BlockPos(0, 65, 4)).is(Blocks.FIRE));
    }

    @Test
    void flameRayBurnsTheTargetAndLeavesCinders() {
        SpellRig rig = new SpellRig();
        var target = rig.dummy(0.5, 4.5);
        assertTrue(rig.cast(ACSpells.FLAME_RAY.get(), 1));
        rig.tick(16);
        assertTrue(target.getHealth() < 20.0F, "health " + target.getHealth());
        assertTrue(target.getRemainingFireTicks() > 0);
        assertFalse(rig.level.getEntitiesOfClass(CinderZoneEntity.class, AREA).isEmpty(), "a cinder zone at the target's feet");
    }

    @Test
    void fireDiscCutsThroughTwoTargetsAndBurnsBoth() {
        SpellRig rig = new SpellRig();
        var first = rig.dummy(0.5, 4.5);
        // The second dummy stands 5 blocks behind the first along z, so the disc must pass through
        // the first to reach it.
        var second = rig.dummy(0.5, 9.5);
        assertTrue(rig.cast(ACSpells.FIRE_DISC.get(), 1));
        assertEquals(1, rig.level.getEntitiesOfClass(FireDiscProjectile.class, AREA).size());
        rig.tick(20);
        assertTrue(first.getHealth() < 20.0F && first.isOnFire(), "first " + first.getHealth());
        assertTrue(second.getHealth() < 20.0F && second.isOnFire(), "second " + second.getHealth());
    }
}
