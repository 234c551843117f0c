/*
 * Block side of the filing shelf. Its twelve slots live in ScrollShelfBlockEntity, and the slot
 * index links that storage to drawerCentre, which maps the index to a drawer face for every
 * particle effect. Filing and taking change the slots only on the server, while both sides check
 * the slot first so that the client reports the same result. Particle colours come from SchoolLook
 * on the stack concerned. On removal the contents drop before the block entity goes, and
 * ShelfWatcher is told afterwards.
 */
package dev.jonas.arcanecodex.block;

import com.mojang.serialization.MapCodec;

import dev.jonas.arcanecodex.util.SchoolLook;
import dev.jonas.arcanecodex.util.Vfx;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A shelf with 12 drawers. Using a storable item files one into the first
 * empty drawer, sneak-using takes back the last filed item, and plain use
 * opens the shelf's menu; comparators read the number of filed items.
 */
public class ScrollShelfBlock extends BaseEntityBlock {

	/**
	 * Rebuilds the block from its properties alone, since the facing lives in block state.
	 */
	public static final MapCodec<ScrollShelfBlock> CODEC = simpleCodec(ScrollShelfBlock::new);

	public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;

	public ScrollShelfBlock(BlockBehaviour.Properties properties) {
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
		// The front faces the placer: a player looking north places a shelf facing south.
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
	protected @NotNull RenderShape getRenderShape(BlockState state) {
		// BaseEntityBlock otherwise renders nothing from the block model.
		return RenderShape.MODEL;
	}

	@Override
	public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		return new ScrollShelfBlockEntity(pos, state);
	}

