/*
 * Turns health into mana at the end of a long cast, and plays blood and evocation effects. onCast
 * takes at most the health cost, leaves the caster at 1 health or more, and scales the mana gain
 * by the share of the cost actually paid. It caps the new mana at the max-mana attribute and syncs
 * the result to a server player. The visuals run whatever the payment was: blood streams right
 * away, a flash and rune after 4 ticks, and a chest-to-hand flow after 8 ticks. onServerCastTick
 * draws blood particles inward on each tick of the cast.
 */
package dev.jonas.arcanecodex.spells;

import dev.jonas.arcanecodex.ArcaneCodex;
import dev.jonas.arcanecodex.util.CastCharge;
import dev.jonas.arcanecodex.util.Vfx;
import dev.jonas.arcanecodex.util.VfxBeam;
import dev.jonas.arcanecodex.util.VfxForm;

import io.redspace.ironsspellbooks.api.config.DefaultConfig;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;
import io.redspace.ironsspellbooks.api.registry.SchoolRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.CastType;
import io.redspace.ironsspellbooks.api.spells.SpellAnimations;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;
import io.redspace.ironsspellbooks.api.util.AnimationHolder;
import io.redspace.ironsspellbooks.api.util.Utils;
import io.redspace.ironsspellbooks.network.SyncManaPacket;
import io.redspace.ironsspellbooks.registries.SoundRegistry;

import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Mana Siphon - blood long cast: trades the caster's health for mana. It never takes the caster
 * below 1 health; the mana gained scales with the share of the health cost actually paid and is
 * capped at the caster's max mana.
 */
public class ManaSiphonSpell extends AbstractSpell {

    private final ResourceLocation spellId = ArcaneCodex.id("mana_siphon");
    private final DefaultConfig defaultConfig = new DefaultConfig()
            .setMinRarity(SpellRarity.UNCOMMON)
            .setSchoolResource(SchoolRegistry.BLOOD_RESOURCE)
            .setMaxLevel(10)
            .setCooldownSeconds(30)
            .build();

    public ManaSiphonSpell() {
        this.manaCostPerLevel = 0;
        this.baseSpellPower = 6;
        this.spellPowerPerLevel = 2;
        // Cast time is in ticks, so the channel lasts 30 ticks; there is no mana cost, as the
        // price is paid in health.
        this.castTime = 30;
        this.baseManaCost = 0;
    }

    @Override
    public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
        return List.of(
                Component.translatable("ui.arcanecodex.health_cost", Utils.stringTruncation(getHealthCost(spellLevel), 1)),
                Component.translatable("ui.arcanecodex.mana_gain", Utils.stringTruncation(getManaGain(spellLevel, caster), 0))
        );
    }

    @Override
    public CastType getCastType() {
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
        return Optional.of(SoundRegistry.DARK_SPELL_02.get());
    }

    @Override
    public AnimationHolder getCastStartAnimation() {
        return SpellAnimations.SELF_CAST_TWO_HANDS;
    }

    @Override
    public void onServerCastTick(Level level, int spellLevel, LivingEntity entity, MagicData playerMagicData) {
        // Blood particles drawn toward the caster's chest while casting.
        CastCharge.drawToChest(level, entity, playerMagicData, Vfx.Colors.BLOOD);
        super.onServerCastTick(level, spellLevel, entity, playerMagicData);
    }

    @Override
    public void onCast(Level level, int spellLevel, LivingEntity entity, CastSource castSource, MagicData playerMagicData) {
        float wanted = getHealthCost(spellLevel);
        // Clamps the cost between 0 and health minus 1. A cost of 6 at 4 health pays 3; at 1
        // health or less nothing is paid and no mana is gained.
        float affordable = Math.max(0, Math.min(wanted, entity.getHealth() - 1));
        if (affordable > 0) {
            entity.setHealth(entity.getHealth() - affordable);
            // A cost of 6 paid as 3 gives a ratio of 0.5 and half the mana gain.
            float ratio = affordable / wanted;                      // a low-health cast gains only what it could pay for
            float maxMana = (float) entity.getAttributeValue(AttributeRegistry.MAX_MANA);
            float gained = getManaGain(spellLevel, entity) * ratio;
            // Capped at max mana, so extra gain beyond the cap is lost.
            playerMagicData.setMana(Math.min(maxMana, playerMagicData.getMana() + gained));
            if (entity instanceof ServerPlayer serverPlayer) {
                // The client's mana display depends on this packet; any other caster has no client
                // to update.
                PacketDistributor.sendToPlayer(serverPlayer, new SyncManaPacket(playerMagicData));
            }
        }
        // Six streams of blood drawn in to the chest, followed by a flash and a rune.
        Vec3 base = entity.position();
        double h = entity.getBbHeight();
        Vec3 chest = base.add(0, h * 0.62, 0);
        double reach = entity.getBbWidth() * 0.85 + 0.3;
        // Six start points spaced 60 degrees apart at reach distance, with heights cycling through
        // 10%, 26% and 42% of the body height.
        for (int i = 0; i < 6; i++) {
            double a = Math.PI * 2 * i / 6;
            Vec3 from = base.add(Math.cos(a) * reach, h * (0.1 + 0.16 * (i % 3)), Math.sin(a) * reach);
            Vfx.segment(level, from, chest, Vfx.glow(Vfx.Colors.BLOOD.body(), 0.9f, 14), 3);
        }
        Vfx.implode(level, chest, reach * 1.3, 20, Vfx.glow(Vfx.Colors.BLOOD.deep(), 1.0f, 12), 0.3);
        // chest is captured at cast time, so the delayed flash and rune appear where the caster
        // stood when the cast finished.
        Vfx.after(level, 4, () -> {
            Vfx.flash(level, chest, Vfx.Colors.BLOOD, 0.55f);
            Vfx.mote(level, Vfx.rune(Vfx.Colors.BLOOD.core(), (float) (1.4 * reach), 14, 13), chest, new Vec3(0, -0.02, 0));
        });
        // The gained mana flows from the chest up into the hand, with motes rising around it.
        Vfx.after(level, 8, () -> {
            VfxForm.handFlare(level, entity, Vfx.Colors.EVOCATION, spellLevel);
            // Worked out when the task runs, 8 ticks after the cast, so the hand point follows
            // where the caster now is and is looking.
            Vec3 hand = entity.getEyePosition().subtract(0, 0.35, 0).add(entity.getLookAngle().scale(0.45));
            Vfx.segment(level, chest, hand, Vfx.sparkle(Vfx.Colors.EVOCATION, 0.9f, 16), 4);
            VfxBeam.beam(level, chest, hand, Vfx.Colors.EVOCATION.core(), 0.05f, 16);
            for (int i = 0; i < 8; i++) {
                double a = Math.PI * 2 * i / 8;
                Vfx.mote(level, Vfx.glow(Vfx.Colors.EVOCATION.core(), 0.7f, 20), hand, new Vec3(Math.cos(a) * 0.05, 0.06, Math.sin(a) * 0.05));
            }
        });
        super.onCast(level, spellLevel, entity, castSource, playerMagicData);
    }

    private float getHealthCost(int spellLevel) {
        // Depends only on level: level 1 costs 4.5 health and level 10 costs 9.
        return 4f + spellLevel * 0.5f;
    }

    private float getManaGain(int spellLevel, LivingEntity caster) {
        // With a spell power of 10 this gives 20 + 30 = 50 mana before the paid ratio is applied.
        return 20f + getSpellPower(spellLevel, caster) * 3f;
    }
}
