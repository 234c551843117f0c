// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.server.level;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

/** A boss bar and the players who see it. */
public class ServerBossEvent extends BossEvent {
    private final Set<ServerPlayer> players = new LinkedHashSet<>();
    private boolean visible = true;

    public ServerBossEvent(Component name, BossBarColor color, BossBarOverlay overlay) {
        super(UUID.randomUUID(), name, color, overlay);
    }

    public void addPlayer(ServerPlayer player) { players.add(player); player.bossBars.add(this); }
    public void removePlayer(ServerPlayer player) { players.remove(player); player.bossBars.remove(this); }
    public Collection<ServerPlayer> getPlayers() { return Collections.unmodifiableSet(players); }
    public void setVisible(boolean visible) { this.visible = visible; }
}
