// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

/**
 * A registry: id -> entry in registration order, entry -> id, numeric ids. A registry with a
 * default id (blocks, items, entity types) answers unknown lookups with its default entry.
 */
public class Registry<T> implements Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final ResourceLocation defaultId;
    private final Map<ResourceLocation, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final List<T> byNumber = new ArrayList<>();

    public Registry(ResourceKey<? extends Registry<T>> key) { this(key, null); }

    public Registry(ResourceKey<? extends Registry<T>> key, ResourceLocation defaultId) {
        this.key = key;
        this.defaultId = defaultId;
    }

    /** Stand-in: registers (or rebinds) an entry and returns its holder. */
    @SuppressWarnings("unchecked")
    public Holder.Reference<T> register(ResourceLocation id, T value) {
        // This stub has no frozen check and accepts writes at any time, while the game's
        // registries throw once frozen; a repeated id rebinds the same holder and keeps its
        // numeric slot.
        Holder.Reference<T> ref = byId.get(id);
        if (ref == null) {
            ref = new Holder.Reference<>(ResourceKey.create((ResourceKey<? extends Registry<T>>) key, id), value);
            byId.put(id, ref);
            byNumber.add(value);
        } else {
            T old = ref.value();
            byValue.remove(old);
            byNumber.set(byNumber.indexOf(old), value);
            ref.bindValue(value);
        }
        byValue.put(value, ref);
        return ref;
    }

    public static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        registry.register(id, value);
        return value;
    }

    public static <V, T extends V> T register(Registry<V> registry, String id, T value) {
        return register(registry, ResourceLocation.parse(id), value);
    }

    public ResourceKey<? extends Registry<T>> key() { return key; }

    public Set<ResourceLocation> keySet() { return Collections.unmodifiableSet(byId.keySet()); }

    public int size() { return byId.size(); }

    public boolean containsKey(ResourceLocation id) { return byId.containsKey(id); }

    public boolean containsKey(ResourceKey<T> k) { return byId.containsKey(k.location()); }

    public T get(ResourceLocation id) {
        Holder.Reference<T> ref = id == null ? null : byId.get(id);
        if (ref == null && defaultId != null) ref = byId.get(defaultId);
        return ref == null ? null : ref.value();
    }

    public T get(ResourceKey<T> k) { return k == null ? null : get(k.location()); }

    public Optional<T> getOptional(ResourceLocation id) {
        Holder.Reference<T> ref = id == null ? null : byId.get(id);
        return ref == null ? Optional.empty() : Optional.of(ref.value());
    }

    public Optional<T> getOptional(ResourceKey<T> k) { return getOptional(k.location()); }

    public ResourceLocation getKey(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref != null ? ref.key().location() : defaultId;
    }

    public Optional<ResourceKey<T>> getResourceKey(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref == null ? Optional.empty() : Optional.of(ref.key());
    }

    /**
     * An unregistered value gives -1 here even in a registry with a default id, whereas the game's
     * defaulted registries answer with the default entry's id.
     */
    public int getId(T value) { return byNumber.indexOf(value); }

    /**
     * An out-of-range id gives null here even with a default id, while the game's defaulted
     * registries return the default entry.
     */
    public T byId(int id) { return id >= 0 && id < byNumber.size() ? byNumber.get(id) : null; }

    public Optional<Holder.Reference<T>> getHolder(ResourceLocation id) { return Optional.ofNullable(byId.get(id)); }

    public Optional<Holder.Reference<T>> getHolder(ResourceKey<T> k) { return getHolder(k.location()); }

    public Holder<T> wrapAsHolder(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref != null ? ref : Holder.direct(value);
    }

    public Stream<Holder.Reference<T>> holders() { return byId.values().stream(); }

    public Set<Map.Entry<ResourceLocation, Holder.Reference<T>>> entrySet() { return Collections.unmodifiableSet(byId.entrySet()); }

    public Stream<T> stream() { return byId.values().stream().map(Holder.Reference::value); }

    @Override
    public Iterator<T> iterator() { return stream().iterator(); }

    @Override
    public String toString() { return "Registry[" + key + "]"; }
}
