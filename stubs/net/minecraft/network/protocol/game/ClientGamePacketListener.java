// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.network.protocol.game;

/** The client's handler of game packets. */
public interface ClientGamePacketListener {
}
