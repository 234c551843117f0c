// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.world.level;

import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

public interface BlockGetter extends LevelHeightAccessor {
    @Nullable
    BlockEntity getBlockEntity(BlockPos pos);

    BlockState getBlockState(BlockPos pos);

    default FluidState getFluidState(BlockPos pos) { return getBlockState(pos).getFluidState(); }

    @SuppressWarnings("unchecked")
    default <T extends BlockEntity> Optional<T> getBlockEntity(BlockPos pos, BlockEntityType<T> type) {
        BlockEntity be = getBlockEntity(pos);
        return be != null && be.getType() == type ? Optional.of((T) be) : Optional.empty();
    }

    /** Walks the blocks the segment crosses and returns the first block shape it enters. */
    default BlockHitResult clip(ClipContext ctx) {
        // The context's fluid mode is never read, so rays pass through water and lava, whereas
        // Minecraft's clip also tests fluid shapes when that mode asks for them.
        Vec3 from = ctx.getFrom(), to = ctx.getTo();
        Vec3 d = to.subtract(from);
        if (d.lengthSqr() < 1.0E-12) {
            return BlockHitResult.miss(to, Direction.UP, BlockPos.containing(to));
        }
        int x = (int) Math.floor(from.x), y = (int) Math.floor(from.y), z = (int) Math.floor(from.z);
        int sx = d.x > 0 ? 1 : d.x < 0 ? -1 : 0, sy = d.y > 0 ? 1 : d.y < 0 ? -1 : 0, sz = d.z > 0 ? 1 : d.z < 0 ? -1 : 0;
        double tdx = sx == 0 ? Double.MAX_VALUE : Math.abs(1.0 / d.x);
        double tdy = sy == 0 ? Double.MAX_VALUE : Math.abs(1.0 / d.y);
        double tdz = sz == 0 ? Double.MAX_VALUE : Math.abs(1.0 / d.z);
        double tmx = sx == 0 ? Double.MAX_VALUE : (sx > 0 ? (x + 1 - from.x) : (from.x - x)) * tdx;
        double tmy = sy == 0 ? Double.MAX_VALUE : (sy > 0 ? (y + 1 - from.y) : (from.y - y)) * tdy;
        double tmz = sz == 0 ? Double.MAX_VALUE : (sz > 0 ? (z + 1 - from.z) : (from.z - z)) * tdz;
        int guard = 0;
        // Stops after 4096 cells and reports a miss, whereas Minecraft walks the whole segment.
        while (guard++ < 4096) {
            BlockPos pos = new BlockPos(x, y, z);
            BlockState state = getBlockState(pos);
            if (!state.isAir()) {
                BlockHitResult hit = clipShape(from, to, pos, ctx.getBlockShape(state, this, pos).toAabbs());
                if (hit != null) return hit;
            }
            double t = Math.min(tmx, Math.min(tmy, tmz));
            if (t > 1.0) break;
            if (tmx <= tmy && tmx <= tmz) { x += sx; tmx += tdx; }
            else if (tmy <= tmz) { y += sy; tmy += tdy; }
            else { z += sz; tmz += tdz; }
        }
        return BlockHitResult.miss(to, Direction.getNearest(from.x - to.x, from.y - to.y, from.z - to.z), BlockPos.containing(to));
    }

    /** The nearest entry into one of the boxes (block-local) placed at pos, or null. */
    @Nullable
    static BlockHitResult clipShape(Vec3 from, Vec3 to, BlockPos pos, java.util.List<AABB> boxes) {
        Vec3 best = null;
        AABB bestBox = null;
        for (AABB local : boxes) {
            AABB box = local.move(pos);
            Optional<Vec3> p = box.clip(from, to);
            if (p.isPresent() && (best == null || from.distanceToSqr(p.get()) < from.distanceToSqr(best))) {
                best = p.get();
                bestBox = box;
            }
        }
        if (best == null) return null;
        boolean inside = bestBox.contains(from);
        return new BlockHitResult(best, faceOf(bestBox, best), pos, inside);
    }

    private static Direction faceOf(AABB b, Vec3 p) {
        double[] gaps = {Math.abs(p.x - b.minX), Math.abs(p.x - b.maxX), Math.abs(p.y - b.minY),
                Math.abs(p.y - b.maxY), Math.abs(p.z - b.minZ), Math.abs(p.z - b.maxZ)};
        Direction[] faces = {Direction.WEST, Direction.EAST, Direction.DOWN, Direction.UP, Direction.NORTH, Direction.SOUTH};
        int best = 0;
        for (int i = 1; i < 6; i++) if (gaps[i] < gaps[best]) best = i;
        return faces[best];
    }
}
