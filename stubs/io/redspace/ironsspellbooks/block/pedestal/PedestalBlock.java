// Stand-in for the spell framework (Iron's Spellbooks): the pedestal block the mod's rituals are built from.
package io.redspace.ironsspellbooks.block.pedestal;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** Holds a {@link PedestalTile}: a right-click with an item lays one on the empty pedestal, an empty hand takes it back. */
public class PedestalBlock extends BaseEntityBlock {
    /**
     * A right-click with an item on an empty pedestal moves one item from the hand onto it,
     * because split(1) shrinks the hand stack by one. An empty hand on a filled pedestal puts the
     * held item into the player's inventory and clears the pedestal. Every other case passes the
     * click on.
     */
    public static final MapCodec<PedestalBlock> CODEC = simpleCodec(PedestalBlock::new);

    public PedestalBlock(BlockBehaviour.Properties properties) { super(properties); }

    @Override
    protected MapCodec<PedestalBlock> codec() { return CODEC; }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new PedestalTile(pos, state); }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        if (!(level.getBlockEntity(pos) instanceof PedestalTile pedestal) || !pedestal.getHeldItem().isEmpty()) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        pedestal.setHeldItem(stack.split(1));
        return ItemInteractionResult.CONSUME;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!(level.getBlockEntity(pos) instanceof PedestalTile pedestal) || pedestal.getHeldItem().isEmpty()) {
            return InteractionResult.PASS;
        }
        player.getInventory().add(pedestal.getHeldItem());
        pedestal.setHeldItem(ItemStack.EMPTY);
        return InteractionResult.CONSUME;
    }
}
