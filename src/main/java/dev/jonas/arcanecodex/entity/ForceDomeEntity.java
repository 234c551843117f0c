package dev.jonas.arcanecodex.entity;

import dev.jonas.arcanecodex.registry.ACEntities;
import dev.jonas.arcanecodex.util.Vfx;
import dev.jonas.arcanecodex.util.VfxImpact;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;
import org.joml.Vector3f;

/**
 * A static sphere of force.
 *
 * <p>It does not move. Projectiles that reach it are reflected off its
 * surface. It has a pool of health that damage whittles away and slowly
 * regenerates after a calm period; when the pool runs out it shatters.
 *
 * <p>When {@link #hostileToPlayers() hostile} it also pushes back and
 * stings players it does not count as allies, and expels players who
 * appear inside it without being allowed in.
 */
public class ForceDomeEntity extends Entity implements RitualConstruct {

    private static final EntityDataAccessor<Float> DATA_RADIUS =
            SynchedEntityData.defineId(ForceDomeEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_HP =
            SynchedEntityData.defineId(ForceDomeEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_MAX_HP =
            SynchedEntityData.defineId(ForceDomeEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Integer> DATA_AGE =
            SynchedEntityData.defineId(ForceDomeEntity.class, EntityDataSerializers.INT);
    /** Shatter countdown; {@code >0} once the pool runs dry. */
    private static final EntityDataAccessor<Integer> DATA_SHATTERING =
            SynchedEntityData.defineId(ForceDomeEntity.class, EntityDataSerializers.INT);
    /** Unit vector from the dome centre toward the last strike. */
    private static final EntityDataAccessor<Vector3f> DATA_HIT_DIR =
            SynchedEntityData.defineId(ForceDomeEntity.class, EntityDataSerializers.VECTOR3);
    /** Ticks since the last strike. Reset on hit; regeneration only
     *  runs from {@link #CALM_BEFORE_REGEN} on. */
    private static final EntityDataAccessor<Integer> DATA_SINCE_HIT =
            SynchedEntityData.defineId(ForceDomeEntity.class, EntityDataSerializers.INT);
    /** Whether the dome repels and expels players; off by default. */
    private static final EntityDataAccessor<Boolean> DATA_HOSTILE =
            SynchedEntityData.defineId(ForceDomeEntity.class, EntityDataSerializers.BOOLEAN);

    /** Calm ticks needed before the shell starts regenerating. */
    private static final int CALM_BEFORE_REGEN = 8 * 20;
    /** Share of {@code maxHp} restored per second once calm. */
    private static final float REGEN_PER_SECOND = 0.008f;

    public static final int SHATTER_TICKS = 20;
    public static final double MAX_RADIUS = 16.0;
    /** Fraction of a projectile's own speed it keeps when it rebounds. */
    private static final double BOUNCE_RETENTION = 0.8;
    /** Squared distance moved in one tick beyond which an outward
     *  crossing is treated as a teleport and left alone. */
    private static final double TELEPORT_SQR = 8.0 * 8.0;

    /** Projectile strikes recorded by {@link #hurt}, reflected on the
     *  next server tick. Not saved. */
    private final List<Bounce> pendingBounces = new ArrayList<>();
    private int hitFlash;
    private UUID ownerId;

    public ForceDomeEntity(EntityType<? extends ForceDomeEntity> type, Level level) {
        super(type, level);
        // No physics and no gravity keep the dome where it was placed.
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    /** Spawn constructor; the dome starts at full health. */
    public ForceDomeEntity(Level level, Vec3 at, float radius, float maxHp, LivingEntity owner) {
        this(ACEntities.FORCE_DOME.get(), level);
        this.setPos(at);
        // A null owner is allowed, and ritualOwner then returns null.
        this.ownerId = owner == null ? null : owner.getUUID();
        this.entityData.set(DATA_RADIUS, radius);
        this.entityData.set(DATA_HP, maxHp);
        this.entityData.set(DATA_MAX_HP, maxHp);
        refreshBoundingBox();
    }

    @Override
    public UUID ritualOwner() {
        return ownerId;
    }

    /** Whether {@code entity} counts as an ally of this dome's owner.
     *  Allies pass through the surface and their strikes do not damage it. */
    public boolean isFriendly(Entity entity) {
        return RitualConstruct.belongsTo(entity, this.ownerId);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_HOSTILE, false);
        builder.define(DATA_RADIUS, 6f);
        // Defaults only; the spawn constructor sets the real figures.
        builder.define(DATA_HP, 300f);
        builder.define(DATA_MAX_HP, 300f);
        builder.define(DATA_SHATTERING, 0);
        builder.define(DATA_AGE, 0);
        builder.define(DATA_HIT_DIR, new Vector3f(0f, 1f, 0f));
        // Starting at the threshold means a new or reloaded dome counts as calm and may regenerate
        // at once.
        builder.define(DATA_SINCE_HIT, CALM_BEFORE_REGEN);
    }

    public float radius() { return this.entityData.get(DATA_RADIUS); }
    public float hp() { return this.entityData.get(DATA_HP); }
    public float maxHp() { return this.entityData.get(DATA_MAX_HP); }
    /** 0..1 — how much wall is left. */
    public float integrity() {
        // The floor of 1 on the divisor avoids dividing by zero when maxHp is below 1.
        return Mth.clamp(this.hp() / Math.max(1f, this.maxHp()), 0f, 1f);
    }

    public int age() { return this.entityData.get(DATA_AGE); }
    public Vector3f hitDirection() { return this.entityData.get(DATA_HIT_DIR); }
    public int sinceHit() { return this.entityData.get(DATA_SINCE_HIT); }
    /** The wall has been calm long enough and is not whole. */
    public boolean isMending() {
        // Same conditions the server tick uses to regenerate.
        return sinceHit() >= CALM_BEFORE_REGEN && hp() < maxHp() && !isShattering();
    }
    public boolean isShattering() { return this.entityData.get(DATA_SHATTERING) > 0; }
    /** 0 = whole, 1 = fully shattered. */
    public float shatterProgress(float partialTick) {
        int t = this.entityData.get(DATA_SHATTERING);
        // The countdown runs down from SHATTER_TICKS: 20 gives 0, 10 gives 0.5, and 1 with a
        // partial tick of 1 gives 1.
        return t <= 0 ? 0f : Math.min(1f, (SHATTER_TICKS - t + partialTick) / SHATTER_TICKS);
    }
    /** Hit flare, fading from 1 toward 0. */
    public float hitFlash(float partialTick) {
        // 6 matches the value applyDamage sets, so a fresh strike reads 1 at partial tick 0.
        return Math.max(0f, (this.hitFlash - partialTick) / 6f);
    }

    @Override
    public void onSyncedDataUpdated(@NotNull EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
        // The client rebuilds the flare from the synced calm counter.
        if (this.level().isClientSide && DATA_SINCE_HIT.equals(key)) {
            this.hitFlash = Math.max(0, 6 - sinceHit());
        }
    }

    /** On the client the dome is not pickable while it shelters the
     *  local view; otherwise always pickable. */
    @Override
    public boolean isPickable() {
        return !this.level().isClientSide
                || !dev.jonas.arcanecodex.client.ForceDomeClientPick.sheltersLocalView(this);
    }

    @Override
    public boolean isInvulnerableTo(@NotNull DamageSource source) {
        return false;
    }

    @Override
    public boolean hurt(@NotNull DamageSource source, float amount) {
        // Rejected on the client, once removed, and while shattering.
        if (this.level().isClientSide || this.isRemoved() || this.isShattering()) return false;
        Entity direct = source.getDirectEntity();
        // Allies strike through the dome without damaging it.
        if (isFriendly(direct) || isFriendly(source.getEntity())) return false;

        boolean projectile = direct instanceof Projectile;
        // With no direct entity the strike is placed at the top of the shell, so the hit direction
        // points straight up.
        applyDamage(amount, projectile, direct != null
                ? direct.position()
                : this.position().add(0, radius(), 0));
        if (projectile) {
            // Record the strike now and reflect it on the next tick.
            queueBounce((Projectile) direct);
            // Projectile strikes still cost health above but report false. The rebound waits for
            // the next server tick in applyPendingBounces and uses the velocity captured here.
            return false;
        }
        return true;
    }

    /** Set a strike aside to rebound on the next tick. */
    private void queueBounce(Projectile projectile) {
        Vec3 incoming = projectile.getDeltaMovement();
        // Shots slower than about 0.001 blocks per tick are not queued and so are never reflected.
        if (incoming.lengthSqr() < 1.0e-6) return;
        this.pendingBounces.add(new Bounce(projectile, incoming));
    }

    private record Bounce(Projectile projectile, Vec3 incoming) {}

    /**
     * Damage passed into the shell from elsewhere, without a direction.
     */
    public void absorbWardedDamage(float amount) {
        if (this.level().isClientSide || this.isRemoved() || this.isShattering()) return;
        // Without a position the hit direction stays as it was; the projectile sound is used.
        applyDamage(amount, true);
    }

    /**
     * As {@link #absorbWardedDamage(float)}, recording {@code at} as the
     * direction of the strike.
     */
    public void absorbWardedDamage(float amount, Vec3 at) {
        if (this.level().isClientSide || this.isRemoved() || this.isShattering()) return;
        applyDamage(amount, true, at);
    }

    /**
     * Whether {@code entity} may be inside the dome: allies and the owner.
     */
    public boolean letsTeleportIn(Entity entity) {
        return isFriendly(entity)
                || (this.ownerId != null && this.ownerId.equals(entity.getUUID()));
    }

    private void applyDamage(float amount, boolean projectile, Vec3 from) {
        Vec3 out = from.subtract(this.position());
        // A point at the centre gives no direction, so the last recorded hit direction is kept.
        if (out.lengthSqr() > 1.0e-6) {
            Vec3 unit = out.normalize();
            this.entityData.set(DATA_HIT_DIR, new Vector3f((float) unit.x, (float) unit.y, (float) unit.z));
        }
        applyDamage(amount, projectile);
    }

    private void applyDamage(float amount, boolean projectile) {
        float hp = hp() - amount;
        this.entityData.set(DATA_HP, Math.max(0f, hp));
        this.hitFlash = 6;
        this.entityData.set(DATA_SINCE_HIT, 0);
        this.level().playSound(null, this.getX(), this.getY(), this.getZ(),
                projectile ? SoundEvents.TRIDENT_HIT : SoundEvents.SHIELD_BLOCK,
                SoundSource.BLOCKS, 0.5f, 0.8f + this.level().random.nextFloat() * 0.2f);
        // The shatter test uses the unclamped value, so a blow that leaves exactly 0 also
        // shatters, while stored health never drops below 0.
        if (hp <= 0f && !isShattering()) beginShatter();
    }

    /** Anyone not the owner and not an ally is shoved off the surface and,
     *  when not already hurting, stung. */
    private void repelStrangers() {
        double r = radius();
        // The query uses the dome's own box, a cube of side 2r, and the distance check then trims
        // it to the sphere.
        for (Player player : level().getEntitiesOfClass(Player.class, getBoundingBox())) {
            if (player.isCreative() || player.isSpectator()) continue;
            if (ownerId != null && ownerId.equals(player.getUUID())) continue;
            if (isFriendly(player)) continue;
            Vec3 out = player.position().subtract(position());
            double dist = out.length();
            // Only those touching or just inside the skin.
            if (dist > r || dist < r - 1.2 || dist < 1.0e-3) continue;
            Vec3 push = out.scale(1.0 / dist);
            player.setDeltaMovement(player.getDeltaMovement().add(push.scale(0.55)).add(0.0, 0.15, 0.0));
            // Marks the player so the changed velocity is sent to their client.
            player.hurtMarked = true;
            // The sting is gated by the player's hurt cooldown. Each sting also costs the dome 6
            // health and can shatter it.
            if (player.hurtTime <= 0) {
                player.hurt(level().damageSources().magic(), 2f);
                applyDamage(6f, false, player.position());
                level().playSound(null, player.getX(), player.getY(), player.getZ(),
                        SoundEvents.SHIELD_BLOCK, SoundSource.BLOCKS, 0.8f, 1.4f);
            }
        }
    }

    /** Mirror a projectile's velocity about the surface normal under it.
     *  The shot is put just back on the side it came from first, so the reflection
     *  happens once rather than chasing itself through the wall. */
    private void reflect(Projectile projectile, Vec3 incoming) {
        if (projectile.isRemoved()) return;
        Vec3 centre = position();
        Vec3 offset = projectile.position().subtract(centre);
        Vec3 normal = offset.lengthSqr() < 1.0e-6 ? new Vec3(0, 1, 0) : offset.normalize();
        // Elastic reflection: the incoming velocity mirrored about the
        // outward normal.
        Vec3 mirrored = incoming.subtract(normal.scale(2.0 * incoming.dot(normal)));
        // Nothing left to mirror: send it out along the normal.
        if (mirrored.lengthSqr() < 1.0e-6) mirrored = normal;
        // Speed keeps 80 percent: 3 blocks per tick comes out at 2.4.
        Vec3 reflected = mirrored.normalize().scale(incoming.length() * BOUNCE_RETENTION);
        // The shot is placed 0.25 from the shell along the normal, on the side it came from,
        // whatever depth it struck at.
        Vec3 corrected = centre.add(normal.scale(radius() + (incoming.dot(normal) > 0 ? -0.25 : 0.25)));
        projectile.setPos(corrected.x, corrected.y, corrected.z);
        projectile.setDeltaMovement(reflected);
        projectile.setYRot((float) (Mth.atan2(reflected.x, reflected.z) * (180.0 / Math.PI)));
        projectile.setXRot((float) (Mth.atan2(reflected.y, Math.sqrt(reflected.x * reflected.x + reflected.z * reflected.z)) * (180.0 / Math.PI)));
        // Matching the previous rotation to the new one keeps the client from interpolating from
        // the old facing.
        projectile.yRotO = projectile.getYRot();
        projectile.xRotO = projectile.getXRot();
        projectile.hurtMarked = true;
        VfxImpact.forceImpact(level(), corrected, 0.55f, 10);
        level().playSound(null, corrected.x, corrected.y, corrected.z,
                SoundEvents.TRIDENT_HIT_GROUND, SoundSource.BLOCKS, 0.5f, 1.5f);
    }

    private void beginShatter() {
        this.entityData.set(DATA_SHATTERING, SHATTER_TICKS);
        this.level().playSound(null, this.getX(), this.getY(), this.getZ(),
                SoundEvents.GLASS_BREAK, SoundSource.BLOCKS, 1f, 0.7f);
        this.level().playSound(null, this.getX(), this.getY(), this.getZ(),
                SoundEvents.SHIELD_BREAK, SoundSource.BLOCKS, 0.9f, 0.85f);
        // A shockwave expanding outward as the dome breaks.
        dev.jonas.arcanecodex.util.VfxForm.shockwave(level(), position(), Vfx.Colors.FORCE,
                radius() * 0.2f, radius() * 1.15f, 14);
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    public void tick() {
        super.tick();
        // Runs on both sides so the box follows the synced radius.
        refreshBoundingBox();
        if (this.hitFlash > 0) this.hitFlash--;
        if (this.level().isClientSide) return;
        this.entityData.set(DATA_AGE, age() + 1);

        int since = this.entityData.get(DATA_SINCE_HIT);
        if (this.entityData.get(DATA_SHATTERING) <= 0) {
            // Saturates at 200, above CALM_BEFORE_REGEN (160), so a long-calm dome keeps
            // regenerating without the counter growing. The regeneration check below reads the
            // value from before this increment.
            if (since < 200) this.entityData.set(DATA_SINCE_HIT, since + 1);
            // The shell regenerates once the blows stop.
            if (since >= CALM_BEFORE_REGEN && hp() < maxHp()) {
                // One tick's share. With maxHp 300 that is 300 * 0.008 / 20 = 0.12 per tick, or
                // 2.4 per second, so an empty pool refills in 125 seconds.
                float healed = Math.min(maxHp(), hp() + maxHp() * REGEN_PER_SECOND / 20f);
                this.entityData.set(DATA_HP, healed);
                if (age() % 20 == 0) {
                    dev.jonas.arcanecodex.util.Vfx.sphere(level(), position(), radius(), 3,
                            dev.jonas.arcanecodex.util.Vfx.glow(dev.jonas.arcanecodex.util.Vfx.Colors.FORCE.core(), 0.7f, 22),
                            -0.04);
                }
            }
        }

        if (hostileToPlayers()) repelStrangers();

        int shattering = this.entityData.get(DATA_SHATTERING);
        if (shattering > 0) {
            this.entityData.set(DATA_SHATTERING, shattering - 1);
            if (shattering % 3 == 0) {
                // Effects fire every third tick, and t grows as the countdown falls: 18 gives 0.1
                // and 3 gives 0.85.
                float t = 1f - shattering / (float) SHATTER_TICKS;
                // Spark spray growing outward.
                dev.jonas.arcanecodex.util.Vfx.sphere(level(), position(), radius() * (0.5 + 0.5 * t),
                        6, dev.jonas.arcanecodex.util.Vfx.spark(dev.jonas.arcanecodex.util.Vfx.Colors.FORCE.body(), 1.1f, 16),
                        0.22 + 0.3 * t);
                // Heavy fracture web.
                dev.jonas.arcanecodex.util.Vfx.sphere(level(), position(), radius() * (0.6 + 0.4 * t),
                        5, dev.jonas.arcanecodex.util.Vfx.fracture(dev.jonas.arcanecodex.util.Vfx.Colors.FORCE.core(), 1.3f, 7),
                        0.1);
            }
            // Discards on the tick the countdown reaches 0, so the dome lasts SHATTER_TICKS ticks
            // after beginShatter.
            if (shattering - 1 <= 0) {
                dev.jonas.arcanecodex.util.VfxImpact.forceImpact(level(), position(),
                        radius() * 0.25f, 30);
                // Shatter into a floating ash mist.
                dev.jonas.arcanecodex.util.Vfx.puff(level(), position(),
                        dev.jonas.arcanecodex.util.Vfx.ash(dev.jonas.arcanecodex.util.Vfx.Colors.FORCE.deep(), 2.0f, 30),
                        14, radius() * 0.3, 0.06);
                this.discard();
            }
            // While shattering, queued bounces and the barrier are skipped. The damage entry
            // points also refuse further damage.
            return;
        }

        applyPendingBounces();
        tickBarrier();
    }

    /**
     * Reflect the projectiles that struck since the last tick, using the
     * velocity recorded at the moment of the strike.
     */
    private void applyPendingBounces() {
        if (this.pendingBounces.isEmpty()) return;
        for (Bounce bounce : this.pendingBounces) {
            reflect(bounce.projectile(), bounce.incoming());
        }
        // Cleared only after every queued bounce is applied. While shattering the queue is not
        // drained.
        this.pendingBounces.clear();
    }

    private void tickBarrier() {
        // Non-allies cannot cross the surface — put them back onto the
        // side they came from each tick.
        double r = radius();
        Vec3 centre = position();
        // Searches 2 blocks beyond the shell on every side, so entities that end the tick just
        // outside are still seen.
        net.minecraft.world.phys.AABB region = new net.minecraft.world.phys.AABB(
                        centre.x - r - 2, centre.y - r - 2, centre.z - r - 2,
                        centre.x + r + 2, centre.y + r + 2, centre.z + r + 2);
        for (Entity e : level().getEntities(this, region,
                en -> en != this && !en.isRemoved())) {
            Vec3 prev = new Vec3(e.xOld, e.yOld, e.zOld);
            Vec3 now  = e.position();
            double prevDist = prev.distanceTo(centre);
            double nowDist  = now.distanceTo(centre);
            // A crossing is judged from last tick's position to this one, measured at the entity's
            // position rather than its box centre. Entities that stay on one side are untouched.
            boolean crossedIn  = prevDist >= r && nowDist < r;
            boolean crossedOut = prevDist <  r && nowDist >= r;
            if (!crossedIn && !crossedOut) continue;
            if (isFriendly(e)) continue;
            // Outward direction; a dead-centre position falls back to +Z.
            Vec3 dir = now.subtract(centre);
            if (dir.lengthSqr() < 1.0e-6) {
                dir = new Vec3(0, 0, 1);
            } else {
                dir = dir.normalize();
            }
            // A shot heading home to its owner inside the dome is let in.
            if (crossedIn && e instanceof Projectile homing && returningToFriendInside(homing)) {
                continue;
            }
            // Moving projectiles crossing the wall in either direction
            // are reflected along their own velocity.
            if (e instanceof Projectile shot) {
                Vec3 incoming = shot.getDeltaMovement();
                if (incoming.lengthSqr() > 1.0e-6) {
                    reflect(shot, incoming);
                    continue;
                }
            }
            // Too far in one tick to be a walk through the surface —
            // treat it as a teleport out and leave it alone.
            if (crossedOut && prev.distanceToSqr(now) > TELEPORT_SQR) continue;
            // The entity is put 0.1 past the surface on the side it came from, and its motion is
            // cleared so the next tick does not carry it straight across again.
            double clamp = crossedIn ? r + 0.1 : r - 0.1;
            Vec3 corrected = centre.add(dir.scale(clamp));
            e.setPos(corrected.x, corrected.y, corrected.z);
            e.setDeltaMovement(Vec3.ZERO);
        }

        // Players who appear inside without being allowed in are expelled.
        expelTeleportedPlayers(region, centre, r);
    }

    /**
     * Whether {@code shot} is heading back to an owner who is inside this
     * dome. A player owner of a hostile dome only counts if they are
     * allowed inside.
     */
    private boolean returningToFriendInside(Projectile shot) {
        Entity owner = shot.getOwner();
        if (owner == null || owner.isRemoved()) return false;
        Vec3 home = owner.getBoundingBox().getCenter();
        double r = radius();
        if (home.distanceToSqr(position()) >= r * r) return false;
        // A hostile dome does not let in shots returning to a player owner who would be expelled.
        if (!letsTeleportIn(owner) && hostileToPlayers() && owner instanceof Player) {
            return false;
        }
        // Only a shot whose velocity points toward the owner's box centre counts as heading home.
        return shot.getDeltaMovement().dot(home.subtract(shot.position())) > 0.0;
    }

    private final Set<UUID> insideLastTick = new HashSet<>();

    private void expelTeleportedPlayers(net.minecraft.world.phys.AABB region, Vec3 centre, double r) {
        Set<UUID> inside = new HashSet<>();
        for (Player player : level().getEntitiesOfClass(Player.class, region,
                p -> !p.isSpectator() && p.isAlive())) {
            if (player.position().distanceToSqr(centre) >= r * r) continue;
            // A player counts as arriving only if they were not inside last tick and both the dome
            // and the player are over 40 ticks (2 seconds) old. Players already inside at spawn,
            // after a load or right after joining are left alone.
            boolean arrived = !insideLastTick.contains(player.getUUID())
                    && tickCount > 40 && player.tickCount > 40;
            if (arrived && !letsTeleportIn(player) && !player.isCreative()) {
                // Put them back outside on solid ground and tell them why.
                Vec3 flat = new Vec3(player.getX() - centre.x, 0, player.getZ() - centre.z);
                Vec3 dir = flat.lengthSqr() < 1.0e-4 ? new Vec3(0, 0, 1) : flat.normalize();
                // The target is 1.5 blocks beyond the shell, measured horizontally from the centre
                // at the player's height.
                Vec3 spot = standingSpot(centre.add(dir.scale(r + 1.5)), player.getY());
                dev.jonas.arcanecodex.util.VfxImpact.forceImpact(level(),
                        centre.add(dir.scale(r)).add(0, player.getY() - centre.y, 0), 0.8f, 16);
                player.teleportTo(spot.x, spot.y, spot.z);
                // Clears fall distance so the move out does not carry it to the new spot.
                player.resetFallDistance();
                player.displayClientMessage(Component.translatable(
                        "message.arcanecodex.force_dome.teleport_refused"), true);
                // The refusal costs the shell some health.
                applyDamage(5f, true, centre.add(dir.scale(r)));
                continue;
            }
            // Expelled players are kept out of this set, so one who gets back inside is refused
            // again.
            inside.add(player.getUUID());
        }
        // Rebuilt from scratch each tick. The set is not saved, and the 40-tick grace above lets
        // it refill after a reload before anyone is expelled.
        insideLastTick.clear();
        insideLastTick.addAll(inside);
    }

    /** A foothold nearest {@code at}: solid ground a block below, open air
     *  at the feet and over the head, searched alternately up and down
     *  from {@code fromY}. */
    private Vec3 standingSpot(Vec3 at, double fromY) {
        net.minecraft.core.BlockPos start =
                net.minecraft.core.BlockPos.containing(at.x, fromY, at.z);
        for (int i = 0; i <= 24; i++) {
            // Offsets run 0, -1, +1, -2, +2 and so on up to ±12, nearest first, with down tried
            // before up at equal distance.
            int dy = (i % 2 == 0 ? 1 : -1) * ((i + 1) / 2);
            net.minecraft.core.BlockPos feet = start.above(dy);
            if (level().getBlockState(feet.below()).isFaceSturdy(level(), feet.below(), net.minecraft.core.Direction.UP)
                    && level().getBlockState(feet).getCollisionShape(level(), feet).isEmpty()
                    && level().getBlockState(feet.above()).getCollisionShape(level(), feet.above()).isEmpty()) {
                return new Vec3(at.x, feet.getY(), at.z);
            }
        }
        // Nothing to stand on within reach: fall back to the top of the column.
        int top = level().getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING,
                Mth.floor(at.x), Mth.floor(at.z));
        return new Vec3(at.x, top, at.z);
    }

    private void refreshBoundingBox() {
        double r = radius();
        Vec3 c = position();
        this.setBoundingBox(new net.minecraft.world.phys.AABB(
                c.x - r, c.y - r, c.z - r, c.x + r, c.y + r, c.z + r));
    }

    @Override
    public @NotNull net.minecraft.world.phys.AABB getBoundingBoxForCulling() {
        // Inflated by a block so the shell is not culled while its edge is still on screen.
        return getBoundingBox().inflate(1.0);
    }

    // --- Hostility ---------------------------------------------------

    public boolean hostileToPlayers() {
        return this.entityData.get(DATA_HOSTILE);
    }

    public void setHostileToPlayers(boolean hostile) {
        this.entityData.set(DATA_HOSTILE, hostile);
    }

    // --- Save/load ---------------------------------------------------

    @Override
    protected void readAdditionalSaveData(@NotNull CompoundTag tag) {
        // Only these fields are saved. The shatter countdown, hit direction and calm counter
        // return to their defaults after a load.
        this.entityData.set(DATA_HOSTILE, tag.getBoolean("Hostile"));
        this.entityData.set(DATA_RADIUS, tag.getFloat("Radius"));
        this.entityData.set(DATA_HP, tag.getFloat("Hp"));
        this.entityData.set(DATA_MAX_HP, tag.getFloat("MaxHp"));
        this.entityData.set(DATA_AGE, tag.getInt("Age"));
        // A missing owner tag leaves ownerId unchanged.
        if (tag.hasUUID("Owner")) this.ownerId = tag.getUUID("Owner");
        refreshBoundingBox();
    }

    @Override
    protected void addAdditionalSaveData(@NotNull CompoundTag tag) {
        tag.putBoolean("Hostile", hostileToPlayers());
        tag.putFloat("Radius", radius());
        tag.putFloat("Hp", hp());
        tag.putFloat("MaxHp", maxHp());
        tag.putInt("Age", age());
        if (this.ownerId != null) tag.putUUID("Owner", this.ownerId);
    }

    @Override
    public boolean shouldBeSaved() {
        return true;
    }

    /**
     * Left empty so the dome makes no splash in water.
     */
    @Override
    protected void doWaterSplashEffect() {
    }
}
