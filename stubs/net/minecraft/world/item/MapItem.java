// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.world.item;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

/** Filled maps; the stand-in draws nothing. */
public class MapItem extends Item {
    public MapItem(Item.Properties properties) {
        super(properties);
    }

    public static ItemStack create(Level level, int x, int z, byte scale, boolean trackingPosition, boolean unlimitedTracking) {
        return new ItemStack(Items.FILLED_MAP);
    }

    public static void renderBiomePreviewMap(ServerLevel level, ItemStack stack) {
    }
}
