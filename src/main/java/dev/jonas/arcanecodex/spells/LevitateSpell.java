/*
 * Instant Evocation spell that lifts a marked creature. checkPreCastConditions locks a target
 * within RANGE; onCast reads that lock back, applies Levitation and damps the target's motion.
 * Duration grows with spell power, and strength grows with spell level. The hand flare and the
 * base onCast run even when no locked target is returned.
 */
package dev.jonas.arcanecodex.spells;

import dev.jonas.arcanecodex.ArcaneCodex;
import dev.jonas.arcanecodex.util.SpellTargets;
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
import io.redspace.ironsspellbooks.util.ParticleHelper;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * LEVITATE — lift what you mark. An instant Evocation cast that locks onto a target and
 * gives it Levitation, scaling duration with spell power and strength with spell level.
 */
public class LevitateSpell extends AbstractSpell {
    private static final float RANGE = 20f;

    public LevitateSpell() { this.manaCostPerLevel = 3; this.baseSpellPower = 4; this.spellPowerPerLevel = 1; this.castTime = 0; this.baseManaCost = 25; }

    @Override
    public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
        return List.of(Component.translatable("ui.irons_spellbooks.effect_length", Utils.timeFromTicks(getDuration(spellLevel, caster), 1)));
    }

    @Override public CastType getCastType() { return CastType.INSTANT; }
    @Override public DefaultConfig getDefaultConfig() { return defaultConfig; }
    @Override public ResourceLocation getSpellResource() { return spellId; }

    @Override
    public boolean checkPreCastConditions(Level level, int spellLevel, LivingEntity entity, MagicData playerMagicData) {
        // A false result refuses the cast. onCast reads the lock back with the same RANGE, so the
        // two calls must keep passing matching values.
        return SpellTargets.lock(level, entity, playerMagicData, this, RANGE);
    }

    @Override
    public void onCast(Level level, int spellLevel, LivingEntity entity, CastSource castSource, MagicData playerMagicData) {
        // The target can be null here, for example if the lock no longer resolves. In that case
        // only the flare and the base call run.
        LivingEntity target = SpellTargets.locked(level, entity, playerMagicData, RANGE);
        if (target != null) {
            int duration = getDuration(spellLevel, entity);
            target.addEffect(new MobEffectInstance(MobEffects.LEVITATION, duration, getAmplifier(spellLevel), false, true, true));
            // Zeroes vertical speed and keeps 40% of horizontal speed, so a fall or a jump in
            // progress does not work against the lift.
            target.setDeltaMovement(target.getDeltaMovement().multiply(0.4, 0, 0.4));
            // Flags the velocity change so the server sends it to the client. Without this, the
            // client-side motion would not match.
            target.hurtMarked = true;
            Vec3 base = target.position();
            float w = target.getBbWidth(), h = target.getBbHeight();
            // a ring of cloud at the feet and motes rising upward around the body —
            // kept outside the bounding box so thin entities don't hide a column inside themselves
            double ring = w * 0.55 + 0.3;
            // Example: a width of 0.6 gives a ring of 0.6 × 0.55 + 0.3 = 0.63.
            Vfx.puff(level, base.add(0, 0.1, 0), ParticleTypes.CLOUD, 10, ring, 0.04);
            for (int spoke = 0; spoke < 4; spoke++) {
                // The 45° offset puts the four spokes on the diagonals. The 1.2 factor places them
                // just outside the cloud ring.
                double a = Math.PI * 2 * spoke / 4 + Math.PI / 4;
                Vec3 foot = base.add(Math.cos(a) * ring * 1.2, 0.1, Math.sin(a) * ring * 1.2);
                // Five motes are stacked from the feet up to 60% of the body height (0, 0.15h, …
                // 0.6h).
                for (int rise = 0; rise < 5; rise++)
                    Vfx.mote(level, ParticleHelper.WISP, foot.add(0, rise * h * 0.15, 0), new Vec3(0, 0.10, 0));
            }
            // a fainter puff of wisps follows a moment later
            Vfx.after(level, 6,
                    () -> Vfx.puff(level, base.add(0, 0.3, 0), ParticleHelper.WISP, 6, ring * 0.7, 0.01));
        }
        // evocation-coloured flare at the caster's hand
        VfxForm.handFlare(level, entity, Vfx.Colors.EVOCATION, spellLevel);
        super.onCast(level, spellLevel, entity, castSource, playerMagicData);
    }

    /**
     * Levels 1–3 give amplifier 0, levels 4–6 give 1, and levels 7–8 give 2. The min caps it at 2.
     */
    private int getAmplifier(int spellLevel) { return Math.min(2, (spellLevel - 1) / 3); }
    /**
     * Example: a spell power of 4 gives 60 + 4 × 8 = 92 ticks, which is 4.6 seconds.
     */
    private int getDuration(int spellLevel, LivingEntity caster) { return (int) (60 + getSpellPower(spellLevel, caster) * 8); }

    private final ResourceLocation spellId = ArcaneCodex.id("levitate");
    private final DefaultConfig defaultConfig = new DefaultConfig()
            .setMinRarity(SpellRarity.COMMON)
            .setSchoolResource(SchoolRegistry.EVOCATION_RESOURCE)
            .setMaxLevel(8)
            .setCooldownSeconds(18f)
            .build();
}
