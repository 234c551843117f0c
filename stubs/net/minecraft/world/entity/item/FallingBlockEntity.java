// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.world.entity.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** A falling block: its state and flags; moves by its motion under gravity, no landing simulation. */
public class FallingBlockEntity extends Entity {
    private BlockState blockState = Blocks.AIR.defaultBlockState();
    public int time;
    public boolean dropItem = true;
    private boolean hurtEntities;

    public FallingBlockEntity(EntityType<? extends FallingBlockEntity> type, Level level) { super(type, level); }

    /** Turns the block at pos into a falling entity (the block becomes air). */
    public static FallingBlockEntity fall(Level level, BlockPos pos, BlockState state) {
        FallingBlockEntity e = new FallingBlockEntity(EntityType.FALLING_BLOCK, level);
        e.blockState = state;
        e.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        e.setOldPosAndRot();
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        level.addFreshEntity(e);
        return e;
    }

    public BlockState getBlockState() { return blockState; }
    public void setHurtsEntities(float damagePerDistance, int maxDamage) { this.hurtEntities = true; }

    @Override protected double getDefaultGravity() { return 0.04; }

    @Override
    public void tick() {
        time++;
        super.tick();
        applyGravity();
        move(net.minecraft.world.entity.MoverType.SELF, getDeltaMovement());
        if (time > 600 && !level().isClientSide) discard();
    }
}
