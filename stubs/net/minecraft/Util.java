// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import java.util.function.Function;

public final class Util {
    /**
     * An unbounded cached pool whose threads all share one name, unlike the game's fixed-size pool
     * of numbered workers.
     */
    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "Worker-Main");
        t.setDaemon(true);
        return t;
    });

    private Util() {
    }

    public static <T> T make(T object, Consumer<? super T> init) {
        init.accept(object);
        return object;
    }

    public static ExecutorService backgroundExecutor() { return BACKGROUND; }

    public static long getMillis() { return System.nanoTime() / 1_000_000L; }

    public static <T, R> Function<T, R> memoize(Function<T, R> f) {
        Map<T, R> cache = new ConcurrentHashMap<>();
        return t -> cache.computeIfAbsent(t, f);
    }
}
