package dev.jonas.arcanecodex.entity;

import dev.jonas.arcanecodex.registry.ACEntities;
import dev.jonas.arcanecodex.util.Vfx;
import dev.jonas.arcanecodex.util.VfxFire;

import io.redspace.ironsspellbooks.entity.spells.fire_arrow.FireArrowProjectile;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;

/**
 * A floating sun turret. It charges from open daylight, drains at night, and while it holds any
 * charge it fires homing fire arrows at hostiles in its radius. A hit from a player puts it out.
 */
public class SunSentinelEntity extends Entity implements RitualConstruct {

    /**
     * Targeting radius in blocks. isValidTarget checks this as a sphere, and resolveOwner's
     * fallback searches twice as far.
     */
    private static final EntityDataAccessor<Float> DATA_RADIUS =
        SynchedEntityData.defineId(SunSentinelEntity.class, EntityDataSerializers.FLOAT);
    /** Current charge, between 0 and the reserve. */
    private static final EntityDataAccessor<Integer> DATA_CHARGE =
        SynchedEntityData.defineId(SunSentinelEntity.class, EntityDataSerializers.INT);
    /** Maximum charge the sentinel can hold. */
    private static final EntityDataAccessor<Integer> DATA_RESERVE =
        SynchedEntityData.defineId(SunSentinelEntity.class, EntityDataSerializers.INT);
    /** Remaining ticks of the muzzle flash; counts down after each volley. */
    private static final EntityDataAccessor<Integer> DATA_FIRING =
        SynchedEntityData.defineId(SunSentinelEntity.class, EntityDataSerializers.INT);
    /** Ticks since it was spawned, capped at {@link #IGNITE_TICKS}. */
    private static final EntityDataAccessor<Integer> DATA_IGNITION =
        SynchedEntityData.defineId(SunSentinelEntity.class, EntityDataSerializers.INT);
    /**
     * Set through setHostileToPlayers and saved as "Hostile"; defaults to false.
     */
    private static final EntityDataAccessor<Boolean> DATA_HOSTILE =
        SynchedEntityData.defineId(SunSentinelEntity.class, EntityDataSerializers.BOOLEAN);

    /** How long the core takes to grow to full size, in ticks. */
    public static final int IGNITE_TICKS = 30;
    /** The muzzle flash lasts this long. Client renders {@code ticks / FLASH_TICKS}. */
    public static final int FLASH_TICKS = 6;

    /** Charge gained per tick in clear daylight. */
    private static final int CHARGE_PER_TICK = 2;
    /** Charge lost per tick when it cannot charge. */
    private static final int DRAIN_PER_TICK = 1;
    /** Charge spent per bolt fired. */
    private static final int COST_PER_BOLT = 15;

    /** Below this fraction of the reserve the particle shell thins out. */
    private static final float LOW_FRACTION = 0.20F;

    /**
     * Defaults for an entity built from its type alone. The full constructor replaces the first
     * three, and save data may replace all four. Cooldown starts at 30, so the first volley waits
     * out the 30-tick ignition.
     */
    private float damage = 6.0F;
    private int interval = 20;
    private int bolts = 1;
    private int cooldown = 30;

    /** Shots still being steered toward their targets. */
    private final List<GuidedShot> shots = new ArrayList<>();

    /** How strongly a shot's heading is pulled toward its target each tick. */
    private static final double HOMING_RATE = 0.08;
    /** Within this distance of the target steering stops. */
    private static final double COMMIT_DISTANCE = 1.5;

    /** A shot and who to follow. */
    private record GuidedShot(Projectile shot, LivingEntity target) {}

    /**
     * Null when spawned without an owner. No dome then counts as its own, and the arrow shooter
     * falls back to a nearby player.
     */
    private UUID ownerId;

