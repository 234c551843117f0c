package dev.jonas.arcanecodex.util;

import io.redspace.ironsspellbooks.config.ServerConfigs;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Block changes spells make to the world: fire and frozen water. Every change is gated on the
 * spell framework's spell-griefing setting, as LevinBeamSpell.ignite is, and happens on the server
 * only; clients see the result through the normal block updates.
 */
public final class SpellGrief {

    /** Blocks below the origin searched for water to freeze. */
    private static final int FREEZE_DEPTH = 2;
    /** Blocks above the origin searched. */
    private static final int FREEZE_RISE = 1;

    private SpellGrief() {
        throw new AssertionError("no instances");
    }

    /** True when the server allows spells to change blocks. */
    public static boolean enabled() {
        return ServerConfigs.SPELL_GREIFING.get();
    }

    /** Sets fire at {@code pos} if griefing is on, the space is empty and fire could stay there. */
    public static void ignite(Level level, LivingEntity caster, BlockPos pos) {
        if (level.isClientSide || !enabled()) return;
        if (!level.isEmptyBlock(pos)) return;
        BlockState fire = BaseFireBlock.getState(level, pos);
        if (!fire.canSurvive(level, pos)) return;
        level.setBlockAndUpdate(pos, fire);
        level.playSound(null, pos, SoundEvents.FIRECHARGE_USE, SoundSource.BLOCKS, 0.6f, 1.6f);
    }

    /** Sets fire in the space in front of the struck face. */
    public static void igniteFace(Level level, LivingEntity caster, BlockHitResult hit) {
        ignite(level, caster, hit.getBlockPos().relative(hit.getDirection()));
    }

    /**
     * Freezes one ring of a frost wave around {@code origin}: every column whose horizontal
     * distance is at least {@code inner} and below {@code outer}, and no more than {@code radius},
     * has its water turned to ice and its fire put out, a couple of blocks above and below the
     * origin. Water is frozen only where the block above is not water, so a pond freezes at the
     * surface and keeps its depths.
     */
    public static void freezeRing(Level level, LivingEntity caster, Vec3 origin, int inner, int outer, float radius) {
        if (level.isClientSide || !enabled()) return;
        int changed = 0;
        int cx = (int) Math.floor(origin.x), cy = (int) Math.floor(origin.y), cz = (int) Math.floor(origin.z);
        int reach = (int) Math.ceil(Math.min(outer, radius)) + 1;
        for (int dx = -reach; dx <= reach; dx++) {
            for (int dz = -reach; dz <= reach; dz++) {
                double x = cx + dx + 0.5, z = cz + dz + 0.5;
                double d = Math.sqrt((x - origin.x) * (x - origin.x) + (z - origin.z) * (z - origin.z));
                if (d < inner || d >= outer || d > radius) continue;
                for (int dy = -FREEZE_DEPTH; dy <= FREEZE_RISE; dy++) {
                    BlockPos pos = new BlockPos(cx + dx, cy + dy, cz + dz);
                    BlockState state = level.getBlockState(pos);
                    if (state.is(Blocks.FIRE)) {
                        level.setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
                        changed++;
                    } else if (state.is(Blocks.WATER) && !level.getBlockState(pos.above()).is(Blocks.WATER)) {
                        level.setBlockAndUpdate(pos, Blocks.ICE.defaultBlockState());
                        changed++;
                    }
                }
            }
        }
        if (changed > 0) {
            level.playSound(null, BlockPos.containing(origin), SoundEvents.GLASS_PLACE, SoundSource.BLOCKS, 0.5f, 1.4f);
        }
    }
}
