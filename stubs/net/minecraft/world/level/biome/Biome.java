// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.world.level.biome;

/** Climate and colours of a biome; the stand-in default is a temperate plain. */
public class Biome {
    private final float baseTemperature;
    private final BiomeSpecialEffects effects;

    public Biome() { this(0.8f, new BiomeSpecialEffects(0x3F76E4, 0x77AB2F, null)); }
    public Biome(float baseTemperature, BiomeSpecialEffects effects) { this.baseTemperature = baseTemperature; this.effects = effects; }

    public float getBaseTemperature() { return baseTemperature; }
    public BiomeSpecialEffects getSpecialEffects() { return effects; }
    public int getWaterColor() { return effects.getWaterColor(); }
    public int getFoliageColor() { return effects.getFoliageColorOverride().orElse(effects.getFoliageColor()); }
}
