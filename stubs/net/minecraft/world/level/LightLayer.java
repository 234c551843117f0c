// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.world.level;

public enum LightLayer { SKY, BLOCK }
