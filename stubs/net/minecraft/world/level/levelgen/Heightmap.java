// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.world.level.levelgen;

import java.util.function.Predicate;
import net.minecraft.world.level.block.state.BlockState;

public class Heightmap {
    public enum Types {
        WORLD_SURFACE_WG, WORLD_SURFACE, OCEAN_FLOOR_WG, OCEAN_FLOOR, MOTION_BLOCKING, MOTION_BLOCKING_NO_LEAVES;

        /** Which blocks count: any non-air block, except fluids for the ocean-floor maps. */
        public Predicate<BlockState> isOpaque() {
            return switch (this) {
                case OCEAN_FLOOR_WG, OCEAN_FLOOR -> s -> s != null && !s.isAir() && s.getFluidState().isEmpty();
                default -> s -> s != null && !s.isAir();
            };
        }
    }
}
