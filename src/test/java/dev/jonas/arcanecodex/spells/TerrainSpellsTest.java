/*
 * Tests spells that raise or pull at the ground, each on a fresh level with a 13 by 19 stone floor
 * at y 63 so that ground-seeking spells have terrain to act on. Entities the spells create are
 * counted inside the shared AROUND box, and timings are checked by stepping the level in fixed
 * tick counts after the cast.
 */
package dev.jonas.arcanecodex.spells;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.jonas.arcanecodex.TestWorld;
import dev.jonas.arcanecodex.entity.BlockShardEntity;
import dev.jonas.arcanecodex.entity.GlacierPillarEntity;
import dev.jonas.arcanecodex.entity.GlacierWallEntity;
import dev.jonas.arcanecodex.registry.ACEffects;
import dev.jonas.arcanecodex.registry.ACEntities;
import dev.jonas.arcanecodex.registry.ACSpells;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

/** Spells that raise or pull at the ground: glacier_wall, magma_fissure, magnetize. */
class TerrainSpellsTest {
    /**
     * The box spans x −20..20, y 50..80 and z −20..30, well past the floor on every side, so
     * entities raised anywhere over it are counted.
     */
    private static final AABB AROUND = new AABB(-20, 50, -20, 20, 80, 30);

    /** A stone floor under y = 64 from x -6..6, z -2..16. */
    static void floor(ServerLevel level) {
        // Covers x −6..6 and z −2..16, so cells up to 16 blocks ahead of a caster at (0.5, 0.5)
        // rest on stone.
        for (int x = -6; x <= 6; x++)
            for (int z = -2; z <= 16; z++)
                level.setBlockAndUpdate(new BlockPos(x, 63, z), Blocks.STONE.defaultBlockState());
    }

    @Test
    void glacierWallRaisesTheWallPillarsAndIce() {
        var level = TestWorld.level();
        floor(level);
        var player = TestWorld.player(level, 0.5, 64, 0.5);
        assertTrue(MovementSpellsTest.cast(level, player, ACSpells.GLACIER_WALL));
        // Six ticks after the cast there is exactly one wall, with at least three pillars and
        // three shards; the lower bounds leave their exact counts free.
        TestWorld.tick(level, 6);
        assertEquals(1, level.getEntitiesOfClass(GlacierWallEntity.class, AROUND).size());
        assertTrue(level.getEntitiesOfClass(GlacierPillarEntity.class, AROUND).size() >= 3);
        assertTrue(level.getEntitiesOfClass(BlockShardEntity.class, AROUND).size() >= 3);
    }

    @Test
    void magmaFissureEruptsUnderATargetThenBurns() {
        var level = TestWorld.level();
        floor(level);
        var player = TestWorld.player(level, 0.5, 64, 0.5);
        var target = MovementSpellsTest.spawn(level, ACEntities.PRISONER.get(), 0.5, 64, 5.5);
        float health = target.getHealth();
        assertTrue(MovementSpellsTest.cast(level, player, ACSpells.MAGMA_FISSURE));
        TestWorld.tick(level, 3);
        // Three ticks in, the target 5 blocks ahead is still untouched.
        assertEquals(health, target.getHealth());
        TestWorld.tick(level, 10); // cells 4..6 erupt at ticks 10..12
        // By 13 ticks in all, the eruption under the target has hit and set it on fire.
        float erupted = target.getHealth();
        assertTrue(erupted < health);
        assertTrue(target.isOnFire());
        // Twelve more ticks reach the first burn damage, which brings health below the
        // post-eruption value.
        TestWorld.tick(level, 12); // the first burn pulse
        assertTrue(target.getHealth() < erupted);
    }

    @Test
    void magnetizePullsAndRootsThoseNearTheAnchor() {
        var level = TestWorld.level();
        floor(level);
        var player = TestWorld.player(level, 0.5, 64, 0.5);
        // Pitch 30 tilts the look downward so the aim meets the floor ahead instead of passing
        // over it.
        player.setXRot(30); // aim at the floor ahead
        // The target stands 4 blocks toward +X from the caster's line of sight, so a negative x
        // velocity after the cast means it is pulled back toward the anchor.
        var target = MovementSpellsTest.spawn(level, ACEntities.PRISONER.get(), 4.5, 64, 3.5);
        assertTrue(MovementSpellsTest.cast(level, player, ACSpells.MAGNETIZE));
        assertTrue(target.hasEffect(ACEffects.ROOTED));
        assertTrue(target.getDeltaMovement().x < 0, "pulled toward the anchor");
        // The caster itself is left unrooted.
        assertFalse(player.hasEffect(ACEffects.ROOTED));
    }
}
