/*
 * Casting applies the arcane charge effect to the caster, and schedules a visual sequence around
 * them. The level maps to an amplifier and a duration through two private helpers. The same
 * helpers feed the tooltip, so the shown values match what onCast applies. The visuals run in
 * three stages: a ritual mark at once, then two delayed callbacks through Vfx.after, first the
 * side beams and rune, then the column and spark burst.
 */
package dev.jonas.arcanecodex.spells;

import dev.jonas.arcanecodex.ArcaneCodex;
import dev.jonas.arcanecodex.registry.ACEffects;
import dev.jonas.arcanecodex.util.Vfx;
import dev.jonas.arcanecodex.util.VfxBeam;
import dev.jonas.arcanecodex.util.VfxForm;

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
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class EmpowerSpell extends AbstractSpell {
    private final ResourceLocation spellId = ArcaneCodex.id("empower");

    private final DefaultConfig defaultConfig = new DefaultConfig()
            .setMinRarity(SpellRarity.UNCOMMON)
            .setSchoolResource(SchoolRegistry.EVOCATION_RESOURCE)
            .setMaxLevel(8)
            .setCooldownSeconds(45)
            .build();

    public EmpowerSpell() {
        manaCostPerLevel = 6;
        baseSpellPower = 5;
        spellPowerPerLevel = 1;
        castTime = 40;
        baseManaCost = 35;
    }

    @Override
    public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
        // The bonus shown climbs in steps of 15 with the amplifier: levels 1 to 3 show 15, 4 to 6
        // show 30, and 7 and 8 show 45.
        return List.of(
                Component.translatable("ui.arcanecodex.spell_power_bonus", 15 + 15 * getAmplifier(spellLevel)),
                Component.translatable("ui.irons_spellbooks.effect_length", Utils.timeFromTicks(getDuration(spellLevel, caster), 1))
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
    public Optional<SoundEvent> getCastFinishSound() {
        return Optional.of(SoundEvents.BEACON_POWER_SELECT);
    }

    @Override
    public AnimationHolder getCastStartAnimation() {
        return SpellAnimations.SELF_CAST_TWO_HANDS;
    }

    @Override
    public void onCast(Level level, int spellLevel, LivingEntity entity, CastSource castSource, MagicData playerMagicData) {
        // Amplifier and duration come from the same helpers as the tooltip; the flags make the
        // effect non-ambient, with visible particles and an icon.
        entity.addEffect(new MobEffectInstance(ACEffects.ARCANE_CHARGE, getDuration(spellLevel, entity), getAmplifier(spellLevel), false, true, true));
        // === The Crown — a ritual mark under the mage, two beams rise from
        // the sides to a rune above the head, then the power streams up from
        // the feet and sparks burst outward and upward ===
        Vec3 feet = entity.position();
        // Ring radius grows with the caster's width; a width of 0.6 gives 0.6 * 0.8 + 0.35 = 0.83.
        double r = entity.getBbWidth() * 0.8 + 0.35;
        double height = entity.getBbHeight() + 0.6; // the crown floats above the head
        int rank = Vfx.rank(spellLevel);

        VfxForm.ritualMark(level, entity, Vfx.Colors.EVOCATION, 1, spellLevel, 55);
        // Both callbacks reuse feet as captured at cast time, so the effects stay where the spell
        // was cast even if the caster moves. The bounding-box height is still read when each
        // callback runs.
        Vfx.after(level, 4, () -> { // two beams lift from the sides to the crown
            Vec3 crown = feet.add(0, height + 0.85, 0);
            Vec3 left = feet.add(-r * 0.9, entity.getBbHeight() * 0.62, 0);
            Vec3 right = feet.add(r * 0.9, entity.getBbHeight() * 0.62, 0);
            VfxBeam.beam(level, left, crown, Vfx.Colors.EVOCATION.deep(), 0.07f, 26);
            VfxBeam.beam(level, right, crown, Vfx.Colors.EVOCATION.deep(), 0.07f, 26);
            Vfx.segment(level, left, crown, Vfx.sparkle(Vfx.Colors.EVOCATION, 0.8f, 20), 3); // inner braces leaping up
            Vfx.segment(level, right, crown, Vfx.sparkle(Vfx.Colors.EVOCATION, 0.8f, 20), 3);
            Vfx.mote(level, Vfx.rune(Vfx.Colors.EVOCATION.core(), 1.5f + rank * 0.35f, 26, 1),
                    crown, new Vec3(0, 0.01, 0));
            Vfx.implode(level, crown, 1.6, 14, Vfx.glow(Vfx.Colors.EVOCATION.body(), 0.9f, 16), 0.18);
        });
        Vfx.after(level, 12, () -> { // the crown completes
            // The same formula as the first stage, so the second rune appears exactly where the
            // first one stood.
            Vec3 crown = feet.add(0, height + 0.85, 0);
            VfxForm.column(level, feet, height + 0.85, Vfx.Colors.EVOCATION, 0.20f, 8); // the power streams up from the feet to the crown
            Vfx.flash(level, feet.add(0, entity.getBbHeight() * 0.5, 0), Vfx.Colors.EVOCATION, 1.1f);
            // The shockwave reaches well past the ring; with r = 0.83 its radius is about 2.66.
            VfxForm.shockwave(level, feet.add(0, 0.08, 0), Vfx.Colors.EVOCATION, 0.4f, (float) (r * 3.2), 16);
            RandomSource rng = entity.getRandom();
            // Twelve sparks sit at 30° steps on a circle of r * 0.6. Each drifts outward at 0.06
            // and rises at 0.18 plus up to 0.06 of random lift.
            for (int i = 0; i < 12; i++) { // a ring of sparks around the feet bursts outward and upward
                double a = Math.PI * 2 * i / 12.0;
                Vfx.mote(level, Vfx.sparkle(Vfx.Colors.EVOCATION, 0.9f, 22), feet.add(Math.cos(a) * r * 0.6, 0.1, Math.sin(a) * r * 0.6),
                        new Vec3(Math.cos(a) * 0.06, 0.18 + rng.nextDouble() * 0.06, Math.sin(a) * 0.06));
            }
            // The downward velocity sends this rune back toward the feet, against the rising
            // column.
            Vfx.mote(level, Vfx.rune(Vfx.Colors.EVOCATION.core(), 1.2f, 18, 1), crown, new Vec3(0, -0.55, 0));
        });
        super.onCast(level, spellLevel, entity, castSource, playerMagicData);
    }

    /**
     * Integer division groups levels in threes: levels 1 to 3 give 0, 4 to 6 give 1, and 7 and 8
     * give 2.
     */
    private int getAmplifier(int spellLevel) {
        return (spellLevel - 1) / 3;
    }

    private int getDuration(int spellLevel, LivingEntity caster) {
        // The duration is in ticks, with the fraction dropped by the cast; a spell power of 5
        // gives 300 + 150 = 450 ticks.
        return (int) (300.0f + getSpellPower(spellLevel, caster) * 30.0f);
    }
}
