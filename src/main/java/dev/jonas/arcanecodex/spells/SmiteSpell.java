/*
 * Long-channel holy strike with a range of 26 blocks. During the channel, each server tick calls
 * CastCharge.descend before the base tick. On release, a raycast picks an aim point, which is
 * snapped to the ground when possible. Motes spiral down at once, and the sunbeam, its particles
 * and its sound are scheduled at delay 6. If a living entity was hit, its damage is computed at
 * release but applied in a second callback with the same delay, so the hit lands with the beam.
 * That callback handles the execute on inverted-heal targets at or below 25% health and the capped
 * heal on kill.
 */
package dev.jonas.arcanecodex.spells;

import dev.jonas.arcanecodex.ArcaneCodex;
import dev.jonas.arcanecodex.entity.SmiteBeamEntity;
import dev.jonas.arcanecodex.util.CastCharge;
import dev.jonas.arcanecodex.util.Vfx;
import dev.jonas.arcanecodex.util.VfxBlocks;

import io.redspace.ironsspellbooks.api.config.DefaultConfig;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.registry.SchoolRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.CastType;
import io.redspace.ironsspellbooks.api.spells.SpellAnimations;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;
import io.redspace.ironsspellbooks.api.util.AnimationHolder;
import io.redspace.ironsspellbooks.api.util.RaycastBuilder;
import io.redspace.ironsspellbooks.api.util.Utils;
import io.redspace.ironsspellbooks.damage.DamageSources;
import io.redspace.ironsspellbooks.registries.SoundRegistry;
import io.redspace.ironsspellbooks.util.ParticleHelper;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * SMITE - heavenly single-target strike.
 *
 * A long channel with a raised hand, then a sunbeam. Enemies and undead take 1.5x
 * damage, and undead at or below 25% health are executed outright. Killing the target
 * heals the caster by a capped share of the strike's damage.
 */
public class SmiteSpell extends AbstractSpell {
    private final ResourceLocation spellId = ArcaneCodex.id("smite");
    private final DefaultConfig defaultConfig;

    /**
     * Shared by the channel tick and the release raycast.
     */
    private static final float RANGE = 26f;

    /**
     * castTime of 25 is the channel length for the LONG cast type below.
     */
    public SmiteSpell() {
        this.manaCostPerLevel = 8;
        this.baseSpellPower = 8;
        this.spellPowerPerLevel = 2;
        this.castTime = 25;
        this.baseManaCost = 40;

        this.defaultConfig = new DefaultConfig()
                .setMinRarity(SpellRarity.RARE)
                .setSchoolResource(SchoolRegistry.HOLY_RESOURCE)
                .setMaxLevel(10)
                .setCooldownSeconds(18)
                .build();
    }

