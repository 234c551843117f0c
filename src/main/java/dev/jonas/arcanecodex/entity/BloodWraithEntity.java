package dev.jonas.arcanecodex.entity;

import dev.jonas.arcanecodex.coven.CultistKind;
import dev.jonas.arcanecodex.registry.ACSounds;
import dev.jonas.arcanecodex.util.BloodFx;
import dev.jonas.arcanecodex.util.Vfx;

import java.util.List;

import net.minecraft.core.BlockPos;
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
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;

/**
 * A flying cultist that circles its target and, after drifting long enough, latches on to drain
 * it. While drifting or recoiling it ignores ordinary damage; only while draining can it be
 * wounded, and enough hits or damage during a drain throw it back into recoil. On death it bursts
 * apart and stains the ground where it stood.
 */
public class BloodWraithEntity extends CultistEntity {

    /**
     * What drifting state it is in. Synced to the client through {@link #DATA_STATE}; when it
     * changes the client-side state age restarts from zero.
     */
    public enum State {
        /** Keeps distance and circles, ordinary damage has no effect. */
        DRIFT,
        /** Latched onto a victim and draining it. The only state in which it can be wounded. */
        DRAIN,
        /** Pulled back from the victim and flying away before drifting again. */
        RECOIL;

        private static final State[] VALUES = values();

        public static State byId(int id) {
            // Out-of-range ids are clamped rather than rejected, so 5 reads as RECOIL and -1 as
            // DRIFT. Ids are ordinals, so reordering the constants changes what every synced byte
            // means.
            return VALUES[Mth.clamp(id, 0, VALUES.length - 1)];
        }
    }

    /** How many ticks a drain lasts at most before it recoils. */
    public static final int DRAIN_TICKS = 70;
    /** The recoil lasts this long, then it goes back to drifting. */
    public static final int RECOIL_TICKS = 22;
    /**
     * Ticks of drifting before a strike is allowed. The check is strictly greater, so the earliest
     * strike comes on drift tick 51.
     */
    private static final int MIN_DRIFT = 50;
    /**
     * Strike distance. A drain already running lets go only past DRAIN_RANGE + 4, that is 12
     * blocks.
     */
    private static final double DRAIN_RANGE = 8.0;
    /** Drift circles at this radius. */
    private static final double ORBIT = 5.0;

    private static final EntityDataAccessor<Byte> DATA_STATE =
            SynchedEntityData.defineId(BloodWraithEntity.class, EntityDataSerializers.BYTE);

    /** Ticks spent in the current state. Meaningful on the server, which is deciding the state. */
    private int stateTicks;
    /** Hits the current drain has absorbed. Server-side counter for the drain's exit rule. */
    private int hitsTaken;
    /** Damage taken this drain. The second exit rule of the drain. */
    private float damageTaken;

    /** The state the client last saw, and how long it has held it. */
    private State seenState = State.DRIFT;
    /**
     * Client-only counter, reset to zero by tick() whenever the synced state differs from
     * seenState.
     */
    private int stateAge;

    /** Client-side solidity, 1 = substantial, 0 = gone. Eased every tick. */
    private float solid = 0.4f;
    private float solidLast = 0.4f;

    public BloodWraithEntity(EntityType<? extends BloodWraithEntity> type, Level level) {
        super(type, level);
        this.xpReward = 20;
        // Set again every tick in tick(), so nothing else can switch gravity back on for long.
        this.setNoGravity(true);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes().add(Attributes.MAX_HEALTH, 44.0)
                .add(Attributes.ATTACK_DAMAGE, 6.0).add(Attributes.ARMOR, 0.0)
                .add(Attributes.MOVEMENT_SPEED, 0.30).add(Attributes.FOLLOW_RANGE, 40.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.@NotNull Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_STATE, (byte) State.DRIFT.ordinal());
    }

    @Override
    protected void registerGoals() {
        // No goals: a wraith has its own movement in customServerAiStep().
    }

    @Override
    public CultistKind kind() {
        return CultistKind.WRAITH;
    }

    @Override
    protected boolean devout() {
        return false;
    }

    public State state() {
        return State.byId(entityData.get(DATA_STATE));
    }

    /** How many ticks the current state has held, interpolated. Restarts on every transition. */
    public float stateAge(float partialTick) {
        return stateAge + partialTick;
    }

