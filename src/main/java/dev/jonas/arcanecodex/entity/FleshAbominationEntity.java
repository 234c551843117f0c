/*
 * A boss mob whose attacks run as a server-side state machine. Each server AI step ticks the three
 * cooldowns and the blood pools; when idle it picks an attack by target distance and start()
 * writes it to synced data, then tickAction() advances actionTicks and sends each tick to the
 * slam, grab or vomit handler until end() sets that attack's cooldown and clears the action. The
 * client only reads the synced action and size flag, keeping its own animation clock. On death the
 * large form bursts and spawns two copies that makeSmall() shrinks before they are added to the
 * world.
 */
package dev.jonas.arcanecodex.entity;

import dev.jonas.arcanecodex.coven.CultistKind;
import dev.jonas.arcanecodex.registry.ACEntities;
import dev.jonas.arcanecodex.registry.ACSounds;
import dev.jonas.arcanecodex.util.BloodFx;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A large flesh cultist with three attacks.
 *
 * SLAM — a ground pound in front of it that hurts and knocks back everything in range and
 * throws up block debris particles.
 *
 * GRAB — catches a player in reach, holds them at its hand while biting them, then throws
 * them forward.
 *
 * VOMIT — a cone of blood that hurts, slows and confuses, leaving pools on the floor that
 * hurt and slow whoever stands in them for a few seconds.
 *
 * When the large form dies it bursts and splits into two small, faster ones.
 */
public class FleshAbominationEntity extends CultistEntity {

    /** Actions, synced to the client through {@link #DATA_ACTION}. */
    public enum Action {
        /**
         * The ordinal is the synced byte, so order matters: NONE must stay at index 0 because the
         * default and end() both write 0.
         */
        NONE, SLAM, GRAB, VOMIT;

        /**
         * Cached once, since values() returns a fresh array on every call.
         */
        private static final Action[] VALUES = values();

        public static Action byId(int id) {
            // Out-of-range ids are clamped instead of throwing: -3 gives NONE and 9 gives VOMIT.
            return VALUES[Mth.clamp(id, 0, VALUES.length - 1)];
        }
    }

    /** Slam lands {@link #SLAM_IMPACT} ticks in; the whole action runs this long. */
    public static final int SLAM_TICKS = 28;
    /**
     * tickAction() ends the slam when t reaches 28, so it spans 29 calls, with the hit on the 14th
     * (t = 13).
     */
    public static final int SLAM_IMPACT = 13;
    /**
     * End tick for the grab; after the throw at 30 the abomination stays rooted until t reaches
     * 42.
     */
    public static final int GRAB_TICKS = 42;
    /** Tick at which a player within reach is caught. */
    public static final int GRAB_CATCH = 8;
    /**
     * A caught player is pulled on ticks 9 to 29, bitten at 10 and 20 (t % 10), and thrown at 30.
     */
    public static final int GRAB_THROW = 30;
    /**
     * Ends when t reaches 46, leaving ticks 38 to 45 as recovery after the spray.
     */
    public static final int VOMIT_TICKS = 46;
    /**
     * Spraying covers t = 12 to 37: spurts on even ticks, cone hits at 15, 20, 25, 30 and 35, and
     * pools at 12, 18, 24, 30 and 36.
     */
    public static final int VOMIT_START = 12;
    public static final int VOMIT_END = 38;
    /** Death tick at which the body bursts. */
    private static final int SPLIT_TICKS = 8;

