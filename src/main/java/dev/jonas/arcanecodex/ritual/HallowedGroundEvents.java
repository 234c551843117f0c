package dev.jonas.arcanecodex.ritual;

import dev.jonas.arcanecodex.ArcaneCodex;
import dev.jonas.arcanecodex.entity.SanctumEntity;
import dev.jonas.arcanecodex.util.Vfx;
import dev.jonas.arcanecodex.util.VfxBeam;
import dev.jonas.arcanecodex.util.VfxForm;
import dev.jonas.arcanecodex.util.VfxImpact;

import io.redspace.ironsspellbooks.block.pedestal.PedestalTile;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Right-clicking the primary pedestal with arcane essence performs the hallowed
 * ground ritual once the layout matches and every pedestal stands on a sturdy
 * block.
 *
 * <p>Incomplete layouts mark their bad slots, missing footing is pointed out, and
 * the backfire gate and toll are checked before the essence is spent and the
 * offerings are taken.
 */
@EventBusSubscriber(modid = "arcanecodex")
public final class HallowedGroundEvents {

    private HallowedGroundEvents() {
        throw new AssertionError("no instances");
    }

    /** How long the floor figures and central beam last. */
    private static final int FIGURE_LIFE = 12 + RitualCeremony.span() + 20;
    /** Height above the focus at which offerings are raised. */
    private static final double HEART_HEIGHT = 1.05;

    private static final ResourceLocation ARCANE_ESSENCE =
            ResourceLocation.fromNamespaceAndPath("irons_spellbooks", "arcane_essence");
    /** Height above the primary pedestal at which the sanctum is placed. */
    private static final double PLATE_HEIGHT = 2.5;

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        Player player = event.getEntity();
        ItemStack held = event.getItemStack();
        // The cheap item check runs before any block-entity or layout lookup.
        if (!isRitualEssence(held)) {
            return;
        }
        Level level = event.getLevel();
        BlockPos focus = event.getPos();
        if (!(level.getBlockEntity(focus) instanceof PedestalTile)) {
            return;
        }

        HallowedGroundRitual.Match match = HallowedGroundRitual.match(level, focus);
        // An invalid focus returns without cancelling, so the pedestal's normal interaction still
        // runs.
        if (!match.focusValid()) {
            return;
        }
        // From here on every branch belongs to the ritual, so the pedestal's own
        // interaction is suppressed.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        // The click is cancelled on both sides so client and server agree. Everything after this
        // runs on the server only.
        if (level.isClientSide) {
            return;
        }

        if (!match.complete()) {
            // An incomplete layout only marks its slots. Nothing is spent.
            RitualCeremony.markBadSlots(level, focus, match.badSlots());
            return;
        }

        // Every pedestal needs a sturdy block below it.
        List<BlockPos> unfooted = missingFooting(level, focus);
        if (!unfooted.isEmpty()) {
            refuse(level, focus, unfooted);
            return;
        }

        HallowedGroundRitual.Rite rite = match.rite();
        // Hostility is read from the held stack before shrink(1). A single essence would otherwise
        // leave an empty stack to read.
        boolean hostile = RitualEssence.hostileToPlayers(held);
        if (hostile) {
            // Warn the caster that this sanctum will turn on players.
            player.displayClientMessage(Component.translatable("message.arcanecodex.cinder_footing")
                    .withStyle(ChatFormatting.RED), true);
        }
        // The gate and the toll run before anything is spent. Returning here leaves the essence
        // and offerings untouched.
        if (!RitualBackfire.gate(level, player, held, focus, "hallowed_ground", Vfx.Colors.HOLY)) {
            return;
        }
        if (!RitualToll.pay(player, focus, RitualToll.sanctum(rite), Vfx.Colors.HOLY)) {
            return;
        }

