// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Where and how a block is being placed. */
public class BlockPlaceContext {
    private final Level level;
    private final Player player;
    private final InteractionHand hand;
    private final ItemStack stack;
    private final BlockPos clickedPos;
    private final Direction clickedFace;
    private final Direction horizontalDirection;

    /** Stand-in constructor: the horizontal direction is the one the placer faces. */
    public BlockPlaceContext(Level level, Player player, InteractionHand hand, ItemStack stack, BlockPos clickedPos,
                             Direction clickedFace, Direction horizontalDirection) {
        this.level = level;
        this.player = player;
        this.hand = hand;
        this.stack = stack;
        this.clickedPos = clickedPos;
        this.clickedFace = clickedFace;
        this.horizontalDirection = horizontalDirection;
    }

    public Level getLevel() { return level; }
    public ItemStack getItemInHand() { return stack; }
    public Direction getHorizontalDirection() { return horizontalDirection; }
}
