// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.core;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

import java.util.Optional;

/** Registry lookups; the stand-in answers every lookup from BuiltInRegistries. */
public interface HolderLookup<T> {

    interface Provider {
        default <T> Registry<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
            @SuppressWarnings("unchecked")
            Registry<T> registry = (Registry<T>) BuiltInRegistries.lookup((ResourceKey) key);
            return registry;
        }

        default <T> Optional<Registry<T>> lookup(ResourceKey<? extends Registry<? extends T>> key) {
            return Optional.of(lookupOrThrow(key));
        }
    }
}
