/*
 * Applies the Frostbound effect's gameplay rules through static event handlers. When the effect is
 * added on the server, any spell the entity is already casting is cancelled. While the effect is
 * active, a hit whose direct source is the frozen attacker itself is cancelled, and a player's
 * spell pre-cast is cancelled with an aqua action-bar message. When the effect ends, expiry and
 * removal both go through one shared helper that plays ice splinters, an ice impact and a
 * glass-break sound at the entity's mid-height. The handlers keep no state and compare the effect
 * against the registered Frostbound holder each time.
 */
package dev.jonas.arcanecodex.effect;

import dev.jonas.arcanecodex.registry.ACEffects;
import dev.jonas.arcanecodex.util.Vfx;
import dev.jonas.arcanecodex.util.VfxImpact;

import io.redspace.ironsspellbooks.api.entity.IMagicEntity;
import io.redspace.ironsspellbooks.api.events.SpellPreCastEvent;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.util.Utils;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;

/**
 * Frozen entities are <em>shattered</em> when Frostbound ends: whether it
 * expires or is removed, the ice break plays in one place via
 * {@link MobEffectEvent}.
 *
 * <p>While frozen, an entity can't melee attack and can't cast: a cast in
 * progress is cancelled when the effect lands, and a player's new cast
 * fizzles with an icy message.
 */
@EventBusSubscriber(modid = "arcanecodex")
public final class FrostboundEvents {
    /**
     * The class only holds static event handlers, so construction is refused outright.
     */
    private FrostboundEvents() {
        throw new AssertionError("no instances");
    }

    /** Expired naturally — still shatters. */
    @SubscribeEvent
    public static void onExpired(MobEffectEvent.Expired event) {
        // The event may carry no instance, and this check keeps getEffect from being called on
        // null.
        if (event.getEffectInstance() != null) {
            shatterIfFrost(event.getEntity(), event.getEffectInstance().getEffect());
        }
    }

    /** Removed by anything. */
    @SubscribeEvent
    public static void onRemoved(MobEffectEvent.Remove event) {
        // Removal by any cause reaches the same shatter as expiry, so the ice break plays however
        // the effect ends.
        if (event.getEffectInstance() != null) {
            shatterIfFrost(event.getEntity(), event.getEffectInstance().getEffect());
        }
    }

    /** Freezing interrupts any cast that is already in progress. */
    @SubscribeEvent
    public static void onAdded(MobEffectEvent.Added event) {
        LivingEntity entity = event.getEntity();
        // Client-side events are ignored, so cancellation happens once on the server, and any
        // effect other than Frostbound returns early.
        if (entity.level().isClientSide || event.getEffectInstance() == null
                || !event.getEffectInstance().getEffect().is(ACEffects.FROSTBOUND)) return;
        // Players hold their casting state in MagicData, so they go through the library's
        // server-side cancel, while IMagicEntity mobs cancel themselves. Entities that are neither
        // are left alone.
        if (entity instanceof ServerPlayer player && MagicData.getPlayerMagicData(player).isCasting()) {
            Utils.serverSideCancelCast(player);
        } else if (entity instanceof IMagicEntity mob && mob.isCasting()) {
            mob.cancelCast();
        }
    }

    /**
     * Returns early for a null entity, a null effect, any other effect, or the client side.
     */
    private static void shatterIfFrost(LivingEntity living, Holder<MobEffect> effect) {
        if (living == null || effect == null || !effect.is(ACEffects.FROSTBOUND)) return;
        Level level = living.level();
        if (level.isClientSide) return;
        // Effects are centred half the bounding-box height above the feet; a 1.8-tall entity gets
        // them 0.9 above its position.
        Vec3 at = living.position().add(0, living.getBbHeight() * 0.5, 0);
        Vfx.splinters(level, at, Vfx.Colors.ICE, 14, 0.42, living.getRandom());
        VfxImpact.iceImpact(level, at, 0.9f, living.getRandom());
        // Passing null as the player sends the sound to all nearby listeners instead of leaving
        // one out.
        level.playSound(null, living.getX(), living.getY(), living.getZ(), SoundEvents.GLASS_BREAK, SoundSource.HOSTILE, 0.9f, 1.15f);
    }

    /** Frozen entities cannot melee attack. */
    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        DamageSource source = event.getSource();
        // Only melee-style hits are blocked: the causing entity must also be the direct entity, so
        // a projectile hit, where the direct entity is the projectile, is not stopped. Damage with
        // no living causer also passes through.
        if (source.getEntity() instanceof LivingEntity attacker
                && source.getDirectEntity() == attacker
                && attacker.hasEffect(ACEffects.FROSTBOUND)) {
            event.setCanceled(true);
        }
    }

    /** Frozen players cannot cast. */
    @SubscribeEvent
    public static void onPreCast(SpellPreCastEvent event) {
        Player player = event.getEntity();
        // A missing player passes through, and checks run only on the server.
        if (player == null || player.level().isClientSide) return;
        if (player.hasEffect(ACEffects.FROSTBOUND)) {
            event.setCanceled(true);
            // The final true shows the message on the action bar instead of in chat.
            player.displayClientMessage(
                    Component.translatable("message.arcanecodex.frozen_cannot_cast")
                            .withStyle(ChatFormatting.AQUA),
                    true);
        }
    }
}
