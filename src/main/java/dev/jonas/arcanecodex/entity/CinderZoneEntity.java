/*
 * A ground fire zone that damages and ignites living targets and draws its own ember and ash
 * particles on the client. The full constructor sets up the base area entity: owner, radius,
 * duration, per-pulse damage, circular shape and reapplication delay. The base class calls
 * applyEffect for each affected target. The base particle hooks are turned off, so tick alone
 * decides which particles appear, and they grow sparser as the zone runs out. The zone is never
 * written to disk.
 */
package dev.jonas.arcanecodex.entity;

import dev.jonas.arcanecodex.registry.ACEntities;
import dev.jonas.arcanecodex.registry.ACSpells;
import dev.jonas.arcanecodex.util.Vfx;

import io.redspace.ironsspellbooks.damage.DamageSources;
import io.redspace.ironsspellbooks.entity.spells.AoeEntity;

import java.util.Optional;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;

/**
 * Circular fire zone that damages and ignites entities standing in it,
 * with embers and ash rising from the ground on the client.
 */
public class CinderZoneEntity extends AoeEntity {
    /**
     * Fire duration in ticks given to each target hit. It keeps this default of 60 only when the
     * type-and-level constructor is used; the full constructor overwrites it.
     */
    private int burnTicks = 60;

    /**
     * Constructor used by the entity type; it leaves burnTicks at 60 and every other setting at
     * the base-class defaults.
     */
    public CinderZoneEntity(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    public CinderZoneEntity(Level level, LivingEntity owner, float radius, int duration,
                            float damagePerPulse, int burnTicks) {
        this(ACEntities.CINDER_ZONE.get(), level);
        setOwner(owner);
        setRadius(radius);
        setDuration(duration);
        setDamage(damagePerPulse);
        setCircular();
        // Sets an 18-tick delay, through the base class, before the same target can be pulsed
        // again.
        setReapplicationDelay(18);
        this.burnTicks = burnTicks;
    }

    @Override
    public void applyEffect(LivingEntity target) {
        Entity source = getOwner();
        // Damage is credited to the owner when one is set. When getOwner returns null, the zone
        // itself stands in, so the damage source always has an attacker entity.
        DamageSources.applyDamage(target, getDamage(), ACSpells.FIRE_DISC.get()
                .getDamageSource(this, source == null ? this : source));
        target.igniteForTicks(burnTicks);
    }

    @Override
    public float getParticleCount() {
        // Returning zero, together with the empty particle and the empty ambientParticles, keeps
        // the base class from drawing its default particles.
        return 0;
    }

    @Override
    public Optional<ParticleOptions> getParticle() {
        return Optional.empty();
    }

    @Override
    public void ambientParticles() {
        // particles are spawned in tick() instead
    }

    @Override
    public void tick() {
        super.tick();
        // All particle work below is client-only, and it is skipped once the entity is removed.
        if (!level().isClientSide || isRemoved()) return;

        float radius = getRadius();
        // Remaining life as a fraction from 1 to 0. For example, with duration 200 at tickCount
        // 150, life is 1 - 0.75 = 0.25. A non-positive duration counts as full life, which also
        // avoids dividing by zero.
        float life = getDuration() <= 0 ? 1.0f : 1.0f - Math.min(1.0f, (float) tickCount / getDuration());
        // Nothing is drawn in the last 5% of the zone's life.
        if (life <= 0.05f) return;

        // Ember count scales with radius and remaining life. Radius 3 at full life gives (int) 7.5
        // = 7 embers; at life 0.1 it gives 0, which is raised to 1.
        int count = Math.max(1, (int) (radius * 2.5f * life));
        for (int i = 0; i < count; i++) {
            double angle = random.nextDouble() * Math.PI * 2.0;
            // Distance ranges from 0.45 to 1.0 of the radius, so these embers form a ring toward
            // the edge. The square root biases samples outward.
            double distance = radius * (0.45 + Math.sqrt(random.nextDouble()) * 0.55);
            double px = getX() + Math.cos(angle) * distance;
            double pz = getZ() + Math.sin(angle) * distance;
            level().addParticle(Vfx.ember(Vfx.Colors.FIRE.body(),
                            0.7f + random.nextFloat() * 0.5f, 24),
                    px, getY() + 0.06, pz, 0.0, 0.02 + random.nextDouble() * 0.03, 0.0);
        }
        // On about one tick in three, a brighter core ember rises faster from anywhere in the
        // disc. The square root spreads the points evenly over the disc's area.
        if (random.nextInt(3) == 0) {
            double angle = random.nextDouble() * Math.PI * 2.0;
            double distance = radius * Math.sqrt(random.nextDouble());
            level().addParticle(Vfx.ember(Vfx.Colors.FIRE.core(), 0.9f, 26),
                    getX() + Math.cos(angle) * distance,
                    getY() + 0.1,
                    getZ() + Math.sin(angle) * distance,
                    0.0, 0.08 + random.nextDouble() * 0.06, 0.0);
        }
        // occasional ash drifting up, thinning out as the zone expires
        if (random.nextFloat() < 0.45f * life) {
            double angle = random.nextDouble() * Math.PI * 2.0;
            // Ash starts within 80% of the radius. Its chance per tick is 45% at full life and
            // falls linearly with life.
            double distance = radius * Math.sqrt(random.nextDouble()) * 0.8;
            level().addParticle(Vfx.ash(Vfx.Colors.FIRE.deep(), 1.3f + random.nextFloat() * 0.8f, 50),
                    getX() + Math.cos(angle) * distance,
                    getY() + 0.2,
                    getZ() + Math.sin(angle) * distance,
                    0.0, 0.035, 0.0);
        }
    }

    @Override
    public boolean shouldBeSaved() {
        return false;
    }
}
