// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.network;

/** A network connection; the stand-in has no network, so it holds nothing. */
public class Connection {
}
