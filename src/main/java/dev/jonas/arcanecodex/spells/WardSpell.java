/*
 * Protects the caster with absorption and the warded effect, then places three shield plates along
 * the direction they face. onCast calculates the duration and absorption once from spell power. It
 * applies both, and computes a yaw and pitch from the look vector at cast time. Each plate is
 * scheduled through Vfx.after at a staggered delay, and a final spark, flash and armour sound
 * follow after the last plate. getUniqueInfo reports the same getAbsorption and getDuration values
 * the cast uses.
 */
package dev.jonas.arcanecodex.spells;

import dev.jonas.arcanecodex.ArcaneCodex;
import dev.jonas.arcanecodex.entity.WardShieldEntity;
import dev.jonas.arcanecodex.registry.ACEffects;
import dev.jonas.arcanecodex.util.Vfx;
import dev.jonas.arcanecodex.util.VfxForm;

import io.redspace.ironsspellbooks.api.config.DefaultConfig;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.registry.SchoolRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.CastType;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;
import io.redspace.ironsspellbooks.api.util.Utils;

import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Ward. Grants the caster absorption sized by spell power and the warded effect,
 * then layers shield plates ({@link WardShieldEntity}) in front of the caster
 * along their look direction.
 */
public class WardSpell extends AbstractSpell {
    private final ResourceLocation spellId = ArcaneCodex.id("ward");

    private final DefaultConfig defaultConfig = new DefaultConfig()
            .setMinRarity(SpellRarity.UNCOMMON)
            .setSchoolResource(SchoolRegistry.EVOCATION_RESOURCE)
            .setMaxLevel(10)
            .setCooldownSeconds(30)
            .build();

    public WardSpell() {
        this.manaCostPerLevel = 5;
        this.baseSpellPower = 6;
        this.spellPowerPerLevel = 2;
        this.castTime = 30;
        this.baseManaCost = 30;
    }

    @Override
    public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
        return List.of(
                Component.translatable("ui.arcanecodex.absorption",
                        Utils.stringTruncation(getAbsorption(spellLevel, caster), 1)),
                Component.translatable("ui.irons_spellbooks.effect_length",
                        Utils.timeFromTicks(getDuration(spellLevel, caster), 1)));
    }

    @Override
    public CastType getCastType() {
        return CastType.LONG;
    }

    @Override
    public DefaultConfig getDefaultConfig() {
        return this.defaultConfig;
    }

    @Override
    public ResourceLocation getSpellResource() {
        return this.spellId;
    }

    @Override
    public Optional<SoundEvent> getCastFinishSound() {
        return Optional.of(SoundEvents.BEACON_ACTIVATE);
    }

    @Override
    public void onCast(Level level, int spellLevel, LivingEntity entity, CastSource castSource, MagicData playerMagicData) {
        // Both values are computed once so the effect, the absorption and the visual lifetime all
        // use the same spell power.
        int duration = getDuration(spellLevel, entity);
        float absorption = getAbsorption(spellLevel, entity);
        entity.addEffect(new MobEffectInstance(ACEffects.WARDED, duration, 0, false, true, true));
        // Taking the larger value means recasting never shrinks an absorption pool that is already
        // bigger than this ward's.
        entity.setAbsorptionAmount(Math.max(entity.getAbsorptionAmount(), absorption));

        Vec3 feet = entity.position();
        Vec3 chest = feet.add(0, entity.getBbHeight() * 0.55, 0);
        // Caps the ritual mark's lifetime at 80 even when the effect itself lasts longer.
        int life = Math.min(duration, 80);

        // Bind a sigil to the caster first, then gather motes in toward the chest.
        float reach = Vfx.reach(spellLevel);
        // For a 0.6-wide caster, r is 0.89, so the implode starts (0.89 + 1.6) × reach ≈ 2.49 ×
        // reach from the chest.
        double r = entity.getBbWidth() * 0.9 + 0.35;
        VfxForm.ritualMark(level, entity, Vfx.Colors.EVOCATION, 2, spellLevel, life);
        Vfx.implode(level, chest, (r + 1.6) * reach, 26, Vfx.glow(Vfx.Colors.EVOCATION.body(), 1.0f, 10), 0.22);

        Vec3 look = entity.getLookAngle().normalize();
        // Both angles come from the cast-time look vector. Clamping look.y keeps asin defined if
        // rounding pushes it slightly past ±1. The pitch is positive when the caster looks up.
        float aimYaw = (float) (Mth.atan2(-look.z, -look.x) * (180.0 / Math.PI)) - 90.0f;
        float aimPitch = (float) (Math.asin(Mth.clamp(look.y, -1.0, 1.0)) * (180.0 / Math.PI));
        // Three shield plates, staggered in time, layered in front of the caster.
        for (int i = 0; i < 3; i++) {
            // The plates are, in order: 2.4 away with size 0.85 at delay 4; 1.65 away with size
            // 0.71 at delay 7; and 0.9 away with size 0.57 at delay 10.
            double away = 2.4 - i * 0.75; // out in front of the caster, pulling in as they layer
            float size = (float) (0.85 - i * 0.14);
            // Each iteration's away and size are fresh locals, so each callback keeps its own
            // values. chest and look are fixed at cast time, so the plates appear where the caster
            // aimed even if they turn afterwards.
            Vfx.after(level, 4 + i * 3, () -> {
                // Placed and aimed along the look vector.
                Vec3 at = chest.add(look.scale(away));
                level.addFreshEntity(new WardShieldEntity(level, at, aimYaw, aimPitch, size, 0.35f, false));
                Vfx.mote(level, Vfx.glow(Vfx.Colors.EVOCATION.core(), 0.9f, 10), at, Vec3.ZERO);
            });
        }
        // A delay of 14 lands after the last plate at 10. Passing null as the player plays the
        // sound to everyone nearby, including the caster. The sound uses the caster's position
        // when the callback runs, not the captured chest point.
        Vfx.after(level, 14, () -> {
            Vfx.implode(level, chest, 1.1, 12, Vfx.sparkle(Vfx.Colors.EVOCATION, 0.9f, 12), 0.16);
            Vfx.flash(level, chest, Vfx.Colors.EVOCATION, 0.6f);
            level.playSound(null, entity.getX(), entity.getY(), entity.getZ(), SoundEvents.ARMOR_EQUIP_NETHERITE.value(), SoundSource.PLAYERS, 0.7f, 1.5f);
        });

        super.onCast(level, spellLevel, entity, castSource, playerMagicData);
    }

    /**
     * With a spell power of 6, this is 200 + 120 = 320 ticks.
     */
    private int getDuration(int spellLevel, LivingEntity caster) {
        return (int) (200 + getSpellPower(spellLevel, caster) * 20);
    }

    /**
     * With a spell power of 6, this is 4 + 4.8 = 8.8 absorption.
     */
    private float getAbsorption(int spellLevel, LivingEntity caster) {
        return 4 + getSpellPower(spellLevel, caster) * 0.8f;
    }
}
