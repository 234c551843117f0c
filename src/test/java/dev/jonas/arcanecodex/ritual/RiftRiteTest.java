package dev.jonas.arcanecodex.ritual;

import static org.junit.jupiter.api.Assertions.assertEquals;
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
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** Job 32: the rift ritual runs its controller, opens a rift to the keyed dimension, and an Ender Rune closes it. */
class RiftRiteTest {
    @Test
    void controllerOpensRiftThatCarriesToKeyedDimensionUntilRuneClosesIt() {
        Altar altar = new Altar("rift").lay(Items.CRYING_OBSIDIAN, RiftRitual.OFFERINGS);
        // A nether whose border pins every landing roll to the column x = z = 0, with ground there.
        ServerLevel nether = new ServerLevel(altar.level.getServer(), Level.NETHER, 7L);
        nether.getWorldBorder().setSize(32);
        nether.setBlockAndUpdate(new BlockPos(0, 64, 0), Blocks.STONE.defaultBlockState());

        altar.click(Altar.arcane());
        altar.tick(1);
        assertEquals(1, altar.all(RitualControllerEntity.class).size());
        altar.tick(260);
        assertTrue(altar.all(RitualControllerEntity.class).isEmpty());
        RiftEntity rift = altar.all(RiftEntity.class).get(0);
        assertEquals(Level.NETHER, rift.targetDimension());

        altar.tick(RiftEntity.OPENING_TICKS);
        altar.caster.moveTo(0.5, 65.5, 0.5, 0, 0);
        altar.tick(1);
        assertSame(nether, altar.caster.level());
        assertEquals(new Vec3(0.5, 65, 0.5), altar.caster.position());

        altar.level.addFreshEntity(new ItemEntity(altar.level, rift.getX(), rift.getY(), rift.getZ(),
                new ItemStack(io.redspace.ironsspellbooks.registries.ItemRegistry.ENDER_RUNE.get())));
        altar.tick(1);
        assertTrue(rift.isClosing());
        altar.tick(RiftEntity.CLOSING_TICKS);
        assertTrue(rift.isRemoved());
    }
}
