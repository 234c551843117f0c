/*
 * Applies a Wellspring's bonuses to each server-side player and keeps them reconciled. Every
 * SERVE_INTERVAL ticks, reconcile picks the best spring that has water and serves the player. It
 * then sets two transient attribute modifiers from that spring's flow and vessel. If no spring
 * qualifies, it strips the modifiers. While the player's mana is below max, the chosen spring is
 * drawn from and motes are shown. Stripping, on losing a spring or on logout, clamps mana to the
 * new max and syncs it to the client.
 */
package dev.jonas.arcanecodex.ritual;

import dev.jonas.arcanecodex.ArcaneCodex;
import dev.jonas.arcanecodex.entity.WellspringEntity;
import dev.jonas.arcanecodex.util.Vfx;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;
import io.redspace.ironsspellbooks.network.SyncManaPacket;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

// The player side of the Wellspring: inside a serving spring's field, flow raises mana
// regeneration (multiplicatively) and vessel raises max mana. The spring pays for the
// mana out of its own reservoir while the player is below full.
//
// Both grades are transient modifiers re-applied here, so nothing persists; when they
// are stripped, mana is clamped to the lowered maximum.
@EventBusSubscriber(modid = "arcanecodex")
public final class WellspringField {

    private WellspringField() {
        throw new AssertionError("no instances");
    }

    private static final ResourceLocation FLOW_ID =
            ArcaneCodex.id("wellspring.flow");
    private static final ResourceLocation VESSEL_ID =
            ArcaneCodex.id("wellspring.vessel");

    // Horizontal search radius for springs around the player.
    private static final double SEARCH = 26.0;

    @SubscribeEvent
    public static void onPlayerTick(final PlayerTickEvent.Post event) {
        final Player player = event.getEntity();
        if (player.level().isClientSide) {
            return;
        }
        // Reconciling only on multiples of SERVE_INTERVAL keeps entity searches and spring draws
        // to a fixed cadence rather than every tick.
        if (player.tickCount % WellspringRitual.SERVE_INTERVAL != 0) {
            return;
        }
        reconcile(player);
    }

    @SubscribeEvent
    public static void onLoggedOut(final PlayerEvent.PlayerLoggedOutEvent event) {
        // The modifiers are transient, so they are removed at logout and mana is clamped before
        // the player's data is saved.
        strip(event.getEntity());
    }

    private static void reconcile(final Player player) {
        final WellspringEntity well = bestServing(player);
        if (well == null) {
            strip(player);
            return;
        }
        set(player, AttributeRegistry.MANA_REGEN, FLOW_ID, well.flow(),
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        set(player, AttributeRegistry.MAX_MANA, VESSEL_ID, well.vessel(),
                AttributeModifier.Operation.ADD_VALUE);

        final MagicData magic = MagicData.getPlayerMagicData(player);
        final float max = (float) player.getAttributeValue(AttributeRegistry.MAX_MANA);
        // The 0.5 margin keeps the spring from being drawn for a rounding sliver of missing mana.
        if (magic.getMana() < max - 0.5f) {
            // The spring pays for what it pours, drawn before the player drinks.
            well.draw(WellspringRitual.drawPerSecond(well.flow())
                    * WellspringRitual.SERVE_INTERVAL / 20f);
            drink(player);
        }
    }

    // Dry springs serve no one; among the rest, the strongest flow wins, then the
    // largest vessel.
    private static WellspringEntity bestServing(final Player player) {
        // The box grows SEARCH blocks sideways and VERTICAL_REACH up and down from the player's
        // bounds, so the search is a box, not a sphere.
        final AABB box = player.getBoundingBox().inflate(SEARCH, WellspringRitual.VERTICAL_REACH, SEARCH);
        final List<WellspringEntity> found = player.level().getEntitiesOfClass(
                WellspringEntity.class, box,
                well -> well.hasWater() && well.serves(player));
        WellspringEntity best = null;
        // Strict comparisons mean a spring tying the current best on both flow and vessel never
        // replaces it, so the first one found wins.
        for (final WellspringEntity well : found) {
            if (best == null
                    || well.flow() > best.flow()
                    || well.flow() == best.flow() && well.vessel() > best.vessel()) {
                best = well;
            }
        }
        return best;
    }

    // Once a second, a couple of motes around the player while drinking.
    private static void drink(final Player player) {
        // reconcile only runs on multiples of SERVE_INTERVAL, so this further filter shows the
        // motes on every second scan.
        if (player.tickCount % 20 != 0) {
            return;
        }
        final RandomSource rng = player.getRandom();
        for (int i = 0; i < 2; i++) {
            final double a = rng.nextDouble() * Math.PI * 2;
            final double r = player.getBbWidth() * 0.5 + 0.25;
            Vfx.mote(player.level(), Vfx.wisp(Vfx.Colors.EVOCATION.core(), 0.55F, 14),
                    player.position().add(Math.cos(a) * r, 0.15, Math.sin(a) * r),
                    new Vec3(0, 0.10, 0));
        }
    }

    private static void set(final Player player, final Holder<Attribute> attribute,
                            final ResourceLocation id, final double amount,
                            final AttributeModifier.Operation operation) {
        final AttributeInstance instance = player.getAttribute(attribute);
        if (instance == null) {
            return;
        }
        final AttributeModifier existing = instance.getModifier(id);
        // Skipping an identical modifier avoids re-adding it on every scan when nothing changed.
        if (existing != null && existing.amount() == amount
                && existing.operation() == operation) {
            return;
        }
        instance.addOrUpdateTransientModifier(new AttributeModifier(id, amount, operation));
    }

    private static void strip(final Player player) {
        boolean had = remove(player, AttributeRegistry.MANA_REGEN, FLOW_ID);
        // Non-short-circuit OR makes both removals always run, even when the first one removed
        // something.
        had |= remove(player, AttributeRegistry.MAX_MANA, VESSEL_ID);
        // If neither modifier was present, mana is left alone and no sync packet is sent.
        if (!had) {
            return;
        }
        final MagicData magic = MagicData.getPlayerMagicData(player);
        final float max = (float) player.getAttributeValue(AttributeRegistry.MAX_MANA);
        // Lowering max mana does not reduce current mana by itself, so it is clamped here and the
        // new value is pushed to the client.
        if (magic.getMana() > max) {
            magic.setMana(max);
        }
        if (player instanceof ServerPlayer serverPlayer) {
            PacketDistributor.sendToPlayer(serverPlayer, new SyncManaPacket(magic));
        }
    }

    private static boolean remove(final Player player,
                                  final Holder<Attribute> attribute,
                                  final ResourceLocation id) {
        final AttributeInstance instance = player.getAttribute(attribute);
        return instance != null && instance.removeModifier(id);
    }
}
