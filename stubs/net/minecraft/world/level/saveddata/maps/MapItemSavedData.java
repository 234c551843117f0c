// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.world.level.saveddata.maps;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.item.ItemStack;

/** Map data; the stand-in only keeps the target decorations added to map stacks. */
public class MapItemSavedData {
    private static final Map<ItemStack, Map<String, Decoration>> TARGETS = Collections.synchronizedMap(new WeakHashMap<>());

    public record Decoration(Holder<MapDecorationType> type, BlockPos pos) {}

    private MapItemSavedData() {}

    public static void addTargetDecoration(ItemStack map, BlockPos target, String key, Holder<MapDecorationType> type) {
        TARGETS.computeIfAbsent(map, m -> new LinkedHashMap<>()).put(key, new Decoration(type, target.immutable()));
    }

    /** Stand-in: the target decorations added to this stack, by key. */
    public static Map<String, Decoration> getTargetDecorations(ItemStack map) {
        return Map.copyOf(TARGETS.getOrDefault(map, Map.of()));
    }
}
