package dev.jonas.arcanecodex.block;

import dev.jonas.arcanecodex.inventory.CodexStandMenu;
import dev.jonas.arcanecodex.table.TableShelfLink;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.BlockEvent;

/**
 * Pushes shelf changes to nearby players: placing or breaking a scroll shelf,
 * or a change to its contents, re-sends the index of an open
 * {@link CodexStandMenu}, or otherwise triggers a {@link TableShelfLink#refresh}.
 */
@EventBusSubscriber(modid = "arcanecodex")
public final class ShelfWatcher {

    /**
     * Static event handlers only.
     */
    private ShelfWatcher() { throw new AssertionError("no instances"); }

    @SubscribeEvent
    public static void onPlace(BlockEvent.EntityPlaceEvent event) {
        // Checks the state that was just placed.
        if (event.getPlacedBlock().getBlock() instanceof ScrollShelfBlock)
            shelfChanged(event.getLevel(), event.getPos());
    }

    @SubscribeEvent
    public static void onBreak(BlockEvent.BreakEvent event) {
        // Checks the state being broken.
        if (event.getState().getBlock() instanceof ScrollShelfBlock)
            shelfChanged(event.getLevel(), event.getPos());
    }

    /**
     * A shelf changed shape or contents: refresh every server player within
     * 32 blocks of it. Does nothing on the client.
     */
    public static void shelfChanged(LevelAccessor level, BlockPos shelf) {
        // Non-Level accessors and client levels are ignored.
        if (!(level instanceof Level real) || real.isClientSide) return;
        // 32 blocks, squared.
        double maxDistanceSqr = ShelfNetwork.NOTIFY_RANGE * ShelfNetwork.NOTIFY_RANGE;
        for (Player player : real.players()) {
            if (!(player instanceof ServerPlayer sp)) continue;
            // Measured to the block centre and compared squared: 32 blocks gives 1024.
            if (sp.distanceToSqr(shelf.getX() + .5, shelf.getY() + .5, shelf.getZ() + .5) > maxDistanceSqr) continue;
            // An open stand menu gets the index sent directly. Any other player gets a link
            // refresh instead.
            if (sp.containerMenu instanceof CodexStandMenu stand) stand.sendIndex(sp);
            else TableShelfLink.refresh(sp);
        }
    }
}
