// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.world.entity;

public enum MobCategory {
    MONSTER("monster", 70), CREATURE("creature", 10), AMBIENT("ambient", 15), AXOLOTLS("axolotls", 5),
    UNDERGROUND_WATER_CREATURE("underground_water_creature", 5), WATER_CREATURE("water_creature", 5),
    WATER_AMBIENT("water_ambient", 20), MISC("misc", -1);

    private final String name;
    private final int max;

    MobCategory(String name, int max) { this.name = name; this.max = max; }

    public String getName() { return name; }
}
