package dev.jonas.arcanecodex.block;

import com.mojang.serialization.MapCodec;

import dev.jonas.arcanecodex.inventory.CodexStandMenu;
import dev.jonas.arcanecodex.registry.ACBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A lectern-like stand holding an open codex. Using it opens the {@link CodexStandMenu} for the
 * stand and sends the player the index of the scroll shelves around it; on the client the book
 * opens and flips its pages while a player is near ({@link CodexStandBlockEntity#clientTick}).
 */
public class CodexStandBlock extends BaseEntityBlock {

    public static final MapCodec<CodexStandBlock> CODEC = simpleCodec(CodexStandBlock::new);

    public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;

    /** A lectern's footprint: a base and a post, 14 pixels tall. */
    private static final VoxelShape SHAPE = box(2, 0, 2, 14, 14, 14);

    public CodexStandBlock(BlockBehaviour.Properties properties) {
        super(properties);
        this.registerDefaultState(this.stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected @NotNull MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        // The open book faces the player who placed it.
        return this.defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected @NotNull BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected @NotNull BlockState mirror(BlockState state, Mirror mirror) {
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    protected @NotNull VoxelShape getShape(@NotNull BlockState state, @NotNull BlockGetter level,
                                           @NotNull BlockPos pos, @NotNull CollisionContext context) {
        return SHAPE;
    }

    @Override
    protected @NotNull RenderShape getRenderShape(BlockState state) {
        // BaseEntityBlock renders nothing by default; the stand has a block model, the book is
        // drawn by its renderer.
        return RenderShape.MODEL;
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CodexStandBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(
            @NotNull Level level, @NotNull BlockState state, @NotNull BlockEntityType<T> type) {
        // Only the client animates the book; the server has nothing to tick.
        return level.isClientSide && type == ACBlockEntities.CODEX_STAND.get()
                ? (l, pos, s, be) -> CodexStandBlockEntity.clientTick(l, pos, s, (CodexStandBlockEntity) be)
                : null;
    }

    @Override
    protected @NotNull InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                                        Player player, BlockHitResult hit) {
        if (!(level.getBlockEntity(pos) instanceof CodexStandBlockEntity stand)) {
            return InteractionResult.PASS;
        }
        // The menu opens on the server; the stand position goes first in the buffer, as
        // CodexStandMenu's client constructor reads it.
        if (!level.isClientSide && player instanceof ServerPlayer serverPlayer) {
            serverPlayer.openMenu(stand, buf -> buf.writeBlockPos(pos));
            if (serverPlayer.containerMenu instanceof CodexStandMenu menu) {
                menu.sendIndex(serverPlayer);
            }
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
