// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.server.network;

import java.util.Optional;

/** A text with an optional filtered variant. */
public record Filterable<T>(T raw, Optional<T> filtered) {
    public static <T> Filterable<T> passThrough(T value) { return new Filterable<>(value, Optional.empty()); }
}
