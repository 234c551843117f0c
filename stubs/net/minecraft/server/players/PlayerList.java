// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** The players on the server. */
public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) { this.server = server; }

    public MinecraftServer getServer() { return server; }
    public List<ServerPlayer> getPlayers() { return Collections.unmodifiableList(players); }
    public void addPlayer(ServerPlayer player) { if (!players.contains(player)) players.add(player); }
    public void remove(ServerPlayer player) { players.remove(player); }
}
