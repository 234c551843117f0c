/*
 * Runs a long-cast flight spell. During the 40-tick windup, each server cast tick gathers
 * lightning charge before handing off to the base class. The pre-cast check stops casting outside
 * the Overworld and the End, and stops a player that StormFlight reports as already flying. On
 * cast, only a server player on the server is handed to StormFlight.depart, with a range chosen by
 * current thunder, the 200-tick window, the spell level, the landing damage and an End colour
 * flag. Every other caster, and the client side, only runs the base onCast.
 */
package dev.jonas.arcanecodex.spells;

import dev.jonas.arcanecodex.ArcaneCodex;
import dev.jonas.arcanecodex.util.CastCharge;

import io.redspace.ironsspellbooks.api.config.DefaultConfig;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.registry.SchoolRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.CastType;
import io.redspace.ironsspellbooks.api.spells.SpellAnimations;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;
import io.redspace.ironsspellbooks.api.util.AnimationHolder;
import io.redspace.ironsspellbooks.api.util.Utils;
import io.redspace.ironsspellbooks.registries.SoundRegistry;

import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Take flight and travel a FIXED distance over a 10 s flight window. Long
 * cast (2 s). In a thunderstorm the range EXTENDS to 5000 blocks; otherwise
 * it's 1000. No open sky (only the Overworld and the End qualify) → fails at
 * pre-cast. Lightning strikes the ground at landing.
 *
 * <p>The flight itself is handled by {@link StormFlight}.
 */
public class LightningBridgeSpell extends AbstractSpell {

    /** Max range outside a thunderstorm (blocks). */
    private static final int RADIUS = 1000;
    /** Max range in a thunderstorm (blocks). */
    private static final int STORM_RADIUS = 5000;
    /** Flight window in ticks. */
    private static final int WINDOW = 200; // 10 s

    private final ResourceLocation spellId = ArcaneCodex.id("lightning_bridge");
    private final DefaultConfig defaultConfig = new DefaultConfig()
            .setMinRarity(SpellRarity.LEGENDARY)
            .setSchoolResource(SchoolRegistry.LIGHTNING_RESOURCE)
            .setMaxLevel(5)
            .setCooldownSeconds(300)   // 5 min
            .build();

    /**
     * The 40-tick castTime is the windup over which onServerCastTick fires, and it pairs with the
     * LONG cast type.
     */
    public LightningBridgeSpell() {
        this.manaCostPerLevel = 20;
        this.baseSpellPower = 10;
        this.spellPowerPerLevel = 2;
        this.castTime = 40;          // 2 s windup
        this.baseManaCost = 200;
    }

    @Override
    public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
        // The window is shown in seconds: WINDOW / 20.0 = 10.0, truncated to 0 decimals, reads as
        // 10. bridge_radius receives both ranges as raw ints, so the tooltip lists the calm and
        // storm ranges together whatever the weather.
        return List.of(
                Component.translatable("ui.arcanecodex.bridge_radius", RADIUS, STORM_RADIUS),
                Component.translatable("ui.arcanecodex.bridge_window", Utils.stringTruncation(WINDOW / 20.0, 0)),
                Component.translatable("ui.arcanecodex.arrival_damage", Utils.stringTruncation(getDamage(spellLevel, caster), 2)));
    }

    @Override
    public CastType getCastType() {
        // LONG makes the castTime windup apply, so onCast follows the 2 s charge rather than
        // firing at once.
        return CastType.LONG;
    }

    @Override
    public DefaultConfig getDefaultConfig() {
        return defaultConfig;
    }

    @Override
    public ResourceLocation getSpellResource() {
        return spellId;
    }

    @Override
    public Optional<SoundEvent> getCastStartSound() {
        return Optional.of(SoundRegistry.THUNDERSTORM_PREPARE.get());
    }

    @Override
    public Optional<SoundEvent> getCastFinishSound() {
        return Optional.empty();
    }

    @Override
    public AnimationHolder getCastStartAnimation() {
        return SpellAnimations.CHARGE_RAISED_HAND;
    }

    @Override
    public void onServerCastTick(Level level, int spellLevel, LivingEntity entity, MagicData playerMagicData) {
        // Charge gathering is done before the base tick on every server cast tick, always with the
        // fixed 2.0f argument regardless of spell level.
        CastCharge.lightningGather(level, entity, playerMagicData, 2.0f);
        super.onServerCastTick(level, spellLevel, entity, playerMagicData);
    }

    /** True if this dimension has open sky — the Overworld and the End. */
    private static boolean skyReaches(Level level) {
        // The comparison is by dimension key, so the Nether and any other dimension return false.
        return level.dimension() == Level.OVERWORLD || level.dimension() == Level.END;
    }

    @Override
    public boolean checkPreCastConditions(Level level, int spellLevel, LivingEntity entity, MagicData playerMagicData) {
        // A failed sky check ends the cast before anything else is tested. Only server players are
        // told why, as red action-bar text; other casters fail silently.
        if (!skyReaches(level)) {
            if (entity instanceof ServerPlayer sp) {
                sp.displayClientMessage(Component.translatable("message.arcanecodex.bridge.no_sky")
                        .withStyle(ChatFormatting.RED), true);
            }
            // This false return blocks the cast for any entity, player or not.
            return false;
        }
        // Can't start a new flight if you're already flying.
        if (entity instanceof Player p && StormFlight.isFlying(p)) return false;
        return true;
    }

    @Override
    public void onCast(Level level, int spellLevel, LivingEntity entity, CastSource castSource, MagicData playerMagicData) {
        // Flight is started only here. A non-player caster, or a client-side call, falls through
        // to the plain super.onCast below, so it gets no flight.
        if (entity instanceof ServerPlayer sp && !level.isClientSide) {
            boolean storm = level.isThundering();
            // Thunder is read once, at cast time. For example, casting during a thunderstorm gives
            // 5000, and casting in clear weather gives 1000, even if a storm starts mid-flight.
            int radius = storm ? STORM_RADIUS : RADIUS;
            // In the End the action-bar message turns light purple instead of aqua, and the same
            // flag is passed on to the flight.
            boolean violet = level.dimension() == Level.END;
            sp.displayClientMessage(Component.translatable(storm ? "message.arcanecodex.bridge.storm"
                    : "message.arcanecodex.bridge.calm", radius)
                    .withStyle(violet ? ChatFormatting.LIGHT_PURPLE : ChatFormatting.AQUA), true);
            // Flies a fixed radius over WINDOW ticks.
            StormFlight.depart(sp, radius, WINDOW, spellLevel, getDamage(spellLevel, entity), violet);
            // The early return keeps super.onCast from running twice for the server-player branch.
            super.onCast(level, spellLevel, entity, castSource, playerMagicData);
            return;
        }
        super.onCast(level, spellLevel, entity, castSource, playerMagicData);
    }

    /** Landing strike damage. Scales with spell power. */
    private float getDamage(int spellLevel, LivingEntity caster) {
        // For example, a spell power of 20 gives 10 + 20 × 0.6 = 22 landing damage.
        return 10.0f + getSpellPower(spellLevel, caster) * 0.6f;
    }
}