    @Override
    public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
        // The 50% bonus text is a literal string, not derived from the 1.5f multiplier in onCast,
        // so changing one requires changing the other.
        return List.of(
                Component.translatable("ui.irons_spellbooks.damage",
                        Utils.stringTruncation(getDamage(spellLevel, caster), 2)),
                Component.translatable("ui.arcanecodex.undead_bonus", "50%"),
                Component.translatable("ui.arcanecodex.execute"));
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
        return Optional.of(SoundRegistry.SUNBEAM_WINDUP.get());
    }

    @Override
    public AnimationHolder getCastStartAnimation() {
        return SpellAnimations.CHARGE_RAISED_HAND;
    }

    @Override
    public void onServerCastTick(Level level, int spellLevel, LivingEntity entity, MagicData playerMagicData) {
        // Runs each server tick of the channel, before the base class tick.
        CastCharge.descend(level, entity, playerMagicData, RANGE);
        super.onServerCastTick(level, spellLevel, entity, playerMagicData);
    }

    @Override
    public void onCast(Level level, int spellLevel, LivingEntity entity, CastSource castSource, MagicData playerMagicData) {
        // Entity boxes are inflated by 0.5 here, wider than a tight ray, to make the long-range
        // strike easier to land.
        HitResult hit = RaycastBuilder.begin(level, entity)
                .range(RANGE).checkForBlocks(true).bbInflation(0.5f).build();
        // Aim at whatever the raycast found - a block or the entity's feet - and plant it on the ground below
        Vec3 aimed = hit.getType() == HitResult.Type.ENTITY
                ? ((EntityHitResult) hit).getEntity().position()
                : hit.getLocation();
        // groundAt may return null; the raw aim point is then used, so the beam can land in
        // mid-air.
        Vec3 plinth = VfxBlocks.groundAt(level, aimed);
        Vec3 ground = plinth != null ? plinth : aimed;
        // Golden motes spiral down onto the strike point as the strike gathers
        for (int i = 0; i < 10; i++) {
            // Ten motes start evenly on a ring of radius 1.3, at heights from 4 up to 6.7 above
            // the ground point, each drifting 0.04 inward and falling 0.5 per tick.
            double a = Math.PI * 2 * i / 10;
            Vfx.mote(level, ParticleHelper.WISP,
                    ground.add(Math.cos(a) * 1.3, 4 + i * 0.3, Math.sin(a) * 1.3),
                    new Vec3(-Math.cos(a) * 0.04, -0.5, -Math.sin(a) * 0.04));
        }
        // The beam fires even when nothing living was hit, at the block or miss location.
        Vfx.after(level, 6, () -> {
            SmiteBeamEntity.strike(level, ground, 28, 12, 0xFFE68C);
            // The sunbeam landing
            Vfx.puff(level, ground.add(0, 0.3, 0), new BlockParticleOption(ParticleTypes.BLOCK, Blocks.GOLD_BLOCK.defaultBlockState()), 20, 0.6, 0.15);
            Vfx.puff(level, ground.add(0, 1.0, 0), ParticleHelper.WISP, 16, 0.4, 0.12);
            // Passing a null player makes every nearby player hear the sound, the caster included.
            level.playSound(null, ground.x, ground.y, ground.z, SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 1.2f, 1.4f);
        });

        // Only living entities take damage; the visuals above play either way.
        if (hit.getType() == HitResult.Type.ENTITY
                && ((EntityHitResult) hit).getEntity() instanceof LivingEntity target) {
            float damage = getDamage(spellLevel, entity);
            // Any Enemy counts as well as inverted-heal mobs, so ordinary hostile mobs also get
            // the 1.5x bonus.
            boolean undead = target instanceof Enemy || target.isInvertedHealAndHarm();
            if (undead) {
                damage *= 1.5f;
            }
            // A separate final copy of the damage, because the lambda cannot capture the
            // reassigned damage variable.
            float radiantDamage = damage;
            // The strike lands together with the beam
            Vfx.after(level, 6, () -> {
                // The target may have died or been removed during the delay; then nothing is
                // applied and no kill heal occurs.
                if (!target.isAlive()) {
                    return;
                }
                // Only inverted-heal targets qualify here, not plain Enemy ones. With max health
                // 20, a target at 5 health meets the 0.25 threshold.
                boolean executing = target.isInvertedHealAndHarm()
                        && target.getHealth() <= target.getMaxHealth() * EXECUTE_THRESHOLD;
                // When executing, at least 20 times the current health is dealt: at 5 health that
                // is max(damage, 100), enough to kill through most reductions.
                float dealt = executing ? Math.max(radiantDamage, target.getHealth() * 20f) : radiantDamage;
                DamageSources.applyDamage(target, dealt, getDamageSource(entity));
                // Killing the target heals the caster by a capped slice of the strike's damage
                if (!target.isAlive() && entity.isAlive()) {
                    // The heal uses radiantDamage rather than the execute amount. At 20 damage it
                    // heals 5; at 40 the 10 is capped to 8.
                    entity.heal(Math.min(MAX_HEAL, radiantDamage * HEAL_SHARE));
                    Vfx.puff(level, entity.position().add(0, entity.getBbHeight() * 0.6, 0),
                            ParticleHelper.WISP, 12, 0.35, 0.06);
                    level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                            SoundRegistry.CLEANSE_CAST.get(),
                            SoundSource.PLAYERS, 0.8f, 1.2f);
                }
                // The impact puff plays at the target whether or not it died.
                Vfx.puff(level, target.position().add(0, target.getBbHeight() * 0.5, 0),
                        ParticleHelper.WISP, 10, 0.3, 0.1);
            });
        }
        super.onCast(level, spellLevel, entity, castSource, playerMagicData);
    }

    /** Heal on kill: a share of the strike's damage, capped. */
    private static final float HEAL_SHARE = 0.25f;
    /**
     * Upper bound on the kill heal, whatever the strike's damage.
     */
    private static final float MAX_HEAL = 8f;
    /**
     * Fraction of max health at or below which inverted-heal targets are executed.
     */
    private static final float EXECUTE_THRESHOLD = 0.25f;

    /**
     * With a spell power of 10, this gives 4 + 8.5 = 12.5, or 18.75 after the 1.5x bonus.
     */
    private float getDamage(int level, LivingEntity caster) {
        return 4f + getSpellPower(level, caster) * 0.85f;
    }
}
