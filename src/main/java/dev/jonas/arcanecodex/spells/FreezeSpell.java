/*
 * Casts an instant ice ray from the caster out to RANGE blocks, stopping at blocks, and always
 * plays the hand flare, beam and impact wherever the ray ends. Only when the ray ends on a living
 * entity does it schedule the payload four ticks later. The payload is damage with added freeze,
 * frostbound, mining fatigue for the root duration and an ice shell, with a frost ring at seven
 * ticks. getUniqueInfo and onCast both read getDamage and getRootTicks, so the tooltip shows the
 * numbers a cast will use. The library's own onCast runs last, after everything is scheduled.
 */
package dev.jonas.arcanecodex.spells;

import dev.jonas.arcanecodex.ArcaneCodex;
import dev.jonas.arcanecodex.registry.ACEffects;
import dev.jonas.arcanecodex.util.Vfx;
import dev.jonas.arcanecodex.util.VfxBlocks;
import dev.jonas.arcanecodex.util.VfxForm;
import dev.jonas.arcanecodex.util.VfxImpact;

import io.redspace.ironsspellbooks.api.config.DefaultConfig;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.registry.SchoolRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.CastType;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;
import io.redspace.ironsspellbooks.api.util.RaycastBuilder;
import io.redspace.ironsspellbooks.api.util.Utils;
import io.redspace.ironsspellbooks.damage.DamageSources;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** ice school spell. hard lockdown through frostbound. */
public class FreezeSpell extends AbstractSpell {
    /**
     * The longest the ray can reach, in blocks; the beam and impact land at the ray's end location
     * whether or not anything was hit.
     */
    private static final float RANGE = 20f;

    private final ResourceLocation spellId = ArcaneCodex.id("freeze");
    /**
     * Built once per spell instance and handed back by getDefaultConfig: uncommon at minimum, ice
     * school, levels up to 8, and a 16 second cooldown.
     */
    private final DefaultConfig defaultConfig = new DefaultConfig()
            .setMinRarity(SpellRarity.UNCOMMON)
            .setSchoolResource(SchoolRegistry.ICE_RESOURCE)
            .setMaxLevel(8)
            .setCooldownSeconds(16)
            .build();

    /**
     * Zero cast time fits the instant cast type; mana is 25 base plus 5 per level.
     */
    public FreezeSpell() {
        this.manaCostPerLevel = 5;
        this.baseSpellPower = 5;
        this.spellPowerPerLevel = 1;
        this.castTime = 0;
        this.baseManaCost = 25;
    }

    @Override
    public List<MutableComponent> getUniqueInfo(int level, LivingEntity caster) {
        return List.of(
                Component.translatable("ui.irons_spellbooks.damage",
                        Utils.stringTruncation(getDamage(level, caster), 2)),
                Component.translatable("ui.irons_spellbooks.freeze_time",
                        Utils.timeFromTicks(getRootTicks(level, caster), 1)),
                Component.translatable("ui.arcanecodex.freeze_lockout"));
    }

    @Override
    public CastType getCastType() {
        return CastType.INSTANT;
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
    public void onCast(Level level, int spellLevel, LivingEntity entity, CastSource castSource, MagicData playerMagicData) {
        // Entity boxes are inflated by 0.25 so a near miss still counts, and blocks are checked,
        // so a block in the way ends the ray.
        HitResult hit = RaycastBuilder.begin(level, entity)
                .range(RANGE)
                .checkForBlocks(true)
                .bbInflation(0.25f)
                .build();
        Vec3 end = hit.getLocation();

        // the cast is a deliberate scene: a small flare in the hand first so you can
        // read it coming, then the bright beat as it resolves.
        VfxForm.handFlare(level, entity, Vfx.Colors.ICE, spellLevel);
        // The beam starts 0.4 below the eyes and 0.55 along the look direction, roughly at the
        // hand, rather than inside the head.
        Vfx.segment(level,
                entity.getEyePosition().subtract(0, 0.4, 0).add(entity.getLookAngle().scale(0.55)),
                end, Vfx.glow(Vfx.Colors.ICE.body(), 0.8f, 6), 3);
        VfxImpact.iceImpact(level, end, 0.8f, entity.getRandom());

        // The type check is what makes the cast to EntityHitResult valid; block hits and misses
        // get the visuals only.
        if (hit.getType() == HitResult.Type.ENTITY && ((EntityHitResult) hit).getEntity() instanceof LivingEntity target) {
            // Both values are taken at cast time and captured by the delayed callback, so they
            // reflect the caster's spell power at the moment of casting.
            int ticks = getRootTicks(spellLevel, entity);
            float damage = getDamage(spellLevel, entity);

            // gather a beat, then burst into the target: a brief delay lands the damage a
            // fraction of a second after the beam, then the frozen shell snaps over.
            Vec3 center = target.position().add(0, target.getBbHeight() * 0.5, 0);
            Vec3 feet = target.position();
            // r is at least 0.7 so thin mobs still get a visible implosion; it also sizes the
            // frost ring at 1.2 times r.
            double r = Math.max(0.7, target.getBbWidth());
            Vfx.implode(level, center, r + 1.1, 24,
                    Vfx.shard(Vfx.Colors.ICE.body(), 1.1f, 26), 0.26);
            Vfx.after(level, 4, () -> {
                // The target can die in the four ticks before this runs, and then nothing is
                // applied.
                if (!target.isAlive()) {
                    return;
                }
                // The freeze is set to the target's own freeze threshold plus the root ticks, so
                // it overshoots being fully frozen by exactly the root duration.
                DamageSources.applyDamage(target, damage, getDamageSource(entity)
                        .setFreezeTicks(target.getTicksRequiredToFreeze() + ticks));
                // frostbound carries the debuff.
                target.addEffect(new MobEffectInstance(ACEffects.FROSTBOUND, ticks, 0, false, true, true));
                // heavy mining fatigue for the same duration.
                target.addEffect(new MobEffectInstance(MobEffects.DIG_SLOWDOWN, ticks, 2, false, true, true));
                // a sculpted shell grows over them as the hold begins.
                VfxBlocks.encase(level, target, ticks, entity.getRandom());
                Vfx.flash(level, center, Vfx.Colors.ICE, 0.7f);
                Vfx.splinters(level, feet.add(0, 0.1, 0), Vfx.Colors.ICE, 8, 0.22, entity.getRandom());
                level.playSound(null, target.getX(), target.getY(), target.getZ(),
                        SoundEvents.GLASS_PLACE, SoundSource.HOSTILE, 1.0f, 0.55f);
            });
            // a lingering frost ring blooms at their feet as the cold closes in.
            Vfx.after(level, 7, () -> Vfx.smoke(level, feet.add(0, 0.15, 0),
                    Vfx.Colors.ICE, 5, r * 1.2, -0.01, 50));
        }

        super.onCast(level, spellLevel, entity, castSource, playerMagicData);
    }

    private int getRootTicks(int level, LivingEntity caster) {
        // For example, spell power 10 gives 30 + 40 = 70 ticks, 3.5 seconds; fractional power is
        // truncated toward zero by the cast.
        return (int) (30 + getSpellPower(level, caster) * 4);
    }

    private float getDamage(int level, LivingEntity caster) {
        // For example, spell power 10 gives 2.5 damage.
        return getSpellPower(level, caster) * 0.25f;
    }
}
