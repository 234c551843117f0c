/*
 * A cosmetic entity that draws a beam along a fixed path of points for a few ticks. The full
 * constructor turns world points into offsets from the origin, unpacks a 0xRRGGBB colour into
 * floats from 0 to 1, and sizes the bounding box to cover the whole path. writeSpawnData sends the
 * offsets, colour, width, life and style to the client, where readSpawnData reads them back in the
 * same order and rebuilds the box. On both sides tick counts age up and discards the entity once
 * age exceeds life, and the renderer reads the getters and progress. Nothing is written to saves.
 */
package dev.jonas.arcanecodex.entity;

import dev.jonas.arcanecodex.registry.ACEntities;

import java.util.ArrayList;
import java.util.List;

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
 * A purely cosmetic beam path. The path is sampled once on the server and
 * that exact geometry is streamed to the client in the spawn data, so what
 * is drawn matches the server's shape. Short-lived and never saved.
 */
public class BeamVisualEntity extends Entity implements IEntityWithComplexSpawn {
    /** How the beam's surface is drawn. */
    public enum Style {
        /**
         * Styles are sent by ordinal, so server and client must list the constants in the same
         * order.
         */
        BOLT, FLAME, VOID, GLYPH;

        /**
         * Cached because values() returns a new array on every call.
         */
        private static final Style[] VALUES = values();

        static Style byId(int id) {
            // floorMod wraps any id, negative ones included, into range: with four styles, 5
            // decodes to FLAME and -1 to GLYPH.
            return VALUES[Math.floorMod(id, VALUES.length)];
        }
    }

    /** Path points as offsets from this entity's position. */
    private List<Vec3> points = new ArrayList<>();
    /**
     * Colour channels run from 0 to 1 and default to white.
     */
    private float red = 1f;
    private float green = 1f;
    private float blue = 1f;
    private float width = 0.2f;
    /**
     * Lifetime in ticks, compared against age in tick.
     */
    private int life = 4;
    private int age = 0;
    private Style style = Style.BOLT;

    /**
     * Fields keep their defaults until the full constructor or readSpawnData fills them.
     */
    public BeamVisualEntity(EntityType<? extends BeamVisualEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
        this.noCulling = true;
    }

    public BeamVisualEntity(Level level, Vec3 origin, List<Vec3> worldPoints,
                            int rgb, float width, int lifeTicks) {
        // Shorthand for a BOLT-style beam.
        this(level, origin, worldPoints, rgb, width, lifeTicks, Style.BOLT);
    }

    public BeamVisualEntity(Level level, Vec3 origin, List<Vec3> worldPoints,
                            int rgb, float width, int lifeTicks, Style style) {
        this(ACEntities.BEAM.get(), level);
        this.style = style;
        setPos(origin);
        this.points = new ArrayList<>(worldPoints.size());
        // Offsets are measured from origin, which is also the entity position; origin (10, 64, 10)
        // and point (12, 65, 10) is stored as (2, 1, 0).
        for (Vec3 p : worldPoints) points.add(p.subtract(origin));
        // For 0x33CCFF, red is 0x33/255 = 0.2, green 0xCC/255 = 0.8 and blue 1.0.
        this.red = ((rgb >> 16) & 0xFF) / 255f;
        this.green = ((rgb >> 8) & 0xFF) / 255f;
        this.blue = (rgb & 0xFF) / 255f;
        this.width = width;
        this.life = lifeTicks;
        // The box is set explicitly so that it covers the whole path, not just a box at origin.
        setBoundingBox(computeBounds(origin));
    }

    private AABB computeBounds(Vec3 origin) {
        AABB b = new AABB(origin, origin);
        // Grows the box one point at a time; an empty path leaves only the origin, padded.
        for (Vec3 p : points) b = b.minmax(new AABB(origin.add(p), origin.add(p)));
        // Adds half a block of padding on every side.
        return b.inflate(0.5);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    public void tick() {
        // Pre-increment: with life 4 the entity is discarded on its fifth tick, when age becomes
        // 5.
        if (++age > life) discard();
    }

    /** Animation progress 0..1 for the renderer's fade. */
    public float progress(float partialTick) {
        // Math.max keeps a life of zero or less from dividing by zero; with life 4, age 2 and
        // partial 0.5, progress is 2.5/4 = 0.625.
        return Math.min(1f, (age + partialTick) / Math.max(1, life));
    }

    public List<Vec3> getPoints() {
        return points;
    }

    public float getRed() { return red; }

    public float getGreen() { return green; }

    public float getBlue() { return blue; }

    public float getWidth() { return width; }

    public Style getStyle() { return style; }

    @Override
    public void writeSpawnData(RegistryFriendlyByteBuf buffer) {
        // The count goes first so readSpawnData knows how many coordinate triples follow.
        buffer.writeVarInt(points.size());
        for (Vec3 p : points) {
            // Offsets are narrowed to float, so the client sees them at float precision.
            buffer.writeFloat((float) p.x);
            buffer.writeFloat((float) p.y);
            buffer.writeFloat((float) p.z);
        }
        buffer.writeFloat(red);
        buffer.writeFloat(green);
        buffer.writeFloat(blue);
        buffer.writeFloat(width);
        buffer.writeVarInt(life);
        // Style travels as its ordinal and is decoded with byId.
        buffer.writeVarInt(style.ordinal());
    }

    @Override
    public void readSpawnData(RegistryFriendlyByteBuf buffer) {
        int count = buffer.readVarInt();
        List<Vec3> read = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            read.add(new Vec3(buffer.readFloat(), buffer.readFloat(), buffer.readFloat()));
        }
        this.points = read;
        this.red = buffer.readFloat();
        this.green = buffer.readFloat();
        this.blue = buffer.readFloat();
        this.width = buffer.readFloat();
        this.life = buffer.readVarInt();
        this.style = Style.byId(buffer.readVarInt());
        // The origin is not part of the spawn data, so the box is rebuilt around the entity's own
        // position.
        setBoundingBox(computeBounds(position()));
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

    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        // The argument is a squared distance, so the beam renders within 96 blocks.
        return distance < 96 * 96;
    }
}
