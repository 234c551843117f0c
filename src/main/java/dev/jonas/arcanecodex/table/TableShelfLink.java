package dev.jonas.arcanecodex.table;

import dev.jonas.arcanecodex.block.ScrollShelfBlockEntity;
import dev.jonas.arcanecodex.block.ShelfEntry;
import dev.jonas.arcanecodex.block.ShelfNetwork;
import dev.jonas.arcanecodex.mixin.InscriptionTableMenuAccessor;
import dev.jonas.arcanecodex.network.ShelfIndexPayload;
import dev.jonas.arcanecodex.util.SchoolLook;
import dev.jonas.arcanecodex.util.Vfx;

import io.redspace.ironsspellbooks.gui.inscription_table.InscriptionTableMenu;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerContainerEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Connects an Inscription Table to the scroll shelves linked to it.
 *
 * <p>While a player is using a table, we ship them the current linked-shelf index. When they click a
 * shelf entry, we re-check the link on the server and move one scroll between the shelf slot and their
 * carried stack; a click that no longer matches the shelf resends the index instead.
 */
@EventBusSubscriber(modid = "arcanecodex")
public final class TableShelfLink {

    private TableShelfLink() {
        throw new AssertionError("no instances");
    }

    /**
     * Empty when the menu's container access holds no level and position, so every caller here
     * then does nothing or resyncs.
     */
    public static java.util.Optional<BlockPos> tablePos(InscriptionTableMenu menu) {
        return ((InscriptionTableMenuAccessor) menu).arcanecodex$access()
                .evaluate((level, pos) -> pos);
    }

    @SubscribeEvent
    public static void onOpen(PlayerContainerEvent.Open event) {
        // Only a server player can be sent the index packet.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!(event.getContainer() instanceof InscriptionTableMenu menu)) return;
        tablePos(menu).ifPresent(pos -> sendIndex(player, pos));
    }

    public static void sendIndex(ServerPlayer player, BlockPos centre) {
        List<ShelfEntry> entries = ShelfNetwork.index(player.level(), centre);
        PacketDistributor.sendToPlayer(player, new ShelfIndexPayload(entries));
    }

    public static void refresh(ServerPlayer player) {
        if (!(player.containerMenu instanceof InscriptionTableMenu menu)) return;
        tablePos(menu).ifPresent(pos -> sendIndex(player, pos));
    }

    /** Server side of a collect/return click. {@code expected} invalidates racing removals. */
    public static void click(ServerPlayer player, BlockPos shelfPos, int slot, ItemStack expected) {
        if (!(player.containerMenu instanceof InscriptionTableMenu menu)) return;
        var tablePos = tablePos(menu);
        // The client's index may be stale, so the link is checked again on the server. Any
        // mismatch resends the index instead of moving items.
        if (tablePos.isEmpty() || !ShelfNetwork.linked(tablePos.get(), shelfPos)) {
            refresh(player);
            return;
        }
        if (!(player.level().getBlockEntity(shelfPos) instanceof ScrollShelfBlockEntity shelf)) {
            refresh(player);
            return;
        }
        // An out-of-range slot is rejected before getItem so it resyncs instead of failing.
        if (slot < 0 || slot >= shelf.getContainerSize()) { refresh(player); return; }
        ItemStack inDrawer = shelf.getItem(slot);
        // If the slot no longer holds what the client saw, for example because another player took
        // it first, nothing moves.
        if (!ItemStack.isSameItemSameComponents(inDrawer, expected)) { refresh(player); return; }

        ItemStack carried = menu.getCarried();
        boolean collecting = carried.isEmpty(); // travel drawer to table
        // An empty cursor on an empty slot has nothing to move and needs no resync.
        if (collecting && inDrawer.isEmpty()) return;
        // A carried stack the shelf won't store is ignored without a resync.
        if (!collecting && !ScrollShelfBlockEntity.isStorable(carried)) return;

        // Split only after validation so an invalid click cannot destroy the carried stack.
        ItemStack toDrawer = collecting ? ItemStack.EMPTY : carried.split(1);
        // Copied before setItem so the outgoing stack survives the slot being replaced.
        ItemStack out = inDrawer.copy();
        shelf.setItem(slot, toDrawer);
        shelf.setChanged();
        if (!out.isEmpty()) {
            // The old stack goes to the cursor if the split emptied it, otherwise to the inventory.
            if (carried.isEmpty()) menu.setCarried(out);
            else if (!player.getInventory().add(out)) player.drop(out, false);
        }
        // Sends the changed cursor to the client.
        menu.broadcastChanges();

        // Colours come from whatever left the shelf, or else from the scroll just stored.
        Vfx.Palette p = SchoolLook.of(out.isEmpty() ? toDrawer : out);
        // The seam runs shelf to table whenever the shelf gave something out, including a swap.
        travel(player, shelfPos, tablePos.get(), p, !out.isEmpty());
    }

    /** A short visible seam across the room, so the transfer reads as movement rather than a slot swap. */
    private static void travel(ServerPlayer player, BlockPos shelfPos, BlockPos tablePos,
                               Vfx.Palette p, boolean collecting) {
        if (!(player.level() instanceof ServerLevel level)) return;
        Vec3 a = Vec3.atCenterOf(collecting ? shelfPos : tablePos).add(0, 0.3, 0);
        Vec3 b = Vec3.atCenterOf(collecting ? tablePos : shelfPos).add(0, 0.3, 0);
        // Five points at fractions 0, 0.25, 0.5, 0.75 and 1 of the way, each scheduled with delay
        // i.
        for (int i = 0; i <= 4; i++) {
            double t = i / 4.0;
            Vfx.after(level, i, () -> {
                Vec3 at = a.add(b.subtract(a).scale(t));
                level.sendParticles(Vfx.glow(p.core(), 0.07f, 10), at.x, at.y, at.z, 2, 0.03, 0.03, 0.03, 0);
            });
        }
        // A higher pitch marks a stack leaving the shelf, a lower one a stack going in.
        level.playSound(null, tablePos, SoundEvents.BOOK_PAGE_TURN, SoundSource.BLOCKS, 0.7f, collecting ? 1.3f : 0.9f);
    }
}
