package dev.jonas.arcanecodex.entity;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Projectile;

import org.jetbrains.annotations.Nullable;

/**
 * Ownership of ritual constructs: a construct reports its owner through
 * {@link #ritualOwner()}, and projectiles it fires carry the owner as a persistent-data stamp.
 */
public interface RitualConstruct {

    String OWNER_TAG = "arcanecodex:construct_owner";

    @Nullable
    UUID ritualOwner();

    /**
     * Stamp a shot with its owner; read the stamp with {@link #ownerOf}.
     */
    static void mark(@Nullable Projectile shot, @Nullable UUID owner) {
        // Does nothing if either the shot or the owner is null, so an unowned shot carries no
        // stamp.
        if (shot == null || owner == null) return;
        shot.getPersistentData().putUUID(OWNER_TAG, owner);
    }

    /** Whoever owns this entity: itself if it is a construct, else its projectile stamp. */
    @Nullable
    static UUID ownerOf(@Nullable Entity entity) {
        // A construct's own owner wins over any stamp. A null entity fails the instanceof test and
        // is caught on the next line.
        if (entity instanceof RitualConstruct construct) return construct.ritualOwner();
        if (entity == null) return null;
        CompoundTag data = entity.getPersistentData();
        return data.hasUUID(OWNER_TAG) ? data.getUUID(OWNER_TAG) : null;
    }

    /** Whether {@code entity} is owned by {@code owner}. */
    static boolean belongsTo(@Nullable Entity entity, @Nullable UUID owner) {
        // A null owner never matches, not even an entity that has no owner.
        if (owner == null) return false;
        UUID found = ownerOf(entity);
        return found != null && found.equals(owner);
    }
}
