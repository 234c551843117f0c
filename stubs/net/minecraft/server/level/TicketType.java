// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;

/** A reason for keeping chunks loaded (chunk loading itself does nothing in the stand-in). */
public class TicketType<T> {
    public static final TicketType<BlockPos> PORTAL = new TicketType<>("portal");

    private final String name;

    private TicketType(String name) { this.name = name; }

    @Override public String toString() { return name; }
}
