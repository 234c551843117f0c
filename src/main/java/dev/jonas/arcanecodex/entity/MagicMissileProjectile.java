/*
 * A fast projectile with no gravity that leaves a short sparkle trail. On the server, when it hits
 * an entity, it keeps a hit time and a stack count in the target's persistent data. Each hit that
 * lands within 60 ticks of the previous one adds a stack, up to 5, and every stack adds 20%
 * damage. The count lives on the target, so darts from any shooter build on the same stacks. Any
 * hit, on an entity or a block, plays a chime and is handed to `discardHelper`.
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

/** Fast arcane dart whose damage stacks up on quick repeated hits against the same target. */
public class MagicMissileProjectile extends AbstractMagicProjectile {

    /**
     * Packed RGB colours used for the two sparkle tones.
     */
    private static final int CREAM = 0xFFFFA6;
    private static final int VIOLET = 0xB300FF;

    public MagicMissileProjectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    public MagicMissileProjectile(Level level, LivingEntity owner) {
        this(ACEntities.MAGIC_MISSILE.get(), level);
        setOwner(owner);
    }

    @Override
    public void trailParticles() {
        Vec3 pos = position();
        Vec3 motion = getDeltaMovement();
        for (int i = 0; i < 4; i++) {
            // Four particles are spread back along last tick's motion at t = 0, 0.25, 0.5 and
            // 0.75. Their size shrinks from 1.15 to about 0.89 and their lifetime from 22 to 13.
            double t = i / 4.0;
            Vec3 p = pos.subtract(motion.scale(t));
            level().addParticle(
                    Vfx.sparkle(CREAM, VIOLET, 1.15f - (float) t * 0.35f, 22 - i * 3),
                    p.x + (random.nextDouble() - 0.5) * 0.08,
                    p.y + (random.nextDouble() - 0.5) * 0.08,
                    p.z + (random.nextDouble() - 0.5) * 0.08,
                    0, 0, 0);
        }
        level().addParticle(Vfx.glow(Vfx.Colors.EVOCATION.core(), 0.55f, 4), pos.x, pos.y, pos.z, 0, 0, 0);
    }

    @Override
    public void impactParticles(double x, double y, double z) {
        VfxImpact.arcaneImpact(level(), new Vec3(x, y, z), 0.8f);
    }

    @Override
    public float getSpeed() {
        return 1.6f;
    }

    public @NotNull Optional<Holder<SoundEvent>> getImpactSound() {
        return Optional.empty();
    }

    @Override
    protected double getDefaultGravity() {
        return 0.0;
    }

    /**
     * The gap is measured in game-time ticks and is inclusive, so a hit exactly 60 ticks later
     * still keeps stacking.
     */
    private static final long STACK_WINDOW = 60; // ticks allowed between hits to keep stacking
    private static final int MAX_STACKS = 5;
    private static final float STACK_BONUS = 0.2f; // per held stack

    @Override
    protected void onHitEntity(@NotNull EntityHitResult result) {
        super.onHitEntity(result);
        if (level().isClientSide) return;

        Entity shooter = getOwner();
        Entity target = result.getEntity();
        CompoundTag targetData = target.getPersistentData();
        long now = level().getGameTime();
        // A missing key reads as 0, so a target's first hit normally falls outside the window and
        // starts at 0 stacks.
        long lastHit = targetData.getLong("ac_dart_time");
        // Hits at ticks 100, 140 and 170 give 0, 1 and 2 stacks, or 1.0×, 1.2× and 1.4× damage.
        // The cap is 2.0×, and any gap over 60 ticks resets the count to 0.
        int stacks = (now - lastHit <= STACK_WINDOW)
                ? Math.min(MAX_STACKS, targetData.getInt("ac_dart_stacks") + 1)
                : 0;
        // The hit time is refreshed on every hit, including a reset, so the next window always
        // counts from this hit.
        targetData.putLong("ac_dart_time", now);
        targetData.putInt("ac_dart_stacks", stacks);

        // Each consecutive hit within the window adds bonus damage.
        DamageSources.applyDamage(target, getDamage() * (1.0f + STACK_BONUS * stacks),
                ACSpells.MAGIC_MISSILE.get().getDamageSource(this, shooter == null ? this : shooter));
        // Pitch rises with the stack count; a plain hit (stacks 0) stays silent.
        if (stacks > 0)
            level().playSound(null, target.getX(), target.getY(), target.getZ(),
                    SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.NEUTRAL, 0.6f, 1.0f + stacks * 0.18f);
    }

    /**
     * Runs for both block and entity hits; the chime plays only on the server.
     */
    @Override
    protected void onHit(@NotNull HitResult result) {
        super.onHit(result);
        if (level().isClientSide) return;
        level().playSound(null, getX(), getY(), getZ(),
                SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.NEUTRAL, 1.0f, 1.4f);
        discardHelper(result);
    }
}