    /**
     * Synced so the client can rescale the hitbox and pick sound pitches for the small form.
     */
    private static final EntityDataAccessor<Boolean> DATA_SMALL =
            SynchedEntityData.defineId(FleshAbominationEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Holds Action.ordinal(); read back through Action.byId().
     */
    private static final EntityDataAccessor<Byte> DATA_ACTION =
            SynchedEntityData.defineId(FleshAbominationEntity.class, EntityDataSerializers.BYTE);

    /** Ticks into the current action; -1 when idle. Server clock; the client runs its own. */
    private int actionTicks = -1;
    /**
     * Cooldowns fall by one per server AI step and an attack may start at zero or below. These
     * starting values delay the first slam, grab and vomit of a fresh or reloaded entity.
     */
    private int slamCooldown = 40;
    private int grabCooldown = 80;
    private int vomitCooldown = 100;
    /**
     * UUID of the caught player, set at GRAB_CATCH and cleared at the throw or in end(); it is
     * resolved again every tick so a player who leaves or dies is dropped.
     */
    @Nullable
    private UUID held;
    /** [x, y, z, expiresAtGameTime] — the pools still active. */
    private final List<double[]> pools = new ArrayList<>();
    /** Client-side copy of {@link #DATA_ACTION}, to restart animations on change. */
    private Action seenAction = Action.NONE;
    /**
     * Client ticks since seenAction last changed; actionAge(float) adds the partial tick.
     */
    private int actionAge;

    public FleshAbominationEntity(EntityType<? extends FleshAbominationEntity> type, Level level) {
        super(type, level);
        // The large form's reward; makeSmall() and readAdditionalSaveData() lower it to 6.
        this.xpReward = 30;
    }

    /**
     * Base values for the large form; makeSmall() overrides health, damage, speed and knockback
     * resistance on each instance.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 160.0D)
                .add(Attributes.ATTACK_DAMAGE, 12.0D)
                .add(Attributes.ARMOR, 6.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.2D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.9D)
                .add(Attributes.FOLLOW_RANGE, 32.0D)
                .add(Attributes.STEP_HEIGHT, 1.0D);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.@NotNull Builder builder) {
        super.defineSynchedData(builder);
        // Both start false and 0, so a new entity is large and idle (NONE).
        builder.define(DATA_SMALL, false);
        builder.define(DATA_ACTION, (byte) 0);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        // Ordinary melee still runs between special attacks; while an action runs, tick() switches
        // off the movement and look flags this goal needs.
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.0D, true));
        this.goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 12.0F));
        this.goalSelector.addGoal(8, new RandomLookAroundGoal(this));

        // Damage from other cultists or tithes does not make it retaliate against them.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this, CultistEntity.class, TitheEntity.class));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    public CultistKind kind() {
        return CultistKind.ABOMINATION;
    }

    @Override
    protected boolean devout() {
        return false;
    }

    public boolean isSmall() {
        // Readable on both sides, since the flag is synced data.
        return entityData.get(DATA_SMALL);
    }

    /**
     * Turns this into one of the burst-apart halves. Called before the entity first joins the world.
     */
    public void makeSmall() {
        // The flag is set first because refreshDimensions() below reads isSmall() through
        // getDefaultDimensions().
        entityData.set(DATA_SMALL, true);
        setBase(Attributes.MAX_HEALTH, 34.0D);
        setBase(Attributes.ATTACK_DAMAGE, 5.0D);
        setBase(Attributes.MOVEMENT_SPEED, 0.3D);
        setBase(Attributes.KNOCKBACK_RESISTANCE, 0.2D);
        // Must follow the MAX_HEALTH change, so the half starts at its new full 34 instead of
        // being left at the old value.
        setHealth(getMaxHealth());
        this.xpReward = 6;
        refreshDimensions();
    }

    private void setBase(Holder<Attribute> attribute, double value) {
        // A missing attribute instance is skipped silently rather than throwing.
        AttributeInstance instance = getAttribute(attribute);
        if (instance != null) {
            instance.setBaseValue(value);
        }
    }

    @Override
    protected @NotNull EntityDimensions getDefaultDimensions(@NotNull Pose pose) {
        EntityDimensions full = super.getDefaultDimensions(pose);
        // Same 0.42 factor as scale(), so attack reach and body size shrink together.
        return isSmall() ? full.scale(0.42F) : full;
    }

    @Override
    public void onSyncedDataUpdated(@NotNull EntityDataAccessor<?> accessor) {
        super.onSyncedDataUpdated(accessor);
        // The client gets the small flag through this callback and rebuilds its bounding box to
        // match the server.
        if (DATA_SMALL.equals(accessor)) {
            refreshDimensions();
        }
    }

    // -------------------------------------------------------------------------
    // Actions
    // -------------------------------------------------------------------------

    public Action action() {
        return Action.byId(entityData.get(DATA_ACTION));
    }

    /** Animation clock; only advanced on the client. */
    public float actionAge(float partialTick) {
        // Adding partialTick gives smooth frame-by-frame animation between whole client ticks.
        return actionAge + partialTick;
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide) {
            Action action = action();
            // The clock restarts whenever a new action arrives from the server, so each attack
            // animation begins at zero even if two attacks follow closely.
            if (action != seenAction) {
                seenAction = action;
                actionAge = 0;
            } else {
                actionAge++;
            }
            return;
        }
        // Re-applied on every server tick while an action runs, after super.tick(), so goals that
        // need movement, jumping or looking cannot run until the action ends.
        if (actionTicks >= 0) {
            for (Goal.Flag flag : new Goal.Flag[] {Goal.Flag.MOVE, Goal.Flag.JUMP, Goal.Flag.LOOK}) {
                goalSelector.disableControlFlag(flag);
            }
        }
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        // Returning early when dying also freezes the pools and any running action, so tickDeath()
        // handles the rest.
        if (!(level() instanceof ServerLevel server) || isDeadOrDying()) {
            return;
        }
        // Cooldowns count down even during another attack, so time spent slamming also shortens
        // the grab and vomit waits.
        slamCooldown--;
        grabCooldown--;
        vomitCooldown--;
        // Pools are ticked before the action, so a pool made this step is first processed on the
        // next step.
        tickPools(server);

        if (actionTicks >= 0) {
            tickAction(server);
            return;
        }

        LivingEntity target = getTarget();
        if (target == null || !target.isAlive()) {
            return;
        }
        double distance = distanceTo(target);

        // The attack is picked by distance to the target; the small form only slams.
        boolean small = isSmall();
        // Checks run in priority order. With the large form at distance 3.0, the grab on cooldown
        // and a player target, 3.0 < 4.2 picks SLAM; at distance 5.0 with line of sight, VOMIT. A
        // non-player target is never grabbed.
        if (!small && grabCooldown <= 0 && distance < 3.6D && target instanceof Player) {
            start(Action.GRAB);
        } else if (slamCooldown <= 0 && distance < (small ? 2.2D : 4.2D)) {
            start(Action.SLAM);
        } else if (!small && vomitCooldown <= 0 && distance >= 3.0D && distance <= 8.0D && hasLineOfSight(target)) {
            start(Action.VOMIT);
        }
    }

