// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;

/** A fixed list of holders. */
public interface HolderSet<T> extends Iterable<Holder<T>> {
    List<Holder<T>> contents();

    default int size() { return contents().size(); }

    default Stream<Holder<T>> stream() { return contents().stream(); }

    default boolean contains(Holder<T> holder) { return contents().stream().anyMatch(h -> h.is(holder)); }

    @Override default Iterator<Holder<T>> iterator() { return contents().iterator(); }

    @SafeVarargs
    static <T> HolderSet<T> direct(Holder<T>... holders) { return direct(List.of(holders)); }

    static <T> HolderSet<T> direct(List<? extends Holder<T>> holders) {
        List<Holder<T>> copy = List.copyOf(holders);
        return () -> copy;
    }
}