    public SunSentinelEntity(EntityType<? extends SunSentinelEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    /**
     * The reserve is also the starting charge. A value of 0 leaves it
     * dormant from the first tick.
     */
    public SunSentinelEntity(Level level, Vec3 at, float radius, float damage, int interval,
                             int bolts, int reserve, LivingEntity owner) {
        this(ACEntities.SUN_SENTINEL.get(), level);
        this.setPos(at);
        this.damage = damage;
        this.interval = interval;
        this.bolts = bolts;
        this.ownerId = owner == null ? null : owner.getUUID();
        this.entityData.set(DATA_RADIUS, radius);
        this.entityData.set(DATA_RESERVE, reserve);
        // Spawned fully charged.
        this.entityData.set(DATA_CHARGE, reserve);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // Defaults until the constructor or save data overwrite them: radius 16, charge and
        // reserve 7000.
        builder.define(DATA_HOSTILE, false);
        builder.define(DATA_RADIUS, 16.0F);
        builder.define(DATA_CHARGE, 7000);
        builder.define(DATA_RESERVE, 7000);
        builder.define(DATA_FIRING, 0);
        builder.define(DATA_IGNITION, 0);
    }

    public float radius() {
        return entityData.get(DATA_RADIUS);
    }

    public int charge() {
        return entityData.get(DATA_CHARGE);
    }

    /** The maximum charge. Floored at 1 because {@link #fuel()} divides by it. */
    public int reserve() {
        return Math.max(1, entityData.get(DATA_RESERVE));
    }

    /** 0.0 (empty) … 1.0 (fully charged). */
    public float fuel() {
        // For example, 1400 of 7000 gives 0.2, exactly the LOW_FRACTION threshold.
        return Mth.clamp((float) charge() / reserve(), 0F, 1F);
    }

    /** True when out of charge; it then stops firing until the sun refills it. */
    public boolean isDormant() {
        return charge() <= 0;
    }

    /** Growth of the core from 0.0 at spawn to 1.0 after {@link #IGNITE_TICKS}. */
    public float ignition(float partialTick) {
        // For example, 15 ticks in with partialTick 0 gives 0.5.
        return Mth.clamp((entityData.get(DATA_IGNITION) + partialTick) / (float) IGNITE_TICKS, 0F, 1F);
    }

    /** 1.0 the tick it fires, decaying to 0. Drives the brief muzzle flash around the coal. */
    public float firingFlash(float partialTick) {
        int t = entityData.get(DATA_FIRING);
        if (t <= 0) {
            return 0F;
        }
        // A counter of 6 gives 1.0 at partialTick 0; a counter of 1 at partialTick 0.5 gives about
        // 0.08.
        return Math.max(0F, (t - partialTick) / (float) FLASH_TICKS);
    }

    @Override
    public void tick() {
        super.tick();
        // Both counters advance on client and server before the client returns, so growth and
        // flash keep moving between data syncs.
        if (entityData.get(DATA_IGNITION) < IGNITE_TICKS) {
            entityData.set(DATA_IGNITION, entityData.get(DATA_IGNITION) + 1);
        }
        if (entityData.get(DATA_FIRING) > 0) {
            entityData.set(DATA_FIRING, entityData.get(DATA_FIRING) - 1);
        }
        if (level().isClientSide) {
            ambientParticles();
            return;
        }
        steerShots();
        // Dormancy is compared before and after the charge update, so wake and sleep effects play
        // once, on the tick the state flips.
        boolean wasDormant = isDormant();
        updateCharge();
        if (wasDormant && !isDormant()) {
            wake();
        } else if (!wasDormant && isDormant()) {
            sleep();
        }
        if (isDormant()) {
            return;
        }
        // After a volley the cooldown is interval. With interval 20, a volley comes every 21
        // ticks: 20 ticks counting down plus the firing tick. In daylight that cycle gains 42
        // charge while one bolt costs 15.
        if (cooldown > 0) {
            cooldown--;
            return;
        }
        List<LivingEntity> targets = hostilesInReach();
        if (targets.isEmpty()) {
            // When nothing is in reach it rescans after 11 ticks instead of every tick.
            cooldown = 10;
            return;
        }
        fireVolley(targets);
        cooldown = interval;
    }

    private void updateCharge() {
        int charge = charge();
        if (canCharge()) {
            // Rain halves the charge rate.
            int rate = level().isRaining() ? 1 : CHARGE_PER_TICK;
            // Charge never passes reserve(). From empty, 7000 fills in 3500 clear-day ticks or
            // 7000 rainy ticks.
            charge = Math.min(reserve(), charge + Math.max(1, rate));
        } else {
            // Draining never goes below 0; a full 7000 empties in 7000 ticks without sun.
            charge = Math.max(0, charge - DRAIN_PER_TICK);
        }
        entityData.set(DATA_CHARGE, charge);
    }

    /** Daytime and the sky visible from its position. */
    private boolean canCharge() {
        // Only daytime with open sky above its block charges; night or being roofed over drains.
        return level().isDay() && level().canSeeSky(blockPosition());
    }

    /** It has run out of charge. */
    private void sleep() {
        Vec3 at = position();
        Vfx.implode(level(), at, 2.2, 18,
            Vfx.ember(Vfx.Colors.FIRE.core(), 1.0F, 20), 0.18);
        VfxFire.emberRain(level(), at, 1.8F, 0.6F, random);
        level().playSound(null, getX(), getY(), getZ(),
            SoundEvents.FIRE_EXTINGUISH, SoundSource.NEUTRAL, 0.8F, 1.2F);
    }

    /** It has regained charge after being dormant. */
    private void wake() {
        Vec3 at = position();
        Vfx.flash(level(), at, Vfx.Colors.FIRE, 1.2F);
        Vfx.sphere(level(), at, 1.6, 20, Vfx.sparkle(Vfx.Colors.FIRE, 1.0F, 16), 0.12);
        level().playSound(null, getX(), getY(), getZ(),
            SoundEvents.CAMPFIRE_CRACKLE, SoundSource.NEUTRAL, 1.0F, 1.3F);
    }

    /** Valid targets in range, nearest first, at most one per bolt. */
    private List<LivingEntity> hostilesInReach() {
        double r = radius();
        // The cube query is narrowed to a sphere by the distance check in isValidTarget.
        AABB box = new AABB(getX() - r, getY() - r, getZ() - r, getX() + r, getY() + r, getZ() + r);
        // Sorting by distance and cutting to bolts gives each bolt a distinct target. Fewer
        // targets mean fewer bolts and less charge spent.
        return level().getEntitiesOfClass(LivingEntity.class, box, this::isValidTarget).stream()
            .sorted(Comparator.comparingDouble(this::distanceToSqr))
            .limit(bolts)
            .toList();
    }

    private boolean isValidTarget(LivingEntity candidate) {
        if (!candidate.isAlive() || candidate.isSpectator()) {
            return false;
        }
        if (candidate instanceof Player player) {
            if (!hostileToPlayers() || player.isCreative() || player.isSpectator()) {
                return false;
            }
            if (ownerId != null && ownerId.equals(player.getUUID())) {
                return false;
            }
        } else if (!(candidate instanceof Enemy)) {
            return false;
        }
        // Squared distances avoid a square root and keep the check spherical.
        if (distanceToSqr(candidate) > radius() * radius()) {
            return false;
        }
        return hasLineOfSight(candidate);
    }

    /** Clear block line to the target's eyes and no force dome shell in between. */
    private boolean hasLineOfSight(LivingEntity target) {
        Vec3 from = position();
        Vec3 to = target.getEyePosition();
        // Traces from the sentinel's centre to the target's eyes against block collision shapes,
        // ignoring fluids. Any block hit stops the shot.
        HitResult hit = level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        return hit.getType() == HitResult.Type.MISS && !shellBetween(from, to);
    }

    /**
     * True if a dome's surface separates the two points, unless the dome belongs to the same owner
     * and the sentinel is the one inside it.
     */
    private boolean shellBetween(Vec3 from, Vec3 to) {
        double reach = from.distanceTo(to);
        // Coincident points cannot cross a dome surface.
        if (reach <= 0.0) {
            return false;
        }
        // Domes are found by their centre, so the box is widened by 16 blocks to catch domes
        // centred beside the line.
        AABB search = new AABB(from, to).inflate(16.0);
        for (ForceDomeEntity dome : level().getEntitiesOfClass(ForceDomeEntity.class, search)) {
            if (dome.isShattering()) {
                continue;
            }
            double r = dome.radius();
            Vec3 centre = dome.position();
            boolean sunInside = from.distanceToSqr(centre) < r * r;
            boolean targetInside = to.distanceToSqr(centre) < r * r;
            // A dome counts only when exactly one of the two points lies inside its radius.
            if (sunInside == targetInside) {
                continue;
            }
            boolean mine = dome.ritualOwner() != null && dome.ritualOwner().equals(ownerId);
            // The owner's own dome lets its sentinel fire out from inside, but still blocks shots
            // from outside into it.
            if (mine && sunInside) {
                continue;
            }
            return true;
        }
        return false;
    }

    @Override
    public UUID ritualOwner() {
        return ownerId;
    }

    private void fireVolley(List<LivingEntity> targets) {
        LivingEntity owner = resolveOwner();
        // The arrow needs a shooter entity. With none found it retries after 21 ticks without
        // spending charge.
        if (owner == null) {
            cooldown = 20;
            return;
        }
        for (LivingEntity target : targets) {
            FireArrowProjectile arrow = new FireArrowProjectile(level(), owner);
            // Shots leave 0.6 blocks below the centre and aim at the target's box centre rather
            // than its feet.
            Vec3 muzzle = position().add(0, -0.6, 0);
            arrow.setPos(muzzle);
            Vec3 aim = target.getBoundingBox().getCenter().subtract(muzzle).normalize();
            arrow.shoot(aim);
            arrow.setDamage(damage);
            // No explosion on impact.
            arrow.setExplosionRadius(0F);
            RitualConstruct.mark(arrow, ownerId);
            level().addFreshEntity(arrow);
            shots.add(new GuidedShot(arrow, target));
            VfxFire.emberFan(level(), muzzle, aim, 6);
        }
        entityData.set(DATA_FIRING, FLASH_TICKS);
        // Costs 15 per bolt fired, clamped at 1 so dormancy only begins in updateCharge, where the
        // sleep effect plays. Any charge above 0 still allows a full volley.
        entityData.set(DATA_CHARGE, Math.max(1, charge() - COST_PER_BOLT * targets.size()));
        level().playSound(null, getX(), getY(), getZ(),
            SoundEvents.BLAZE_SHOOT, SoundSource.HOSTILE, 1.2F, 0.7F);
    }

    /**
     * Bends each shot's heading toward its target by {@link #HOMING_RATE} a tick while keeping its
     * speed. Shots are dropped once removed, once the target is gone, or once close enough.
     */
    private void steerShots() {
        if (shots.isEmpty()) {
            return;
        }
        // Each tick the unit heading moves 8% of the way toward the unit direction to the target,
        // then is rescaled to the old speed. This turns the shot without speeding or slowing it.
        shots.removeIf(guided -> {
            Projectile shot = guided.shot();
            LivingEntity target = guided.target();
            if (shot.isRemoved() || !target.isAlive() || target.isRemoved()) {
                return true;
            }
            Vec3 toTarget = target.getBoundingBox().getCenter().subtract(shot.position());
            // Inside 1.5 blocks steering stops and the shot flies straight on.
            if (toTarget.lengthSqr() < COMMIT_DISTANCE * COMMIT_DISTANCE) {
                return true;
            }
            Vec3 current = shot.getDeltaMovement();
            double speed = current.length();
            // A near-stationary shot has no usable heading, and dividing by its speed would blow
            // up.
            if (speed < 1.0e-4) {
                return true;
            }
            shot.setDeltaMovement(current.scale(1.0 / speed)
                .lerp(toTarget.normalize(), HOMING_RATE)
                .normalize()
                .scale(speed));
            return false;
        });
    }

    /** The living owner if loaded, else the nearest player within twice the radius. */
    private LivingEntity resolveOwner() {
        if (level() instanceof ServerLevel server) {
            if (ownerId != null) {
                Entity found = server.getEntity(ownerId);
                if (found instanceof LivingEntity living && living.isAlive()) {
                    return living;
                }
            }
            // The fallback searches twice the radius, for example 32 blocks at the default radius
            // of 16.
            return level().getNearestPlayer(this, radius() * 2.0);
        }
        return null;
    }

    @Override
    public boolean isPickable() {
        // Lets players target and hit it, which is the only way to put it out.
        return true;
    }

    @Override
    public boolean hurt(@NotNull DamageSource source, float amount) {
        if (level().isClientSide || isRemoved()) {
            return false;
        }
        // Only damage caused by a player puts it out.
        if (!(source.getEntity() instanceof Player)) {
            return false;
        }
        extinguish();
        return true;
    }

    private void extinguish() {
        Vec3 at = position();
        Vfx.implode(level(), at, 3.0, 26,
            Vfx.sparkle(Vfx.Colors.FIRE, 1.1F, 16), 0.25);
        VfxFire.fireBurst(level(), at, 1.0F, random);
        VfxFire.emberRain(level(), at, 2.5F, 1.0F, random);
        level().playSound(null, getX(), getY(), getZ(),
            SoundEvents.FIRE_EXTINGUISH, SoundSource.NEUTRAL, 1.0F, 0.6F);
        discard();
    }

    /** Client-side particles: a sparkle shell, drifting ash and falling sparks. */
    private void ambientParticles() {
        float grow = ignition(0F);
        float fuel = fuel();
        boolean dormant = isDormant();
        // A dormant core sits at heat 0.15. Otherwise heat runs from 0.45 when empty to 1.0 when
        // full.
        float heat = dormant ? 0.15F : 0.45F + 0.55F * fuel;
        float flash = firingFlash(0F);
        // At full charge this is 0.75 + 0.55 × 1.0 = 1.3, and a fresh flash raises it by 1.35 to
        // about 1.76. Dormant stays at 0.34. All of it scales with ignition growth.
        double scale = grow * (dormant ? 0.34 : 0.75 + 0.55 * heat) * (1.0 + 0.35 * flash);
        Vec3 at = position();

        // Fewer shell particles when low on charge, none when dormant.
        int shell = dormant ? 0 : fuel < LOW_FRACTION ? 1 : 2;
        for (int i = 0; i < shell; i++) {
            Vec3 p = at.add(randomOffset(1.35 * scale));
            level().addParticle(Vfx.sparkle(Vfx.Colors.FIRE, (float) (0.8 * scale), 14),
                p.x, p.y, p.z, 0, 0.01, 0);
        }
        if (!dormant && random.nextInt(4) == 0) {
            Vec3 p = at.add(randomOffset(1.45 * scale));
            Vec3 out = p.subtract(at).normalize().scale(0.035);
            level().addParticle(Vfx.ash(Vfx.Colors.FIRE.deep(), (float) (0.8 * scale), 26),
                p.x, p.y, p.z, out.x, 0.02, out.z);
        }
        if (!dormant && random.nextInt(10) == 0) {
            Vec3 p = at.add(randomOffset(1.1 * scale));
            level().addParticle(Vfx.spark(Vfx.Colors.FIRE.body(), 0.55F, 30),
                p.x, p.y - 0.4, p.z, 0, -0.14, 0);
        }
    }

    /** A uniformly random point on a sphere of the given radius. */
    private Vec3 randomOffset(double radius) {
        double theta = random.nextDouble() * Math.PI * 2;
        // acos(2u − 1) makes cos(phi) uniform in −1..1, spreading points evenly instead of
        // bunching them at the poles; y is the pole axis.
        double phi = Math.acos(2 * random.nextDouble() - 1);
        double sin = Math.sin(phi);
        return new Vec3(Math.cos(theta) * sin, Math.cos(phi), Math.sin(theta) * sin).scale(radius);
    }

    public boolean hostileToPlayers() {
        return entityData.get(DATA_HOSTILE);
    }

    public void setHostileToPlayers(boolean hostile) {
        entityData.set(DATA_HOSTILE, hostile);
    }

    @Override
    protected void readAdditionalSaveData(@NotNull CompoundTag tag) {
        // A missing "Hostile" loads as false.
        entityData.set(DATA_HOSTILE, tag.getBoolean("Hostile"));
        if (tag.contains("Radius")) {
            entityData.set(DATA_RADIUS, tag.getFloat("Radius"));
        }
        if (tag.contains("Reserve")) {
            // Reserve is read before Charge because Charge is clamped to reserve(). A stored 0 or
            // negative becomes 1.
            entityData.set(DATA_RESERVE, Math.max(1, tag.getInt("Reserve")));
        }
        // Without a saved charge it loads full.
        entityData.set(DATA_CHARGE, tag.contains("Charge") ? Mth.clamp(tag.getInt("Charge"), 0, reserve()) : reserve());
        // A missing "Ignition" reads 0, so the core grows in again.
        entityData.set(DATA_IGNITION, tag.getInt("Ignition"));
        if (tag.contains("Damage")) {
            damage = tag.getFloat("Damage");
        }
        if (tag.contains("Interval")) {
            // A stored 0 or less becomes 1. A bolts value of 0 would make every target list empty.
            interval = Math.max(1, tag.getInt("Interval"));
        }
        if (tag.contains("Bolts")) {
            bolts = Math.max(1, tag.getInt("Bolts"));
        }
        // A missing "Cooldown" reads 0, so it may fire on its first tick after loading.
        cooldown = tag.getInt("Cooldown");
        if (tag.hasUUID("Owner")) {
            ownerId = tag.getUUID("Owner");
        }
    }

    @Override
    protected void addAdditionalSaveData(@NotNull CompoundTag tag) {
        tag.putBoolean("Hostile", hostileToPlayers());
        tag.putFloat("Radius", radius());
        // Writes the floored value, so a reserve of 0 saves as 1.
        tag.putInt("Reserve", reserve());
        tag.putInt("Charge", charge());
        tag.putInt("Ignition", entityData.get(DATA_IGNITION));
        tag.putFloat("Damage", damage);
        tag.putInt("Interval", interval);
        tag.putInt("Bolts", bolts);
        tag.putInt("Cooldown", cooldown);
        if (ownerId != null) {
            tag.putUUID("Owner", ownerId);
        }
    }

    public boolean fireImmune() {
        return true;
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        // 16384 is 128 squared, so it renders out to 128 blocks.
        return distance < 16384.0;
    }
}
