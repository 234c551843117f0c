/*
 * Handles a right-click on a pedestal with a ritual essence and, if the rite is matched, opens a
 * Wellspring. onRightClickBlock first filters by the held item, the block entity and a valid
 * focus. It then claims the click on both sides and does the remaining work only on the server.
 * The server checks run in order: a complete match, solid ground for the shaft, the backfire gate,
 * and the toll. Only after all of them pass are the essence and offerings spent and open() run.
 * open() schedules a timed ceremony that spawns the WellspringEntity at the gather point.
 */
package dev.jonas.arcanecodex.ritual;

import dev.jonas.arcanecodex.ArcaneCodex;
import dev.jonas.arcanecodex.entity.WellspringEntity;
import dev.jonas.arcanecodex.util.Vfx;
import dev.jonas.arcanecodex.util.VfxBeam;
import dev.jonas.arcanecodex.util.VfxForm;
import dev.jonas.arcanecodex.util.VfxImpact;

import io.redspace.ironsspellbooks.block.pedestal.PedestalTile;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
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

// Kindles the Wellspring: lighting the focus pedestal checks the rite, pays the toll,
// takes the offerings and plays the opening ceremony. Without solid ground under the
// pedestal for the shaft, the rite is refused and the first gap is marked.
@EventBusSubscriber(modid = "arcanecodex")
public final class WellspringEvents {

    private WellspringEvents() {
        throw new AssertionError("no instances");
    }

    @SubscribeEvent
    public static void onRightClickBlock(final PlayerInteractEvent.RightClickBlock event) {
        // Only the held stack decides whether this handler proceeds; clicks with anything else
        // fall through untouched.
        final Player player = event.getEntity();
        final ItemStack held = event.getItemStack();
        if (!RitualEssence.lights(held)) {
            return;
        }
        final Level level = event.getLevel();
        final BlockPos focus = event.getPos();
        if (!(level.getBlockEntity(focus) instanceof PedestalTile)) {
            return;
        }
        final WellspringRitual.Match match = WellspringRitual.match(level, focus);
        if (!match.focusValid()) {
            return;
        }
        // The click is cancelled before the client-side return, so both sides agree the
        // interaction succeeded and vanilla pedestal handling does not also run.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);

        if (level.isClientSide) {
            return;
        }
        // An incomplete match only marks the wrong slots. Nothing is spent, so the player can
        // rearrange and try again.
        if (!match.complete()) {
            RitualCeremony.markBadSlots(level, focus, match.badSlots());
            return;
        }
        if (!hasGround(level, focus)) {
            refuse(level, focus);
            return;
        }
        final WellspringRitual.Rite rite = match.rite();
        // Sealed is read from the held stack before it is shrunk, and the message shows even if
        // the gate or toll below then refuses.
        final boolean sealed = RitualEssence.hostileToPlayers(held);
        if (sealed) {
            player.displayClientMessage(Component.translatable("message.arcanecodex.wellspring.sealed")
                    .withStyle(net.minecraft.ChatFormatting.GOLD), true);
        }
        // The gate runs before the toll, so a backfire ends the rite without charging the toll or
        // consuming the essence.
        if (!RitualBackfire.gate(level, player, held, focus, "wellspring", Vfx.Colors.EVOCATION)) {
            return;
        }
        if (!RitualToll.pay(player, focus, RitualToll.wellspring(rite), Vfx.Colors.EVOCATION)) {
            return;
        }
        // The essence is spent only after the toll succeeded, and creative players keep it.
        if (!player.getAbilities().instabuild) {
            held.shrink(1);
        }

        // Offerings are captured before RiftRitual.consume clears the pedestals, so open() can
        // still raise and gather them visually.
        final RitualCeremony.Offerings offerings = RitualCeremony.take(level, focus);
        RiftRitual.consume(level, focus);
        open(level, focus, rite, player, offerings, sealed);
        ArcaneCodex.LOGGER.info("Wellspring opened at {}: radius {}, flow {}, vessel {}, {} spring, {} capacity",
                focus, rite.radius(), rite.flow(), rite.vessel(), rite.spring(), rite.capacity());
    }

