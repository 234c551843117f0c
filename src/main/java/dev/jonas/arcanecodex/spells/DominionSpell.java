/*
 * Defines a long-cast spell for one school and dominion tier, whose tier sets its cost, cooldown,
 * maximum level and cast time. When a player casts it on the server, it stores a DominionState
 * holding the school id, the tier and an end time on the caster. It then plays a beacon sound and
 * shows a gold message on the action bar. The tooltip reads the radius, share and boost from
 * Dominion and the tier, so changing those values changes the displayed text with them.
 */
package dev.jonas.arcanecodex.spells;

import dev.jonas.arcanecodex.ArcaneCodex;
import dev.jonas.arcanecodex.dominion.Dominion;
import dev.jonas.arcanecodex.dominion.DominionState;
import dev.jonas.arcanecodex.dominion.DominionTier;

import io.redspace.ironsspellbooks.api.config.DefaultConfig;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.CastType;
import io.redspace.ironsspellbooks.api.spells.SpellAnimations;
import io.redspace.ironsspellbooks.api.util.AnimationHolder;
import io.redspace.ironsspellbooks.api.util.Utils;
import io.redspace.ironsspellbooks.registries.SoundRegistry;

import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * A dominion spell for one school and tier. When a player casts it on the
 * server, a {@link DominionState} for that school and tier is stored on the
 * caster, expiring 12000 ticks later.
 */
public class DominionSpell extends AbstractSpell {
    /**
     * Set once in the constructor; the same school and tier feed the registry id, the stored state
     * and the tooltip.
     */
    private final Dominion.School school;
    private final DominionTier tier;
    private final ResourceLocation spellId;
    private final DefaultConfig config;

    public DominionSpell(Dominion.School school, DominionTier tier) {
        this.school = school;
        this.tier = tier;
        // The id is built from the tier and the school id together.
        this.spellId = ArcaneCodex.id(tier.spellId(school.id()));
        // DOMINION gets a higher level cap and a shorter cooldown than the other tiers: 5 levels
        // and 240 seconds, against 3 levels and 300 seconds.
        this.config = new DefaultConfig()
                .setMinRarity(tier.rarity())
                .setSchoolResource(school.type().getId())
                .setMaxLevel(tier == DominionTier.DOMINION ? 5 : 3)
                .setCooldownSeconds(tier == DominionTier.DOMINION ? 240.0 : 300.0)
                .build();
        this.manaCostPerLevel = 25;
        // Power is 1 at every level because it gains nothing per level, and onCast never reads the
        // level, so among the values set here only the mana cost moves with level.
        this.baseSpellPower = 1;
        this.spellPowerPerLevel = 0;
        // DOMINION charges for 60 ticks and costs 250 base mana; any other tier takes 80 ticks and
        // costs 400.
        this.castTime = tier == DominionTier.DOMINION ? 60 : 80;
        this.baseManaCost = tier == DominionTier.DOMINION ? 250 : 400;
    }

    public Dominion.School school() {
        return school;
    }

    public DominionTier tier() {
        return tier;
    }

    /**
     * The last line depends on the tier: a tier that binds its holder says so, and any other tier
     * shows the holder's boost as a whole percent, so a boost of 0.2 reads 20.
     */
    @Override
    public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
        // The duration 10 is a literal in minutes, not read from Dominion.DURATION, so change them
        // together. The share is shown as a whole percent: a blockShare of 0.35 displays as 35.
        return List.of(
                Component.translatable("ui.arcanecodex.dominion_school", school.type().getDisplayName()),
                Component.translatable("ui.arcanecodex.dominion_radius",
                        Utils.stringTruncation(Dominion.RADIUS, 0)),
                Component.translatable("ui.arcanecodex.dominion_duration", 10),
                Component.translatable("ui.arcanecodex.dominion_share",
                        Math.round(tier.blockShare() * 100f)),
                tier.bindsHolder()
                        ? Component.translatable("ui.arcanecodex.dominion_binds_you")
                        : Component.translatable("ui.arcanecodex.dominion_spares_you",
                                Math.round(tier.boost() * 100f)));
    }

    @Override
    public CastType getCastType() {
        return CastType.LONG;
    }

    @Override
    public DefaultConfig getDefaultConfig() {
        return config;
    }

    @Override
    public ResourceLocation getSpellResource() {
        return spellId;
    }

    @Override
    public Optional<SoundEvent> getCastStartSound() {
        return Optional.of(SoundRegistry.RECALL_PREPARE.get());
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
    public void onCast(Level level, int spellLevel, LivingEntity entity, CastSource castSource, MagicData playerMagicData) {
        // Only a player on the server receives the state; a non-player caster, or a call on the
        // client, still reaches super.onCast below with no dominion set.
        if (!level.isClientSide && entity instanceof Player player) {
            long ends = level.getGameTime() + Dominion.DURATION; // ten minutes
            DominionState.set(player, new DominionState(school.id(), tier, ends));
            // A null player argument sends the sound to everyone nearby, the caster included.
            level.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.BEACON_POWER_SELECT, SoundSource.PLAYERS, 1.4f, 0.6f);
            // The message key follows the same bindsHolder split as the tooltip, and the true flag
            // puts the message on the action bar rather than in chat.
            player.displayClientMessage(Component.translatable(tier.bindsHolder()
                            ? "message.arcanecodex.dominion.raised"
                            : "message.arcanecodex.emperor.raised",
                    school.type().getDisplayName()).withStyle(ChatFormatting.GOLD), true);
        }
        super.onCast(level, spellLevel, entity, castSource, playerMagicData);
    }
}
