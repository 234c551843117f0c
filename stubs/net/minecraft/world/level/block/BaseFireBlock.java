// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class BaseFireBlock extends Block {
    public BaseFireBlock(BlockBehaviour.Properties properties) { super(properties); }

    /** Soul fire above soul soil, plain fire elsewhere. */
    public static BlockState getState(BlockGetter level, BlockPos pos) {
        return level.getBlockState(pos.below()).is(Blocks.SOUL_SOIL)
                ? Blocks.SOUL_FIRE.defaultBlockState() : Blocks.FIRE.defaultBlockState();
    }
}
