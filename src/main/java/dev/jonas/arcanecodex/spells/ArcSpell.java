/*
 * Channels a lightning arc from the caster along its look ray for as long as the continuous cast
 * is held, damaging whatever entity the ray hits and jumping to one nearby enemy of that target.
 * The spell framework calls onServerCastTick every server tick. That method raycasts, draws
 * visuals keyed to five-tick strikes, and applies damage every fourth tick through getTickDamage.
 * getUniqueInfo uses the same getTickDamage and CHAIN_FRACTION, so the tooltip matches what is
 * dealt. The chain constants at the bottom are shared by the tooltip and the jump search.
 */
package dev.jonas.arcanecodex.spells;

import dev.jonas.arcanecodex.ArcaneCodex;
import dev.jonas.arcanecodex.util.Vfx;
import dev.jonas.arcanecodex.util.VfxBeam;
import dev.jonas.arcanecodex.util.VfxLightning;

import io.redspace.ironsspellbooks.api.config.DefaultConfig;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.registry.SchoolRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastType;
import io.redspace.ironsspellbooks.api.spells.SpellAnimations;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;
import io.redspace.ironsspellbooks.api.util.AnimationHolder;
import io.redspace.ironsspellbooks.api.util.RaycastBuilder;
import io.redspace.ironsspellbooks.api.util.Utils;
import io.redspace.ironsspellbooks.damage.DamageSources;
import io.redspace.ironsspellbooks.registries.SoundRegistry;

import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A continuous arc of lightning that also jumps to one nearby enemy of your target
 * for a share of the damage.
 */
public class ArcSpell extends AbstractSpell {
    /**
     * Reach of the raycast in blocks. It also sets the AI stop distance in shouldAIStopCasting.
     */
    private static final float RANGE = 12f;
    /** Ticks between "strikes". */
    private static final int STRIKE_TICKS = 5;

    private final ResourceLocation spellId = ArcaneCodex.id("arc");
    private final DefaultConfig defaultConfig = new DefaultConfig()
            .setMinRarity(SpellRarity.COMMON)
            .setSchoolResource(SchoolRegistry.LIGHTNING_RESOURCE)
            .setMaxLevel(10).setCooldownSeconds(6).build();

    public ArcSpell() {
        this.manaCostPerLevel = 1;
        this.baseSpellPower = 2;
        this.spellPowerPerLevel = 1;
        this.castTime = 80;
        this.baseManaCost = 4;
    }

