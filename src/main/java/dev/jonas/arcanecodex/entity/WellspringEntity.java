/*
 * Runs a spring whose reservoir players inside its basin draw from and which refills once a second
 * from its spring. The rite constructor copies the rite's shape into save-owned fields and mirrors
 * radius, fill and spring kind into synched data, which is all the client's fountain reads. draw()
 * and the recharge in tick() both go through publishFill() to update the shared fill. Each server
 * tick runs in a fixed order: closing countdown, then kindling grace, then the drawn-flag dwell,
 * then the once-a-second recharge and motes. A player's attack or dismiss() starts the closing
 * flourish, and the entity discards itself when it ends.
 */
package dev.jonas.arcanecodex.entity;

import dev.jonas.arcanecodex.registry.ACEntities;
import dev.jonas.arcanecodex.ritual.WellspringRitual;
import dev.jonas.arcanecodex.util.Vfx;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An arcane spring holding a finite reservoir that recharges from its spring and serves the
 * players standing in its basin.
 */
public class WellspringEntity extends Entity implements RitualConstruct {
    /** The basin radius in blocks. */
    private static final EntityDataAccessor<Float> DATA_RADIUS = SynchedEntityData.defineId(WellspringEntity.class,
            EntityDataSerializers.FLOAT);
    /** The basin's fill 0..1, mirrored to the client. */
    private static final EntityDataAccessor<Float> DATA_FILL = SynchedEntityData.defineId(WellspringEntity.class,
            EntityDataSerializers.FLOAT);
    /** True while something is drawing — the fountain and the motes thicken. */
    private static final EntityDataAccessor<Boolean> DATA_DRAWN = SynchedEntityData.defineId(WellspringEntity.class,
            EntityDataSerializers.BOOLEAN);
    /** The {@link WellspringRitual.Spring} ordinal. */
    private static final EntityDataAccessor<Integer> DATA_SPRING = SynchedEntityData.defineId(WellspringEntity.class,
            EntityDataSerializers.INT);
    /** A sealed well serves its owner alone. */
    private static final EntityDataAccessor<Boolean> DATA_SEALED = SynchedEntityData.defineId(WellspringEntity.class,
            EntityDataSerializers.BOOLEAN);

    /**
     * Vertical offset for the fountain mouth: position minus (2.2 - 1.05) puts it 1.15 blocks
     * below the entity.
     */
    public static final double ALTAR_DROP = 2.2;
    /** Ticks the closing flourish lasts. */
    private static final int CLOSING_TICKS = 40;

    // --- rite-shaped, server-authoritative, save-owned ---
    private float radius = 16;
    private float flow = 0.50f;
    private float vessel = 25f;
    private WellspringRitual.Spring spring = WellspringRitual.Spring.DEEP;
    /**
     * A float, so fractional draws and per-second gains accumulate; draw() and tick() keep it
     * within 0..capacity.
     */
    private float reservoir = 4000;
    private int capacity = 4000;
    @Nullable
    private UUID ownerId;

    /**
     * Set by the field initializer on both constructors and never saved, so a reloaded well waits
     * out the grace period again.
     */
    private int cooldown = WellspringRitual.KINDLE_TICKS;        // grace before the well serves or recharges
    private int closing = -1;        // >= 0 once the water starts to close
    private int stoneAround = 0;      // cached stone survey for veined springs
    /**
     * draw() sets this to 16 and tick() counts it down, so DATA_DRAWN stays true for 16 ticks
     * after the last draw.
     */
    private int drawnFor = 0;         // server dwell — keeps a draw "running" between reads

