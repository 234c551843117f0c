package dev.jonas.arcanecodex.entity;

import dev.jonas.arcanecodex.registry.ACEntities;
import dev.jonas.arcanecodex.util.Vfx;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.entity.IEntityWithComplexSpawn;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A sculpted block: grows out of the ground, stands, and breaks up at end
 * of life. It can be bound to an entity (and optionally an effect on it),
 * in which case it breaks as soon as that entity or effect is gone.
 */
public class BlockShardEntity extends Entity implements IEntityWithComplexSpawn {
    /** What the shard leaves behind when it dies. Ice shatters, fire blooms into embers. */
    public enum Breakup { SHATTER, EMBERS, NONE }

    private BlockState state = Blocks.ICE.defaultBlockState();
    private float yaw;
    private float tilt;
    private float width = 0.3f;
    private float height = 1.0f;
    private int rise = 3;
    private int sink = 6;
    private int life = 30;
    private boolean bright;
    private boolean flicker;
    /** Rendered with the block's axis along local Y. */
    private boolean aligned;
    private Breakup breakup = Breakup.SHATTER;
    /** Network id of the entity this shard is bound to, or -1. */
    private int boundId = -1;
    /** The effect whose removal breaks the shard, or null. */
    @Nullable
    private Holder<MobEffect> boundEffect;

    public BlockShardEntity(EntityType<? extends BlockShardEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
        this.noCulling = true;
    }

    /** Starts a spawn request for a shard of the given block (spawned server-side only). */
    public static Spec of(BlockState state) {
        return new Spec(state);
    }

    /** Fluent spawn request (see {@link #of}). */
    public static final class Spec {
        private final BlockState state;
        private float yaw;
        private float tilt;
        private float width = 0.3f;
        private float height = 1.0f;
        private int rise = 3;
        private int sink = 6;
        private int life = 30;
        private boolean bright, flicker, aligned;
        private Breakup breakup = Breakup.SHATTER;
        /**
         * The Spec keeps a reference to the entity until spawn reads its id.
         */
        private Entity bound;
        private Holder<MobEffect> boundEffect;

        private Spec(BlockState state) {
            this.state = state;
        }

        /** Facing direction and lean. */
        public Spec lean(float yaw, float tilt) {
            this.yaw = yaw;
            this.tilt = tilt;
            return this;
        }

        /** Model width and height. */
        public Spec size(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        /** Ticks to grow, ticks to dissolve, total lifetime. */
        public Spec timing(int rise, int sink, int life) {
            // Rise and sink are at least 1 so growthAt never divides by zero.
            this.rise = Math.max(1, rise);
            this.sink = Math.max(1, sink);
            // Life is at least rise + sink + 1, so growth finishes before sinking starts. For
            // example, timing(3, 6, 5) yields a life of 10.
            this.life = Math.max(this.rise + this.sink + 1, life);
            return this;
        }

        public Spec burning() {
            this.bright = true;
            this.flicker = true;
            this.breakup = Breakup.EMBERS;
            return this;
        }

        public Spec glowing() {
            this.bright = true;
            return this;
        }

        /** Render with the block's axis along local Y. */
        public Spec aligned() {
            this.aligned = true;
            return this;
        }

        public Spec breakup(Breakup breakup) {
            this.breakup = breakup;
            return this;
        }

        /** Bind to an entity: the shard breaks once it is gone or, if given, the effect has ended. */
        public Spec bind(Entity entity, @Nullable Holder<MobEffect> effect) {
            this.bound = entity;
            this.boundEffect = effect;
            return this;
        }

        /** Spawn at {@code base}. Server-only. */
        public void spawn(Level level, Vec3 base) {
            if (level.isClientSide) return;
            BlockShardEntity shard = new BlockShardEntity(ACEntities.BLOCK_SHARD.get(), level);
            shard.state = state;
            shard.yaw = yaw;
            shard.tilt = tilt;
            shard.width = width;
            shard.height = height;
            shard.rise = rise;
            shard.sink = sink;
            shard.life = life;
            shard.bright = bright;
            shard.flicker = flicker;
            shard.aligned = aligned;
            shard.breakup = breakup;
            // A bound effect is kept only together with an entity. An effect given with a null
            // entity is dropped.
            if (bound != null) {
                shard.boundId = bound.getId();
                shard.boundEffect = boundEffect;
            }
            shard.setPos(base.x, base.y, base.z);
            level.addFreshEntity(shard);
        }
    }

