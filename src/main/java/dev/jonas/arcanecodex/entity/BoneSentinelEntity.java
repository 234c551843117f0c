/*
 * A shielded skeletal cultist whose hurt() cancels melee and projectile hits that arrive from
 * within its frontal cone and halves other damage that comes from in front. The server AI step
 * decides each tick whether it is guarding, and when a live target is close and in front it runs a
 * timed shield bash through bashTicks and tickBash. bashTicks also opens the shield inside hurt()
 * during the wind-up. State that the renderer needs travels in four synced flags, which the client
 * tick eases or counts into guard and bashAge. Death is replaced by a collapse that drops bones
 * and removes the entity after COLLAPSE_TICKS.
 */
package dev.jonas.arcanecodex.entity;

import dev.jonas.arcanecodex.coven.CultistKind;
import dev.jonas.arcanecodex.registry.ACSounds;
import dev.jonas.arcanecodex.util.BloodFx;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * The Bone Sentinel — a skeletal cultist that guards its front with a
 * shield. Direct strikes and projectiles from the front are blocked;
 * close targets in front get a shield bash that staggers them on the hit.
 *
 * It never retaliates against the cult or tithes.
 */
public class BoneSentinelEntity extends CultistEntity {

    /** Shield-bash pacing: brief wind-up, then the strike. */
    public static final int BASH_TICKS = 20;

    /**
     * Bash tick at which the strike lands; while bashTicks is still below this value, hurt()
     * treats the shield as open and does not block.
     */
    public static final int BASH_IMPACT = 10;

    /** Body turn cap in degrees per tick. */
    public static final float TURN_RATE = 7f;

    /** A guarder faces threats within this cone of its heading. */
    private static final double GUARD_COS = Math.cos(Math.toRadians(75));

    /**
     * Starting value of the synced block countdown; blockFlash() divides by it, so a fresh block
     * reads close to 1.
     */
    private static final int BLOCK_FLASH = 8;
    /**
     * Death ticks before the bone burst and removal; also the denominator of collapse().
     */
    private static final int COLLAPSE_TICKS = 16;

