// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.world.level.dimension;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/** The few facts of a dimension the stand-in uses: coordinate scale, build range, sky and ceiling. */
public record DimensionType(double coordinateScale, int minY, int height, boolean hasSkyLight, boolean hasCeiling) {
    public static DimensionType of(ResourceKey<Level> dimension) {
        if (Level.NETHER.equals(dimension)) return new DimensionType(8.0, 0, 256, false, true);
        if (Level.END.equals(dimension)) return new DimensionType(1.0, 0, 256, false, false);
        return new DimensionType(1.0, -64, 384, true, false);
    }
}
