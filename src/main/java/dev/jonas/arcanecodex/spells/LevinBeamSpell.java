package dev.jonas.arcanecodex.spells;

import dev.jonas.arcanecodex.ArcaneCodex;
import dev.jonas.arcanecodex.registry.ACEffects;
import dev.jonas.arcanecodex.util.Vfx;
import dev.jonas.arcanecodex.util.VfxLightning;

import io.redspace.ironsspellbooks.api.config.DefaultConfig;
import io.redspace.ironsspellbooks.api.entity.IMagicEntity;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.registry.SchoolRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastType;
import io.redspace.ironsspellbooks.api.spells.SpellAnimations;
import io.redspace.ironsspellbooks.api.spells.SpellData;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;
import io.redspace.ironsspellbooks.api.util.AnimationHolder;
import io.redspace.ironsspellbooks.api.util.RaycastBuilder;
import io.redspace.ironsspellbooks.api.util.Utils;
import io.redspace.ironsspellbooks.config.ServerConfigs;
import io.redspace.ironsspellbooks.damage.DamageSources;
import io.redspace.ironsspellbooks.registries.SoundRegistry;

import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterials;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * LEVIN BEAM — channelled lightning: two arcs leap from the caster's hands to whatever the
 * beam reaches and strike it periodically. Each strike builds a charge on the target; wet
 * targets charge faster, and a full charge discharges, paralysing the target and arcing
 * to a nearby enemy. Blocks that are hit may be set alight.
 */
public class LevinBeamSpell extends AbstractSpell {
    private static final float RANGE = 28f;
    private static final int STRIKE_PERIOD = 5;       // strike cadence (~0.25s)
    private static final int PATH_HOLD_TICKS = 3;     // endpoint re-roll rhythm — the lash reads alive, not seized
    private static final double HAND_OFFSET = 0.55;   // lateral shoulder separation of the two lanes
    private static final double HAND_REACH = 0.5;     // how far ahead the lanes leave the caster
    private static final double HAND_DROP = 0.42;     // lanes leave from the hands, not the brow
    private static final float BEAM_WIDTH = 0.15f;

    /**
     * For a continuous cast, castTime sets the channel length. 60 ticks with a strike every
     * STRIKE_PERIOD ticks gives at most 12 strikes per channel.
     */
    public LevinBeamSpell() { this.manaCostPerLevel = 4; this.baseSpellPower = 3; this.spellPowerPerLevel = 1; this.castTime = 60; this.baseManaCost = 30; }