    // Where the spring sits above the pedestal, where the offerings rise to, and how
    // deep the shaft runs below it.
    private static final double ANCHOR_HEIGHT = 2.2;
    private static final double HEART_HEIGHT = 1.05;
    /**
     * SHAFT is shared by hasGround, refuse and the shaft beam, so the visual shaft always spans
     * exactly the blocks that were checked.
     */
    private static final int SHAFT = 4;

    // The figure and the shaft beams last through the gathering and a little past it.
    private static final int FIGURE_LIFE = 12 + RitualCeremony.span() + 26;

    /**
     * Runs entirely from scheduled steps. At delay 12 the offerings rise and the slot beams fire.
     * At gathered (12 + the ceremony span) the entity spawns with the field visuals. Six later
     * comes a final chime. FIGURE_LIFE equals gathered + 26, so the figure and shaft outlast the
     * spawn by 26.
     */
    private static void open(final Level level, final BlockPos focus, final WellspringRitual.Rite rite,
                             final Player player, final RitualCeremony.Offerings offerings, final boolean sealed) {
        final Vec3 centre = Vec3.atCenterOf(focus);
        final Vec3 floor = centre.subtract(0, 0.45, 0);
        final Vec3 pillarTop = centre.add(0, 0.55, 0);
        final Vec3 anchorAt = centre.add(0, ANCHOR_HEIGHT, 0);
        // The floor sits 0.05 above the focus block's base, so the shaft beam runs down through
        // the four blocks hasGround required to be solid.
        final Vec3 bottom = floor.subtract(0, SHAFT, 0);
        final int glyph = glyphOf(rite.spring());

        RitualCeremony.figure(level, focus, Vfx.Colors.EVOCATION, glyph, 3.0F, FIGURE_LIFE);
        VfxBeam.beam(level, floor, bottom, Vfx.Colors.EVOCATION.deep(), 0.55F, FIGURE_LIFE);
        VfxBeam.beam(level, floor, bottom, Vfx.Colors.EVOCATION.core(), 0.14F, FIGURE_LIFE);
        level.playSound(null, focus, SoundEvents.BEACON_POWER_SELECT, SoundSource.BLOCKS, 0.9F, 0.5F);
        level.playSound(null, focus, SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.BLOCKS, 0.9F, 0.6F);

        // The offerings rise from the floor slots.
        Vfx.after(level, 12, () -> RitualCeremony.raise(
                level, focus, offerings, HEART_HEIGHT, Vfx.Colors.EVOCATION));

        // Beams run from every slot to the top of the pedestal.
        final int gathered = 12 + RitualCeremony.span();
        Vfx.after(level, 12, () -> {
            for (RitualSlot slot : RitualSlot.values()) {
                final Vec3 from = Vec3.atCenterOf(slot.offsetFrom(focus)).add(0, 0.85, 0);
                VfxBeam.beam(level, from, pillarTop, Vfx.Colors.EVOCATION.deep(), 0.20F, 20);
                VfxBeam.beam(level, from, pillarTop, Vfx.Colors.EVOCATION.core(), 0.06F, 20);
            }
            level.playSound(null, focus, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS, 0.9F, 0.8F);
        });

        // The offerings gather and the spring appears above the pedestal.
        Vfx.after(level, gathered, () -> {
            RitualCeremony.gather(level, pillarTop, Vfx.Colors.EVOCATION, ANCHOR_HEIGHT);
            final WellspringEntity well = new WellspringEntity(level, anchorAt, rite, player);
            // Sealed must be set before addFreshEntity so the spawned entity already carries it.
            well.setSealed(sealed);
            level.addFreshEntity(well);

            VfxBeam.beam(level, bottom, anchorAt.add(0, 1.2, 0), Vfx.Colors.EVOCATION.deep(), 0.7F, 30);
            VfxBeam.beam(level, bottom, anchorAt.add(0, 1.2, 0), Vfx.Colors.EVOCATION.core(), 0.18F, 30);
            Vfx.flash(level, anchorAt, Vfx.Colors.EVOCATION, 1.8F);
            VfxImpact.arcaneImpact(level, anchorAt, 1.1F);

            // A shockwave and a ring mark the field's radius, and motes rise across it.
            VfxForm.shockwave(level, floor.add(0, 0.06, 0), Vfx.Colors.EVOCATION, 1.2F, rite.radius(), 34);
            Vfx.ring(level, floor.add(0, 0.07, 0), rite.radius(), 72,
                    Vfx.glow(Vfx.Colors.EVOCATION.core(), 0.9F, 32), 0.0);

            for (int i = 0; i < 48; i++) {
                final double a = 2 * Math.PI * i / 48;
                // i % 4 cycles the motes through four bands at 0.25, 0.425, 0.6 and 0.775 of the
                // radius, 7.5 degrees apart. With radius 16 that gives distances of 4, 6.8, 9.6
                // and 12.4.
                final double r = rite.radius() * (0.25 + 0.7 * ((i % 4) / 4.0));
                Vfx.mote(level,
                        Vfx.wisp(Vfx.Colors.EVOCATION.body(), 0.9F, 30),
                        floor.add(Math.cos(a) * r, 0.05, Math.sin(a) * r),
                        new Vec3(0, 0.09, 0));
            }
            level.playSound(null, focus, SoundEvents.BEACON_ACTIVATE, SoundSource.BLOCKS, 1.1F, 1.5F);
            level.playSound(null, focus, SoundEvents.BUBBLE_COLUMN_UPWARDS_AMBIENT, SoundSource.BLOCKS, 1.2F, 0.8F);
        });

        Vfx.after(level, gathered + 6, () ->
                level.playSound(null, focus, SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.BLOCKS, 1.0F, 1.3F));
    }