	@Override
	protected @NotNull ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
									   Player player, InteractionHand hand, BlockHitResult hit) {
		if (!ScrollShelfBlockEntity.isStorable(stack)) {
			// Items the shelf does not store get the default handling.
			return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
		}
		if (!(level.getBlockEntity(pos) instanceof ScrollShelfBlockEntity shelf)) {
			return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
		}
		// A negative slot means every drawer is filled.
		int slot = shelf.firstEmptySlot();
		if (slot < 0) {
			// Returns CONSUME rather than passing on, so a storable item used on a full shelf does
			// not fall through to opening the menu.
			return ItemInteractionResult.CONSUME; // shelf is full
		}
		if (!level.isClientSide) {
			// split(1) takes one item off the held stack and returns it as the copy that gets
			// filed.
			ItemStack filed = stack.split(1);
			shelf.setItem(slot, filed);
			shelf.setChanged();
			level.playSound(null, pos, SoundEvents.BOOK_PUT, SoundSource.BLOCKS, 1.0F, 1.0F);
			filingPuff(level, state, pos, slot, filed, true);
		}
		// SUCCESS on the client so the hand swings, CONSUME on the server.
		return ItemInteractionResult.sidedSuccess(level.isClientSide);
	}

	@Override
	protected @NotNull InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
										Player player, BlockHitResult hit) {
		if (!(level.getBlockEntity(pos) instanceof ScrollShelfBlockEntity shelf)) {
			return InteractionResult.PASS;
		}
		if (player.isSecondaryUseActive()) {
			// Takes from the highest-numbered filled slot, which on a shelf filled in order is the
			// last one filed.
			int slot = shelf.lastOccupiedSlot();
			if (slot < 0) {
				return InteractionResult.CONSUME;
			}
			if (!level.isClientSide) {
				ItemStack taken = shelf.removeItemNoUpdate(slot);
				shelf.setChanged();
				filingPuff(level, state, pos, slot, taken, false);
				if (!player.getInventory().add(taken)) {
					player.drop(taken, false);
				}
				level.playSound(null, pos, SoundEvents.BOOK_PAGE_TURN, SoundSource.BLOCKS, 1.0F, 1.0F);
			}
			return InteractionResult.sidedSuccess(level.isClientSide);
		}
		// The block entity serves as the menu provider, and only the server opens the menu.
		if (!level.isClientSide && player instanceof ServerPlayer serverPlayer) {
			serverPlayer.openMenu(shelf);
		}
		return InteractionResult.sidedSuccess(level.isClientSide);
	}

	@Override
	public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
		// Ambient only, and rare: a glow at one random filed drawer.
		if (random.nextInt(80) != 0) {
			return;
		}
		if (!(level.getBlockEntity(pos) instanceof ScrollShelfBlockEntity shelf) || shelf.occupiedCount() == 0) {
			return;
		}
		// Picks the n-th filled slot at random. Example: with filled slots 2, 5 and 9 and a target
		// of 1, slot 2 post-decrements the target to 0, so slot 5 glows.
		int target = random.nextInt(shelf.occupiedCount());
		for (int slot = 0; slot < ScrollShelfBlockEntity.SLOTS; slot++) {
			ItemStack stack = shelf.getItem(slot);
			if (stack.isEmpty()) {
				continue;
			}
			if (target-- > 0) {
				continue;
			}
			Vec3 at = drawerCentre(state, pos, slot);
			level.addParticle(Vfx.glow(SchoolLook.of(stack).body(), 0.05F, 30),
				at.x, at.y, at.z, 0.0, 0.012, 0.0);
			return;
		}
	}

	/** The centre of a drawer's front face in world coordinates: six drawers
	 *  per row, two rows, turned with the block's facing. */
	public static Vec3 drawerCentre(BlockState state, BlockPos pos, int slot) {
		// Slots 0 to 5 form the top row and slots 6 to 11 the bottom row, each drawer 2/16 wide.
		int column = slot % 6;
		int row = slot / 6;
		// Across runs from -0.3125 for column 0 to 0.3125 for column 5, both measured from the
		// block's centre.
		double across = (3 + column * 2) / 16.0 - 0.5;
		double up = row == 0 ? 11.5 / 16.0 : 4.5 / 16.0;
		double out = 0.34375; // the drawer faces sit 5.5/16 out from the centre
		double dx = 0.0, dz = 0.0;
		Direction facing = state.getValue(FACING);
		// Rotates the offset with the facing. Example: slot 7 facing east is column 1, row 1,
		// which gives dx 0.34375, dz -0.1875 and a height of 4.5/16.
		switch (facing) {
			case NORTH -> { dx = across; dz = -out; }
			case SOUTH -> { dx = -across; dz = out; }
			case EAST -> { dx = out; dz = across; }
			case WEST -> { dx = -out; dz = -across; }
			default -> { }
		}
		return new Vec3(pos.getX() + 0.5 + dx, pos.getY() + up, pos.getZ() + 0.5 + dz);
	}

	/** A small puff of particles at a drawer, in the colours of the filed item. */
	private static void filingPuff(Level level, BlockState state, BlockPos pos, int slot, ItemStack stack, boolean incoming) {
		// The cast supplies sendParticles, which ServerLevel has and Level lacks; any other level
		// returns early.
		if (!(level instanceof ServerLevel server)) {
			return;
		}
		Vec3 at = drawerCentre(state, pos, slot);
		Vfx.Palette palette = SchoolLook.of(stack);
		server.sendParticles(Vfx.glow(palette.core(), 0.07F, 12), at.x, at.y, at.z,
			4, 0.05, 0.04, 0.05, 0.0);
		// Filing sends six sparks and taking back sends three.
		server.sendParticles(Vfx.spark(palette.body(), 0.05F, 10), at.x, at.y, at.z,
			incoming ? 6 : 3, 0.04, 0.03, 0.04, 0.01);
	}

	@Override
	protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
		// Skips pure state changes such as turning, which keep the same block and its contents.
		if (!state.is(newState.getBlock())) {
			if (level.getBlockEntity(pos) instanceof ScrollShelfBlockEntity shelf) {
				// Drops happen before super.onRemove, which clears the block entity holding them.
				Containers.dropContents(level, pos, shelf);
			}
			super.onRemove(state, level, pos, newState, moved);
			ShelfWatcher.shelfChanged(level, pos);
		}
	}

	@Override
	protected boolean hasAnalogOutputSignal(BlockState state) {
		return true;
	}

	@Override
	protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos) {
		// With at most 12 filled slots the signal stays within 0 to 12, and a missing block entity
		// gives 0.
		return level.getBlockEntity(pos) instanceof ScrollShelfBlockEntity shelf ? shelf.occupiedCount() : 0;
	}
}
