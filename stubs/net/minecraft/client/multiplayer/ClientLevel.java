// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.client.multiplayer;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/** The client's copy of a level: a plain Level with isClientSide true. */
public class ClientLevel extends Level {
    public ClientLevel(ResourceKey<Level> dimension, long seed) { super(dimension, true, seed); }
}
