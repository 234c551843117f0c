/*
 * Force Orb, an instant Evocation spell: a cast spawns one ForceOrbProjectile just below the
 * caster's eyes, aimed along the look direction. Its burst damage comes from spell power and its
 * radius from spell level. getUniqueInfo calls the same two helpers as onCast, so the tooltip
 * shows exactly what the orb receives. Rarity, school, maximum level 10 and the 6-second cooldown
 * live in the default config. Mana is set to 25 base plus 3 per level in the constructor.
 */
package dev.jonas.arcanecodex.spells;

import dev.jonas.arcanecodex.ArcaneCodex;
import dev.jonas.arcanecodex.entity.ForceOrbProjectile;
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

/**
 * Force Orb: one slow orb of force that bursts where it lands, damaging and throwing back
 * everything around with distance falloff ({@link ForceOrbProjectile}).
 */
public class ForceOrbSpell extends AbstractSpell {
    private final ResourceLocation spellId = ArcaneCodex.id("force_orb");
    private final DefaultConfig defaultConfig = new DefaultConfig()
            .setMinRarity(SpellRarity.COMMON)
            .setSchoolResource(SchoolRegistry.EVOCATION_RESOURCE)
            .setMaxLevel(10)
            .setCooldownSeconds(6)
            .build();

    public ForceOrbSpell() {
        this.manaCostPerLevel = 3;
        this.baseSpellPower = 6;
        this.spellPowerPerLevel = 1;
        this.castTime = 0; // instant
        this.baseManaCost = 25;
    }

    @Override
    public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
        // Damage is shown truncated to two decimals and radius to one, for example 6.6 and 3.5.
        return List.of(
                Component.translatable("ui.irons_spellbooks.damage", Utils.stringTruncation(getDamage(spellLevel, caster), 2)),
                Component.translatable("ui.irons_spellbooks.radius", Utils.stringTruncation(getRadius(spellLevel), 1)));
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
        ForceOrbProjectile orb = new ForceOrbProjectile(level, entity);
        // Leaves 0.2 below eye height, along the crosshair.
        orb.setPos(entity.position().add(0, entity.getEyeHeight() - 0.2, 0));
        // Damage and radius are set before addFreshEntity, so the orb carries them from its first
        // tick.
        orb.setDamage(getDamage(spellLevel, entity));
        orb.setExplosionRadius(getRadius(spellLevel));
        orb.shoot(entity.getLookAngle());
        level.addFreshEntity(orb);

        VfxForm.handFlare(level, entity, Vfx.Colors.FORCE, spellLevel);
        super.onCast(level, spellLevel, entity, castSource, playerMagicData);
    }

    /** Full damage at the centre of the burst; at spell power 10, 3 + 10 × 0.6 = 9. */
    private float getDamage(int spellLevel, LivingEntity caster) {
        // Spell power 6 gives 3 + 6 × 0.6 = 6.6 damage.
        return 3.0f + getSpellPower(spellLevel, caster) * 0.6f;
    }

    /** Burst radius: 2.5 blocks at level 1, 4.75 at level 10. */
    private float getRadius(int spellLevel) {
        // Each level adds a quarter block; level 5 gives 2.5 + 4 × 0.25 = 3.5.
        return 2.5f + (spellLevel - 1) * 0.25f;
    }
}
