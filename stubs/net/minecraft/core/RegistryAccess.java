// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

import java.util.Optional;

/** Access to every registry; the stand-in has one, backed by BuiltInRegistries. */
public interface RegistryAccess extends HolderLookup.Provider {
    RegistryAccess EMPTY = new RegistryAccess() { };

    default <T> Registry<T> registryOrThrow(ResourceKey<? extends Registry<? extends T>> key) { return lookupOrThrow(key); }

    default <T> Optional<Registry<T>> registry(ResourceKey<? extends Registry<? extends T>> key) { return lookup(key); }

    interface Frozen extends RegistryAccess {
    }
}