    public WellspringEntity(EntityType<? extends WellspringEntity> type, Level level) {
        super(type, level);
        // With no physics and no gravity the well stays exactly where it was placed.
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    public WellspringEntity(Level level, Vec3 at, WellspringRitual.Rite rite, @Nullable LivingEntity owner) {
        this(ACEntities.WELLSPRING.get(), level);
        this.setPos(at);
        this.radius = rite.radius();
        this.flow = rite.flow();
        this.vessel = rite.vessel();
        this.spring = rite.spring();
        this.capacity = rite.capacity();
        this.reservoir = rite.capacity();   // a fresh well starts full
        this.ownerId = owner == null ? null : owner.getUUID();
        this.entityData.set(DATA_RADIUS, rite.radius());
        this.entityData.set(DATA_FILL, 1f);
        this.entityData.set(DATA_SPRING, rite.spring().ordinal());
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // These defaults match the field defaults: radius 16, a full basin, the first spring,
        // unsealed.
        builder.define(DATA_RADIUS, 16f);
        builder.define(DATA_FILL, 1f);
        builder.define(DATA_DRAWN, false);
        builder.define(DATA_SPRING, 0);
        builder.define(DATA_SEALED, false);
    }

    // =====================================================================
    // Read API.
    // =====================================================================

    public float radius() { return entityData.get(DATA_RADIUS); }

    /** Basin fill 0..1 — the rising water line. */
    public float fill() {
        return Mth.clamp(entityData.get(DATA_FILL), 0f, 1f);
    }

    /** True while something is (or just was) drawing — the fountain and the motes answer this. */
    public boolean drawn() {
        return entityData.get(DATA_DRAWN);
    }

    public WellspringRitual.Spring spring() {
        // The synced ordinal is clamped before indexing, so an out-of-range int picks the first or
        // last spring instead of throwing.
        return WellspringRitual.Spring.values()[Mth.clamp(entityData.get(DATA_SPRING), 0,
                WellspringRitual.Spring.values().length - 1)];
    }

    /** The closing flourish's progress, from 1 down to 0. */
    public float closingProgress(float partialTick) {
        if (closing < 0) return 1f;
        // Counts down as closing rises: at closing 10 with partialTick 0.5, 1 - 10.5/40 = 0.7375.
        // Before closing starts it stays at 1.
        return Mth.clamp(1f - (closing + partialTick) / (float) CLOSING_TICKS, 0f, 1f);
    }

    /** Whether a player is inside the wellspring's catchment (server authoritative). */
    public boolean serves(Player player) {
        // Nothing is served while the well closes, during the kindling cooldown, or to spectators.
        if (isRemoved() || isClosing() || cooldown > 0 || player.isSpectator()) return false;
        // A sealed well with no owner serves nobody, because isOwner needs a non-null owner.
        if (isSealed() && !isOwner(player)) return false;
        double dy = Math.abs(player.getY() - getY());
        if (dy > WellspringRitual.VERTICAL_REACH) return false;
        double dx = player.getX() - getX();
        double dz = player.getZ() - getZ();
        float r = radius();
        // Squared horizontal distance against the squared radius, so the catchment is a cylinder.
        // With r 16, dx 10 and dz 12: 100 + 144 = 244 <= 256, so the player is served.
        return dx * dx + dz * dz <= r * r;
    }

    /** Whether the reservoir holds anything. */
    public boolean hasWater() {
        return reservoir > 0;
    }

    /** The well's flow rate, as set by its rite. */
    public float flow() {
        return flow;
    }

    /** The vessel size, as set by its rite. */
    public float vessel() {
        return vessel;
    }

    /** Draws from the reservoir, stopping at empty. */
    public void draw(float amount) {
        // Only the server changes the reservoir; zero or negative amounts are ignored. serves() is
        // not checked here, so callers decide who may draw.
        if (amount <= 0 || level().isClientSide) return;
        // Clamps at empty: with 10 left, drawing 25 leaves 0.
        reservoir = Math.max(0, reservoir - amount);
        drawnFor = 16;
        publishFill();
    }

    // =====================================================================
    // Slow clocks — recharge from the spring, survey the seam, serve the fountain.
    // =====================================================================

    @Override
    public void tick() {
        super.tick();
        // The client only renders the fountain from synced data; all state changes below are
        // server-side.
        if (level().isClientSide) {
            fountain();
            return;
        }
        if (closing >= 0) {
            // Once closing starts, nothing else runs; after 40 ticks the entity is discarded.
            if (++closing >= CLOSING_TICKS) discard();
            return;
        }
        if (cooldown > 0) {
            cooldown--;
            return;
        }
        // The drawn flag settles a few ticks after the last draw.
        if (drawnFor > 0) {
            drawnFor--;
            // The flag is written only when it changes state.
            if (!drawn()) entityData.set(DATA_DRAWN, true);
        } else if (drawn()) {
            entityData.set(DATA_DRAWN, false);
        }

        // The drawn flag is handled every tick, but recharge, the stone survey and motes run only
        // every 20th tick.
        if (tickCount % 20 != 0) return;
        BlockPos at = blockPosition();
        // Only veined springs resurvey the stone; other kinds pass the loaded or last cached
        // count.
        if (spring == WellspringRitual.Spring.VEINED) stoneAround = surveyStone(at);
        float gained = WellspringRitual.rechargePerSecond(spring, level(), at, stoneAround);
        if (gained > 0 && reservoir < capacity) {
            boolean wasDry = reservoir <= 0;
            // Capped at capacity: with capacity 4000, reservoir 3990 and a gain of 25, it ends at
            // 4000.
            reservoir = Math.min(capacity, reservoir + gained);
            publishFill();
            // The chime plays only when a dry well gets its first refill.
            if (wasDry) {
                level().playSound(null, at, SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.BLOCKS, 0.7f, 0.9f);
            }
        }
        ambience();
    }

    /** Rising motes over the basin — thin when idle, thick while something draws. */
    private void ambience() {
        if (!hasWater()) return;
        // Motes start 1.85 blocks below the entity, at the basin floor.
        Vec3 floor = position().subtract(0, 1.85, 0);
        int motes = drawn() ? 5 : 2;
        for (int i = 0; i < motes; i++) {
            double a = random.nextDouble() * Math.PI * 2;
            // The square root spreads points evenly over the disc area rather than bunching them
            // at the centre, and they stay within 85% of the radius.
            double r = Math.sqrt(random.nextDouble()) * radius() * 0.85;
            Vec3 from = floor.add(Math.cos(a) * r, 0.05, Math.sin(a) * r);
            Vfx.mote(level(), Vfx.wisp(Vfx.Colors.EVOCATION.body(), 0.7f, 26), from,
                    new Vec3(0, 0.055 + random.nextDouble() * 0.03, 0));
        }
    }

    /** The fountain — a water column that grows denser while something draws. */
    private void fountain() {
        float fill = fill();
        // An empty or nearly empty basin shows no fountain; close() zeroes fill so the fountain
        // stops at once.
        if (fill <= 0.01f) return;
        Vec3 mouth = position().subtract(0, ALTAR_DROP - 1.05, 0);
        int droplets = drawn() ? 3 : 1;
        for (int i = 0; i < droplets; i++) {
            double a = random.nextDouble() * Math.PI * 2;
            double s = 0.04 + random.nextDouble() * 0.07;
            // Upward speed grows with fill, from 0.20 when empty to 0.50 when full.
            level().addParticle(ParticleTypes.SPLASH, mouth.x + Math.cos(a) * 0.25, mouth.y + 0.1, mouth.z + Math.sin(a) * 0.25,
                    Math.cos(a) * s, 0.20 + fill * 0.30, Math.sin(a) * s);
        }
        // A glow appears on about one tick in 2 while drawn and one in 5 when idle.
        if (random.nextInt(drawn() ? 2 : 5) == 0) {
            double a = random.nextDouble() * Math.PI * 2;
            double r = 0.3 + random.nextDouble() * 0.9;
            level().addParticle(ParticleTypes.GLOW, mouth.x + Math.cos(a) * r, mouth.y + 0.2, mouth.z + Math.sin(a) * r,
                    0, 0.03 + random.nextDouble() * 0.05, 0);
        }
        if (tickCount % 3 == 0) {
            level().addParticle(ParticleTypes.BUBBLE_POP, mouth.x + (random.nextDouble() - 0.5) * 2,
                    mouth.y + 0.05, mouth.z + (random.nextDouble() - 0.5) * 2, 0, 0.02, 0);
        }
    }

    /** A fixed Fibonacci-sphere probe of 32 points at radius 4, counting the solid blocks hit. */
    private int surveyStone(BlockPos at) {
        final int n = WellspringRitual.STONE_SAMPLES;
        int found = 0;
        final double golden = Math.PI * (3.0 - Math.sqrt(5.0));
        for (int i = 0; i < n; i++) {
            // y steps evenly from 1 down to -1, r is the ring radius at that height, and theta
            // advances by the golden angle, so the points spread over a sphere. After rounding to
            // block offsets, nearby points can land on the same block and count twice.
            double y = 1.0 - (i / (double) (n - 1)) * 2.0;
            double r = Math.sqrt(Math.max(0, 1.0 - y * y));
            double theta = golden * i;
            BlockPos sample = at.offset(
                    (int) Math.round(Math.cos(theta) * r * WellspringRitual.STONE_RADIUS),
                    (int) Math.round(y * WellspringRitual.STONE_RADIUS),
                    (int) Math.round(Math.sin(theta) * r * WellspringRitual.STONE_RADIUS)
            );
            if (level().getBlockState(sample).isSolidRender(level(), sample)) found++;
        }
        return found;
    }

    private void publishFill() {
        // A non-positive capacity yields 0 instead of dividing by zero.
        float f = capacity <= 0 ? 0 : reservoir / capacity;
        // Fill is resent only after it moves by more than 0.004; with capacity 4000 that is a
        // change of over 16 units.
        if (Math.abs(fill() - f) > 0.004f) entityData.set(DATA_FILL, f);
    }

    // =====================================================================
    // Closing — a player's attack or a dismissal closes the well.
    // =====================================================================

    public boolean isClosing() {
        return closing >= 0;
    }

    @Override
    public boolean isPickable() {
        return true;
    }

    @Override
    public boolean hurt(@NotNull DamageSource source, float amount) {
        if (level().isClientSide || isRemoved() || isClosing()) return false;
        // Only damage caused by a player entity counts. The well has no health, and any such hit
        // closes it.
        if (!(source.getEntity() instanceof Player)) return false;
        close();
        return true;
    }

    /** Closes the well without an attack. */
    public void dismiss() {
        if (level().isClientSide || isRemoved() || isClosing()) return;
        close();
    }

    private void close() {
        // Setting closing to 0 starts the countdown that tick() runs up to discard.
        closing = 0;
        entityData.set(DATA_FILL, 0f);
        entityData.set(DATA_DRAWN, false);
        Vec3 floor = position().subtract(0, 2.0, 0);
        Vfx.ring(level(), floor, radius(), 64, Vfx.glow(Vfx.Colors.EVOCATION.deep(), 0.8f, 30), 0);
        // Motes sinking back into the basin.
        for (int i = 0; i < 24; i++) {
            // 24 motes are spaced evenly around a ring at half the radius and drift downward.
            double a = Math.PI * 2 * i / 24.0;
            double r = radius() * 0.5;
            Vfx.mote(level(), Vfx.wisp(Vfx.Colors.EVOCATION.body(), 0.9f, 24),
                    floor.add(Math.cos(a) * r, 1.2, Math.sin(a) * r), new Vec3(0, -0.09, 0));
        }
        level().playSound(null, blockPosition(), SoundEvents.BUBBLE_COLUMN_WHIRLPOOL_AMBIENT, SoundSource.BLOCKS, 1f, 0.6f);
    }

    // =====================================================================
    // Ownership — a sealed well serves its raiser alone.
    // =====================================================================

    @Override
    @Nullable
    public UUID ritualOwner() {
        return ownerId;
    }

    private boolean isOwner(Player player) {
        return ownerId != null && ownerId.equals(player.getUUID());
    }

    public boolean isSealed() {
        return entityData.get(DATA_SEALED);
    }

    public void setSealed(boolean sealed) {
        entityData.set(DATA_SEALED, sealed);
    }

    @Override
    protected void readAdditionalSaveData(@NotNull CompoundTag tag) {
        // A missing key keeps the current value, which is the constructor default when loading.
        radius = tag.contains("Radius") ? tag.getFloat("Radius") : radius;
        flow = tag.contains("Flow") ? tag.getFloat("Flow") : flow;
        vessel = tag.contains("Vessel") ? tag.getFloat("Vessel") : vessel;
        // Capacity is at least 1 and, when the reservoir key is absent, the reservoir loads full.
        capacity = tag.contains("Capacity") ? Math.max(1, tag.getInt("Capacity")) : capacity;
        reservoir = tag.contains("Reservoir") ? tag.getFloat("Reservoir") : capacity;
        spring = WellspringRitual.Spring.values()[Mth.clamp(tag.getInt("Spring"), 0,
                WellspringRitual.Spring.values().length - 1)];
        stoneAround = tag.getInt("Stone");
        entityData.set(DATA_SEALED, tag.getBoolean("Sealed"));
        if (tag.hasUUID("Owner")) ownerId = tag.getUUID("Owner");
        // Clients read only the synched values, so radius, spring kind and fill are republished
        // after loading.
        entityData.set(DATA_RADIUS, radius);
        entityData.set(DATA_SPRING, spring.ordinal());
        publishFill();
    }

    @Override
    protected void addAdditionalSaveData(@NotNull CompoundTag tag) {
        // cooldown, closing and drawnFor are not written and reset to their initial values on
        // load.
        tag.putFloat("Radius", radius);
        tag.putFloat("Flow", flow);
        tag.putFloat("Vessel", vessel);
        tag.putFloat("Reservoir", reservoir);
        tag.putInt("Capacity", capacity);
        tag.putInt("Spring", spring.ordinal());
        tag.putInt("Stone", stoneAround);
        tag.putBoolean("Sealed", isSealed());
        if (ownerId != null) tag.putUUID("Owner", ownerId);
    }
}