    @Override
    public void tick() {
        // Breaking is decided only on the server. The client just renders.
        if (level().isClientSide) return;
        if (boundId >= 0) {
            Entity target = level().getEntity(boundId);
            // A bound entity that no longer resolves in this level, or is dead, breaks the shard.
            boolean gone = target == null || !target.isAlive();
            // A bound effect on a non-living target counts as thawed at once, because such a
            // target cannot hold effects.
            boolean thawed = !gone && boundEffect != null
                    && (!(target instanceof LivingEntity le) || !le.hasEffect(boundEffect));
            if (gone || thawed) {
                breakNow();
                return;
            }
        }
        if (tickCount >= life) breakNow();
    }

    /** Crack open: the breakup VFX plays, then the shard is discarded. */
    private void breakNow() {
        // The breakup plays at 40% of the shard's height.
        Vec3 mid = position().add(0, height * 0.4, 0);
        switch (breakup) {
            case SHATTER -> {
                Vfx.splinters(level(), mid, Vfx.Colors.ICE, 4, 0.22, random);
                level().playSound(null, mid.x, mid.y, mid.z, SoundEvents.GLASS_BREAK,
                        SoundSource.PLAYERS, 0.25f, 1.5f + random.nextFloat() * 0.3f);
            }
            case EMBERS -> Vfx.puff(level(), mid, Vfx.ember(Vfx.Colors.FIRE.core(), 0.8f, 14),
                    2, 0.12, 0.03);
            case NONE -> { }
        }
        discard();
    }

    /** Client render helper: 0..1 growth/shrink factor at sub-tick time. */
    public float growthAt(float partialTick) {
        float age = tickCount + partialTick;
        float up = Mth.clamp(age / rise, 0f, 1f);
        // Ease-out maps a linear 0.5 to 0.75, so growth slows near full size.
        up = 1f - (1f - up) * (1f - up); // ease-out
        // Shrinks over the last sink ticks. With life 30 and sink 6, age 27 gives 0.5.
        float down = Mth.clamp((life - age) / sink, 0f, 1f);
        return Math.min(up, down);
    }

    public BlockState blockState() { return state; }
    public float yaw() { return yaw; }
    public float tilt() { return tilt; }
    public float width() { return width; }
    public float height() { return height; }
    public boolean bright() { return bright; }
    public boolean flicker() { return flicker; }
    public boolean aligned() { return aligned; }

    @Override
    protected void defineSynchedData(SynchedEntityData.@NotNull Builder builder) { }

    @Override
    public void writeSpawnData(RegistryFriendlyByteBuf buf) {
        // Breakup, boundId and boundEffect are not sent. They are only read in the server-side
        // tick and breakNow. The field order must match readSpawnData.
        buf.writeVarInt(Block.getId(state));
        buf.writeFloat(yaw);
        buf.writeFloat(tilt);
        buf.writeFloat(width);
        buf.writeFloat(height);
        buf.writeVarInt(rise);
        buf.writeVarInt(sink);
        buf.writeVarInt(life);
        buf.writeBoolean(bright);
        buf.writeBoolean(flicker);
        buf.writeBoolean(aligned);
    }

    @Override
    public void readSpawnData(RegistryFriendlyByteBuf buf) {
        state = Block.stateById(buf.readVarInt());
        yaw = buf.readFloat();
        tilt = buf.readFloat();
        width = buf.readFloat();
        height = buf.readFloat();
        // The client clamps rise and sink to at least 1 again, so growthAt cannot divide by zero
        // on received values. Life is taken as is.
        rise = Math.max(1, buf.readVarInt());
        sink = Math.max(1, buf.readVarInt());
        life = buf.readVarInt();
        bright = buf.readBoolean();
        flicker = buf.readBoolean();
        aligned = buf.readBoolean();
    }

    @Override
    protected void readAdditionalSaveData(@NotNull CompoundTag tag) { }

    @Override
    protected void addAdditionalSaveData(@NotNull CompoundTag tag) { }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    public boolean shouldBeSaved() {
        // Never saved, which is why the save-data hooks are empty.
        return false;
    }
}
