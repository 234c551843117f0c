package dev.jonas.arcanecodex.entity;

import dev.jonas.arcanecodex.registry.ACEntities;
import dev.jonas.arcanecodex.util.Vfx;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;

/**
 * A single offered item that lifts off its starting point, arcs into the heart above a focus block and
 * bursts there. A short-lived, fire-immune, non-pickable visual (gravity off, no-physics) that is never
 * stored in the save.
 */
public class OfferingEntity extends Entity {
    /**
     * Item, focus, heart height and tint are synced because clients need them to draw the flight.
     * The note and palette fields are only read in the server branch of tick() and are never
     * synced.
     */
    private static final EntityDataAccessor<ItemStack> DATA_ITEM = SynchedEntityData
            .defineId(OfferingEntity.class, EntityDataSerializers.ITEM_STACK);
    private static final EntityDataAccessor<BlockPos> DATA_FOCUS = SynchedEntityData
            .defineId(OfferingEntity.class, EntityDataSerializers.BLOCK_POS);
    private static final EntityDataAccessor<Float> DATA_HEART = SynchedEntityData
            .defineId(OfferingEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Integer> DATA_TINT = SynchedEntityData
            .defineId(OfferingEntity.class, EntityDataSerializers.INT);

    /** Ticks the offering lifts above its start before it is drawn toward the heart. */
    public static final int LIFT_TICKS = 18;
    /** Ticks from beginning the draw to reaching the heart. */
    public static final int DRAW_TICKS = 22;
    /** Total flight time, lift + draw. */
    public static final int TOTAL_TICKS = LIFT_TICKS + DRAW_TICKS;

    /** How high the offering rises above its start. */
    private static final double LIFT_HEIGHT = 1.15;
    /** The height of the arc the offering bows through on its draw toward the heart. */
    private static final double ARC = 0.55;

    /** Pitch of the chime played when the offering arrives. */
    private float note = 1.0F;

    /** Palette for the trail and arrival particles. */
    private Vfx.Palette palette = Vfx.Colors.ENDER;

    public OfferingEntity(EntityType<? extends OfferingEntity> type, Level level) {
        super(type, level);
        // Nothing in this class ever moves the entity, so position() stays at the start point. The
        // flight is computed by pointAt() rather than simulated.
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    /**
     * Spawns the offering at {@code from}, to be drawn toward the heart {@code heartHeight} above the bottom of
     * {@code focus}. Only a single item of the offering is kept.
     */
    public OfferingEntity(Level level, Vec3 from, BlockPos focus, double heartHeight, ItemStack offering,
                          Vfx.Palette palette, float note) {
        this(ACEntities.OFFERING.get(), level);
        this.setPos(from);
        this.note = note;
        this.palette = palette;
        // Whatever the offered stack's count, a single item flies.
        this.entityData.set(DATA_ITEM, offering.copyWithCount(1));
        this.entityData.set(DATA_FOCUS, focus);
        this.entityData.set(DATA_HEART, (float) heartHeight);
        // The palette itself is not synced, so clients get only its body colour.
        this.entityData.set(DATA_TINT, palette.body());
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_ITEM, ItemStack.EMPTY);
        builder.define(DATA_FOCUS, BlockPos.ZERO);
        builder.define(DATA_HEART, 1.0F);
        builder.define(DATA_TINT, Vfx.Colors.ENDER.body());
    }

    public ItemStack offering() {
        return this.entityData.get(DATA_ITEM);
    }

    /** The synced colour of the palette's body. */
    public int tint() {
        return this.entityData.get(DATA_TINT);
    }

    /** The world position the offering is drawn to: the heart height above the bottom of the focus block. */
    public Vec3 heart() {
        // atCenterOf adds 0.5 to the block's y, which the -0.5 takes back. Focus at y=64 with
        // heart height 1.0 gives y=65.0.
        return Vec3.atCenterOf(this.entityData.get(DATA_FOCUS))
                .add(0.0, this.entityData.get(DATA_HEART) - 0.5, 0.0);
    }

    /**
     * Where the offering sits at a point in the flight: it lifts and wavers above its start, then is drawn
     * along an arc into the heart. A pure function of elapsed time.
     */
    public Vec3 pointAt(float ticks) {
        Vec3 start = this.position();
        if (ticks <= LIFT_TICKS) {
            float t = Mth.clamp(ticks / LIFT_TICKS, 0.0F, 1.0F);
            // Example: t=0.5 gives rise 0.75, so most of the lift is done by half time.
            double rise = 1.0F - (1.0F - t) * (1.0F - t); // ease-out into the lift
            // The sway is scaled by rise, so it is zero at the start and at most 0.04 blocks.
            double waver = Math.sin(ticks * 0.22 + start.x + start.z) * 0.04 * rise;
            return start.add(waver, rise * LIFT_HEIGHT, waver * 0.6);
        }
        // This is the same progress value drawn() returns. At 11 ticks into the draw, t=0.5,
        // u=0.25 and the arc bump is at its 0.55 peak.
        float t = Mth.clamp((ticks - LIFT_TICKS) / (float) DRAW_TICKS, 0.0F, 1.0F);
        double u = t * t; // ease-in as the draw takes hold
        Vec3 lifted = start.add(0.0, LIFT_HEIGHT, 0.0);
        Vec3 heart = heart();
        Vec3 path = lifted.add(heart.subtract(lifted).scale(u));
        // sin(PI*t) is 0 at t=0 and t=1, so the arc adds nothing at either end and the path ends
        // exactly at the heart.
        return path.add(0.0, ARC * Math.sin(Math.PI * t), 0.0);
    }

    /** How far the draw toward the heart has progressed, {@code 0} = still lifting, {@code 1} = at the heart. */
    public float drawn(float ticks) {
        return Mth.clamp((ticks - LIFT_TICKS) / (float) DRAW_TICKS, 0.0F, 1.0F);
    }

    @Override
    public void tick() {
        super.tick();
        if (this.level().isClientSide) {
            return; // sounds and particles are spawned by the server
        }
        int age = this.tickCount;
        Vec3 here = this.pointAt(age);
        // At TOTAL_TICKS (40) the draw progress is 1, so the chime and burst happen at the heart.
        if (age >= TOTAL_TICKS) {
            this.level().playSound(null, here.x, here.y, here.z,
                    SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS, 0.55F, this.note);
            // Arrival: a burst folding inward at the heart.
            Vfx.implode(this.level(), here, 0.6, 8, Vfx.sparkle(this.palette, 0.9F, 12), 0.16);
            this.discard();
            return;
        }
        // Trail mote drifting back along the path.
        Vec3 step = here.subtract(this.pointAt(Math.max(0, age - 1))).scale(-0.35);
        Vfx.mote(this.level(), Vfx.sparkle(this.palette, 0.65F, 14), here, step);
        // The puff at the start point happens only once, on the first tick.
        if (age == 1) {
            Vfx.puff(this.level(), this.position().add(0.0, 0.1, 0.0), Vfx.glow(this.palette.body(), 0.7F, 14), 4, 0.14, 0.015);
        }
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    public boolean shouldBeSaved() {
        // Offerings are not saved, so a reload never leaves one mid-flight. Note and palette could
        // not be restored in any case.
        return false;
    }

    @Override
    public boolean fireImmune() {
        return true;
    }

    @Override
    protected void readAdditionalSaveData(@NotNull CompoundTag tag) {
    }

    @Override
    protected void addAdditionalSaveData(@NotNull CompoundTag tag) {
    }
}
