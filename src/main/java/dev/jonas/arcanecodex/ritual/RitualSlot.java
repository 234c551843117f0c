package dev.jonas.arcanecodex.ritual;

import net.minecraft.core.BlockPos;

/**
 * The eight offering pedestals around a ritual focus, clockwise from north. Cardinal pedestals
 * stand three blocks out, diagonal ones two blocks out on both axes, so all eight sit on the
 * radius-3 ring the codex draws and the rune circle marks. North is -Z, east is +X.
 */
public enum RitualSlot {
    NORTH(0, -3),
    NORTH_EAST(2, -2),
    EAST(3, 0),
    SOUTH_EAST(2, 2),
    SOUTH(0, 3),
    SOUTH_WEST(-2, 2),
    WEST(-3, 0),
    NORTH_WEST(-2, -2);

    private final int dx;
    private final int dz;

    RitualSlot(int dx, int dz) {
        this.dx = dx;
        this.dz = dz;
    }

    /** East-west offset from the focus. */
    public int dx() { return dx; }

    /** North-south offset from the focus (negative is north). */
    public int dz() { return dz; }

    /** This slot's pedestal for a focus at {@code focus}, on the same level. */
    public BlockPos offsetFrom(BlockPos focus) {
        return focus.offset(dx, 0, dz);
    }
}
