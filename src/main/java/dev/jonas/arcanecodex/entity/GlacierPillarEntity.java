/*
 * A motionless, collidable entity placed at a point that other entities bump into but cannot push,
 * pick or attack. It removes itself after a set number of ticks. `raise` creates it on the server
 * with that lifetime, and the spawn data carries the lifetime so the client copy expires on the
 * same tick count. It is never saved, so a reload does not bring it back.
 */
package dev.jonas.arcanecodex.entity;

import dev.jonas.arcanecodex.registry.ACEntities;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.entity.IEntityWithComplexSpawn;

import org.jetbrains.annotations.NotNull;

/** A short-lived, collidable ice pillar that removes itself once its lifetime runs out. */
public class GlacierPillarEntity extends Entity implements IEntityWithComplexSpawn {
    /**
     * This default is used only when the entity is built from its type without going through
     * `raise`.
     */
    private int life = 80;

    public GlacierPillarEntity(EntityType<? extends GlacierPillarEntity> type, Level level) {
        super(type, level);
        // `noPhysics` keeps the pillar from moving or colliding with blocks.
        this.noPhysics = true;
    }

    /** Raise a crystal pillar rooted at {@code base}, living for {@code life} ticks. */
    public static void raise(Level level, Vec3 base, int life) {
        if (level.isClientSide) return; // spawned on the server only
        GlacierPillarEntity pillar = new GlacierPillarEntity(ACEntities.GLACIER_PILLAR.get(), level);
        // The lifetime must be set before the entity is added, so the spawn data written to
        // clients carries it.
        pillar.life = life;
        pillar.setPos(base.x, base.y, base.z);
        level.addFreshEntity(pillar);
    }

    @Override
    public void tick() {
        super.tick();
        // Runs on both sides; with a life of 80, the pillar is removed on tick 81.
        if (tickCount > life) discard();
    }

    /**
     * Collidable so it blocks movement, but it cannot be pushed, targeted by the crosshair or
     * attacked.
     */
    @Override public boolean canBeCollidedWith() { return true; }
    @Override public boolean isPushable() { return false; }
    @Override public boolean isPickable() { return false; }
    @Override public boolean isAttackable() { return false; }
    @Override protected void defineSynchedData(SynchedEntityData.@NotNull Builder builder) {}

    @Override
    public void writeSpawnData(RegistryFriendlyByteBuf buf) {
        // This must stay in step with `readSpawnData`, which reads the same single varint.
        buf.writeVarInt(life);
    }

    @Override
    public void readSpawnData(RegistryFriendlyByteBuf buf) {
        life = buf.readVarInt();
    }

    @Override protected void readAdditionalSaveData(@NotNull CompoundTag tag) {}
    @Override protected void addAdditionalSaveData(@NotNull CompoundTag tag) {}

    @Override
    public boolean shouldBeSaved() {
        // Paired with the empty save hooks, so no pillar outlives a chunk unload or reload.
        return false;
    }
}
