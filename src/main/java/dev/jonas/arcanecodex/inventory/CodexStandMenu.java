package dev.jonas.arcanecodex.inventory;

import dev.jonas.arcanecodex.block.CodexStandBlock;
import dev.jonas.arcanecodex.block.ScrollShelfBlockEntity;
import dev.jonas.arcanecodex.block.ShelfEntry;
import dev.jonas.arcanecodex.block.ShelfNetwork;
import dev.jonas.arcanecodex.network.ShelfIndexPayload;
import dev.jonas.arcanecodex.registry.ACMenus;
import dev.jonas.arcanecodex.util.SchoolLook;
import dev.jonas.arcanecodex.util.Vfx;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.NotNull;

/**
 * The codex stand, as a menu with no slots. The codex holds nothing; the shelves linked to it do, and the client is
 * sent an index of what is on them.
 * <p>
 * A locate request only acts while the stand is still a codex and the player still in reach, and only on a shelf
 * linked to this stand ({@link ShelfNetwork#linked}). There are no item slots, so shift-click is inert.
 */
public class CodexStandMenu extends AbstractContainerMenu {

    private final BlockPos standPos;

    /** Server side: opened on the stand the player right-clicked. */
    public CodexStandMenu(int containerId, Inventory playerInventory, BlockPos standPos) {
        super(ACMenus.CODEX_STAND.get(), containerId);
        // No slots are added; the menu only carries the stand position.
        this.standPos = standPos;
    }

    /** Client side: decodes the stand position from the open-screen packet. */
    public CodexStandMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf buffer) {
        // Reads the position the server wrote when it opened the screen, which must be the first
        // value in the buffer.
        this(containerId, playerInventory, buffer.readBlockPos());
    }

    public BlockPos standPos() {
        return standPos;
    }

    /* ------------------------------------------------------------------ index */

    /** Sends {@code target} the index of everything on the stand's shelf network. */
    public void sendIndex(ServerPlayer target) {
        List<ShelfEntry> entries = ShelfNetwork.index(target.level(), standPos);
        PacketDistributor.sendToPlayer(target, new ShelfIndexPayload(entries));
    }

    /* ----------------------------------------------------------------- locate */

    /**
     * Draws, for {@code requester} only, a thread of particles from the stand across to {@code shelfPos}. Sparks pace
     * it out, the shelf's frame then lights up, and a chime plays.
     *
     * @param shelfPos the shelf to point out
     * @param slot     the slot on it whose school colours the effect
     */
    public void locate(ServerPlayer requester, BlockPos shelfPos, int slot) {
        // This runs on a client request, so reach and the stand are checked again. A shelf
        // position not linked to this stand is ignored.
        if (!stillValid(requester) || !ShelfNetwork.linked(standPos, shelfPos)) {
            return;
        }
        // The shelf may have been broken or replaced since the index was sent.
        if (!(requester.level() instanceof ServerLevel level)
                || !(level.getBlockEntity(shelfPos) instanceof ScrollShelfBlockEntity shelf)) {
            return;
        }
        // The slot comes from the client; an index outside the shelf does nothing.
        if (slot < 0 || slot >= shelf.getContainerSize()) {
            return;
        }
        Vfx.Palette palette = SchoolLook.of(shelf.getItem(slot));

        Vec3 from = Vec3.atCenterOf(standPos).add(0, 0.4, 0);
        Vec3 to = Vec3.atCenterOf(shelfPos);

        // A sigil above the stand, seen only by the requester.
        level.sendParticles(requester, Vfx.sigil(palette.core(), 0.5F, 14), true,
                from.x, from.y, from.z, 1, 0.0, 0.0, 0.0, 0.0);
        // With a null player the sound is heard by everyone nearby, unlike the particles, which
        // only the requester sees.
        level.playSound(null, standPos, SoundEvents.BOOK_PAGE_TURN, SoundSource.BLOCKS, 0.7F, 1.6F);

        // The thread: a mote walks from the stand to the shelf, and the trail it leaves is the thread.
        for (int step = 1; step <= 5; step++) {
            // t runs 0.2, 0.4, … 1.0 at ticks 2, 4, … 10, so the last mote lands on the shelf
            // centre.
            double t = step / 5.0;
            Vfx.after(level, step * 2, () -> {
                // These tasks run later, by which time the player may have left.
                if (!requester.hasDisconnected()) {
                    Vec3 at = from.add(to.subtract(from).scale(t));
                    level.sendParticles(requester, Vfx.glow(palette.core(), 0.1F, 8), true,
                            at.x, at.y, at.z, 2, 0.02, 0.02, 0.02, 0.0);
                }
            });
        }
        // Then the shelf's own frame pulses, fainter each time.
        for (int pulse = 0; pulse < 3; pulse++) {
            // Pulses at ticks 12, 20 and 28, with scales 0.075, 0.057 and 0.039.
            float scale = 0.075F - pulse * 0.018F;
            Vfx.after(level, 12 + pulse * 8, () -> {
                // Checked again because the shelf may have been broken during the delay.
                if (!requester.hasDisconnected()
                        && level.getBlockEntity(shelfPos) instanceof ScrollShelfBlockEntity) {
                    cage(level, requester, shelfPos, palette.body(), scale);
                }
            });
        }
        // The chime sounds on the first pulse, two ticks after the thread reaches the shelf.
        Vfx.after(level, 12, () -> {
            if (!requester.hasDisconnected()) {
                level.playSound(null, shelfPos, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS, 0.8F, 1.5F);
            }
        });
    }

    /**
     * Outlines the block's 12 edges. For each axis there are 4 edges at corners (a, b), with motes
     * at 1/4, 1/2 and 3/4, so 36 motes per pulse and none on the corners themselves.
     */
    private static void cage(ServerLevel level, ServerPlayer to, BlockPos pos, int rgb, float scale) {
        for (int i = 1; i <= 3; i++) {
            double t = i / 4.0;
            for (int corner = 0; corner < 4; corner++) {
                double a = (corner & 1) == 0 ? 0 : 1;
                double b = (corner & 2) == 0 ? 0 : 1;
                ParticleOptions mote = Vfx.glow(rgb, scale, 18);
                level.sendParticles(to, mote, true, pos.getX() + a, pos.getY() + t, pos.getZ() + b,
                        1, 0, 0, 0, 0.0);
                level.sendParticles(to, mote, true, pos.getX() + t, pos.getY() + a, pos.getZ() + b,
                        1, 0, 0, 0, 0.0);
                level.sendParticles(to, mote, true, pos.getX() + a, pos.getY() + b, pos.getZ() + t,
                        1, 0, 0, 0, 0.0);
            }
        }
    }

    /* ------------------------------------------------------------------ menu */

    @Override
    public @NotNull ItemStack quickMoveStack(@NotNull Player player, int index) {
        // With no slots there is nothing to move; returning EMPTY ends the shift-click loop at
        // once.
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(@NotNull Player player) {
        // The menu closes if the stand is broken or replaced, or if the player is more than 8
        // blocks (64 squared) from its centre.
        return player.level().getBlockState(standPos).getBlock() instanceof CodexStandBlock
                && player.distanceToSqr(
                standPos.getX() + 0.5, standPos.getY() + 0.5, standPos.getZ() + 0.5) <= 64.0;
    }
}
