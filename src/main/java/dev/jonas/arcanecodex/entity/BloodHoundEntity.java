/*
 * Hostile mob that can emerge from the ground, with a synced countdown driving that emergence.
 * rise sets the countdown and sprays blood on the server; the server tick then decrements it and
 * halts pathing while it is positive, and hurt rejects damage during that time unless the damage
 * bypasses invulnerability. On the client, tick keeps a ring buffer of body yaw and a smoothed
 * horizontal speed, which riseDepth, bodyYawDelta, travel and airborne expose for animation. Death
 * is replaced by a blood burst on the first death tick and removal on the fourth.
 */
package dev.jonas.arcanecodex.entity;

import dev.jonas.arcanecodex.registry.ACSounds;
import dev.jonas.arcanecodex.util.BloodFx;

import java.util.Arrays;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LeapAtTargetGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.NotNull;

/**
 * A blood hound. It rises out of a pool of blood, unhurtable while rising, then
 * chases whoever it wants to bite.
 */
public class BloodHoundEntity extends Monster {

    public static final int RISE_TICKS = 16;
    /**
     * Ring buffer length; bodyYawDelta can look back at most HISTORY - 1 ticks.
     */
    private static final int HISTORY = 16;

    /**
     * Remaining rise ticks; synced so the client can animate the emergence.
     */
    private static final EntityDataAccessor<Integer> DATA_RISE =
            SynchedEntityData.defineId(BloodHoundEntity.class, EntityDataSerializers.INT);

    /** Rolling buffer of body yaw for the swing of the trotting animation. */
    private final float[] yawHistory = new float[HISTORY];
    /**
     * Slot holding the newest yaw sample.
     */
    private int historyHead;
    /**
     * Stays false until the first client tick fills the buffer, and bodyYawDelta returns 0 until
     * then.
     */
    private boolean historyPrimed;

    /** Smoothed horizontal distance moved this/last tick — scales the trot swing with gait. */
    private float travel;
    /**
     * Previous tick's travel value, kept so travel(partialTick) can interpolate between ticks.
     */
    private float travelLast;

