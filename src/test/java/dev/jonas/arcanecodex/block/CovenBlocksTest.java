/*
 * Exercises the coven's blocks one test each, each in a fresh world: a trench that slows players
 * but not cultists and spills over a drop, a spout whose pour target moves onto a basin placed
 * below it (checked on a client level), a spike trap, a charging needle sigil, a leech pod, a
 * blood door tied to a room's defenders, and a cage that opens when its prisoner is freed. Timed
 * effects are checked by ticking the level a set number of times, so the tick counts here pin down
 * each block's schedule.
 */
package dev.jonas.arcanecodex.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.jonas.arcanecodex.TestWorld;
import dev.jonas.arcanecodex.block.coven.BloodSpoutBlock;
import dev.jonas.arcanecodex.block.coven.CovenDecor;
import dev.jonas.arcanecodex.block.coven.CovenWorks;
import dev.jonas.arcanecodex.coven.CultistKind;
import dev.jonas.arcanecodex.entity.CultistEntity;
import dev.jonas.arcanecodex.registry.ACBlocks;
import dev.jonas.arcanecodex.registry.ACEntities;
import java.util.List;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** The coven's trench, spout, works, blood door and cage. */
class CovenBlocksTest {
    /**
     * Lays a 13 by 13 stone floor, x and z from -6 to 6, at height y.
     */
    private static void floor(ServerLevel level, int y) {
        for (int x = -6; x <= 6; x++)
            for (int z = -6; z <= 6; z++) level.setBlockAndUpdate(new BlockPos(x, y, z), Blocks.STONE.defaultBlockState());
    }

    @Test
    void wetTrenchSlowsIntrudersNotCultistsAndSpillsOverAnEdge() {
        var level = TestWorld.level();
        var player = TestWorld.player(level, 0.5, 65, 0.5);
        var cultist = ACEntities.ACOLYTE.get().create(level);
        BlockPos pos = new BlockPos(0, 64, 0);
        // FLOW set to EAST, with a second trench one block east and one down, sets up the drop the
        // spill check needs.
        var trench = ACBlocks.COVEN_TRENCH.get().defaultBlockState().setValue(CovenTrenchBlock.FLOW, CovenTrenchBlock.Flow.EAST);
        level.setBlockAndUpdate(pos, trench);
        level.setBlockAndUpdate(pos.east().below(), ACBlocks.COVEN_TRENCH.get().defaultBlockState());

        player.setDeltaMovement(1, 0.5, 1);
        cultist.setDeltaMovement(1, 0.5, 1);
        // stepOn is called directly rather than by moving the entities, so only the block's own
        // logic decides the result.
        trench.getBlock().stepOn(level, pos, trench, player);
        trench.getBlock().stepOn(level, pos, trench, cultist);
        // The player's horizontal motion drops from 1 to 0.82 on x and z while the vertical 0.5
        // stays; the cultist's motion is untouched.
        assertEquals(new Vec3(0.82, 0.5, 0.82), player.getDeltaMovement());
        assertEquals(new Vec3(1, 0.5, 1), cultist.getDeltaMovement());

        // Reporting air as the east neighbour asks the trench to reshape; with its flow toward
        // that open side, SPILL turns on.
        var updated = trench.updateShape(Direction.EAST, Blocks.AIR.defaultBlockState(), level, pos, pos.east());
        assertTrue(updated.getValue(CovenTrenchBlock.SPILL));
    }

