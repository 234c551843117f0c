// Stand-in for the NeoForge API: only the members this mod calls.
package net.neoforged.neoforge.registries;

import java.util.Optional;
import java.util.function.Supplier;
import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

/** A registry entry that is bound when its DeferredRegister sees the RegisterEvent; reading it earlier throws. */
public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
    protected final ResourceKey<R> key;
    private Holder.Reference<R> bound;

    protected DeferredHolder(ResourceKey<R> key) {
        this.key = key;
    }

    /**
     * Unlike NeoForge, where a holder finds its key in the registry on first use, a holder made
     * here is bound only when DeferredRegister calls bind(), so get() throws even after its entry
     * is registered by other means.
     */
    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<? extends Registry<R>> registryKey, ResourceLocation id) {
        return new DeferredHolder<>(ResourceKey.create(registryKey, id));
    }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<R> key) {
        return new DeferredHolder<>(key);
    }

    /** Stand-in: called by DeferredRegister once the entry is in its registry. */
    void bind(Holder.Reference<R> reference) {
        this.bound = reference;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T get() {
        if (bound == null) throw new IllegalStateException("Registry object not present: " + key.location());
        return (T) bound.value();
    }

    @Override
    public R value() { return get(); }

    public ResourceLocation getId() { return key.location(); }

    public ResourceKey<R> getKey() { return key; }

    @Override
    public boolean isBound() { return bound != null; }

    @Override
    public Optional<ResourceKey<R>> unwrapKey() { return Optional.of(key); }

    @Override
    public boolean is(TagKey<R> tag) { return bound != null && bound.is(tag); }

    @Override
    public Stream<TagKey<R>> tags() { return bound == null ? Stream.empty() : bound.tags(); }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof Holder<?> h && h.unwrapKey().map(key::equals).orElse(false));
    }

    @Override
    public int hashCode() { return key.hashCode(); }

    @Override
    public String toString() { return "DeferredHolder{" + key.location() + "}"; }
}
