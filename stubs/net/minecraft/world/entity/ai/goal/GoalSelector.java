// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

/**
 * Goals by priority. Each tick: running goals that can't continue (or lost a flag) stop; idle
 * goals whose flags are free or held by a lower-priority interruptable goal and that canUse()
 * start; then every running goal ticks.
 */
public class GoalSelector {
    private final Set<WrappedGoal> availableGoals = new LinkedHashSet<>();
    private final Map<Goal.Flag, WrappedGoal> lockedFlags = new EnumMap<>(Goal.Flag.class);
    private final EnumSet<Goal.Flag> disabledFlags = EnumSet.noneOf(Goal.Flag.class);

    public GoalSelector() { }

    public GoalSelector(Supplier<?> profiler) { }

    public void addGoal(int priority, Goal goal) { availableGoals.add(new WrappedGoal(priority, goal)); }

    private boolean hasDisabledFlag(WrappedGoal w) {
        for (Goal.Flag f : w.getFlags()) if (disabledFlags.contains(f)) return true;
        return false;
    }

    public void tick() {
        for (WrappedGoal w : new ArrayList<>(availableGoals)) {
            if (w.isRunning() && (hasDisabledFlag(w) || !w.canContinueToUse())) w.stop();
        }
        lockedFlags.entrySet().removeIf(e -> !e.getValue().isRunning());
        List<WrappedGoal> sorted = new ArrayList<>(availableGoals);
        sorted.sort(Comparator.comparingInt(WrappedGoal::getPriority));
        for (WrappedGoal w : sorted) {
            if (w.isRunning() || hasDisabledFlag(w) || !availableGoals.contains(w)) continue;
            boolean free = true;
            for (Goal.Flag f : w.getFlags()) {
                WrappedGoal holder = lockedFlags.get(f);
                if (holder != null && !holder.canBeReplacedBy(w)) { free = false; break; }
            }
            if (!free || !w.canUse()) continue;
            for (Goal.Flag f : w.getFlags()) {
                WrappedGoal holder = lockedFlags.get(f);
                if (holder != null) holder.stop();
                lockedFlags.put(f, w);
            }
            w.start();
        }
        tickRunningGoals(true);
    }

    public void tickRunningGoals(boolean all) {
        for (WrappedGoal w : new ArrayList<>(availableGoals)) if (w.isRunning()) w.tick();
    }

    public void disableControlFlag(Goal.Flag flag) { disabledFlags.add(flag); }

    public void enableControlFlag(Goal.Flag flag) { disabledFlags.remove(flag); }

}
