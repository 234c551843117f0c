package dev.jonas.arcanecodex.entity;

import dev.jonas.arcanecodex.util.Vfx;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.damage.DamageSources;
import io.redspace.ironsspellbooks.entity.spells.AbstractMagicProjectile;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;

/**
 * Shared plumbing for the spell discs: a disc that flies without gravity, applies the
 * projectile's damage to the entity it hits through the spell's damage source, runs a
 * per-spell hit hook, throws a burst and discards. Subclasses provide spell + palette
 * + hit signature.
 */
public abstract class SpellDiscProjectile extends AbstractMagicProjectile {
    protected SpellDiscProjectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    /** The spell whose damage source the disc deals damage with. */
    protected abstract AbstractSpell spell();

    protected abstract Vfx.Palette palette();

    /** The per-spell hit signature, on any surface. */
    protected abstract void strike(Vec3 at, float power);

    /** Optional: fired after the disc damages an entity. */
    protected void onCut(Entity target) {}

    @Override
    public void impactParticles(double x, double y, double z) {
        // Surface impacts reuse the spell's hit signature at 0.8 power.
        strike(new Vec3(x, y, z), 0.8F);
    }

    @Override public float getSpeed() { return 1.55F; }

    /**
     * There is no built-in impact sound; strike() supplies the whole impact.
     */
    @Override public Optional<Holder<SoundEvent>> getImpactSound() { return Optional.empty(); }

    /**
     * With zero gravity, discs fly straight.
     */
    @Override protected double getDefaultGravity() { return 0.0D; }

    @Override
    protected void onHitEntity(@NotNull EntityHitResult result) {
        super.onHitEntity(result);
        if (level().isClientSide) return;
        Entity owner = getOwner();
        Entity target = result.getEntity();
        // Without an owner, the disc itself is credited as the attacker.
        DamageSources.applyDamage(target, getDamage(), spell().getDamageSource(this, owner == null ? this : owner));
        onCut(target);
        // The entity-hit burst sits at the target's mid-height, at 0.6 power instead of the
        // surface's 0.8.
        strike(target.position().add(0.0D, target.getBbHeight() * 0.5D, 0.0D), 0.6F);
    }

    @Override
    protected void onHit(@NotNull HitResult hitresult) {
        super.onHit(hitresult);
        if (level().isClientSide) return;
        // discardHelper runs after every server-side hit, whether on an entity or a surface.
        discardHelper(hitresult);
    }
}
