// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.world;

public enum InteractionHand { MAIN_HAND, OFF_HAND }
