/*
 * An unsaved frost wall entity that removes projectiles near it on the server each tick until its
 * lifetime passes. `raise` records the owner's entity id, the facing yaw, the half length, the
 * height and the lifetime. Each tick, `intercept` looks at projectiles inside the wall's length
 * and height. It removes those not fired by the owner that are either inside a thin band around
 * the wall's plane or would cross that plane with their current velocity. None of these fields are
 * synced, so only the server copy acts.
 */
package dev.jonas.arcanecodex.entity;

import dev.jonas.arcanecodex.registry.ACEntities;
import dev.jonas.arcanecodex.util.Vfx;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;

/**
 * A temporary, non-solid wall of frost. Each server tick it shatters projectiles not fired by its
 * owner that are inside the wall's band or about to cross it.
 */
public class GlacierWallEntity extends Entity {
    /** Extra search reach around the wall, beyond its half length. */
    private static final double INTERCEPT_MARGIN = 3.0;
    /**
     * Half-thickness in blocks of the zone around the wall plane. A projectile inside it is
     * shattered whatever its direction.
     */
    private static final double SHATTER_BAND = 0.7;

    /**
     * -1 means no owner has been set. The owner is kept by entity id, so a projectile is matched
     * by comparing ids.
     */
    private int ownerId = -1;
    private float yaw;
    private float halfLength = 2.5f;
    private float height = 3.0f;
    private int life = 80;

    public GlacierWallEntity(EntityType<? extends GlacierWallEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
    }

    /** Stand the wall at {@code base}, facing {@code yaw} degrees. */
    public static void raise(Level level, LivingEntity owner, Vec3 base, float yaw,
                             float halfLength, float height, int life) {
        if (level.isClientSide) return; // spawned on the server only
        GlacierWallEntity wall = new GlacierWallEntity(ACEntities.GLACIER_WALL.get(), level);
        wall.ownerId = owner.getId();
        wall.yaw = yaw;
        wall.halfLength = halfLength;
        wall.height = height;
        wall.life = life;
        wall.setPos(base.x, base.y, base.z);
        level.addFreshEntity(wall);
    }

    @Override
    public void tick() {
        // The client copy does nothing here.
        if (level().isClientSide) return;
        if (tickCount > life) {
            discard();
            return;
        }
        intercept();
    }

    /** Shatter any foreign projectile inside the wall's band or crossing its plane this tick. */
    private void intercept() {
        double rad = Math.toRadians(yaw);
        // At yaw 0, `normal` is (0,0,1) and `along` is (1,0,0): the wall runs along x and faces z.
        Vec3 normal = new Vec3(-Math.sin(rad), 0.0, Math.cos(rad));
        Vec3 along = new Vec3(Math.cos(rad), 0.0, Math.sin(rad));
        double reach = halfLength + INTERCEPT_MARGIN;
        // The search box extends `reach` from the centre horizontally and runs from 1 block below
        // the base to 1 block above the top.
        AABB box = new AABB(getX() - reach, getY() - 1.0, getZ() - reach,
                getX() + reach, getY() + height + 1.0, getZ() + reach);
        for (Projectile shot : level().getEntitiesOfClass(Projectile.class, box)) {
            Entity shooter = shot.getOwner();
            // The owner's shots pass through. Projectiles with no owner are always checked.
            if (shooter != null && shooter.getId() == ownerId) continue;
            Vec3 rel = shot.position().subtract(position());
            // `next` is where the projectile would be after one more tick at its current velocity.
            Vec3 next = rel.add(shot.getDeltaMovement());
            // Allows 0.3 of slack past each edge; with a half length of 2.5, shots more than 2.8
            // along the wall are ignored.
            if (Math.abs(rel.dot(along)) > halfLength + 0.3
                    || rel.y < -0.3 || rel.y > height + 0.3) {
                continue;
            }
            double before = rel.dot(normal);
            double after = next.dot(normal);
            // A shot is skipped only when it is outside the band and stays on one side. Before 1.2
            // and after 0.4 is skipped; before 1.2 and after -0.5 crosses the plane and is
            // shattered.
            if (!(Math.abs(before) < SHATTER_BAND) && Math.signum(before) == Math.signum(after)) {
                continue;
            }
            Vec3 at = shot.position();
            Vfx.splinters(level(), at, Vfx.Colors.ICE, 6, 0.25, random);
            level().playSound(null, at.x, at.y, at.z, SoundEvents.GLASS_HIT, SoundSource.PLAYERS, 0.9f, 1.3f);
            // The projectile is removed outright, so it delivers no hit.
            shot.discard();
        }
    }

    @Override protected void defineSynchedData(SynchedEntityData.@NotNull Builder builder) {}
    @Override protected void readAdditionalSaveData(@NotNull CompoundTag tag) {}
    @Override protected void addAdditionalSaveData(@NotNull CompoundTag tag) {}

    @Override
    public boolean shouldBeSaved() {
        return false;
    }

    @Override
    public boolean isPickable() {
        return false;
    }
}