        // Players in creative mode keep their essence.
        if (!player.getAbilities().instabuild) {
            held.shrink(1);
        }
        // Offerings are taken now and passed on, because raise runs 12 ticks later.
        RitualCeremony.Offerings offerings = RitualCeremony.take(level, focus);
        RiftRitual.consume(level, focus);
        kindle(level, focus, rite, player, offerings, hostile);
        ArcaneCodex.LOGGER.info("Hallowed ground consecrated at {}: radius {}, damage {}, {} covenant, {} hour, {} judgements",
                focus, rite.radius(), rite.damage(), rite.covenant(), rite.hour(), rite.judgements());
    }

    private static void kindle(Level level, BlockPos focus, HallowedGroundRitual.Rite rite,
                               Player player, RitualCeremony.Offerings offerings, boolean hostile) {
        Vec3 centre = Vec3.atCenterOf(focus);
        Vec3 floor = centre.subtract(0, 0.45, 0);
        Vec3 pillarTop = centre.add(0, 0.55, 0);
        Vec3 plateAt = centre.add(0, PLATE_HEIGHT, 0);
        // The same glyph is used for the floor circle and the pedestal runes.
        int glyph = rite.covenant() == HallowedGroundRitual.Covenant.DEAD ? 9 : 10;

        // The floor figures come first; everything above follows.
        VfxForm.sigil(level, floor.add(0, 0.06, 0), Vfx.Colors.HOLY, 3.2f, FIGURE_LIFE);
        VfxForm.runeCircle(level, floor.add(0, 0.12, 0), 2.4, 8, Vfx.Colors.HOLY.body(),
                1.25f, glyph, FIGURE_LIFE);

        // A tall column of light stands while the pillars converge.
        VfxBeam.beam(level, floor, centre.add(0, 3.9, 0), Vfx.Colors.HOLY.deep(), 0.62f, FIGURE_LIFE);
        VfxBeam.beam(level, floor, centre.add(0, 3.9, 0), Vfx.Colors.HOLY.core(), 0.15f, FIGURE_LIFE);

        level.playSound(null, focus, SoundEvents.BELL_RESONATE, SoundSource.BLOCKS, 1.2f, 0.5f);
        level.playSound(null, focus, SoundEvents.BEACON_POWER_SELECT, SoundSource.BLOCKS, 0.8f, 0.6f);

        Vfx.after(level, 12, () -> RitualCeremony.raise(level, focus, offerings,
                HEART_HEIGHT, Vfx.Colors.HOLY));

        // Each outer pedestal casts a beam and a rune toward the pillar top.
        int gathered = 12 + RitualCeremony.span();
        Vfx.after(level, 12, () -> {
            for (RitualSlot slot : RitualSlot.values()) {
                Vec3 from = Vec3.atCenterOf(slot.offsetFrom(focus)).add(0, 0.85, 0);
                Vec3 inward = pillarTop.subtract(from).normalize();
                VfxBeam.beam(level, from, pillarTop, Vfx.Colors.HOLY.deep(), 0.22f, 20);
                VfxBeam.beam(level, from, pillarTop, Vfx.Colors.HOLY.core(), 0.07f, 20);
                Vfx.mote(level, Vfx.rune(Vfx.Colors.HOLY.core(), 1.25f, 18, glyph), from, inward.scale(0.19));
            }
            level.playSound(null, focus, SoundEvents.BEACON_POWER_SELECT, SoundSource.BLOCKS, 1.0f, 1.5f);
            level.playSound(null, focus, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS, 0.9f, 0.7f);

            // Ash motes drift inward from around the rite's radius.
            int motes = 28;
            for (int i = 0; i < motes; i++) {
                double a = (Math.PI * 2.0) * i / motes;
                // Start radii cycle through 0.55, 0.7 and 0.85 of the rite radius. For a radius of
                // 8 they are 4.4, 5.6 and 6.8. Heights alternate between 0.25 and 0.45.
                double r = rite.radius() * (0.55 + 0.45 * (i % 3 / 3.0));
                Vec3 from = floor.add(Math.cos(a) * r, 0.25 + (i % 2) * 0.2, Math.sin(a) * r);
                Vfx.mote(level, Vfx.ash(Vfx.Colors.HOLY.deep(), 1.1f + (i % 3) * 0.3f, 28), from,
                        new Vec3(-Math.cos(a) * 0.17, 0.01, -Math.sin(a) * 0.17));
            }
        });

        // The sanctum is spawned and the whole ring answers at once.
        Vfx.after(level, gathered, () -> {
            RitualCeremony.gather(level, pillarTop, Vfx.Colors.HOLY, 2.4);
            // The sanctum is placed 2.5 above the focus centre, where the dismiss handler looks
            // for it.
            SanctumEntity sanctum = new SanctumEntity(level, plateAt, rite, player);
            // Hostility is set before the entity joins the level, so it is in place from its first
            // tick.
            sanctum.setHostileToPlayers(hostile);
            level.addFreshEntity(sanctum);
            VfxForm.shockwave(level, floor.add(0, 0.06, 0), Vfx.Colors.HOLY,
                    1.2f, rite.radius(), 34);
            Vfx.flash(level, plateAt, Vfx.Colors.HOLY, 1.9f);
            VfxImpact.holyImpact(level, plateAt, 1.2f);
            Vfx.ring(level, floor.add(0, 0.07, 0), rite.radius(), 72,
                    Vfx.glow(Vfx.Colors.HOLY.core(), 0.9f, 34), 0.0);
            level.playSound(null, focus, SoundEvents.BELL_BLOCK, SoundSource.BLOCKS, 1.4f, 0.8f);
            level.playSound(null, focus, SoundEvents.BEACON_ACTIVATE, SoundSource.BLOCKS, 1.1f, 1.4f);
        });

        // A closing bell echo shortly after the sanctum appears.
        Vfx.after(level, gathered + 4, () ->
                level.playSound(null, focus, SoundEvents.BELL_RESONATE, SoundSource.BLOCKS, 1.0f, 1.2f));
    }

    /** Pedestals, the focus included, whose block below has no sturdy top face. */
    private static List<BlockPos> missingFooting(Level level, BlockPos focus) {
        List<BlockPos> missing = new ArrayList<>();
        // The focus is checked as well as every slot, so the list can name the focus too.
        checkFooting(level, focus, missing);
        for (RitualSlot slot : RitualSlot.values()) {
            checkFooting(level, slot.offsetFrom(focus), missing);
        }
        return missing;
    }

    private static void checkFooting(Level level, BlockPos pedestal, List<BlockPos> missing) {
        BlockPos below = pedestal.below();
        BlockState state = level.getBlockState(below);
        // Only the upper face of the block below counts. A block without a sturdy top fails.
        if (!state.isFaceSturdy(level, below, Direction.UP)) {
            missing.add(pedestal);
        }
    }

    private static boolean isRitualEssence(ItemStack stack) {
        return RitualEssence.lights(stack);
    }

    /**
     * The footing refusal: smoke over the focus and a marker under each pedestal
     * that lacks a sturdy block. The essence is not spent.
     */
    private static void refuse(Level level, BlockPos focus, List<BlockPos> unfooted) {
        Vec3 centre = Vec3.atCenterOf(focus);
        Vfx.smoke(level, centre.add(0, 0.4, 0), Vfx.Colors.HOLY, 6, 1.2, -0.02, 26);
        for (BlockPos pos : unfooted) {
            // The marker sits 0.1 below the pedestal's base, at the top of the block that failed.
            Vec3 gap = Vec3.atCenterOf(pos).subtract(0, 0.6, 0);
            Vfx.puff(level, gap, Vfx.glow(0xD1284A, 1.1f, 22), 5, 0.16, 0.02);
            Vfx.mote(level, Vfx.glow(0xD1284A, 1.3f, 26), gap, new Vec3(0, -0.05, 0));
        }
        level.playSound(null, focus, SoundEvents.BELL_RESONATE, SoundSource.BLOCKS, 0.7f, 0.4f);
        ArcaneCodex.LOGGER.debug("Hallowed ground refused at {}: {} pedestals without footing",
                focus, unfooted.size());
    }
}
