package dev.jonas.arcanecodex.entity;

import dev.jonas.arcanecodex.registry.ACEntities;
import dev.jonas.arcanecodex.ritual.HallowedGroundRitual;
import dev.jonas.arcanecodex.util.Vfx;
import dev.jonas.arcanecodex.util.VfxBeam;
import dev.jonas.arcanecodex.util.VfxImpact;

import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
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
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;

/**
 * The Sanctum as it exists in the world: a stationary holy ward that, while its
 * hour is awake, periodically strikes every qualifying creature within its radius.
 * Each struck target spends one judgement from the reserve; when the reserve runs
 * out, or the sanctum is dismissed or hit by a player, it closes and goes away.
 *
 * <p>{@code noPhysics} and no gravity: the casing stays where it was raised.
 */
public class SanctumEntity extends Entity implements RitualConstruct {

    /**
     * This is the effective radius after hour scaling, kept in sync for clients.
     */
    private static final EntityDataAccessor<Float> DATA_RADIUS = SynchedEntityData.defineId(SanctumEntity.class,
            EntityDataSerializers.FLOAT);
    /** Lit rim glyphs, from {@code 0} to {@link #RIM_GLYPHS}. */
    private static final EntityDataAccessor<Integer> DATA_GLYPHS = SynchedEntityData.defineId(SanctumEntity.class,
            EntityDataSerializers.INT);
    /** Ticks left on the forewarning blaze; {@code 0} is a dark casing. */
    private static final EntityDataAccessor<Integer> DATA_FLASH = SynchedEntityData.defineId(SanctumEntity.class,
            EntityDataSerializers.INT);
    /**
     * This mirrors whether the covenant is LIVING_AND_DEAD, for clients.
     */
    private static final EntityDataAccessor<Boolean> DATA_WIDE = SynchedEntityData.defineId(SanctumEntity.class,
            EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> DATA_ASLEEP = SynchedEntityData.defineId(SanctumEntity.class,
            EntityDataSerializers.BOOLEAN);
    /** Whether players other than the owner may be struck. */
    private static final EntityDataAccessor<Boolean> DATA_HOSTILE = SynchedEntityData.defineId(SanctumEntity.class,
            EntityDataSerializers.BOOLEAN);
    /** Ticks into the closing, mirrored for clients; {@code < 0} while standing. */
    private static final EntityDataAccessor<Integer> DATA_CLOSING = SynchedEntityData.defineId(SanctumEntity.class,
            EntityDataSerializers.INT);

    /** Glyphs on the rim while the reserve is full. */
    public static final int RIM_GLYPHS = 12;
    /** The reserve fraction below which the rim glyphs begin to go out. */
    private static final float DECAY_FROM = 0.15F;

    /** Ticks before the first judgement of a newly raised sanctum. */
    public static final int KINDLE_TICKS = 20;
    /** How far below the casing the altar beam starts. */
    public static final double ALTAR_DROP = 2.5;
    /**
     * Closing lasts this many ticks before the entity is discarded.
     */
    private static final int CLOSING_TICKS = 40;

    /**
     * These defaults apply when the sanctum is built from its type alone, as on load, until save
     * data overwrites them.
     */
    private float baseRadius = 16.0F;
    private float damage = 7.0F;
    private HallowedGroundRitual.Covenant covenant = HallowedGroundRitual.Covenant.DEAD;
    private HallowedGroundRitual.Hour hour = HallowedGroundRitual.Hour.ALWAYS;
    /** Judgements left to spend; the sanctum closes when it reaches zero. */
    private int reserve = 900;
    private int maxReserve = 900;
    private java.util.UUID ownerId;

    @Override
    public UUID ritualOwner() {
        return ownerId;
    }

    /* Ticks until the next judgement. */
    private int cooldown = KINDLE_TICKS;
    /** {@code < 0} while standing; otherwise ticks into the closing. */
    private int closing = -1;

    public SanctumEntity(EntityType<? extends SanctumEntity> type, Level level) {
        super(type, level);
        noPhysics = true;
        setNoGravity(true);
    }

    public SanctumEntity(Level level, Vec3 at, HallowedGroundRitual.Rite rite, LivingEntity owner) {
        this(ACEntities.SANCTUM.get(), level);
        setPos(at);
        baseRadius = rite.radius();
        damage = rite.damage();
        covenant = rite.covenant();
        hour = rite.hour();
        reserve = rite.judgements();
        maxReserve = rite.judgements();
        // A null owner means no one is exempt as owner or ally.
        ownerId = owner == null ? null : owner.getUUID();
        entityData.set(DATA_RADIUS, rite.radius());
        entityData.set(DATA_WIDE, rite.covenant() == HallowedGroundRitual.Covenant.LIVING_AND_DEAD);
        entityData.set(DATA_GLYPHS, RIM_GLYPHS);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // These defaults exist before any constructor field is set.
        builder.define(DATA_HOSTILE, false);
        builder.define(DATA_RADIUS, 16.0F);
        builder.define(DATA_GLYPHS, RIM_GLYPHS);
        builder.define(DATA_FLASH, 0);
        builder.define(DATA_WIDE, false);
        builder.define(DATA_ASLEEP, false);
        builder.define(DATA_CLOSING, -1);
    }

    public float radius() {
        return entityData.get(DATA_RADIUS);
    }

    /**
     * The number of lit rim glyphs, clamped to {@code 0..RIM_GLYPHS}.
     */
    public int glyphs() {
        return Mth.clamp(entityData.get(DATA_GLYPHS), 0, RIM_GLYPHS);
    }

    public boolean wideCovenant() {
        return entityData.get(DATA_WIDE);
    }

    public boolean asleep() {
        return entityData.get(DATA_ASLEEP);
    }

    /** How bright the forewarning is right now, from {@code 0} to {@code 1}. */
    public float intensity(float partialTick) {
        int flash = entityData.get(DATA_FLASH);
        if (flash <= 0) {
            return 0.0F;
        }
        // flash starts at 12 and is brought down by one each server tick, so the glow falls from 1
        // to 0. Example: flash 6 at partialTick 0.5 gives 5.5 / 12 ≈ 0.46.
        float t = (flash - partialTick) / 12.0F;
        return Mth.clamp(t, 0.0F, 1.0F);
    }

    /**
     * How much of the sanctum is still standing: {@code 1} while it stands, falling
     * to {@code 0} over the closing.
     */
    public float closingProgress(float partialTick) {
        int closed = entityData.get(DATA_CLOSING);
        if (closed < 0) {
            return 1.0F;
        }
        // Example: 20 ticks into the closing at partialTick 0 gives 1 - 20 / 40 = 0.5.
        return Mth.clamp(1.0F - (closed + partialTick) / (float) CLOSING_TICKS, 0.0F, 1.0F);
    }

    @Override
    public void tick() {
        super.tick();
        int flash = entityData.get(DATA_FLASH);
        // Only the server counts the flash down; clients read the synced value.
        if (flash > 0 && !level().isClientSide) {
            entityData.set(DATA_FLASH, flash - 1);
        }
        if (level().isClientSide) {
            return;
        }
        if (closing >= 0) {
            // Closing starts at 0 and the sanctum is discarded once it reaches 40, with no strikes
            // in between.
            if (++closing >= CLOSING_TICKS) {
                discard();
            }
            entityData.set(DATA_CLOSING, closing);
            return;
        }
        // Sleep and reach depend on the hour, so they are computed here and synced.
        BlockPos at = blockPosition();
        boolean sleeping = HallowedGroundRitual.asleep(hour, level(), at);
        if (entityData.get(DATA_ASLEEP) != sleeping) {
            entityData.set(DATA_ASLEEP, sleeping);
        }
        float effectiveRadius = baseRadius * HallowedGroundRitual.reachScaleIn(hour, level());
        // The tolerance keeps tiny float differences from resending the radius every tick.
        if (Math.abs(radius() - effectiveRadius) > 0.01F) {
            entityData.set(DATA_RADIUS, effectiveRadius);
        }

        if (sleeping) {
            return;
        }
        // Warn a few ticks before each strike.
        if (--cooldown == HallowedGroundRitual.TELL_TICKS) {
            tell();
        } else if (cooldown <= 0) {
            toll(effectiveRadius);
            cooldown = HallowedGroundRitual.intervalIn(hour, level());
        }
    }

    /** Flash the casing and ring the bell softly before the strike. */
    private void tell() {
        entityData.set(DATA_FLASH, 12);
        level().playSound(null, blockPosition(), SoundEvents.BELL_BLOCK, SoundSource.BLOCKS, 0.35F, 0.6F);
    }

    private void toll(float radius) {
        List<LivingEntity> struck = findTargets(radius);
        // With no targets, nothing is spent and no beam or sound plays, but the caller still
        // restarts the cooldown.
        if (struck.isEmpty()) {
            return;
        }
        // The owner is looked up once per toll; if the owner cannot be found, the source carries
        // no owner.
        DamageSource source = level().damageSources().indirectMagic(this, resolveOwner());
        for (LivingEntity target : struck) {
            // Undead take half again as much.
            float dealt = damage;
            if (target.isInvertedHealAndHarm()) {
                // Example: damage 7 becomes 10.5.
                dealt *= HallowedGroundRitual.UNDEAD_MULTIPLIER;
            }
            target.hurt(source, dealt);
            strikeVisual(target);
        }
        // A beam rises from the altar below the casing up to its centre with each judgement.
        Vec3 altar = position().subtract(0.0, ALTAR_DROP, 0.0);
        VfxBeam.beam(level(), altar, position(), Vfx.Colors.HOLY.deep(), 0.5F, 10);
        VfxBeam.beam(level(), altar, position(), Vfx.Colors.HOLY.core(), 0.13F, 10);
        level().playSound(null, blockPosition(), SoundEvents.BELL_BLOCK, SoundSource.BLOCKS, 1.0F, 1.1F);
        level().playSound(null, blockPosition(), SoundEvents.BEACON_POWER_SELECT, SoundSource.BLOCKS, 0.5F, 1.6F);
        // One judgement is spent per target struck, up to 24 in a toll, so the reserve can fall
        // below zero on the last toll.
        spend(struck.size());
    }

    /**
     * A bright beam from {@code 6} blocks above the struck target down to its feet,
     * with a holy impact burst at its middle.
     */
    private void strikeVisual(LivingEntity target) {
        Vec3 foot = target.position();
        Vec3 middle = foot.add(0.0, target.getBbHeight() * 0.5, 0.0);
        Vec3 from = foot.add(0.0, 6.0, 0.0);
        // The beam widens with the rite's damage.
        float width = 0.5F + (damage - 4.0F) / 7.0F * 0.5F;
        VfxBeam.beam(level(), from, foot, Vfx.Colors.HOLY.deep(), width, 8);
        VfxBeam.beam(level(), from, foot, Vfx.Colors.HOLY.core(), width * 0.26F, 8);
        VfxImpact.holyImpact(level(), middle, 0.7F);
    }

    private void spend(int judgements) {
        reserve -= judgements;
        // The rim stays full until the reserve drops below DECAY_FROM, then goes out
        // in proportion to what is left.
        int lit = RIM_GLYPHS;
        // Math.max keeps a zero maxReserve from dividing by zero. Example: reserve 100 of 900
        // leaves 0.111, below 0.15, so lit = ceil(12 × 0.741) = ceil(8.89) = 9. A negative reserve
        // gives a negative count, which the clamp turns into 0.
        float left = (float) reserve / Math.max(1, maxReserve);
        if (left < DECAY_FROM) {
            lit = Mth.clamp(Mth.ceil(RIM_GLYPHS * (left / DECAY_FROM)), 0, RIM_GLYPHS);
        }
        if (glyphs() != lit) {
            entityData.set(DATA_GLYPHS, lit);
        }
        if (reserve <= 0) {
            close();
        }
    }

    /** Whether the closing has begun. */
    public boolean isClosing() {
        return closing >= 0;
    }

    /**
     * Ends the sanctum on the server, unless it is already removed or closing.
     */
    public void dismiss() {
        // This guard is the same one hurt uses, so the closing is never started twice.
        if (level().isClientSide || isRemoved() || isClosing()) {
            return;
        }
        close();
    }

    /**
     * The rite ends, from any source (last judgement spent, a player's hit, or
     * {@link #dismiss}): the rim goes dark, a ring is drawn at the radius and the
     * bell resonates once.
     */
    private void close() {
        // Setting closing to 0 is what stops tick from striking and starts the fade.
        closing = 0;
        entityData.set(DATA_CLOSING, 0);
        entityData.set(DATA_GLYPHS, 0); // so far as the rim is concerned, the rite is gone
        Vec3 centre = position();
        // The ring is drawn at the sanctum's radius, level with the altar.
        Vfx.ring(level(), centre.subtract(0.0, ALTAR_DROP, 0.0), radius(), 64,
                Vfx.glow(Vfx.Colors.HOLY.deep(), 0.8F, 34), 0.0);
        level().playSound(null, blockPosition(), SoundEvents.BELL_RESONATE, SoundSource.BLOCKS, 1.2F, 0.5F);
    }

    private List<LivingEntity> findTargets(float radius) {
        // The box reaches 8 blocks up and down; qualifies then trims it to a circle on X and Z
        // only.
        AABB box = new AABB(getX() - radius, getY() - HallowedGroundRitual.VERTICAL_REACH, getZ() - radius,
                getX() + radius, getY() + HallowedGroundRitual.VERTICAL_REACH, getZ() + radius);
        // If the owner cannot be resolved in this level, the owner and their allies are not
        // spared.
        LivingEntity owner = resolveOwner();
        double r2 = radius * radius;
        return level().getEntitiesOfClass(LivingEntity.class, box,
                candidate -> qualifies(candidate, owner, r2))
                .stream()
                .sorted(Comparator.comparingDouble(this::distanceToSqr))
                .limit(HallowedGroundRitual.MAX_PER_TOLL)
                .toList();
    }

    private boolean qualifies(LivingEntity candidate, LivingEntity owner, double r2) {
        if (candidate instanceof Player player) {
            // Players are only struck by a hostile sanctum, never in creative or
            // spectator, and never the owner.
            if (!hostileToPlayers() || player.isCreative() || player.isSpectator()) {
                return false;
            }
            if (owner != null && player.getUUID().equals(owner.getUUID())) {
                return false;
            }
        } else if (!(candidate instanceof Enemy)) {
            return false;
        }
        if (!candidate.isAlive() || candidate.isInvulnerable()) {
            return false;
        }
        // Allies of the owner are spared.
        if (owner != null && candidate.isAlliedTo(owner)) {
            return false;
        }
        // Narrow: only undead. Wide: any qualifying target.
        if (covenant == HallowedGroundRitual.Covenant.DEAD && !candidate.isInvertedHealAndHarm()) {
            return false;
        }
        double dx = candidate.getX() - getX();
        double dz = candidate.getZ() - getZ();
        return dx * dx + dz * dz <= r2;
    }

    private LivingEntity resolveOwner() {
        if (ownerId == null || !(level() instanceof ServerLevel server)) {
            return null;
        }
        Entity found = server.getEntity(ownerId);
        return found instanceof LivingEntity live ? live : null;
    }

    @Override
    public boolean isPickable() {
        return true;
    }

    /**
     * A hit from a player closes the sanctum; nothing else can hurt it.
     */
    @Override
    public boolean hurt(@NotNull DamageSource source, float amount) {
        // Refusing hits while closing stops a second hit from restarting the closing and redrawing
        // the ring.
        if (level().isClientSide || isRemoved() || isClosing()) {
            return false;
        }
        // The entity the source names as responsible must be a player; any other damage is
        // ignored.
        if (!(source.getEntity() instanceof Player)) {
            return false;
        }
        close();
        return true;
    }

    public boolean hostileToPlayers() {
        return entityData.get(DATA_HOSTILE);
    }

    public void setHostileToPlayers(boolean hostile) {
        entityData.set(DATA_HOSTILE, hostile);
    }

    @Override
    protected void readAdditionalSaveData(@org.jetbrains.annotations.NotNull CompoundTag tag) {
        entityData.set(DATA_HOSTILE, tag.getBoolean("Hostile"));
        baseRadius = tag.contains("BaseRadius") ? tag.getFloat("BaseRadius") : baseRadius;
        damage = tag.contains("Damage") ? tag.getFloat("Damage") : damage;
        // A missing reserve starts full.
        maxReserve = tag.contains("MaxReserve") ? Math.max(1, tag.getInt("MaxReserve")) : maxReserve;
        reserve = tag.contains("Reserve") ? tag.getInt("Reserve") : maxReserve;
        covenant = tag.getBoolean("Wide")
                ? HallowedGroundRitual.Covenant.LIVING_AND_DEAD
                : HallowedGroundRitual.Covenant.DEAD;
        // The hour is stored by ordinal, so reordering Hour changes what old saves mean. An
        // out-of-range value maps to the first or last hour.
        hour = HallowedGroundRitual.Hour.values()[Mth.clamp(tag.getInt("Hour"),
                0, HallowedGroundRitual.Hour.values().length - 1)];
        // The loaded cooldown is never below one tick.
        cooldown = Math.max(1, tag.getInt("Cooldown"));
        if (tag.contains("Closing")) {
            closing = tag.getInt("Closing");
            entityData.set(DATA_CLOSING, closing);
        }
        if (tag.hasUUID("Owner")) {
            ownerId = tag.getUUID("Owner");
        }
        // This is the base radius until the next tick replaces it with the hour-scaled reach.
        entityData.set(DATA_RADIUS, baseRadius);
        entityData.set(DATA_WIDE, covenant == HallowedGroundRitual.Covenant.LIVING_AND_DEAD);
        // The saved glyph count is shown as it is, and is only recomputed at the next spend.
        entityData.set(DATA_GLYPHS, tag.contains("Glyphs") ? Mth.clamp(tag.getInt("Glyphs"), 0, RIM_GLYPHS) : RIM_GLYPHS);
    }

    @Override
    protected void addAdditionalSaveData(@org.jetbrains.annotations.NotNull CompoundTag tag) {
        tag.putBoolean("Hostile", hostileToPlayers());
        tag.putFloat("BaseRadius", baseRadius);
        tag.putFloat("Damage", damage);
        tag.putInt("Reserve", reserve);
        tag.putInt("MaxReserve", maxReserve);
        tag.putBoolean("Wide", covenant == HallowedGroundRitual.Covenant.LIVING_AND_DEAD);
        tag.putInt("Hour", hour.ordinal());
        tag.putInt("Cooldown", cooldown);
        tag.putInt("Glyphs", glyphs());
        tag.putInt("Closing", closing);
        if (ownerId != null) {
            tag.putUUID("Owner", ownerId);
        }
    }

}
