package dev.jonas.arcanecodex.entity;

import dev.jonas.arcanecodex.registry.ACEntities;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.entity.IEntityWithComplexSpawn;

/**
 * A purely cosmetic magic circle that grows from a start radius to an end radius over its
 * lifetime and then removes itself. It is never saved.
 */
public class MagicCircleEntity extends Entity implements IEntityWithComplexSpawn {
    // Sent in the spawn data by ordinal.
    public enum Style {
        RING,
        SIGIL,
        DOME;

        private static final Style[] VALUES = values();

        static Style byId(int id) {
            // floorMod keeps any id in range: 4 maps to SIGIL and -1 maps to DOME. Adding or
            // reordering styles changes what existing ordinals mean.
            return VALUES[Math.floorMod(id, VALUES.length)];
        }
    }

    private float red = 1f;
    private float green = 1f;
    private float blue = 1f;
    private float startRadius = 0.5f;
    private float endRadius = 4f;
    private int life = 20;
    private int age = 0;
    private Style style = Style.RING;

    public MagicCircleEntity(EntityType<? extends MagicCircleEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
        // The circle can be much wider than the entity itself, so never cull it.
        this.noCulling = true;
    }

    public MagicCircleEntity(Level level, Vec3 pos, int rgb, float startRadius, float endRadius, int life, Style style) {
        this(ACEntities.MAGIC_CIRCLE.get(), level);
        setPos(pos);
        // Splits 0xRRGGBB into 0–1 channels: 0xFF8000 gives 1.0, about 0.5 and 0. Bits above 24
        // are ignored.
        this.red = ((rgb >> 16) & 0xFF) / 255f;
        this.green = ((rgb >> 8) & 0xFF) / 255f;
        this.blue = (rgb & 0xFF) / 255f;
        this.startRadius = startRadius;
        this.endRadius = endRadius;
        this.life = life;
        this.style = style;
        // Make the bounding box cover the whole disc at its largest size.
        setBoundingBox(new AABB(pos, pos).inflate(Math.max(startRadius, endRadius) + 1f));
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    public void tick() {
        // Ticks on both sides. With life 20, the circle is discarded on its 21st tick.
        if (++age > life) discard();
    }

    /** Lifetime progress from 0 to 1. */
    public float progress(float partialTick) {
        // max(1, life) avoids dividing by zero when life is 0, and min caps the result at 1. For
        // example, age 10, partial tick 0.5 and life 20 give 0.525.
        return Math.min(1f, (age + partialTick) / Math.max(1, life));
    }

    /**
     * Radius eased per style: RING decelerates outward, SIGIL snaps to full size early and holds,
     * DOME follows a smoothstep curve.
     */
    public float radiusAt(float partialTick) {
        float t = progress(partialTick);
        float eased = switch (style) {
            // Cubic ease-out: at t = 0.5 the circle is already 87.5% of the way to its end radius.
            case RING -> 1f - (1f - t) * (1f - t) * (1f - t);
            // Full size is reached at 15% of the lifetime.
            case SIGIL -> t < 0.15f ? t / 0.15f : 1f;
            // Smoothstep: t = 0.25 gives 0.156, and t = 0.5 gives 0.5.
            case DOME -> t * t * (3f - 2f * t);
        };
        // If the start radius is larger than the end radius, the circle shrinks. The bounding box
        // uses the larger of the two.
        return startRadius + (endRadius - startRadius) * eased;
    }

    /** Opacity from 0 to 1, shaped per style. */
    public float alphaAt(float partialTick) {
        float t = progress(partialTick);
        return switch (style) {
            case RING -> 1f - t;
            // Fades in over the first 12% and holds, then fades out over the last 25%.
            case SIGIL -> t < 0.12f ? t / 0.12f : t > 0.75f ? (1f - t) / 0.25f : 1f;
            // Starts at 0.35, peaks at 1 at t = 0.6, then fades linearly to 0 by t = 1.
            case DOME -> t < 0.6f ? 0.35f + 0.65f * (t / 0.6f) : 1f - (t - 0.6f) / 0.4f;
        };
    }

    public float getRed() {
        return red;
    }

    public float getGreen() {
        return green;
    }

    public float getBlue() {
        return blue;
    }

    public Style getStyle() {
        return style;
    }

    @Override
    public void writeSpawnData(RegistryFriendlyByteBuf buf) {
        buf.writeFloat(red);
        buf.writeFloat(green);
        buf.writeFloat(blue);
        buf.writeFloat(startRadius);
        buf.writeFloat(endRadius);
        buf.writeVarInt(life);
        buf.writeVarInt(style.ordinal());
    }

    @Override
    public void readSpawnData(RegistryFriendlyByteBuf buf) {
        red = buf.readFloat();
        green = buf.readFloat();
        blue = buf.readFloat();
        startRadius = buf.readFloat();
        endRadius = buf.readFloat();
        life = buf.readVarInt();
        style = Style.byId(buf.readVarInt());
        // Rebuild the same bounding box on the client from the spawn data.
        setBoundingBox(new AABB(position(), position()).inflate(Math.max(startRadius, endRadius) + 1f));
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    public boolean shouldBeSaved() {
        return false;
    }
}
