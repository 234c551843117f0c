// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.world.level.biome;

import java.util.Optional;
import org.jetbrains.annotations.Nullable;

public class BiomeSpecialEffects {
    private final int waterColor;
    private final int foliageColor;
    @Nullable private final Integer grassColorOverride;

    public BiomeSpecialEffects(int waterColor, int foliageColor, @Nullable Integer grassColorOverride) {
        this.waterColor = waterColor; this.foliageColor = foliageColor; this.grassColorOverride = grassColorOverride;
    }

    public int getWaterColor() { return waterColor; }
    public int getFoliageColor() { return foliageColor; }
    /**
     * Always empty in this stub, unlike Minecraft, which returns any configured foliage override.
     */
    public Optional<Integer> getFoliageColorOverride() { return Optional.empty(); }
    public Optional<Integer> getGrassColorOverride() { return Optional.ofNullable(grassColorOverride); }
}
