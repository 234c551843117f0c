/*
 * Spawns block-shaped visuals, built as BlockShardEntity objects through a chain of builder calls
 * that ends in spawn. encase circles a target with ice shards bound to a frost effect. fireRing
 * scatters fire licks around a target's feet. grassCharge sprouts grass and ferns around a caster
 * while a cast is in progress. groundAt places shards on a nearby surface, and yawToward turns a
 * horizontal direction into the yaw passed to lean.
 */
package dev.jonas.arcanecodex.util;

import dev.jonas.arcanecodex.entity.BlockShardEntity;
import dev.jonas.arcanecodex.registry.ACEffects;

import io.redspace.ironsspellbooks.api.magic.MagicData;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public final class VfxBlocks {
    private VfxBlocks() {
    }

    /**
     * Starts two blocks above the point and checks at most six block positions going down. It
     * returns the top of a partial block (collision top below 0.95, such as a slab) that has empty
     * space above it. Otherwise it returns the top of the first solid block under an empty one.
     * For example, a point at y 65.0 standing on a full block at y 64 yields y 65. It returns null
     * if nothing is found, and x and z are always kept from the input.
     */
    @Nullable
    public static Vec3 groundAt(Level level, Vec3 at) {
        BlockPos pos = BlockPos.containing(at.add(0, 2, 0));
        for (int i = 0; i < 6; i++) {
            BlockPos below = pos.below();
            VoxelShape here = level.getBlockState(pos).getCollisionShape(level, pos);
            if (!here.isEmpty() && here.max(Direction.Axis.Y) < 0.95
                    && level.getBlockState(pos.above()).getCollisionShape(level, pos.above()).isEmpty()) {
                return new Vec3(at.x, pos.getY() + here.max(Direction.Axis.Y), at.z);
            }
            VoxelShape under = level.getBlockState(below).getCollisionShape(level, below);
            if (here.isEmpty() && !under.isEmpty()) {
                return new Vec3(at.x, below.getY() + under.max(Direction.Axis.Y), at.z);
            }
            pos = below;
        }
        return null;
    }

    /**
     * Converts a horizontal direction into degrees. +z gives 0 and +x gives −90.
     */
    public static float yawToward(double dx, double dz) {
        return (float) Math.toDegrees(Math.atan2(-dx, dz));
    }

    /**
     * Shards stand at half the target's width plus 0.42, eight for targets wider than 1.2 and six
     * otherwise. Their angles have ±0.15 rad of jitter, and ice alternates with packed ice.
     * Passing the negated offset to yawToward leans each shard back toward the target by 10–22
     * degrees. Height is 80–115% of the target's height plus 0.25. ticks is the last timing value,
     * and every shard is bound to the target with FROSTBOUND.
     */
    public static void encase(Level level, LivingEntity target, int ticks, RandomSource rng) {
        double r = target.getBbWidth() * 0.5 + 0.42;
        float h = target.getBbHeight();
        int count = target.getBbWidth() > 1.2F ? 8 : 6;
        Vec3 feet = target.position();
        for (int i = 0; i < count; i++) {
            double a = Math.PI * 2 * i / count + (rng.nextDouble() - 0.5) * 0.3;
            Vec3 base = feet.add(Math.cos(a) * r, 0, Math.sin(a) * r);
            BlockShardEntity.of((i % 2 == 0 ? Blocks.ICE : Blocks.PACKED_ICE).defaultBlockState())
                    .lean(yawToward(-Math.cos(a), -Math.sin(a)), 10.0F + rng.nextFloat() * 12.0F)
                    .size(0.34F + rng.nextFloat() * 0.12F, h * (0.80F + rng.nextFloat() * 0.35F) + 0.25F)
                    .timing(3, 6, ticks)
                    .bind(target, ACEffects.FROSTBOUND)
                    .spawn(level, base);
        }
    }

    /**
     * Each lick gets a random yaw over the full circle, a tilt up to 10 degrees, a width of
     * 0.45–0.80 and a height of 0.50–0.95, and is marked burning.
     */
    public static void fireLick(Level level, Vec3 ground, RandomSource rng, int life) {
        BlockShardEntity.of(Blocks.FIRE.defaultBlockState())
                .lean(rng.nextFloat() * 360.0F, rng.nextFloat() * 10.0F)
                .size(0.45F + rng.nextFloat() * 0.35F, 0.50F + rng.nextFloat() * 0.45F)
                .timing(2, 4, life)
                .burning()
                .spawn(level, ground);
    }

    /**
     * Places five licks just outside the target's half-width, at evenly spaced angles with up to
     * 0.5 rad of added offset, each with a life of 16–25.
     */
    public static void fireRing(Level level, LivingEntity target, RandomSource rng) {
        double r = target.getBbWidth() * 0.5 + 0.2;
        Vec3 feet = target.position();
        for (int i = 0; i < 5; i++) {
            double a = Math.PI * 2 * i / 5.0 + rng.nextDouble() * 0.5;
            fireLick(level, feet.add(Math.cos(a) * r, 0, Math.sin(a) * r), rng, 16 + rng.nextInt(10));
        }
    }

    public static void grassCharge(Level level, LivingEntity caster,
                                   @Nullable MagicData data, int spellLevel) {
        // Runs only on the server and only when cast data is available. After that, it acts only
        // when CastCharge.elapsed leaves remainder 1 modulo 3.
        if (level.isClientSide || data == null) {
            return;
        }
        if (CastCharge.elapsed(data) % 3 != 1) {
            return;
        }
        float p = CastCharge.progress(data);
        int remaining = data.getCastDurationRemaining();
        Vec3 look = caster.getLookAngle().multiply(1, 0, 1);
        // The look vector is flattened to horizontal. When looking straight up or down it becomes
        // nearly zero, so the body yaw supplies the direction instead.
        if (look.lengthSqr() < 0.0001) {
            look = Vec3.directionFromRotation(0, caster.getYRot());
        }
        look = look.normalize();
        float yaw = yawToward(look.x, look.z);
        RandomSource rng = caster.getRandom();

        for (int i = 0; i < 2; i++) {
            double a = rng.nextDouble() * Math.PI * 2.0;
            // Spawn distance runs from 0.6 out to 1.6 plus 0.2 per rank. At rank 3, for example,
            // the maximum is 2.2.
            double d = 0.6 + rng.nextDouble() * (1.0 + Vfx.rank(spellLevel) * 0.2);
            Vec3 guess = caster.position().add(Math.cos(a) * d, 0, Math.sin(a) * d);
            Vec3 ground = groundAt(level, guess);
            // The tilt grows with cast progress as 8 + 55·p, so p = 0.5 gives 35.5 degrees. The
            // last timing value is the remaining cast duration plus 6. If groundAt finds no
            // surface, the shard spawns at the unadjusted point.
            BlockShardEntity.of((rng.nextBoolean() ? Blocks.SHORT_GRASS : Blocks.FERN).defaultBlockState())
                    .lean(yaw, 8.0F + 55.0F * p)
                    .size(0.8F, 0.6F + rng.nextFloat() * 0.35F)
                    .timing(3, 4, remaining + 6)
                    .breakup(BlockShardEntity.Breakup.NONE)
                    .spawn(level, ground == null ? guess : ground);
        }
    }

}