    public BloodHoundEntity(EntityType<? extends BloodHoundEntity> type, Level level) {
        super(type, level);
        this.xpReward = 3;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 14.0)
                .add(Attributes.ATTACK_DAMAGE, 5.0)
                .add(Attributes.MOVEMENT_SPEED, 0.34)
                .add(Attributes.FOLLOW_RANGE, 32.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.@NotNull Builder builder) {
        super.defineSynchedData(builder);
        // 0 means the hound is not rising.
        builder.define(DATA_RISE, 0);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        // Priority 2 runs ahead of the melee goal at 3, so a lunge can start before the hound
        // closes in.
        this.goalSelector.addGoal(2, new LeapAtTargetGoal(this, 0.42f));
        this.goalSelector.addGoal(3, new MeleeAttackGoal(this, 1.35, true));
        this.goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.9));
        this.goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 10.0f));
        this.goalSelector.addGoal(8, new RandomLookAroundGoal(this));
        // Hits from cultists or tithes never turn the hound against them.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this, CultistEntity.class, TitheEntity.class));
        // Only players are picked as default targets; the true flag requires the target to be
        // visible.
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    /** Server: starts the emergence animation. */
    public void rise() {
        // Sets the counter to the full duration, so calling this again restarts the emergence.
        this.entityData.set(DATA_RISE, RISE_TICKS);
        if (level() instanceof ServerLevel sl) {
            BloodFx.stain(sl, position(), 6, 0.5, BloodFx.FRESH);
            BloodFx.burst(sl, position().add(0, 0.1, 0), 10, 0.3, BloodFx.FRESH);
        }
    }

    /** 1 while fully submerged beneath the ground, eased down to 0 as it stands. */
    public float riseDepth(float partialTick) {
        int v = this.entityData.get(DATA_RISE);
        // Subtracting the partial tick smooths between server decrements: v = 16 with partialTick
        // 0.5 gives 15.5 / 16 ≈ 0.97, and v = 0 gives 0.
        float rising = Math.max(0f, v - (v > 0 ? partialTick : 0f));
        return Mth.clamp(rising / RISE_TICKS, 0f, 1f);
    }

    /** The body-yaw delta from this hound's heading {@code ticksBack} ticks ago. */
    public float bodyYawDelta(int ticksBack) {
        if (!historyPrimed) return 0f;
        // The look-back is clamped to 0..15 and wrapped, e.g. head 3 and ticksBack 5 give
        // floorMod(-2, 16) = 14.
        int slot = Math.floorMod(historyHead - Mth.clamp(ticksBack, 0, HISTORY - 1), HISTORY);
        // wrapDegrees keeps the delta within -180..180, so crossing the ±180 heading does not
        // yield a huge swing.
        return Mth.wrapDegrees(yBodyRot - yawHistory[slot]);
    }

    /** Smoothed horizontal gait speed — the trot's swing amplitude scales with it. */
    public float travel(float partialTick) {
        return Mth.lerp(partialTick, travelLast, travel);
    }

    /** Mid-lunge through the air. */
    public boolean airborne() {
        // A squared horizontal speed of 0.02 is about 0.14 blocks per tick.
        return !onGround() && getDeltaMovement().horizontalDistanceSqr() > 0.02;
    }

    @Override
    public void tick() {
        super.tick();
        int v = this.entityData.get(DATA_RISE);
        if (!level().isClientSide) {
            if (v > 0) {
                this.entityData.set(DATA_RISE, v - 1);
                // Halts pathing on every tick of the countdown, so goals cannot walk the hound
                // away while it is still rising.
                getNavigation().stop();
            }
            // The server returns here, so the yaw and travel bookkeeping runs only on the client.
            return;
        }
        // Client: record body yaw and smoothed travel for the animation.
        historyHead = (historyHead + 1) % HISTORY;
        yawHistory[historyHead] = yBodyRot;
        if (!historyPrimed) {
            // Filling the buffer with the current yaw on the first tick keeps the zero-initialised
            // slots from reading as large deltas.
            Arrays.fill(yawHistory, yBodyRot);
            historyPrimed = true;
        }
        double dx = getX() - this.xo, dz = getZ() - this.zo;
        travelLast = travel;
        // Exponential smoothing with factor 0.3: starting at travel 0 and moving 0.2 blocks gives
        // 0.06, then 0.102 on the next tick at the same pace.
        travel += ((float) Math.sqrt(dx * dx + dz * dz) - travel) * 0.3f;
    }

    @Override
    public boolean hurt(@NotNull DamageSource source, float amount) {
        // Rejected damage returns false, so no knockback or hurt effects are applied while rising.
        if (this.entityData.get(DATA_RISE) > 0 && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            return false;
        }
        return super.hurt(source, amount);
    }

    @Override
    protected void tickDeath() {
        // Incremented here instead of by the inherited death handling, which makes the death last
        // only a few ticks.
        this.deathTime++;
        // Effects fire only on the first death tick, and only on the server, since a client level
        // is not a ServerLevel.
        if (this.deathTime == 1 && level() instanceof ServerLevel sl) {
            BloodFx.burst(sl, position().add(0, 0.5, 0), 16, 0.35, BloodFx.FRESH);
            BloodFx.mist(sl, position().add(0, 0.5, 0), 8, 0.3, BloodFx.DARK);
            BloodFx.stain(sl, position(), 6, 0.6, BloodFx.DARK);
        }
        // The isRemoved check keeps experience from dropping twice if a later death tick still
        // runs.
        if (this.deathTime >= 4 && !level().isClientSide && !this.isRemoved()) {
            dropExperience(getLastHurtByMob());
            this.remove(Entity.RemovalReason.KILLED);
        }
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return ACSounds.HOUND_GROWL.get();
    }

    @Override
    protected SoundEvent getHurtSound(@NotNull DamageSource source) {
        return SoundEvents.WOLF_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return ACSounds.BLOOD_SPLASH.get();
    }

    @Override
    public float getVoicePitch() {
        // Lowers the inherited pitch to 55 %.
        return super.getVoicePitch() * 0.55f;
    }
}
