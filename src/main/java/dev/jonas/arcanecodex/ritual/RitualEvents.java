package dev.jonas.arcanecodex.ritual;

import dev.jonas.arcanecodex.ArcaneCodex;
import dev.jonas.arcanecodex.entity.RitualControllerEntity;
import dev.jonas.arcanecodex.util.Vfx;

import io.redspace.ironsspellbooks.block.pedestal.PedestalTile;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Starts the rift ritual when an essence is used on a pedestal whose layout matches, after the
 * backfire check and the {@link RitualToll}.
 */
@EventBusSubscriber(modid = "arcanecodex")
public final class RitualEvents {
    private RitualEvents() {
        throw new AssertionError("no instances");
    }

    /** Iron's Spellbooks' arcane essence, by id. */
    private static final ResourceLocation ARCANE_ESSENCE =
            ResourceLocation.fromNamespaceAndPath("irons_spellbooks", "arcane_essence");

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        Player player = event.getEntity();
        ItemStack held = event.getItemStack();
        // This accepts both essences. The rift does not read which one was used.
        if (!isRitualEssence(held)) {
            return;
        }

        Level level = event.getLevel();
        BlockPos focus = event.getPos();
        // Clicks on anything but a pedestal keep their normal behaviour.
        if (!(level.getBlockEntity(focus) instanceof PedestalTile)) {
            return;
        }
        RiftRitual.Match match = RiftRitual.match(level, focus);
        if (!match.keyValid()) {
            // Not a rift layout: leave the pedestal's normal interaction alone.
            return;
        }

        // Cancel on both sides once the key is valid; only the server acts on it.
        event.setCanceled(true);
        // The click is cancelled on both sides before the client returns, so neither side runs the
        // pedestal's own use.
        event.setCancellationResult(InteractionResult.SUCCESS);
        if (level.isClientSide) {
            return;
        }
        // Headroom is checked before the layout outcome. A blocked altar refuses even a wrong
        // layout, and nothing has been spent yet.
        if (!RiftRitual.hasHeadroom(level, focus)) {
            reject(level, focus, "headroom");
            return;
        }

        // A complete layout opens a stable rift, an unstable match an unstable one; anything
        // else marks the wrong slots and stops.
        boolean unstable;
        if (match.complete()) {
            unstable = false;
        } else if (match.unstable()) {
            unstable = true;
        } else {
            RitualCeremony.markBadSlots(level, focus, match.badSlots());
            return;
        }
        // Order matters: the backfire check, then the toll, then the essence. The toll spends
        // nothing when it refuses, so the essence is only used once both have passed.
        if (!RitualBackfire.gate(
                level, player, held, focus, "rift", Vfx.Colors.ENDER)) {
            return;
        }
        if (!RitualToll.pay(player, focus, RitualToll.RIFT, Vfx.Colors.ENDER)) {
            return;
        }

        // One essence opens one rift.
        if (!player.getAbilities().instabuild) {
            // Creative players keep the essence.
            held.shrink(1);
        }
        // The controller entity runs the rest of the ritual.
        level.addFreshEntity(new RitualControllerEntity(level, focus, match.dimension(), player.getUUID(), unstable));
        ArcaneCodex.LOGGER.debug("Rift ritual started at {} targeting {} (unstable={})", focus,
                match.dimension().location(), unstable);
    }

    /** {@code true} for any essence that can key a ritual. */
    private static boolean isRitualEssence(ItemStack stack) {
        return RitualEssence.lights(stack);
    }

    /** Refuses a keyed but unusable pedestal, with smoke and a debug log line. */
    private static void reject(Level level, BlockPos focus, String why) {
        RitualCeremony.refuse(level, focus, Vfx.Colors.ENDER);
        ArcaneCodex.LOGGER.debug("Rift ritual refused at {}: {}", focus, why);
    }
}
