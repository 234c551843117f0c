/*
 * Turns a right-click with ritual essence on a pedestal into a force dome. The click passes
 * through gates in order: essence, pedestal, recognised focus, headroom, complete offerings,
 * backfire, toll. Each of these can end it, and nothing is spent before the backfire gate. After
 * the toll, the essence, focus and offerings are taken, and a timed sequence of effects follows.
 * Within that sequence, a crystal bound to a pre-chosen UUID appears first, and the dome carrying
 * that same UUID is added a few steps later.
 */
package dev.jonas.arcanecodex.ritual;

import dev.jonas.arcanecodex.ArcaneCodex;
import dev.jonas.arcanecodex.entity.ForceDomeCrystalEntity;
import dev.jonas.arcanecodex.entity.ForceDomeEntity;
import dev.jonas.arcanecodex.util.Vfx;
import dev.jonas.arcanecodex.util.VfxForm;

import io.redspace.ironsspellbooks.block.pedestal.PedestalTile;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/** Raises a force dome when ritual essence is used on a pedestal holding a dome focus. */
@EventBusSubscriber(modid = "arcanecodex")
public final class ForceDomeEvents {

    /**
     * Only holds static event handlers, so construction is refused outright.
     */
    private ForceDomeEvents() {
        throw new AssertionError("no instances");
    }

    private static final ResourceLocation ARCANE_ESSENCE =
            ResourceLocation.fromNamespaceAndPath("irons_spellbooks", "arcane_essence");

    /** Height of the dome's centre above the focus pedestal's centre. */
    private static final double HEART_HEIGHT = 1.0;

