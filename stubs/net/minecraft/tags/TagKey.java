// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.tags;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** A tag id inside a registry; membership lives on the registry's holders (Holder.Reference.addTag). */
public record TagKey<T>(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
    public static <T> TagKey<T> create(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        return new TagKey<>(registry, location);
    }

    public boolean isFor(ResourceKey<? extends Registry<?>> other) { return registry.equals(other); }

    @Override
    public String toString() { return "TagKey[" + registry.location() + " / " + location + "]"; }
}
