package dev.jonas.arcanecodex.entity;

import dev.jonas.arcanecodex.registry.ACEntities;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.util.RaycastBuilder;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.entity.IEntityWithComplexSpawn;

import org.jetbrains.annotations.Nullable;

/**
 * A casting-ground decal: glowing rune lines around the caster's feet
 * (or at the aimed spot) as a charged spell gathers. The server drives
 * the state timeline (charging, released, cancelled); clients only
 * render it from the synced state and the spawn data.
 *
 * The charge duration is passed in by the caller, so the circle stays
 * purely cosmetic and never touches spell data itself.
 */
public class CastCircleEntity extends Entity implements IEntityWithComplexSpawn {

    /** Server authority for the timeline; the client only renders it. */
    public enum State {
        /** Runes unfolding around the caster as the channel charges. */
        CHARGING,
        /** Cast went out — holds briefly, then fades. */
        RELEASED,
        /** Cast stopped before release — collapses and fades. */
        CANCELLED
    }

    /** How the circle finds its spot. */
    public enum Anchor {
        /** Ride under the caster. */
        FEET,
        /**
         * Follow the caster's raycast hit within {@link CastCircleEntity#range}
         * blocks — the circle marks the spell's landing zone.
         */
        AIM,
        /**
         * Sit where {@link CastCircleEntity#burst} placed it. Never follows
         * anyone and does not spin.
         */
        FIXED
    }

    /**
     * Holds a State ordinal, so the order of the enum's constants is part of the synced format.
     */
    private static final EntityDataAccessor<Byte> DATA_STATE =
            SynchedEntityData.defineId(CastCircleEntity.class, EntityDataSerializers.BYTE);

    /** Collapse-fade length once the spell cancels (== game ticks). */
    public static final int CANCEL_TICKS = 8;

    /**
     * Hard ceiling on charging ticks in case the server-side owner check
     * never observes the cast ending.
     */
    private static final int MAX_CHARGE = 600;

    /**
     * Sent to clients in the spawn data.
     */
    private String design = "ward";
    private float radius = 2f;
    /**
     * Kept at 1 or more on every path that sets it, since revealAt divides by it.
     */
    private int chargeTicks = 20;
    /**
     * Network id of the caster; -1 for burst circles, which no owner lookup matches.
     */
    private int ownerId = -1;
    private Anchor anchor = Anchor.FEET;
    /** Bloom length in ticks after release; 0 for charged circles. */
    private int growTicks = 0;

    /** Post-release hold and fade lengths, also sent in the spawn data. */
    private int holdTicks = 6;
    private int fadeTicks = 22;

    private int stateChangedAt;

    public CastCircleEntity(EntityType<? extends CastCircleEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
        // Drawn even when its own bounding box is off-screen, since the rune ring can reach beyond
        // it.
        this.noCulling = true;
    }

    private CastCircleEntity(Level level, String design, float radius, Anchor anchor) {
        this(ACEntities.CAST_CIRCLE.get(), level);
        this.design = design;
        this.radius = radius;
        this.anchor = anchor;
    }

    /**
     * Server-side: spawn a charge circle for the owner. AIM circles use
     * {@code range} (blocks) for their raycast. Idempotent per caster —
     * does nothing while the owner already has a charging circle.
     */
    public static void begin(Level level, LivingEntity owner, String design,
                             float radius, int chargeTicks, Anchor anchor, float range) {
        // Only circles within 48 blocks of the owner count as already charging.
        if (level.isClientSide || find(level, owner) != null) return;
        CastCircleEntity circle = new CastCircleEntity(level, design, radius, anchor);
        circle.chargeTicks = Math.max(1, chargeTicks);
        circle.ownerId = owner.getId();
        // Set before anchorPoint, which reads it for AIM raycasts.
        circle.range = range;
        Vec3 at = circle.anchorPoint(owner);
        // Positioned before being added, so clients receive the correct spawn point.
        circle.setPos(at.x, at.y, at.z);
        level.addFreshEntity(circle);
    }

    /**
     * Server-side: mark the owner's charging circle as released.
     * {@code anchorPos} moves it to that spot first; null leaves it where
     * it is. Returns false if there was no charging circle.
     */
    public static boolean release(Level level, LivingEntity owner, @Nullable Vec3 anchorPos) {
        if (level.isClientSide) return false;
        CastCircleEntity circle = find(level, owner);
        if (circle == null) return false;
        if (anchorPos != null) circle.setPos(anchorPos.x, anchorPos.y, anchorPos.z);
        circle.setState(State.RELEASED);
        return true;
    }

