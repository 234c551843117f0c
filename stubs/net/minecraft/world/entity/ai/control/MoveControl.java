// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;

/** Holds the wanted position and speed; the stand-in navigation does the moving. */
public class MoveControl {
    protected final Mob mob;
    protected double wantedX, wantedY, wantedZ, speedModifier;
    protected boolean hasWanted;

    public MoveControl(Mob mob) { this.mob = mob; }

    public boolean hasWanted() { return hasWanted; }

    public void tick() { hasWanted = false; }
}
