// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

/** The client's own player: a plain Player in a ClientLevel. */
public class LocalPlayer extends Player {
    public LocalPlayer(ClientLevel level, String name) { super(level, name); }
}
