// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.server.level;

import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

/** A boss bar; the players who see it keep it (ServerPlayer.bossBars). */
public class ServerBossEvent extends BossEvent {
    private boolean visible = true;

    public ServerBossEvent(Component name, BossBarColor color, BossBarOverlay overlay) {
        super(UUID.randomUUID(), name, color, overlay);
    }

    public void addPlayer(ServerPlayer player) { player.bossBars.add(this); }
    public void removePlayer(ServerPlayer player) { player.bossBars.remove(this); }
    public void setVisible(boolean visible) { this.visible = visible; }
}
