/*
 * Turns a right-click with arcane or cinder essence on a matching pedestal layout into a sun
 * sentinel, acting only on the server. The handler checks in this order: the essence, the pedestal
 * block entity, a matched tier, a complete layout, a clear sky column, the backfire gate and the
 * toll. Every refusal returns before the essence is spent. Once the toll is paid, the handler
 * copies and consumes the offerings. It then schedules the ceremony through Vfx.after as a
 * timeline counted from the click, and the sentinel spawns last.
 */
package dev.jonas.arcanecodex.ritual;

import dev.jonas.arcanecodex.ArcaneCodex;
import dev.jonas.arcanecodex.entity.SunSentinelEntity;
import dev.jonas.arcanecodex.util.Vfx;
import dev.jonas.arcanecodex.util.VfxFire;
import dev.jonas.arcanecodex.util.VfxForm;

import io.redspace.ironsspellbooks.block.pedestal.PedestalTile;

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

/**
 * The sun sentinel's listener: the layout matched, the sky clear, the backfire check and toll
 * passed, then the essence spent, the ceremony staged, and the sentinel spawned above the altar.
 */
@EventBusSubscriber(modid = "arcanecodex")
public final class SunSentinelEvents {
    private SunSentinelEvents() {
        throw new AssertionError("no instances");
    }

    /** Iron's Spellbooks' arcane essence, by id. */
    private static final ResourceLocation ARCANE_ESSENCE =
            ResourceLocation.fromNamespaceAndPath("irons_spellbooks", "arcane_essence");

    /** Height of the ceremony's heart above the pedestal. */
    private static final double HEART_HEIGHT = 0.9;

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

        SunSentinelRitual.Match match = SunSentinelRitual.match(level, focus);
        // A null tier means the pedestals form no sun sentinel layout, so the event is left
        // uncancelled and the pedestal keeps its normal interaction.
        if (match.tier() == null) {
            return;
        }

