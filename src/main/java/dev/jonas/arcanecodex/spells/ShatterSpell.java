/*
 * Instant ice strike: a raycast of up to 18 blocks from the caster, stopped by blocks, picks a
 * living target and hits it once. The damage comes from the spell-power formula in getDamage and
 * is multiplied by 3.5 when the target has Frostbound or is fully frozen. In that case the
 * Frostbound effect is removed inside a delayed callback along with the shard burst, and trailing
 * smoke follows at a later delay. Otherwise a single ice impact plays. The tooltip uses the same
 * getDamage, so its base and bonus numbers match what a cast deals.
 */
package dev.jonas.arcanecodex.spells;

import dev.jonas.arcanecodex.ArcaneCodex;
import dev.jonas.arcanecodex.entity.BlockShardEntity;
import dev.jonas.arcanecodex.registry.ACEffects;
import dev.jonas.arcanecodex.util.Vfx;
import dev.jonas.arcanecodex.util.VfxBlocks;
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

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * SHATTER - instant single-target ice strike. Deals modest damage by default, but pays out big
 * against a target that is Frostbound or fully frozen, shattering the Frostbound effect.
 */
public class ShatterSpell extends AbstractSpell {
    private final ResourceLocation spellId = ArcaneCodex.id("shatter");
    private final DefaultConfig defaultConfig;

    /**
     * Maximum raycast distance; since blocks are checked, a wall nearer than this ends the ray
     * without a hit.
     */
    private static final float RANGE = 18f;
    /** Frozen-target payoff multiplier. */
    private static final float FROZEN_MULTIPLIER = 3.5f;

    /**
     * castTime of 0 goes with the INSTANT cast type returned below; mana and spell power grow
     * linearly with level from these bases.
     */
    public ShatterSpell() {
        this.manaCostPerLevel = 3;
        this.baseSpellPower = 5;
        this.spellPowerPerLevel = 1;
        this.castTime = 0;
        this.baseManaCost = 15;

        this.defaultConfig = new DefaultConfig()
                .setMinRarity(SpellRarity.UNCOMMON)
                .setSchoolResource(SchoolRegistry.ICE_RESOURCE)
                .setMaxLevel(10)
                .setCooldownSeconds(9)
                .build();
    }

    @Override
    public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
        // The bonus line is the same value times FROZEN_MULTIPLIER; with a spell power of 10,
        // damage is 1 + 10 * 0.3 = 4 and the bonus shows 14.
        float damage = getDamage(spellLevel, caster);
        return List.of(
                Component.translatable("ui.irons_spellbooks.damage", Utils.stringTruncation(damage, 2)),
                Component.translatable("ui.arcanecodex.frozen_bonus",
                        Utils.stringTruncation(damage * FROZEN_MULTIPLIER, 2)));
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
        // Entity boxes are inflated by 0.4 so slightly off-centre aim still counts as an entity
        // hit.
        HitResult hit = RaycastBuilder.begin(level, entity)
                .range(RANGE).checkForBlocks(true).bbInflation(0.4f).build();
        // Block hits, misses and non-living entities deal no damage and play no effect, but still
        // reach super.onCast below.
        if (hit.getType() == HitResult.Type.ENTITY
                && ((EntityHitResult) hit).getEntity() instanceof LivingEntity target) {
            // Either condition triggers the payoff; the Frostbound check is made before damage is
            // applied.
            boolean shatter = target.hasEffect(ACEffects.FROSTBOUND) || target.isFullyFrozen();
            float damage = getDamage(spellLevel, entity) * (shatter ? FROZEN_MULTIPLIER : 1.0f);
            // Damage is applied at once, while the Frostbound removal and its visuals wait for the
            // delayed callback.
            DamageSources.applyDamage(target, damage, getDamageSource(entity));
            // Mid-height of the target, captured now so the delayed effects appear where the
            // target stood at cast time.
            Vec3 center = target.position().add(0, target.getBbHeight() * 0.5, 0);
            if (shatter) {
                // SHATTER! the veil strips off after a held beat, then the signature central effect
                Vec3 feet = target.position();
                // Frostbound stays on the target until this callback runs 3 delay units later.
                Vfx.after(level, 3, () -> {
                    target.removeEffect(ACEffects.FROSTBOUND);
                    Vfx.flash(level, center, Vfx.Colors.ICE, 1.4f);
                    Vfx.splinters(level, center, Vfx.Colors.ICE, 22, 0.62, entity.getRandom());
                    Vfx.puff(level, center, Vfx.fracture(Vfx.Colors.ICE.core(), 1.4f, 7), 8, 0.5, 0.02);
                    // A ring of packed ice shards erupts around the target's feet
                    var packedIce = Blocks.PACKED_ICE.defaultBlockState();
                    RandomSource rng = entity.getRandom();
                    int pieces = 7;
                    // Seven shards are spaced 2π/7 apart with up to 0.4 rad of jitter each. The
                    // radius is half the target width plus 0.6 to 1.4, so a 0.6-wide target gets
                    // shards 0.9 to 1.7 blocks from its feet.
                    for (int i = 0; i < pieces; i++) {
                        double a = Math.PI * 2 * i / pieces + rng.nextDouble() * 0.4;
                        double r = target.getBbWidth() * 0.5 + 0.6 + rng.nextDouble() * 0.8;
                        // Each shard leans toward its outward direction, tilted 55 to 80 degrees.
                        BlockShardEntity.of(packedIce)
                                .lean(VfxBlocks.yawToward(Math.cos(a), Math.sin(a)), 55 + rng.nextFloat() * 25)
                                .size(0.28f, 0.5f + rng.nextFloat() * 0.4f)
                                .timing(1, 6, 14 + rng.nextInt(8))
                                .spawn(level, feet.add(Math.cos(a) * r, 0, Math.sin(a) * r));
                    }
                    Vfx.puff(level, center, new BlockParticleOption(ParticleTypes.BLOCK, Blocks.ICE.defaultBlockState()), 30, 0.5, 0.2);
                });
                // Lingering smoke is scheduled separately at delay 7, after the burst at delay 3.
                Vfx.after(level, 7, () -> Vfx.smoke(level, feet.add(0, 0.2, 0), Vfx.Colors.ICE, 6, 1.4, -0.014, 48));
            } else {
                // Non-frozen targets get only this smaller impact effect.
                VfxImpact.iceImpact(level, center, 0.5f, entity.getRandom());
            }
        }
        // Reached on every path, hit or miss.
        super.onCast(level, spellLevel, entity, castSource, playerMagicData);
    }

    /**
     * Linear in spell power; both the cast and the tooltip use it.
     */
    private float getDamage(int level, LivingEntity caster) {
        return 1f + getSpellPower(level, caster) * 0.3f;
    }
}
