/*
 * A non-colliding display entity that follows one force dome by UUID. Each server tick looks the
 * dome up, copies its integrity and radius into synced data, and starts a shatter countdown when
 * the dome shatters or vanishes after having been seen; the countdown ends in an impact effect and
 * removal. Clients only read the synced values, deriving a hit flash from integrity drops and a
 * shatter fraction for rendering. The dome id and focus item persist in save data, while the
 * seen-dome flag and wait counter do not.
 */
package dev.jonas.arcanecodex.entity;

import dev.jonas.arcanecodex.registry.ACEntities;
import dev.jonas.arcanecodex.util.VfxImpact;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;

/**
 * The crystal placed at a force dome's position.
 *
 * <p>It exists purely as a <em>reflection</em> of the {@link ForceDomeEntity}
 * that shares its {@link #domeId}: it mirrors the dome's integrity and radius
 * every tick, and when the dome shatters or disappears the crystal shatters
 * with it. If the dome is never found, the crystal discards itself.
 */
public class ForceDomeCrystalEntity extends Entity {

    private static final EntityDataAccessor<Float> DATA_INTEGRITY =
            SynchedEntityData.defineId(ForceDomeCrystalEntity.class, EntityDataSerializers.FLOAT);
    /**
     * Remaining shatter ticks; 0 means not shattering, and both isShattering and shatterProgress
     * read this one value.
     */
    private static final EntityDataAccessor<Integer> DATA_SHATTERING =
            SynchedEntityData.defineId(ForceDomeCrystalEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Float> DATA_DOME_RADIUS =
            SynchedEntityData.defineId(ForceDomeCrystalEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<ItemStack> DATA_FOCUS =
            SynchedEntityData.defineId(ForceDomeCrystalEntity.class, EntityDataSerializers.ITEM_STACK);

    /** Ticks the shatter animation plays before the crystal discards itself. */
    public static final int SHATTER_TICKS = 20;

    /**
     * Server ticks spent failing to find a dome that was never seen before the crystal discards
     * itself.
     */
    private static final int DOME_WAIT_TICKS = 60;

    private UUID domeId;
    /**
     * Ticks of hit flash left, set to 6 on an integrity drop and counted down every tick on both
     * sides.
     */
    private int hitFlash;
    /**
     * Starts at 1 so the first observed drop below 0.999 already triggers a flash.
     */
    private float lastIntegrity = 1f;
    private boolean foundDomeOnce;
    private int ticksWaitingForDome;

    public ForceDomeCrystalEntity(EntityType<? extends ForceDomeCrystalEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    /**
     * The box is rebuilt after setPos because refreshBoundingBox derives it from the current
     * position.
     */
    public ForceDomeCrystalEntity(Level level, Vec3 at, UUID domeId, ItemStack focus) {
        this(ACEntities.FORCE_DOME_CRYSTAL.get(), level);
        setPos(at);
        this.domeId = domeId;
        this.entityData.set(DATA_FOCUS, focus.copyWithCount(1));
        refreshBoundingBox();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_INTEGRITY, 1f);
        builder.define(DATA_SHATTERING, 0);
        builder.define(DATA_DOME_RADIUS, 0f);
        builder.define(DATA_FOCUS, ItemStack.EMPTY);
    }

    /** A single-count copy of the focus item this crystal was created with. */
    public ItemStack focusStack() {
        return entityData.get(DATA_FOCUS);
    }

    public float domeRadius() {
        return entityData.get(DATA_DOME_RADIUS);
    }

    public float integrity() {
        return entityData.get(DATA_INTEGRITY);
    }

    public boolean isShattering() {
        return entityData.get(DATA_SHATTERING) > 0;
    }

    /** 0 when not shattering, rising to 1 over {@link #SHATTER_TICKS}. */
    public float shatterProgress(float partialTick) {
        int t = entityData.get(DATA_SHATTERING);
        if (t <= 0) return 0f;
        // Example: with t = 20 and partialTick 0 this gives 0; with t = 10 and partialTick 0.5 it
        // gives (20 - 10 + 0.5) / 20 = 0.525; the min clamps late partial ticks to 1.
        return Math.min(1f, (SHATTER_TICKS - t + partialTick) / SHATTER_TICKS);
    }

    public float hitFlash(float partialTick) {
        // Example: hitFlash 6 at partialTick 0 gives 1, hitFlash 3 at 0.5 gives about 0.42, and 0
        // is clamped to 0.
        return Math.max(0f, (hitFlash - partialTick) / 6f);
    }

    @Override public boolean isPickable() { return false; }
    @Override public boolean isPushable() { return false; }
    /**
     * Damage can never remove the crystal; its lifetime is driven only by the dome and the wait
     * limit.
     */
    @Override public boolean isInvulnerableTo(@NotNull DamageSource source) { return true; }
    @Override public boolean hurt(@NotNull DamageSource source, float amount) { return false; }

    @Override
    public void tick() {
        super.tick();
        if (hitFlash > 0) hitFlash--;
        if (level().isClientSide) {
            float syncedIntegrity = integrity();
            // The client detects hits itself by comparing synced integrity with the last seen
            // value; the 0.001 margin ignores tiny float differences.
            if (syncedIntegrity < lastIntegrity - 0.001f) hitFlash = 6;
            lastIntegrity = syncedIntegrity;
            return;
        }

        // A crystal with no dome id cannot track anything, so it is removed at once.
        if (!(level() instanceof ServerLevel serverLevel) || domeId == null) {
            discard();
            return;
        }

        int shattering = entityData.get(DATA_SHATTERING);
        // While counting down the dome is no longer consulted; when the count reaches zero the
        // impact plays and the crystal is removed.
        if (shattering > 0) {
            entityData.set(DATA_SHATTERING, shattering - 1);
            if (shattering - 1 <= 0) {
                VfxImpact.forceImpact(level(), position(), 1.1f, 26);
                discard();
            }
            return;
        }

        Entity dome = serverLevel.getEntity(domeId);
        if (dome instanceof ForceDomeEntity domeEntity && !dome.isRemoved()) {
            foundDomeOnce = true;
            float integrity = domeEntity.integrity();
            entityData.set(DATA_INTEGRITY, integrity);
            entityData.set(DATA_DOME_RADIUS, domeEntity.radius());
            // The dome's final integrity and radius are synced before shattering starts, and the
            // return skips the flash check.
            if (domeEntity.isShattering()) {
                beginShatter();
                return;
            }
            if (integrity < lastIntegrity - 0.001f) hitFlash = 6;
            lastIntegrity = integrity;
            return;
        }

        // The dome is gone: shatter only if we actually saw it first,
        // otherwise give up quietly after waiting a while.
        if (foundDomeOnce) {
            beginShatter();
        } else if (++ticksWaitingForDome > DOME_WAIT_TICKS) {
            discard();
        }
    }

    private void beginShatter() {
        entityData.set(DATA_SHATTERING, SHATTER_TICKS);
        level().playSound(null, getX(), getY(), getZ(), SoundEvents.GLASS_BREAK,
                SoundSource.BLOCKS, 0.8f, 1.3f);
    }

    private void refreshBoundingBox() {
        // A 0.6-wide box reaching 0.3 below and 0.5 above the position.
        this.setBoundingBox(new AABB(getX() - 0.3, getY() - 0.3, getZ() - 0.3,
                getX() + 0.3, getY() + 0.5, getZ() + 0.3));
    }

    @Override
    public @NotNull AABB getBoundingBoxForCulling() {
        // Widened by 1 on every side so rendering is not culled while effects extend past the
        // small box.
        return getBoundingBox().inflate(1.0);
    }

    @Override protected void doWaterSplashEffect() {}

    @Override
    protected void readAdditionalSaveData(@NotNull CompoundTag tag) {
        // Without a Dome key the id becomes null and the next server tick discards the crystal.
        this.domeId = tag.hasUUID("Dome") ? tag.getUUID("Dome") : null;
        if (tag.contains("Focus")) {
            // A focus entry that fails to parse becomes an empty stack.
            entityData.set(DATA_FOCUS, ItemStack.parse(this.registryAccess(), tag.getCompound("Focus"))
                    .orElse(ItemStack.EMPTY));
        }
    }

    @Override
    protected void addAdditionalSaveData(@NotNull CompoundTag tag) {
        if (domeId != null) tag.putUUID("Dome", domeId);
        ItemStack focus = focusStack();
        if (!focus.isEmpty()) tag.put("Focus", focus.save(this.registryAccess()));
    }

    @Override
    public boolean shouldBeSaved() {
        return true;
    }
}