    private void start(Action action) {
        // The action is written to synced data at once, so the client restarts its animation on
        // the next sync.
        entityData.set(DATA_ACTION, (byte) action.ordinal());
        actionTicks = 0;
        // Stops the current path so the body does not slide during the action; tickAction() also
        // cancels horizontal motion.
        getNavigation().stop();
        switch (action) {
            case SLAM -> playSound(ACSounds.HOUND_GROWL.get(), 2.0F, isSmall() ? 1.2F : 0.45F);
            case GRAB -> playSound(SoundEvents.RAVAGER_ROAR, 1.2F, 1.4F);
            case VOMIT -> playSound(ACSounds.BLOOD_BOIL.get(), 2.0F, 0.6F);
            default -> {
            }
        }
    }

    private void end() {
        // action() is read before DATA_ACTION is reset below. Resetting first would fall into
        // default and skip setting the cooldown, which counts from the end of the attack.
        switch (action()) {
            case SLAM -> slamCooldown = isSmall() ? 30 : 55;
            case GRAB -> grabCooldown = 170;
            case VOMIT -> vomitCooldown = 210;
            default -> {
            }
        }
        actionTicks = -1;
        entityData.set(DATA_ACTION, (byte) 0);
        // Clears a held player so a grab cut short never leaves a stale UUID behind.
        held = null;
    }

    private void tickAction(ServerLevel server) {
        // t is the value before the increment, so the first call after start() sees t = 0.
        int t = actionTicks++;
        // Rooted: even the small one plants itself for its attacks.
        setDeltaMovement(0.0D, Math.min(0.0D, getDeltaMovement().y), 0.0D);
        // Turns toward the target, but only during the first ticks of the action.
        LivingEntity target = getTarget();
        if (target != null && t < 10) {
            getLookControl().setLookAt(target, 20.0F, 20.0F);
            double dx = target.getX() - getX();
            double dz = target.getZ() - getZ();
            // Converts atan2 degrees to yaw, where 0 faces +Z. A target at dx = 0, dz = 1 gives 90
            // - 90 = 0. Turning is capped at 8 degrees per tick, so it can turn up to 80 degrees
            // over ticks 0 to 9.
            float want = (float) (Mth.atan2(dz, dx) * (180.0F / (float) Math.PI)) - 90.0F;
            setYRot(Mth.approachDegrees(getYRot(), want, 8.0F));
            // Body yaw is synced to head yaw because forward() and left() aim every attack from
            // yBodyRot.
            yBodyRot = getYRot();
        }
        switch (action()) {
            case SLAM -> {
                if (t == SLAM_IMPACT) {
                    slamImpact(server);
                }
                if (t >= SLAM_TICKS) {
                    end();
                }
            }
            case GRAB -> tickGrab(server, t);
            case VOMIT -> tickVomit(server, t);
            // An action id with no handler ends at once instead of locking the entity in place.
            default -> end();
        }
    }