    /** Solidity, 1 = substantial, 0 = gone, eased over the transition. */
    public float solidity(float partialTick) {
        return Mth.lerp(partialTick, solidLast, solid);
    }

    private void setState(State state) {
        // Every transition clears the per-state counters, so hit and damage tallies never carry
        // from one drain into the next.
        entityData.set(DATA_STATE, (byte) state.ordinal());
        stateTicks = 0;
        hitsTaken = 0;
        damageTaken = 0f;
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    protected void doPush(@NotNull Entity entity) {
    }

    @Override
    public boolean causeFallDamage(float distance, float multiplier, @NotNull DamageSource source) {
        return false;
    }

    @Override
    protected void checkFallDamage(double y, boolean onGround, @NotNull BlockState state, @NotNull BlockPos pos) {
    }

    @Override
    public boolean hurt(@NotNull DamageSource source, float amount) {
        // Only damage that bypasses invulnerability reaches it outside a drain.
        if (source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            // Damage that bypasses invulnerability lands in any state and does not count toward
            // the drain's exit rule.
            return super.hurt(source, amount);
        }
        // Outside a drain every other hit is refused. The mist and whisper show only for hits with
        // a source entity, and only on every fourth game tick.
        if (state() != State.DRAIN) {
            // Show the strike as felt — a puff of mist and a whisper — so the player knows to wait
            // for the drain.
            if (level() instanceof ServerLevel server && source.getEntity() != null && tickCount % 4 == 0) {
                BloodFx.mist(server, position().add(0, 1.4, 0), 4, 0.4, BloodFx.DARK);
                playSound(ACSounds.AMBIENT_WHISPER.get(), 0.8f, 1.5f);
            }
            return false;
        }
        // Drinking: it can be wounded now. Three hits, or ten damage in total, drag it back out of
        // the drain into recoil.
        boolean hit = super.hurt(source, amount);
        // Only hits that super.hurt accepted count. The tally uses the raw amount before armor, so
        // two hits of 5 already reach 10 and end the drain.
        if (hit) {
            hitsTaken++;
            damageTaken += amount;
            if (hitsTaken >= 3 || damageTaken >= 10f) {
                recoil();
            }
        }
        return hit;
    }

    @Override
    public void tick() {
        // Set before super.tick() so this tick's movement already uses it. It collides with blocks
        // only while draining and passes through them otherwise.
        this.noPhysics = state() != State.DRAIN;
        this.setNoGravity(true);
        super.tick();
        if (level().isClientSide) {
            State current = state();
            if (current != seenState) {
                seenState = current;
                stateAge = 0;
            } else {
                stateAge++;
            }
            float want = switch (current) {
                case DRAIN -> 1f;
                case RECOIL -> 0.25f;
                // Drifting is thinner while it passes through blocks.
                case DRIFT -> insideBlocks() ? 0.30f : 0.45f;
            };
            solidLast = solid;
            // Thickens faster than it thins.
            solid = Mth.approach(solid, want, want > solid ? 0.12f : 0.06f);
        }
    }

    private boolean insideBlocks() {
        // The box is shrunk by 0.1 so that merely touching a wall or floor does not count as being
        // inside blocks.
        return !level().noCollision(this, this.getBoundingBox().deflate(0.1));
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        if (!(level() instanceof ServerLevel server) || isDeadOrDying()) return;

        // Counted before the state handler runs, so the first tick after setState() sees
        // stateTicks == 1.
        stateTicks++;
        LivingEntity target = acquire(server);

        switch (state()) {
            case DRIFT -> drift(server, target);
            case DRAIN -> drain(server, target);
            case RECOIL -> recoilFlight(server, target);
        }

        // A thin trickle from the hem so the path reads.
        if (tickCount % 6 == 0) {
            BloodFx.drip(server, position().add((random.nextDouble() - 0.5) * 0.4, 0.2,
                    (random.nextDouble() - 0.5) * 0.4), BloodFx.FRESH);
        }
    }

    /** Keeps a valid current target, otherwise looks for the nearest survival player every 10 ticks. */
    private LivingEntity acquire(ServerLevel server) {
        LivingEntity current = getTarget();
        // A held target is kept out to 40 blocks, but a new one is only sought within 24. This gap
        // stops it dropping and re-picking a target at the edge.
        if (current != null && current.isAlive() && current.distanceTo(this) < 40f
                && !(current instanceof Player player && (player.isCreative() || player.isSpectator()))) {
            return current;
        }
        // Between searches an invalid target yields null without being cleared. A drain therefore
        // recoils on the very next tick.
        if (tickCount % 10 != 0) return null;
        Player nearest = server.getNearestPlayer(getX(), getY(), getZ(), 24.0,
                e -> e instanceof Player p && !p.isCreative() && !p.isSpectator());
        // A search that finds no one clears the target.
        setTarget(nearest);
        return nearest;
    }

    /** Fly gently toward a point: no pathfinding, because nothing about it touches the ground. */
    private void flyToward(Vec3 goal, double speed) {
        Vec3 to = goal.subtract(position());
        double d = to.length();
        // Speed is capped at a quarter of the remaining distance to avoid overshooting. At speed
        // 0.22 and 0.4 blocks away the step is 0.1. Very near the goal it stops instead of
        // dividing by zero.
        Vec3 want = d < 1.0e-3 ? Vec3.ZERO : to.scale(Math.min(speed, d * 0.25) / d);
        // A touch of inertia so it glides.
        setDeltaMovement(getDeltaMovement().scale(0.7).add(want.scale(0.3)));
    }

    private void faceTarget(LivingEntity target) {
        double dx = target.getX() - getX();
        double dz = target.getZ() - getZ();
        // The -90 turns the atan2 angle into the entity yaw convention. The turn is limited to 12
        // degrees per tick.
        float yaw = (float) (Mth.atan2(dz, dx) * (180f / (float) Math.PI)) - 90f;
        setYRot(Mth.approachDegrees(getYRot(), yaw, 12f));
        setYBodyRot(getYRot());
        yHeadRot = getYRot();
        getLookControl().setLookAt(target, 30f, 30f);
    }

    // ----- states -----

    private void drift(ServerLevel server, LivingEntity target) {
        if (target == null) {
            // No one to strike: come home and wait.
            BlockPos home = home() != null ? home() : blockPosition();
            Vec3 hover = Vec3.atBottomCenterOf(home).add(
                    Math.sin(tickCount * 0.02) * 2.0, 1.2, Math.cos(tickCount * 0.02) * 2.0);
            flyToward(hover, 0.06);
            return;
        }
        faceTarget(target);
        // Circle the target, never on it.
        Vec3 away = position().subtract(target.position()).multiply(1, 0, 1);
        // Directly above or below the target the horizontal offset is zero and cannot be
        // normalized, so a fixed direction is used instead.
        if (away.lengthSqr() < 1.0e-3) {
            away = new Vec3(1, 0, 0);
        }
        // The goal always lies 0.35 rad further round from its current bearing at radius 5.
        // Chasing that moving point makes it circle.
        Vec3 orbit = away.normalize().yRot(0.35f).scale(ORBIT);
        Vec3 goal = target.position().add(orbit).add(0, 1.0 + Math.sin(tickCount * 0.1) * 0.4, 0);
        flyToward(goal, 0.22);

        if (tickCount % 40 == 0) {
            playSound(ACSounds.AMBIENT_WHISPER.get(), 1.0f, 0.8f);
        }

        // Strike: it has circled long enough, it is close, nothing solid is in its way, and it can
        // actually see its prey. It does not drain through a wall.
        double dist = distanceTo(target);
        if (stateTicks > MIN_DRIFT && dist <= DRAIN_RANGE && !insideBlocks()
                && hasLineOfSight(target)) {
            setState(State.DRAIN);
            setDeltaMovement(Vec3.ZERO);
            playSound(ACSounds.AMBIENT_SCREAM.get(), 1.6f, 1.4f);
            BloodFx.burst(server, core(), 16, 0.35, BloodFx.FRESH);
        }
    }

    private Vec3 core() {
        return position().add(0, getBbHeight() * 0.62, 0);
    }

    private void drain(ServerLevel server, LivingEntity target) {
        // Drains its own momentum while draining and adds a small vertical bob.
        setDeltaMovement(getDeltaMovement().scale(0.5).add(0, Math.sin(tickCount * 0.2) * 0.01, 0));
        if (target == null || !target.isAlive() || distanceTo(target) > DRAIN_RANGE + 4
                || !hasLineOfSight(target)) {
            // Lost the mark or sight of it: let go.
            recoil();
            return;
        }
        faceTarget(target);
        Vec3 core = core();
        Vec3 chest = target.position().add(0, target.getBbHeight() * 0.55, 0);
        // A flowing tether: something leaves the prey and lands here.
        if (stateTicks % 2 == 0) {
            Vec3 mid = chest.add(core).scale(0.5).add(0, 0.5 + Math.sin(tickCount * 0.4) * 0.2, 0);
            server.addFreshEntity(new BeamVisualEntity(server, chest, List.of(chest, mid, core),
                    Vfx.Colors.BLOOD.body(), 0.06f, 3, BeamVisualEntity.Style.GLYPH));
        }
        if (stateTicks % 10 == 0) {
            // Fires at stateTicks 10, 20 … 70, so one full drain deals up to 7 × 2.5 = 17.5 damage
            // and heals up to 14. Healing and slowness apply only when the hit lands.
            if (target.hurt(damageSources().indirectMagic(this, this), 2.5f)) {
                this.heal(2.0f);
                BloodFx.burst(server, chest, 6, 0.2, BloodFx.FRESH);
                // Slowness II for 30 ticks, renewed every 10, so the victim stays slowed
                // throughout the drain.
                target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 30, 1));
            }
        }
        if (stateTicks % 20 == 0) {
            playSound(ACSounds.COVEN_DRAINED.get(), 0.9f, 1.5f);
        }
        if (stateTicks >= DRAIN_TICKS) {
            recoil();
        }
    }

    /** Off the prey and out of reach of ordinary damage again. */
    private void recoil() {
        setState(State.RECOIL);
        playSound(ACSounds.AMBIENT_SCREAM.get(), 1.8f, 1.7f);
        // recoil() is also reached from hurt(), so particles are guarded to the server level.
        if (level() instanceof ServerLevel server) {
            BloodFx.mist(server, core(), 12, 0.6, BloodFx.DARK);
            BloodFx.burst(server, core(), 12, 0.4, BloodFx.FRESH);
        }
    }

    /** Reeling back, then drifting again once the recoil has run out. */
    private void recoilFlight(ServerLevel server, LivingEntity target) {
        // Away from the target and upward; straight up if there is no target.
        Vec3 away = target == null ? new Vec3(0, 0.2, 0) : position().subtract(target.position()).multiply(1, 0, 1);
        if (away.lengthSqr() < 1.0e-3) {
            away = new Vec3(1, 0, 0);
        }
        Vec3 goal = position().add(away.normalize().scale(4)).add(0, 2, 0);
        flyToward(goal, 0.30);
        if (stateTicks >= RECOIL_TICKS) {
            setState(State.DRIFT);
        }
    }

    // ----- death -----

    @Override
    protected void tickDeath() {
        // This replaces the base death sequence, so the removal at 14 ticks happens here. The
        // experience has already dropped with the rest of the death loot.
        ++deathTime;
        this.setDeltaMovement(0, 0.02, 0);
        if (level() instanceof ServerLevel server) {
            // Mist and drips while it fades.
            if (deathTime % 2 == 0) {
                BloodFx.mist(server, core(), 3, 0.5, BloodFx.DARK);
                BloodFx.drip(server, core(), BloodFx.FRESH);
            }
            // The isRemoved() check keeps the final burst and stain to a single run.
            if (deathTime >= 14 && !this.isRemoved()) {
                // Burst apart and stain the ground.
                BloodFx.burst(server, core(), 30, 0.5, BloodFx.FRESH);
                BloodFx.stain(server, position(), 10, 1.0, BloodFx.DARK);
                this.remove(Entity.RemovalReason.KILLED);
            }
        }
    }

    /**
     * Render fade: 1 while alive, falling to 0 over the 14 death ticks.
     */
    public float deathFade(float partialTick) {
        if (deathTime <= 0) return 1f;
        // For example, deathTime 7 at partialTick 0 gives a fade of 0.5. The 14 must match the
        // removal tick in tickDeath().
        return Mth.clamp(1f - (deathTime + partialTick) / 14f, 0f, 1f);
    }

    // ----- sound: the whisper that marks it -----

    @Override
    protected SoundEvent getAmbientSound() {
        return ACSounds.AMBIENT_WHISPER.get();
    }

    @Override
    protected SoundEvent getHurtSound(@NotNull DamageSource source) {
        return SoundEvents.VEX_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return ACSounds.AMBIENT_SCREAM.get();
    }

    @Override
    public float getVoicePitch() {
        return super.getVoicePitch() * 0.7f;
    }

    @Override
    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        // It never despawns for distance.
        return false;
    }
}
