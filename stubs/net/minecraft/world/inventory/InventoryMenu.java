// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.world.inventory;

import net.minecraft.resources.ResourceLocation;

/** The player's own inventory menu; here only its atlas id. */
public class InventoryMenu {
    public static final ResourceLocation BLOCK_ATLAS = ResourceLocation.withDefaultNamespace("textures/atlas/blocks.png");
}
