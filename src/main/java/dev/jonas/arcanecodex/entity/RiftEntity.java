package dev.jonas.arcanecodex.entity;

import dev.jonas.arcanecodex.ArcaneCodex;
import dev.jonas.arcanecodex.registry.ACEntities;
import dev.jonas.arcanecodex.ritual.RiftDestination;
import dev.jonas.arcanecodex.util.Vfx;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.TicketType;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.entity.IEntityWithComplexSpawn;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A rift to another dimension: entities that step into its {@link #mouth()} are carried to a
 * destination in the target dimension.
 *
 * <p>The rift holds one destination at a time. After each use it waits a while, then rolls a
 * new destination asynchronously; until that lands the rift is uncharged. An unstable rift
 * rolls with halved parameters, recharges faster and closes after a limited number of uses.
 *
 * <h3>Closing</h3>
 *
 * Dropping an {@link #ENDER_RUNE Ender Rune} into the mouth consumes one rune and closes the
 * rift.
 *
 * <h3>Collisions</h3>
 *
 * {@link #canBeCollidedWith()} follows {@link #isSealed()}: the rift is solid while it is
 * uncharged, opening or closing, and passable only while charged and fully open.
 */
/*
 * Synced entity data:
 *   DATA_CHARGED  → isCharged()
 *   DATA_CLOSING  → isClosing()          (ticks of close animation remaining, else 0)
 *   DATA_DIMENSION→ targetDimension()    (ResourceLocation string)
 *   DATA_FACING   → facing()
 *   DATA_RECHARGE_PROGRESS → rechargeProgress() (0 empty → 1 charged)
 *   createdAtGameTime / close progress → openness(partialTick): 0 shut → 1 open,
 *                                        ramped over OPENING_TICKS on open, CLOSING_TICKS on shut
 */
public class RiftEntity extends Entity implements IEntityWithComplexSpawn {

    private static final EntityDataAccessor<Boolean> DATA_CHARGED =
            SynchedEntityData.defineId(RiftEntity.class, EntityDataSerializers.BOOLEAN);
    /** Remaining close-animation ticks; 0 = open (or opening), >0 = closing. */
    private static final EntityDataAccessor<Integer> DATA_CLOSING =
            SynchedEntityData.defineId(RiftEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<String> DATA_DIMENSION =
            SynchedEntityData.defineId(RiftEntity.class, EntityDataSerializers.STRING);
    /** Facing angle of the rift. */
    private static final EntityDataAccessor<Float> DATA_FACING =
            SynchedEntityData.defineId(RiftEntity.class, EntityDataSerializers.FLOAT);
    /** 0 = just used (empty chamber) → 1 = charged. */
    private static final EntityDataAccessor<Float> DATA_RECHARGE_PROGRESS =
            SynchedEntityData.defineId(RiftEntity.class, EntityDataSerializers.FLOAT);

    /** How many destinations the chamber stores. */
    private static final int CHAMBER_SIZE = 1;

    /** Per-entity cooldown so the same entity is not yanked straight back. */
    private static final int ENTITY_COOLDOWN = 60;
    public static final int OPENING_TICKS = 100;
    public static final int CLOSING_TICKS = 60;

    private static final int UNSTABLE_ROLL_DELAY = 200;
    private static final int UNSTABLE_USES = 8;
    private static final int MIN_RECHARGE_TICKS = 600;

    private static final ResourceLocation ENDER_RUNE =
            ResourceLocation.fromNamespaceAndPath("irons_spellbooks", "ender_rune");

    // --- saved state ---
    private ResourceKey<Level> targetDimension = Level.OVERWORLD;
    private @Nullable UUID owner;
    private boolean unstable;
    /**
     * A negative value means unlimited uses; only unstable rifts start with a positive count
     * (UNSTABLE_USES).
     */
    private int usesRemaining = -1; // <0 = unlimited

    private final Deque<BlockPos> chamber = new ArrayDeque<>();

    // --- server-only recharge state ---
    @Nullable
    private transient CompletableFuture<BlockPos> pendingRoll;
    private int rollDelay;
    /** Total of the current re-roll delay, for the recharge progress; set with {@code rollDelay}. */
    private int rollDelayTotal = 1;
    private final Map<UUID, Integer> recentlyUsed = new HashMap<>();
    private int ambientCooldown;
    private int dormantCooldown;
    /** Last charged state seen by the charge sound check. */
    private boolean wasCharged;

    /** Game time the rift appeared. Drives the opening ramp. */
    private long createdAtGameTime;

    public RiftEntity(EntityType<? extends RiftEntity> type, Level level) {
        super(type, level);
        // Rifts hang in place and are never moved by collisions or gravity.
        this.noPhysics = true;
        this.setNoGravity(true);
        // Render even when the bounding box is out of view.
        this.noCulling = true;
        // The opening ramp starts now.
        this.createdAtGameTime = level.getGameTime();
    }

    /** Creates a rift at {@code at} leading to {@code dimension}. */
    public RiftEntity(Level level, Vec3 at, ResourceKey<Level> dimension, @Nullable UUID owner,
                      boolean unstable, float facing) {
        this(ACEntities.RIFT.get(), level);
        this.setPos(at);
        this.targetDimension = dimension;
        this.owner = owner;
        this.unstable = unstable;
        this.usesRemaining = unstable ? UNSTABLE_USES : -1;
        // The server reads the targetDimension field; clients only see this string, parsed back in
        // targetDimension().
        this.entityData.set(DATA_DIMENSION, dimension.location().toString());
        this.entityData.set(DATA_FACING, facing);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_CHARGED, false);
        builder.define(DATA_CLOSING, 0);
        builder.define(DATA_DIMENSION, Level.OVERWORLD.location().toString());
        builder.define(DATA_FACING, 0f);
        builder.define(DATA_RECHARGE_PROGRESS, 1f);
    }

    @Override
    public void writeSpawnData(RegistryFriendlyByteBuf buf) {
        // Sent once at spawn so the client's opening ramp starts at the same game time as the
        // server's; it is not in synced data, so later changes are never sent.
        buf.writeVarLong(this.createdAtGameTime);
    }

    @Override
    public void readSpawnData(RegistryFriendlyByteBuf buf) {
        this.createdAtGameTime = buf.readVarLong();
    }

    // ---------------------------------------------------------------------
    // Synced state
    // ---------------------------------------------------------------------

    public boolean isCharged() {
        return this.entityData.get(DATA_CHARGED);
    }

    public boolean isClosing() {
        return this.entityData.get(DATA_CLOSING) > 0;
    }

    /** 0 = chamber empty (recharging) → 1 = charged. */
    public float rechargeProgress() {
        // A charged rift reports 1 whatever value is stored, so a stale progress value never shows
        // while charged.
        return this.isCharged() ? 1f : this.entityData.get(DATA_RECHARGE_PROGRESS);
    }

    /** 0 when closing starts → 1 fully closed. */
    public float closingProgress(float partialTick) {
        // Counts down from CLOSING_TICKS. For example, 45 ticks left with partialTick 0 gives (60
        // - 45) / 60 = 0.25.
        int t = this.entityData.get(DATA_CLOSING);
        if (t <= 0) return 0f;
        return Math.min(1f, (CLOSING_TICKS - t + partialTick) / (float) CLOSING_TICKS);
    }

    /**
     * 0 = fully shut → 1 = fully open. On open it ramps up over {@link #OPENING_TICKS}; on
     * close it fades out over {@link #CLOSING_TICKS}.
     */
    public float openness(float partialTick) {
        // Closing takes over from the opening ramp, so a rift closed mid-opening fades from full
        // openness.
        if (this.isClosing()) {
            return 1f - this.closingProgress(partialTick);
        }
        // For example, 50 ticks after creation with partialTick 0 gives 50 / 100 = 0.5.
        long elapsed = this.level().getGameTime() - this.createdAtGameTime;
        return Math.min(1f, (elapsed + partialTick) / (float) OPENING_TICKS);
    }

    /** Whether this rift is still within its opening ramp. */
    public boolean isOpening() {
        return this.level().getGameTime() - this.createdAtGameTime < OPENING_TICKS;
    }

    public ResourceKey<Level> targetDimension() {
        // Clients hold no targetDimension field of their own, so the synced string is parsed
        // instead.
        if (this.level().isClientSide) {
            return ResourceKey.create(Registries.DIMENSION,
                    ResourceLocation.parse(this.entityData.get(DATA_DIMENSION)));
        }
        return this.targetDimension;
    }

    public float facing() {
        return this.entityData.get(DATA_FACING);
    }

    public boolean isUnstable() {
        return this.unstable;
    }

    /**
     * Whether the rift is currently closed to travel: true while uncharged, opening or
     * closing; false only while charged and fully open.
     */
    public boolean isSealed() {
        // Charge alone is not enough: a charged rift is still solid during both the opening and
        // the closing animations.
        return !this.isCharged() || this.isOpening() || this.isClosing();
    }

    // ---------------------------------------------------------------------
    // Collisions
    // ---------------------------------------------------------------------

    /** Solid while sealed. */
    @Override
    public boolean canBeCollidedWith() {
        return this.isSealed();
    }

    @Override
    public boolean isPickable() {
        return true;
    }

    /** Unaffected by explosions. */
    @Override
    public boolean ignoreExplosion(Explosion explosion) {
        return true;
    }

    // No splash effects in water.
    @Override
    protected void doWaterSplashEffect() {}

    @Override
    public boolean isInvulnerableTo(@NotNull DamageSource source) {
        return true;
    }

    @Override
    public boolean hurt(@NotNull DamageSource source, float amount) {
        return false;
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    // ---------------------------------------------------------------------
    // Server tick: recharge, closing, teleports
    // ---------------------------------------------------------------------

    @Override
    public void tick() {
        super.tick();

        // Clients only draw particles; all charge, closing and teleport logic runs on the server.
        if (this.level().isClientSide) {
            ambient();
            return;
        }
        if (!(this.level() instanceof ServerLevel serverLevel)) {
            return;
        }

        // Closing: count down, then remove.
        int closing = this.entityData.get(DATA_CLOSING);
        // Once closing, nothing else runs: no cooldowns, rolls, rune checks or teleports. The rift
        // is removed on the tick the countdown reaches 0, so closing lasts CLOSING_TICKS ticks.
        if (closing > 0) {
            this.entityData.set(DATA_CLOSING, closing - 1);
            if (closing - 1 <= 0) {
                this.discard();
            }
            return;
        }

        this.tickCooldowns();

        // Resolve the target dimension; if it is unavailable, stay dormant.
        ServerLevel target = serverLevel.getServer().getLevel(this.targetDimension);
        // The rift is shown as uncharged while the target dimension is missing, but a rune can
        // still close it.
        if (target == null) {
            this.entityData.set(DATA_CHARGED, false);
            this.tickDormantGroan(serverLevel);
            this.checkForRune(serverLevel);
            return;
        }

        this.tickChamber(serverLevel, target);
        // The charged flag is recomputed from the chamber every tick, so it always matches the
        // chamber after a roll lands or a spot is pruned.
        this.entityData.set(DATA_CHARGED, !this.chamber.isEmpty());
        this.updateRechargeProgress(!this.chamber.isEmpty());

        this.tickChargeSound(serverLevel, !this.chamber.isEmpty());

        // The rune check comes before the opening check and the teleports, so a rune closes even
        // an opening rift, and nothing passes on the tick it closes.
        if (this.checkForRune(serverLevel)) return;

        // Still opening — nothing can pass yet.
        if (this.isOpening()) return;

        if (this.chamber.isEmpty()) return;

        this.tickAmbientPulse(serverLevel);
        this.tickTeleports(serverLevel, target);
    }

    /** Respawn-anchor sounds when the charged state flips. */
    private void tickChargeSound(ServerLevel level, boolean charged) {
        // wasCharged is updated even while opening, so a charge that lands during the opening ramp
        // is never heard.
        if (charged == this.wasCharged) return;
        this.wasCharged = charged;
        // Stay silent while opening.
        if (this.isOpening()) return;
        if (charged) {
            level.playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.RESPAWN_ANCHOR_CHARGE,
                    SoundSource.BLOCKS, 0.7f, 0.85f + level.random.nextFloat() * 0.1f);
        } else {
            level.playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.RESPAWN_ANCHOR_DEPLETE,
                    SoundSource.BLOCKS, 0.6f, 0.9f);
        }
    }

    /** Occasional quiet portal pulse while charged (server → nearby clients). */
    private void tickAmbientPulse(ServerLevel level) {
        // Post-decrement: the pulse plays once the counter is used up, then waits 140–259 ticks.
        if (this.ambientCooldown-- > 0) return;
        this.ambientCooldown = 140 + level.random.nextInt(120);
        // Pitch depends on the target dimension: low for the Nether, high for the End.
        float pitch = this.targetDimension == Level.NETHER ? 0.55f
                : this.targetDimension == Level.END ? 1.35f : 0.95f;
        level.playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.PORTAL_AMBIENT,
                SoundSource.BLOCKS, 0.16f, pitch + (level.random.nextFloat() - 0.5f) * 0.08f);
    }

    /** While the destination dimension is unavailable, occasionally groan. */
    private void tickDormantGroan(ServerLevel level) {
        if (this.dormantCooldown-- > 0) return;
        // The groan repeats every 500–899 ticks.
        this.dormantCooldown = 500 + level.random.nextInt(400);
        level.playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.AMBIENT_CAVE,
                SoundSource.BLOCKS, 0.3f, 0.4f);
    }

    private void ambient() {
        // A closing rift counts as uncharged for particles, even if DATA_CHARGED has not yet been
        // cleared.
        boolean charged = this.isCharged() && !this.isClosing();
        RandomSource random = this.level().random;
        Vec3 centre = this.position();

        // Rising motes around the centre — more frequent while charged.
        if (random.nextInt(charged ? 7 : 40) == 0) {
            double a = random.nextDouble() * Math.PI * 2;
            double radius = 0.2 + random.nextDouble() * 0.5;
            this.level().addParticle(Vfx.ash(Vfx.Colors.ENDER.deep(), 1.4f, 34),
                    centre.x + Math.cos(a) * radius, centre.y + (random.nextDouble() - 0.5) * 1.6, centre.z + Math.sin(a) * radius,
                    Math.cos(a) * 0.02, 0.012, Math.sin(a) * 0.02);
        }
        // While recharging, sparks spawn further out and drift in toward the centre.
        if (!charged) {
            // No inward sparks during opening or closing, only the slow motes above.
            if (this.isOpening() || this.isClosing()) return;
            if (random.nextInt(4) == 0) {
                double a = random.nextDouble() * Math.PI * 2;
                double radius = 2.4 + random.nextDouble() * 2.2;
                boolean fromGround = random.nextBoolean();
                double sx = centre.x + Math.cos(a) * radius, sz = centre.z + Math.sin(a) * radius;
                double sy = fromGround
                        ? centre.y - 1.7 - random.nextDouble() * 0.8
                        : centre.y + (random.nextDouble() - 0.3) * 2.8;
                Vec3 start = new Vec3(sx, sy, sz);
                // The velocity points at the centre with a speed of 0.05–0.07, so sparks converge
                // on the rift.
                Vec3 toward = centre.subtract(start).normalize().scale(0.05 + random.nextDouble() * 0.02);
                this.level().addParticle(Vfx.sparkle(Vfx.Colors.ENDER, 0.7f, 28), sx, sy, sz, toward.x, toward.y, toward.z);
            }
            return;
        }

        // Sparks circling the rift while charged.
        if (random.nextInt(5) == 0) {
            double a = random.nextDouble() * Math.PI * 2;
            double radius = 1.1 + random.nextDouble() * 0.7;
            double x = centre.x + Math.cos(a) * radius;
            double y = centre.y + (random.nextDouble() - 0.5) * 2.2;
            double z = centre.z + Math.sin(a) * radius;
            double speed = 0.045 + random.nextDouble() * 0.02;
            this.level().addParticle(Vfx.sparkle(Vfx.Colors.ENDER, 0.9f, 26),
                    x, y, z, -Math.sin(a) * speed, (random.nextDouble() - 0.5) * 0.012, Math.cos(a) * speed);
        }
        // Occasional rune glyphs drifting inward.
        if (random.nextInt(80) == 0) {
            double a = random.nextDouble() * Math.PI * 2;
            this.level().addParticle(Vfx.rune(Vfx.Colors.ENDER.body(), 1.1f, 30, 8),
                    centre.x + Math.cos(a) * 1.3, centre.y + (random.nextDouble() - 0.5) * 1.6, centre.z + Math.sin(a) * 1.3,
                    -Math.cos(a) * 0.04, 0.005, -Math.sin(a) * 0.04);
        }
    }

    private void updateRechargeProgress(boolean charged) {
        if (charged) {
            this.entityData.set(DATA_RECHARGE_PROGRESS, 1f);
            return;
        }
        // For example, with rollDelayTotal 600 and rollDelay 150, fromDelay = 1 − 0.25 = 0.75.
        float fromDelay = this.rollDelayTotal <= 0 ? 1f
                : 1f - Mth.clamp(this.rollDelay / (float) this.rollDelayTotal, 0f, 1f);
        // Chamber is still empty until the roll lands: even if the delay countdown already
        // hit zero, never report full charge while a roll is in flight.
        float progress = this.pendingRoll != null ? Math.min(fromDelay, 0.94f) : fromDelay;
        // The stored progress stays at or below 0.98 while uncharged; only a landed destination
        // shows 1.
        this.entityData.set(DATA_RECHARGE_PROGRESS, Mth.clamp(progress, 0f, 0.98f));
    }

    private void tickCooldowns() {
        // Each entry is decremented first, then removed at 0, so an entity is ignored for
        // ENTITY_COOLDOWN ticks after a transit.
        this.recentlyUsed.entrySet().removeIf(e -> {
            e.setValue(e.getValue() - 1);
            return e.getValue() <= 0;
        });
    }

    private void tickChamber(ServerLevel level, ServerLevel target) {
        // A finished roll is taken up before anything else. A null result adds nothing; rollDelay
        // is already used up, so a new roll starts on the next tick.
        if (this.pendingRoll != null) {
            if (!this.pendingRoll.isDone()) return;
            BlockPos rolled = this.pendingRoll.getNow(null);
            this.pendingRoll = null;
            if (rolled != null) {
                this.chamber.addLast(rolled);
            }
            return;
        }
        // With CHAMBER_SIZE 1, no new roll starts while a destination is held.
        if (this.chamber.size() >= CHAMBER_SIZE) return;
        if (this.rollDelay > 0) {
            this.rollDelay--;
            return;
        }

        RiftDestination.Params params = RiftDestination.paramsFor(this.targetDimension);
        if (this.unstable) params = params.halved();

        // Origin in the target dimension's coordinates: scale horizontally by the
        // dimension coordinate ratio (8:1 overworld↔nether), vertical stays.
        BlockPos origin = translateOrigin(level, target, this.position());

        this.pendingRoll = RiftDestination.roll(target, origin, params, level.random);
    }

    static BlockPos translateOrigin(ServerLevel from, ServerLevel to, Vec3 at) {
        double fromScale = from.dimensionType().coordinateScale();
        double toScale = to.dimensionType().coordinateScale();
        // For example, rolling from the overworld (scale 1) into the Nether (scale 8) gives ratio
        // 1/8, so x = 800 becomes 100.
        double ratio = fromScale / toScale;
        return BlockPos.containing(at.x * ratio, at.y, at.z * ratio);
    }

    /** Consumes one Ender Rune dropped into the mouth and starts closing the rift. */
    private boolean checkForRune(ServerLevel level) {
        // The mouth is widened by 0.35 so dropped items near the edge still count. Only the first
        // rune found is used, and one item is taken from its stack.
        for (ItemEntity item : level.getEntitiesOfClass(ItemEntity.class, this.mouth().inflate(0.35))) {
            if (item.isRemoved()) continue;
            ResourceLocation id = BuiltInRegistries.ITEM.getKey(item.getItem().getItem());
            if (!ENDER_RUNE.equals(id)) continue;

            item.getItem().shrink(1);
            if (item.getItem().isEmpty()) {
                // The item entity is removed only when its stack is used up; the rest of the stack
                // stays in the world.
                item.discard();
            }
            this.beginClosing(level);
            return true;
        }
        return false;
    }

    private void beginClosing(ServerLevel level) {
        this.entityData.set(DATA_CLOSING, CLOSING_TICKS);
        // The charge flag is cleared at once, so isSealed and canBeCollidedWith report true from
        // the first tick of closing.
        this.entityData.set(DATA_CHARGED, false);
        level.playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.RESPAWN_ANCHOR_DEPLETE,
                SoundSource.BLOCKS, 0.7f, 0.55f);
        level.playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.END_PORTAL_FRAME_FILL,
                SoundSource.BLOCKS, 0.5f, 0.6f);
        ArcaneCodex.LOGGER.debug("Rift at {} closed by a rune", this.blockPosition());
    }

    /** Small threshold centred on the portal — only entities inside here get carried over. */
    public AABB mouth() {
        return new AABB(this.getX() - 0.7, this.getY() - 1.3, this.getZ() - 0.7,
                this.getX() + 0.7, this.getY() + 1.3, this.getZ() + 0.7);
    }

    private void tickTeleports(ServerLevel level, ServerLevel target) {
        // Each tick carries over at most one entity, because a transit uses up the single stored
        // destination.
        for (Entity entity : level.getEntities(this, this.mouth(), e -> !e.isRemoved())) {
            if (this.recentlyUsed.containsKey(entity.getUUID())) continue;
            // Riders and mounts are skipped, so a mounted stack is never split by teleporting one
            // part.
            if (entity.isPassenger() || entity.isVehicle()) continue;
            // Other rifts are skipped, so rifts never carry each other.
            if (entity instanceof RiftEntity) continue;

            if (!this.teleport(target, entity)) continue;

            this.recentlyUsed.put(entity.getUUID(), ENTITY_COOLDOWN);
            this.onUsed(level);
            return;
        }
    }

    private boolean teleport(ServerLevel target, Entity entity) {
        BlockPos destination = this.chamber.peekFirst();
        if (destination == null) return false;

        // Load the destination chunk so the landing check reads real blocks. If the spot is
        // not safe, try clearing the arrival area; if it is still unsafe, drop the spot.
        target.getChunkSource().addRegionTicket(TicketType.PORTAL, new ChunkPos(destination), 3, destination);
        if (!RiftDestination.isSafe(target, destination)) {
            RiftDestination.clearArrival(target, destination);
            if (!RiftDestination.isSafe(target, destination)) {
                // The chamber empties here without onUsed, so no transit is counted for an
                // unstable rift and rollDelay is left unchanged.
                this.chamber.pollFirst(); // prune the unusable spot and let the chamber recharge
                return false;
            }
        }

        // The spot is removed before moving the entity, so each destination serves exactly one
        // transit.
        this.chamber.pollFirst();

        this.level().playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.PORTAL_TRAVEL,
                SoundSource.BLOCKS, 0.7f, 1.0f);
        entity.teleportTo(target, destination.getX() + 0.5, destination.getY(), destination.getZ() + 0.5,
                Set.of(), entity.getYRot(), entity.getXRot());
        target.playSound(null, destination, SoundEvents.PORTAL_TRAVEL, SoundSource.BLOCKS, 0.6f, 1.1f);
        // Fall distance built up before entering is not carried into the landing.
        entity.resetFallDistance();
        return true;
    }

    /** Called after each transit: start recharge and count down the uses of an unstable rift. */
    private void onUsed(ServerLevel level) {
        // An unstable rift closes on its last use instead of recharging; with UNSTABLE_USES 8, the
        // eighth transit closes it.
        if (this.unstable && this.usesRemaining > 0) {
            this.usesRemaining--;
            if (this.usesRemaining <= 0) {
                this.beginClosing(level);
                return;
            }
        }
        this.rollDelay = this.unstable ? UNSTABLE_ROLL_DELAY : MIN_RECHARGE_TICKS;
        // Kept at least 1 so the progress division never sees 0.
        this.rollDelayTotal = Math.max(1, this.rollDelay);
        this.entityData.set(DATA_CHARGED, false);
        this.entityData.set(DATA_RECHARGE_PROGRESS, 0f);
    }

    /** Seed a destination known up front. */
    public void prime(BlockPos destination) {
        // The chamber is charged at once, with no roll; the next tick recomputes DATA_CHARGED from
        // the chamber.
        this.chamber.addLast(destination);
        this.entityData.set(DATA_CHARGED, true);
    }

    // ---------------------------------------------------------------------
    // Persistence
    // ---------------------------------------------------------------------

    @Override
    protected void readAdditionalSaveData(@NotNull CompoundTag tag) {
        this.targetDimension = ResourceKey.create(Registries.DIMENSION,
                ResourceLocation.parse(tag.getString("TargetDimension")));
        this.entityData.set(DATA_DIMENSION, this.targetDimension.location().toString());
        this.entityData.set(DATA_FACING, tag.getFloat("Facing"));
        this.owner = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
        this.unstable = tag.getBoolean("Unstable");
        this.usesRemaining = tag.contains("UsesRemaining") ? tag.getInt("UsesRemaining") : -1;

        this.chamber.clear();
        for (long packed : tag.getLongArray("Chamber")) {
            this.chamber.addLast(BlockPos.of(packed));
        }
        this.entityData.set(DATA_CHARGED, !this.chamber.isEmpty());

        // A roll in flight is not saved (pendingRoll is transient), so after loading, rolling
        // starts again at once with no delay.
        this.rollDelay = 0; // resume rolling on the next tick
        // Saves without CreatedAt count as already fully open (no open ramp).
        this.createdAtGameTime = tag.contains("CreatedAt")
                ? tag.getLong("CreatedAt")
                : this.level().getGameTime() - OPENING_TICKS;
    }

    @Override
    protected void addAdditionalSaveData(@NotNull CompoundTag tag) {
        tag.putString("TargetDimension", this.targetDimension.location().toString());
        tag.putFloat("Facing", this.entityData.get(DATA_FACING));
        if (this.owner != null) {
            tag.putUUID("Owner", this.owner);
        }
        tag.putBoolean("Unstable", this.unstable);
        tag.putInt("UsesRemaining", this.usesRemaining);
        tag.putLongArray("Chamber", this.chamber.stream().mapToLong(BlockPos::asLong).toArray());
        tag.putLong("CreatedAt", this.createdAtGameTime);
    }

    // Rifts are saved with the world.
    @Override
    public boolean shouldBeSaved() {
        return true;
    }

    @Override
    @NotNull
    public AABB getBoundingBoxForCulling() {
        // Wider than the mouth, so the rift still renders when only its nearby particles are on
        // screen.
        return this.mouth().inflate(2.0);
    }
}
