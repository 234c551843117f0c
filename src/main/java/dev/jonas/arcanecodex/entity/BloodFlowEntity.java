/*
 * Moves an invisible server-side hitbox along a polyline of points by a fixed distance each tick,
 * spraying blood, staining the ground and damaging nearby living entities at its head. launch
 * copies the path and spawns the entity at the first point. tick then advances the segment index
 * and the distance into that segment, works out the head position from them, plays the effects,
 * runs the hit search, and discards the entity once the last point has been reached. Nothing is
 * synced or saved, so a flow that gets unloaded is simply gone.
 */
package dev.jonas.arcanecodex.entity;

import dev.jonas.arcanecodex.particle.BloodOptions;
import dev.jonas.arcanecodex.registry.ACEntities;
import dev.jonas.arcanecodex.registry.ACSounds;
import dev.jonas.arcanecodex.util.BloodFx;
import dev.jonas.arcanecodex.util.Vfx;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The invisible hitbox of an in-flight blood flow. Each tick it slides {@code speed}
 * blocks along the flow path, spurting blood particles and hitting anything it
 * touches for {@code damage}, then discards itself at the path's end.
 */
public class BloodFlowEntity extends Entity {

    /**
     * Added on every side of the entity's bounding box when searching for victims.
     */
    private static final double HIT_RADIUS = 1.3;

    private List<Vec3> path = List.of();
    /** Current segment index + elapsed distance within it. */
    private int segment;
    /**
     * Distance covered inside the segment from path[segment] to path[segment + 1]. After the
     * advance loop it stays below that segment's length unless segment has reached the last point.
     */
    private double along;
    /**
     * Default only; launch overwrites it with the caller's speed.
     */
    private double speed = 0.6;
    private int rgb = Vfx.Colors.BLOOD.body();
    private float damage;
    @Nullable
    private Entity owner;
    /**
     * UUIDs already damaged, so each entity is hit at most once for the whole life of this flow.
     */
    private final Set<UUID> hit = new HashSet<>();

    public BloodFlowEntity(EntityType<? extends BloodFlowEntity> type, Level level) {
        super(type, level);
        // Lets the hitbox pass through blocks instead of colliding as it slides along the path.
        this.noPhysics = true;
    }

    public static void launch(ServerLevel level, List<Vec3> path, int rgb, double speed, float damage,
                              @Nullable Entity owner) {
        // With fewer than two points there is no segment to travel, so nothing is spawned.
        if (path.size() < 2) return;
        BloodFlowEntity flow = new BloodFlowEntity(ACEntities.BLOOD_FLOW.get(), level);
        // The copy keeps later changes to the caller's list from moving the flow; List.copyOf also
        // rejects null points.
        flow.path = List.copyOf(path);
        flow.rgb = rgb;
        flow.speed = speed;
        flow.damage = damage;
        flow.owner = owner;
        flow.setPos(path.getFirst());
        level.addFreshEntity(flow);
    }

