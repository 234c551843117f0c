package dev.jonas.arcanecodex.entity;

import dev.jonas.arcanecodex.coven.CovenPose;
import dev.jonas.arcanecodex.coven.CovenSquad;
import dev.jonas.arcanecodex.entity.ai.CovenCastGoal;
import dev.jonas.arcanecodex.entity.ai.CovenFormationGoal;
import dev.jonas.arcanecodex.entity.ai.CovenRoutineGoal;
import dev.jonas.arcanecodex.registry.ACBlocks;
import dev.jonas.arcanecodex.registry.ACSounds;
import dev.jonas.arcanecodex.util.BloodFx;
import dev.jonas.arcanecodex.util.Vfx;
import dev.jonas.arcanecodex.util.VfxForm;

import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.entity.spells.blood_needle.BloodNeedle;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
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
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A coven cultist. It belongs to an altar, worships there, fights beside its
 * kind, and when it is broken — badly hurt, bound, too far from home or stuck —
 * it charges its target and detonates, scattering needles and blood.
 *
 * <p>Its routine at the altar lives in {@link CovenRoutineGoal}.
 */
public class CultistEntity extends Monster {

    /** Past this distance from its rally point it counts as incapacitated. */
    private static final double LEASH = 32.0;
    /** Ticks a cultist may sit still on a target it cannot see before it counts as stuck. */
    private static final int STUCK_TICKS = 8 * 20;
    /** How much yaw history to keep for the tether to lean off (~0.8 s). */
    private static final int HISTORY = 16;

    private static final EntityDataAccessor<Byte> DATA_POSE =
            SynchedEntityData.defineId(CultistEntity.class, EntityDataSerializers.BYTE);
    private static final EntityDataAccessor<Byte> DATA_POSE_ARG =
            SynchedEntityData.defineId(CultistEntity.class, EntityDataSerializers.BYTE);

    /** Drain progress, 0..1, synced for the renderer. */
    private static final EntityDataAccessor<Float> DATA_DRAIN =
            SynchedEntityData.defineId(CultistEntity.class, EntityDataSerializers.FLOAT);

    /**
     * Ticks before a queued drain starts. While it runs the cultist stands
     * where it is; the drain only starts when it ends.
     */
    private int drainDelay;

    /** Ticks left in a drain in progress ({@code -1} = not draining). */
    private int drainTicks = -1;
    private int drainLength;
    /** The basin the blood flows into. */
    @Nullable private Vec3 drainInto;
    /** Where the body stood when the drain began. */
    @Nullable private Vec3 drainFrom;
    /** The {@link #DATA_DRAIN} value seen on the previous client tick. */
    private float drainLast;
    /** The {@link #DATA_DRAIN} value seen on the latest client tick. */
    private float drainNow;

    /** The altar this cultist belongs to; worshipping and drain flow here. */
    @Nullable private BlockPos anchor;
    /** Where it rallies. */
    @Nullable private BlockPos home;
    /** Which room it works; {@code -1} for none. */
    private int room = -1;
    /** The player that bound it, if any. */
    @Nullable private UUID boundBy;

    /** Set once it has given itself; it then leaves no corpse. */
    private boolean martyr;
    /** Counts down while it surges to detonate (MARTYRDOM behaviour). */
    private int martyrTicks = -1;

    /** Anti-stuck: where it was, and how long it has gone nowhere. */
    @Nullable private Vec3 stuckFrom;
    private int stuckTicks;

    /** Ticks until the timed pose clears; zero or negative means untimed. */
    private int poseTimer;

    /**
     * Sink and surface phases of a blood transit, in ticks. While in transit
     * the cultist is invisible, cannot be hurt and cannot deal damage.
     */
    private static final int TRANSIT_SINK   = 20;
    private static final int TRANSIT_SURFACE = 20;
    private int transitTicks = -1;
    /** Total length of the current transit. */
    private int transitLength;
    @Nullable private Vec3 transitTo;
    /** Only surfacing, with no sink and no travel. */
    private boolean transitEmerging;
    /** The target it surfaces behind, if any. */
    @Nullable private UUID transitTarget;
    /** A transit that was in flight when its chunk unloaded; completed on load. */
    private boolean transitResume;
    /** Ticks before a queued transit starts. */
    private int transitDelay;
    @Nullable private Vec3 delayedTo;
    private int delayedTravel;

    /**
     * Ticks left in the charge before the martyr wind-up. {@code < 0} means
     * the run has not begun (or has ended).
     */
    private int martyrRun = -1;

    /** Yaw history for the tether pose to lean against. */
    private final float[] yawHistory = new float[HISTORY];
    private int historyHead;
    private boolean historyPrimed;

    /** Tick-side memory for phase transitions and derived motion. */
    private CovenPose seenPose = CovenPose.NONE;
    private int poseAge;
    private float travel;
    private float travelLast;
    private float castGlow;
    private float castGlowLast;
    /** Longest wind-up seen, for scaling the wind-up effects. */
    private int martyrLength;

    /** Ticks spent toppling and lying in it before the clean-up pass. */
    private static final int CORPSE_TICKS = 60;
    /** Surface of the wet trench it slides into when it dies, if any. */
    @Nullable private Vec3 restAt;
    private float restYaw;

