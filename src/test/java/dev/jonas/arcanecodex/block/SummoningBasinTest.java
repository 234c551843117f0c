/*
 * Checks that a summoning basin moves its coven through the ledger's states as a player comes
 * near, the cultists die and the boss is killed. Each test builds a stone floor with a basin
 * configured for two acolyte posts, places a player, and ticks the level. It reads the coven back
 * from the level's CovenLedger under the altar position after every step. The second test kills
 * the cultists with player-sourced damage and checks that this counts as blood taken and that the
 * Tithe spawns weaker.
 */
package dev.jonas.arcanecodex.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.jonas.arcanecodex.TestWorld;
import dev.jonas.arcanecodex.coven.CovenLedger;
import dev.jonas.arcanecodex.coven.CultistKind;
import dev.jonas.arcanecodex.entity.CultistEntity;
import dev.jonas.arcanecodex.entity.TitheEntity;
import dev.jonas.arcanecodex.registry.ACBlocks;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

/** The summoning basin drives its coven from dormant to the Tithe and cleansed. */
class SummoningBasinTest {
    /**
     * Serves both as the block position of the basin and as the key under which the ledger stores
     * its coven.
     */
    private static final BlockPos ALTAR = new BlockPos(0, 64, 0);

    private static ServerLevel basinWorld() {
        var level = TestWorld.level();
        // Lays a 17 by 17 stone floor at y 63, one block below the altar, covering the post
        // offsets four blocks to either side.
        for (int x = -8; x <= 8; x++)
            for (int z = -8; z <= 8; z++) level.setBlockAndUpdate(new BlockPos(x, 63, z), Blocks.STONE.defaultBlockState());
        // Placing the basin creates its block entity, which the cast below needs; it is then given
        // two acolyte posts at offsets (4, 0, 0) and (-4, 0, 0), an empty second list and three
        // numeric settings.
        level.setBlockAndUpdate(ALTAR, ACBlocks.SUMMONING_BASIN.get().defaultBlockState());
        ((SummoningBasinBlockEntity) level.getBlockEntity(ALTAR)).configure(List.of(
                new SummoningBasinBlockEntity.Post(new BlockPos(4, 0, 0), CultistKind.ACOLYTE),
                new SummoningBasinBlockEntity.Post(new BlockPos(-4, 0, 0), CultistKind.ACOLYTE)),
                List.of(), 2, 20.0, 3.0);
        return level;
    }

    private static CovenLedger.Coven coven(ServerLevel level) {
        // The coven is fetched anew on every call, so each assertion sees the ledger's current
        // state.
        return CovenLedger.of(level).get(ALTAR);
    }

    private static List<CultistEntity> cultists(ServerLevel level) {
        // Only living cultists within 30 blocks of the altar count, so killed ones drop out of the
        // list.
        return level.getEntitiesOfClass(CultistEntity.class, new AABB(ALTAR).inflate(30), e -> e.isAlive());
    }

    private static TitheEntity tickToBoss(ServerLevel level) {
        // Ticks one at a time until the state reaches BOSS, giving up after 400 ticks; the
        // assertion that follows fails if the boss was never summoned.
        for (int i = 0; i < 400 && coven(level).state() != CovenLedger.State.BOSS; i++) TestWorld.tick(level, 1);
        assertEquals(CovenLedger.State.BOSS, coven(level).state());
        return (TitheEntity) level.getEntity(coven(level).boss());
    }

    @Test
    void covenRunsFromDormantToTitheToCleansed() {
        var level = basinWorld();
        // The player stands ten blocks east of the altar; eleven ticks later the coven is ALERTED
        // and one cultist stands at each of the two posts.
        ServerPlayer player = TestWorld.player(level, 10.5, 64, 0.5);
        TestWorld.tick(level, 11);
        assertEquals(CovenLedger.State.ALERTED, coven(level).state());
        assertEquals(2, cultists(level).size());

        // Moving to x 2.5 brings the player close to the altar, and ten ticks later the coven is
        // CALLED.
        player.moveTo(2.5, 64, 0.5, 0, 0);
        TestWorld.tick(level, 10);
        assertEquals(CovenLedger.State.CALLED, coven(level).state());

        // These kills have no player as their source, and the ledger counts both as willing.
        for (CultistEntity c : cultists(level)) c.kill();
        assertEquals(2, coven(level).willing());
        TestWorld.tick(level, 10);
        assertEquals(CovenLedger.State.SUMMONING, coven(level).state());

        TitheEntity tithe = tickToBoss(level);
        tithe.kill();
        assertEquals(CovenLedger.State.CLEANSED, coven(level).state());
    }

    @Test
    void bloodTakenByForceLowersTheTithe() {
        var level = basinWorld();
        ServerPlayer player = TestWorld.player(level, 10.5, 64, 0.5);
        TestWorld.tick(level, 11);
        // The player-attack damage source is what makes the ledger count both deaths as taken
        // rather than willing.
        for (CultistEntity c : cultists(level)) c.hurt(level.damageSources().playerAttack(player), 1000f);
        assertEquals(2, coven(level).taken());

        TitheEntity tithe = tickToBoss(level);
        // With two cultists taken, the Tithe's maximum health falls below BASE_HEALTH.
        assertTrue(tithe.getMaxHealth() < TitheEntity.BASE_HEALTH, "max health " + tithe.getMaxHealth());
    }
}
