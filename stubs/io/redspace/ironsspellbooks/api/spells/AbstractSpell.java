// Stand-in for the spell framework (Iron's Spellbooks): only the members this mod calls.
package io.redspace.ironsspellbooks.api.spells;

import io.redspace.ironsspellbooks.api.config.DefaultConfig;
import io.redspace.ironsspellbooks.api.events.SpellOnCastEvent;
import io.redspace.ironsspellbooks.api.events.SpellPreCastEvent;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;
import io.redspace.ironsspellbooks.api.registry.SchoolRegistry;
import io.redspace.ironsspellbooks.api.util.AnimationHolder;
import io.redspace.ironsspellbooks.api.util.Utils;
import io.redspace.ironsspellbooks.capabilities.magic.PlayerRecasts;
import io.redspace.ironsspellbooks.capabilities.magic.RecastInstance;
import io.redspace.ironsspellbooks.capabilities.magic.RecastResult;
import io.redspace.ironsspellbooks.damage.SpellDamageSource;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import org.jetbrains.annotations.Nullable;

import java.util.List;
import java.util.Optional;

/**
 * A spell: its config (school, level range, rarity, cooldown, enabled), mana cost and spell power
 * from base and per-level values, cast type and cast hooks.
 */
public abstract class AbstractSpell {
    protected int baseManaCost;
    protected int manaCostPerLevel;
    protected int baseSpellPower;
    protected int spellPowerPerLevel;
    /** Ticks a LONG cast charges, or a CONTINUOUS cast lasts. */
    protected int castTime;

    public abstract ResourceLocation getSpellResource();

    public abstract DefaultConfig getDefaultConfig();

    public abstract CastType getCastType();

    public String getSpellId() { return getSpellResource().toString(); }

    public String getComponentId() {
        ResourceLocation id = getSpellResource();
        return "spell." + id.getNamespace() + "." + id.getPath();
    }

    public MutableComponent getDisplayName(@Nullable Player player) { return Component.translatable(getComponentId()); }

