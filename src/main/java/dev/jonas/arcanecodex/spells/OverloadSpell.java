/*
 * Empties the caster's mana at the end of a long cast and fires a lightning bolt whose damage
 * grows with the mana spent. onCast zeroes the mana and syncs a server player, then raycasts for a
 * target. It draws an implosion at once and the bolt one tick later, both scaled by a power value
 * taken from the mana spent. Damage lands at once on a living target that was hit, and is the base
 * damage plus the mana spent times the per-mana damage, limited to the max damage. When the
 * uncapped value goes over the limit, an extra burst of bolts plays. onServerCastTick scales its
 * gathering effect with the mana held during the cast.
 */
package dev.jonas.arcanecodex.spells;

import dev.jonas.arcanecodex.ArcaneCodex;
import dev.jonas.arcanecodex.util.CastCharge;
import dev.jonas.arcanecodex.util.Vfx;
import dev.jonas.arcanecodex.util.VfxBeam;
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
import io.redspace.ironsspellbooks.network.SyncManaPacket;
import io.redspace.ironsspellbooks.registries.SoundRegistry;

import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Overload - lightning long cast: spends all of the caster's mana on a bolt whose damage grows
 * with the mana spent, up to a cap. When the uncapped damage exceeds the cap, an extra lightning
 * burst is shown at the target.
 */
public class OverloadSpell extends AbstractSpell {

    /**
     * Maximum raycast distance in blocks; blocks stop the ray.
     */
    private static final float RANGE = 26f;

    private final ResourceLocation spellId = ArcaneCodex.id("overload");
    private final DefaultConfig defaultConfig = new DefaultConfig()
            .setMinRarity(SpellRarity.RARE)
            .setSchoolResource(SchoolRegistry.LIGHTNING_RESOURCE)
            .setMaxLevel(10)
            .setCooldownSeconds(25)
            .build();

    public OverloadSpell() {
        this.manaCostPerLevel = 0;
        this.baseSpellPower = 5;
        this.spellPowerPerLevel = 1;
        // Cast time is 20 ticks.
        this.castTime = 20;
        this.baseManaCost = 5;
    }

    @Override
    public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
        return List.of(
                Component.translatable("ui.arcanecodex.consumes_mana"),
                Component.translatable("ui.arcanecodex.per_mana", Utils.stringTruncation(getDamagePerMana(spellLevel, caster), 2)),
                Component.translatable("ui.arcanecodex.max_damage", Utils.stringTruncation(getMaxDamage(spellLevel, caster), 2))
        );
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
        return Optional.of(SoundRegistry.SHOCKWAVE_PREPARE.get());
    }

    @Override
    public AnimationHolder getCastStartAnimation() {
        return SpellAnimations.CHARGE_RAISED_HAND;
    }

    @Override
    public void onServerCastTick(Level level, int spellLevel, LivingEntity entity, MagicData playerMagicData) {
        // The gathering effect grows with the caster's current mana.
        if (playerMagicData != null) {
            float reserve = playerMagicData.getMana();
            // Uses the same power formula as onCast, capped at 3; 60 mana gives 1.6, and 144 or
            // more gives 3.
            CastCharge.lightningGather(level, entity, playerMagicData, Math.min(3f, 0.6f + reserve / 60f));
        }
        super.onServerCastTick(level, spellLevel, entity, playerMagicData);
    }

    @Override
    public void onCast(Level level, int spellLevel, LivingEntity entity, CastSource castSource, MagicData playerMagicData) {
        // A negative mana value counts as zero. With no mana the bolt still fires, using only the
        // base damage and the minimum power of 0.6.
        float spent = Math.max(0, playerMagicData.getMana());
        if (spent > 0) {
            playerMagicData.setMana(0);
            if (entity instanceof ServerPlayer serverPlayer) {
                PacketDistributor.sendToPlayer(serverPlayer, new SyncManaPacket(playerMagicData));
            }
        }
        // The 0.5 inflation widens entity boxes so a near miss still counts as an entity hit; a
        // miss or a block hit ends at the ray's end point with no damage.
        HitResult hit = RaycastBuilder.begin(level, entity).range(RANGE).checkForBlocks(true).bbInflation(0.5f).build();
        Vec3 origin = entity.getEyePosition().subtract(0, 0.4, 0).add(entity.getLookAngle().scale(0.55));
        // Captured now, so the bolt drawn a tick later still goes to this point even if the target
        // has moved.
        Vec3 end = hit.getLocation();
        // Implosion and flash at the hand, then the bolt a tick later; visuals scale with the mana spent.
        float power = Math.min(3f, 0.6f + spent / 60f);
        Vfx.implode(level, origin, 1.2 * power, (int) (14 * power), Vfx.glow(Vfx.Colors.LIGHTNING.body(), 1.1f, 6), 0.42);
        Vfx.flash(level, origin, Vfx.Colors.LIGHTNING, power * 0.5f);
        Vfx.after(level, 1, () -> {
            VfxLightning.lightningArc(level, origin, end, Vfx.Colors.LIGHTNING, 0.35f * power, 4 + Vfx.rank(spellLevel), entity.getRandom());
            VfxBeam.beam(level, origin, end, Vfx.Colors.LIGHTNING.body(), 0.10f * power, 4);
            VfxLightning.boltImpact(level, end, power);
        });
        if (hit.getType() == HitResult.Type.ENTITY && ((EntityHitResult) hit).getEntity() instanceof LivingEntity target) {
            // With a spell power of 10, base 4, 0.08 per mana and a cap of 48: 200 mana gives 20,
            // and 600 mana gives 52, which is capped to 48.
            float raw = getBaseDamage(spellLevel, entity) + spent * getDamagePerMana(spellLevel, entity);
            float cap = getMaxDamage(spellLevel, entity);
            DamageSources.applyDamage(target, Math.min(raw, cap), getDamageSource(entity));
            if (raw > cap) {                                        // uncapped damage exceeded the cap
                VfxLightning.boltBurst(level, hit.getLocation(), 1.4f, entity.getRandom());
                VfxLightning.bolts(level, hit.getLocation(), 12, 1.1, 0.25);
            }
        }
        super.onCast(level, spellLevel, entity, castSource, playerMagicData);
    }

    private float getMaxDamage(int spellLevel, LivingEntity caster) {
        // With a spell power of 10 this gives 24 + 24 = 48.
        return 24f + getSpellPower(spellLevel, caster) * 2.4f;
    }

    private float getDamagePerMana(int spellLevel, LivingEntity caster) {
        // With a spell power of 10 this gives 0.04 + 0.04 = 0.08 damage per point of mana.
        return 0.04f + getSpellPower(spellLevel, caster) * 0.004f;
    }

    private float getBaseDamage(int spellLevel, LivingEntity caster) {
        // With a spell power of 10 this gives 2 + 2 = 4 damage, dealt even when no mana was spent.
        return 2f + getSpellPower(spellLevel, caster) * 0.2f;
    }
}