    /**
     * Server-side: an instant, planted circle for spells with no charge.
     * No charge fade-in, just a short grow-bloom, a beat at full bright,
     * then the fade.
     */
    public static void burst(Level level, Vec3 at, String design, float radius,
                             int growTicks, int holdTicks, int fadeTicks) {
        if (level.isClientSide) return;
        CastCircleEntity circle = new CastCircleEntity(level, design, radius, Anchor.FIXED);
        // Grow and fade are at least 1 because radiusAt and alphaAt divide by them; hold may be 0.
        circle.growTicks = Math.max(1, growTicks);
        circle.holdTicks = Math.max(0, holdTicks);
        circle.fadeTicks = Math.max(1, fadeTicks);
        circle.setPos(at.x, at.y, at.z);
        // Starts as RELEASED directly, so it never charges and find never returns it.
        circle.entityData.set(DATA_STATE, (byte) State.RELEASED.ordinal());
        circle.stateChangedAt = 0; // client anim clock starts here
        level.addFreshEntity(circle);
    }

    @Nullable
    private static CastCircleEntity find(Level level, LivingEntity owner) {
        // Matches only this owner's charging circles within 48 blocks; if there are several, the
        // first found wins.
        List<CastCircleEntity> found = level.getEntitiesOfClass(CastCircleEntity.class,
                owner.getBoundingBox().inflate(48),
                c -> c.ownerId == owner.getId() && c.state() == State.CHARGING);
        return found.isEmpty() ? null : found.getFirst();
    }