    @Test
    void spoutPoursIntoALowerBasinOnTheClient() {
        // No ServerLevel is built in this test, so the mod is started explicitly before the client
        // level is made.
        TestWorld.start();
        Level client = new ClientLevel(Level.OVERWORLD, 1L);
        BlockPos spout = new BlockPos(100, 70, 100);
        var state = ACBlocks.BLOOD_SPOUT.get().defaultBlockState().setValue(BloodSpoutBlock.FACING, Direction.EAST);
        client.setBlock(spout, state, Block.UPDATE_ALL);
        // With nothing below, the target lies out past the east face and lower than the spout;
        // with a basin at 103, 66, 100 it moves to that basin's centre column, x 103.5 and z
        // 100.5.
        assertEquals(new Vec3(102.65, 67.325, 100.5), BloodSpoutBlock.target(client, spout, state));

        client.setBlock(new BlockPos(103, 66, 100), ACBlocks.SUMMONING_BASIN.get().defaultBlockState(), Block.UPDATE_ALL);
        assertEquals(new Vec3(103.5, 67.3125, 100.5), BloodSpoutBlock.target(client, spout, state));
        // Removing the basin again leaves the client level without it once the test ends.
        client.setBlock(new BlockPos(103, 66, 100), Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    @Test
    void spikeTrapArmsStrikesAndSinks() {
        var level = TestWorld.level();
        var player = TestWorld.player(level, 0.5, 65, 0.5);
        BlockPos pos = new BlockPos(0, 64, 0);
        level.setBlockAndUpdate(pos, ACBlocks.SPIKE_TRAP.get().defaultBlockState());
        // The step only arms the trap; the spikes come out after ticks pass, not on the step
        // itself.
        ACBlocks.SPIKE_TRAP.get().stepOn(level, pos, level.getBlockState(pos), player);
        assertTrue(level.getBlockState(pos).getValue(CovenWorks.SpikeTrap.ARMED));

        // Three ticks later the spikes are out, 9 health is gone and slowness applies; after 20
        // more the spikes have sunk.
        TestWorld.tick(level, 3);
        assertTrue(level.getBlockState(pos).getValue(CovenWorks.SpikeTrap.EXTENDED));
        assertEquals(player.getMaxHealth() - 9, player.getHealth());
        assertTrue(player.hasEffect(MobEffects.MOVEMENT_SLOWDOWN));

        TestWorld.tick(level, 20);
        assertFalse(level.getBlockState(pos).getValue(CovenWorks.SpikeTrap.EXTENDED));
    }

    @Test
    void needleSigilChargesFiresAndRecharges() {
        var level = TestWorld.level();
        // The floor gives the player, two blocks east of the sigil, ground to stand on.
        floor(level, 63);
        var player = TestWorld.player(level, 2.5, 64, 0.5);
        BlockPos pos = new BlockPos(0, 64, 0);
        level.setBlockAndUpdate(pos, ACBlocks.NEEDLE_SIGIL.get().defaultBlockState());
        // 11 ticks reach charge 1, 16 more reach charge 2 with the player 7 below max health, and
        // 120 more bring the charge back to 0.
        TestWorld.tick(level, 11);
        assertEquals(1, level.getBlockState(pos).getValue(CovenWorks.NeedleSigil.CHARGE));

        TestWorld.tick(level, 16);
        assertEquals(2, level.getBlockState(pos).getValue(CovenWorks.NeedleSigil.CHARGE));
        assertEquals(player.getMaxHealth() - 7, player.getHealth());

        TestWorld.tick(level, 120);
        assertEquals(0, level.getBlockState(pos).getValue(CovenWorks.NeedleSigil.CHARGE));
    }

    @Test
    void leechPodBleedsWhatIsBelowAndHealsTheCoven() {
        var level = TestWorld.level();
        var player = TestWorld.player(level, 0.5, 64, 0.5);
        var cultist = ACEntities.ACOLYTE.get().create(level);
        cultist.moveTo(5.5, 64, 0.5, 0, 0);
        // Without AI the cultist stays at 5.5, 64, 0.5, five blocks from the pod's column.
        cultist.setNoAi(true);
        level.addFreshEntity(cultist);
        cultist.setHealth(cultist.getMaxHealth() - 5);
        BlockPos pos = new BlockPos(0, 67, 0);
        // The pod hangs at 67 under stone, three blocks above the player at 64.
        level.setBlockAndUpdate(pos.above(), Blocks.STONE.defaultBlockState());
        level.setBlockAndUpdate(pos, ACBlocks.LEECH_POD.get().defaultBlockState());
        TestWorld.tick(level, 11);

        // After 11 ticks the player below has lost 2.5 and is weakened, the cultist has gone from
        // 5 below max to 3 below, a heal of 2, and FED reads 1.
        assertEquals(player.getMaxHealth() - 2.5f, player.getHealth());
        assertTrue(player.hasEffect(MobEffects.WEAKNESS));
        assertEquals(cultist.getMaxHealth() - 3, cultist.getHealth());
        assertEquals(1, level.getBlockState(pos).getValue(CovenWorks.LeechPod.FED));
    }

    @Test
    void bloodDoorFillsAndDissolvesWhenItsRoomFalls() {
        var level = TestWorld.level();
        floor(level, 63);
        BlockPos altar = new BlockPos(0, 64, 0);
        level.setBlockAndUpdate(altar, ACBlocks.SUMMONING_BASIN.get().defaultBlockState());
        // Door cells are offsets from the altar: two stacked cells at 4, 0 and 4, 1, both at z -1.
        List<BlockPos> door = List.of(new BlockPos(4, 0, -1), new BlockPos(4, 1, -1));
        for (BlockPos cell : door) level.setBlockAndUpdate(altar.offset(cell), ACBlocks.BLOOD_DOOR.get().defaultBlockState());
        // The room spans 5..9 on x, 0..2 on y and -3..1 on z relative to the altar, and the single
        // acolyte post at 7, 0, -1 lies inside it.
        var room = new SummoningBasinBlockEntity.Room(new BlockPos(5, 0, -3), new BlockPos(9, 2, 1), 2, door,
                new BlockPos(4, 0, 0), false);
        ((SummoningBasinBlockEntity) level.getBlockEntity(altar)).configure(
                List.of(new SummoningBasinBlockEntity.Post(new BlockPos(7, 0, -1), CultistKind.ACOLYTE, 0)),
                List.of(), List.of(room), 5, 20.0, 3.0);
        TestWorld.player(level, -58.5, 64, 0.5);
        TestWorld.tick(level, 1);
        // Searching 20 blocks around the altar after one tick finds exactly one cultist, the one
        // the post spawned.
        var members = level.getEntitiesOfClass(CultistEntity.class, new AABB(altar).inflate(20), e -> true);
        assertEquals(1, members.size());

        // Killing the room's only defender sets the door going: 10 ticks fill the lower cell to 4,
        // and 20 more clear the upper cell and leave a trench under the lower one.
        members.getFirst().kill();
        TestWorld.tick(level, 10);
        assertEquals(4, level.getBlockState(altar.offset(door.get(0))).getValue(CovenDecor.BloodDoor.FILL));
        TestWorld.tick(level, 20);
        assertTrue(level.getBlockState(altar.offset(door.get(1))).isAir());
        assertTrue(level.getBlockState(altar.offset(door.get(0)).below()).is(ACBlocks.COVEN_TRENCH.get()));
    }

    @Test
    void freeingAPrisonerOpensHerCage() {
        var level = TestWorld.level();
        var player = TestWorld.player(level, 0.5, 64, -3.5);
        BlockPos core = new BlockPos(0, 66, 0);
        level.setBlockAndUpdate(core, ACBlocks.COVEN_CAGE.get().defaultBlockState());
        // CageBars.at takes the offset from the core, the same offset used to place it, here one
        // and zero blocks down on the north side.
        level.setBlockAndUpdate(core.offset(0, -1, -1), CovenDecor.CageBars.at(0, -1, -1));
        level.setBlockAndUpdate(core.offset(0, 0, -1), CovenDecor.CageBars.at(0, 0, -1));
        var prisoner = ACEntities.PRISONER.get().create(level);
        prisoner.moveTo(0.5, 64, 0.5, 0, 0);
        level.addFreshEntity(prisoner);

        // The prisoner stands two blocks below the core; interacting with her as the player turns
        // both bar cells to air.
        prisoner.interact(player, InteractionHand.MAIN_HAND);
        assertTrue(level.getBlockState(core.offset(0, -1, -1)).isAir());
        assertTrue(level.getBlockState(core.offset(0, 0, -1)).isAir());
    }
}
