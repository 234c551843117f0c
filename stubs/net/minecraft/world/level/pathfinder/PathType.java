// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.world.level.pathfinder;

public enum PathType {
    BLOCKED(-1.0f), OPEN(0.0f), WALKABLE(0.0f), WATER(8.0f), WATER_BORDER(8.0f), LAVA(-1.0f), DANGER_FIRE(8.0f),
    DAMAGE_FIRE(16.0f), DANGER_OTHER(8.0f), DAMAGE_OTHER(-1.0f), DOOR_OPEN(0.0f), DOOR_WOOD_CLOSED(-1.0f),
    DOOR_IRON_CLOSED(-1.0f), FENCE(-1.0f), LEAVES(-1.0f), TRAPDOOR(0.0f);

    private final float malus;

    PathType(float malus) { this.malus = malus; }
}
