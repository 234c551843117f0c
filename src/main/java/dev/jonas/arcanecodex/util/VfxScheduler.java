package dev.jonas.arcanecodex.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * Runs a task a given number of level ticks later, on the side that scheduled it. Each level
 * keeps its own tick count and queue, advanced at the end of every tick of that level, so a
 * task follows its level's clock (a paused or unloaded level runs nothing). Game logic relies on
 * it (delayed damage, blasts, ritual beats), not only visuals.
 */
@EventBusSubscriber(modid = "arcanecodex")
public final class VfxScheduler {

    /** Per level: ticks counted so far and the tasks waiting. Weak, so a dropped level frees its queue. */
    private static final Map<Level, Queue> QUEUES = new WeakHashMap<>();

    private VfxScheduler() {
        throw new AssertionError("no instances");
    }

    /**
     * Queues {@code task} to run after {@code delayTicks} ticks of {@code level}. A delay of zero
     * or less runs it at once. Scheduled outside a tick, a delay of 3 runs at the end of the third
     * tick that follows.
     */
    public static void after(Level level, int delayTicks, Runnable task) {
        if (level == null || task == null) return;
        if (delayTicks <= 0) {
            task.run();
            return;
        }
        synchronized (QUEUES) {
            Queue queue = QUEUES.computeIfAbsent(level, l -> new Queue());
            queue.tasks.add(new Task(queue.ticks + delayTicks, task));
        }
    }

    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        Level level = event.getLevel();
        List<Runnable> due = new ArrayList<>();
        synchronized (QUEUES) {
            Queue queue = QUEUES.get(level);
            if (queue == null) return;
            queue.ticks++;
            // Due tasks leave the queue before any runs, so a task may schedule more work
            // (even for this same level) without disturbing the iteration.
            queue.tasks.removeIf(t -> {
                if (t.dueTick() > queue.ticks) return false;
                due.add(t.task());
                return true;
            });
        }
        for (Runnable task : due) {
            task.run();
        }
    }

    private static final class Queue {
        long ticks;
        final List<Task> tasks = new ArrayList<>();
    }

    private record Task(long dueTick, Runnable task) {
    }
}
