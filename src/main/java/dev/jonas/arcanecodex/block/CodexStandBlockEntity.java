/*
 * Holds client-side animation state for a stand that opens a book when a player comes near, and
 * acts as the menu provider for the stand's menu. Each call to clientTick saves the previous
 * values, pushes the spread toward open or shut, random-walks an integer flip target and eases the
 * page angle toward it through a damped velocity. The public current and previous fields keep the
 * last two ticks' values for readers.
 */
package dev.jonas.arcanecodex.block;

import dev.jonas.arcanecodex.inventory.CodexStandMenu;
import dev.jonas.arcanecodex.registry.ACBlockEntities;

import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Tick-animates a small book opening and gently flipping its pages while a
 * player is near, and opens a {@link CodexStandMenu}.
 */
public class CodexStandBlockEntity extends BlockEntity implements MenuProvider {

    /**
     * One generator shared by every stand and used only by clientTick.
     */
    private static final Random RANDOM = new Random();

    /** Range of the open-book animation. */
    public static final double BOOK_OPEN_DISTANCE = 5.0D;

    /**
     * Kept in [0, 1]; at 0.1 per tick the book goes from shut to fully open in ten ticks.
     */
    public float bookSpread;
    public float bookSpreadPrev;
    public float pageFlip;
    public float pageFlipPrev;
    private float flipTarget;
    private float flipVelocity;

    public CodexStandBlockEntity(BlockPos pos, BlockState state) {
        super(ACBlockEntities.CODEX_STAND.get(), pos, state);
    }

    public static void clientTick(Level level, BlockPos pos, BlockState state, CodexStandBlockEntity be) {
        be.bookSpreadPrev = be.bookSpread;

        Player nearest = level.getNearestPlayer(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, BOOK_OPEN_DISTANCE, false);
        if (nearest != null) {
            be.bookSpread += 0.1f;
            // Occasionally re-target the flip so the page can sweep left and right.
            if (be.bookSpread < 0.5f || RANDOM.nextInt(40) == 0) {
                // Each re-target moves the target by -3 to 3 whole steps. This happens on every
                // tick while the book is under half open, and otherwise with a 1 in 40 chance.
                be.flipTarget += RANDOM.nextInt(4) - RANDOM.nextInt(4);
            }
        } else {
            be.bookSpread -= 0.1f;
        }
        be.bookSpread = Mth.clamp(be.bookSpread, 0.0f, 1.0f);

        be.pageFlipPrev = be.pageFlip;
        // Example: a target of 3 with the page at 0 gives 1.2, which is clamped to 0.2. From rest
        // the velocity then becomes 0.18, so the page creeps rather than jumps.
        float flipDelta = Mth.clamp((be.flipTarget - be.pageFlip) * 0.4f, -0.2f, 0.2f);
        be.flipVelocity += (flipDelta - be.flipVelocity) * 0.9f;
        be.pageFlip += be.flipVelocity;
    }

    @Override
    public @NotNull Component getDisplayName() {
        return Component.translatable("container.arcanecodex.codex_stand");
    }

    @Override
    public @Nullable AbstractContainerMenu createMenu(int containerId, @NotNull Inventory inventory, @NotNull Player player) {
        return new CodexStandMenu(containerId, inventory, this.worldPosition);
    }
}