    public ResourceLocation getSpellIconResource() {
        ResourceLocation id = getSpellResource();
        return ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "textures/gui/spell_icons/" + id.getPath() + ".png");
    }

    public SchoolType getSchoolType() { return SchoolRegistry.getSchool(getDefaultConfig().schoolResource); }

    public boolean isEnabled() { return getDefaultConfig().enabled; }

    public int getMinLevel() { return 1; }

    public int getMaxLevel() { return getDefaultConfig().maxLevel; }

    public SpellRarity getMinRarity() { return getDefaultConfig().minRarity; }

    /** Levels spread evenly over the rarities from the minimum rarity up to legendary. */
    public SpellRarity getRarity(int level) {
        SpellRarity[] all = SpellRarity.values();
        int min = getMinRarity().ordinal();
        int steps = all.length - min;
        int max = Math.max(1, getMaxLevel());
        int clamped = Math.max(1, Math.min(level, max));
        int index = min + Math.min(steps - 1, (clamped - 1) * steps / max);
        return all[index];
    }

    /** Cooldown in ticks. */
    public int getSpellCooldown() { return (int) Math.round(getDefaultConfig().cooldownInSeconds * 20); }

    public int getManaCost(int level) { return baseManaCost + manaCostPerLevel * (level - 1); }

    /** (base + perLevel * (level - 1)) times the caster's general and school spell power. */
    public float getSpellPower(int spellLevel, @Nullable Entity sourceEntity) {
        float power = baseSpellPower + spellPowerPerLevel * (spellLevel - 1);
        return (float) (power * getEntityPowerMultiplier(sourceEntity));
    }

    public double getEntityPowerMultiplier(@Nullable Entity sourceEntity) {
        if (!(sourceEntity instanceof LivingEntity living)) return 1.0;
        double general = Utils.attributeValue(living, AttributeRegistry.SPELL_POWER);
        SchoolType school = getSchoolType();
        double schoolPower = school == null ? 1.0 : Utils.attributeValue(living, school.getPowerAttribute());
        return general * schoolPower;
    }

    public int getCastTime(int spellLevel) { return castTime; }

    /** Cast time shortened by the caster's cast time reduction (LONG casts only). */
    public int getEffectiveCastTime(int spellLevel, @Nullable LivingEntity entity) {
        if (getCastType() != CastType.LONG || entity == null) return getCastTime(spellLevel);
        double reduction = Utils.attributeValue(entity, AttributeRegistry.CAST_TIME_REDUCTION);
        return (int) Math.round(getCastTime(spellLevel) * (2 - Math.max(0, Math.min(2, reduction))));
    }

    public int getRecastCount(int spellLevel, @Nullable LivingEntity entity) { return 0; }

    public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) { return List.of(); }

    public AnimationHolder getCastStartAnimation() { return SpellAnimations.ANIMATION_INSTANT_CAST; }

    public Optional<SoundEvent> getCastStartSound() { return Optional.empty(); }

    public Optional<SoundEvent> getCastFinishSound() { return Optional.empty(); }

    public SpellDamageSource getDamageSource(Entity attacker) { return getDamageSource(attacker, attacker); }

    public SpellDamageSource getDamageSource(@Nullable Entity projectile, Entity attacker) {
        return SpellDamageSource.source(attacker, projectile, this);
    }

    public boolean checkPreCastConditions(Level level, int spellLevel, LivingEntity entity, MagicData playerMagicData) {
        return true;
    }

    public boolean shouldAIStopCasting(int spellLevel, Mob mob, LivingEntity target) { return false; }

    /** The spell's effect. The base does nothing. */
    public void onCast(Level level, int spellLevel, LivingEntity entity, CastSource castSource, MagicData playerMagicData) {
    }

    /** Runs every tick of a LONG or CONTINUOUS cast on the server. The base does nothing. */
    public void onServerCastTick(Level level, int spellLevel, LivingEntity entity, @Nullable MagicData playerMagicData) {
    }

    /** Ends a cast: the caster's casting state and cast data are reset. */
    public void onServerCastComplete(Level level, int spellLevel, LivingEntity entity, MagicData playerMagicData, boolean cancelled) {
        playerMagicData.resetCastingState();
    }

    public void onRecastFinished(ServerPlayer serverPlayer, RecastInstance recastInstance, RecastResult recastResult,
                                 ICastDataSerializable castDataSerializable) {
    }

    /**
     * Starts a player's cast, as the framework does when a spell is used: refuses while casting,
     * on cooldown, without mana (for mana-drawing sources, unless the spell's recast is open), when
     * checkPreCastConditions fails, or when SpellPreCastEvent (posted after that check) is cancelled.
     * An INSTANT spell is cast at once; LONG and CONTINUOUS casts
     * are started on the player's MagicData and advanced by its tick (a LONG one is cast when its
     * time is up, a CONTINUOUS one as it starts).
     */
    public boolean attemptInitiateCast(Level level, int spellLevel, Player player, CastSource castSource,
                                       boolean triggerCooldown, String castingEquipmentSlot) {
        if (level.isClientSide || !isEnabled()) return false;
        MagicData magicData = MagicData.getPlayerMagicData(player);
        if (magicData.isCasting()) return false;
        if (magicData.getPlayerCooldowns().isOnCooldown(this)) return false;
        boolean creative = player.getAbilities().instabuild;
        boolean recast = magicData.getPlayerRecasts().hasRecastForSpell(this);
        if (castSource.consumesMana() && !creative && !recast && magicData.getMana() < getManaCost(spellLevel)) return false;
        if (!checkPreCastConditions(level, spellLevel, player, magicData)) return false;
        SpellPreCastEvent preCast = new SpellPreCastEvent(player, getSpellId(), spellLevel, getSchoolType(), castSource);
        if (NeoForge.EVENT_BUS.post(preCast).isCanceled()) return false;
        if (getCastType() == CastType.INSTANT) {
            castSpell(level, spellLevel, player, castSource, triggerCooldown);
            onServerCastComplete(level, spellLevel, player, magicData, false);
        } else {
            magicData.initiateCast(this, spellLevel, getEffectiveCastTime(spellLevel, player), castSource, castingEquipmentSlot);
            magicData.setTriggerCooldown(triggerCooldown);
            // A CONTINUOUS spell is cast when it starts; its ticks then run until the time is up.
            if (getCastType() == CastType.CONTINUOUS) castSpell(level, spellLevel, player, castSource, triggerCooldown);
        }
        return true;
    }

    /**
     * Casts the spell: posts SpellOnCastEvent (which may change the mana cost), takes the mana for
     * mana-drawing sources, starts the cooldown and runs onCast. A cast while the spell's recast is
     * open takes no mana, starts no cooldown and uses up one recast.
     */
    public void castSpell(Level level, int spellLevel, LivingEntity entity, CastSource castSource, boolean triggerCooldown) {
        MagicData magicData = MagicData.getPlayerMagicData(entity);
        PlayerRecasts recasts = magicData.getPlayerRecasts();
        boolean recast = recasts.hasRecastForSpell(getSpellId());
        int manaCost = getManaCost(spellLevel);
        if (entity instanceof Player player) {
            SpellOnCastEvent onCast = new SpellOnCastEvent(player, getSpellId(), spellLevel, manaCost, getSchoolType(), castSource);
            NeoForge.EVENT_BUS.post(onCast);
            manaCost = onCast.getManaCost();
            boolean creative = player.getAbilities().instabuild;
            if (castSource.consumesMana() && !creative && !recast) {
                magicData.setMana(Math.max(0, magicData.getMana() - manaCost));
            }
        }
        if (triggerCooldown && !recast) {
            magicData.getPlayerCooldowns().addCooldown(this, getCooldownFor(entity));
        }
        onCast(level, spellLevel, entity, castSource, magicData);
        if (recast) {
            recasts.decrementRecastCount(getSpellId());
        }
    }

    /** Cooldown in ticks after the caster's cooldown reduction. */
    public int getCooldownFor(@Nullable LivingEntity entity) {
        double reduction = entity == null ? 1.0 : Utils.attributeValue(entity, AttributeRegistry.COOLDOWN_REDUCTION);
        return (int) Math.round(getSpellCooldown() * (2 - Math.max(0, Math.min(2, reduction))));
    }

    @Override
    public String toString() { return "Spell[" + getSpellId() + "]"; }
}
