package dev.jonas.arcanecodex.coven;

import net.minecraft.util.Mth;

/**
 * A cultist's animation pose, stored by ordinal. Each pose carries a priority.
 */
public enum CovenPose {
    /**
     * Saved by ordinal, so new poses must go at the end; reordering changes saved poses.
     */
    NONE(0),
    CAST(2),
    MARTYR(9),
    CHARGE(2),
    STEP(3),
    COMMAND(2),
    TETHER(1),
    ARRIVE(3),
    BOUND(4),
    RITUAL(1),
    CARRY(1),
    POUR(1),
    SIT(1),
    LED(4);

    private static final CovenPose[] VALUES = values();

    private final int priority;

    CovenPose(int priority) {
        this.priority = priority;
    }

    public int priority() { return priority; }

    /** Pose for an ordinal, clamped to the known range. */
    public static CovenPose byId(int id) {
        // Out-of-range ids read as NONE or LED.
        return VALUES[Mth.clamp(id, 0, VALUES.length - 1)];
    }
}
