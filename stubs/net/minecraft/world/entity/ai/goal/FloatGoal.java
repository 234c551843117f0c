// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.Mob;

import java.util.EnumSet;

/** Keeps the mob swimming up while in water. */
public class FloatGoal extends Goal {
    private final Mob mob;

    public FloatGoal(Mob mob) {
        this.mob = mob;
        setFlags(EnumSet.of(Flag.JUMP));
    }

    @Override public boolean canUse() { return mob.isInWater() || mob.isInLava(); }
    @Override public boolean requiresUpdateEveryTick() { return true; }
    @Override public void tick() { mob.setJumping(true); }
}
