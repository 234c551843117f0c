package dev.jonas.arcanecodex.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.jonas.arcanecodex.TestWorld;
import dev.jonas.arcanecodex.coven.CovenLedger;
import dev.jonas.arcanecodex.registry.ACEntities;
import java.util.List;
import net.minecraft.core.BlockPos;
import org.junit.jupiter.api.Test;

/** The Tithe boss, bound to its coven. */
class TitheTest {
    static final BlockPos ALTAR = new BlockPos(0, 64, 0);

    @Test
    void boundTitheHuntsThePlayerAndItsDeathCleansesTheCoven() {
        var level = TestWorld.level();
        var player = TestWorld.player(level, 0, 64, 5);
        var coven = CovenLedger.of(level).open(ALTAR, List.of(), 10);
        coven.setState(CovenLedger.State.BOSS);
        var tithe = ACEntities.TITHE.get().create(level);
        tithe.moveTo(0, 64, 0, 0, 0);
        tithe.bindToCoven(ALTAR, 5, 0, 1);
        level.addFreshEntity(tithe);
        assertEquals(320 * 1.3, tithe.getMaxHealth(), 1e-3);

        TestWorld.tick(level, 120);
        assertTrue(player.getHealth() < player.getMaxHealth(), "the Tithe never hurt the player");

        tithe.kill();
        assertEquals(CovenLedger.State.CLEANSED, coven.state());
    }
}
