/*
 * Spawns a Tithe bound to an altar's coven beside a player, then checks its scaled health, the
 * boss bar, that it damages the player, and that exactly two distinct blood-flow waves appear over
 * 300 ticks. Before the Tithe is added, the coven's ledger entry is put in BOSS state with the
 * Tithe's UUID as its boss. A second Tithe bound to the same altar but never registered as boss is
 * then killed, and the state must stay BOSS. Only the registered Tithe's death moves it to
 * CLEANSED.
 */
package dev.jonas.arcanecodex.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.jonas.arcanecodex.TestWorld;
import dev.jonas.arcanecodex.coven.CovenLedger;
import dev.jonas.arcanecodex.registry.ACEntities;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

/** The Tithe boss, bound to its coven. */
class TitheTest {
    /**
     * Shared coven key: the ledger entry is opened here and both Tithes bind to this position, so
     * the final checks tell them apart by UUID, not by location.
     */
    static final BlockPos ALTAR = new BlockPos(0, 64, 0);

    @Test
    void boundTitheHuntsThePlayerAndItsDeathCleansesTheCoven() {
        var level = TestWorld.level();
        var player = TestWorld.player(level, 0, 64, 5);
        player.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1000); // lasts through two waves
        player.setHealth(1000);
        var coven = CovenLedger.of(level).open(ALTAR, List.of(), 10);
        coven.setState(CovenLedger.State.BOSS);
        var tithe = ACEntities.TITHE.get().create(level);
        tithe.moveTo(0, 64, 0, 0, 0);
        tithe.bindToCoven(ALTAR, 5, 0, 1);
        // Registering this UUID is what makes this Tithe, and not the stray below, the one whose
        // death cleanses the coven.
        coven.setBoss(tithe.getUUID());
        level.addFreshEntity(tithe);
        // Expected maximum health is 320 × 1.3 = 416, compared within 0.001 because the product is
        // a double.
        assertEquals(320 * 1.3, tithe.getMaxHealth(), 1e-3);
        assertEquals(1, player.bossBars.size(), "the player sees the Tithe's bar");

        // 120 ticks pass before the damage check; the blood-flow loop below runs to tick 420 in
        // total.
        TestWorld.tick(level, 120);
        assertTrue(player.getHealth() < player.getMaxHealth(), "the Tithe never hurt the player");
        Set<BloodFlowEntity> waves = new HashSet<>();
        // The same blood-flow entity is found on many consecutive ticks, so collecting into a set
        // counts distinct waves rather than ticks seen.
        for (int t = 0; t < 300; t++) {
            TestWorld.tick(level, 1);
            waves.addAll(level.getEntitiesOfClass(BloodFlowEntity.class, new AABB(ALTAR).inflate(32)));
        }
        assertTrue(tithe.distanceTo(player) > 1, "it stands where it meets the player, so a wave has a direction");
        assertEquals(2, waves.size(), "a straight wave at 180 ticks and again once its cooldown is over");

        var stray = ACEntities.TITHE.get().create(level);
        stray.moveTo(0, 64, -10, 0, 0);
        stray.bindToCoven(ALTAR, 5, 0, 1);
        level.addFreshEntity(stray);
        // The stray is bound to the same altar and added to the level, but its UUID was never
        // passed to setBoss.
        stray.kill();
        assertEquals(CovenLedger.State.BOSS, coven.state(), "a Tithe other than the coven's boss cleansed it");
        tithe.kill();
        assertEquals(CovenLedger.State.CLEANSED, coven.state());
    }
}
