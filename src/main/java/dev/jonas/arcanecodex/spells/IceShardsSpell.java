/*
 * Defines an instant ice spell that launches a fan of IceShardProjectile entities from just below
 * the caster's eye level. onCast takes the shard count and spread from level-based helpers and the
 * damage and freeze ticks from power-based helpers. It configures each projectile, gives it a
 * randomly jittered heading, adds it to the level, and then plays hand and puff effects.
 * getUniqueInfo reads the same damage and count helpers for the tooltip.
 */
package dev.jonas.arcanecodex.spells;

import dev.jonas.arcanecodex.ArcaneCodex;
import dev.jonas.arcanecodex.entity.IceShardProjectile;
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

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Instant cast that fires a spread of ice shards; each applies freeze ticks on hit.
 */
public class IceShardsSpell extends AbstractSpell {
    private final ResourceLocation spellId = ArcaneCodex.id("ice_shards");

    /**
     * Level 10 is the cap, and it is also where getSpread reaches its 0.1 floor; the cooldown is 6
     * seconds.
     */
    private final DefaultConfig defaultConfig = new DefaultConfig()
            .setMinRarity(SpellRarity.COMMON)
            .setSchoolResource(SchoolRegistry.ICE_RESOURCE)
            .setMaxLevel(10)
            .setCooldownSeconds(6)
            .build();

    public IceShardsSpell() {
        this.manaCostPerLevel = 3;
        this.baseSpellPower = 4;
        this.spellPowerPerLevel = 1;
        this.castTime = 0;
        this.baseManaCost = 16;
    }

    @Override
    public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
        return List.of(
                Component.translatable("ui.arcanecodex.damage_per_shard", Utils.stringTruncation(getDamage(spellLevel, caster), 2)),
                Component.translatable("ui.arcanecodex.shards", getShardCount(spellLevel))
        );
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
        int count = getShardCount(spellLevel);
        Vec3 look = entity.getLookAngle();
        // Shards start 0.2 below eye height, which is also the anchor for the puffs.
        Vec3 spawn = entity.position().add(0, entity.getEyeHeight() - 0.2, 0);
        double spread = getSpread(spellLevel);
        for (int i = 0; i < count; i++) {
            IceShardProjectile shard = new IceShardProjectile(level, entity);
            shard.setPos(spawn);
            // Damage and freeze ticks are the same for every shard in a cast; only the heading
            // differs.
            shard.setDamage(getDamage(spellLevel, entity));
            shard.setFreezeTicks(getFreezeTicks(spellLevel, entity));
            // Each axis gets an offset in the range [-spread/2, spread/2) added to the unit look
            // vector, and normalising restores a unit direction; at level 1 that is up to about
            // ±0.12 per axis.
            Vec3 direction = look.add(
                    (Utils.random.nextDouble() - 0.5) * spread,
                    (Utils.random.nextDouble() - 0.5) * spread,
                    (Utils.random.nextDouble() - 0.5) * spread).normalize();
            shard.shoot(direction);
            level.addFreshEntity(shard);
        }
        VfxForm.handFlare(level, entity, Vfx.Colors.ICE, spellLevel);
        // Both puffs sit 0.4 blocks ahead of the spawn point along the look direction.
        Vfx.puff(level, spawn.add(look.scale(0.4)), Vfx.shard(Vfx.Colors.ICE.deep(), 1.5f, 22), 12, 0.18, 0.22);
        Vfx.puff(level, spawn.add(look.scale(0.4)), Vfx.glow(Vfx.Colors.ICE.core(), 0.7f, 5), 10, 0.08, 0.1);
        super.onCast(level, spellLevel, entity, castSource, playerMagicData);
    }

    private double getSpread(int spellLevel) {
        // Spread narrows by 0.015 per level, from 0.235 at level 1 to exactly 0.1 at level 10; the
        // floor holds for any level above 10.
        return Math.max(0.1, 0.25 - spellLevel * 0.015);
    }

    private int getShardCount(int spellLevel) {
        // Integer division adds one shard every two levels: 5 at level 1, 6 at level 2 and 10 at
        // level 10.
        return 5 + spellLevel / 2;
    }

    private int getFreezeTicks(int spellLevel, LivingEntity caster) {
        // The product is truncated; for example, a spell power of 5 gives 15 freeze ticks.
        return (int) (getSpellPower(spellLevel, caster) * 3);
    }

    private float getDamage(int spellLevel, LivingEntity caster) {
        // This is per-shard damage; for example, a spell power of 5 gives 1 + 1.1 = 2.1.
        return 1.0f + getSpellPower(spellLevel, caster) * 0.22f;
    }
}
