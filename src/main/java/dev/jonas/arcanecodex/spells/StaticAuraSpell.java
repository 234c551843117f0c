/*
 * Gives the caster the static charge effect after a long two-handed cast. onCast applies the
 * effect with a duration taken from spell power and an amplifier that steps up every three levels.
 * It then marks the caster with runes and draws sparks inward. A delayed burst follows: a flash, a
 * shockwave, and six lightning arcs. getUniqueInfo computes the duration through the same
 * getDuration, so the tooltip and the applied effect agree.
 */
package dev.jonas.arcanecodex.spells;

import dev.jonas.arcanecodex.ArcaneCodex;
import dev.jonas.arcanecodex.registry.ACEffects;
import dev.jonas.arcanecodex.util.Vfx;
import dev.jonas.arcanecodex.util.VfxForm;
import dev.jonas.arcanecodex.util.VfxLightning;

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

import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Static Charge (static_aura). Saturates the caster with contained electrical
 *  charge by applying the static charge effect, scaled by spell level and power. */
public class StaticAuraSpell extends AbstractSpell {
    private final ResourceLocation spellId = ArcaneCodex.id("static_aura");
    /**
     * Max level 8 caps getAmplifier at (8 - 1) / 3 = 2.
     */
    private final DefaultConfig defaultConfig = new DefaultConfig()
            .setMinRarity(SpellRarity.UNCOMMON)
            .setSchoolResource(SchoolRegistry.LIGHTNING_RESOURCE)
            .setMaxLevel(8)
            .setCooldownSeconds(40)
            .build();

    public StaticAuraSpell() {
        this.manaCostPerLevel = 5;
        this.baseSpellPower = 5;
        this.spellPowerPerLevel = 1;
        // A 30-tick cast time goes with the LONG cast type.
        this.castTime = 30;
        this.baseManaCost = 30;
    }

    @Override
    public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
        // The duration comes from getDuration. The radius label is the fixed text "4.0", matching
        // the 4 used by ritualMark and the shockwave's outer size rather than being computed from
        // the level.
        return List.of(
                Component.translatable("ui.irons_spellbooks.effect_length",
                        Utils.timeFromTicks(getDuration(spellLevel, caster), 1)),
                Component.translatable("ui.irons_spellbooks.radius", "4.0"));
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
    public AnimationHolder getCastStartAnimation() {
        return SpellAnimations.SELF_CAST_TWO_HANDS;
    }

    @Override
    public void onCast(Level level, int spellLevel, LivingEntity entity, CastSource castSource, MagicData playerMagicData) {
        // The effect is not ambient and shows both particles and an icon.
        entity.addEffect(new MobEffectInstance(ACEffects.STATIC_CHARGE,
                getDuration(spellLevel, entity), getAmplifier(spellLevel), false, true, true));

        // Both points are fixed Vec3 values taken at cast time. The delayed burst below therefore
        // centres where the caster stood, even if they move before it fires.
        Vec3 center = entity.position().add(0, entity.getBbHeight() * 0.5, 0);
        Vec3 feet = entity.position();
        // Runes mark the caster, sparks gather in, then the charge discharges outward as arcs.
        VfxForm.ritualMark(level, entity, Vfx.Colors.LIGHTNING, 4, spellLevel, 45);
        Vfx.implode(level, center, 3.2, 20, VfxLightning.sparkOf(Vfx.Colors.LIGHTNING), 0.34);
        // Deferred by 4 through Vfx.after so the discharge follows the inward implode. Only the
        // random numbers are read from the caster when the callback runs.
        Vfx.after(level, 4, () -> {
            Vfx.flash(level, center, Vfx.Colors.LIGHTNING, 1.0f);
            VfxForm.shockwave(level, feet.add(0, 0.06, 0), Vfx.Colors.LIGHTNING, 0.8f, 4.0f, 14);
            for (int i = 0; i < 6; i++) {
                double a = Math.PI * 2 * i / 6;
                // Six endpoints spaced 60 degrees apart, each 2.2 blocks out horizontally, with a
                // random vertical jitter in [-0.6, 0.6) around chest height.
                Vec3 out = center.add(Math.cos(a) * 2.2, (entity.getRandom().nextDouble() - 0.5) * 1.2, Math.sin(a) * 2.2);
                VfxLightning.lightningArc(level, center, out, Vfx.Colors.LIGHTNING, 0.2f, 1, entity.getRandom());
            }
        });
        super.onCast(level, spellLevel, entity, castSource, playerMagicData);
    }

    /**
     * Integer division: levels 1–3 give 0, 4–6 give 1, and 7–8 give 2.
     */
    private int getAmplifier(int spellLevel) {
        return (spellLevel - 1) / 3;
    }

    /**
     * With a spell power of 10, this is 200 + 250 = 450 ticks. The cast truncates the fraction.
     */
    private int getDuration(int spellLevel, LivingEntity caster) {
        return (int) (200 + getSpellPower(spellLevel, caster) * 25);
    }
}
