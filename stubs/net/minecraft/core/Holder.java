// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

import java.util.HashSet;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

/** A reference to a registry entry (or a direct value). Only value() is abstract. */
public interface Holder<T> {
    T value();

    default boolean isBound() { return true; }

    default Optional<ResourceKey<T>> unwrapKey() { return Optional.empty(); }

    default boolean is(ResourceLocation id) { return unwrapKey().map(k -> k.location().equals(id)).orElse(false); }

    default boolean is(ResourceKey<T> key) { return unwrapKey().map(key::equals).orElse(false); }

    default boolean is(TagKey<T> tag) { return false; }

    /** Same entry: equal keys when both have one, else the same value. */
    default boolean is(Holder<T> other) {
        if (other == null) return false;
        Optional<ResourceKey<T>> a = unwrapKey(), b = other.unwrapKey();
        if (a.isPresent() && b.isPresent()) return a.get().equals(b.get());
        return Objects.equals(value(), other.value());
    }

    default Stream<TagKey<T>> tags() { return Stream.empty(); }

    default String getRegisteredName() { return unwrapKey().map(k -> k.location().toString()).orElse("[unregistered]"); }

    static <T> Holder<T> direct(T value) { return new Direct<>(value); }

    record Direct<T>(T value) implements Holder<T> {
    }

    /** A registered entry: its key, its value and the tags bound to it. */
    class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private T value;
        private final Set<TagKey<T>> tags = new HashSet<>();

        public Reference(ResourceKey<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        public ResourceKey<T> key() { return key; }

        @Override
        public T value() {
            if (value == null) throw new IllegalStateException("Trying to access unbound value '" + key + "'");
            return value;
        }

        public void bindValue(T value) { this.value = value; }

        public void addTag(TagKey<T> tag) { tags.add(tag); }

        @Override public boolean isBound() { return value != null; }

        @Override public Optional<ResourceKey<T>> unwrapKey() { return Optional.of(key); }

        @Override public boolean is(TagKey<T> tag) { return tags.contains(tag); }

        @Override public Stream<TagKey<T>> tags() { return tags.stream(); }

        @Override public String toString() { return "Reference{" + key + "=" + value + "}"; }
    }
}
