/*
 * Dismisses a sanctum when a crouching player right-clicks a pedestal with an item that
 * RitualEssence accepts. It runs at high priority, looks for a sanctum that is not closing near
 * the point where the ritual handler spawns one, and consumes the click on both sides once one is
 * found. Only the server dismisses the sanctum and plays the effects.
 */
package dev.jonas.arcanecodex.ritual;

import dev.jonas.arcanecodex.ArcaneCodex;
import dev.jonas.arcanecodex.entity.SanctumEntity;
import dev.jonas.arcanecodex.util.Vfx;

import io.redspace.ironsspellbooks.block.pedestal.PedestalTile;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Shift-right-clicking a pedestal with arcane essence dismisses a sanctum that
 * is not already closing above it.
 */
@EventBusSubscriber(modid = "arcanecodex")
public final class HallowedGroundDismissEvents {

    private HallowedGroundDismissEvents() {
        throw new AssertionError("no instances");
    }

    private static final ResourceLocation ARCANE_ESSENCE =
            ResourceLocation.fromNamespaceAndPath("irons_spellbooks", "arcane_essence");

    /** Half-size of the box searched for a sanctum above the pedestal. */
    private static final double SEARCH_RADIUS = 4.0;

    /** Runs before the rite's own handler, so a dismissal is never taken for a new rite. */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        Player player = event.getEntity();
        // A click without crouching falls straight through, so the ritual handler can treat it as
        // a new rite.
        if (!player.isShiftKeyDown() || !isRitualEssence(event.getItemStack())) {
            return;
        }
        Level level = event.getLevel();
        BlockPos focus = event.getPos();
        if (!(level.getBlockEntity(focus) instanceof PedestalTile)) {
            return;
        }
        // This matches the plate height the ritual handler spawns at. For a pedestal at y 64, the
        // centre is 64.5, so the box spans y 63 to 71.
        Vec3 above = Vec3.atCenterOf(focus).add(0, 2.5, 0);
        // Closing sanctums are filtered out, so clicking one that is already closing leaves the
        // event alone.
        List<SanctumEntity> found = level.getEntitiesOfClass(SanctumEntity.class,
                new AABB(above.x - SEARCH_RADIUS, above.y - SEARCH_RADIUS, above.z - SEARCH_RADIUS,
                        above.x + SEARCH_RADIUS, above.y + SEARCH_RADIUS, above.z + SEARCH_RADIUS),
                sanctum -> !sanctum.isClosing());
        if (found.isEmpty()) {
            return;
        }
        // The click is consumed so the pedestal's own interaction does not run.
        event.setCanceled(true);
        // Cancelling before the side check makes client and server both treat the click as
        // handled. Only the server goes on to change state.
        event.setCancellationResult(InteractionResult.SUCCESS);
        if (level.isClientSide) {
            return;
        }

        // If several open sanctums lie in the box, only the first one in the returned list is
        // dismissed.
        SanctumEntity sanctum = found.get(0);
        sanctum.dismiss();
        Vfx.implode(level, Vec3.atCenterOf(focus).add(0, 1.0, 0), 1.8, 20,
                Vfx.sparkle(Vfx.Colors.HOLY, 1.0f, 22), 0.22);
        level.playSound(null, focus, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS, 1.0f, 0.6f);
        ArcaneCodex.LOGGER.info("Sanctum dismissed at {}", focus);
    }

    /**
     * This is the same item test the ritual handler uses, so both handlers react to exactly the
     * same items.
     */
    private static boolean isRitualEssence(ItemStack stack) {
        return RitualEssence.lights(stack);
    }
}
