/*
 * Keeps a short-lived copy of a living owner standing in place, found again by matching the
 * owner's network id. leave discards any existing afterimage for that owner before spawning a new
 * one at the given point. Each server tick, the afterimage dissolves in an ender-spark burst if
 * the owner is missing or dead or tickCount has passed life; otherwise it puffs a couple of
 * particles every fourth tick. ownerId and life reach the client only through spawn data, where
 * alphaAt uses them for the fade. Nothing is written to saves.
 */
package dev.jonas.arcanecodex.entity;

import dev.jonas.arcanecodex.registry.ACEntities;
import dev.jonas.arcanecodex.util.Vfx;

import io.redspace.ironsspellbooks.util.ParticleHelper;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.entity.IEntityWithComplexSpawn;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A lingering duplicate of its owner. Tied to its owner by network id;
 * dissolves itself if the owner dies or vanishes, or when its life runs out.
 */
public class AfterimageEntity extends Entity implements IEntityWithComplexSpawn {
    /**
     * Ticks over which the render alpha ramps down at the end of life.
     */
    private static final int FADE = 10;

    /**
     * Stays -1 until leave sets it; on the client it comes from spawn data.
     */
    private int ownerId = -1;
    /**
     * Lifetime in ticks; tick dissolves once tickCount exceeds it, so a life of 70 ends on tick
     * 71.
     */
    private int life = 70;

    public AfterimageEntity(EntityType<? extends AfterimageEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
        this.noCulling = true;
    }

    /** Server-only: replaces any existing afterimage for the owner. */
    public static void leave(Level level, LivingEntity owner, Vec3 at, int lifeTicks) {
        if (level.isClientSide) return;
        // Discarding the old one first keeps at most one afterimage per owner within find's search
        // range.
        AfterimageEntity old = find(level, owner);
        if (old != null) old.discard();
        AfterimageEntity clone = new AfterimageEntity(ACEntities.AFTERIMAGE.get(), level);
        clone.ownerId = owner.getId();
        clone.life = lifeTicks;
        clone.setPos(at.x, at.y, at.z);
        level.addFreshEntity(clone);
    }

    @Nullable
    public static AfterimageEntity find(Level level, LivingEntity owner) {
        // Searches a box grown 64 blocks on each side of the owner, so afterimages farther away
        // are not found. If several match, the first one returned is used.
        List<AfterimageEntity> found = level.getEntitiesOfClass(
                AfterimageEntity.class, owner.getBoundingBox().inflate(64),
                c -> c.ownerId == owner.getId());
        return found.isEmpty() ? null : found.getFirst();
    }

    /** Bursts into ender sparks and removes itself. */
    public void dissolve() {
        Vfx.puff(level(), position().add(0, 1.0, 0),
                ParticleHelper.ENDER_SPARKS, 24, 0.35, 0.06);
        discard();
    }

    @Override
    public void tick() {
        // Owner and lifetime checks run only on the server; the client only renders, and the
        // server's discard removes the entity there.
        if (level().isClientSide) return;
        Entity owner = level().getEntity(ownerId);
        if (owner == null || !owner.isAlive() || tickCount > life) {
            dissolve();
        } else if (tickCount % 4 == 0) {
            Vfx.puff(level(), position().add(0, 0.9, 0),
                    ParticleHelper.UNSTABLE_ENDER, 2, 0.3, 0.2);
        }
    }

    public int ownerId() {
        return ownerId;
    }

    /** Client render alpha: fades in quick, out at the end. */
    public float alphaAt(float partialTick) {
        float age = tickCount + partialTick;
        // Alpha is the smaller of a 3-tick fade-in and a FADE-tick fade-out, clamped to 0..1. With
        // life 70: at age 1.5 it is 0.5; at age 65 it is min(21.7, 0.5) = 0.5; past age 70 it
        // clamps to 0.
        float in = Math.min(age / 3f, (life - age) / (float) FADE);
        return Mth.clamp(in, 0f, 1f);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.@NotNull Builder builder) {
    }

    @Override
    public void writeSpawnData(RegistryFriendlyByteBuf buf) {
        // The client needs ownerId and life for rendering, and readSpawnData must read them back
        // in this same order.
        buf.writeVarInt(ownerId);
        buf.writeVarInt(life);
    }

    @Override
    public void readSpawnData(RegistryFriendlyByteBuf buf) {
        ownerId = buf.readVarInt();
        life = buf.readVarInt();
    }

    @Override
    protected void readAdditionalSaveData(@NotNull CompoundTag tag) {
    }

    @Override
    protected void addAdditionalSaveData(@NotNull CompoundTag tag) {
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    public boolean shouldBeSaved() {
        return false;
    }
}
