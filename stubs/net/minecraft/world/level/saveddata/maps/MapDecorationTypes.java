// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.world.level.saveddata.maps;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class MapDecorationTypes {
    private MapDecorationTypes() {}

    private static final ResourceKey<Registry<MapDecorationType>> KEY =
            ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("map_decoration_type"));

    public static final Holder<MapDecorationType> RED_X = register("red_x");

    private static Holder<MapDecorationType> register(String id) {
        ResourceLocation loc = ResourceLocation.withDefaultNamespace(id);
        // The type here keeps only its asset id, while Minecraft's type also carries item-frame,
        // colour and exploration settings.
        return BuiltInRegistries.lookup(KEY).register(loc, new MapDecorationType(loc));
    }
}
