package dev.jonas.arcanecodex.entity;

import dev.jonas.arcanecodex.registry.ACEntities;
import dev.jonas.arcanecodex.util.Vfx;

import io.redspace.ironsspellbooks.entity.spells.AbstractMagicProjectile;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;

/**
 * A page thrown by the paper mobs (Redactor, Concordance). Hits deal magic damage credited to
 * the thrower; other {@link PaperAttacker}s are never hurt, so a volley through an ally passes.
 * The kind sets speed, gravity and the hit: a plain {@link Kind#PAGE} flies straight, an
 * {@link Kind#INK} page is heavier, arcs and blinds, and {@link Kind#SWARM} pages leave slowly
 * along their spoke, then turn toward the thrower's target.
 */
public class PageProjectile extends AbstractMagicProjectile {

    public enum Kind {
        PAGE(1.1f, 0.0),
        INK(1.0f, 0.03),
        SWARM(0.55f, 0.0);

        private static final Kind[] VALUES = values();

        /** Blocks per tick along a unit direction. */
        final float speed;
        /** Downward pull per tick. */
        final double gravity;

        Kind(float speed, double gravity) {
            this.speed = speed;
            this.gravity = gravity;
        }

        /** Out-of-range ids fall back to PAGE. */
        static Kind byId(int id) {
            return id >= 0 && id < VALUES.length ? VALUES[id] : PAGE;
        }
    }

    private static final EntityDataAccessor<Byte> DATA_KIND =
            SynchedEntityData.defineId(PageProjectile.class, EntityDataSerializers.BYTE);

    /** Swarm pages fly out along their spoke this long before they start to turn. */
    private static final int SWARM_SPREAD_TICKS = 10;
    /** How far a swarm page's heading turns toward the target each tick (0..1 blend). */
    private static final double SWARM_TURN = 0.18;
    /** Pages that hit nothing fall apart after this many ticks. */
    private static final int MAX_LIFE = 100;
    private static final int INK_BLIND_TICKS = 40;

    public PageProjectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    /** A plain page thrown along {@code direction}. */
    public PageProjectile(Level level, Mob owner, Vec3 direction, float damage) {
        this(level, owner, direction, damage, Kind.PAGE);
    }

    /**
     * A page of {@code kind} leaving the thrower's eyes along {@code direction}. The speed scales
     * with the direction's length, so a longer vector throws harder.
     */
    public PageProjectile(Level level, LivingEntity owner, Vec3 direction, float damage, Kind kind) {
        this(ACEntities.PAGE.get(), level);
        setOwner(owner);
        setKind(kind);
        setDamage(damage);
        setPos(owner.getEyePosition().subtract(0, 0.1, 0));
        shoot(direction);
    }

    /**
     * A unit direction from {@code shooter}'s eyes to {@code target}'s chest, leading the target
     * by its current motion over the flight time and, for a falling kind, aiming above it by the
     * drop on the way.
     */
    public static Vec3 aimAt(Mob shooter, LivingEntity target, Kind kind) {
        Vec3 from = shooter.getEyePosition().subtract(0, 0.1, 0);
        Vec3 chest = target.position().add(0, target.getBbHeight() * 0.5, 0);
        double ticks = chest.distanceTo(from) / kind.speed;
        Vec3 lead = target.getDeltaMovement().multiply(1, 0, 1).scale(ticks);
        double drop = 0.5 * kind.gravity * ticks * ticks;
        Vec3 aim = chest.add(lead).add(0, drop, 0).subtract(from);
        return aim.lengthSqr() < 1.0e-6 ? shooter.getLookAngle() : aim.normalize();
    }

    public Kind getKind() {
        return Kind.byId(this.entityData.get(DATA_KIND));
    }

    private void setKind(Kind kind) {
        this.entityData.set(DATA_KIND, (byte) kind.ordinal());
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_KIND, (byte) Kind.PAGE.ordinal());
    }

    @Override
    public void shoot(Vec3 direction) {
        setDeltaMovement(direction.scale(getSpeed()));
    }

    @Override
    public void tick() {
        if (getKind() == Kind.SWARM && tickCount > SWARM_SPREAD_TICKS && !level().isClientSide) {
            steerToTarget();
        }
        super.tick();
        if (!level().isClientSide && tickCount > MAX_LIFE) {
            discard();
        }
    }

    /** Blends the heading toward the thrower's target, keeping the speed. */
    private void steerToTarget() {
        if (!(getOwner() instanceof Mob mob)) return;
        LivingEntity target = mob.getTarget();
        if (target == null || !target.isAlive()) return;
        Vec3 motion = getDeltaMovement();
        double speed = Math.max(motion.length(), getSpeed());
        Vec3 want = target.position().add(0, target.getBbHeight() * 0.5, 0).subtract(position());
        if (want.lengthSqr() < 1.0e-6) return;
        Vec3 heading = motion.lengthSqr() < 1.0e-6 ? want.normalize() : motion.normalize();
        Vec3 turned = heading.scale(1 - SWARM_TURN).add(want.normalize().scale(SWARM_TURN));
        if (turned.lengthSqr() < 1.0e-6) return;
        setDeltaMovement(turned.normalize().scale(speed));
    }

    /** Paper allies and the thrower are never struck: the page passes through them. */
    private boolean spares(Entity entity) {
        return entity instanceof PaperAttacker || entity == getOwner();
    }

    @Override
    public void trailParticles() {
        Vec3 pos = position();
        int rgb = getKind() == Kind.INK ? 0x1A1420 : Vfx.Colors.EVOCATION.core();
        level().addParticle(Vfx.ash(rgb, 0.35f, 10), pos.x, pos.y, pos.z, 0, 0, 0);
    }

    @Override
    public void impactParticles(double x, double y, double z) {
        int rgb = getKind() == Kind.INK ? 0x1A1420 : Vfx.Colors.EVOCATION.body();
        Vfx.puff(level(), new Vec3(x, y, z), Vfx.ash(rgb, 0.5f, 16), 6, 0.2, 0.05);
    }

    @Override
    public float getSpeed() {
        return getKind().speed;
    }

    public @NotNull Optional<Holder<SoundEvent>> getImpactSound() {
        return Optional.empty();
    }

    @Override
    protected double getDefaultGravity() {
        return getKind().gravity;
    }

    @Override
    protected void onHitEntity(@NotNull EntityHitResult result) {
        super.onHitEntity(result);
        if (level().isClientSide) return;
        Entity target = result.getEntity();
        if (spares(target)) return;
        Entity owner = getOwner();
        target.hurt(damageSources().indirectMagic(this, owner == null ? this : owner), getDamage());
        if (getKind() == Kind.INK && target instanceof LivingEntity living) {
            living.addEffect(new MobEffectInstance(MobEffects.DARKNESS, INK_BLIND_TICKS, 0, false, true, true));
        }
    }

    @Override
    protected void onHit(@NotNull HitResult result) {
        // An ally or the thrower in the way is passed through, not struck.
        if (result instanceof EntityHitResult entityHit && spares(entityHit.getEntity())) return;
        super.onHit(result);
        if (level().isClientSide) return;
        level().playSound(null, getX(), getY(), getZ(),
                SoundEvents.BOOK_PAGE_TURN, SoundSource.HOSTILE, 0.8f, 1.2f + random.nextFloat() * 0.4f);
        discard();
    }

    @Override
    protected void addAdditionalSaveData(@NotNull CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putByte("Kind", (byte) getKind().ordinal());
    }

    @Override
    protected void readAdditionalSaveData(@NotNull CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        setKind(Kind.byId(tag.getByte("Kind")));
    }
}
