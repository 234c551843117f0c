// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.world.entity;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SyncedDataHolder;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityTeleportEvent;
import org.jetbrains.annotations.Nullable;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

/**
 * Plain entity state: position (and last tick's), motion, rotations, a box from the type's
 * dimensions, tickCount, removal, synched data, persistent NBT and attachments. No physics
 * beyond adding motion to position in move().
 */
public class Entity implements SyncedDataHolder {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    protected final RandomSource random = RandomSource.create();
    protected final SynchedEntityData entityData;

    public int tickCount;
    public double xo, yo, zo;
    public double xOld, yOld, zOld;
    public float yRotO, xRotO;
    private Vec3 position = Vec3.ZERO;
    private BlockPos blockPosition = BlockPos.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot, xRot;
    private AABB bb = new AABB(0, 0, 0, 0, 0, 0);
    private EntityDimensions dimensions;
    private Pose pose = Pose.STANDING;
    private float eyeHeight;

    protected boolean onGround;
    public boolean horizontalCollision, verticalCollision;
    public boolean hurtMarked;
    public boolean noPhysics;
    public boolean noCulling;
    public boolean hasImpulse;
    public float fallDistance;
    public int invulnerableTime;
    protected boolean firstTick = true;
    protected boolean wasTouchingWater;

