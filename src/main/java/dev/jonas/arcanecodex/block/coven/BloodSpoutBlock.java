/*
 * Gives a horizontally facing block a client-only ticker that sprays blood particles in an arc.
 * The arc starts at lip(), a point on the facing side of the block, and ends at target(). target()
 * aims at a summoning basin that sits lower than the spout, or else at a spot three blocks down.
 * Placement sets FACING, and lip, target and the velocity math all read FACING. The inner Entity
 * holds no data; it exists so that getTicker has a block entity to run pour on.
 */
package dev.jonas.arcanecodex.block.coven;

import com.mojang.serialization.MapCodec;

import dev.jonas.arcanecodex.block.SummoningBasinBlockEntity;
import dev.jonas.arcanecodex.particle.BloodOptions;
import dev.jonas.arcanecodex.registry.ACBlockEntities;
import dev.jonas.arcanecodex.registry.ACSounds;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/** Decorative blood spout; on the client it pours blood particles toward the nearest summoning basin below. */
public class BloodSpoutBlock extends HorizontalDirectionalBlock implements EntityBlock {

    public static final MapCodec<BloodSpoutBlock> CODEC = simpleCodec(BloodSpoutBlock::new);

    /**
     * Full block width and 11 of 16 pixels tall.
     */
    private static final VoxelShape SHAPE = Block.box(0, 0, 0, 16, 11, 16);
    /**
     * RGB components in the 0 to 1 range, passed as the colour of both the splat and the drop
     * particles.
     */
    private static final Vector3f BLOOD = new Vector3f(0.74f, 0.09f, 0.16f);

    public BloodSpoutBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // North is only a fallback; getStateForPlacement replaces it with the placer's horizontal
        // direction.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected @NotNull MapCodec<? extends HorizontalDirectionalBlock> codec() { return CODEC; }

    @Override
    protected void createBlockStateDefinition(StateDefinition.@NotNull Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public @Nullable BlockState getStateForPlacement(@NotNull BlockPlaceContext context) {
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection());
    }

    @Override
    protected @NotNull VoxelShape getShape(@NotNull BlockState state, @NotNull BlockGetter level,
                                           @NotNull BlockPos pos, @NotNull CollisionContext ctx) {
        return SHAPE;
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(@NotNull BlockPos pos, @NotNull BlockState state) {
        return new Entity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(
            @NotNull Level level, @NotNull BlockState state, @NotNull BlockEntityType<T> type) {
        // The server gets no ticker, so the block never ticks there; the type check keeps the
        // lambda off other block entity types.
        return level.isClientSide && type == ACBlockEntities.BLOOD_SPOUT.get()
                ? (l, pos, s, be) -> pour(l, pos, s)
                : null;
    }

    /** Point on the facing side where the blood leaves the spout. */
    public static Vec3 lip(BlockPos pos, BlockState state) {
        Direction facing = state.getValue(FACING);
        // Example: facing east with pos (10,64,5) gives bottom centre (10.5,64,5.5), so the lip is
        // (11.45, 64.325, 5.5), nearly at the east face.
        return Vec3.atBottomCenterOf(pos).add(facing.getStepX() * 0.95, 0.3 + 0.025, facing.getStepZ() * 0.95);
    }

    /** Where the falling blood lands: above the nearest basin lower than the spout, else three blocks below the lip. */
    public static Vec3 target(Level level, BlockPos pos, BlockState state) {
        Direction facing = state.getValue(FACING);
        BlockPos basin = SummoningBasinBlockEntity.clientNearestBasin(pos, 12);
        // Only a basin strictly lower than the spout counts; a basin at the same height or above
        // falls through to the fallback.
        if (basin != null && basin.getY() < pos.getY()) {
            // Centred on the basin block and 1.3125 above its base.
            return new Vec3(basin.getX() + 0.5, basin.getY() + 1 + 0.25 + 0.0625, basin.getZ() + 0.5);
        }
        // Fallback lands 1.2 further out along the facing and 3 blocks below the lip.
        return lip(pos, state).add(facing.getStepX() * 1.2, -3, facing.getStepZ() * 1.2);
    }

    private static void pour(Level level, BlockPos pos, BlockState state) {
        RandomSource random = level.random;
        Vec3 lip = lip(pos, state);
        // Both points are recomputed on every client tick, so each tick queries the basin again.
        Vec3 target = target(level, pos, state);

        // Occasional splat at the landing spot.
        if (random.nextInt(3) == 0) {
            // Fires on about one tick in three, jittered up to 0.15 either side of the target on x
            // and z.
            level.addParticle(new BloodOptions.Splat(BLOOD, 0.7f + random.nextFloat() * 0.4f, 0),
                    target.x + (random.nextDouble() - 0.5) * 0.3, target.y + 0.02, target.z + (random.nextDouble() - 0.5) * 0.3,
                    0, 0, 0);
        }

        // Initial velocity solves the parabola from lip to target over `ticks` ticks
        // at 0.036/tick² downward acceleration.
        Vec3 span = target.subtract(lip);
        // The bound is re-rolled on each check, but i is already 1 at the second check, so the
        // loop emits at most one drop, with a one-in-two chance per tick.
        for (int i = 0; i < (random.nextInt(2) == 0 ? 1 : 0); i++) {
            int ticks = 11 + random.nextInt(4);
            double gravity = 0.036;
            double vx = span.x / ticks + (random.nextDouble() - 0.5) * 0.01;
            double vz = span.z / ticks + (random.nextDouble() - 0.5) * 0.01;
            // Solving span.y = vy*t - g*t²/2 for vy. Example: span.y = -3 and ticks = 12 give (-3
            // + 2.592)/12 ≈ -0.034.
            double vy = (span.y + 0.5 * gravity * ticks * ticks) / ticks;
            level.addParticle(new BloodOptions.Drop(BLOOD, 0.9f + random.nextFloat() * 0.5f, ticks + 8),
                    lip.x + (random.nextDouble() - 0.5) * 0.15, lip.y, lip.z + (random.nextDouble() - 0.5) * 0.15,
                    vx, vy, vz);
        }

        // About one tick in fifty plays the flow sound, with pitch between 0.8 and 1.1.
        if (random.nextInt(50) == 0) {
            level.playLocalSound(pos, ACSounds.BLOOD_FLOW.get(), SoundSource.BLOCKS, 0.6f, 0.8f + random.nextFloat() * 0.3f, false);
        }
    }

    /** {@link ACBlockEntities#BLOOD_SPOUT}. */
    public static class Entity extends BlockEntity {
        public Entity(BlockPos pos, BlockState state) {
            super(ACBlockEntities.BLOOD_SPOUT.get(), pos, state);
        }
    }
}
