// Stand-in for the NeoForge API: only the members this mod calls.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Posted on the mod bus once per registry key; DeferredRegisters fill their registry on it. */
public class RegisterEvent extends Event implements IModBusEvent {
    private final ResourceKey<? extends Registry<?>> registryKey;

    @SuppressWarnings("unchecked")
    public RegisterEvent(ResourceKey<?> registryKey) {
        this.registryKey = (ResourceKey<? extends Registry<?>>) registryKey;
    }

    public ResourceKey<? extends Registry<?>> getRegistryKey() { return registryKey; }

    public <T> void register(ResourceKey<? extends Registry<T>> key, ResourceLocation id, Supplier<T> value) {
        if (key.equals(registryKey)) BuiltInRegistries.lookup(key).register(id, value.get());
    }

    @Override
    public String toString() { return "RegisterEvent[" + registryKey.location() + "]"; }
}
