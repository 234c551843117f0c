package dev.jonas.arcanecodex.spells;

import dev.jonas.arcanecodex.ArcaneCodex;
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
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A crimson lightning bolt that heals the caster for a share of the damage it
 * actually dealt, up to a cap. Targets with inverted healing give nothing back.
 */
public class BloodLightningSpell extends AbstractSpell {
    private static final float RANGE = 22f;
    /** Share of the dealt damage that comes back as health, before the cap. */
    private static final float LEECH_SHARE = 0.35f;
    /** Most health a single cast can return. */
    private static final float MAX_LEECH = 6f;

    private final ResourceLocation spellId = ArcaneCodex.id("blood_lightning");
    private final DefaultConfig defaultConfig = new DefaultConfig()
            .setMinRarity(SpellRarity.UNCOMMON)
            .setSchoolResource(SchoolRegistry.BLOOD_RESOURCE)
            .setMaxLevel(10).setCooldownSeconds(10).build();

    public BloodLightningSpell() {
        this.manaCostPerLevel = 5;
        this.baseSpellPower = 5;
        this.spellPowerPerLevel = 1;
        this.castTime = 0;
        this.baseManaCost = 30;
    }

    @Override
    public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
        return List.of(
                Component.translatable("ui.irons_spellbooks.damage",
                        Utils.stringTruncation(getDamage(spellLevel, caster), 2)),
                /*
                 * Show the real number, not a percentage of the cap, so the player
                 * sees the ramp.
                 */
                Component.translatable("ui.arcanecodex.life_stolen",
                        Utils.stringTruncation(Math.min(MAX_LEECH, getDamage(spellLevel, caster) * LEECH_SHARE), 1)),
                Component.translatable("ui.irons_spellbooks.distance",
                        Utils.stringTruncation(RANGE, 1)));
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
    public Optional<SoundEvent> getCastStartSound() {
        return Optional.of(SoundRegistry.SHOCKWAVE_PREPARE.get());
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
    public void onCast(Level level, int spellLevel, LivingEntity entity, CastSource castSource,
            MagicData playerMagicData) {
        var hit = RaycastBuilder.begin(level, entity)
                .range(RANGE).checkForBlocks(true).bbInflation(0.5f).build();

        Vec3 from = entity.getEyePosition().subtract(0, 0.4, 0)
                .add(entity.getLookAngle().scale(0.55));
        Vec3 aim = hit.getLocation();
        RandomSource seed = entity.getRandom();

        /* Lightning painted in the blood school's colours. The hand flares first, so
           the bolt visibly comes from the caster. */
        VfxForm.handFlare(level, entity, Vfx.Colors.BLOOD, spellLevel);
        Vfx.implode(level, from, 1.1, 12, VfxLightning.sparkOf(Vfx.Colors.BLOOD), 0.38);

        VfxLightning.lightningArc(level, from, aim, Vfx.Colors.BLOOD,
                0.42F, 2 + Vfx.rank(spellLevel) / 2, seed, 16, 0.09F);
        VfxLightning.lightningArc(level, from, aim, Vfx.Colors.BLOOD, 0.2F, 0, seed, 14, 0.05F);
        VfxLightning.boltImpact(level, from, 0.7F, Vfx.Colors.BLOOD);
        level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                SoundEvents.TRIDENT_THUNDER.value(), SoundSource.PLAYERS, 0.7F, 0.55F);

        // If nothing was hit, or the hit entity is not living, only the ground impact is drawn.
        // There is no damage and no heal.
        if (hit.getType() != HitResult.Type.ENTITY
                || !(((EntityHitResult) hit).getEntity() instanceof LivingEntity target)) {
            /* No living target: the bolt just grounds where it struck. */
            VfxLightning.boltImpact(level, aim, 0.7F, Vfx.Colors.BLOOD);
            return;
        }

        float damage = getDamage(spellLevel, entity);

        /* The leech is measured against what actually landed, not against what we
           tried to hit for, by reading the target's health before and after. */
        float before = target.getHealth();
        DamageSources.applyDamage(target, damage, getDamageSource(entity));
        // This reads the health change, so armour, immunity and absorption hearts all shrink the
        // leech. A dying target yields at most its remaining health. The max keeps dealt from
        // going negative if health rose.
        float dealt = Math.max(0f, before - target.getHealth());

        Vec3 chest = target.position().add(0, target.getBbHeight() * 0.5, 0);
        VfxLightning.boltImpact(level, chest, 1.0F, Vfx.Colors.BLOOD);

        // Inverted targets still take the damage. Only the heal is skipped.
        if (target.isInvertedHealAndHarm()) {
            /* Nothing to drink, and the puff shows that on screen. */
            Vfx.puff(level, chest, Vfx.petal(Vfx.Colors.BLOOD.body(), 1.1F, 40), 10, 0.35, -0.02);
            return;
        }

        // Example: 10 dealt returns 3.5. 20 dealt would give 7, capped at 6.
        float leech = Math.min(MAX_LEECH, dealt * LEECH_SHARE);
        // When nothing landed there is no heal, stream, flash or sound.
        if (leech <= 0f) {
            return;
        }

        entity.heal(leech);

        /* The stolen blood streams back to the hand. */
        Vfx.segment(level, chest, from, VfxLightning.siphon(), 3);
        // The flash grows with the heal: a full 6-point leech gives a size of 0.9.
        Vfx.flash(level, from, Vfx.Colors.BLOOD, 0.6F + leech * 0.05F);
        level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                SoundEvents.GENERIC_DRINK, SoundSource.PLAYERS, 0.5F, 0.7F);
    }

    @Override
    public boolean shouldAIStopCasting(int spellLevel, Mob mob, LivingEntity target) {
        // 22 × 22 × 1.1 = 532.4, so the mob stops past about 23.1 blocks.
        return mob.distanceToSqr(target) > RANGE * RANGE * 1.1;
    }

    private float getDamage(int spellLevel, LivingEntity caster) {
        // Example: a spell power of 10 gives 12.5. The 60 cap is reached at a power of about 65.9.
        return Mth.clamp(4.0f + getSpellPower(spellLevel, caster) * 0.85f, 0, 60);
    }
}
