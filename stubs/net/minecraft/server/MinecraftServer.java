// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

/** The server: its levels by dimension, its players, and a queue of tasks run on the next tick. */
public class MinecraftServer implements Executor {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public MinecraftServer() {}

    /** Called by the ServerLevel constructor. */
    public void addLevel(ServerLevel level) { levels.put(level.dimension(), level); }

    @Nullable public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }
    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }
    public PlayerList getPlayerList() { return playerList; }
    public RegistryAccess.Frozen registryAccess() { return FROZEN; }

    /** Queues the task for the next tick (the stand-in's server thread is whoever ticks). */
    @Override public void execute(Runnable task) { tasks.add(task); }

    public void runAllTasks() {
        Runnable r;
        while ((r = tasks.poll()) != null) r.run();
    }

    private static final RegistryAccess.Frozen FROZEN = new RegistryAccess.Frozen() { };
}