    /**
     * The switch has no default, so adding a Spring constant without a glyph here stops
     * compilation.
     */
    private static int glyphOf(final WellspringRitual.Spring spring) {
        return switch (spring) {
            case DEEP -> 2;
            case NOCTURNAL -> 8;
            case VEINED -> 6;
        };
    }

    /**
     * Requires blocks one to SHAFT below the focus to be solid-rendering. Any gap, including air
     * directly under the pedestal, fails the rite.
     */
    private static boolean hasGround(final Level level, final BlockPos focus) {
        for (int i = 1; i <= SHAFT; i++) {
            final BlockPos below = focus.below(i);
            if (!level.getBlockState(below).isSolidRender(level, below)) {
                return false;
            }
        }
        return true;
    }

    // Smoke at the pedestal and a mark at the first gap under it, where the shaft
    // finds no ground.
    private static void refuse(final Level level, final BlockPos focus) {
        final Vec3 centre = Vec3.atCenterOf(focus);
        Vfx.smoke(level, centre.add(0, 0.4, 0), Vfx.Colors.EVOCATION, 6, 0.9, -0.02, 26);
        // Repeats the hasGround scan but stops at the first gap, so only the highest missing block
        // is marked.
        for (int i = 1; i <= SHAFT; i++) {
            final BlockPos below = focus.below(i);
            if (!level.getBlockState(below).isSolidRender(level, below)) {
                final Vec3 gap = Vec3.atCenterOf(below);
                Vfx.puff(level, gap, Vfx.glow(0xd1284a, 1.1F, 22), 6, 0.18, 0.02);
                Vfx.mote(level, Vfx.rune(0xd1284a, 1.3F, 26, 8), gap, new Vec3(0, -0.04, 0));
                break;
            }
        }
        level.playSound(null, focus, SoundEvents.BUBBLE_COLUMN_WHIRLPOOL_AMBIENT, SoundSource.BLOCKS, 0.8F, 0.5F);
        ArcaneCodex.LOGGER.debug("Wellspring refused at {}: no ground for the shaft", focus);
    }
}
