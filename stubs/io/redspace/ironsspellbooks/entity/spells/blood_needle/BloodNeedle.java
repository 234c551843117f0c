// Stand-in for the spell framework (Iron's Spellbooks): only the members this mod calls.
package io.redspace.ironsspellbooks.entity.spells.blood_needle;

import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.damage.DamageSources;
import io.redspace.ironsspellbooks.entity.spells.AbstractMagicProjectile;
import io.redspace.ironsspellbooks.registries.EntityRegistry;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

/** A blood needle: straight flight, deals its damage to the entity it hits. */
public class BloodNeedle extends AbstractMagicProjectile {
    private float scale = 1f;
    private float zRot;

    public BloodNeedle(EntityType<? extends Projectile> entityType, Level level) {
        super(entityType, level);
        setNoGravity(true);
    }

    public BloodNeedle(Level level, LivingEntity shooter) {
        this(EntityRegistry.BLOOD_NEEDLE.get(), level);
        setOwner(shooter);
    }

    public void setScale(float scale) { this.scale = scale; }

    public void setZRot(float zRot) { this.zRot = zRot; }

    @Override
    public float getSpeed() { return 0.85f; }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        super.onHitEntity(result);
        if (level().isClientSide) return;
        Entity owner = getOwner();
        Entity attacker = owner == null ? this : owner;
        DamageSources.applyDamage(result.getEntity(), getDamage(),
                SpellRegistry.BLOOD_NEEDLES_SPELL.get().getDamageSource(this, attacker));
    }

    @Override
    protected void onHit(HitResult result) {
        super.onHit(result);
        if (!level().isClientSide) discardHelper(result);
    }
}