    @Override
    public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
        return List.of(
                Component.translatable("ui.irons_spellbooks.damage", Utils.stringTruncation(getStrikeDamage(spellLevel, caster), 2)),
                Component.translatable("ui.irons_spellbooks.distance", Utils.stringTruncation(RANGE, 1)),
                Component.translatable("ui.arcanecodex.paralysis_duration", Utils.timeFromTicks(PARALYSIS_TICKS, 1)));
    }

    @Override public CastType getCastType() { return CastType.CONTINUOUS; }
    @Override public DefaultConfig getDefaultConfig() { return defaultConfig; }
    @Override public ResourceLocation getSpellResource() { return spellId; }

    @Override
    public Optional<SoundEvent> getCastStartSound() { return Optional.of(SoundRegistry.SHOCKWAVE_PREPARE.get()); }

    @Override
    public Optional<SoundEvent> getCastFinishSound() { return Optional.empty(); }

    /**
     * 940.8 is RANGE squared times 1.2 (28 × 28 = 784, × 1.2 = 940.8). AI casters drop the channel
     * once the target is beyond about 30.7 blocks, a little past the beam's reach.
     */
    @Override
    public boolean shouldAIStopCasting(int spellLevel, Mob mob, LivingEntity target) { return mob.distanceToSqr(target) > 940.8; }

    @Override
    public AnimationHolder getCastStartAnimation() { return SpellAnimations.ANIMATION_CONTINUOUS_CAST; }

    @Override
    public void onServerCastTick(Level level, int spellLevel, LivingEntity entity, MagicData playerMagicData) {
        // Inflating entity boxes by 0.35 makes moving targets easier to hold. On a miss the
        // endpoint sits at full range and strike() does nothing.
        HitResult hit = RaycastBuilder.begin(level, entity)
                .range(RANGE)
                .checkForBlocks(true)
                .bbInflation(0.35f)
                .build();
        Vec3 endPoint = hit.getLocation();
        // two hands the lanes leave from, laced from the eye line so both forms tilt with the
        // caster's gaze — and fanned along the shoulder axis so the arcs show DEPTH, not one near-invisible sliver
        float yaw = entity.getYRot() * Mth.DEG_TO_RAD;
        // This is perpendicular to the caster's horizontal facing, since its dot product with
        // (-sin yaw, 0, cos yaw) is zero. It is unit length and ignores pitch, so the two hands
        // stay level when looking up or down.
        Vec3 lateral = new Vec3(Mth.cos(yaw), 0, Mth.sin(yaw));
        Vec3 handCentre = entity.getEyePosition().subtract(0, HAND_DROP, 0).add(entity.getLookAngle().scale(HAND_REACH));
        Vec3 leftHand = handCentre.subtract(lateral.scale(HAND_OFFSET));
        Vec3 rightHand = handCentre.add(lateral.scale(HAND_OFFSET));
        // the channelled lash: two live arcs leaping toward the endpoint, re-rolled every few
        // ticks with each lane on its own seed — a searching conduit, not a straight held line
        int pathSeed = entity.tickCount / PATH_HOLD_TICKS;
        RandomSource leftPath = RandomSource.create(pathSeed * 2L);
        RandomSource rightPath = RandomSource.create(pathSeed * 2L + 1);
        VfxLightning.lightningArc(level, leftHand, endPoint, Vfx.Colors.LIGHTNING, 0.26F, 2, leftPath, 3, BEAM_WIDTH);
        VfxLightning.lightningArc(level, rightHand, endPoint, Vfx.Colors.LIGHTNING, 0.26F, 2, rightPath, 3, BEAM_WIDTH);
        // white cap where the arcs bite
        if (hit.getType() == HitResult.Type.ENTITY)
            VfxLightning.boltsOn(level, ((EntityHitResult) hit).getEntity());
        else
            VfxLightning.bolts(level, endPoint, 10, 0.28, 0.10);

        // periodic strike
        if (entity.tickCount % STRIKE_PERIOD == 0) strike(level, spellLevel, entity, hit);
        // The crackle runs on its own 6-tick rhythm, independent of the 5-tick strike cadence.
        if (entity.tickCount % 6 == 0)
            level.playSound(null, entity.getX(), entity.getY(), entity.getZ(), SoundRegistry.SMALL_LIGHTNING_STRIKE.get(), SoundSource.PLAYERS, 0.35f, 1.0f);
    }

    private void strike(Level level, int spellLevel, LivingEntity caster, HitResult hit) {
        // Blocks can only burn. A miss returns below without any effect.
        if (hit.getType() == HitResult.Type.BLOCK) {
            ignite(level, caster, (BlockHitResult) hit);
            return;
        }
        if (hit.getType() != HitResult.Type.ENTITY) return;
        Entity target = ((EntityHitResult) hit).getEntity();
        // Charge is read before this strike adds to it. With a strike damage of 4, a soaked target
        // in metal armour holding 2 stacks takes 4 × 1.5 × 1.25 × 1.2 = 9.0.
        boolean soaked = target.isInWaterOrRain();
        boolean conducts = wearsConductor(target);
        int stored = chargeOn(target);
        // wetness, conductive armour and stored charge all raise the damage
        float damage = getStrikeDamage(spellLevel, caster) * (soaked ? WET_MULTIPLIER : 1f)
                * (conducts ? METAL_MULTIPLIER : 1f) * (1f + DAMAGE_PER_STACK * stored);
        // Damage lands before the living check, so non-living entities are hurt but never charged
        // or set alight.
        DamageSources.applyDamage(target, damage, getDamageSource(caster));
        if (!(target instanceof LivingEntity victim) || Utils.shouldHealEntity(caster, victim)) return;

        // Starting from no charge, a dry target discharges on its 4th strike (1, 2, 3, then 4). A
        // soaked one discharges on its 2nd strike (2, then 4). Each new total is at least stored +
        // 1, so the charge amplifier never goes down.
        int stacks = stored + (soaked ? 2 : 1);
        // The cap of 3 sits below STACKS_PER_DISCHARGE, so charge can still build to 3 but never
        // releases while fatigue lasts.
        if (victim.hasEffect(ACEffects.SHOCK_FATIGUE)) stacks = Math.min(stacks, 3);   // a fatigued target cannot reach a discharge
        if (stacks >= STACKS_PER_DISCHARGE) {
            // DISCHARGE: the stockpile lets go — strip the charge, paralyse, refuse the next one
            discharge(level, spellLevel, caster, victim, damage);
        } else {
            // build up the charge: the next strike hits harder
            applyCharge(victim, stacks);
        }
        // dry targets are set alight
        if (!soaked) victim.igniteForTicks(getBurnTicks(spellLevel));
    }

    private void discharge(Level level, int spellLevel, LivingEntity caster, LivingEntity target, float strikeDamage) {
        // Charge is removed first so the target restarts from zero once fatigue wears off.
        target.removeEffect(ACEffects.OVERCHARGED);
        target.addEffect(new MobEffectInstance(
                ACEffects.PARALYSED, PARALYSIS_TICKS, 0, false, true, true));
        // shock fatigue keeps the target from discharging again for a while
        target.addEffect(new MobEffectInstance(
                ACEffects.SHOCK_FATIGUE, SHOCK_FATIGUE_TICKS, 0, false, true, true));
        // a paralysed caster is an undone cast
        interruptCast(target);
        // lets lightning-reactive targets react to the discharge
        transmute(level, target);
        // part of the discharge leaps to a nearby target
        conduct(level, caster, target, strikeDamage);
        VfxLightning.boltsOn(level, target);
        // Four sparks roughly 90° apart, each jittered by up to 0.6 rad, reaching 0.8 to 1.5
        // blocks. The vertical factor runs from -0.4 to 0.6 of that length, so the sparks lean
        // upward.
        Vec3 centre = target.position().add(0, target.getBbHeight() * 0.5, 0);
        for (int i = 0; i < 4; i++) {
            double ang = Math.PI * 2 * i / 4 + level.random.nextDouble() * 0.6;
            double len = 0.8 + level.random.nextDouble() * 0.7;
            Vec3 end = centre.add(Math.cos(ang) * len, (level.random.nextDouble() - 0.4) * len, Math.sin(ang) * len);
            VfxLightning.lightningArc(level, centre, end, Vfx.Colors.LIGHTNING, 0.30F, 1, level.random, 3);
        }
        level.playSound(null, target.getX(), target.getY(), target.getZ(), SoundEvents.LIGHTNING_BOLT_IMPACT, SoundSource.PLAYERS, 0.5f, 1.7f);
    }
    private static final double CONDUCTION_RADIUS = 4.0;
    private static final float CONDUCTION_FRACTION = 0.40f;

    /** Chain lightning: a discharged beam leaps to the nearest other living target within a few
     *  blocks and arcs a fraction of the strike through it too. */
    private void conduct(Level level, LivingEntity caster, LivingEntity source, float strikeDamage) {
        // The search area is a box, so a corner target can be farther than 4 blocks away. The
        // caster, the discharging target and anyone the caster would heal are skipped, and the
        // nearest remaining target wins.
        LivingEntity next = level.getEntitiesOfClass(LivingEntity.class,
                        source.getBoundingBox().inflate(CONDUCTION_RADIUS),
                        e -> e != source && e != caster && e.isAlive()
                                && !Utils.shouldHealEntity(caster, e))
                .stream().min(Comparator.comparingDouble(source::distanceToSqr))
                .orElse(null);
        if (next == null) return;
        Vec3 from = source.position().add(0, source.getBbHeight() * 0.5, 0);
        Vec3 to = next.position().add(0, next.getBbHeight() * 0.5, 0);
        VfxLightning.lightningArc(level, from, to, Vfx.Colors.LIGHTNING, 0.22F, 1, source.getRandom(), 3, 0.06F);
        VfxLightning.boltsOn(level, next);
        // At 40%, a 9.0 strike sends 3.6 onward. The conducted hit adds no charge and does not
        // chain further.
        DamageSources.applyDamage(next, strikeDamage * CONDUCTION_FRACTION, getDamageSource(caster));
    }
    private static final float WET_MULTIPLIER = 1.5f;
    private static final float METAL_MULTIPLIER = 1.25f;
    private static final int STACKS_PER_DISCHARGE = 4;
    private static final int OVERCHARGE_TICKS = 60;
    private static final float DAMAGE_PER_STACK = 0.10f;
    private static final int PARALYSIS_TICKS = 40;
    private static final int SHOCK_FATIGUE_TICKS = 120;

    /** Hits a non-player target with a visual-only lightning bolt so its lightning reaction
     *  runs without dealing damage a second time. */
    private void transmute(Level level, LivingEntity target) {
        // Players are skipped. thunderHit needs a ServerLevel.
        if (!(level instanceof ServerLevel) || target instanceof Player) return;
        LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(level);
        // create may return null.
        if (bolt == null) return;
        bolt.setVisualOnly(true);
        bolt.setDamage(0);
        bolt.moveTo(target.position());
        target.thunderHit((ServerLevel) level, bolt);
    }

    /** The stored charge as stacks: the charge effect's amplifier + 1. */
    private static int chargeOn(Entity e) {
        if (e instanceof LivingEntity living) {
            MobEffectInstance inst = living.getEffect(ACEffects.OVERCHARGED);
            // Amplifier 0 reads as 1 stack, and no effect reads as 0.
            return inst == null ? 0 : inst.getAmplifier() + 1;
        }
        return 0;
    }

    /** Sets the charge to the given number of stacks (amplifier 0 is one stack), refreshing its duration. */
    private static void applyCharge(LivingEntity target, int stacks) {
        // The charge lapses unless another strike lands within 60 ticks. A stack count of 0 still
        // stores one stack.
        target.addEffect(new MobEffectInstance(
                ACEffects.OVERCHARGED, OVERCHARGE_TICKS, Math.max(0, stacks - 1), false, true, true));
    }

    /** True if any worn armour piece is iron, chainmail, gold or netherite. */
    private static boolean wearsConductor(Entity e) {
        if (!(e instanceof LivingEntity living)) return false;
        // One conductive piece is enough.
        for (ItemStack piece : living.getArmorSlots()) {
            if (piece.getItem() instanceof ArmorItem armor) {
                var mat = armor.getMaterial();
                if (mat.is(ArmorMaterials.IRON) || mat.is(ArmorMaterials.CHAIN)
                        || mat.is(ArmorMaterials.GOLD) || mat.is(ArmorMaterials.NETHERITE))
                    return true;
            }
        }
        return false;
    }

    /** Cancels whatever spell the target is currently casting. */
    private static void interruptCast(LivingEntity victim) {
        if (victim instanceof IMagicEntity mage) {
            if (mage.isCasting()) mage.cancelCast();
            return;
        }
        if (!(victim instanceof Player)) return;
        MagicData data = MagicData.getPlayerMagicData(victim);
        if (!data.isCasting()) return;
        SpellData cast = data.getCastingSpell();
        // The cancelled flag is true, so the player's spell ends as interrupted rather than
        // finished.
        cast.getSpell().onServerCastComplete(victim.level(), cast.getLevel(), victim, data, true);
    }

    /** Sets fire in front of the block face the beam hits, if spell griefing is enabled. */
    private void ignite(Level level, LivingEntity caster, BlockHitResult hit) {
        if (!ServerConfigs.SPELL_GREIFING.get()) return;
        Direction face = hit.getDirection();
        // Fire goes into the space in front of the hit face, and only when that space is empty and
        // the fire could stay there.
        BlockPos target = hit.getBlockPos().relative(face);
        if (!level.isEmptyBlock(target)) return;
        BlockState fire = BaseFireBlock.getState(level, target);
        if (fire.canSurvive(level, target)) {
            level.setBlockAndUpdate(target, fire);
            level.playSound(null, target, SoundEvents.FIRECHARGE_USE, SoundSource.BLOCKS, 0.6f, 1.6f);
        }
    }

    /**
     * A spell power of 5 gives 2 + 5 × 0.4 = 4.0.
     */
    private float getStrikeDamage(int spellLevel, LivingEntity caster) { return 2.0f + getSpellPower(spellLevel, caster) * 0.4f; }
    /**
     * 50 ticks at level 1, rising to 120 ticks at level 8.
     */
    private int getBurnTicks(int spellLevel) { return 40 + spellLevel * 10; }

    private final ResourceLocation spellId = ArcaneCodex.id("levin_beam");
    private final DefaultConfig defaultConfig = new DefaultConfig()
            .setMinRarity(SpellRarity.RARE)
            .setSchoolResource(SchoolRegistry.LIGHTNING_RESOURCE)
            .setMaxLevel(8)
            .setCooldownSeconds(18f)
            .build();
}
