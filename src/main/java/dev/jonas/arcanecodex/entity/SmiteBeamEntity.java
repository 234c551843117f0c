/*
 * Draws a short-lived, purely visual light column. `strike` spawns it on the server with a height,
 * lifetime and colour; these three values reach clients only through the spawn packet and are
 * never synced or saved. The server removes the beam once `tickCount` passes its life. Clients
 * shape the column with `widthAt` and read it through `beamHeight` and `color`.
 */
package dev.jonas.arcanecodex.entity;

import dev.jonas.arcanecodex.registry.ACEntities;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.entity.IEntityWithComplexSpawn;

import org.jetbrains.annotations.NotNull;

/**
 * A visual-only beam column for the Smite.
 *
 * Height, life and color ride the spawn packet ({@link IEntityWithComplexSpawn}) and
 * are never persisted.
 */
public class SmiteBeamEntity extends Entity implements IEntityWithComplexSpawn {
    /**
     * Fallback values, used only when a beam is created without `strike`.
     */
    private int height = 28;
    private int life = 12;    // ticks alive
    private int color = 0xFFE68C;   // star-white gold

    public SmiteBeamEntity(EntityType<? extends SmiteBeamEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
        // Drawing is not skipped when the small bounding box is out of view, so the tall column
        // stays visible.
        this.noCulling = true;
    }

    public static void strike(Level level, Vec3 at, int height, int life, int rgb) {
        // Beams are only created server-side; clients receive them through the spawn packet.
        if (level.isClientSide) return;
        SmiteBeamEntity beam = new SmiteBeamEntity(ACEntities.SMITE_BEAM.get(), level);
        beam.height = height;
        beam.life = life;
        beam.color = rgb;
        beam.setPos(at.x, at.y, at.z);
        level.addFreshEntity(beam);
    }

    @Override
    public void tick() {
        // Only the server discards the beam, once it is older than `life` ticks.
        if (!level().isClientSide && this.tickCount > this.life) this.discard();
    }

    /** Normalized column width for a partial tick: swell in the first two ticks, then
     *  taper to nothing over the rest of the beam's life. */
    public float widthAt(float partialTick) {
        float age = this.tickCount + partialTick;
        // Example with life 12: age 1 gives 0.5, and full width is reached at age 2.
        if (age < 2.0f) return age / 2.0f;
        // Continuing with life 12: age 7 gives 1 − 5/10 = 0.5, and age 12 gives 0.
        return Mth.clamp(1.0f - (age - 2.0f) / (this.life - 2.0f), 0.0f, 1.0f);
    }

    public int beamHeight() { return this.height; }

    public int color() { return this.color; }

    @Override
    protected void defineSynchedData(SynchedEntityData.@NotNull Builder builder) {}

    @Override
    public void writeSpawnData(RegistryFriendlyByteBuf buf) {
        // Write order must match `readSpawnData`: height, life, colour.
        buf.writeVarInt(this.height);
        buf.writeVarInt(this.life);
        buf.writeInt(this.color);
    }

    @Override
    public void readSpawnData(RegistryFriendlyByteBuf buf) {
        this.height = buf.readVarInt();
        // Client life is at least 3, so the taper divisor `life − 2` in `widthAt` is never below
        // 1.
        this.life = Math.max(3, buf.readVarInt());
        this.color = buf.readInt();
    }

    @Override protected void readAdditionalSaveData(@NotNull CompoundTag tag) {}
    @Override protected void addAdditionalSaveData(@NotNull CompoundTag tag) {}
    /**
     * Never written to disk, so a beam cannot outlive an unload.
     */
    @Override public boolean shouldBeSaved() { return false; }
    @Override public boolean isPickable() { return false; }
}
