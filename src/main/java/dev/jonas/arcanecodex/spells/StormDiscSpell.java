/*
 * Instant lightning spell that throws a StormDiscProjectile. The disc's damage, pierce level and
 * ricochet level are set from the spell level and caster before it is shot along the look vector
 * and added to the level. Two short lightning arcs are then drawn just ahead of the caster.
 * Bounces and pierce come from integer division of the spell level, so they rise in steps rather
 * than every level, and the tooltip reads the same helpers.
 */
package dev.jonas.arcanecodex.spells;

import dev.jonas.arcanecodex.ArcaneCodex;
import dev.jonas.arcanecodex.entity.StormDiscProjectile;
import dev.jonas.arcanecodex.util.Vfx;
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

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * STORM DISC - a thrown disc that ricochets between targets and can pierce through foes.
 * Higher spell levels add more bounces and more pierce.
 */
public class StormDiscSpell extends AbstractSpell {
    private final ResourceLocation spellId = ArcaneCodex.id("storm_disc");
    private final DefaultConfig defaultConfig;

    /**
     * castTime of 0 matches the INSTANT cast type returned below.
     */
    public StormDiscSpell() {
        this.manaCostPerLevel = 5;
        this.baseSpellPower = 6;
        this.spellPowerPerLevel = 1;
        this.castTime = 0;
        this.baseManaCost = 30;

        this.defaultConfig = new DefaultConfig()
                .setMinRarity(SpellRarity.RARE)
                .setSchoolResource(SchoolRegistry.LIGHTNING_RESOURCE)
                .setMaxLevel(10)
                .setCooldownSeconds(14)
                .build();
    }

    @Override
    public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
        // The pierce line shows the pierce level plus one.
        return List.of(
                Component.translatable("ui.irons_spellbooks.damage",
                        Utils.stringTruncation(getDamage(spellLevel, caster), 2)),
                Component.translatable("ui.arcanecodex.bounces", getRicochet(spellLevel)),
                Component.translatable("ui.arcanecodex.pierces", getPierce(spellLevel) + 1));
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
    public AnimationHolder getCastStartAnimation() {
        return SpellAnimations.ONE_HANDED_HORIZONTAL_SWING_ANIMATION;
    }

    @Override
    public void onCast(Level level, int spellLevel, LivingEntity entity, CastSource castSource, MagicData playerMagicData) {
        // Every setter runs before addFreshEntity, so the disc enters the world already
        // configured.
        StormDiscProjectile disc = new StormDiscProjectile(level, entity);
        // Spawned 0.25 below eye height so the disc starts in front of the caster's face rather
        // than inside the camera.
        Vec3 spawn = entity.position().add(0, entity.getEyeHeight() - 0.25, 0);
        disc.setPos(spawn);
        disc.setDamage(getDamage(spellLevel, entity));
        disc.setPierceLevel(getPierce(spellLevel));
        disc.setRicochetLevel(getRicochet(spellLevel));
        // The look vector is read at the moment of casting, so the disc flies where the caster
        // faced.
        disc.shoot(entity.getLookAngle());
        level.addFreshEntity(disc);
        // Lightning arcs crackle ahead of the caster as the disc is thrown
        Vec3 look = entity.getLookAngle();
        // The first arc spans from the spawn point to 1.2 blocks ahead; the second runs from 0.3
        // to 1.6 blocks ahead and rises 0.4, giving a fork.
        VfxLightning.lightningArc(level, spawn, spawn.add(look.scale(1.2)),
                Vfx.Colors.LIGHTNING, 0.2f, 2, entity.getRandom());
        VfxLightning.lightningArc(level, spawn.add(look.scale(0.3)),
                spawn.add(look.scale(1.6)).add(0, 0.4, 0),
                Vfx.Colors.LIGHTNING, 0.35f, 1, entity.getRandom());
        // Called after the disc is spawned.
        super.onCast(level, spellLevel, entity, castSource, playerMagicData);
    }

    /** Bounces grow with spell level: 2 at level 1, 5 at level 10. */
    private int getRicochet(int spellLevel) {
        // Steps up at levels 3, 6 and 9: 2, 3, 4 and then 5.
        return 2 + spellLevel / 3;
    }

    private int getPierce(int spellLevel) {
        // 1 at levels 4 to 7 and 2 at levels 8 to 10.
        return spellLevel / 4; // 0 below level 4
    }

    private float getDamage(int level, LivingEntity caster) {
        // With a spell power of 10, this gives 2 + 4.5 = 6.5 per hit.
        return 2.0f + getSpellPower(level, caster) * 0.45f;
    }
}