    /** Forward from the body, in world space. Zero yaw faces +Z. */
    private Vec3 forward() {
        // Yaw 0 gives (0, 0, 1) and yaw 90 gives (-1, 0, 0).
        float yaw = yBodyRot * Mth.DEG_TO_RAD;
        return new Vec3(-Mth.sin(yaw), 0.0D, Mth.cos(yaw));
    }

    private Vec3 left() {
        // Perpendicular to forward(): yaw 0 gives (1, 0, 0), the side that hand() and the split
        // offsets use.
        float yaw = yBodyRot * Mth.DEG_TO_RAD;
        return new Vec3(Mth.cos(yaw), 0.0D, Mth.sin(yaw));
    }

    /**
     * The box only bounds the search; slam and vomit then measure horizontal distance themselves,
     * while the grab takes anything in its box.
     */
    private List<LivingEntity> victims(AABB box) {
        // Other cultists, tithes and hounds are spared, as are creative and spectating players.
        return level().getEntitiesOfClass(LivingEntity.class, box,
                e -> e != this
                        && e.isAlive()
                        && !(e instanceof CultistEntity)
                        && !(e instanceof TitheEntity)
                        && !(e instanceof BloodHoundEntity)
                        && !(e instanceof Player p && (p.isCreative() || p.isSpectator()))
        );
    }

    private float scale() {
        return isSmall() ? 0.42F : 1.0F;
    }

    // -------------------------------------------------------------------------
    // Slam
    // -------------------------------------------------------------------------

    private void slamImpact(ServerLevel server) {
        // The center sits 2 blocks ahead when large and 0.84 when small. The radius comes out at
        // 3.8 large and 1.944 small (3.2 × 0.42 + 0.6).
        Vec3 at = position().add(forward().scale(2.0D * scale()));
        double radius = 3.2D * scale() + 0.6D;
        // Uses the current attack value, so with base values a large slam deals 13.8 and a small
        // one 5.75.
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE) * 1.15F;

        for (LivingEntity victim : victims(new AABB(at, at).inflate(radius, 1.5D, radius))) {
            Vec3 away = victim.position().subtract(at).multiply(1.0D, 0.0D, 1.0D);
            double d = away.length();
            // Dropping y from away turns the box into a cylinder: anything within the ±1.5 height
            // band but farther than radius horizontally is skipped.
            if (d > radius) {
                continue;
            }
            // A victim standing exactly on the center would give a zero vector, so it is pushed
            // along forward() instead of dividing by zero.
            away = d < 1.0E-3D ? forward() : away.scale(1.0D / d);
            victim.hurt(damageSources().mobAttack(this), damage);
            // Knocked away from the point of impact.
            victim.push(away.x * 0.8D, 0.6D, away.z * 0.8D);
            // Marks the victim so its new velocity is sent to clients this tick; players would not
            // otherwise see the push.
            victim.hurtMarked = true;
        }