    /**
     * Fires on both client and server. The early returns before the cancel leave the click to
     * vanilla handling, so ordinary use of essence or pedestals is unaffected.
     */
    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        Player player = event.getEntity();
        ItemStack held = event.getItemStack();
        if (!isRitualEssence(held)) {
            return;
        }
        Level level = event.getLevel();
        BlockPos focus = event.getPos();
        if (!(level.getBlockEntity(focus) instanceof PedestalTile)) {
            return;
        }
        ForceDomeRitual.Match match = ForceDomeRitual.match(level, focus);
        // A null tier means the focus pedestal holds no iron, diamond or netherite block, so the
        // click is not treated as a ritual at all.
        if (match.tier() == null) {
            return;
        }
        // Cancelled on both sides once a valid focus is seen, so the client does not also run the
        // normal interaction; only the server goes on to act.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        if (level.isClientSide) {
            return;
        }
        // Refuse before anything is consumed.
        if (!RiftRitual.hasHeadroom(level, focus)) {
            RitualCeremony.refuse(level, focus, Vfx.Colors.FORCE);
            return;
        }
        if (!match.complete()) {
            // Lay the site out only once a dome would otherwise answer — an inert pedestal
            // must stay inert.
            RitualCeremony.markBadSlots(level, focus, match.badSlots());
            return;
        }
        ForceDomeRitual.Tier tier = match.tier();
        // Read from the essence stack now, because that stack is shrunk further down; the result
        // is applied to the dome when it spawns.
        boolean hostile = RitualEssence.hostileToPlayers(held);
        if (hostile) {
            // Warn before the essence is spent.
            player.displayClientMessage(
                    Component.translatable("message.arcanecodex.cinder_footing")
                            .withStyle(ChatFormatting.RED),
                    true);
        }
        // A false result ends the ritual here, and the essence has not yet been shrunk at this
        // point.
        if (!RitualBackfire.gate(level, player, held, focus, "force_dome", Vfx.Colors.FORCE)) {
            return;
        }
        // The toll is sized by the dome's tier. If it is not paid, nothing has been consumed yet.
        if (!RitualToll.pay(player, focus, RitualToll.dome(tier), Vfx.Colors.FORCE)) {
            return;
        }
        // Creative players keep their essence.
        if (!player.getAbilities().instabuild) {
            held.shrink(1);
        }

        // Only now are the focus and the offerings taken.
        ItemStack focusStack = RiftRitual.heldAt(level, focus).copy();
        // The focus stack is copied first, so the crystal has its own stack even after take and
        // consume clear the site.
        RitualCeremony.Offerings offerings = RitualCeremony.take(level, focus);
        RiftRitual.consume(level, focus);

        // The dome's centre sits HEART_HEIGHT, one block, above the middle of the focus block.
        Vec3 centre = Vec3.atCenterOf(focus).add(0, HEART_HEIGHT, 0);
        // The crystal is bound to the dome's id before the dome itself exists.
        Vec3 crystalAt = centre;
        // The id is chosen up front so the crystal, spawned first, can point at a dome that does
        // not yet exist. The same id is forced onto the dome when it is created.
        UUID domeId = UUID.randomUUID();

        RitualCeremony.figure(level, focus, Vfx.Colors.FORCE, 2, 3.6f, 130);
        level.playSound(null, focus, SoundEvents.RESPAWN_ANCHOR_SET_SPAWN, SoundSource.BLOCKS, 0.7f, 0.6f);

        // Delays passed to Vfx.after are counted from this click. Offerings rise after 6, and the
        // other steps are timed from when that rise ends.
        Vfx.after(level, 6, () -> RitualCeremony.raise(level, focus, offerings, HEART_HEIGHT, Vfx.Colors.FORCE));
        // If RitualCeremony.span() returned 20, the gather would run at 26, the crystal at 34 and
        // the dome at 40.
        int gathered = 6 + RitualCeremony.span();
        Vfx.after(level, gathered, () -> {
            RitualCeremony.gather(level, crystalAt, Vfx.Colors.FORCE, 2.2);
            // Particles implode over 60 percent of the dome radius; for an iron dome that is 6 ×
            // 0.6 = 3.6 blocks.
            Vfx.implode(level, centre, tier.radius() * 0.6, 30,
                    Vfx.sparkle(Vfx.Colors.FORCE, 1.1f, 14), 0.3);
        });
        Vfx.after(level, gathered + 8, () -> {
            level.playSound(null, focus, SoundEvents.BEACON_ACTIVATE, SoundSource.BLOCKS, 0.9f, 0.8f);
            Vfx.flash(level, crystalAt, Vfx.Colors.FORCE, 1.3f);
            VfxForm.column(level, Vec3.atCenterOf(focus), 2.2, Vfx.Colors.FORCE, 0.1f, 16);
            level.addFreshEntity(new ForceDomeCrystalEntity(level, crystalAt, domeId, focusStack));
        });
        // The dome rises shortly after the crystal appears.
        Vfx.after(level, gathered + 14, () -> {
            // The dome takes its radius and health from the focus tier and records the casting
            // player.
            ForceDomeEntity dome = new ForceDomeEntity(level, centre, tier.radius(), tier.maxHp(), player);
            dome.setHostileToPlayers(hostile);
            // Set before addFreshEntity so the dome joins the level under the id the crystal
            // already holds.
            dome.setUUID(domeId);
            level.addFreshEntity(dome);
            Vfx.flash(level, centre, Vfx.Colors.FORCE, 1.8f);
            VfxForm.shockwave(level, Vec3.atCenterOf(focus), Vfx.Colors.FORCE, 0.5f, tier.radius(), 22);
            Vfx.sphere(level, centre, tier.radius() * 0.3, 16,
                    Vfx.glow(Vfx.Colors.FORCE.body(), 1.3f, 14), tier.radius() * 0.05);
            level.playSound(null, focus, SoundEvents.BEACON_ACTIVATE, SoundSource.BLOCKS, 0.8f, 1.15f);
        });
        // Logs at the moment the sequence is scheduled, before the crystal or dome actually exist.
        ArcaneCodex.LOGGER.info("Force dome raising at {}, radius {}", focus, tier.radius());
    }

    /**
     * The test for a usable essence lives in RitualEssence; this handler only forwards to it.
     */
    private static boolean isRitualEssence(ItemStack stack) {
        return RitualEssence.lights(stack);
    }
}
