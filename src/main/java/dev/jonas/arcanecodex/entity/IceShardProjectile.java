/*
 * Ice Shards projectile: a light shard that flies at a fixed speed of 1.4 and sinks slowly under a
 * gravity of 0.015, trailing frost motes and a glow on the client. On the server, an entity hit
 * applies the spell's damage with the stored freeze ticks attached. Any hit then plays a
 * glass-break sound and passes to discardHelper. The freeze value persists under "FreezeTicks",
 * and the caster must set it before the hit, because onHitEntity reads the field at impact.
 */
package dev.jonas.arcanecodex.entity;

import dev.jonas.arcanecodex.registry.ACEntities;
import dev.jonas.arcanecodex.registry.ACSpells;
import dev.jonas.arcanecodex.util.Vfx;
import dev.jonas.arcanecodex.util.VfxImpact;

import io.redspace.ironsspellbooks.damage.DamageSources;
import io.redspace.ironsspellbooks.entity.spells.AbstractMagicProjectile;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;

/** A small, fast ice shard from Ice Shards: damages what it hits and sets freeze ticks on it. */
public class IceShardProjectile extends AbstractMagicProjectile {

    /** Freeze ticks the damage carries onto the target; saved with the shard. */
    private int freezeTicks;

    public IceShardProjectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    public IceShardProjectile(Level level, LivingEntity owner) {
        this(ACEntities.ICE_SHARD.get(), level);
        setOwner(owner);
    }

    public void setFreezeTicks(int freezeTicks) {
        // Negative input is floored at zero, so -5 becomes 0 and a shard can carry no freeze but
        // never a negative one.
        this.freezeTicks = Math.max(0, freezeTicks);
    }

    public int getFreezeTicks() {
        return freezeTicks;
    }

    @Override
    public void trailParticles() {
        Vec3 pos = position();
        Vec3 motion = getDeltaMovement();
        // Two frost motes trail half a tick apart along the flight line, with a faint glow at the tip.
        for (int i = 0; i < 2; i++) {
            // With i = 0 the mote sits at the shard; with i = 1 it sits half a tick's motion
            // behind. For motion (1.4, 0, 0) that is 0.7 blocks back, and each axis then gets up
            // to ±0.03 of jitter.
            Vec3 p = pos.subtract(motion.scale(i * 0.5));
            level().addParticle(Vfx.shard(Vfx.Colors.ICE.body(), 0.6f, 8),
                    p.x + (random.nextDouble() - 0.5) * 0.06,
                    p.y + (random.nextDouble() - 0.5) * 0.06,
                    p.z + (random.nextDouble() - 0.5) * 0.06, 0, 0, 0);
        }
        level().addParticle(Vfx.glow(Vfx.Colors.ICE.core(), 0.4f, 3), pos.x, pos.y, pos.z, 0, 0, 0);
    }

    @Override
    public void impactParticles(double x, double y, double z) {
        VfxImpact.iceImpact(level(), new Vec3(x, y, z), 0.5f, random);
    }

    @Override
    public float getSpeed() {
        return 1.4f;
    }

    public @NotNull Optional<Holder<SoundEvent>> getImpactSound() {
        return Optional.empty();
    }

    @Override
    protected double getDefaultGravity() {
        return 0.015;
    }

    @Override
    protected void onHitEntity(@NotNull EntityHitResult result) {
        super.onHitEntity(result);
        // Damage and freezing are applied on the server only.
        if (level().isClientSide) return;
        // With no owner, as after the owner entity is gone, the shard itself is credited as the
        // damage source.
        Entity shooter = getOwner();
        Entity target = result.getEntity();
        DamageSources.applyDamage(target, getDamage(),
                ACSpells.ICE_SHARDS.get().getDamageSource(this, shooter == null ? this : shooter)
                        .setFreezeTicks(freezeTicks));
    }

    @Override
    protected void onHit(@NotNull HitResult result) {
        // The parent onHit routes entity hits to onHitEntity, so damage is dealt before the sound
        // plays and the shard is handed to discardHelper.
        super.onHit(result);
        if (level().isClientSide) return;
        // Pitch is randomised between 1.6 and 1.9 so repeated impacts don't sound identical.
        level().playSound(null, getX(), getY(), getZ(),
                SoundEvents.GLASS_BREAK, SoundSource.NEUTRAL, 0.5f, 1.6f + random.nextFloat() * 0.3f);
        discardHelper(result);
    }

    @Override
    protected void addAdditionalSaveData(@NotNull CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("FreezeTicks", freezeTicks);
    }

    @Override
    protected void readAdditionalSaveData(@NotNull CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // CompoundTag.getInt yields 0 for a missing key, so a shard saved without the tag loads
        // with no freeze.
        freezeTicks = tag.getInt("FreezeTicks");
    }
}