        // Debris particles only; no blocks are broken.
        BlockPos ground = BlockPos.containing(at).below();
        // Reads the block just below the impact point to pick the debris texture; air gives no
        // debris.
        BlockState state = server.getBlockState(ground);
        if (!state.isAir()) {
            server.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, state),
                    at.x, at.y + 0.1D, at.z, isSmall() ? 10 : 40, radius * 0.4D, 0.1D, radius * 0.4D, 0.15D);
        }
        BloodFx.burst(server, at.add(0.0D, 0.3D, 0.0D), isSmall() ? 8 : 30, 0.5D * scale() + 0.2D, BloodFx.FRESH);
        BloodFx.stain(server, at, isSmall() ? 4 : 14, radius * 0.6D, BloodFx.DARK);
        playSound(ACSounds.TITHE_SLAM.get(), isSmall() ? 0.8F : 2.0F, isSmall() ? 1.6F : 1.2F);
        if (!isSmall()) {
            playSound(SoundEvents.GENERIC_EXPLODE.value(), 0.6F, 1.4F);
        }
    }

    // -------------------------------------------------------------------------
    // Grab
    // -------------------------------------------------------------------------

    private Vec3 hand() {
        // The hand sits 1.7 ahead, 0.7 to the left and 2.1 up. It is not scaled, since only the
        // large form grabs.
        return position().add(forward().scale(1.7D)).add(left().scale(0.7D)).add(0.0D, 2.1D, 0.0D);
    }

    private void tickGrab(ServerLevel server, int t) {
        if (t == GRAB_CATCH) {
            Vec3 reach = position().add(forward().scale(1.6D));
            // The catch box is centered 1.6 ahead, reaching ±1.6 horizontally and ±1.4 vertically.
            // The first player in list order is taken; other living entities are passed over.
            for (LivingEntity victim : victims(new AABB(reach, reach).inflate(1.6D, 1.4D, 1.6D))) {
                // Only players can be caught.
                if (victim instanceof Player) {
                    held = victim.getUUID();
                    playSound(ACSounds.BONES.get(), 1.4F, 0.7F);
                    break;
                }
            }
            if (held == null) {
                // Nothing caught: the grab ends and its cooldown starts.
                end();
                return;
            }
        }

        // The held UUID is looked up fresh each tick, so a player who logs out, dies or changes
        // dimension resolves to null.
        LivingEntity victim = held != null && server.getEntity(held) instanceof LivingEntity l && l.isAlive() ? l : null;
        // When the catch is lost between tick 9 and the throw, the grab ends early and its full
        // 170-tick cooldown still applies.
        if (t > GRAB_CATCH && t <= GRAB_THROW && victim == null) {
            end();
            return;
        }
        if (victim != null && t > GRAB_CATCH && t < GRAB_THROW) {
            // Held at the hand: pulled toward it every tick, kept from fall damage, bitten every 10 ticks.
            Vec3 pull = hand().subtract(victim.position().add(0.0D, victim.getBbHeight() * 0.5D, 0.0D));
            // Sets velocity to 60% of the gap to the hand from the victim's mid-height, so the gap
            // shrinks each tick and the victim settles at the hand.
            victim.setDeltaMovement(pull.scale(0.6D));
            victim.hurtMarked = true;
            // Cleared every tick so being carried through the air builds no fall damage.
            victim.fallDistance = 0.0F;
            if (t % 10 == 0) {
                victim.hurt(damageSources().mobAttack(this), 3.0F);
                BloodFx.burst(server, victim.position().add(0.0D, victim.getBbHeight() * 0.6D, 0.0D), 6, 0.2D, BloodFx.FRESH);
            }
        }
        if (victim != null && t == GRAB_THROW) {
            // Thrown forward.
            Vec3 throwAt = forward();
            victim.hurt(damageSources().mobAttack(this), 8.0F);
            // The throw launches 1.8 along forward() and 0.9 up; the 8 damage lands first.
            victim.setDeltaMovement(throwAt.x * 1.8D, 0.9D, throwAt.z * 1.8D);
            victim.hurtMarked = true;
            playSound(SoundEvents.RAVAGER_ATTACK, 1.5F, 0.7F);
            held = null;
        }
        if (t >= GRAB_TICKS) {
            end();
        }
    }

    // -------------------------------------------------------------------------
    // Vomit
    // -------------------------------------------------------------------------

    private Vec3 maw() {
        // The mouth sits 1.2 ahead and 1.2 up, unscaled, since only the large form vomits.
        return position().add(forward().scale(1.2D)).add(0.0D, 1.2D, 0.0D);
    }

    private void tickVomit(ServerLevel server, int t) {
        if (t == VOMIT_START) {
            playSound(ACSounds.BLOOD_SPLASH.get(), 2.5F, 0.5F);
            playSound(SoundEvents.RAVAGER_STUNNED, 1.0F, 0.6F);
        }
        if (t >= VOMIT_START && t < VOMIT_END) {
            Vec3 maw = maw();
            Vec3 ahead = forward();
            if (t % 2 == 0) {
                // Three spurts in a forward cone, mostly angled downward.
                for (int k = 0; k < 3; k++) {
                    // Yaw jitter in radians, within ±0.5; the vertical part runs from -0.12 to
                    // +0.08 before normalizing, so most spurts point down.
                    float spread = (random.nextFloat() - 0.5F) * 1.0F;
                    Vec3 dir = ahead.yRot(spread).add(0.0D, -0.12D + random.nextFloat() * 0.20D, 0.0D).normalize();
                    BloodFx.spurt(server, maw, dir, 3, 0.35D, BloodFx.FRESH);
                }
            }
            if (t % 5 == 0) {
                // Distance and angle are measured from the body's position, not the maw, and in
                // the horizontal plane only.
                for (LivingEntity victim : victims(getBoundingBox().inflate(7.0D, 2.0D, 7.0D))) {
                    Vec3 to = victim.position().subtract(position()).multiply(1.0D, 0.0D, 1.0D);
                    double d = to.length();
                    if (d > 7.5D || d < 1.0E-3D) {
                        continue;
                    }
                    // cos 35° ≈ 0.819. A victim straight ahead gives a dot product of 1, while one
                    // at 40° gives about 0.766 and is skipped.
                    if (to.normalize().dot(ahead) < Math.cos(Math.toRadians(35.0D))) {
                        continue;
                    }
                    // Within 7.5 blocks and 35 degrees of straight ahead.
                    victim.hurt(damageSources().magic(), 3.0F);
                    // Amplifier 1 is Slowness II for 2 seconds; nausea lasts 4 seconds, and both
                    // are reapplied every 5 ticks while in the cone.
                    victim.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, 1));
                    victim.addEffect(new MobEffectInstance(MobEffects.CONFUSION, 80, 0));
                }
            }
            if (t % 6 == 0) {
                // Leaves a pool on the floor ahead for a few seconds.
                double reach = 2.0D + random.nextDouble() * 5.0D;
                Vec3 spot = position().add(ahead.yRot((random.nextFloat() - 0.5F) * 0.9F).scale(reach));
                // The y is the abomination's own floored Y, not the ground at the spot, so on
                // uneven floors a pool can hang above or sink below the surface.
                pools.add(new double[] {spot.x, Math.floor(getY()), spot.z, server.getGameTime() + POOL_TICKS});
            }
        }
        if (t >= VOMIT_TICKS) {
            end();
        }
    }

    /** Pools live for {@value #POOL_TICKS} ticks; their effects run on game-time intervals below. */
    private static final int POOL_TICKS = 20 * 5;

    /**
     * Each pool is a double[] of x, y, z and expiry game time, kept only in memory.
     */
    private void tickPools(ServerLevel server) {
        if (pools.isEmpty()) {
            return;
        }
        long now = server.getGameTime();
        Iterator<double[]> it = pools.iterator();
        while (it.hasNext()) {
            double[] pool = it.next();
            // Pools expire by absolute game time, so the check still works after ticks in which
            // tickPools() was not called.
            if (pool[3] <= now) {
                // Removing through the iterator avoids a ConcurrentModificationException while
                // walking the list.
                it.remove();
                continue;
            }
            Vec3 at = new Vec3(pool[0], pool[1] + 0.05D, pool[2]);
            // Effects key on global game time, not pool age, so all pools pulse together. A pool
            // is processed from the step after it is made until 99 ticks later, so it does up to
            // five damage pulses.
            if (now % 5 == 0) {
                BloodFx.stain(server, at, 1, 0.8D, BloodFx.FRESH);
            }
            if (now % 17 == 0) {
                BloodFx.bubble(server, at, 1, 0.6D);
            }
            // Standing in a pool hurts and slows once a second.
            if (now % 20 == 0) {
                // The hit box is ±1.1 horizontally and ±0.8 vertically around the pool center.
                for (LivingEntity victim : victims(new AABB(at, at).inflate(1.1D, 0.8D, 1.1D))) {
                    victim.hurt(damageSources().magic(), 2.0F);
                    victim.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 30, 1));
                }
            }
        }
    }

    // -------------------------------------------------------------------------
    // Death
    // -------------------------------------------------------------------------

    @Override
    protected void tickDeath() {
        // Replaces the usual death handling: the counter still advances on both sides, but the
        // burst and split run only on the server.
        deathTime++;
        if (!(level() instanceof ServerLevel server)) {
            return;
        }
        Vec3 chest = position().add(0.0D, getBbHeight() * 0.5D, 0.0D);
        // Bleeds on death ticks 2, 4 and 6 before the burst at 8.
        if (deathTime < SPLIT_TICKS && deathTime % 2 == 0) {
            BloodFx.burst(server, chest, 4, 0.3D, BloodFx.FRESH);
        }
        if (deathTime != SPLIT_TICKS) {
            return;
        }

        // The body bursts.
        BloodFx.burst(server, chest, isSmall() ? 16 : 60, isSmall() ? 0.3D : 0.7D, BloodFx.FRESH);
        BloodFx.clots(server, chest, isSmall() ? 2 : 10, 0.6D, BloodFx.DARK);
        BloodFx.stain(server, position(), isSmall() ? 6 : 24, isSmall() ? 0.8D : 2.6D, BloodFx.DARK);
        playSound(ACSounds.BLOOD_SPLASH.get(), 2.0F, isSmall() ? 1.3F : 0.6F);

        // Only the large form splits, so the small halves simply burst and stop there.
        if (!isSmall()) {
            playSound(ACSounds.SUMMON_TEAR.get(), 2.0F, 1.1F);
            // The large form splits into two small ones, one to each side.
            for (int side : new int[] {-1, 1}) {
                // create can return null, and that half is then skipped, so fewer than two may
                // appear.
                FleshAbominationEntity half = ACEntities.FLESH_ABOMINATION.get().create(server);
                if (half == null) {
                    continue;
                }
                // The halves start 0.9 to each side, facing 40 degrees outward, drifting sideways
                // at 0.3 and up at 0.35.
                Vec3 at = position().add(left().scale(side * 0.9D));
                half.moveTo(at.x, at.y + 0.2D, at.z, getYRot() + side * 40.0F, 0.0F);
                // Must run before addFreshEntity so the half joins the world already small and at
                // its new full health.
                half.makeSmall();
                // The halves take the parent's anchor, home and room so they stay bound to the
                // same place.
                half.setAnchor(anchor());
                half.setHome(home());
                half.setRoom(room());
                half.setPersistenceRequired();
                half.setDeltaMovement(left().scale(side * 0.3D).add(0.0D, 0.35D, 0.0D));
                if (getLastHurtByMob() != null) {
                    // The halves go straight for whoever last hurt the parent, if anyone did.
                    half.setTarget(getLastHurtByMob());
                }
                server.addFreshEntity(half);
            }
        }
        dropExperience(getLastHurtByMob());
        // XP is dropped by hand before removal: 30 for the large body, then 6 for each half when
        // it dies.
        remove(Entity.RemovalReason.KILLED);
    }

    // -------------------------------------------------------------------------
    // Sound
    // -------------------------------------------------------------------------

    @Override
    protected SoundEvent getAmbientSound() {
        return ACSounds.HOUND_GROWL.get();
    }

    @Override
    protected SoundEvent getHurtSound(@NotNull DamageSource source) {
        return SoundEvents.RAVAGER_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.RAVAGER_DEATH;
    }

    @Override
    public float getVoicePitch() {
        // Scales the inherited pitch: deep at 0.6 for the large form and high at 1.5 for the small
        // one.
        return super.getVoicePitch() * (isSmall() ? 1.5F : 0.6F);
    }

    @Override
    protected void playStepSound(@NotNull BlockPos pos, @NotNull BlockState state) {
        playSound(ACSounds.TITHE_STEP.get(), isSmall() ? 0.3F : 0.7F, isSmall() ? 1.6F : 0.9F);
    }

    @Override
    public boolean removeWhenFarAway(double distance) {
        // Never despawns for distance, no matter how far players are.
        return false;
    }

    // -------------------------------------------------------------------------
    // Persistence
    // -------------------------------------------------------------------------

    @Override
    public void addAdditionalSaveData(@NotNull CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Only the size flag is saved. Action, cooldowns, the held player and pools are not, so a
        // reloaded abomination starts idle with its starting cooldowns and no pools.
        tag.putBoolean("Small", isSmall());
    }

    @Override
    public void readAdditionalSaveData(@NotNull CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Only the flag, size and reward are restored; makeSmall() is not called, so its attribute
        // and health changes are not reapplied here.
        if (tag.getBoolean("Small")) {
            entityData.set(DATA_SMALL, true);
            this.xpReward = 6;
            refreshDimensions();
        }
    }
}
