/*
 * Fires a volley of homing darts in one instant cast. getMissileCount fixes how many darts there
 * are, and each MagicMissileProjectile is placed just under eye height, given the same spell-power
 * damage and cursor homing, then shot. The first dart follows the exact look vector, and later
 * darts get a small random jitter. A hand flare and the base onCast run once after the whole
 * volley.
 */
package dev.jonas.arcanecodex.spells;

import dev.jonas.arcanecodex.ArcaneCodex;
import dev.jonas.arcanecodex.entity.MagicMissileProjectile;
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

public class MagicMissileSpell extends AbstractSpell {
    private final ResourceLocation spellId = ArcaneCodex.id("arcane_dart");
    private final DefaultConfig defaultConfig = new DefaultConfig()
            .setMinRarity(SpellRarity.COMMON)
            .setSchoolResource(SchoolRegistry.EVOCATION_RESOURCE)
            .setMaxLevel(10)
            .setCooldownSeconds(1.5)
            .build();

    public MagicMissileSpell() {
        this.manaCostPerLevel = 2;
        this.baseSpellPower = 5;
        this.spellPowerPerLevel = 1;
        this.castTime = 0; // instant
        this.baseManaCost = 12;
    }

    @Override
    public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
        return List.of(
                Component.translatable("ui.arcanecodex.damage_per_missile", Utils.stringTruncation(getDamage(spellLevel, caster), 2)),
                Component.translatable("ui.arcanecodex.missiles", getMissileCount(spellLevel)),
                Component.translatable("ui.arcanecodex.dart_stacking"));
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
        // The count depends only on spell level, not on spell power.
        int count = getMissileCount(spellLevel);

        for (int i = 0; i < count; i++) {
            MagicMissileProjectile missile = new MagicMissileProjectile(level, entity);
            // The 0.15 drop below eye height starts each dart at face level rather than inside the
            // view point.
            missile.setPos(entity.position().add(0, entity.getEyeHeight() - 0.15, 0));
            // getDamage is recomputed per dart, but it returns the same value for each dart within
            // one cast.
            missile.setDamage(getDamage(spellLevel, entity));
            missile.setCursorHoming(true);

            // Look direction with a slight random spread for every missile after the first
            Vec3 direction = entity.getLookAngle();
            // Skipping the jitter for i == 0 keeps the first dart exactly on the crosshair, so
            // even a one-dart cast is perfectly aimed.
            if (i > 0) {
                // Each axis gets an offset uniform in [-0.045, 0.045) added to the unit look
                // vector, then the sum is normalized back to unit length. The deviation stays
                // within a few degrees.
                double spread = 0.09;
                direction = direction.add(
                        (Utils.random.nextDouble() - 0.5) * spread,
                        (Utils.random.nextDouble() - 0.5) * spread,
                        (Utils.random.nextDouble() - 0.5) * spread).normalize();
            }
            missile.shoot(direction);
            level.addFreshEntity(missile);
        }

        // Arcane flare at the casting hand as the darts launch.
        VfxForm.handFlare(level, entity, Vfx.Colors.EVOCATION, spellLevel);
        super.onCast(level, spellLevel, entity, castSource, playerMagicData);
    }

    /** Dart count scales with spell level — "Dart Stacking". */
    private int getMissileCount(int spellLevel) {
        // Integer division steps the count every four levels: L4 gives 1 + 3/4 = 1, L5 gives 2, L9
        // gives 3. With the max level at 10, there are at most 3 darts.
        return 1 + (spellLevel - 1) / 4; // L1: 1, L5: 2, L9: 3
    }

    private float getDamage(int spellLevel, LivingEntity caster) {
        // For example, a spell power of 10 gives 1.5 + 10 × 0.3 = 4.5 per dart, so three darts
        // that all hit deal 13.5.
        return 1.5f + getSpellPower(spellLevel, caster) * 0.3f;
    }
}
