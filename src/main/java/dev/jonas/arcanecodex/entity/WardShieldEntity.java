package dev.jonas.arcanecodex.entity;

import dev.jonas.arcanecodex.registry.ACEntities;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * A short-lived shield struck onto the world where a Warded mage was just
 * hit, oriented toward the source of the blow. Cosmetic only: no physics,
 * not pickable, never saved, and it discards itself after {@link #LIFE} ticks.
 *
 * <p>Rendered as a shell hexagon plus an expanding core ripple by
 * {@link dev.jonas.arcanecodex.client.WardShieldRenderer}. The orientation
 * comes from the standard entity rotation in world space — the shield stays
 * where it was struck, never glued to the player.
 *
 * <p>Synced state is just size, force, and the breaking flag.
 */
public class WardShieldEntity extends Entity {

    /**
     * Synced so the client renderer sees the size, force and breaking flag chosen on the server.
     */
    private static final EntityDataAccessor<Float> DATA_SIZE =
            SynchedEntityData.defineId(WardShieldEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_FORCE =
            SynchedEntityData.defineId(WardShieldEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Boolean> DATA_BREAKING =
            SynchedEntityData.defineId(WardShieldEntity.class, EntityDataSerializers.BOOLEAN);

    /** Total life in ticks. Short: the entity catches the blow, it is not a barrier. */
    public static final int LIFE = 14;

    public WardShieldEntity(EntityType<? extends WardShieldEntity> type, Level level) {
        super(type, level);
        // No collision or movement. noCulling keeps it drawn even when its small bounding box
        // falls outside the view while the hexagon is still visible.
        this.noPhysics = true;
        this.noCulling = true;
    }

    /**
     * Orient the shield at the impact. {@code yaw}/{@code pitch} in degrees
     * describe the direction the shield faces (toward the source).
     * {@code size} is the radius in blocks, {@code force} 0..1 scales the kick.
     */
    public WardShieldEntity(Level level, Vec3 at, float yaw, float pitch,
                            float size, float force, boolean breaking) {
        this(ACEntities.WARD_SHIELD.get(), level);
        this.setPos(at);
        this.setYRot(yaw);
        this.setXRot(pitch);
        // Previous rotation is set equal to the current one, so the first frame does not
        // interpolate from zero.
        this.yRotO = yaw;
        this.xRotO = pitch;
        // Set before the entity is added to the level, so clients receive these values and not the
        // defaults.
        this.entityData.set(DATA_SIZE, size);
        this.entityData.set(DATA_FORCE, force);
        this.entityData.set(DATA_BREAKING, breaking);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // Defaults apply to an entity created through the type factory alone, until synced values
        // arrive.
        builder.define(DATA_SIZE, 1.0f);
        builder.define(DATA_FORCE, 0.5f);
        builder.define(DATA_BREAKING, false);
    }

    // region Synced state ------------------------------------------------------------------------

    public float size() {
        return this.entityData.get(DATA_SIZE);
    }

    public float force() {
        return this.entityData.get(DATA_FORCE);
    }

    public boolean breaking() {
        return this.entityData.get(DATA_BREAKING);
    }

    /** 0..1 across the entity's short life, for the renderer's snap-and-fade. */
    public float progress(float partialTick) {
        // Example: tickCount 7 with partial 0 gives 0.5. The clamp holds it at 1 through the final
        // tick before discard.
        return Math.min(1.0f, (this.tickCount + partialTick) / LIFE);
    }

    // endregion Synced state ---------------------------------------------------------------------

    // region Tick --------------------------------------------------------------------------------

    @Override
    public void tick() {
        super.tick();
        // Discards on tick 15, so the renderer reaches progress 1 before the entity goes.
        if (this.tickCount > LIFE) {
            this.discard();
        }
    }

    /** Never written to disk — the shield only lives for its brief effect. */
    @Override
    public boolean shouldBeSaved() {
        // Never saved, so a shield loaded with a chunk can never reappear.
        return false;
    }

    @Override
    public boolean isPickable() {
        // Not pickable, so it never blocks clicks or the crosshair.
        return false;
    }

    // endregion Tick -----------------------------------------------------------------------------

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // Synced data only; a shield that saved itself would reappear next session.
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        // Nothing to persist.
    }
}