    @Override
    public boolean shouldBeSaved() {
        return false; // short-lived, re-spawned per cast
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    public void tick() {
        if (level().isClientSide) return; // clients only animate
        State s = state();
        if (s == State.CHARGING) {
            Entity e = level().getEntity(ownerId);
            // Cancels when the owner is gone or dead, is no longer casting, or after 600 ticks.
            if (!(e instanceof LivingEntity owner) || !owner.isAlive()
                    || !stillCasting(owner) || tickCount > MAX_CHARGE) {
                setState(State.CANCELLED);
                return;
            }
            // Follows the owner or the aim point every tick while charging.
            Vec3 at = anchorPoint(owner);
            setPos(at.x, at.y, at.z);
            return;
        }
        // Example: a release with grow 0, hold 6 and fade 22 is discarded once more than 28 ticks
        // have passed; a cancel once more than 8 have passed.
        int cap = s == State.RELEASED ? growTicks + holdTicks + fadeTicks : CANCEL_TICKS;
        if (tickCount - stateChangedAt > cap) discard();
    }

    private boolean stillCasting(LivingEntity owner) {
        if (owner instanceof Player) {
            return MagicData.getPlayerMagicData(owner).isCasting();
        }
        // Non-player casters are not tracked by MagicData; the charge is
        // assumed to last its own length plus a small margin.
        return tickCount <= chargeTicks + 2;
    }

    /**
     * Only AIM circles use this, and only on the server, so it is not sent in the spawn data.
     */
    private float range = 24f;

    /** Where the circle sits this tick — the caster, or the aim raycast. */
    private Vec3 anchorPoint(LivingEntity owner) {
        if (anchor != Anchor.AIM) return owner.position();
        HitResult hit = RaycastBuilder.begin(level(), owner)
                .range(range).checkForBlocks(true).bbInflation(0.5f).build();
        // An entity hit snaps to that entity's position; otherwise the hit's location is used.
        return hit.getType() == HitResult.Type.ENTITY
                ? ((EntityHitResult) hit).getEntity().position() : hit.getLocation();
    }

    public State state() {
        byte id = entityData.get(DATA_STATE);
        // Out-of-range bytes are clamped to a valid State instead of throwing.
        return State.values()[Mth.clamp(id, 0, State.values().length - 1)];
    }

    private void setState(State state) {
        entityData.set(DATA_STATE, (byte) state.ordinal());
        // Each side records stateChangedAt against its own tickCount.
        this.stateChangedAt = tickCount;
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
        // On clients the animation clock starts when the new state arrives.
        if (DATA_STATE.equals(key)) this.stateChangedAt = tickCount;
    }

    // --- render-facing animation curves (client, partial-tick aware) ----

    private float sinceChange(float partial) {
        // Never negative, even if the change was recorded after the current tick.
        return Math.max(0f, tickCount - stateChangedAt + partial);
    }

    /**
     * How much of the rune pattern is drawn, 0..1. Charging reveals
     * progressively over {@link #chargeTicks}, so it tracks the spell's
     * real window, not the render clock.
     */
    public float revealAt(float partial) {
        return switch (state()) {
            // Example: 10 of 20 charge ticks gives 0.5. tickCount counts from when this side
            // created the entity.
            case CHARGING -> Mth.clamp(
                    (tickCount + partial) / (float) chargeTicks, 0f, 1f);
            default -> 1f;
        };
    }

    /** Fade envelope: fast fade-in, steady hold, fade-out on release. */
    public float alphaAt(float partial) {
        float dt = sinceChange(partial);
        return switch (state()) {
            // Charging circles fade in over their first 4 ticks.
            case CHARGING -> Mth.clamp((tickCount + partial) / 4f, 0f, 1f);
            case RELEASED -> {
                float hold = growTicks + holdTicks;
                // Example: grow 0, hold 6 and fade 22 at dt 17 gives 1 - 11/22 = 0.5.
                yield dt < hold ? 1f : Mth.clamp(1f - (dt - hold) / fadeTicks, 0f, 1f);
            }
            case CANCELLED -> Mth.clamp(1f - dt / CANCEL_TICKS, 0f, 1f);
        };
    }

    /** Current radius, including charge tightening, bloom and collapse. */
    public float radiusAt(float partial) {
        float dt = sinceChange(partial);
        float r = radius;
        // An aimed charge starts wider and tightens onto the landing spot.
        if (anchor == Anchor.AIM && state() == State.CHARGING) r *= 1.45f - 0.45f * revealAt(partial);
        return switch (state()) {
            case CHARGING -> r;
            // Circles with a grow time bloom from a point (clamped above zero);
            // others pulse briefly past full size.
            case RELEASED -> growTicks > 0
                    ? r * Mth.clamp(dt / growTicks, 0.06f, 1f)
                    : r * (1f + 0.14f * Math.max(0f, 1f - dt / 5f));
            // Shrinks to 65% over the cancel fade.
            case CANCELLED -> r * (1f - 0.35f * Mth.clamp(dt / CANCEL_TICKS, 0f, 1f));
        };
    }

    /** Glow multiplier — cancel snuffs, release flares then settles. */
    public float glowAt(float partial) {
        return switch (state()) {
            // Glow rises from 0.3 to 0.75 as the pattern reveals.
            case CHARGING -> 0.3f + 0.45f * revealAt(partial);
            // Bloom circles dim to half once grown; charged releases (grow 0) stay at full glow.
            case RELEASED -> growTicks > 0 && sinceChange(partial) > growTicks ? 0.5f : 1f;
            case CANCELLED -> 0.2f;
        };
    }

    /** Only FIXED circles stay still. */
    public boolean spins() {
        return anchor != Anchor.FIXED;
    }

    public String design() {
        return design;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // Defaults to CHARGING, so circles from begin need no state set.
        builder.define(DATA_STATE, (byte) State.CHARGING.ordinal());
    }

    @Override
    public void writeSpawnData(RegistryFriendlyByteBuf buf) {
        // Field order must match readSpawnData exactly. The state travels as synced data, and
        // range is not sent.
        buf.writeUtf(design);
        buf.writeFloat(radius);
        buf.writeVarInt(chargeTicks);
        buf.writeVarInt(ownerId);
        buf.writeVarInt(anchor.ordinal());
        buf.writeVarInt(growTicks);
        buf.writeVarInt(holdTicks);
        buf.writeVarInt(fadeTicks);
    }

    @Override
    public void readSpawnData(RegistryFriendlyByteBuf buf) {
        this.design = buf.readUtf();
        this.radius = buf.readFloat();
        this.chargeTicks = Math.max(1, buf.readVarInt());
        this.ownerId = buf.readVarInt();
        // Clamped like state(), so a bad ordinal falls back to a valid anchor.
        this.anchor = Anchor.values()[Mth.clamp(buf.readVarInt(), 0, Anchor.values().length - 1)];
        // Grow and hold are read unclamped; grow 0 selects the pulse radius and full glow paths.
        this.growTicks = buf.readVarInt();
        this.holdTicks = buf.readVarInt();
        this.fadeTicks = Math.max(1, buf.readVarInt());
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // not persisted — see shouldBeSaved
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }
}
