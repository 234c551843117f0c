package dev.jonas.arcanecodex.ritual;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.jonas.arcanecodex.entity.RiftEntity;
import dev.jonas.arcanecodex.entity.RitualControllerEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** The rift ritual runs its controller, opens a rift to the keyed dimension, and an Ender Rune closes it. */
class RiftRiteTest {
    @Test
    void controllerOpensRiftThatCarriesToKeyedDimensionUntilRuneClosesIt() {
        // Lit at x = 8000, the rift rolls around x = 1000 in the nether (1/8), never past x = 2400. The
        // nether's border pulls every such roll onto its west column x = 2992, where there is ground.
        Altar altar = new Altar(new BlockPos(8000, 64, 0), "rift").lay(Items.CRYING_OBSIDIAN, RiftRitual.OFFERINGS);
        ServerLevel nether = new ServerLevel(altar.level.getServer(), Level.NETHER, 7L);
        nether.getWorldBorder().setCenter(3000, 0);
        nether.getWorldBorder().setSize(48);
        for (int z = -8; z <= 8; z++) {
            nether.setBlockAndUpdate(new BlockPos(2992, 64, z), Blocks.STONE.defaultBlockState());
        }

        altar.click(Altar.arcane());
        altar.tick(1);
        assertEquals(1, altar.all(RitualControllerEntity.class).size());
        altar.tick(260);
        assertTrue(altar.all(RitualControllerEntity.class).isEmpty());
        RiftEntity rift = altar.all(RiftEntity.class).get(0);
        assertEquals(Level.NETHER, rift.targetDimension());

        altar.tick(RiftEntity.OPENING_TICKS);
        altar.caster.moveTo(8000.5, 65.5, 0.5, 0, 0);
        altar.tick(1);
        assertSame(nether, altar.caster.level());
        assertFalse(altar.level.players().contains(altar.caster), "the caster has left the overworld");
        assertEquals(2992.5, altar.caster.getX());
        assertEquals(65, altar.caster.getY());

        altar.level.addFreshEntity(new ItemEntity(altar.level, rift.getX(), rift.getY(), rift.getZ(),
                new ItemStack(io.redspace.ironsspellbooks.registries.ItemRegistry.ENDER_RUNE.get())));
        altar.tick(1);
        assertTrue(rift.isClosing());
        altar.tick(RiftEntity.CLOSING_TICKS);
        assertTrue(rift.isRemoved());
    }
}