    public CultistEntity(EntityType<? extends CultistEntity> type, Level level) {
        super(type, level);
        this.xpReward = 6;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 26)
                .add(Attributes.ATTACK_DAMAGE, 5)
                .add(Attributes.ARMOR, 2)
                .add(Attributes.MOVEMENT_SPEED, 0.30)
                .add(Attributes.FOLLOW_RANGE, 32);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_POSE, (byte) 0);
        builder.define(DATA_POSE_ARG, (byte) 0);
        builder.define(DATA_DRAIN, 0.0F);
    }

    /**
     * Bleed the body into the basin over {@code ticks}, optionally after
     * {@code delay} ticks of standing still. It ends as a skeleton where it
     * stood. Ignored if it is dead or already draining.
     */
    public void beginDrain(Vec3 basin, int ticks, int delay) {
        if (!isAlive() || drainTicks >= 0) return;
        this.drainInto = basin;
        // At least 20 ticks. This also keeps the division in tickDrain away from zero.
        this.drainLength = Math.max(20, ticks);
        // A drain overrides a pending martyrdom and a queued transit. Otherwise isMartyr() would
        // stay true, and a delayed transit could fire once the drain is over.
        this.martyrTicks = -1;
        this.martyrRun = -1;
        this.transitDelay = 0;
        this.delayedTo = null;
        if (delay <= 0) {
            startDrain();
        } else {
            this.drainDelay = delay;
            getNavigation().stop();
        }
    }

    private void startDrain() {
        this.drainDelay = 0;
        // A cultist mid-transit is invisible and untargetable; the rite must
        // work on something it can see. Bring it above first.
        if (isInTransit()) {
            // Surfaces at the transit's destination at once, skipping the rise phase and its
            // effects.
            Vec3 at = transitTo != null ? transitTo : position();
            this.transitTicks = -1;
            teleportTo(at.x, at.y, at.z);
            setInvisible(false);
        }
        this.drainTicks = drainLength;
        this.drainFrom = position();
        getNavigation().stop();
        // Gravity is off so the lift in tickDrain holds. It is switched back on just before the
        // body is killed.
        setNoGravity(true);
        setCovenPose(CovenPose.MARTYR, 0, -1);
        playSound(ACSounds.COVEN_DRAINED.get(), 1.6F, 0.9F + random.nextFloat() * 0.2F);
    }

    public boolean isDraining() {
        return drainTicks >= 0 || drainDelay > 0;
    }

    /** Drain progress, 0..1, for the renderer. */
    public float drainProgress(float partialTick) {
        return Mth.lerp(partialTick, drainLast, entityData.get(DATA_DRAIN));
    }

    private void tickDrain(ServerLevel level) {
        // Held in place while the blood is carried away.
        getNavigation().stop();
        setDeltaMovement(Vec3.ZERO);

        int left = --drainTicks;
        // Progress runs from near 0 to exactly 1 as the count falls. With drainLength 100, the
        // first tick leaves 99 and gives p = 0.01; the last leaves 0 and gives p = 1.
        float p = 1.0F - left / (float) drainLength;
        entityData.set(DATA_DRAIN, p);

        // Lifted off the ground over the first third.
        Vec3 from = drainFrom != null ? drainFrom : position();
        // smooth clamps its input, so the full 1.1-block lift is reached at p = 1/3 and held from
        // then on.
        double lift = 1.1 * smooth(p * 3.0F);
        setPos(from.x, from.y + lift, from.z);

        Vec3 into = drainInto != null ? drainInto : from;

        // Face the basin.
        getLookControl().setLookAt(into.x, into.y + 2.0, into.z);

        // A bright thread from the chest to the basin, fresh every few ticks —
        // so it runs continuous without needing an emitter parked mid-drain.
        Vec3 chest = position().add(0.0, getBbHeight() * 0.55, 0.0);
        if (left % 5 == 0) {
            // The thread arcs through a raised midpoint. Its height grows with distance: 10 blocks
            // apart puts it 2.7 above the midway point.
            Vec3 mid = chest.add(into).scale(0.5).add(0.0, 1.5 + 0.12 * chest.distanceTo(into), 0.0);
            BloodFlowEntity.launch(level, List.of(chest, mid, into),
                    Vfx.Colors.BLOOD.body(), 0.9, 0.0F, null);
        }
        // ...and it drips the whole way: jets and drops on a beat.
        if (left % 3 == 0) {
            net.minecraft.world.phys.Vec3 cast =
                    into.subtract(chest).normalize().add(0.0, 0.3, 0.0);
            BloodFx.spurt(level, chest, cast, 2, 0.25, BloodFx.FRESH);
        }
        if (left % 9 == 0) {
            BloodFx.drip(level, position().add(0.0, 0.2, 0.0), BloodFx.DARK);
        }
        // Integer division. With a length of 45 this fires at 22 ticks left.
        if (left == drainLength / 2) {
            playSound(ACSounds.COVEN_DRAINED.get(), 1.2F, 0.7F);
        }

        if (left > 0) return;

        // Dry. Trade the body for a skeleton decoration where it stood, so the
        // site reads as "a body died here".
        BlockPos floor = BlockPos.containing(from);
        BlockState skeleton = ACBlocks.SKELETON_REMAINS.get().defaultBlockState()
                .setValue(HorizontalDirectionalBlock.FACING, Direction.Plane.HORIZONTAL.getRandomDirection(random));
        // Tries the block at the feet first, then the one below. It takes the first that can be
        // replaced and has a sturdy top beneath it. If neither qualifies, no remains are placed.
        for (int dy = 0; dy >= -1; dy--) {
            BlockPos at = floor.above(dy);
            if (level.getBlockState(at).canBeReplaced()
                    && level.getBlockState(at.below()).isFaceSturdy(level, at.below(), Direction.UP)) {
                level.setBlock(at, skeleton, 3);
                break;
            }
        }
        level.sendParticles(new net.minecraft.core.particles.BlockParticleOption(
                        net.minecraft.core.particles.ParticleTypes.BLOCK, Blocks.BONE_BLOCK.defaultBlockState()),
                getX(), getY() + 0.9, getZ(), 40, 0.3, 0.6, 0.3, 0.1);
        // ...and it goes to dust with the body.
        level.sendParticles(net.minecraft.core.particles.ParticleTypes.ASH,
                getX(), getY() + 1.0, getZ(), 30, 0.35, 0.6, 0.35, 0.02);
        playSound(ACSounds.BONES.get(), 1.4F, 0.8F);
        playSound(ACSounds.COVEN_CRUMBLE.get(), 1.4F, 1.0F);

        setNoGravity(false);
        // Set before kill() so that die() skips the trench slide and tickDeath removes the body
        // two ticks later.
        this.martyr = true;           // chosen death — no corpse
        this.drainTicks = -1;
        kill();
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        registerCombatGoals();
        goalSelector.addGoal(5, new CovenRoutineGoal(this));
        goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.8));
        goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 12.0F));
        goalSelector.addGoal(8, new RandomLookAroundGoal(this));

        // Retaliate, but never against its own kind or a Tithe.
        targetSelector.addGoal(1, new HurtByTargetGoal(this, CultistEntity.class, TitheEntity.class));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    /**
     * The fighting goals. Split out so a subclass can change how it fights by
     * overriding this one method.
     */
    protected void registerCombatGoals() {
        goalSelector.addGoal(1, new CovenCastGoal(this, List.of(
                SpellRegistry.BLOOD_SLASH_SPELL,
                SpellRegistry.BLOOD_NEEDLES_SPELL),
                5, 55, 2.5, 12.0, 10, false));
        // Swarm rather than string out.
        goalSelector.addGoal(1, new CovenFormationGoal(this, 1.1));
        goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.15, false));
    }

    // ---- the rank it performs ------------------------------------------------

    /** What this one is. */
    public dev.jonas.arcanecodex.coven.CultistKind kind() {
        return dev.jonas.arcanecodex.coven.CultistKind.ACOLYTE;
    }

    /** Give the rank its gear. The acolyte carries none. */
    public void equipForCoven() {}

    /** The health line that counts as worn out for this rank (a fraction of max). */
    protected float incapacitatedHealth() { return 0.25F; }

    /** Whether this rank runs the devotion logic (martyrdom) while anchored. */
    protected boolean devout() { return true; }

    /** Drop the current pose at once. */
    public void clearCovenPose() {
        entityData.set(DATA_POSE, (byte) 0);
        poseTimer = 0;
    }

    /** Ticks the martyr pose is held before the detonation. */
    protected int martyrWindup() {
        return 44;
    }

    /** What the burst does beyond the blast and the needle ring. Default: nothing. */
    protected void onMartyrStrike(ServerLevel level, Vec3 chest) {}

    // ---- coven state ---------------------------------------------------------

    @Nullable public BlockPos anchor() { return anchor; }
    public void setAnchor(@Nullable BlockPos anchor) {
        this.anchor = anchor == null ? null : anchor.immutable();
    }

    @Nullable public BlockPos home() { return home; }
    public void setHome(@Nullable BlockPos home) {
        this.home = home == null ? null : home.immutable();
    }

    public int room() { return room; }
    public void setRoom(int room) { this.room = room; }

    @Nullable public UUID boundBy() { return boundBy; }
    public void setBoundBy(@Nullable UUID boundBy) { this.boundBy = boundBy; }

    /**
     * True while a martyr run, a wind-up or a completed self-sacrifice is in effect. Any of these
     * blocks transits and disables the movement goals.
     */
    public boolean isMartyr() { return martyr || martyrTicks >= 0 || martyrRun >= 0; }

    /** Whether it died by its own act (detonation or drain) rather than being killed. */
    public boolean gaveItself() { return martyr; }

    /**
     * Enter the martyr wind-up at once, skipping the charge, with a short
     * countdown. Ignored if a wind-up is already running.
     */
    public void forceMartyrdom() {
        if (martyrTicks < 0 && isAlive()) {
            // A forced wind-up lasts at most 10 ticks, however long the rank's normal wind-up is.
            martyrTicks = Math.min(10, martyrWindup());
            setCovenPose(CovenPose.MARTYR, martyrTicks, -1);
        }
    }

    // ---- blood transit -------------------------------------------------------

    /** Sink now and surface at {@code to}. */
    public void beginTransit(Vec3 to, int travelTicks) {
        startTransit(to, travelTicks, null);
    }

    /** Sink after {@code delayTicks}; with no delay, at once. */
    public void beginTransitAfter(Vec3 to, int travelTicks, int delayTicks) {
        // With a delay, the transit only starts when tick() counts the delay down. If the cultist
        // has become a martyr by then, it is dropped.
        if (delayTicks <= 0) { beginTransit(to, travelTicks); return; }
        this.delayedTo = to;
        this.delayedTravel = travelTicks;
        this.transitDelay = delayTicks;
    }

    /** Sink and surface behind a live target, or at {@code reachedBy} if there is no room. */
    public void beginStep(LivingEntity target, Vec3 reachedBy, int travelTicks) {
        startTransit(reachedBy, travelTicks, target.getUUID());
    }

    private void startTransit(Vec3 to, int travelTicks, @Nullable UUID chasing) {
        // Server only. A martyr cannot transit, and a transit already in flight is never
        // restarted.
        if (!(level() instanceof ServerLevel level) || isMartyr() || isInTransit()) return;

        this.transitTo = to;
        this.transitTarget = chasing;
        this.transitEmerging = false;
        // Sink phase, travel, then surface phase. Travel is at least 6 ticks: travelTicks 10 gives
        // 50 in total, and travelTicks 2 gives 46.
        this.transitLength = TRANSIT_SINK + Math.max(6, travelTicks) + TRANSIT_SURFACE;
        this.transitTicks = transitLength;
        getNavigation().stop();
        // Drop into the sinking pose.
        setCovenPose(CovenPose.STEP, 0, 22);
        BloodFx.stain(level, position(), 8, 0.5, BloodFx.FRESH);
        BloodFx.burst(level, position().add(0, .1, 0), 6, .18, BloodFx.FRESH);
        playSound(ACSounds.TRANSIT_SINK.get(),  1.0F, 1.0F);
    }

    /** Surface where it stands after {@code bubbleTicks}, hidden until then. */
    public void emergeHere(int bubbleTicks) {
        // There is no sink and no travel. The destination is where it already is, and the whole
        // transit is the bubbling before it appears.
        this.transitTo = position();
        this.transitEmerging = true;
        // At least 4 ticks of bubbling.
        this.transitLength = Math.max(4, bubbleTicks);
        this.transitTicks = transitLength;
        setInvisible(true);
    }

    public boolean isInTransit() { return transitTicks >= 0; }

    // ---- blink ---------------------------------------------------------------

    /**
     * How far it is under: 1 buried, 0 on the surface. Climbs with the descent
     * and falls back with the rise, so the model sinks beneath the ground.
     */
    public float transitDepth(float partialTick) {
        float t = poseAge(partialTick);
        return switch (covenPose()) {
            // The depth is taken from the pose's client-side age. It reaches fully buried at tick
            // 20, which is when the server teleports the hidden body.
            case STEP    -> smooth(t / TRANSIT_SINK);
            case ARRIVE  -> 1.0F - smooth(t / TRANSIT_SURFACE);
            default      -> 0.0F;
        };
    }

    private static float smooth(float x) {
        float c = Mth.clamp(x, 0.0F, 1.0F);
        // Smoothstep, 3c² - 2c³. It goes 0 → 0.5 → 1 at 0, 0.5 and 1, with a flat start and end.
        return c * c * (3.0F - 2.0F * c);
    }

    private void tickTransit(ServerLevel level) {
        getNavigation().stop();
        setDeltaMovement(0, Math.min(0, getDeltaMovement().y), 0);

        // Ticks elapsed since the transit began. The check below therefore fires exactly once,
        // when the sink phase has just ended. An emerging transit never runs it.
        int age = transitLength - transitTicks;

        if (!transitEmerging && age == TRANSIT_SINK) {
            // Underground, it picks its spot and goes there.
            setInvisible(true);
            Vec3 to = transitTo = aimStep(level);
            List<Vec3> route = transitRoute(level, position(), to);
            double paceLength = 0;
            for (int i = 1; i < route.size(); i++) {
                paceLength += route.get(i - 1).distanceTo(route.get(i));
            }
            // The travel phase alone, always at least 6 ticks. The flow speed is route length per
            // tick over that span, never below 0.35.
            int span = transitLength - TRANSIT_SINK - TRANSIT_SURFACE;
            BloodFlowEntity.launch(level, route, dev.jonas.arcanecodex.util.Vfx.Colors.BLOOD.body(),
                    Math.max(0.35, paceLength / span), 0.0F, null);
            teleportTo(to.x, to.y, to.z);
            fallDistance = 0;
        }

        Vec3 to = transitTo != null ? transitTo : position();
        // Bubbling covers the last 30 ticks. For a short emerge-only transit that is the whole
        // time.
        boolean bubbling = transitTicks <= 30;
        if (bubbling && transitTicks % 2 == 0) {
            int n = transitTicks < 5 ? 3 : 1;
            BloodFx.stain(level, to, 1, 0.45, BloodFx.FRESH);
            BloodFx.burst(level, to.add(0, .1, 0), n, 0.12 + 0.04 * n, BloodFx.FRESH);
            if (transitTicks % 6 == 0) BloodFx.bubble(level, to, 2, 0.35);
        }

        // Ends on the tick the counter passes below zero, so a transit lasts transitLength + 1
        // server ticks.
        if (--transitTicks < 0) {
            // Only snaps into place if it has drifted more than 0.1 blocks from the destination.
            if (position().distanceToSqr(to) > 0.01) teleportTo(to.x, to.y, to.z);
            finishTransit(level, to);
        }
    }

    /**
     * A spot behind the target, facing its back, where the body fits and has
     * ground under it; otherwise the fallback destination.
     */
    private Vec3 aimStep(ServerLevel level) {
        Vec3 fallback = transitTo != null ? transitTo : position();
        // The target must be loaded, a living entity, alive, and within 40 blocks. Otherwise it
        // surfaces at the given destination.
        LivingEntity who = transitTarget != null && level.getEntity(transitTarget) instanceof LivingEntity e ? e : null;
        if (who == null || !who.isAlive() || who.distanceTo(this) > 40.0F) {
            return fallback;
        }

        // Horizontal look direction only. A target looking straight up or down gives almost
        // nothing here, and the fallback is used.
        Vec3 facing = who.getLookAngle().multiply(1, 0, 1);
        if (facing.lengthSqr() < 1.0e-4) return fallback;

        // Only where the body actually fits.
        for (double k : new double[]{2.5, 1.8, 3.2}) {
            Vec3 at = who.position().subtract(facing.normalize().scale(k));
            // The cultist's own box is moved to the candidate spot and must be free, and the block
            // under it must have a collision shape.
            if (level.noCollision(this, getBoundingBox().move(at.subtract(position())))
                    && !level.getBlockState(BlockPos.containing(at).below()).getCollisionShape(level, BlockPos.containing(at).below()).isEmpty()) {
                return at;
            }
        }
        return fallback;
    }

    private void finishTransit(ServerLevel level, Vec3 at) {
        this.transitTicks = -1;
        setInvisible(false);
        this.transitTo = null;
        this.transitTarget = null;
        this.transitEmerging = false;

        // Clearing the timer first lets ARRIVE replace the sinking pose whatever their priorities.
        poseTimer = 0;
        setCovenPose(CovenPose.ARRIVE, 0, 24);
        BloodFx.burst(level, at.add(0, .4, 0), 14, 0.3, BloodFx.FRESH);
        BloodFx.mist(level, at.add(0, .8, 0), 6, 0.3, BloodFx.DARK);
        playSound(ACSounds.TRANSIT_RISE.get(), 1.0F, 1.0F);
    }

    /** The blood route from its altar's basin; failing that, a straight line. */
    private java.util.List<Vec3> transitRoute(ServerLevel level, Vec3 from, Vec3 to) {
        java.util.List<Vec3> route = anchor == null ? null
                : dev.jonas.arcanecodex.block.SummoningBasinBlockEntity.bloodRoute(
                        level, anchor, from.add(0, 0.05, 0), to.add(0, 0.05, 0));
        // Both points are lifted 0.05 like the basin route, so either route sits just above the
        // ground.
        if (route == null) route = new java.util.ArrayList<>(List.of(from.add(0, 0.05, 0), to.add(0, 0.05, 0)));
        return route;
    }

    @Override
    public boolean hurt(net.minecraft.world.damagesource.@NotNull DamageSource source, float amount) {
        // While in transit only damage tagged as bypassing invulnerability gets through.
        if (isInTransit() && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) return false;
        return super.hurt(source, amount);
    }

    // ---- pose replication ----------------------------------------------------

    /**
     * Enter a pose and restart its timer. {@code duration <= 0} means untimed
     * (it is held until another pose is written).
     */
    public void setCovenPose(CovenPose pose, int arg, int duration) {
        CovenPose current = covenPose();
        // A pose still running is not replaced by one of lower priority.
        if (current != pose && poseTimer != 0 && current.priority() > pose.priority()) {
            return;
        }
        entityData.set(DATA_POSE, (byte) pose.ordinal());
        // Clamped to 0..127 so it fits the signed byte it is synced as.
        entityData.set(DATA_POSE_ARG, (byte) Mth.clamp(arg, 0, 127));
        poseTimer = duration;
    }

    public CovenPose covenPose() {
        return CovenPose.byId(entityData.get(DATA_POSE));
    }

    public int poseArg() {
        return entityData.get(DATA_POSE_ARG);
    }

    /** Ticks into the current pose, with a fractional part for the renderer. */
    public float poseAge(float partialTick) {
        return poseAge + partialTick;
    }

    /** Its body yaw now relative to {@code ticksBack} ago, in degrees. The tether leans off this. */
    public float bodyYawDelta(int ticksBack) {
        // Returns 0 until the client has recorded any yaw.
        if (!historyPrimed) return 0.0F;
        // ticksBack is clamped to 0..15, and floorMod wraps negatives. With head 2 and ticksBack
        // 5, the slot read is 13.
        int idx = Math.floorMod(historyHead - Mth.clamp(ticksBack, 0, HISTORY - 1), HISTORY);
        return Mth.wrapDegrees(yBodyRot - yawHistory[idx]);
    }

    /** Smoothed horizontal speed. Drives the gait. */
    public float travel(float partialTick) {
        return Mth.lerp(partialTick, travelLast, travel);
    }

    /** 0..1 how "spell raised" the off hand is. Eased so it neither snaps nor lingers. */
    public float castGlow(float partialTick) {
        return Mth.lerp(partialTick, castGlowLast, castGlow);
    }

    // ---- the life of the thing ----------------------------------------------

    @Override
    public void tick() {
        super.tick();

        if (level().isClientSide) {
            tickAnimation();
            return;
        }

        // Only positive timers count down. Reaching zero writes pose id 0. A negative timer is
        // never touched here.
        if (poseTimer > 0 && --poseTimer == 0) {
            entityData.set(DATA_POSE, (byte) 0);
        }

        // Keep its squad membership fresh.
        if (tickCount % 10 == 0 && isAlive()) CovenSquad.of(this);

        // Drain, transit and martyrdom take over the body: no goal moves it.
        boolean busy = isMartyr() || isInTransit() || isDraining();
        // TARGET is left enabled so a busy cultist still keeps and picks targets. The martyr run
        // chases getTarget().
        for (Goal.Flag flag : Goal.Flag.values()) {
            if (flag == Goal.Flag.TARGET) continue;
            if (busy) goalSelector.disableControlFlag(flag);
            else      goalSelector.enableControlFlag(flag);
        }

        // A drain takes precedence over everything below, and returns before transit or devotion
        // can run.
        if (level() instanceof ServerLevel level && isDraining()) {
            // Standing still through the pause first.
            if (drainDelay > 0) {
                getNavigation().stop();
                // The drain starts on the tick the delay reaches zero, with the cultist held still
                // until then.
                if (--drainDelay == 0) startDrain();
            } else {
                tickDrain(level);
            }
            return;
        }

        // A transit queued earlier starts now.
        if (transitDelay > 0 && --transitDelay == 0 && delayedTo != null && !isMartyr()) {
            // Cleared after starting so the same destination is not used twice.
            beginTransit(delayedTo, delayedTravel);
            delayedTo = null;
        }

        // A transit saved mid-flight: surface at its destination.
        if (transitResume && level() instanceof ServerLevel level) {
            // A transit loaded from disk is not replayed. It surfaces at its saved destination on
            // the first server tick.
            transitResume = false;
            Vec3 at = transitTo != null ? transitTo : position();
            teleportTo(at.x, at.y, at.z);
            finishTransit(level, at);
            return;
        }
        if (isInTransit() && level() instanceof ServerLevel level) {
            tickTransit(level);
            return;   // a body under the ground does not also go to work
        }

        // Martyrdom runs only for an anchored, devout, living cultist.
        if (anchor != null && devout() && isAlive() && level() instanceof ServerLevel level) {
            tickDevotion(level);
        }
    }

    @Override
    public void die(net.minecraft.world.damagesource.@NotNull DamageSource source) {
        super.die(source);
        if (!(level() instanceof ServerLevel level)) return;
        // A drained body or a martyr leaves no corpse, so it has nothing to slide.
        if (drainTicks >= 0 || martyr) return;
        // Slide into the nearest wet trench, lying along its flow.
        net.minecraft.core.BlockPos here = blockPosition();
        // This is a squared distance, compared against squared distances. The search covers a 5×5
        // area over the block level and the one below.
        double best = 2.6 * 2.6;   // 2.6 blocks
        for (net.minecraft.core.BlockPos down : net.minecraft.core.BlockPos.betweenClosed(
                here.offset(-2, -1, -2), here.offset(2, 0, 2))) {
            net.minecraft.world.level.block.state.BlockState state = level.getBlockState(down);
            if (!(state.getBlock() instanceof dev.jonas.arcanecodex.block.CovenTrenchBlock)
                    || !state.getValue(dev.jonas.arcanecodex.block.CovenTrenchBlock.WET)) continue;
            // The trench surface sits 0.6875 (11/16) of a block above the block's base.
            Vec3 top = new Vec3(down.getX() + 0.5, down.getY() + 0.6875, down.getZ() + 0.5);
            double d = top.distanceToSqr(position());
            if (d < best) {
                best = d;
                restAt = top;
                net.minecraft.core.Direction along = state.getValue(dev.jonas.arcanecodex.block.CovenTrenchBlock.FLOW).direction();
                // With no flow direction, the current yaw is kept.
                restYaw = along != null ? along.toYRot() : getYRot();
            }
        }
    }

    @Override
    protected void tickDeath() {
        this.deathTime++;
        // A martyr leaves no corpse.
        if (martyr && level() instanceof ServerLevel && deathTime >= 2 && !isRemoved()) {
            // tickDeath does not call the superclass. A martyr's body is removed here on its
            // second death tick, and every other body at CORPSE_TICKS.
            remove(Entity.RemovalReason.KILLED);
            return;
        }

        if (!(level() instanceof ServerLevel level)) return;

        // One that fell by a trench eases into it and turns along its flow.
        if (restAt != null && deathTime < 16) {
            Vec3 at = position();
            // For the first 15 death ticks it closes a quarter of the remaining distance each
            // tick. Height only ever goes down.
            Vec3 target = at.lerp(restAt, 0.25);
            setPos(target.x, Math.min(getY(), target.y + 0.05), target.z);
            // Turns at most 12 degrees per tick toward the trench's flow.
            float yaw = Mth.approachDegrees(getYRot(), restYaw, 12.0F);
            setYRot(yaw);
            yBodyRot = yaw;
            yHeadRot = yaw;
        }

        // It bleeds while it cools: this is what reads as death rather than as
        // the mesh blinking out.
        if (deathTime % 6 == 0) {
            // A stain every 6 ticks and a drip every 9, until the body is removed at 60.
            BloodFx.stain(level, position(), 2, 0.6, BloodFx.DARK);
        }
        if (deathTime % 9 == 0) {
            BloodFx.drip(level, position().add(0, 0.35, 0), BloodFx.FRESH);
        }

        if (deathTime >= CORPSE_TICKS && !isRemoved()) {
            BloodFx.stain(level, position(), 8, 0.9, BloodFx.DARK);
            BloodFx.bubble(level, position(), 4, 0.6);
            remove(Entity.RemovalReason.KILLED);
        }
    }

    /** 0 standing → 1 submerged, over the last second of the corpse. */
    public float corpseSink(float partialTick) {
        // Stays 0 until death tick 40 and reaches 1 at 60. At tick 50 it is 0.5.
        return Mth.clamp((deathTime + partialTick - 40) / 20.0F, 0.0F, 1.0F);
    }

    // ---- animation -----------------------------------------------------------

    private void tickAnimation() {
        drainLast = drainNow;
        drainNow = entityData.get(DATA_DRAIN);

        // Advance first, then write, so the head always holds this tick's yaw.
        historyHead = (historyHead + 1) % HISTORY;
        yawHistory[historyHead] = yBodyRot;
        // On the first client tick the whole history is filled with the current yaw. The first
        // deltas then read 0 rather than leaning against zeros.
        if (!historyPrimed) {
            Arrays.fill(yawHistory, yBodyRot);
            historyPrimed = true;
        }

        CovenPose pose = covenPose();
        if (pose != seenPose) {
            seenPose = pose;
            poseAge = 0;
        } else {
            poseAge++;
        }

        double dx = getX() - xo, dz = getZ() - zo;
        travelLast = travel;
        // An exponential average of blocks moved per tick: each tick it closes 30% of the gap to
        // the new speed.
        travel += ((float) Math.sqrt(dx * dx + dz * dz) - travel) * 0.3F;

        // How raised the off hand should be for this pose.
        float want = switch (pose) {
            // For CAST the argument is the raise time in ticks. For MARTYR it is the countdown at
            // entry, so the hand goes from 0.6 to 1.0 over the wind-up. max(1, …) keeps an
            // argument of 0 from dividing by zero.
            case CAST -> Mth.clamp(poseAge / (float) Math.max(1, poseArg()), 0f, 1f);
            case MARTYR -> 0.6f + 0.4f * Mth.clamp(poseAge / (float) Math.max(1, poseArg()), 0f, 1f);
            case TETHER, COMMAND -> 0.45f;
            default -> 0.0f;
        };
        castGlowLast = castGlow;
        // Rises by up to 0.2 per tick and falls by only 0.08.
        castGlow = Mth.approach(castGlow, want, want > castGlow ? 0.2f : 0.08f);
    }

    // ---- devotion ------------------------------------------------------------

    /**
     * The martyrdom sequence. Once incapacitated it charges a visible target
     * nearby, or else winds up where it stands; at the end of the wind-up it
     * detonates, with a blast and a ring of needles.
     */
    private void tickDevotion(ServerLevel level) {
        // A charge already under way runs to its end before anything else is checked.
        if (martyrRun >= 0) { tickMartyrRun(level); return; }

        // Once it is worn out, a charge is preferred whenever a target can be reached. Only
        // otherwise does it wind up where it stands.
        if (martyrTicks < 0 && isIncapacitated() && canCharge()) {
            startMartyrRun();
            return;
        }
        if (martyrTicks < 0) {
            if (isIncapacitated()) {
                martyrTicks = martyrWindup();
                getNavigation().stop();
                setCovenPose(CovenPose.MARTYR, martyrTicks, -1);
                playSound(ACSounds.COVEN_MARTYR.get(), 1.0F, 1.0F);
            }
            return;
        }

        // Wound up: rigid, leaking, not leaving.
        getNavigation().stop();
        // martyrLength only grows and is never reset. The overload sound plays only on a tick
        // where the countdown is longer than any seen before.
        if (martyrTicks > martyrLength) {
            martyrLength = martyrTicks;
            // Voiced when the wind-up starts.
            playSound(ACSounds.MARTYR_OVERLOAD.get(), 2.0F, 0.95F + random.nextFloat() * 0.1F);
        }
        // With martyrLength 44 and 22 ticks left, pull is 0.5.
        float pull = 1.0F - martyrTicks / (float) Math.max(1, martyrLength);   // 0 fresh → 1 full
        Vec3 chest = position().add(0, getBbHeight() * 0.55, 0);

        // Blood rises up the body as it fills.
        Vec3 feet = position();
        if (martyrTicks % 2 == 0) {
            BloodFx.rise(level, feet, chest, 1.2 + 1.8 * pull,
                    2 + (int) (pull * 6), BloodFx.FRESH);
        }

        // Blood writhes over the ground outward in rings as it fills…
        if (pull > 0.3f && martyrTicks % 3 == 0) {
            double w = 0.8 + pull * 2.6;
            for (int i = 0; i < 6; i++) {
                double ang = tickCount * 0.21 + i * Math.PI / 3;
                BloodFx.stain(level, feet.add(Math.cos(ang) * w, 0.02, Math.sin(ang) * w), 1, 0.15, BloodFx.FRESH);
            }
            BloodFx.embers(level, chest, 2 + (int)(pull * 4), 0.4 + pull * 0.6, BloodFx.FRESH);
        }

        // Everything drawn inward just before it bursts.
        if (martyrTicks <= 6) {
            BloodFx.gather(level, chest, 3.2, 10, BloodFx.FRESH);
        }
        if (martyrTicks % 8 == 0) {
            VfxForm.handFlare(level, this, Vfx.Colors.BLOOD, 1 + (int)(pull * 3));
        }

        // The burst happens on the tick the countdown reaches zero.
        if (--martyrTicks > 0) return;

        // The burst.
        martyr = true;
        // The blast and needles start slightly lower than the wind-up's 0.55 chest height.
        chest = position().add(0, getBbHeight() * 0.45, 0);

        // Lightning from above its head down into the chest.
        Vec3 sky = position().add(0, getBbHeight() + 2.2, 0);
        dev.jonas.arcanecodex.util.VfxLightning.lightningArc(level, sky, chest,
                dev.jonas.arcanecodex.util.Vfx.Colors.BLOOD, 0.34f, 1, getRandom(), 12, 0.07f);
        dev.jonas.arcanecodex.util.VfxLightning.boltImpact(level, chest, 1.6f,
                dev.jonas.arcanecodex.util.Vfx.Colors.BLOOD);

        // Core burst first, then a ring of spurts reaching outward.
        BloodFx.burst(level, chest, 48, 0.75, BloodFx.FRESH);
        BloodFx.clots(level, chest, 12, 0.7, BloodFx.DARK);
        BloodFx.embers(level, chest, 30, 1.6, BloodFx.FRESH);
        BloodFx.mist(level, chest, 18, 0.9, BloodFx.DARK);
        for (int i = 0; i < 24; i++) {
            double ang = 2 * Math.PI * i / 24;
            Vec3 dir = new Vec3(Math.cos(ang), 0, Math.sin(ang));
            BloodFx.spurt(level, position().add(dir.scale(0.4)).add(0, 0.1, 0), dir.add(0, 0.05, 0), 2, 0.9, BloodFx.FRESH);
        }
        BloodFx.stain(level, position(), 22, 2.8, BloodFx.DARK);
        playSound(ACSounds.MARTYR_BLAST.get(), 3.0F, 1.0F);
        playSound(SoundEvents.TRIDENT_THUNDER.value(), 0.8F, 1.2F);

        // Damage.
        blast(level, chest);
        needleBurst(level, chest);
        onMartyrStrike(level, chest);

        // Damage, needles and the rank's extra strike all resolve before the body dies. martyr was
        // already set, so no corpse follows.
        kill();
    }

    /** Target close and in sight, and nothing holding it in place. */
    private boolean canCharge() {
        LivingEntity t = getTarget();
        return t != null && t.isAlive() && distanceTo(t) < 14.0F && hasLineOfSight(t)
                && !hasEffect(dev.jonas.arcanecodex.registry.ACEffects.FROSTBOUND)
                && !hasEffect(dev.jonas.arcanecodex.registry.ACEffects.ROOTED)
                && !hasEffect(dev.jonas.arcanecodex.registry.ACEffects.PARALYSED)
                && !hasEffect(net.minecraft.world.effect.MobEffects.LEVITATION);
    }

    /** Charge the target for up to 2.5 seconds with a red streak behind it, then go off. */
    private void startMartyrRun() {
        // 50 ticks. The speed effect below lasts 60, so it covers the whole run.
        martyrRun = 50;   // 2.5 s
        setCovenPose(CovenPose.CHARGE, 0, -1);
        // Amplifier 2, hidden particles, no ambient.
        addEffect(new net.minecraft.world.effect.MobEffectInstance(
                net.minecraft.world.effect.MobEffects.MOVEMENT_SPEED, 60, 2, false, false));
        playSound(ACSounds.COVEN_MARTYR.get(), 1.4F, 1.15F);
    }

    private void tickMartyrRun(ServerLevel level) {
        LivingEntity target = getTarget();

        // Blood trails behind it while it runs.
        if (tickCount % 2 == 0) {
            BloodFx.spurt(level, position().add(0, getBbHeight() * 0.6, 0),
                    getLookAngle().scale(-1).add(0, 0.4, 0), 2, 0.2, BloodFx.FRESH);
        }

        // Keep running until close, out of time, or the target is gone.
        boolean close = target != null && distanceTo(target) < 2.8F;
        // The run ends on the first of: time out, target lost or dead, or within 2.8 blocks. In
        // every case it goes on to the short wind-up below.
        if (--martyrRun > 0 && target != null && target.isAlive() && !close) {
            // Re-paths only every 5 ticks.
            if (tickCount % 5 == 0) getNavigation().moveTo(target, 1.6);
            getLookControl().setLookAt(target, 60, 60);
            return;
        }

        // Go off where it is, after a short rigid beat so the blast is seen
        // to be deliberate.
        martyrRun = -1;
        // Clearing the timer lets MARTYR replace CHARGE regardless of priority.
        poseTimer = 0;
        getNavigation().stop();
        // A short wind-up: at most 22 ticks, or the rank's own wind-up if that is shorter.
        martyrTicks = Math.min(22, martyrWindup());
        setCovenPose(CovenPose.MARTYR, martyrTicks, -1);
        playSound(ACSounds.COVEN_MARTYR.get(), 1.2F, 1.3F);
    }

    /** A ring of needles outward and a crown of them angled upward. */
    private void needleBurst(ServerLevel level, Vec3 chest) {
        int ring = 20, crown = 12;
        for (int i = 0; i < ring + crown; i++) {
            Vec3 dir;
            if (i < ring) {
                // The angle is jittered by up to 0.2 rad, with a slight upward tilt of 0.08 to 0.2
                // before normalising.
                double ang = 2 * Math.PI * i / ring + random.nextDouble() * 0.2;
                dir = new Vec3(Math.cos(ang), 0.08 + random.nextDouble() * 0.12, Math.sin(ang));
            } else {
                double ang = 2 * Math.PI * (i - ring) / crown;
                // A steep cone, mostly upward.
                dir = new Vec3(Math.cos(ang) * 0.55, 1.0, Math.sin(ang) * 0.55);
            }
            dir = dir.normalize();

            BloodNeedle needle = new BloodNeedle(level, this);
            // Spawned 0.7 blocks out along its direction, clear of the body.
            needle.setPos(chest.add(dir.scale(0.7)));
            needle.shoot(dir);
            needle.setDamage(needleDamage());
            needle.setScale(0.9F);
            needle.setZRot(random.nextFloat() * 360.0F);
            level.addFreshEntity(needle);
        }
        playSound(ACSounds.BLOOD_SPLASH.get(), 2.0F, 0.7F);
    }

    /** Each needle's damage. */
    protected float needleDamage() { return 7.0F; }

    /** The 4.5-block blast — never another cultist or a Tithe. */
    private void blast(ServerLevel level, Vec3 chest) {
        double range = 4.5;
        for (LivingEntity hit : level.getEntitiesOfClass(LivingEntity.class,
                new net.minecraft.world.phys.AABB(chest, chest).inflate(range),
                e -> e.isAlive() && e != this && !(e instanceof CultistEntity) && !(e instanceof TitheEntity))) {
            // The distance is measured to the victim's mid-height. The box query above is cubic,
            // and this trims it to a sphere.
            double d = hit.position().add(0, hit.getBbHeight() * 0.5, 0).distanceTo(chest);
            if (d > range) continue;
            double falloff = 1.0 - d / range;
            // 18 damage at the centre, falling linearly to 6 at the edge. At 2.25 blocks it is 12.
            hit.hurt(level.damageSources().explosion(this, this), (float) (6.0 + 12.0 * falloff));
            Vec3 away = hit.position().subtract(position()).multiply(1, 0, 1);
            // A victim directly above or below gets no horizontal push.
            if (away.lengthSqr() > 1e-4) {
                away = away.normalize().scale(0.6 + 1.2 * falloff);
                hit.push(away.x, 0.35 + 0.3 * falloff, away.z);
                // Marks the velocity change so it is sent to the client.
                hit.hurtMarked = true;
            }
            hit.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                    net.minecraft.world.effect.MobEffects.WITHER, 60, 1));
        }
    }

    /** Is the body worn out? Beaten down, bound, too far from its rally point, or stuck. */
    private boolean isIncapacitated() {
        // At 26 max health and a 0.25 fraction, it is worn out at 6.5 health or less. Any of the
        // four holding effects also counts.
        if (getHealth() <= getMaxHealth() * incapacitatedHealth()
                || hasEffect(dev.jonas.arcanecodex.registry.ACEffects.FROSTBOUND)
                || hasEffect(dev.jonas.arcanecodex.registry.ACEffects.ROOTED)
                || hasEffect(dev.jonas.arcanecodex.registry.ACEffects.PARALYSED)
                || hasEffect(net.minecraft.world.effect.MobEffects.LEVITATION)) {
            return true;
        }
        // Leashed to its rally point if it has one, else to the altar.
        BlockPos leash = home != null ? home : anchor;
        // Squared comparison: more than 32 blocks from the leash point.
        if (leash != null && distanceToSqr(Vec3.atBottomCenterOf(leash)) > LEASH * LEASH) return true;
        return isStuck();
    }

    /**
     * Chasing a target it cannot see, and it has not moved for
     * {@link #STUCK_TICKS} ticks with no full path to it. A target in sight
     * is pursued indefinitely.
     */
    private boolean isStuck() {
        LivingEntity target = getTarget();

        // One waiting at its altar without a room is not stuck.
        boolean serving = anchor != null && room < 0
                && distanceToSqr(Vec3.atBottomCenterOf(anchor)) < 14.0 * 14.0;

        // Being close, having sight, or serving at the altar resets the counter.
        if (target == null || !target.isAlive() || distanceTo(target) < 3.0F
                || hasLineOfSight(target) || serving) {
            stuckFrom = null;
            stuckTicks = 0;
            return false;
        }

        // Moving more than one block restarts the watch from the new spot.
        if (stuckFrom == null || position().distanceToSqr(stuckFrom) > 1.0) {
            stuckFrom = position();
            stuckTicks = 0;
            return false;
        }

        // Counts only the ticks this is evaluated. It is reached from tickDevotion and only when
        // none of the earlier checks already decided.
        if (++stuckTicks < STUCK_TICKS) return false;

        // If a full path still exists, give it half the time again.
        if (getNavigation().createPath(target, 1) instanceof net.minecraft.world.level.pathfinder.Path path
                && path.canReach()) {
            // Dropping to half leaves another 80 ticks before the next path check.
            stuckTicks = STUCK_TICKS / 2;
            return false;
        }
        return true;
    }

    @Override
    public boolean doHurtTarget(@NotNull Entity target) {
        // No melee while winding up or under the ground.
        if (martyrTicks >= 0 || isInTransit()) return false;
        return super.doHurtTarget(target);
    }

    /** Anchored cultists never despawn. */
    @Override
    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        // Any anchor keeps it loaded forever. Otherwise the usual despawn rules apply.
        return anchor == null && super.removeWhenFarAway(distanceToClosestPlayer);
    }

    // ---- voice ---------------------------------------------------------------

    /** Same sounds for every rank, pitched by rank. */
    protected SoundEvent getAmbientSound() { return ACSounds.COVEN_CHANT.get(); }

    protected SoundEvent getHurtSound(@NotNull DamageSource damageSource) { return SoundEvents.EVOKER_HURT; }

    protected SoundEvent getDeathSound() { return ACSounds.COVEN_DEATH.get(); }

    @Override
    public float getVoicePitch() {
        float rank = switch (kind()) {
            case PRISONER   -> 1.00F;
            case ACOLYTE    -> 0.95F;
            case BLOODBINDER -> 0.80F;
            case BLOOD_MAGE -> 1.10F;
            case ZEALOT     -> 0.85F;
            case HIGH_PRIEST -> 0.60F;
            case THRALL     -> 0.70F;
            default         -> 1.00F;
        };
        // Scales the usual random voice pitch rather than replacing it.
        return super.getVoicePitch() * rank;
    }

    // ---- persistence ---------------------------------------------------------

    @Override
    public void addAdditionalSaveData(@NotNull CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Absent keys read back as null, and the room as -1.
        if (anchor != null) tag.putLong("CovenAltar", anchor.asLong());
        if (home != null)   tag.putLong("CovenHome", home.asLong());
        tag.putInt("CovenRoom", room);
        // Saved even as -1, which reads back as no wind-up.
        tag.putInt("MartyrTicks", martyrTicks);
        // Save the destination of a transit in flight so it can finish on load.
        if (isInTransit()) {
            // Only the destination is stored. On load the transit is not replayed but finished at
            // once.
            Vec3 at = transitTo != null ? transitTo : position();
            tag.putDouble("TransitX", at.x);
            tag.putDouble("TransitY", at.y);
            tag.putDouble("TransitZ", at.z);
        }
        if (boundBy != null) tag.putUUID("BoundBy", boundBy);
        // A drain in progress is not saved, so neither is the gravity it switched off.
        if (drainTicks >= 0) tag.remove("NoGravity");
    }

    @Override
    public void readAdditionalSaveData(@NotNull CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        this.anchor = tag.contains("CovenAltar") ? BlockPos.of(tag.getLong("CovenAltar")) : null;
        this.home = tag.contains("CovenHome") ? BlockPos.of(tag.getLong("CovenHome")) : null;
        this.room = tag.contains("CovenRoom") ? tag.getInt("CovenRoom") : -1;
        this.martyrTicks = tag.contains("MartyrTicks") ? tag.getInt("MartyrTicks") : -1;
        this.boundBy = tag.hasUUID("BoundBy") ? tag.getUUID("BoundBy") : null;

        if (tag.contains("TransitX")) {
            this.transitTo = new Vec3(tag.getDouble("TransitX"), tag.getDouble("TransitY"), tag.getDouble("TransitZ"));
            this.transitResume = true;
            // Kept hidden until the first tick surfaces it.
            setInvisible(true);
        }

        // A body that was mid wind-up comes back mid wind-up.
        if (martyrTicks >= 0) setCovenPose(CovenPose.MARTYR, martyrTicks, -1);
    }
}
