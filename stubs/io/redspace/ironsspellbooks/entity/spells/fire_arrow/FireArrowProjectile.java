// Stand-in for the spell framework (Iron's Spellbooks): only the members this mod calls.
package io.redspace.ironsspellbooks.entity.spells.fire_arrow;

import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.damage.DamageSources;
import io.redspace.ironsspellbooks.entity.spells.AbstractMagicProjectile;
import io.redspace.ironsspellbooks.registries.EntityRegistry;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** A fire arrow: on impact it damages what it hit, or everything within its explosion radius. */
public class FireArrowProjectile extends AbstractMagicProjectile {
    public FireArrowProjectile(EntityType<? extends Projectile> entityType, Level level) {
        super(entityType, level);
        setNoGravity(true);
        setExplosionRadius(2f);
    }

    public FireArrowProjectile(Level level, LivingEntity shooter) {
        this(EntityRegistry.FIRE_ARROW_PROJECTILE.get(), level);
        setOwner(shooter);
    }

    @Override
    public float getSpeed() { return 2.2f; }

    @Override
    protected void onHit(HitResult result) {
        super.onHit(result);
        if (level().isClientSide) return;
        Entity owner = getOwner();
        Entity attacker = owner == null ? this : owner;
        var source = SpellRegistry.FIRE_ARROW_SPELL.get().getDamageSource(this, attacker);
        if (explosionRadius > 0) {
            Vec3 at = result.getLocation();
            for (Entity target : level().getEntities(this, new AABB(at, at).inflate(explosionRadius))) {
                if (target instanceof LivingEntity && target.isAlive() && target.position().distanceTo(at) <= explosionRadius + target.getBbWidth()) {
                    DamageSources.applyDamage(target, getDamage(), source);
                }
            }
        } else if (result instanceof net.minecraft.world.phys.EntityHitResult entityHit) {
            DamageSources.applyDamage(entityHit.getEntity(), getDamage(), source);
        }
        discard();
    }
}
