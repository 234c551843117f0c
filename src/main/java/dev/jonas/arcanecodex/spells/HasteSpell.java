/*
 * Defines a long-cast nature spell that, once the cast completes, resets the caster's momentum
 * counter in persistent data and grants the Momentum effect, with the amplifier taken from spell
 * level and the duration from spell power. During the cast, onServerCastTick draws a grass charge
 * before deferring to the base class; onCast then applies the effect and spawns leaning grass
 * shards, trailing clouds, a ground puff and a sound at the caster's feet. getUniqueInfo reuses
 * the same getDuration and getAmplifier helpers, so the tooltip matches what onCast applies.
 */
package dev.jonas.arcanecodex.spells;

import dev.jonas.arcanecodex.ArcaneCodex;
import dev.jonas.arcanecodex.entity.BlockShardEntity;
import dev.jonas.arcanecodex.registry.ACEffects;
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
import io.redspace.ironsspellbooks.api.util.Utils;
import io.redspace.ironsspellbooks.registries.SoundRegistry;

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
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Quicken — a long cast after which the caster gains the Momentum status.
 * Amplitude scales with level; duration with spell power.
 */
public class HasteSpell extends AbstractSpell {
    private final ResourceLocation spellId = ArcaneCodex.id("quicken");

    /**
     * Caps the spell at level 8, so getAmplifier never exceeds 2, and sets a 30-second cooldown.
     */
    private final DefaultConfig defaultConfig = new DefaultConfig()
            .setMinRarity(SpellRarity.COMMON)
            .setSchoolResource(SchoolRegistry.NATURE_RESOURCE)
            .setMaxLevel(8)
            .setCooldownSeconds(30)
            .build();

    public HasteSpell() {
        this.manaCostPerLevel = 5;
        this.baseSpellPower = 5;
        this.spellPowerPerLevel = 2;
        this.castTime = 20;
        this.baseManaCost = 30;
    }

    @Override
    public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
        // The tooltip shows a momentum cap of 3 plus the amplifier: 3 at levels 1 to 3, 4 at
        // levels 4 to 6, and 5 at levels 7 and 8.
        return List.of(
                Component.translatable("ui.irons_spellbooks.effect_length",
                        Utils.timeFromTicks(getDuration(spellLevel, caster), 1)),
                Component.translatable("ui.arcanecodex.momentum_max", 3 + getAmplifier(spellLevel))
        );
    }

    /**
     * Integer division raises the amplifier every third level: level 1 gives 0, level 4 gives 1,
     * and levels 7 and 8 give 2.
     */
    private int getAmplifier(int spellLevel) {
        return (spellLevel - 1) / 3;
    }

    @Override
    public Optional<SoundEvent> getCastStartSound() {
        return Optional.of(SoundRegistry.GUST_CHARGE.get());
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
    public AnimationHolder getCastStartAnimation() {
        return SpellAnimations.SELF_CAST_TWO_HANDS;
    }

    @Override
    public void onServerCastTick(Level level, int spellLevel, LivingEntity entity, MagicData playerMagicData) {
        // The charge effect is drawn before the base class runs its own tick logic.
        VfxBlocks.grassCharge(level, entity, playerMagicData, spellLevel);
        super.onServerCastTick(level, spellLevel, entity, playerMagicData);
    }

    @Override
    public void onCast(Level level, int spellLevel, LivingEntity entity, CastSource castSource, MagicData playerMagicData) {
        int duration = getDuration(spellLevel, entity);
        // reset the momentum counter before applying the effect
        entity.getPersistentData().putInt("ac_momentum", 0);
        // The effect is added after the counter reset, so it starts from zero; the three flags
        // make it non-ambient, with visible particles and an icon.
        entity.addEffect(new MobEffectInstance(ACEffects.MOMENTUM, duration, getAmplifier(spellLevel), false, true, true));

        // grass blades lean in the horizontal look direction
        Vec3 feet = entity.position();
        double h = entity.getBbHeight();
        // Zeroing the vertical component keeps only the horizontal heading, so pitch never tilts
        // the grass.
        Vec3 look = entity.getLookAngle().multiply(1, 0, 1);
        // Looking almost straight up or down leaves a near-zero vector that cannot be normalised,
        // so the heading is rebuilt from the body yaw instead.
        if (look.lengthSqr() < 1.0E-4) look = Vec3.directionFromRotation(0, entity.getYRot());
        look = look.normalize();
        // This is the horizontal perpendicular to the heading, used to spread the cloud motes
        // sideways across the body.
        Vec3 side = new Vec3(-look.z, 0, look.x);
        float yaw = VfxBlocks.yawToward(look.x, look.z);
        RandomSource r = entity.getRandom();
        for (int i = 0; i < 8; i++) {
            double a = r.nextDouble() * Math.PI * 2;
            // Each blade lands at a random angle, 0.5 to 1.9 blocks from the feet.
            double d = 0.5 + r.nextDouble() * 1.4;
            Vec3 at = feet.add(Math.cos(a) * d, 0, Math.sin(a) * d);
            Vec3 ground = VfxBlocks.groundAt(level, at);
            // The blade falls back to the unsnapped point when groundAt finds no ground.
            BlockShardEntity.of(Blocks.SHORT_GRASS.defaultBlockState())
                    .lean(yaw, 60f + r.nextFloat() * 15f)
                    .size(0.8f, 0.6f + r.nextFloat() * 0.3f)
                    .timing(2, 6, 14 + r.nextInt(8))
                    .breakup(BlockShardEntity.Breakup.NONE)
                    .spawn(level, ground == null ? at : ground);
        }
        for (int i = 0; i < 12; i++) {
            // Motes sit within half a block to either side of the body, at heights from 0.2 up to
            // 0.2 plus the body height, and drift opposite the heading at speeds of 0.25 to 0.45.
            Vec3 p = feet.add(side.scale((r.nextDouble() - 0.5) * 1.0))
                    .add(0, 0.2 + r.nextDouble() * h, 0);
            Vfx.mote(level, ParticleTypes.CLOUD, p, look.scale(-0.25 - r.nextDouble() * 0.2));
        }
        BlockState under = level.getBlockState(entity.getOnPos());
        // Air yields no block particles, so the dust puff appears only when something non-air is
        // underfoot.
        if (!under.isAir()) {
            Vfx.puff(level, feet.add(0, 0.1, 0), new BlockParticleOption(ParticleTypes.BLOCK, under),
                    12, 0.4, 0.1);
        }
        // A null player makes the server send the flap to every nearby player, including the
        // caster.
        level.playSound(null, feet.x, feet.y, feet.z, SoundEvents.PHANTOM_FLAP, SoundSource.PLAYERS, 0.7F, 1.6F);
        super.onCast(level, spellLevel, entity, castSource, playerMagicData);
    }

    private int getDuration(int spellLevel, LivingEntity caster) {
        // For example, a spell power of 7 gives 400 + 280 = 680 ticks, truncated to an int.
        return (int) (400 + getSpellPower(spellLevel, caster) * 40);
    }
}
