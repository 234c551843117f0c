// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.world.level.pathfinder;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** A list of block positions to walk through, the target, and whether the last node reaches it. */
public class Path {
    private final List<BlockPos> nodes;
    private final BlockPos target;
    private final boolean reached;
    private int nextNodeIndex;

    public Path(List<BlockPos> nodes, BlockPos target, boolean reached) {
        this.nodes = List.copyOf(nodes);
        this.target = target;
        this.reached = reached;
    }

    public boolean canReach() { return reached; }
    public boolean isDone() { return nextNodeIndex >= nodes.size(); }
    public void advance() { nextNodeIndex++; }
    public BlockPos getTarget() { return target; }

    /** Where the entity should stand at the next node (centred by its width). */
    public Vec3 getNextEntityPos(Entity entity) {
        BlockPos n = nodes.get(Math.min(nextNodeIndex, nodes.size() - 1));
        double half = (int) (entity.getBbWidth() + 1.0f) * 0.5;
        return new Vec3(n.getX() + half, n.getY(), n.getZ() + half);
    }
}
