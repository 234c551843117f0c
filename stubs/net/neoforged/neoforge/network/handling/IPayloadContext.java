// Stand-in for the NeoForge API: only the members this mod calls.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** The player on this side: the sender on the server, the receiving player on the client. */
    Player player();

    /** Runs the task on the main thread; in the stand-in that is now. */
    CompletableFuture<Void> enqueueWork(Runnable task);
}
