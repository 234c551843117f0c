// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.server.level;

import org.jetbrains.annotations.Nullable;

/** A chunk, or the reason there is none. */
public interface ChunkResult<T> {
    boolean isSuccess();

    @Nullable T orElse(@Nullable T other);

    static <T> ChunkResult<T> of(T value) {
        return new ChunkResult<>() {
            @Override public boolean isSuccess() { return true; }
            @Override public T orElse(T other) { return value; }
        };
    }

    static <T> ChunkResult<T> error(String message) {
        return new ChunkResult<>() {
            @Override public boolean isSuccess() { return false; }
            @Override public T orElse(T other) { return other; }
            @Override public String toString() { return message; }
        };
    }
}
