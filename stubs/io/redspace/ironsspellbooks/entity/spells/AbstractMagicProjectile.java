// Stand-in for the spell framework (Iron's Spellbooks): only the members this mod calls.
package io.redspace.ironsspellbooks.entity.spells;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.util.Utils;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import java.util.Optional;

/**
 * A spell projectile: flies along its motion each tick (gravity from getDefaultGravity), hits the
 * first entity it can hit (canHitEntity) or block on the way (onHit), expires after EXPIRE_TIME
 * ticks. Carries damage, explosion radius, pierce and ricochet counts, and optional steering toward where its
 * owner looks.
 */
public abstract class AbstractMagicProjectile extends Projectile {
    protected static final int EXPIRE_TIME = 15 * 20;

    protected float damage;
    protected float explosionRadius;
    protected int pierceLevel;
    protected int ricochetLevel;
    protected boolean cursorHoming;

    public AbstractMagicProjectile(EntityType<? extends Projectile> entityType, Level level) {
        super(entityType, level);
    }

    public void trailParticles() {}

    public void impactParticles(double x, double y, double z) {}

    public float getSpeed() { return 1f; }

    public Optional<Holder<SoundEvent>> getImpactSound() { return Optional.empty(); }

    public float getDamage() { return damage; }

    public void setDamage(float damage) { this.damage = damage; }

    public float getExplosionRadius() { return explosionRadius; }

    public void setExplosionRadius(float explosionRadius) { this.explosionRadius = explosionRadius; }

    public void setPierceLevel(int pierceLevel) { this.pierceLevel = pierceLevel; }

    public void setRicochetLevel(int ricochetLevel) { this.ricochetLevel = ricochetLevel; }

    public void setCursorHoming(boolean cursorHoming) { this.cursorHoming = cursorHoming; }

    /** Sets the motion to the direction at this projectile's speed. */
    public void shoot(Vec3 rotation) {
        setDeltaMovement(rotation.normalize().scale(getSpeed()));
    }

    /** Dispelled: the projectile is removed. */
    public void onAntiMagic(MagicData playerMagicData) {
        discard();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
    }

    @Override
    public void tick() {
        super.tick();
        if (isRemoved()) return;
        if (tickCount > EXPIRE_TIME) {
            discard();
            return;
        }
        if (level().isClientSide) trailParticles();
        if (cursorHoming) steerTowardCursor();
        Vec3 from = position();
        Vec3 to = from.add(getDeltaMovement());
        HitResult hit = findHit(from, to);
        if (hit.getType() != HitResult.Type.MISS) {
            onHit(hit);
        }
        if (isRemoved()) return;
        Vec3 motion = getDeltaMovement();
        if (hit.getType() == HitResult.Type.BLOCK) {
            setPos(hit.getLocation().add(motion.normalize().scale(0.05)));
        } else {
            setPos(to);
        }
        applyGravity();
    }

    /** The first entity it can hit (not the owner) or block the segment meets. */
    protected HitResult findHit(Vec3 from, Vec3 to) {
        BlockHitResult blockHit = level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        Vec3 end = blockHit.getType() == HitResult.Type.MISS ? to : blockHit.getLocation();
        Entity owner = getOwner();
        AABB sweep = getBoundingBox().expandTowards(end.subtract(from)).inflate(1.0);
        EntityHitResult best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Entity entity : level().getEntities(this, sweep, e -> e != owner && canHitEntity(e))) {
            AABB box = entity.getBoundingBox().inflate(getBbWidth() * 0.5);
            // As the host's projectile ray: a box the move starts inside is not entered, so not hit again.
            if (box.contains(from)) continue;
            Optional<Vec3> point = box.clip(from, end);
            if (point.isPresent() && from.distanceToSqr(point.get()) < bestDistance) {
                bestDistance = from.distanceToSqr(point.get());
                best = new EntityHitResult(entity, point.get());
            }
        }
        return best != null ? best : blockHit;
    }

    private void steerTowardCursor() {
        if (!(getOwner() instanceof LivingEntity owner)) return;
        Vec3 aim = Utils.raycastForEntity(level(), owner, 48, true, 0.25f).getLocation();
        Vec3 toAim = aim.subtract(position());
        if (toAim.lengthSqr() < 0.01) return;
        Vec3 motion = getDeltaMovement();
        double speed = motion.length();
        Vec3 steered = motion.normalize().scale(0.8).add(toAim.normalize().scale(0.2)).normalize();
        setDeltaMovement(steered.scale(speed));
    }

    @Override
    protected void onHitBlock(BlockHitResult result) {
        super.onHitBlock(result);
        Vec3 at = result.getLocation();
        impactParticles(at.x, at.y, at.z);
    }

    /**
     * After a hit: an entity hit uses up a pierce (or removes the projectile when none are left);
     * a block hit bounces off the face while ricochets are left, else removes it.
     */
    protected void discardHelper(HitResult hitResult) {
        if (hitResult.getType() == HitResult.Type.ENTITY) {
            if (pierceLevel > 0) pierceLevel--;
            else discard();
        } else if (hitResult.getType() == HitResult.Type.BLOCK) {
            if (ricochetLevel > 0) {
                ricochetLevel--;
                Direction face = ((BlockHitResult) hitResult).getDirection();
                Vec3 normal = new Vec3(face.getStepX(), face.getStepY(), face.getStepZ());
                Vec3 motion = getDeltaMovement();
                setDeltaMovement(motion.subtract(normal.scale(2 * motion.dot(normal))));
            } else {
                discard();
            }
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putFloat("Damage", damage);
        tag.putFloat("ExplosionRadius", explosionRadius);
        tag.putInt("PierceLevel", pierceLevel);
        tag.putInt("RicochetLevel", ricochetLevel);
        tag.putBoolean("CursorHoming", cursorHoming);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        damage = tag.getFloat("Damage");
        explosionRadius = tag.getFloat("ExplosionRadius");
        pierceLevel = tag.getInt("PierceLevel");
        ricochetLevel = tag.getInt("RicochetLevel");
        cursorHoming = tag.getBoolean("CursorHoming");
    }
}