    /**
     * Guard flag, recomputed by the server every 5 AI steps; the client eases its guard value
     * toward it.
     */
    private static final EntityDataAccessor<Boolean> DATA_GUARD =
            SynchedEntityData.defineId(BoneSentinelEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Block-flash countdown, set to BLOCK_FLASH on a blocked hit and lowered by one each server
     * tick.
     */
    private static final EntityDataAccessor<Byte> DATA_BLOCK =
            SynchedEntityData.defineId(BoneSentinelEntity.class, EntityDataSerializers.BYTE);
    /**
     * True from the start of a bash until tickBash ends it; each flip resets the client's bashAge.
     */
    private static final EntityDataAccessor<Boolean> DATA_BASH =
            SynchedEntityData.defineId(BoneSentinelEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Alternates between 0 and 1 on each melee hit that lands.
     */
    private static final EntityDataAccessor<Byte> DATA_COMBO =
            SynchedEntityData.defineId(BoneSentinelEntity.class, EntityDataSerializers.BYTE);

    /** Bash windup age, or -1 when not bashing. */
    private int bashTicks = -1;
    /** Ticks until the next bash may start. */
    private int bashCooldown = 60;
    /** Last tick's body yaw, for the turn rate cap. */
    private float lastYaw = Float.NaN;

    /** Client-side guard/bash animation state, interpolated by partials. */
    private float guard;
    /**
     * Client-only values: the guard value of the previous tick for interpolation, the last bash
     * flag seen, and the ticks since that flag flipped.
     */
    private float guardLast;
    private boolean seenBash;
    private int bashAge;

    public BoneSentinelEntity(EntityType<? extends BoneSentinelEntity> type, Level level) {
        super(type, level);
        this.xpReward = 18;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 70.0)
                .add(Attributes.ATTACK_DAMAGE, 9.0)
                .add(Attributes.ARMOR, 10.0)
                .add(Attributes.ARMOR_TOUGHNESS, 2.0)
                .add(Attributes.MOVEMENT_SPEED, 0.23)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.6)
                .add(Attributes.FOLLOW_RANGE, 28.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // The parent's keys are defined first, and then this class adds its four keys with idle
        // defaults.
        super.defineSynchedData(builder);
        builder.define(DATA_GUARD, false);
        builder.define(DATA_BLOCK, (byte) 0);
        builder.define(DATA_BASH, false);
        builder.define(DATA_COMBO, (byte) 0);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.0, false));
        goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 10f));
        goalSelector.addGoal(8, new RandomLookAroundGoal(this));
        // Hunts players; never retaliates against the cult or tithes.
        targetSelector.addGoal(1, new HurtByTargetGoal(this, CultistEntity.class, TitheEntity.class));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    public CultistKind kind() {
        return CultistKind.SENTINEL;
    }

    @Override
    protected boolean devout() {
        return false;
    }

    // --- animation-facing state (client) -------------------------------

    /** 0..1 guard stance, interpolated. */
    public float guard(float partialTick) {
        // Blends the previous tick's guard value into the current one so the stance animates
        // smoothly between ticks.
        return Mth.lerp(partialTick, guardLast, guard);
    }

    /** 0..1 block-flash decay after a blocked hit. */
    public float blockFlash(float partialTick) {
        int left = entityData.get(DATA_BLOCK);
        if (left <= 0) return 0;
        // With left = 8 and partial 0.5 the result is 7.5 / 8 ≈ 0.94, and with left = 1 it is
        // 0.06, so the flash fades out as the countdown nears 0.
        return Mth.clamp((left - partialTick) / (float) BLOCK_FLASH, 0, 1);
    }

    public boolean bashing() {
        return entityData.get(DATA_BASH);
    }

    /** Client ticks since the bash flag last flipped, plus the partial tick. */
    public float bashAge(float partialTick) {
        return bashAge + partialTick;
    }

    public int comboStep() {
        return entityData.get(DATA_COMBO);
    }

    // --- stance ---------------------------------------------------------

    private Vec3 forward() {
        // Turns the body yaw into a horizontal unit vector: yaw 0 gives (0, 0, 1) and yaw 90 gives
        // (-1, 0, 0).
        float rad = this.yBodyRot * Mth.DEG_TO_RAD;
        return new Vec3(-Mth.sin(rad), 0, Mth.cos(rad));
    }

    private boolean inFront(Vec3 point) {
        // Height is dropped so that only the horizontal direction decides, and an attacker above
        // or below still counts by bearing.
        Vec3 to = point.subtract(position()).multiply(1, 0, 1);
        // A point within 0.01 blocks counts as in front, which avoids normalising a zero vector.
        // GUARD_COS is about 0.259, so the cone spans 75 degrees on each side of the heading.
        return to.lengthSqr() < 1.0E-4 || to.normalize().dot(forward()) > GUARD_COS;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // A source with no position skips the shield check and takes full damage through the super
        // call.
        Vec3 from = source.getSourcePosition();
        // The shield is open from the start of a bash until bashTicks reaches BASH_IMPACT, so
        // frontal hits land during the wind-up.
        boolean shieldOpen = bashTicks >= 0 && bashTicks < BASH_IMPACT;
        if (from != null && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)
                && !source.is(DamageTypeTags.BYPASSES_SHIELD) && !shieldOpen && inFront(from)
                && !isDeadOrDying()) {
            // Frontal hits: direct strikes and projectiles meet the shield;
            // any other frontal damage gets through at half weight.
            boolean blade = source.getDirectEntity() instanceof LivingEntity
                    && source.getDirectEntity() == source.getEntity();
            // A hit counts as a blade hit when the direct entity is a living entity and is also
            // the attacker, which is the case for a hand-to-hand strike.
            boolean missile = source.is(DamageTypeTags.IS_PROJECTILE);
            // Other frontal damage is halved: a hit of 10 lands as 5.
            if (!blade && !missile) return super.hurt(source, amount * 0.5f);

            // This starts the flash countdown that tick() lowers and blockFlash() renders.
            entityData.set(DATA_BLOCK, (byte) BLOCK_FLASH);
            playSound(SoundEvents.SHIELD_BLOCK, 1f, 0.7f + random.nextFloat() * 0.1f);
            playSound(ACSounds.BONES.get(), 0.7f, 1.4f);
            if (level() instanceof ServerLevel server) {
                // The puff appears 0.7 blocks ahead of the body at a height of 1.1.
                Vec3 face = position().add(forward().scale(0.7)).add(0, 1.1, 0);
                server.sendParticles(
                        new BlockParticleOption(ParticleTypes.BLOCK, Blocks.BONE_BLOCK.defaultBlockState()),
                        face.x, face.y, face.z, 8, 0.25, 0.3, 0.25, 0.08);
            }
            // Close melee attackers are pushed back.
            if (blade && source.getEntity() instanceof LivingEntity attacker
                    && attacker.distanceTo(this) < 4) {
                // The attacker stood in front, so pushing along the sentinel's facing moves it
                // away. Setting hurtMarked makes the new velocity reach the client.
                Vec3 push = forward();
                attacker.push(push.x * 0.5, 0.1, push.z * 0.5);
                attacker.hurtMarked = true;
            }
            // Returning false reports that no damage was taken.
            return false;
        }
        return super.hurt(source, amount);
    }

    // --- ticking --------------------------------------------------------

    @Override
    public void tick() {
        super.tick();

        // On the client only the animation values advance, and the method returns before the
        // server-only turn cap and countdown.
        if (level().isClientSide) {
            guardLast = guard;
            // A step of 0.15 moves guard from 0 to 1 in 7 ticks.
            guard = Mth.approach(guard, entityData.get(DATA_GUARD) ? 1f : 0f, 0.15f);
            boolean bash = bashing();
            if (bash != seenBash) {
                seenBash = bash;
                bashAge = 0;
            } else {
                bashAge++;
            }
            return;
        }

        // Body heading turns at a capped rate; the head stays within 35 degrees of it.
        if (!Float.isNaN(lastYaw) && !isDeadOrDying()) {
            float delta = Mth.wrapDegrees(yBodyRot - lastYaw);
            if (Math.abs(delta) > TURN_RATE) {
                yBodyRot = lastYaw + Math.signum(delta) * TURN_RATE;
                // The entity yaw is set to match the capped body yaw.
                setYRot(yBodyRot);
            }
            // The head's offset from the body is clamped to plus or minus 35 degrees.
            yHeadRot = yBodyRot + Mth.clamp(Mth.wrapDegrees(yHeadRot - yBodyRot), -35f, 35f);
        }
        lastYaw = yBodyRot;

        int block = entityData.get(DATA_BLOCK);
        // Lowers the countdown by one each server tick, so 8 reaches 0 after 8 ticks.
        if (block > 0) entityData.set(DATA_BLOCK, (byte) (block - 1));
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        if (!(level() instanceof ServerLevel server) || isDeadOrDying()) return;

        // The cooldown starts at 60, so the first bash can begin no sooner than 60 AI steps after
        // spawning.
        bashCooldown--;
        LivingEntity target = getTarget();
        // Guarding is refreshed every 5 ticks and needs a live target within 12 blocks, in front,
        // with no bash under way.
        if (tickCount % 5 == 0) {
            boolean guarding = target != null && target.isAlive()
                    && target.distanceTo(this) < 12 && inFront(target.position()) && bashTicks < 0;
            entityData.set(DATA_GUARD, guarding);
        }

        // While a bash runs, tickBash owns the step and no new bash can start.
        if (bashTicks >= 0) {
            tickBash(server, target);
            return;
        }

        if (target != null && target.isAlive() && bashCooldown <= 0
                && distanceTo(target) < 2.8f && inFront(target.position())) {
            bashTicks = 0;
            entityData.set(DATA_BASH, true);
            entityData.set(DATA_GUARD, false);
            // The bash is delivered standing still.
            getNavigation().stop();
            playSound(SoundEvents.SKELETON_AMBIENT, 1.2f, 0.5f);
        }
    }

    private void tickBash(ServerLevel server, LivingEntity target) {
        // t is the value before the increment, so the first call sees 0. Impact happens at t = 10
        // and the bash ends at t = 20.
        int t = bashTicks++;
        getNavigation().stop();
        // Horizontal motion is zeroed while vertical motion is kept, so the entity can still fall.
        setDeltaMovement(0, getDeltaMovement().y, 0);

        // The reach at impact (3.4) is longer than the reach to start (2.8), so a target that
        // backs off a little is still hit.
        if (t == BASH_IMPACT && target != null && target.isAlive()
                && distanceTo(target) < 3.4f && inFront(target.position())) {
            Vec3 push = forward();
            // The bash deals a fixed 5 damage, separate from the ATTACK_DAMAGE attribute.
            target.hurt(damageSources().mobAttack(this), 5);
            target.push(push.x * 1.6, 0.35, push.z * 1.6);
            target.hurtMarked = true;
            // Slowness at amplifier 3 (level IV) and Weakness I, each lasting 40 ticks, stagger
            // the target.
            target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, 3));
            target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 40, 0));
            playSound(SoundEvents.SHIELD_BLOCK, 1.5f, 0.5f);
            playSound(SoundEvents.ANVIL_LAND, 0.4f, 0.6f);
            BloodFx.burst(server, target.position().add(0, target.getBbHeight() * 0.6, 0),
                    6, 0.2, BloodFx.FRESH);
        }
        // Ending the bash sets a cooldown of 110, which must run out before the next bash can
        // start.
        if (t >= BASH_TICKS) {
            bashTicks = -1;
            bashCooldown = 110;
            entityData.set(DATA_BASH, false);
        }
    }

    @Override
    public boolean doHurtTarget(Entity target) {
        boolean hit = super.doHurtTarget(target);
        // The step goes 0, 1, 0 and so on over successive landed hits.
        if (hit) entityData.set(DATA_COMBO, (byte) ((comboStep() + 1) % 2));
        return hit;
    }

    // --- death ----------------------------------------------------------

    /** Collapse into a burst of bone rather than the vanilla flop. */
    @Override
    protected void tickDeath() {
        // deathTime advances on both sides so that collapse() animates on the client.
        deathTime++;
        if (!(level() instanceof ServerLevel server)) return;
        // The bone sound plays once, on the first death tick.
        if (deathTime == 1) {
            playSound(ACSounds.BONES.get(), 1.6f, 0.8f);
        }
        // super is not called, so the bone drop and removal happen here; the XP has already dropped
        // with the death loot. isRemoved stops a second burst.
        if (deathTime >= COLLAPSE_TICKS && !isRemoved()) {
            server.sendParticles(
                    new BlockParticleOption(ParticleTypes.BLOCK, Blocks.BONE_BLOCK.defaultBlockState()),
                    getX(), getY() + 0.6, getZ(), 60, 0.4, 0.5, 0.4, 0.12);
            playSound(ACSounds.COVEN_CRUMBLE.get(), 1.4f, 0.9f);
            // nextInt(3) gives 0 to 2, so 2 to 4 bones drop.
            spawnAtLocation(new ItemStack(Items.BONE, 2 + random.nextInt(3)));
            remove(RemovalReason.KILLED);
        }
    }

    /** 0..1 collapse progress. */
    public float collapse(float partialTick) {
        if (deathTime <= 0) return 0;
        // At deathTime 8 with partial 0 the result is 8 / 16 = 0.5.
        return Mth.clamp((deathTime + partialTick) / (float) COLLAPSE_TICKS, 0, 1);
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.SKELETON_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.SKELETON_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return ACSounds.BONES.get();
    }

    @Override
    protected void playStepSound(BlockPos pos, BlockState state) {
        playSound(SoundEvents.SKELETON_STEP, 0.7f, 0.6f);
    }

    @Override
    public float getVoicePitch() {
        // The voice pitch is lowered to 60% of the parent's value.
        return super.getVoicePitch() * 0.6f;
    }

    /** Never despawns by distance. */
    @Override
    public boolean removeWhenFarAway(double distance) {
        return false;
    }
}
