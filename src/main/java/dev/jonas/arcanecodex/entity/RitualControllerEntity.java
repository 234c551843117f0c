package dev.jonas.arcanecodex.entity;

import dev.jonas.arcanecodex.registry.ACEntities;
import dev.jonas.arcanecodex.ritual.RiftDestination;
import dev.jonas.arcanecodex.ritual.RiftRitual;
import dev.jonas.arcanecodex.ritual.RitualCeremony;
import dev.jonas.arcanecodex.ritual.RitualSlot;
import dev.jonas.arcanecodex.util.Vfx;
import dev.jonas.arcanecodex.util.VfxBeam;
import dev.jonas.arcanecodex.util.VfxForm;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;

/**
 * Server-side driver of the rift ritual.
 *
 * <p>It runs through its phases, re-validates the rig every tick and, if any
 * of it is disturbed, collapses — spilling any offerings it has already taken
 * back onto the ground. When the tear completes it spawns the Rift and leaves.
 *
 * <p>The phase and the tick within it are synced to clients.
 */
public class RitualControllerEntity extends Entity {

    private static final EntityDataAccessor<Integer> DATA_PHASE =
            SynchedEntityData.defineId(RitualControllerEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_PHASE_TICK =
            SynchedEntityData.defineId(RitualControllerEntity.class, EntityDataSerializers.INT);

    /** The phases, in the order the body goes through them. */
    public enum Phase {
        /** The circle ignites; a tether flares to each stone in turn. */
        IGNITION,
        /** The search. The destination roll is in flight; the lines cast about. */
        SEARCH,
        /** The fall. The offerings are taken and the key consumed. */
        CONVERGENCE,
        /** The tear. The Rift opens at its end. */
        TEAR;

        private static final Phase[] VALUES = values();

        public static Phase byId(int id) {
            // floorMod folds any stored int into range, so a negative or out-of-range saved phase
            // still maps to a phase instead of throwing: -1 gives TEAR and 5 gives SEARCH.
            return VALUES[Math.floorMod(id, VALUES.length)];
        }
    }

    // ---- timing ---------------------------------------------------------

    /** Ticks spent igniting before the search begins. */
    public static final int IGNITION_TICKS = 40;
    /** Minimum ticks of search before convergence may begin. */
    public static final int SEARCH_MIN_TICKS = 100;
    private static final int SEARCH_TIMEOUT = 600;
    /** The convergence: one ceremony span plus a short hold. */
    public static final int CONVERGENCE_TICKS = RitualCeremony.span() + 8;
    /** Ticks of the tear before the Rift opens. */
    public static final int TEAR_TICKS = 20;

    private static final double HEART_HEIGHT = 1.6;

    // ---- state ----------------------------------------------------------

    private ResourceKey<Level> targetDimension = Level.OVERWORLD;
    private UUID casterId;
    private boolean unstable;
    /** Ticks spent in the current phase. */
    private int phaseTick;

    /** The roll, in flight. Transient: a reload re-rolls rather than resuming. */
    private transient CompletableFuture<BlockPos> pendingRoll;
    /** The settled destination, once the roll has completed. */
    private BlockPos rolledDestination;

    /**
     * The offerings taken at convergence, spilled again on collapse. Not
     * synced, not saved. {@code null} until convergence has taken them.
     */
    private transient RitualCeremony.Offerings taken;

    // ---- construction ---------------------------------------------------

    public RitualControllerEntity(EntityType<? extends RitualControllerEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
    }

    public RitualControllerEntity(Level level, BlockPos focus, ResourceKey<Level> dimension, UUID caster, boolean unstable) {
        this(ACEntities.RITUAL_CONTROLLER.get(), level);
        // The body sits one block above the focus, centred, and focus() recovers the focus with
        // blockPosition().below(). noPhysics keeps it from drifting off that cell.
        this.setPos(focus.getX() + 0.5, focus.getY() + 1.0, focus.getZ() + 0.5);
        this.targetDimension = dimension;
        this.casterId = caster;
        this.unstable = unstable;
    }

    // ---- data -----------------------------------------------------------

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_PHASE, 0);
        builder.define(DATA_PHASE_TICK, 0);
    }

    /** The phase the body is in. */
    public Phase phase() {
        return Phase.byId(entityData.get(DATA_PHASE));
    }

    /** Ticks spent in the current phase, as synced to clients. */
    public int phaseTick() {
        return entityData.get(DATA_PHASE_TICK);
    }

    /** The block the circle is about, just below the vessel. */
    public BlockPos focus() {
        return blockPosition().below();
    }

    /** The dimension the Rift leads to. */
    public ResourceKey<Level> targetDimension() {
        return targetDimension;
    }

    // ---- the body -------------------------------------------------------

    @Override
    public void tick() {
        super.tick();

        if (level().isClientSide) {
            return;
        }

        BlockPos focus = focus();
        // Validation runs before the counter advances, so a tick that collapses never runs any
        // phase logic.
        if (!stillValid(focus)) {
            collapse(focus);
            return;
        }

        // The counter is bumped before the phase handler runs, so each phase's first tick sees 1,
        // which the `phaseTick == 1` one-shots rely on.
        phaseTick++;
        entityData.set(DATA_PHASE_TICK, phaseTick);

        switch (phase()) {
            case IGNITION -> tickIgnition(focus);
            case SEARCH -> tickSearch(focus);
            case CONVERGENCE -> tickConvergence(focus);
            case TEAR -> tickTear(focus);
        }
    }

    /**
     * The ring and the air above it, re-checked. Headroom always; the whole
     * rig only until the fall, because the offerings leave the ground at
     * convergence and there is nothing left to validate by then.
     */
    private boolean stillValid(BlockPos focus) {
        if (!RiftRitual.hasHeadroom(level(), focus)) {
            return false;
        }
        // The ring is only matched while the offerings are still in place; from convergence on,
        // only headroom and the caster are checked.
        if (phase() == Phase.IGNITION || phase() == Phase.SEARCH) {
            RiftRitual.Match match = RiftRitual.match(level(), focus);
            if (!match.keyValid()) {
                return false;
            }
            // A stable ritual needs a complete match, while an unstable one needs the match to
            // read as unstable; each mode rejects the other's layout.
            if (!unstable && !match.complete()) {
                return false;
            }
            if (unstable && !match.unstable()) {
                return false;
            }
        }
        // the caster must be present, alive and within 32 blocks
        Player caster = casterId == null ? null : level().getPlayerByUUID(casterId);
        if (caster != null && caster.isAlive()) {
            // Compared squared, to avoid a square root.
            return caster.distanceToSqr(this) <= RiftRitual.CASTER_LEASH * RiftRitual.CASTER_LEASH;
        }
        return false;
    }

    // ---- phases ---------------------------------------------------------

    private void tickIgnition(BlockPos focus) {
        Vec3 heart = position();

        if (phaseTick == 1) {
            // The circle lights: the sigil catches under the focus and stands
            // for the rest of the ritual.
            VfxForm.sigil(level(), Vec3.atCenterOf(focus).add(0, -0.44, 0),
                    Vfx.Colors.ENDER, 3.6f, 140 + CONVERGENCE_TICKS);
            level().playSound(null, focus, SoundEvents.RESPAWN_ANCHOR_SET_SPAWN, SoundSource.BLOCKS, 0.8f, 0.6f);
            // The runes at the circle's edge
            VfxForm.runeCircle(
                    level(), Vec3.atCenterOf(focus).add(0, 0.2, 0), 3.0,
                    8,
                    Vfx.Colors.ENDER.body(), 1.2f, 8, 170);
        }

        // One tether per quarter-second: a line to each stone in turn.
        if (phaseTick % 5 == 0) {
            // Ticks 5, 10, ..., 40 give i = 0..7, so ignition reaches at most eight stones. The
            // bound check keeps i inside the slot array.
            int i = phaseTick / 5 - 1;
            if (i >= 0 && i < RitualSlot.values().length) {
                RitualSlot slot = RitualSlot.values()[i];
                strikeTether(focus, slot);
                Vec3 stone = Vec3.atCenterOf(slot.offsetFrom(focus)).add(0, 0.9, 0);
                Vfx.implode(level(), stone, 0.7, 6,
                        Vfx.sparkle(Vfx.Colors.ENDER, 0.8f, 14), 0.1);
                // The chime's pitch rises by 0.06 per stone, so the tethers sound as an ascending
                // run.
                level().playSound(null, slot.offsetFrom(focus), SoundEvents.AMETHYST_BLOCK_CHIME,
                        SoundSource.BLOCKS, 0.5f, 0.7f + i * 0.06f);
            }
        }

        // Motes pulled in toward the vessel.
        if (phaseTick % 3 == 0) {
            Vec3 out = heart.add(0, 0.6, 0);
            Vfx.implode(level(), out, 1.6, 5,
                    Vfx.sparkle(Vfx.Colors.ENDER, 0.7f, 16), 0.12);
        }

        if (phaseTick >= IGNITION_TICKS) {
            advance(Phase.SEARCH);
        }
    }

    private void tickSearch(BlockPos focus) {
        // The roll starts on the first search tick and is collected once its
        // future has completed.
        if (pendingRoll == null && rolledDestination == null) {
            // The roll starts only when there is neither a pending future nor a result. A future
            // that completes with null leaves both unset, so a fresh roll is launched on the next
            // tick.
            beginRoll(focus);
        }
        if (pendingRoll != null && pendingRoll.isDone()) {
            rolledDestination = pendingRoll.getNow(null);
            pendingRoll = null;
        }

        Vec3 heart = position().add(0, 0.6, 0);

        // A line darting out in a random direction.
        if (phaseTick % 12 == 0) {
            double a = random.nextDouble() * Math.PI * 2;
            double e = (random.nextDouble() - 0.5) * 0.5;
            Vec3 dart = new Vec3(Math.cos(a), e, Math.sin(a)).scale(7.0);
            VfxBeam.polyVoid(level(),
                    List.of(heart, heart.add(dart)), Vfx.Colors.ENDER.body(), 0.07f, 5);
            level().playSound(null, focus, SoundEvents.ENDERMAN_TELEPORT, SoundSource.BLOCKS, 0.18f, 1.9f);
        }

        // The stones' tethers keep flickering, one at a time.
        if (phaseTick % 4 == 0) {
            // (phaseTick / 4) % slot count walks the stones in order and wraps, one tether every
            // four ticks.
            RitualSlot slot = RitualSlot.values()[(phaseTick / 4) % RitualSlot.values().length];
            strikeTether(focus, slot);
        }

        if (phaseTick % 5 == 0) {
            Vfx.implode(level(), heart, 2.4, 6,
                    Vfx.sparkle(Vfx.Colors.ENDER, 0.6f, 20), 0.1);
        }

        // The timeout is checked before the advance, so if the destination lands on tick 600 the
        // ritual still collapses.
        if (phaseTick >= SEARCH_TIMEOUT) {
            collapse(focus);
            return;
        }
        // Once the destination has landed and the minimum search has passed,
        // the fall begins.
        if (rolledDestination != null && phaseTick >= SEARCH_MIN_TICKS) {
            advance(Phase.CONVERGENCE);
        }
    }

    /** Launch the destination roll in the target dimension. */
    private void beginRoll(BlockPos focus) {
        if (!(level() instanceof ServerLevel server)) {
            return;
        }
        ServerLevel target = server.getServer().getLevel(targetDimension);
        if (target == null) {
            collapse(focus); // a dimension that has gone is not a Rift to roll into
            return;
        }
        RiftDestination.Params params = RiftDestination.paramsFor(targetDimension);
        if (unstable) {
            // An unstable ritual rolls with halved parameters.
            params = params.halved();
        }
        // The future is transient and the result is not saved, so a reload during search starts a
        // new roll.
        pendingRoll = RiftDestination.roll(target, RiftEntity.translateOrigin(server, target, Vec3.atLowerCornerOf(focus)), params, random);
    }

    private void tickConvergence(BlockPos focus) {
        Vec3 heart = position().add(0, 0.6, 0);
        float tension = (float) phaseTick / CONVERGENCE_TICKS; // 0 → 1

        // On the first tick the offerings are taken and the key consumed; a
        // later collapse spills what was taken.
        if (phaseTick == 1 && taken == null) {
            taken = RitualCeremony.take(level(), focus);
            RiftRitual.consume(level(), focus);
            RitualCeremony.raise(level(), focus, taken, HEART_HEIGHT, Vfx.Colors.ENDER);
        }

        // The circle drawing IN: the motes close from the rim to the heart as
        // the tension rises, and come more often.
        int cadence = tension > 0.7f ? 1 : (tension > 0.35f ? 2 : 3);
        if (phaseTick % cadence == 0) {
            // The rim shrinks from 3.2 at tension 0 to 3.2 × 0.45 = 1.44 at tension 1.
            double rimR = 3.2 * (1.0 - tension * 0.55);
            Vfx.implode(level(), heart, rimR, 9,
                    Vfx.sparkle(Vfx.Colors.ENDER, 0.8f + tension, 12), 0.24 + tension * 0.2);
            if (tension > 0.4f) {
                Vfx.mote(level(),
                        Vfx.hollow(Vfx.Colors.ENDER.core(), 1.0f + tension, 20),
                        heart, new Vec3(0, 0.01, 0));
            }
        }

        // A tether to each stone, and a hum that rises in pitch.
        if (phaseTick % 6 == 0) {
            for (RitualSlot slot : RitualSlot.values()) {
                strikeTether(focus, slot);
            }
            level().playSound(null, focus, SoundEvents.BEACON_AMBIENT,
                    SoundSource.BLOCKS, 0.5f, 0.6f + tension * 0.8f);
        }

        // Smoke at the halfway point.
        if (phaseTick == CONVERGENCE_TICKS / 2) {
            Vfx.smoke(level(), Vec3.atCenterOf(focus).add(0, 0.3, 0),
                    Vfx.Colors.ENDER, 8, 2.2, 0.01, 50);
        }

        if (phaseTick >= CONVERGENCE_TICKS) {
            advance(Phase.TEAR);
        }
    }

    private void tickTear(BlockPos focus) {
        Vec3 heart = position().add(0, 0.6, 0);

        if (phaseTick == 1) {
            // The instant before the sky tears.
            Vfx.flash(level(), heart,
                    Vfx.Colors.ENDER, 1.8f);
            VfxForm.shockwave(level(), Vec3.atCenterOf(focus),
                    Vfx.Colors.ENDER, 0.4f, 5.0f, 16);
            level().playSound(null, focus, SoundEvents.END_PORTAL_SPAWN, SoundSource.BLOCKS, 0.8f, 1.3f);
            // The spokes straighten out to each stone.
            for (RitualSlot slot : RitualSlot.values()) {
                Vec3 edge = Vec3.atCenterOf(slot.offsetFrom(focus)).add(0, 1.4, 0);
                VfxBeam.polyVoid(level(), List.of(heart, edge),
                        Vfx.Colors.ENDER.core(), 0.13f, 10);
            }
        }

        // The seam: a line dragged open from the heart along the vertical axis.
        float drag = (float) phaseTick / TEAR_TICKS;
        // The seam is redrawn on even ticks. Its half-length grows to 1.3 and its width to 0.15 at
        // tick 20.
        if (phaseTick % 2 == 0) {
            double reach = 1.3 * drag;
            VfxBeam.polyVoid(level(),
                    List.of(heart.add(0, -reach, 0), heart.add(0, reach, 0)),
                    Vfx.Colors.ENDER.core(), 0.05f + 0.1f * drag, 4);
        }

        if (phaseTick >= TEAR_TICKS) {
            open(focus);
        }
    }

    /** Consume the key, spawn the Rift above the focus, and leave. */
    private void open(BlockPos focus) {
        RiftRitual.consume(level(), focus);

        // If the caster is not found, the Rift faces yaw 0.
        float yaw = 0;
        Player caster = casterId == null ? null : level().getPlayerByUUID(casterId);
        if (caster != null) {
            yaw = caster.getYRot();
        }
        RiftEntity rift = new RiftEntity(level(), Vec3.atCenterOf(focus).add(0, 2.0, 0),
                targetDimension, casterId, unstable, yaw);
        // Only a destination settled during this controller's life is passed on; it is not saved,
        // so after a reload the Rift gets no primed spot.
        if (rolledDestination != null) {
            rift.prime(rolledDestination); // the found spot, inherited — not rolled twice
        }
        level().addFreshEntity(rift);
        // The Rift is added before this body is removed, so it is already in the world when the
        // controller leaves.
        discard();
    }

    /** The ritual fails: any taken offerings are spilled and the vessel leaves. */
    private void collapse(BlockPos focus) {
        // Clearing taken after spilling keeps a second collapse call from duplicating the
        // offerings.
        if (taken != null) {
            for (ItemStack s : taken.ring().values()) {
                spillAt(focus, s);
            }
            spillAt(focus, taken.focus());
            taken = null;
        }
        Vfx.smoke(level(), position(),
                Vfx.Colors.ENDER, 8, 1.2, -0.02, 40);
        Vfx.puff(level(), position(),
                Vfx.ash(Vfx.Colors.ENDER.deep(), 2.0f, 30),
                10, 0.6, 0.05);
        level().playSound(null, focus, SoundEvents.BEACON_DEACTIVATE, SoundSource.BLOCKS, 0.7f, 0.7f);
        discard();
    }

    /** Spill one offering stack just above the focus. */
    private void spillAt(BlockPos focus, ItemStack stack) {
        // Empty or null slots are skipped so no empty item entity is popped.
        if (stack == null || stack.isEmpty()) {
            return;
        }
        Block.popResource(level(), focus.above(), stack);
    }

    /** One flickering tether, stone to vessel. */
    private void strikeTether(BlockPos focus, RitualSlot slot) {
        Vec3 stone = Vec3.atCenterOf(slot.offsetFrom(focus)).add(0, 0.9, 0);
        VfxBeam.polyVoid(level(), List.of(stone, position()),
                Vfx.Colors.ENDER.body(), 0.1f, 8);
    }

    private void advance(Phase next) {
        // The phase and both copies of the tick counter are reset together so clients never see
        // the new phase paired with the old count.
        entityData.set(DATA_PHASE, next.ordinal());
        phaseTick = 0;
        entityData.set(DATA_PHASE_TICK, 0);
    }

    // ---- persistence ----------------------------------------------------

    @Override
    protected void readAdditionalSaveData(@NotNull CompoundTag tag) {
        targetDimension = ResourceKey.create(Registries.DIMENSION,
                ResourceLocation.parse(tag.getString("TargetDimension")));
        // The caster is optional in the tag; a missing one reloads as null, which fails validation
        // on the next tick.
        casterId = tag.hasUUID("Caster") ? tag.getUUID("Caster") : null;
        unstable = tag.getBoolean("Unstable");
        phaseTick = tag.getInt("PhaseTick");
        // The phase is stored as its ordinal, so reordering or inserting Phase constants changes
        // what existing saves resume into.
        entityData.set(DATA_PHASE, tag.getInt("Phase"));
        entityData.set(DATA_PHASE_TICK, phaseTick);
    }

    @Override
    protected void addAdditionalSaveData(@NotNull CompoundTag tag) {
        tag.putString("TargetDimension", targetDimension.location().toString());
        if (casterId != null) {
            tag.putUUID("Caster", casterId);
        }
        tag.putBoolean("Unstable", unstable);
        tag.putInt("PhaseTick", phaseTick);
        tag.putInt("Phase", entityData.get(DATA_PHASE));
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    public boolean isInvisible() {
        return true;
    }
}