    private boolean noGravity, invisible, invulnerable, silent, shiftKeyDown;
    private int remainingFireTicks;
    private int ticksFrozen;
    private int airSupply = 300;
    @Nullable private Component customName;
    @Nullable private RemovalReason removalReason;
    @Nullable private Entity vehicle;
    private final Set<String> tags = new HashSet<>();
    private CompoundTag persistentData;
    private final Map<AttachmentType<?>, Object> attachments = new HashMap<>();

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.dimensions = type.getDimensions();
        this.eyeHeight = dimensions.eyeHeight();
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        this.defineSynchedData(builder);
        this.entityData = builder.build();
        this.setPos(0.0, 0.0, 0.0);
    }

    protected void defineSynchedData(SynchedEntityData.Builder builder) { }

    public SynchedEntityData getEntityData() { return entityData; }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) { }

    // --- identity ---

    public EntityType<?> getType() { return type; }
    public int getId() { return id; }
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public Level level() { return level; }
    public void setLevel(Level level) { this.level = level; }
    @Nullable public MinecraftServer getServer() { return level.getServer(); }
    public RandomSource getRandom() { return random; }
    public RegistryAccess registryAccess() { return level.registryAccess(); }
    public DamageSources damageSources() { return level.damageSources(); }

    // --- tick ---

    public void tick() { baseTick(); }

    /**
     * This only stores last tick's position and rotation, counts down invulnerableTime and burns
     * (1 damage every 20 ticks off the client). The game's version also checks water, lava,
     * freezing, portals and falling out of the world, and none of that happens here.
     */
    public void baseTick() {
        xo = position.x; yo = position.y; zo = position.z;
        xOld = xo; yOld = yo; zOld = zo;
        yRotO = yRot; xRotO = xRot;
        if (invulnerableTime > 0) invulnerableTime--;
        if (remainingFireTicks > 0 && !fireImmune()) {
            if (remainingFireTicks % 20 == 0 && !level.isClientSide) hurt(damageSources().onFire(), 1.0F);
            remainingFireTicks--;
        } else if (remainingFireTicks > 0) {
            remainingFireTicks = Math.max(0, remainingFireTicks - 4);
        }
        firstTick = false;
    }

    // --- position, motion, rotation ---

    public Vec3 position() { return position; }
    public double getX() { return position.x; }
    public double getY() { return position.y; }
    public double getZ() { return position.z; }
    public double getX(double scale) { return position.x + getBbWidth() * scale; }
    public double getY(double scale) { return position.y + getBbHeight() * scale; }
    public double getZ(double scale) { return position.z + getBbWidth() * scale; }
    public BlockPos blockPosition() { return blockPosition; }
    public int getBlockX() { return blockPosition.getX(); }
    public int getBlockZ() { return blockPosition.getZ(); }
    /**
     * This is always the block 0.2 below the feet. The game first takes the block the entity is
     * actually standing on when there is one, so results can differ at block edges.
     */
    public BlockPos getOnPos() { return BlockPos.containing(position.x, position.y - 0.2, position.z); }
    public net.minecraft.world.level.ChunkPos chunkPosition() { return new net.minecraft.world.level.ChunkPos(blockPosition); }

    public void setPos(double x, double y, double z) { setPosRaw(x, y, z); setBoundingBox(makeBoundingBox()); }
    public void setPos(Vec3 pos) { setPos(pos.x, pos.y, pos.z); }

    public final void setPosRaw(double x, double y, double z) {
        if (position.x != x || position.y != y || position.z != z) {
            position = new Vec3(x, y, z);
            blockPosition = BlockPos.containing(x, y, z);
        }
    }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPosRaw(x, y, z);
        xo = x; yo = y; zo = z; xOld = x; yOld = y; zOld = z;
        setYRot(yRot); setXRot(xRot);
        yRotO = yRot; xRotO = xRot;
        setBoundingBox(makeBoundingBox());
    }

    public void moveTo(double x, double y, double z) { moveTo(x, y, z, getYRot(), getXRot()); }
    public void moveTo(Vec3 pos) { moveTo(pos.x, pos.y, pos.z); }
    public void moveTo(BlockPos pos, float yRot, float xRot) { moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yRot, xRot); }

    /** Adds the motion to the position; no collision. */
    public void move(MoverType type, Vec3 movement) {
        // onGround, the collision flags and fallDistance are left as they were, whereas the game's
        // move() sets them from the collision result.
        setPos(position.x + movement.x, position.y + movement.y, position.z + movement.z);
    }

    public void teleportTo(double x, double y, double z) {
        if (level instanceof ServerLevel) {
            moveTo(x, y, z, getYRot(), getXRot());
        }
    }

    /** Same level: moves. Another level: a copy (saved and loaded, same UUID) joins it and this one is removed, as the host does. */
    public boolean teleportTo(ServerLevel level, double x, double y, double z, Set<RelativeMovement> relative, float yRot, float xRot) {
        if (level == this.level) {
            moveTo(x, y, z, yRot, xRot);
            return true;
        }
        Entity copy = type.create(level);
        if (copy == null) return false;
        copy.restoreFrom(this);
        copy.moveTo(x, y, z, yRot, xRot);
        level.addFreshEntity(copy);
        setRemoved(RemovalReason.CHANGED_DIMENSION);
        return true;
    }

    public void restoreFrom(Entity other) {
        CompoundTag tag = other.saveWithoutId(new CompoundTag());
        load(tag);
    }

    /** Teleport that posts EntityTeleportEvent first (as ender teleports do). */
    public boolean randomTeleport(double x, double y, double z, boolean particles) {
        EntityTeleportEvent.EnderEntity event = new EntityTeleportEvent.EnderEntity(this, x, y, z);
        NeoForge.EVENT_BUS.post(event);
        if (event.isCanceled()) return false;
        teleportTo(event.getTargetX(), event.getTargetY(), event.getTargetZ());
        return true;
    }

    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 motion) { this.deltaMovement = motion; }
    public void setDeltaMovement(double x, double y, double z) { setDeltaMovement(new Vec3(x, y, z)); }
    public void push(double x, double y, double z) { setDeltaMovement(deltaMovement.add(x, y, z)); hasImpulse = true; }
    public void push(Vec3 v) { push(v.x, v.y, v.z); }

    public void push(Entity other) {
        if (isPassengerOfSameVehicle(other) || other.noPhysics || noPhysics) return;
        double dx = other.getX() - getX(), dz = other.getZ() - getZ();
        double max = Math.max(Math.abs(dx), Math.abs(dz));
        if (max >= 0.01) {
            max = Math.sqrt(max);
            dx /= max; dz /= max;
            double f = Math.min(1.0, 1.0 / max) * 0.05;
            dx *= f; dz *= f;
            if (!isVehicle() && isPushable()) push(-dx, 0.0, -dz);
            if (!other.isVehicle() && other.isPushable()) other.push(dx, 0.0, dz);
        }
    }

    /**
     * vehicle is private and never assigned in this class, so this check, isPassenger() and the
     * riding check in push(Entity) always see no vehicle. The game compares the root vehicles of
     * real passengers.
     */
    private boolean isPassengerOfSameVehicle(Entity other) { return vehicle != null && vehicle == other.vehicle; }
    public boolean isPassengerOfSameVehicleAs(Entity other) { return isPassengerOfSameVehicle(other); }
    public boolean canBeHitByProjectile() { return isAlive() && isPickable(); }

    public float getYRot() { return yRot; }
    public void setYRot(float yRot) { if (Float.isFinite(yRot)) this.yRot = yRot; }
    public float getXRot() { return xRot; }
    public void setXRot(float xRot) { if (Float.isFinite(xRot)) this.xRot = xRot; }
    public void setYHeadRot(float rot) { }
    public float getYRot(float partialTick) { return partialTick == 1.0F ? yRot : yRotO + (yRot - yRotO) * partialTick; }
    public float getXRot(float partialTick) { return partialTick == 1.0F ? xRot : xRotO + (xRot - xRotO) * partialTick; }
    public void setYBodyRot(float rot) { }
    public void setOldPosAndRot() { xo = getX(); yo = getY(); zo = getZ(); xOld = xo; yOld = yo; zOld = zo; yRotO = yRot; xRotO = xRot; }

    public void lookAt(EntityAnchorArgument.Anchor anchor, Vec3 target) {
        Vec3 from = anchor == EntityAnchorArgument.Anchor.EYES ? getEyePosition() : position;
        double dx = target.x - from.x, dy = target.y - from.y, dz = target.z - from.z;
        double h = Math.sqrt(dx * dx + dz * dz);
        setXRot(wrap((float) (-(Math.atan2(dy, h) * 180.0F / (float) Math.PI))));
        setYRot(wrap((float) (Math.atan2(dz, dx) * 180.0F / (float) Math.PI) - 90.0F));
        setYHeadRot(getYRot());
        xRotO = getXRot(); yRotO = getYRot();
    }

    protected static float wrap(float deg) { float f = deg % 360.0F; if (f >= 180.0F) f -= 360.0F; if (f < -180.0F) f += 360.0F; return f; }

    public Vec3 getLookAngle() { return getViewVector(1.0F); }
    public Vec3 getViewVector(float partialTick) { return calculateViewVector(getXRot(partialTick), getYRot(partialTick)); }

    protected final Vec3 calculateViewVector(float xRot, float yRot) {
        float pitch = xRot * (float) (Math.PI / 180.0), yaw = -yRot * (float) (Math.PI / 180.0);
        float cosYaw = (float) Math.cos(yaw), sinYaw = (float) Math.sin(yaw), cosPitch = (float) Math.cos(pitch), sinPitch = (float) Math.sin(pitch);
        return new Vec3(sinYaw * cosPitch, -sinPitch, cosYaw * cosPitch);
    }

    public Direction getDirection() { return Direction.fromYRot(getYRot()); }

    public Vec3 getPosition(float partialTick) {
        return new Vec3(xo + (getX() - xo) * partialTick, yo + (getY() - yo) * partialTick, zo + (getZ() - zo) * partialTick);
    }

    // --- size and box ---

    public AABB getBoundingBox() { return bb; }
    public void setBoundingBox(AABB box) { this.bb = box; }
    protected AABB makeBoundingBox() { return dimensions.makeBoundingBox(position); }
    public AABB getBoundingBoxForCulling() { return getBoundingBox(); }
    /**
     * This is always true, where the game compares the distance with a range built from the box
     * size and the view scale.
     */
    public boolean shouldRenderAtSqrDistance(double distance) { return true; }
    public float getBbWidth() { return dimensions.width(); }
    public float getBbHeight() { return dimensions.height(); }
    public EntityDimensions getDimensions(Pose pose) { return getDefaultDimensions(pose); }
    protected EntityDimensions getDefaultDimensions(Pose pose) { return type.getDimensions(); }
    public Pose getPose() { return pose; }
    public void setPose(Pose pose) { this.pose = pose; }

    public void refreshDimensions() {
        EntityDimensions next = getDimensions(getPose());
        this.dimensions = next;
        this.eyeHeight = next.eyeHeight();
        setBoundingBox(makeBoundingBox());
    }

    public float getEyeHeight() { return eyeHeight; }
    public float getEyeHeight(Pose pose) { return getDimensions(pose).eyeHeight(); }
    public double getEyeY() { return position.y + eyeHeight; }
    public Vec3 getEyePosition() { return new Vec3(getX(), getEyeY(), getZ()); }
    public Vec3 getEyePosition(float partialTick) {
        double x = xo + (getX() - xo) * partialTick, y = yo + (getY() - yo) * partialTick + eyeHeight, z = zo + (getZ() - zo) * partialTick;
        return new Vec3(x, y, z);
    }

    // --- distances ---

    public float distanceTo(Entity other) { return (float) Math.sqrt(distanceToSqr(other)); }
    public double distanceToSqr(Entity other) { return distanceToSqr(other.position()); }
    public double distanceToSqr(Vec3 pos) { return position.distanceToSqr(pos); }
    public double distanceToSqr(double x, double y, double z) { return position.distanceToSqr(x, y, z); }
    public boolean closerThan(Entity other, double dist) { return distanceToSqr(other) < dist * dist; }

    // --- flags ---

    public boolean onGround() { return onGround; }
    public void setOnGround(boolean onGround) { this.onGround = onGround; }
    public boolean isNoGravity() { return noGravity; }
    public void setNoGravity(boolean noGravity) { this.noGravity = noGravity; }
    protected double getDefaultGravity() { return 0.0; }
    public final double getGravity() { return isNoGravity() ? 0.0 : getDefaultGravity(); }
    protected void applyGravity() { double g = getGravity(); if (g != 0.0) setDeltaMovement(deltaMovement.add(0.0, -g, 0.0)); }
    public boolean isInvisible() { return invisible; }
    public void setInvisible(boolean invisible) { this.invisible = invisible; }
    public boolean isInvulnerable() { return invulnerable; }
    public void setInvulnerable(boolean invulnerable) { this.invulnerable = invulnerable; }
    public boolean isSilent() { return silent; }
    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean down) { this.shiftKeyDown = down; }
    public boolean isSpectator() { return false; }
    public boolean isAlive() { return !isRemoved(); }
    public boolean isPickable() { return false; }
    public boolean isPushable() { return false; }
    public boolean canBeCollidedWith() { return false; }
    public boolean isAttackable() { return true; }
    public boolean shouldBeSaved() { return removalReason == null || removalReason.shouldSave(); }
    public boolean fireImmune() { return type.fireImmune(); }
    /**
     * This returns wasTouchingWater, which nothing in this class updates, while the game refreshes
     * it from the water around the entity every tick.
     */
    public boolean isInWater() { return wasTouchingWater; }
    /**
     * This is always false, where the game reads the lava fluid height at the entity.
     */
    public boolean isInLava() { return false; }
    public boolean isInWaterOrRain() { return isInWater() || isInRain(); }
    /**
     * Only the block at the feet is checked; the game also checks the block at the top of the box.
     */
    public boolean isInRain() { return level.isRainingAt(blockPosition); }
    protected void doWaterSplashEffect() { }
    public boolean ignoreExplosion(Explosion explosion) { return false; }
    /**
     * The game also treats fire damage on fire-immune entities and fall damage on fall-immune
     * types as blocked. This stub does not, so such sources pass here.
     */
    public boolean isInvulnerableTo(DamageSource source) {
        return isRemoved() || invulnerable && !source.is(net.minecraft.tags.DamageTypeTags.BYPASSES_INVULNERABILITY) && !source.isCreativePlayer();
    }
    public boolean isAlliedTo(Entity other) { return false; }
    public boolean causeFallDamage(float distance, float multiplier, DamageSource source) { return false; }
    protected void checkFallDamage(double y, boolean onGround, BlockState state, BlockPos pos) {
        if (onGround) { if (fallDistance > 0.0F) causeFallDamage(fallDistance, 1.0F, damageSources().fall()); resetFallDistance(); }
        else if (y < 0.0) fallDistance -= (float) y;
    }
    public void resetFallDistance() { fallDistance = 0.0F; }
    protected void playStepSound(BlockPos pos, BlockState state) { }
    protected float getSoundVolume() { return 1.0F; }

    // --- fire and freezing ---

    public void igniteForTicks(int ticks) { if (remainingFireTicks < ticks) setRemainingFireTicks(ticks); }
    public void igniteForSeconds(float seconds) { igniteForTicks((int) (seconds * 20.0F)); }
    public int getRemainingFireTicks() { return remainingFireTicks; }
    public void setRemainingFireTicks(int ticks) { this.remainingFireTicks = ticks; }
    public void clearFire() { setRemainingFireTicks(0); }
    public boolean isOnFire() { return !fireImmune() && remainingFireTicks > 0; }
    public int getTicksFrozen() { return ticksFrozen; }
    public void setTicksFrozen(int ticks) { this.ticksFrozen = ticks; }
    public int getTicksRequiredToFreeze() { return 140; }
    public boolean isFullyFrozen() { return ticksFrozen >= getTicksRequiredToFreeze(); }
    public int getAirSupply() { return airSupply; }
    public void setAirSupply(int air) { this.airSupply = air; }

    // --- damage and interaction ---

    public boolean hurt(DamageSource source, float amount) { return !isInvulnerableTo(source) && false; }
    public void kill() { remove(RemovalReason.KILLED); }
    public InteractionResult interact(Player player, InteractionHand hand) { return InteractionResult.PASS; }
    public void handleEntityEvent(byte id) { }
    public void handleDamageEvent(DamageSource source) { }
    public void thunderHit(ServerLevel level, LightningBolt bolt) { igniteForSeconds(8.0F); hurt(damageSources().lightningBolt(), bolt.getDamage()); }

    // --- sounds (do nothing but keep the calls) ---

    public void playSound(SoundEvent sound, float volume, float pitch) {
        if (!isSilent()) level.playSound(null, getX(), getY(), getZ(), sound, getSoundSource(), volume, pitch);
    }
    public void playSound(SoundEvent sound) { playSound(sound, 1.0F, 1.0F); }
    public SoundSource getSoundSource() { return SoundSource.NEUTRAL; }

    // --- drops ---

    @Nullable public ItemEntity spawnAtLocation(ItemLike item) { return spawnAtLocation(new ItemStack(item), 0.0F); }
    @Nullable public ItemEntity spawnAtLocation(ItemLike item, int yOffset) { return spawnAtLocation(new ItemStack(item), yOffset); }
    @Nullable public ItemEntity spawnAtLocation(ItemStack stack) { return spawnAtLocation(stack, 0.0F); }

    @Nullable
    public ItemEntity spawnAtLocation(ItemStack stack, float yOffset) {
        if (stack.isEmpty() || level.isClientSide) return null;
        ItemEntity item = new ItemEntity(level, getX(), getY() + yOffset, getZ(), stack);
        item.setDefaultPickUpDelay();
        if (captureDrops() != null) captureDrops().add(item);
        else level.addFreshEntity(item);
        return item;
    }

    @Nullable private java.util.Collection<ItemEntity> capturedDrops;
    @Nullable public java.util.Collection<ItemEntity> captureDrops() { return capturedDrops; }
    @Nullable public java.util.Collection<ItemEntity> captureDrops(@Nullable java.util.Collection<ItemEntity> value) {
        java.util.Collection<ItemEntity> old = capturedDrops;
        capturedDrops = value;
        return old;
    }

    // --- removal ---

    public void remove(RemovalReason reason) { setRemoved(reason); }
    public void discard() { remove(RemovalReason.DISCARDED); }
    public void setRemoved(RemovalReason reason) { if (removalReason == null) removalReason = reason; onRemovedFromLevel(); }
    public void onRemovedFromLevel() { }
    public boolean isRemoved() { return removalReason != null; }
    @Nullable public RemovalReason getRemovalReason() { return removalReason; }
    public void startSeenByPlayer(ServerPlayer player) { }
    public void stopSeenByPlayer(ServerPlayer player) { }

    // --- riding ---

    public boolean isPassenger() { return vehicle != null; }
    public boolean isVehicle() { return false; }

    // --- names ---

    public Component getName() { return customName != null ? customName : getTypeName(); }
    protected Component getTypeName() { return type.getDescription(); }
    public Component getDisplayName() { return getName(); }
    public boolean hasCustomName() { return customName != null; }
    public void setCustomName(@Nullable Component name) { this.customName = name; }
    public Set<String> getTags() { return tags; }
    public boolean addTag(String tag) { return tags.add(tag); }

    // --- saving ---

    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    protected void addAdditionalSaveData(CompoundTag tag) { }
    protected void readAdditionalSaveData(CompoundTag tag) { }

    /**
     * Position, motion and rotation go under separate keys (PosX, MotionX, Yaw and so on), where
     * the game writes Pos, Motion and Rotation lists. Air, tags, custom name, silence and
     * attachments are left out, so only load() here reads this back, and a copy made through
     * restoreFrom loses those values.
     */
    public CompoundTag saveWithoutId(CompoundTag tag) {
        tag.putDouble("PosX", getX()); tag.putDouble("PosY", getY()); tag.putDouble("PosZ", getZ());
        tag.putDouble("MotionX", deltaMovement.x); tag.putDouble("MotionY", deltaMovement.y); tag.putDouble("MotionZ", deltaMovement.z);
        tag.putFloat("Yaw", getYRot()); tag.putFloat("Pitch", getXRot());
        tag.putFloat("FallDistance", fallDistance);
        tag.putShort("Fire", (short) remainingFireTicks);
        tag.putBoolean("OnGround", onGround);
        tag.putBoolean("Invulnerable", invulnerable);
        tag.putUUID("UUID", uuid);
        if (noGravity) tag.putBoolean("NoGravity", true);
        if (invisible) tag.putBoolean("Invisible", true);
        if (ticksFrozen > 0) tag.putInt("TicksFrozen", ticksFrozen);
        if (persistentData != null) tag.put("NeoForgeData", persistentData.copy());
        addAdditionalSaveData(tag);
        return tag;
    }

    public boolean save(CompoundTag tag) {
        if (isRemoved() && !shouldBeSaved()) return false;
        tag.putString("id", String.valueOf(EntityType.getKey(type)));
        saveWithoutId(tag);
        return true;
    }

    public void load(CompoundTag tag) {
        setPos(tag.getDouble("PosX"), tag.getDouble("PosY"), tag.getDouble("PosZ"));
        setDeltaMovement(tag.getDouble("MotionX"), tag.getDouble("MotionY"), tag.getDouble("MotionZ"));
        setYRot(tag.getFloat("Yaw")); setXRot(tag.getFloat("Pitch"));
        setOldPosAndRot();
        fallDistance = tag.getFloat("FallDistance");
        remainingFireTicks = tag.getShort("Fire");
        onGround = tag.getBoolean("OnGround");
        invulnerable = tag.getBoolean("Invulnerable");
        if (tag.hasUUID("UUID")) uuid = tag.getUUID("UUID");
        noGravity = tag.getBoolean("NoGravity");
        invisible = tag.getBoolean("Invisible");
        ticksFrozen = tag.getInt("TicksFrozen");
        if (tag.contains("NeoForgeData")) persistentData = tag.getCompound("NeoForgeData").copy();
        readAdditionalSaveData(tag);
    }

    // --- attachments ---

    @SuppressWarnings("unchecked")
    public <T> T getData(AttachmentType<T> type) {
        return (T) attachments.computeIfAbsent(type, t -> type.defaultValue());
    }

    public <T> T getData(Supplier<AttachmentType<T>> type) { return getData(type.get()); }

    @SuppressWarnings("unchecked")
    @Nullable
    public <T> T setData(AttachmentType<T> type, T data) { return (T) attachments.put(type, data); }

    @Nullable
    public <T> T setData(Supplier<AttachmentType<T>> type, T data) { return setData(type.get(), data); }

    public boolean hasData(AttachmentType<?> type) { return attachments.containsKey(type); }

    public <T> boolean hasData(Supplier<AttachmentType<T>> type) { return hasData(type.get()); }

    @SuppressWarnings("unchecked")
    @Nullable
    public <T> T removeData(AttachmentType<T> type) { return (T) attachments.remove(type); }

    @Nullable
    public <T> T removeData(Supplier<AttachmentType<T>> type) { return removeData(type.get()); }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "['" + getName().getString() + "'/" + id + ", x=" + getX() + ", y=" + getY() + ", z=" + getZ() + "]";
    }

    public enum RemovalReason {
        KILLED(true, false), DISCARDED(true, false), UNLOADED_TO_CHUNK(false, true), UNLOADED_WITH_PLAYER(false, false), CHANGED_DIMENSION(false, false);

        private final boolean destroy;
        private final boolean save;

        RemovalReason(boolean destroy, boolean save) { this.destroy = destroy; this.save = save; }

        public boolean shouldSave() { return save; }
    }
}
