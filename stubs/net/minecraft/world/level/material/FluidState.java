// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.world.level.material;

/** The fluid in a block: EMPTY for every block but liquids. */
public final class FluidState {
    public static final FluidState EMPTY = new FluidState("empty");

    private final String fluid;

    public FluidState(String fluid) { this.fluid = fluid; }

    public boolean isEmpty() { return this == EMPTY; }

    @Override
    public String toString() { return "FluidState{" + fluid + "}"; }
}
