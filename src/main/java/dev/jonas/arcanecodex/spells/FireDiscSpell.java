/*
 * Defines an instant fire spell that builds a FireDiscProjectile from the caster's spell power and
 * launches it along the look direction. It also adds a one-off flash of flame, embers and smoke at
 * the launch point. Damage, burn time and pierce come from the private helpers at the end. The
 * tooltip calls the same helpers, so both show the same numbers.
 */
package dev.jonas.arcanecodex.spells;

import dev.jonas.arcanecodex.ArcaneCodex;
import dev.jonas.arcanecodex.entity.FireDiscProjectile;
import dev.jonas.arcanecodex.util.Vfx;
import dev.jonas.arcanecodex.util.VfxFire;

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
 * Fire school: launches a {@link FireDiscProjectile} along the caster's look
 * direction that damages, burns and pierces.
 */
public class FireDiscSpell extends AbstractSpell {
    private final ResourceLocation spellId = ArcaneCodex.id("fire_disc");
    private final DefaultConfig defaultConfig =
            new DefaultConfig()
                    .setMinRarity(SpellRarity.UNCOMMON)
                    .setSchoolResource(SchoolRegistry.FIRE_RESOURCE)
                    .setMaxLevel(10)
                    .setCooldownSeconds(12.0)
                    .build();

    public FireDiscSpell() {
        this.manaCostPerLevel = 4;
        // Spell power starts at 7 and adds 1 per level; damage and burn time scale with it, while
        // pierce follows the raw level.
        this.baseSpellPower = 7;
        this.spellPowerPerLevel = 1;
        this.castTime = 0;
        this.baseManaCost = 20;
    }

    @Override
    public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
        // The hot and detonation lines are the base damage times 1.6 and 2.0, worked out here for
        // display; onCast passes only the base damage to the disc. The pierce line shows getPierce
        // plus one, so level 1 reads 2.
        return List.of(
                Component.translatable("ui.irons_spellbooks.damage", Utils.stringTruncation(getDamage(spellLevel, caster), 2)),
                Component.translatable("ui.arcanecodex.damage_when_hot", Utils.stringTruncation(getDamage(spellLevel, caster) * 1.6f, 2)),
                Component.translatable("ui.arcanecodex.detonation",
                        Utils.stringTruncation(getDamage(spellLevel, caster) * 2.0f, 2)),
                Component.translatable("ui.arcanecodex.pierces", getPierce(spellLevel) + 1),
                Component.translatable("ui.irons_spellbooks.burn_duration", Utils.timeFromTicks(getBurnTicks(spellLevel, caster), 1)));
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
        // launch the disc from just below eye height along the caster's look
        FireDiscProjectile disc =
                new FireDiscProjectile(level, entity);
        // The disc starts 0.25 below eye height, and the flash below is placed at the same point.
        Vec3 spawn = entity.position().add(0, entity.getEyeHeight() - 0.25, 0);
        disc.setPos(spawn);
        // All stats are set before shoot and before the disc is added to the level, so it enters
        // the world already configured.
        disc.setBaseDamage(getDamage(spellLevel, entity));
        disc.setBurnTicks(getBurnTicks(spellLevel, entity));
        disc.setPierceLevel(getPierce(spellLevel));
        // Ricochet stays at 1 at every spell level.
        disc.setRicochetLevel(1);
        disc.shoot(entity.getLookAngle());
        level.addFreshEntity(disc);

        // the launch flash: three flame tongues around the spawn point, an ember fan and smoke
        Vec3 look = entity.getLookAngle();
        for (int i = 0; i < 3; i++) {
            // Three tongues at 0, 120 and 240 degrees, each aimed 1.1 along the look plus a 0.45
            // offset built from that angle.
            double a = 2 * Math.PI * i / 3;
            Vec3 out = look.scale(1.1).add(Math.cos(a) * 0.45, Math.sin(a) * 0.45, Math.cos(a) * 0.45);
            VfxFire.flameTongue(level, spawn, out, look.scale(0.5),
                    Vfx.Colors.FIRE.core(), Vfx.Colors.FIRE.body(), 0.15f, 6);
        }
        VfxFire.emberFan(level, spawn, look, 10);
        Vfx.smoke(level, spawn.add(look.scale(0.4)), Vfx.Colors.FIRE, 3, 0.3, 0.03, 32);

        super.onCast(level, spellLevel, entity, castSource, playerMagicData);
    }

    private int getPierce(int spellLevel) {
        // Integer division steps pierce up every three levels: levels 1 and 2 give 1, levels 3 to
        // 5 give 2, and level 10 gives 4.
        return 1 + (spellLevel / 3);
    }

    private int getBurnTicks(int spellLevel, LivingEntity caster) {
        // Burn ticks = 60 + 5 per power point; at power 7 that is 95 ticks.
        return (int) (60 + getSpellPower(spellLevel, caster) * 5);
    }

    private float getDamage(int spellLevel, LivingEntity caster) {
        // Damage = 2 + 0.55 per power point; at power 7 that is 2 + 3.85 = 5.85.
        return 2.0f + (getSpellPower(spellLevel, caster) * 0.55f);
    }
}
