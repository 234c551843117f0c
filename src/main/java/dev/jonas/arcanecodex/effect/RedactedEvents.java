package dev.jonas.arcanecodex.effect;

import dev.jonas.arcanecodex.registry.ACAttachments;
import dev.jonas.arcanecodex.registry.ACEffects;

import io.redspace.ironsspellbooks.api.events.SpellPreCastEvent;
import io.redspace.ironsspellbooks.api.spells.SchoolType;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;

/**
 * While the Redacted effect is live, its one stored school is off-limits.
 * Casting the taken school fizzles with a grey client message and a sound.
 * Remove/expire wipes the stored school via the {@link MobEffectEvent}
 * hooks — same pattern as the Frostbound shatter.
 */
@EventBusSubscriber(modid = "arcanecodex")
public final class RedactedEvents {
    /** 30s at amplifier 0. */
    public static final int DURATION = 600;

    private RedactedEvents() {
        throw new AssertionError("no instances");
    }

    /** Stores the taken school and (re)applies the block. */
    public static void redact(Player player, SchoolType school) {
        // The school is kept as its id string. A new call overwrites it, so only one school is
        // ever blocked.
        player.setData(ACAttachments.REDACTED_SCHOOL, school.getId().toString());
        // 600 ticks is 30 s at 20 ticks per second. The flags are: not ambient, particles shown,
        // icon shown.
        player.addEffect(new MobEffectInstance(ACEffects.REDACTED, DURATION, 0, false, true, true));
    }

    /** Effective stored school for live effect holders, or null if not redacted. */
    public static String redactedSchool(LivingEntity living) {
        // Only players carry the attachment. Any other entity with the effect reads as not
        // redacted.
        if (living instanceof Player player && player.hasEffect(ACEffects.REDACTED)) {
            String stored = player.getData(ACAttachments.REDACTED_SCHOOL);
            // An empty attachment is read as no school, so callers need only a null check.
            return stored.isEmpty() ? null : stored;
        }
        return null;
    }

    @SubscribeEvent
    public static void onPreCast(SpellPreCastEvent event) {
        Player player = event.getEntity();
        if (player == null || player.level().isClientSide) return;
        String taken = redactedSchool(player);
        if (taken == null) return;
        // The match is on full id strings, so both sides must be built with getId().toString().
        if (taken.equals(event.getSchoolType().getId().toString())) {
            event.setCanceled(true);
            player.displayClientMessage(
                    Component.translatable("message.arcanecodex.redacted",
                            event.getSchoolType().getDisplayName()).withStyle(ChatFormatting.GRAY),
                    true);
            player.level().playSound(null, player.blockPosition(),
                    SoundEvents.ITEM_FRAME_REMOVE_ITEM, SoundSource.PLAYERS, 0.7f, 0.8f);
        }
    }

    @SubscribeEvent
    public static void onExpired(MobEffectEvent.Expired event) {
        clearIfRedacted(event.getEntity(), event.getEffectInstance());
    }

    @SubscribeEvent
    public static void onRemoved(MobEffectEvent.Remove event) {
        clearIfRedacted(event.getEntity(), event.getEffectInstance());
    }

    private static void clearIfRedacted(LivingEntity living,
                                        MobEffectInstance instance) {
        // Other effects, and a missing instance, leave the stored school untouched.
        if (instance == null || !instance.is(ACEffects.REDACTED)) return;
        if (living instanceof Player player) {
            // Reset to empty, which redactedSchool reads as no school.
            player.setData(ACAttachments.REDACTED_SCHOOL, "");
        }
    }
}
