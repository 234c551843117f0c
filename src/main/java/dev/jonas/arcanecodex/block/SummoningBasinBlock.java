/*
 * Supplies the basin block, which has a single state and a fixed 12-pixel shape, and is drawn by
 * its block model. Placing it creates a SummoningBasinBlockEntity at that position, and on the
 * server each tick of that entity goes to SummoningBasinBlockEntity.serverTick.
 */
package dev.jonas.arcanecodex.block;

import com.mojang.serialization.MapCodec;

import dev.jonas.arcanecodex.registry.ACBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The coven's summoning basin: the altar its blood runs to. All of its behaviour lives in
 * {@link SummoningBasinBlockEntity}, which the server ticks.
 */
public class SummoningBasinBlock extends BaseEntityBlock {

    /**
     * The codec is built from the one-argument constructor, so the block carries nothing beyond
     * its Properties.
     */
    public static final MapCodec<SummoningBasinBlock> CODEC = simpleCodec(SummoningBasinBlock::new);

    /** A low, wide basin, 12 pixels tall. */
    private static final VoxelShape SHAPE = box(0, 0, 0, 16, 12, 16);

    /**
     * No state properties are registered, so every basin has the same single state.
     */
    public SummoningBasinBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected @NotNull MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected @NotNull VoxelShape getShape(@NotNull BlockState state, @NotNull BlockGetter level,
                                           @NotNull BlockPos pos, @NotNull CollisionContext context) {
        // Every state and context gets this one box, and the block's collision shape falls back to
        // it.
        return SHAPE;
    }

    @Override
    protected @NotNull RenderShape getRenderShape(BlockState state) {
        // Overrides BaseEntityBlock's invisible default so the block model is drawn.
        return RenderShape.MODEL;
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new SummoningBasinBlockEntity(pos, state);
    }

    /**
     * The type check guards the cast in the lambda, and the client gets null, so it never ticks
     * the basin.
     */
    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(
            @NotNull Level level, @NotNull BlockState state, @NotNull BlockEntityType<T> type) {
        // The rooms, the blood and the summoning run on the server only.
        return !level.isClientSide && type == ACBlockEntities.SUMMONING_BASIN.get()
                ? (l, pos, s, be) -> SummoningBasinBlockEntity.serverTick(l, pos, s, (SummoningBasinBlockEntity) be)
                : null;
    }
}