    @Override
    public void tick() {
        super.tick();
        // All movement, effects and damage run only on the server; the client does the base tick
        // only.
        if (!(level() instanceof ServerLevel level)) return;
        // A segment index equal to the last point means the head already arrived on the previous
        // tick, so the final point gets exactly one tick of effects.
        if (path.size() < 2 || segment >= path.size() - 1) {
            discard();
            return;
        }

        // Advance speed blocks along the path, crossing segment ends as needed.
        double remaining = speed;
        // Example with segment lengths 0.5 then 2, along 0.3 and speed 0.6: 0.3 + 0.6 ≥ 0.5, so
        // remaining becomes 0.4, along 0 and segment 1. Then 0.4 < 2, so along ends at 0.4.
        while (remaining > 0 && segment < path.size() - 1) {
            Vec3 a = path.get(segment), b = path.get(segment + 1);
            double len = a.distanceTo(b);
            if (along + remaining < len) {
                along += remaining;
                remaining = 0;
            } else {
                // A zero-length segment takes this branch without using up any distance, so
                // duplicate points are skipped.
                remaining -= len - along;
                along = 0;
                segment++;
            }
        }

        // The clamp keeps index + 1 valid after the loop has pushed segment onto the last point.
        int index = Math.min(segment, path.size() - 2);
        Vec3 a = path.get(index), b = path.get(index + 1);
        // The small floor avoids dividing by zero when two consecutive points coincide.
        double len = Math.max(1.0E-4, a.distanceTo(b));
        // Once past the end, the head snaps to the final point instead of extrapolating.
        Vec3 head = segment >= path.size() - 1 ? b : a.add(b.subtract(a).scale(along / len));
        this.setPos(head);

        Vec3 dir = b.subtract(a);
        // A degenerate segment has no heading, so the direction falls back to straight down.
        dir = dir.lengthSqr() < 1.0E-6 ? new Vec3(0, -1, 0) : dir.normalize();
        // Spurt of blood at the head, plus a faint glow.
        Vec3 nozzle = head.add(0, 0.06, 0);
        // The spurt strength grows with speed; at 0.6 it is 0.10 + 0.084 = 0.184.
        BloodFx.spurt(level, nozzle, dir.add(0, 0.35, 0), 1, 0.10 + speed * 0.14, rgb);
        Vfx.puff(level, head.add(0, 0.2, 0), Vfx.glow(rgb, 0.5f, 12), 1, 0.1, 0.0);
        // One drop settling onto the ground below as it passes.
        if (Math.abs(dir.y) < 0.7) {
            // With a count of 0, sendParticles treats the offsets as one particle's motion, so the
            // drop drifts along the flow; at speed 0.6 it drifts 0.122 per unit of heading.
            level.sendParticles(new BloodOptions.Stain(14698574, 0.45f, 12),
                    head.x, head.y + 0.03, head.z, 0,
                    dir.x * (0.05 + speed * 0.12), 0.0, dir.z * (0.05 + speed * 0.12), 1);
        }
        // Stain the ground just behind the head every other tick.
        if (tickCount % 2 == 0) {
            Vec3 behind = head.subtract(dir.scale(0.35));
            BloodFx.stain(level, behind, 1, 0.08, rgb);
        }
        // Sound plays on ticks 1, 13, 25 and so on.
        if (tickCount % 12 == 1) {
            level.playSound(null, head.x, head.y, head.z, ACSounds.BLOOD_FLOW.get(), SoundSource.HOSTILE,
                    0.6f, 1.0f);
        }

        // A zero damage value skips the entity search entirely.
        if (damage > 0) {
            // Never strikes the coven's own; each victim is hit only once.
            DamageSource source = owner instanceof LivingEntity living
                    ? damageSources().mobAttack(living) : damageSources().magic();
            for (LivingEntity victim : level.getEntitiesOfClass(LivingEntity.class,
                    getBoundingBox().inflate(HIT_RADIUS),
                    e -> e.isAlive() && !(e instanceof CultistEntity)
                            && !(e instanceof TitheEntity)
                            && !hit.contains(e.getUUID()))) {
                // The UUID is recorded before hurt, so a victim that refuses the damage is still
                // not tried again.
                hit.add(victim.getUUID());
                victim.hurt(source, damage);
                victim.push(0, 0.35, 0);
                // Flags the velocity for sync so clients see the upward push.
                victim.hurtMarked = true;
            }
        }
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.@NotNull Builder builder) {
    }

    @Override
    protected void readAdditionalSaveData(@NotNull CompoundTag tag) {
    }

    @Override
    protected void addAdditionalSaveData(@NotNull CompoundTag tag) {
    }

    /**
     * Combined with the empty save methods, this means the flow is never written to disk.
     */
    @Override
    public boolean shouldBeSaved() {
        return false;
    }
}