    @Override
    public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
        // The chain line is the tick damage times CHAIN_FRACTION. For example, a tick damage of
        // 2.5 shows a chain damage of 1.25.
        return List.of(
                Component.translatable("ui.irons_spellbooks.damage",
                        Utils.stringTruncation(getTickDamage(spellLevel, caster), 2)),
                Component.translatable("ui.irons_spellbooks.distance",
                        Utils.stringTruncation(RANGE, 1)),
                Component.translatable("ui.arcanecodex.chain_damage",
                        Utils.stringTruncation(getTickDamage(spellLevel, caster) * CHAIN_FRACTION, 2)));
    }

    @Override
    public CastType getCastType() {
        return CastType.CONTINUOUS;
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
        return Optional.of(SoundRegistry.LIGHTNING_WOOSH_01.get());
    }

    @Override
    public Optional<SoundEvent> getCastFinishSound() {
        return Optional.empty();
    }

    @Override
    public AnimationHolder getCastStartAnimation() {
        return SpellAnimations.ANIMATION_CONTINUOUS_CAST_ONE_HANDED;
    }

    @Override
    public void onServerCastTick(Level level, int spellLevel, LivingEntity entity, MagicData playerMagicData) {
        // The ray stops at the first block or entity within RANGE, and entity boxes are grown by
        // 0.35 so thin targets are easier to hit. When nothing is hit, getLocation is still the
        // end point, so the arc is drawn either way.
        var hit = RaycastBuilder.begin(level, entity)
                .range(RANGE).checkForBlocks(true).bbInflation(0.35f).build();

        // The arc starts 0.4 below the eyes and half a block forward, so it leaves near the hand
        // rather than from inside the head.
        Vec3 from = entity.getEyePosition().subtract(0, 0.4, 0)
                .add(entity.getLookAngle().scale(0.5));
        Vec3 aim = hit.getLocation();

        /* Strikes rather than one held bolt: the jag is keyed to the strike so it
           steps on the beat instead of shimmering continuously. */
        int strike = entity.tickCount / STRIKE_TICKS;
        // A strike starts on ticks 0, 5, 10 and so on. Between those ticks, strike keeps the same
        // value.
        boolean hitNow = entity.tickCount % STRIKE_TICKS == 0;
        // The seed depends only on the caster and the strike number. Every tick inside one strike
        // therefore redraws the same jagged path.
        RandomSource seed = RandomSource.create(entity.getUUID().getLeastSignificantBits()
                ^ (strike * 0x9E3779B9L));

        /* More forks with rank. */
        int forks = 1 + Vfx.rank(spellLevel) / 2;
        // The wide outer arc is drawn every tick with the strike's fixed seed. Only the fork count
        // changes with spell level.
        VfxLightning.lightningArc(level, from, aim, Vfx.Colors.LIGHTNING, 0.28F, forks, seed, 3);
        if (hitNow) {
            // The thin inner core appears only on the first tick of each strike, which gives the
            // arc a pulse.
            VfxLightning.lightningArc(level, from, aim, Vfx.Colors.LIGHTNING, 0.16F, 0,
                    RandomSource.create(strike * 0x2545F491L), 2);
        }
        /* The beam flow scales with the spell level. */
        if (entity.tickCount % 4 == 0) {
            // Drawn every fourth tick. This is a separate rhythm from the five-tick strikes.
            VfxBeam.beamFlow(level, from, aim, Vfx.Colors.LIGHTNING, spellLevel);
        }

        /* Damage leads the particles. */
        if (hit.getType() == HitResult.Type.ENTITY) {
            // The hit may be any entity, not only a living one, and applyDamage receives it as
            // such.
            Entity target = ((EntityHitResult) hit).getEntity();
            /* Damage lands every 4 ticks. */
            if (entity.tickCount % 4 == 0) {
                // Damage follows tickCount % 4, not the strike beat. The two only line up on
                // multiples of 20, for example tick 20.
                DamageSources.applyDamage(target, getTickDamage(spellLevel, entity), getDamageSource(entity));
                Vec3 chest = target.position().add(0, target.getBbHeight() * 0.5, 0);
                VfxLightning.boltImpact(level, chest, 0.55F);

                /* If another enemy is close to the target, the charge jumps to the
                   nearest one for a fraction of the damage. */
                LivingEntity chainTo = null;
                // Starting from the squared range means only candidates strictly closer than 5
                // blocks can win. The inflated box below is a cube, and this check trims its
                // corners.
                double bestDistance = CHAIN_RANGE * CHAIN_RANGE;
                // The filter leaves out the caster, the primary target, dead entities and anything
                // Utils.shouldHealEntity treats as the caster's ally.
                for (LivingEntity candidate : level.getEntitiesOfClass(LivingEntity.class,
                        target.getBoundingBox().inflate(CHAIN_RANGE),
                        e -> e != entity && e != target && e.isAlive()
                                && !Utils.shouldHealEntity(entity, e))) {
                    // Squared distance is enough to compare candidates and avoids a square root.
                    double d = candidate.distanceToSqr(target);
                    if (d < bestDistance) {
                        bestDistance = d;
                        chainTo = candidate;
                    }
                }
                // At most one extra entity is hit per damage tick. If no enemy is in reach, only
                // the primary target takes damage.
                if (chainTo != null) {
                    DamageSources.applyDamage(chainTo,
                            getTickDamage(spellLevel, entity) * CHAIN_FRACTION,
                            getDamageSource(entity));
                    Vec3 tail = chainTo.position().add(0, chainTo.getBbHeight() * 0.5, 0);
                    VfxLightning.lightningArc(level, chest, tail,
                            Vfx.Colors.LIGHTNING, 0.30F, 0, entity.getRandom(), 3);
                    VfxLightning.boltsOn(level, chainTo);
                }
            }
        }
        /* Crackles on each strike. */
        if (hitNow) {
            // The sound plays at the caster's position, once per five-tick strike.
            level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                    SoundEvents.TRIDENT_THUNDER.value(), SoundSource.PLAYERS,
                    0.28F, 1.35F);
        }
    }

    /**
     * The squared limit is 144 × 1.2 = 172.8, so a mob stops casting once its target is beyond
     * about 13.1 blocks.
     */
    @Override
    public boolean shouldAIStopCasting(int spellLevel, Mob mob, LivingEntity target) {
        /* Stop a little past RANGE, so the mob does not flicker at the boundary. */
        return mob.distanceToSqr(target) > RANGE * RANGE * 1.2;
    }

    /**
     * The damage grows linearly with spell power, starting from 1. For example, a spell power of 5
     * gives 1 + 5 × 0.3 = 2.5 per damage tick.
     */
    private float getTickDamage(int spellLevel, LivingEntity caster) {
        return 1.0f + getSpellPower(spellLevel, caster) * 0.3f;
    }

    /** How far the charge can jump from the target, and the share of damage it carries. */
    private static final double CHAIN_RANGE = 5.0;
    /**
     * A jump deals half the tick damage.
     */
    private static final float CHAIN_FRACTION = 0.5f;
}
