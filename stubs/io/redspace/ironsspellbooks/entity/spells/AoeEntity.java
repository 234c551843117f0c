// Stand-in for the spell framework (Iron's Spellbooks): only the members this mod calls.
package io.redspace.ironsspellbooks.entity.spells;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/**
 * A lingering area: every few ticks on the server, living entities inside its radius (a circle
 * when circular, else a box) get applyEffect, each at most once per reapplication delay. It is
 * removed after its duration.
 */
public abstract class AoeEntity extends Projectile {
    protected static final int CHECK_INTERVAL = 5;

    protected float radius = 1f;
    protected float height = 1f;
    protected int duration = 600;
    protected float damage;
    protected int reapplicationDelay = 10;
    protected boolean circular;
    protected final Map<Integer, Integer> victims = new HashMap<>();

    public AoeEntity(EntityType<? extends Projectile> entityType, Level level) {
        super(entityType, level);
    }

    public abstract void applyEffect(LivingEntity target);

    /**
     * Both the particle count here and getParticle below are fixed (zero and empty) in this stub,
     * while in the framework's AoeEntity both are abstract and each area type supplies its own.
     */
    public float getParticleCount() { return 0; }

    public Optional<ParticleOptions> getParticle() { return Optional.empty(); }

    /** Client-side ambience; the stand-in draws nothing. */
    public void ambientParticles() {}

    public float getRadius() { return radius; }

    public void setRadius(float radius) { this.radius = radius; }

    public float getHeight() { return height; }

    public int getDuration() { return duration; }

    public void setDuration(int duration) { this.duration = duration; }

    public float getDamage() { return damage; }

    public void setDamage(float damage) { this.damage = damage; }

    public void setReapplicationDelay(int reapplicationDelay) { this.reapplicationDelay = reapplicationDelay; }

    public void setCircular() { this.circular = true; }

    @Override
    public void tick() {
        super.tick();
        if (isRemoved()) return;
        if (level().isClientSide) {
            ambientParticles();
            return;
        }
        if (tickCount > duration) {
            discard();
            return;
        }
        if (tickCount % CHECK_INTERVAL == 1) checkHits();
    }

    protected void checkHits() {
        AABB area = new AABB(getX() - radius, getY() - 0.5, getZ() - radius, getX() + radius, getY() + height, getZ() + radius);
        for (LivingEntity target : level().getEntitiesOfClass(LivingEntity.class, area, LivingEntity::isAlive)) {
            if (circular) {
                double dx = target.getX() - getX();
                double dz = target.getZ() - getZ();
                if (dx * dx + dz * dz > radius * radius) continue;
            }
            Integer last = victims.get(target.getId());
            if (last != null && tickCount - last < reapplicationDelay) continue;
            victims.put(target.getId(), tickCount);
            applyEffect(target);
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putFloat("Radius", radius);
        tag.putFloat("Height", height);
        tag.putInt("Duration", duration);
        tag.putFloat("Damage", damage);
        tag.putInt("ReapplicationDelay", reapplicationDelay);
        tag.putBoolean("Circular", circular);
        tag.putInt("Age", tickCount);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        radius = tag.getFloat("Radius");
        height = tag.getFloat("Height");
        duration = tag.getInt("Duration");
        damage = tag.getFloat("Damage");
        reapplicationDelay = tag.getInt("ReapplicationDelay");
        circular = tag.getBoolean("Circular");
        tickCount = tag.getInt("Age");
    }
}
