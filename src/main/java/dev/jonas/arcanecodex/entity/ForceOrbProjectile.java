/*
 * A slow projectile with light gravity that draws a spinning particle ring while in flight. When
 * it hits something on the server, it damages and knocks back every living entity within its
 * explosion radius of the hit point, except its owner. Both effects weaken linearly with distance
 * from the hit point. The orb then plays a sound and removes itself, so each orb affects the world
 * only once.
 */
package dev.jonas.arcanecodex.entity;

import dev.jonas.arcanecodex.registry.ACEntities;
import dev.jonas.arcanecodex.registry.ACSpells;
import dev.jonas.arcanecodex.util.Vfx;
import dev.jonas.arcanecodex.util.VfxImpact;

import io.redspace.ironsspellbooks.damage.DamageSources;
import io.redspace.ironsspellbooks.damage.SpellDamageSource;
import io.redspace.ironsspellbooks.entity.spells.AbstractMagicProjectile;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;

/** Slow force orb: delivers a knockback burst with distance falloff at its landing point. */
public class ForceOrbProjectile extends AbstractMagicProjectile {

    public ForceOrbProjectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    public ForceOrbProjectile(Level level, LivingEntity owner) {
        this(ACEntities.FORCE_ORB.get(), level);
        setOwner(owner);
    }

    @Override
    public void trailParticles() {
        Vec3 pos = position();
        for (int i = 0; i < 3; i++) {
            // Three particles sit 2π/3 apart and the ring turns 0.35 rad per tick; at tickCount
            // 10, particle 1 is at 3.5 + 2.094 ≈ 5.59 rad.
            double angle = (tickCount * 0.35) + (Math.PI * 2 * i / 3.0);
            double r = 0.3;
            // The vertical offset uses 1.7 times the angle and is flattened to 0.55 of the radius,
            // so the ring wobbles up and down as it spins instead of lying flat.
            level().addParticle(Vfx.glow(Vfx.Colors.FORCE.body(), 0.9f, 7),
                    pos.x + Math.cos(angle) * r,
                    pos.y + Math.sin(angle * 1.7) * r * 0.55,
                    pos.z + Math.sin(angle) * r, 0, 0, 0);
            // counter-rotating inner ring
            double back = -(tickCount * 0.22) + (Math.PI * 2 * i / 3.0);
            level().addParticle(Vfx.glow(Vfx.Colors.FORCE.core(), 0.5f, 6),
                    pos.x + Math.cos(back) * r * 0.6,
                    pos.y + Math.sin(back * 1.3) * r * 0.4,
                    pos.z + Math.sin(back) * r * 0.6, 0, 0, 0);
        }
        level().addParticle(Vfx.glow(Vfx.Colors.FORCE.deep(), 2.0f, 8), pos.x, pos.y, pos.z, 0, 0, 0);
    }

    @Override
    public void impactParticles(double x, double y, double z) {
        Vec3 c = new Vec3(x, y, z);
        float radius = getExplosionRadius();
        // The impact effect uses 55% of the explosion radius; a radius of 4 gives 2.2.
        VfxImpact.forceImpact(level(), c, radius * 0.55f, 18);
    }

    @Override
    public float getSpeed() {
        return 0.85f;
    }

    public @NotNull Optional<Holder<SoundEvent>> getImpactSound() {
        return Optional.empty();
    }

    @Override
    protected double getDefaultGravity() {
        return 0.01;
    }

    @Override
    protected void onHit(@NotNull HitResult result) {
        super.onHit(result);
        // Damage and knockback are applied only on the server.
        if (level().isClientSide) return;

        // An orb with no owner is credited as its own attacker.
        Entity attacker = getOwner() == null ? this : getOwner();
        float radius = getExplosionRadius();
        Vec3 c = result.getLocation();

        SpellDamageSource source = ACSpells.FORCE_ORB.get().getDamageSource(this, attacker);
        // The box is a cube 2·radius wide, so entities in its corners are farther than the radius;
        // the distance check below drops them.
        for (Entity e : level().getEntities(this, new AABB(c, c).inflate(radius))) {
            if (e == getOwner() || !e.isAlive()) continue;
            double dist = e.position().distanceTo(c);
            if (dist > radius) continue;
            // Falloff example: with radius 4 and distance 1, falloff is 0.75, giving 75% damage, a
            // 0.675 outward push and a 0.2625 upward push. At the edge of the radius, falloff is
            // 0.
            float falloff = (float) (1.0 - dist / radius);
            DamageSources.applyDamage(e, getDamage() * falloff, source);
            Vec3 push = e.position().subtract(c);
            // An entity standing almost exactly on the hit point has no usable outward direction,
            // so it is pushed straight up instead.
            if (push.lengthSqr() < 1.0e-4) push = new Vec3(0, 1, 0);
            e.setDeltaMovement(e.getDeltaMovement()
                    .add(push.normalize().scale(0.9 * falloff).add(0, 0.35 * falloff, 0)));
            // Flags the new velocity so it is sent to clients.
            e.hurtMarked = true;
        }
        level().playSound(null, getX(), getY(), getZ(),
                SoundEvents.ILLUSIONER_MIRROR_MOVE, SoundSource.NEUTRAL, 1.4f, 0.7f);
        // Removing the orb here stops a second hit from applying the burst again.
        discard();
    }
}