        // Cancelled on both client and server once a tier matched, so neither side runs the
        // pedestal's own use; everything after the next check runs only on the server.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        if (level.isClientSide) {
            return;
        }
        if (!match.complete()) {
            // Incomplete layout: mark the wrong slots and spend nothing.
            RitualCeremony.markBadSlots(level, focus, match.badSlots());
            return;
        }

        SunSentinelRitual.Tier tier = match.tier();
        // Where the sentinel will hang, above the altar.
        Vec3 hangAt = Vec3.atCenterOf(focus).add(0.0, tier.height(), 0.0);
        // A blocked sky refuses with smoke before any step that can cost the player anything.
        if (!skyIsClear(level, focus, tier)) {
            RitualCeremony.refuse(level, focus, Vfx.Colors.FIRE);
            return;
        }
        // Cinder essence makes the sentinel hostile to players.
        boolean hostile = RitualEssence.hostileToPlayers(held);
        // The warning appears before the backfire gate and the toll, so the player sees it even if
        // either of them then refuses.
        if (hostile) {
            player.displayClientMessage(Component.translatable("message.arcanecodex.cinder_footing")
                    .withStyle(ChatFormatting.RED), true);
        }
        if (!RitualBackfire.gate(level, player, held, focus, "sun_sentinel", Vfx.Colors.FIRE)) {
            return;
        }
        // The toll scales with the tier's reserve: a reserve of 2000 costs 100 + 2000 / 40 = 150
        // mana, and health covers any shortfall.
        if (!RitualToll.pay(player, focus, RitualToll.sun(tier), Vfx.Colors.FIRE)) {
            return;
        }
        // Creative players keep their essence, just as the toll charges them nothing.
        if (!player.getAbilities().instabuild) {
            held.shrink(1);
        }

        // The stacks are copied before consume runs, so the delayed raise still has the items to
        // send towards the heart.
        RitualCeremony.Offerings offerings = RitualCeremony.take(level, focus);
        RiftRitual.consume(level, focus);

        Vec3 altar = Vec3.atCenterOf(focus);
        Vec3 heart = RitualCeremony.heart(focus, HEART_HEIGHT);

        // The carving.
        RitualCeremony.figure(level, focus, Vfx.Colors.FIRE, 14, 4.2f, 190);
        level.playSound(null, focus, SoundEvents.CAMPFIRE_CRACKLE, SoundSource.BLOCKS, 1.2f, 0.6f);

        // The offerings start rising 8 ticks after the carving, so every later step adds that same
        // 8-tick offset.
        Vfx.after(level, 8, () -> RitualCeremony.raise(level, focus, offerings, HEART_HEIGHT, Vfx.Colors.FIRE));

        // gathered = 8 + FOCUS_DELAY + 40, where FOCUS_DELAY is twice the number of ring slots.
        // The steps below are offsets from it, ending with the spawn at gathered + 52.
        int gathered = 8 + RitualCeremony.span();
        // The gather at the heart.
        Vfx.after(level, gathered, () -> {
            RitualCeremony.gather(level, heart, Vfx.Colors.FIRE, 3.0);
            Vfx.sphere(level, heart, 0.7, 18, Vfx.glow(Vfx.Colors.FIRE.core(), 1.0f, 18), 0.05);
        });

        // A column of fire rising to the sentinel's height.
        Vfx.after(level, gathered + 12, () -> {
            VfxForm.column(level, altar, tier.height(), Vfx.Colors.FIRE, 0.14f, 40);
            VfxForm.runeCircle(level, altar.add(0.0, 0.14, 0.0), 1.6, 5, Vfx.Colors.FIRE.core(), 1.1f, 14, 40);
            level.playSound(null, focus, SoundEvents.BLAZE_SHOOT, SoundSource.BLOCKS, 1.0f, 0.45f);
        });

        // Two helices climbing to the sentinel's height.
        Vfx.after(level, gathered + 28, () -> {
            Vfx.helix(level, altar, 1.2, tier.height(), 60, Vfx.Colors.FIRE.body(), 1.0f, 0.0f, 28);
            Vfx.helix(level, altar, 0.7, tier.height(), 40, Vfx.Colors.FIRE.core(), 0.8f, 3.1f, 24);
            level.playSound(null, focus, SoundEvents.BLAZE_SHOOT, SoundSource.BLOCKS, 0.9f, 0.9f);
        });

        // The sentinel spawns.
        Vfx.after(level, gathered + 52, () -> {
            // The sentinel is built only when this timer fires, at the hangAt fixed when the click
            // was handled, with the player captured then as its owner argument.
            SunSentinelEntity sun = new SunSentinelEntity(level, hangAt, tier.radius(), tier.damage(),
                    tier.interval(), tier.bolts(), tier.reserve(), player);
            sun.setHostileToPlayers(hostile);
            level.addFreshEntity(sun);
            Vfx.flash(level, hangAt, Vfx.Colors.FIRE, 2.2f);
            VfxFire.fireBurst(level, hangAt, 1.6f, level.random);
            Vfx.sphere(level, hangAt, 2.2, 30, Vfx.sparkle(Vfx.Colors.FIRE, 1.2f, 20), 0.16);
            Vfx.ring(level, altar.add(0.0, 0.3, 0.0), tier.radius(), 64,
                    Vfx.glow(Vfx.Colors.FIRE.body(), 0.8f, 30), 0.0);
            level.playSound(null, focus, SoundEvents.BLAZE_SHOOT, SoundSource.BLOCKS, 1.4f, 0.8f);
            level.playSound(null, focus, SoundEvents.BEACON_ACTIVATE, SoundSource.BLOCKS, 1.0f, 1.4f);
        });

        ArcaneCodex.LOGGER.info("Sun sentinel kindling at {}, radius {}, reserve {}", focus,
                tier.radius(), tier.reserve());
    }

    /**
     * Whether the column above the pedestal up to the sentinel's height has no colliding blocks
     * and its top can see the sky.
     */
    private static boolean skyIsClear(Level level, BlockPos focus, SunSentinelRitual.Tier tier) {
        // Math.ceil rounds a fractional height up: a height of 3.5 checks the four blocks above
        // the pedestal, then asks whether the fourth can see the sky.
        int top = (int) Math.ceil(tier.height());
        for (int dy = 1; dy <= top; dy++) {
            BlockPos at = focus.above(dy);
            if (!level.getBlockState(at).getCollisionShape(level, at).isEmpty()) {
                return false;
            }
        }
        return level.canSeeSky(focus.above(top));
    }

    /** {@code true} for any essence that can key this fixture. */
    private static boolean isRitualEssence(ItemStack stack) {
        return RitualEssence.lights(stack);
    }
}
