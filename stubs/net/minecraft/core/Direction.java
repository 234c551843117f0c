// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.core;

import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.phys.Vec3;

import java.util.Arrays;
import java.util.Iterator;
import java.util.stream.Stream;

/** The six block faces with their axes, unit offsets and horizontal (2D) order S, W, N, E. */
public enum Direction implements StringRepresentable {
    DOWN(1, -1, "down", Axis.Y, 0, -1, 0),
    UP(0, -1, "up", Axis.Y, 0, 1, 0),
    NORTH(3, 2, "north", Axis.Z, 0, 0, -1),
    SOUTH(2, 0, "south", Axis.Z, 0, 0, 1),
    WEST(5, 1, "west", Axis.X, -1, 0, 0),
    EAST(4, 3, "east", Axis.X, 1, 0, 0);

    private static final Direction[] BY_2D = {SOUTH, WEST, NORTH, EAST};

    private final int opposite;
    private final int data2d;
    private final String name;
    private final Axis axis;
    private final Vec3i normal;

    Direction(int opposite, int data2d, String name, Axis axis, int sx, int sy, int sz) {
        this.opposite = opposite;
        this.data2d = data2d;
        this.name = name;
        this.axis = axis;
        this.normal = new Vec3i(sx, sy, sz);
    }

    public int getStepX() { return normal.getX(); }
    public int getStepY() { return normal.getY(); }
    public int getStepZ() { return normal.getZ(); }
    public Axis getAxis() { return axis; }
    public String getName() { return name; }
    @Override public String getSerializedName() { return name; }
    public Direction getOpposite() { return values()[opposite]; }

    /** Clockwise seen from above (N -> E -> S -> W); vertical faces throw as in the host. */
    public Direction getClockWise() {
        return switch (this) {
            case NORTH -> EAST;
            case EAST -> SOUTH;
            case SOUTH -> WEST;
            case WEST -> NORTH;
            default -> throw new IllegalStateException("Unable to get Y-rotated facing of " + this);
        };
    }

    /**
     * For UP and DOWN this throws through getClockWise, so the message speaks of a Y-rotated
     * facing, whereas the game's own switch reports a CCW facing; the four horizontal results
     * match the game.
     */
    public Direction getCounterClockWise() { return getClockWise().getOpposite(); }

    public float toYRot() { return (data2d & 3) * 90.0F; }

    public static Direction from2DDataValue(int v) { return BY_2D[Math.abs(v % 4)]; }

    public static Direction fromYRot(double yRot) { return from2DDataValue(Mth.floor(yRot / 90.0 + 0.5) & 3); }

    /** The face whose normal points most along the vector (first in order on ties, NORTH for a zero vector). */
    public static Direction getNearest(double x, double y, double z) {
        Direction best = NORTH;
        double bestDot = Float.MIN_VALUE;
        for (Direction d : values()) {
            double dot = x * d.getStepX() + y * d.getStepY() + z * d.getStepZ();
            if (dot > bestDot) {
                bestDot = dot;
                best = d;
            }
        }
        return best;
    }

    public static Direction getNearest(Vec3 v) { return getNearest(v.x, v.y, v.z); }

    public static Stream<Direction> stream() { return Arrays.stream(values()); }

    public static Direction getRandom(RandomSource random) { return values()[random.nextInt(6)]; }

    public enum Axis implements StringRepresentable {
        X("x"), Y("y"), Z("z");

        private final String name;

        Axis(String name) { this.name = name; }

        public String getName() { return name; }
        @Override public String getSerializedName() { return name; }

        public int choose(int x, int y, int z) {
            return switch (this) { case X -> x; case Y -> y; case Z -> z; };
        }

        public double choose(double x, double y, double z) {
            return switch (this) { case X -> x; case Y -> y; case Z -> z; };
        }
    }

    /** The horizontal faces (N, E, S, W) or the vertical ones (U, D); iterable. */
    public enum Plane implements Iterable<Direction> {
        HORIZONTAL(NORTH, EAST, SOUTH, WEST),
        VERTICAL(UP, DOWN);

        private final Direction[] faces;

        Plane(Direction... faces) { this.faces = faces; }

        public Direction getRandomDirection(RandomSource random) { return faces[random.nextInt(faces.length)]; }

        public boolean test(Direction d) { return d != null && Arrays.asList(faces).contains(d); }

        public Stream<Direction> stream() { return Arrays.stream(faces); }

        @Override public Iterator<Direction> iterator() { return Arrays.asList(faces).iterator(); }
    }
}
