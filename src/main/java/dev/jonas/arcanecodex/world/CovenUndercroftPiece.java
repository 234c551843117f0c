/*
 * Builds the underground piece beneath a camp from a fixed plan. Static initializers lay out the
 * rooms as boxes, the stair flights as steps, the blood channels as a set of packed trench
 * positions, and the cultist posts, all in coordinates relative to the camp centre. postProcess
 * writes that plan in a set order through a Site, which shifts each position by the centre and
 * drops any write outside the chunk box being generated, so later passes overwrite earlier ones.
 * Block choices come from noise seeded by the centre rather than from the passed random source, so
 * every chunk's call agrees on the layout. The channel pass gives each trench cell a flow from a
 * breadth-first distance wave, and the last passes configure the basin's block entity with posts
 * and rooms in basin-relative coordinates.
 */
package dev.jonas.arcanecodex.world;

import dev.jonas.arcanecodex.ArcaneCodex;
import dev.jonas.arcanecodex.block.CovenTrenchBlock;
import dev.jonas.arcanecodex.block.SummoningBasinBlock;
import dev.jonas.arcanecodex.block.SummoningBasinBlockEntity;
import dev.jonas.arcanecodex.block.coven.CovenDecor;
import dev.jonas.arcanecodex.block.coven.CovenWorks;
import dev.jonas.arcanecodex.coven.CultistKind;
import dev.jonas.arcanecodex.registry.ACBlocks;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.RandomizableContainer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CrossCollisionBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.MultifaceBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.entity.LecternBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.storage.loot.LootTable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The undercroft below the coven camp: a spiral shaft under the camp's fall column, three
 * levels of rooms joined by flights and blood doors, a channel network that carries blood
 * down to the nave, and the summoning basin at the bottom of it all.
 * <p>The piece spans {@code y -52..-1} relative to the camp centre.</p>
 */
public class CovenUndercroftPiece extends StructurePiece {

    /** Piece-local y of the summoning basin. */
    public static final int BASIN_Y = -49;
    /** Blood the basin needs for the rite. */
    public static final int BLOOD_NEEDED = 50;

    /**
     * Half-width of the bounding box in x and z, so the box spans 81 cells on each horizontal
     * axis; center() adds it back to minX and minZ to recover the centre.
     */
    private static final int EXTENT = 40;
    /**
     * Highest piece-local y in the box. center() subtracts it from maxY, so a box topping out at
     * 63 gives a centre y of 64.
     */
    private static final int TOP = -1;
    /**
     * Lowest piece-local y in the box; the deepest writes, the nave trench and the cistern bases,
     * all sit above it.
     */
    private static final int BOTTOM = -52;

    /** Blocks the shaft's spiral terraces drop per full turn. */
    private static final int DROP_PER_TURN = 8;
    /** Floor level of the hub. */
    private static final int HUB_SURFACE = -15;

    /**
     * Loot table for the single chest in the barracks.
     */
    private static final ResourceKey<LootTable> TENT_LOOT =
            ResourceKey.create(Registries.LOOT_TABLE, ArcaneCodex.id("chests/coven_tent"));
    /**
     * Loot table shared by the draining-hall chest and the chest on the nave's apse.
     */
    private static final ResourceKey<LootTable> PAVILION_LOOT =
            ResourceKey.create(Registries.LOOT_TABLE, ArcaneCodex.id("chests/coven_pavilion"));

    // ==================================================================================
    //  The plan. Coordinate y is the passage floor.
    // ==================================================================================

    /** An empty space, from a wall plane to a wall plane. {@code y0} is the floor. */
    private record Box(int x0, int y0, int z0, int x1, int y1, int z1) {

        /**
         * All six bounds are inclusive, so a box whose x0 equals x1 is one cell thick, as the door
         * boxes are.
         */
        boolean has(int x, int y, int z) {
            return x >= x0 && x <= x1 && y >= y0 && y <= y1 && z >= z0 && z <= z1;
        }

        /**
         * Every face moves out by n, floor and ceiling included; shells() uses grow(3) for rock
         * and grow(1) for the wall skin.
         */
        Box grow(int n) {
            return new Box(x0 - n, y0 - n, z0 - n, x1 + n, y1 + n, z1 + n);
        }
    }

    /** A stair whose walking surface is at {@code (x, surface, z)}, climbing toward {@code up}. */
    private record Step(int x, int z, int surface, Direction up) {}

    /** A doorway: the cells it occupies, the way it faces, and the sill just outside it. */
    private record Door(Box cells, Direction facing, BlockPos sill) {}

    /**
     * The regions are carved to air, so y0 is the walking level and floors() lays the floor block
     * at y0 - 1. The hub is 15 by 15 around the shaft with five cells of headroom.
     */
    private static final Box HUB = new Box(-7, -15, -7, 7, -11, 7);
    /**
     * Runs north from the hub to the barracks; its south row at z -8 holds the same cells as
     * D_HUB.
     */
    private static final Box CORRIDOR_N = new Box(-1, -15, -10, 1, -13, -8);
    /**
     * The largest first-level room. Its north wall plane z -25 and south wall plane z -10 take the
     * skeleton niches in barracks().
     */
    private static final Box BARRACKS = new Box(-12, -15, -24, 12, -11, -11);
    private static final Box CORRIDOR_W = new Box(-14, -15, -18, -13, -13, -16);
    /**
     * Top of the first flight, which starts at z -15, one cell south of this landing.
     */
    private static final Box LANDING_1 = new Box(-18, -15, -18, -15, -12, -16);
    private static final Box CORRIDOR_E = new Box(8, -15, -1, 9, -13, 1);
    private static final Box CELLS = new Box(10, -15, -6, 22, -11, 6);

    /**
     * Second level, y -31..-25, which level() maps to 2. The first flight ends on its floor at z
     * 0.
     */
    private static final Box DRAIN = new Box(-24, -31, -3, -10, -25, 9);
    /**
     * Holds exactly the cells of D_DRAIN, so the door fills the whole corridor.
     */
    private static final Box CORRIDOR_D4 = new Box(-9, -31, -1, -9, -29, 1);
    private static final Box CISTERNS = new Box(-8, -31, -12, 14, -25, 12);
    private static final Box CORRIDOR_D5 = new Box(15, -31, -1, 17, -29, 1);
    /**
     * Third-level landing between the two runs of the second flight: the upper run arrives from
     * the west at z -1..1, and the lower run leaves westward at z 3..5.
     */
    private static final Box LANDING_A = new Box(27, -40, -1, 29, -37, 5);
    private static final Box ANTE = new Box(16, -49, -3, 21, -44, 9);
    /**
     * Holds exactly the cells of D_ANTE.
     */
    private static final Box CORRIDOR_D6 = new Box(15, -49, 3, 15, -47, 5);
    /**
     * A hall 29 by 21 and 14 cells high; the basin sits at its centre on the floor, at y BASIN_Y.
     */
    private static final Box NAVE = new Box(-14, -49, -10, 14, -36, 10);

    /**
     * Membership in this list decides what carve(), shells() and floors() touch, and what
     * plannedAir() treats as open space.
     */
    private static final List<Box> REGIONS = List.of(
            HUB, CORRIDOR_N, BARRACKS, CORRIDOR_W, LANDING_1, CORRIDOR_E, CELLS,
            DRAIN, CORRIDOR_D4, CISTERNS, CORRIDOR_D5, LANDING_A, ANTE, CORRIDOR_D6, NAVE);

    // Room indices handed to the summoning basin.
    private static final int CAMP = 0;
    /**
     * Each index equals the position of that room in the list rooms() returns, from the camp at 0
     * to the nave at 7, so a post's room number selects its Room entry.
     */
    private static final int R_HUB = 1;
    private static final int R_BARRACKS = 2;
    private static final int R_CELLS = 3;
    private static final int R_DRAIN = 4;
    private static final int R_CISTERNS = 5;
    private static final int R_ANTE = 6;
    private static final int R_NAVE = 7;

    // The blood doors between rooms: their cells, facing and sill.
    private static final Door D_HUB = new Door(
            new Box(-1, -15, -8, 1, -13, -8), Direction.SOUTH, new BlockPos(0, -15, -7));
    /**
     * Each sill is the floor cell just inside the room that owns the door, and the facing points
     * into that room: D_HUB's cells sit at z -8, while its sill (0,-15,-7) is on the hub's north
     * edge and the door faces south.
     */
    private static final Door D_BARRACKS = new Door(
            new Box(-13, -15, -18, -13, -13, -16), Direction.EAST, new BlockPos(-12, -15, -17));
    private static final Door D_DRAIN = new Door(
            new Box(-9, -31, -1, -9, -29, 1), Direction.WEST, new BlockPos(-10, -31, 0));
    private static final Door D_CISTERNS = new Door(
            new Box(15, -31, -1, 15, -29, 1), Direction.WEST, new BlockPos(14, -31, 0));
    private static final Door D_ANTE = new Door(
            new Box(15, -49, 3, 15, -47, 5), Direction.EAST, new BlockPos(16, -49, 4));
    /**
     * Read by occupied(), by the door floors that carry the distance wave in channels(), and by
     * doors() when the door blocks are placed.
     */
    private static final List<Door> DOORS =
            List.of(D_HUB, D_BARRACKS, D_DRAIN, D_CISTERNS, D_ANTE);

    /**
     * Each (x, z) is the middle of a 5 by 5 tank on the second level. The trench lines at x -4 and
     * x 8 run through these centres and the rim gaps.
     */
    private static final int[][] CISTERN_CENTRES = {{-4, -7}, {8, -7}, {-4, 7}, {8, 7}};

    /** Cage centres in the cells (x, z). */
    private static final int[][] CAGES = {{13, -4}, {19, -4}, {13, 4}, {19, 4}};

    /** Nave pillar corners; each pillar is 2x2. */
    private static final int[] PILLAR_X = {-9, -4, 3, 8};
    /**
     * Crossed with PILLAR_X, this gives eight pillars, each covering px..px+1 and pz..pz+1;
     * occupied() keeps one extra cell clear on every side.
     */
    private static final int[] PILLAR_Z = {-8, 7};

    // ---- flights between the levels ----

    private static final List<Step> STEPS = new ArrayList<>();

    static {
        // The first flight: south from the west landing down to the second level.
        for (int k = 0; k <= 15; k++) {
            for (int x = -18; x <= -16; x++) {
                // The record order is (x, z, surface). At k = 0 the step lies at z -15 with
                // surface -16, one below the landing floor; at k = 15 it reaches z 0 with surface
                // -31, the drain's floor level, dropping one block per block south.
                STEPS.add(new Step(x, -15 + k, -16 - k, Direction.NORTH));
            }
        }
        // East from the second level down to the lower landing, then back west to the antechamber.
        for (int k = 0; k <= 8; k++) {
            for (int z = -1; z <= 1; z++) {
                // The upper run: x 18..26, surface -32..-40, starting just east of CORRIDOR_D5 and
                // ending beside LANDING_A, whose floor is at -40.
                STEPS.add(new Step(18 + k, z, -32 - k, Direction.WEST));
            }
            for (int z = 3; z <= 5; z++) {
                // The lower run, on z 3..5 and one block below: it begins at x 26 with surface
                // -41, one under the landing, and ends at x 18 with surface -49, the antechamber's
                // floor level.
                STEPS.add(new Step(26 - k, z, -41 - k, Direction.EAST));
            }
        }
    }
    // ---- the blood channels: trench cells, one below the floor they run through ----

    private static final Set<Long> TRENCH = new HashSet<>();

    static {
        // A square ring around the shaft on the hub floor.
        for (int x = -5; x <= 5; x++) {
            for (int z = -5; z <= 5; z++) {
                // A cell counts when its Chebyshev distance from the shaft is exactly 5, which
                // gives the 40 cells of an 11 by 11 outline at y -16, one below the hub's walking
                // level.
                if (Math.max(Math.abs(x), Math.abs(z)) == 5) trench(x, -16, z);
            }
        }
        // Arms from the ring out through the doors and rooms.
        line(-16, 0, -7, 0, -6);
        // Resumes north of the door at z -9 and meets the barracks arm at z -11.
        line(-16, 0, -10, 0, -9);
        // The east arm, through CORRIDOR_E and across the cells to x 22.
        line(-16, 6, 0, 22, 0);
        // The east-west barracks line at z -17, crossed by the spine from the next call and ending
        // at x -12 beside D_BARRACKS.
        line(-16, -12, -17, 12, -17);
        line(-16, 0, -23, 0, -11);

        // Through the west corridor to the head of the first flight.
        line(-16, -14, -17, -14, -17);
        line(-16, -17, -17, -15, -17);
        // The head of the first flight and the first sink in SINKS, with data value 0, which is
        // south, down the flight.
        trench(-17, -16, -16);

        // Second-level cells use y -32, one below the drain's walking level -31; this arm runs
        // from the foot of the flight east to the drain side of D_DRAIN.
        line(-32, -15, 0, -10, 0);
        line(-32, -13, 0, -13, 8);
        line(-32, -23, 6, -13, 6);
        // Continues on the cisterns side of D_DRAIN and ends at x -2 on the second-level shaft
        // ring.
        line(-32, -8, 0, -2, 0);
    }

    // ---- second level channels and the nave ----

    static {
        // A square ring around the shaft on the second level.
        for (int x = -2; x <= 2; x++) {
            for (int z = -2; z <= 2; z++) {
                // The second-level ring around the collar: Chebyshev distance exactly 2, which
                // makes a 16-cell outline of a 5 by 5 square.
                if (Math.max(Math.abs(x), Math.abs(z)) == 2) trench(x, -32, z);
            }
        }
        // East to the cisterns' door.
        line(-32, 2, 0, 14, 0);

        // Passes through the centres of the west tanks at z -7 and z 7 and through their rim gaps;
        // line x 8 does the same for the east tanks.
        line(-32, -4, -11, -4, 11);
        line(-32, 8, -11, 8, 11);
        // Links the cisterns side of D_CISTERNS to the second sink at (17, -32, 0), which flows
        // east, data value 3, down the second flight.
        line(-32, 16, 0, 17, 0);
        // Connects the cell just south of the runnel's last stair at (-17, -32, 0) across to (-15,
        // -32, 1), beside the start of the drain arm.
        line(-32, -17, 1, -15, 1);
        // On LANDING_A's floor, from the foot of the upper runnel at z 0 to the head of the lower
        // runnel at z 4; channels() routes this line by hand.
        line(-41, 27, 0, 27, 4);
        // The antechamber's north-south run along x 16, inside D_ANTE's sill, with a branch east
        // along z 7 from the next call.
        line(-50, 16, -2, 16, 8);
        line(-50, 16, 7, 21, 7);

        // A ring around the basin.
        for (int x = -4; x <= 4; x++) {
            for (int z = -4; z <= 4; z++) {
                double r = Math.sqrt(x * x + z * z);
                // Keeps cells whose distance from the basin lies between 2.5 and 3.5, a ring one
                // to two cells wide at y -50, below the nave floor.
                if (r >= 2.5 && r <= 3.5) trench(x, -50, z);
            }
        }
        // Eight spokes out from the ring; diagonal steps get a corner cell so the channel stays connected.
        for (int i = 0; i < 8; i++) {
            // Spoke i points at i times 45 degrees. Sampling every half block from radius 3.5 to
            // 11 and rounding gives the cells along the spoke.
            double angle = i * Math.PI / 4.0;
            // A previous x of MIN_VALUE means no cell has been kept yet, so the first cell of a
            // spoke never gets a corner cell.
            int px = Integer.MIN_VALUE;
            int pz = 0;
            for (double r = 3.5; r <= 11.0; r += 0.5) {
                int x = (int) Math.round(Math.cos(angle) * r);
                int z = (int) Math.round(Math.sin(angle) * r);
                // Drops cells outside the nave and west of x -10, where the raised apse and its
                // stair start. The skip does not update px and pz, so the next kept cell is
                // compared with the last kept one.
                if (!NAVE.has(x, -49, z) || x < -10) continue;
                if (px != Integer.MIN_VALUE && x != px && z != pz
                        && Math.abs(x - px) == 1 && Math.abs(z - pz) == 1) {
                    // The corner goes on whichever of the two L-shaped cells lies nearer the
                    // basin. At 45 degrees, (2,2) is followed by (3,3); both (3,2) and (2,3) are
                    // 3.606 away, the test is strict, and (2,3) is added.
                    if (Math.hypot(x, pz) < Math.hypot(px, z)) {
                        trench(x, -50, pz);
                    } else {
                        trench(px, -50, z);
                    }
                }
                trench(x, -50, z);
                px = x;
                pz = z;
            }
        }
        // From the east spoke at x 11 north to z 4, then east along z 4 toward D_ANTE, whose door
        // floor at x 15 links to the antechamber cell added last.
        line(-50, 11, 0, 11, 4);
        line(-50, 11, 4, 14, 4);
        trench(17, -50, 4);
    }

    // ---- cultist posts per room ----

    /** A cultist post: where {@code kind} stands in room {@code room}. */
    private record Spot(int x, int y, int z, CultistKind kind, int room) {}

    private static final List<Spot> SPOTS = new ArrayList<>();

    static {
        // Each spot is a walking-level position with the room index it belongs to. occupied()
        // keeps decoration off the 3 by 3 cells around it.
        spot(-5, -15, -5, CultistKind.ACOLYTE, R_HUB);
        spot(5, -15, 5, CultistKind.ACOLYTE, R_HUB);
        spot(5, -15, -5, CultistKind.ACOLYTE, R_HUB);
        spot(-5, -15, 5, CultistKind.BLOOD_MAGE, R_HUB);
        spot(0, -15, -4, CultistKind.SENTINEL, R_HUB);

        spot(-8, -15, -14, CultistKind.ACOLYTE, R_BARRACKS);
        spot(8, -15, -14, CultistKind.ACOLYTE, R_BARRACKS);
        spot(0, -15, -20, CultistKind.ACOLYTE, R_BARRACKS);
        spot(-4, -15, -22, CultistKind.ZEALOT, R_BARRACKS);
        spot(-10, -15, -23, CultistKind.THRALL, R_BARRACKS);
        spot(6, -15, -23, CultistKind.THRALL, R_BARRACKS);
        spot(10, -15, -12, CultistKind.THRALL, R_BARRACKS);
        spot(-10, -15, -17, CultistKind.SENTINEL, R_BARRACKS);
        spot(0, -15, -15, CultistKind.WRAITH, R_BARRACKS);

        // The cells' posts. The three prisoners stand in the first three cages, while the fourth
        // cage holds skeleton remains instead.
        spot(16, -15, 0, CultistKind.BLOODBINDER, R_CELLS);
        spot(12, -15, 0, CultistKind.ACOLYTE, R_CELLS);
        spot(21, -15, 0, CultistKind.BLOOD_MAGE, R_CELLS);
        spot(13, -15, -4, CultistKind.PRISONER, R_CELLS);
        spot(19, -15, -4, CultistKind.PRISONER, R_CELLS);
        spot(13, -15, 4, CultistKind.PRISONER, R_CELLS);
        spot(19, -15, 2, CultistKind.WRAITH, R_CELLS);

        spot(-20, -31, 6, CultistKind.BLOOD_MAGE, R_DRAIN);
        spot(-13, -31, 6, CultistKind.BLOOD_MAGE, R_DRAIN);
        spot(-22, -31, 2, CultistKind.BLOODBINDER, R_DRAIN);
        spot(-12, -31, 2, CultistKind.ZEALOT, R_DRAIN);
        spot(-12, -31, -1, CultistKind.SENTINEL, R_DRAIN);
        spot(-17, -31, 4, CultistKind.WRAITH, R_DRAIN);

        spot(3, -31, -10, CultistKind.BLOOD_MAGE, R_CISTERNS);
        spot(3, -31, 10, CultistKind.BLOOD_MAGE, R_CISTERNS);
        spot(12, -31, -10, CultistKind.BLOOD_MAGE, R_CISTERNS);
        spot(-6, -31, 1, CultistKind.BLOODBINDER, R_CISTERNS);
        spot(10, -31, 2, CultistKind.BLOODBINDER, R_CISTERNS);
        spot(-4, -31, -2, CultistKind.ACOLYTE, R_CISTERNS);
        spot(4, -31, 3, CultistKind.ACOLYTE, R_CISTERNS);
        spot(12, -31, 4, CultistKind.ZEALOT, R_CISTERNS);
        spot(12, -31, -1, CultistKind.SENTINEL, R_CISTERNS);
        spot(6, -31, -3, CultistKind.ABOMINATION, R_CISTERNS);

        spot(17, -49, -1, CultistKind.ZEALOT, R_ANTE);
        spot(17, -49, 8, CultistKind.ZEALOT, R_ANTE);
        spot(18, -49, 4, CultistKind.SENTINEL, R_ANTE);

        // At y -48, one above the nave floor, because the raised apse adds a block of height along
        // the west end.
        spot(-13, -48, 0, CultistKind.HIGH_PRIEST, R_NAVE);
        spot(-7, -49, -5, CultistKind.ACOLYTE, R_NAVE);
        spot(-7, -49, 5, CultistKind.ACOLYTE, R_NAVE);
        spot(7, -49, -5, CultistKind.BLOOD_MAGE, R_NAVE);
        spot(7, -49, 5, CultistKind.BLOOD_MAGE, R_NAVE);
        spot(11, -49, -2, CultistKind.ACOLYTE, R_NAVE);
        spot(1, -49, -8, CultistKind.BLOOD_MAGE, R_NAVE);
    }

    /** Where the channels leave a level: x, y, z and the 2D data value of the outflow. */
    private static final int[][] SINKS = {{-17, -16, -16, 0}, {17, -32, 0, 3}};

    // ---- lectern texts ----

    private static final String[] QUARTERS = {"Quarters roster",
            "Sleep in your robe. The bell is the basin, and when it rings you will not have time to dress.",
            "The dead in the walls were ours before they were the walls'. If they get up, let them. They know the way down.",
            "Nobody opens the red doors. A door opens when its room has given everything it had."};
    /**
     * Placed on the draining-hall lectern; QUARTERS goes to the barracks, CATHEDRAL to the
     * antechamber, and RITE_BELOW to the apse.
     */
    private static final String[] DRAINING = {"Draining ledger",
            "Tables two and three are clotting again. Tilt them. Blood that stands still is blood the basin never counts.",
            "The binders say a door drinks before it opens. It is a mouth. Keep your feet out of the channel.",
            "The cells upstairs are for the Tithe, not for us. Whoever feeds them bread is feeding it less."};
    private static final String[] CATHEDRAL = {"At the cathedral door",
            "Everything that was dug above runs down to the bowl in there.",
            "When the Calling sounds, those above come down the way blood does. Do not be afraid of the dark on the way."};
    private static final String[] RITE_BELOW = {"The Open Vein, the last page",
            "Here the rite is finished. What fell from the camp through the shaft is in the bowl, and it is still warm.",
            "Given blood remembers the hand that opened it. The Tithe rises from what we give it, and rises larger.",
            "The ones we keep in cages are given too, if nobody has let them out by then.",
            "It rises from what we give it. Give it everything."};

    /**
     * Called only from the static initializer, so SPOTS keeps its declared order, and posts()
     * passes the spots on in that order.
     */
    private static void spot(int x, int y, int z, CultistKind kind, int room) {
        SPOTS.add(new Spot(x, y, z, kind, room));
    }

    /**
     * Positions are packed with BlockPos.asLong into a set, so cells written twice by overlapping
     * lines and rings collapse to one entry.
     */
    private static void trench(int x, int y, int z) {
        TRENCH.add(BlockPos.asLong(x, y, z));
    }

    /**
     * y comes first. The two corners may be given in either order, and the rectangle between them
     * is filled inclusively, so (-16, 0, -7, 0, -6) gives the two cells (0, -16, -7) and (0, -16,
     * -6).
     */
    private static void line(int y, int x0, int z0, int x1, int z1) {
        for (int x = Math.min(x0, x1); x <= Math.max(x0, x1); x++) {
            for (int z = Math.min(z0, z1); z <= Math.max(z0, z1); z++) {
                trench(x, y, z);
            }
        }
    }

    /**
     * With a centre at (100, 64, -20), the box spans x 60..140, y 12..63 and z -60..20, which
     * center() maps back to the same centre.
     */
    public CovenUndercroftPiece(BlockPos center) {
        super(ACStructures.COVEN_UNDERCROFT_PIECE.get(), 1, new BoundingBox(
                center.getX() - EXTENT, center.getY() + BOTTOM,
                center.getZ() - EXTENT, center.getX() + EXTENT,
                center.getY() + TOP, center.getZ() + EXTENT));
    }

    /**
     * Restores the piece from saved data; the bounding box is the only state needed, because
     * center() and seed() derive everything else from it.
     */
    public CovenUndercroftPiece(CompoundTag tag) {
        super(ACStructures.COVEN_UNDERCROFT_PIECE.get(), tag);
    }

    /**
     * Nothing is written, since the layout is static and the centre comes back from the bounding
     * box.
     */
    @Override
    protected void addAdditionalSaveData(@NotNull StructurePieceSerializationContext context, @NotNull CompoundTag tag) {
    }

    /**
     * Reverses the constructor: minX plus EXTENT and minZ plus EXTENT give the centre's x and z,
     * and maxY minus TOP, that is plus one, gives its y.
     */
    private BlockPos center() {
        return new BlockPos(boundingBox.minX() + EXTENT, boundingBox.maxY() - TOP, boundingBox.minZ() + EXTENT);
    }

    private long seed() {
        BlockPos c = center();
        // Mixes the centre's x and z with the constants as written; equal centres give equal
        // seeds, which keeps the noise the same for every chunk of one piece.
        return (c.getX() - 36 - 2) * 341873128712L + (c.getZ() - 36 - 2) * 132897987541L + 725005L;
    }

    /** Deterministic noise for this piece. */
    private double noise(int x, int y, int z, long salt) {
        // XOR with a salt gives each use its own field from the same piece seed; the same position
        // and salt always give the same value.
        return LibraryStyle.noise(x, y, z, seed() ^ salt);
    }

    private static int level(int y) {
        // Three bands by y: above -24 is level 1, -34..-24 is level 2, and -35 or lower is level
        // 3. The hub floor at -16 maps to 1, the drain floor at -32 to 2, and the landing floor at
        // -41 to 3.
        return y > -24 ? 1 : y > -35 ? 2 : 3;
    }

    private static BlockPos offset(int x, int y, int z) {
        // Turns a piece-local position into one relative to the basin by subtracting BASIN_Y: the
        // high priest's post at (-13, -48, 0) becomes (-13, 1, 0).
        return new BlockPos(x, y - BASIN_Y, z);
    }

    private static List<SummoningBasinBlockEntity.Post> posts(BlockPos center) {
        List<SummoningBasinBlockEntity.Post> posts = new ArrayList<>();
        // The camp's posts come first and all get room CAMP, index 0; every undercroft spot
        // follows with its own room index.
        for (var post : CovenCampPiece.campPosts(center)) {
            BlockPos o = post.offset();
            // Camp posts are lowered one block into basin-relative space.
            posts.add(new SummoningBasinBlockEntity.Post(offset(o.getX(), o.getY() - 1, o.getZ()), post.kind(), CAMP));
        }
        for (Spot s : SPOTS) {
            posts.add(new SummoningBasinBlockEntity.Post(offset(s.x(), s.y(), s.z()), s.kind(), s.room()));
        }
        return posts;
    }

    /**
     * The order of this list must match the R_ constants and CAMP, since posts refer to rooms by
     * index. Only the nave passes true for sanctum and has no door.
     */
    private static List<SummoningBasinBlockEntity.Room> rooms() {
        return List.of(
                // The camp above.
                room(new Box(-36, -3, -36, 36, 16, 36), 10, null, false),
                room(HUB, 3, D_HUB, false),
                room(BARRACKS, 3, D_BARRACKS, false),
                room(CELLS, 3, null, false),
                room(DRAIN, 3, D_DRAIN, false),
                room(CISTERNS, 3, D_CISTERNS, false),
                room(ANTE, 3, D_ANTE, false),
                room(NAVE, 0, null, true));
    }

    /**
     * Converts a room to basin-relative space. A door adds every one of its cells, for example
     * nine for D_HUB, which is 3 wide, 3 high and 1 deep, and its sill; a null door gives an empty
     * list and a null sill.
     */
    private static SummoningBasinBlockEntity.Room room(Box box, int margin, @Nullable Door door, boolean sanctum) {
        List<BlockPos> cells = new ArrayList<>();
        if (door != null) {
            Box d = door.cells();
            for (int x = d.x0(); x <= d.x1(); x++) {
                for (int y = d.y0(); y <= d.y1(); y++) {
                    for (int z = d.z0(); z <= d.z1(); z++) {
                        cells.add(offset(x, y, z));
                    }
                }
            }
        }
        BlockPos sill = door == null ? null :
                offset(door.sill().getX(), door.sill().getY(), door.sill().getZ());
        return new SummoningBasinBlockEntity.Room(
                offset(box.x0(), box.y0(), box.z0()), offset(box.x1(), box.y1(), box.z1()),
                margin, cells, sill, sanctum);
    }

    // ==================================================================================
    //  The build
    // ==================================================================================

    /**
     * World access for one {@link #postProcess} call: piece-local coordinates relative to
     * the centre go in, and every write is clipped to the box being generated.
     */
    private static final class Site {

        /**
         * The generation level that all writes go to.
         */
        final WorldGenLevel level;
        /**
         * The part of the world this postProcess call may write; writes outside it are dropped.
         */
        final BoundingBox box;
        /**
         * The camp centre that piece-local coordinates are added to.
         */
        final BlockPos origin;

        Site(WorldGenLevel level, BoundingBox box, BlockPos origin) {
            this.level = level;
            this.box = box;
            this.origin = origin;
        }

        BlockPos world(int x, int y, int z) {
            return origin.offset(x, y, z);
        }

        /**
         * Lets callers skip block-entity work, such as chests, lecterns and the basin, when the
         * cell belongs to another chunk's call.
         */
        boolean in(int x, int y, int z) {
            return box.isInside(world(x, y, z));
        }

        void set(int x, int y, int z, BlockState state) {
            BlockPos at = world(x, y, z);
            // UPDATE_CLIENTS sends the change to clients without neighbour updates, so placement
            // order does not set off block reactions during generation.
            if (box.isInside(at)) level.setBlock(at, state, Block.UPDATE_CLIENTS);
        }

        /** Fills the part of the local region that lies inside the box; null cells are skipped. */
        void fill(Box b, Cell cell) {
            // Clips the region to the box in local terms: with the box covering world x 96..111
            // and the origin at x 100, local -4..11 is allowed, so HUB's -7..7 becomes -4..7. A
            // region fully outside leaves x0 above x1, and the loops do nothing.
            int x0 = Math.max(b.x0, box.minX() - origin.getX());
            int x1 = Math.min(b.x1, box.maxX() - origin.getX());
            int y0 = Math.max(b.y0, box.minY() - origin.getY());
            int y1 = Math.min(b.y1, box.maxY() - origin.getY());
            int z0 = Math.max(b.z0, box.minZ() - origin.getZ());
            int z1 = Math.min(b.z1, box.maxZ() - origin.getZ());
            // One mutable position is reused for every write in the fill instead of a new BlockPos
            // per cell.
            BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
            for (int x = x0; x <= x1; x++) {
                for (int y = y0; y <= y1; y++) {
                    for (int z = z0; z <= z1; z++) {
                        // The cell function runs only for clipped positions, so noise is evaluated
                        // just for the cells this call writes.
                        BlockState state = cell.at(x, y, z);
                        if (state != null) {
                            at.set(origin.getX() + x, origin.getY() + y, origin.getZ() + z);
                            level.setBlock(at, state, Block.UPDATE_CLIENTS);
                        }
                    }
                }
            }
        }
    }

    @FunctionalInterface
    private interface Cell {
        /**
         * Returning null leaves whatever is already in the world at that cell.
         */
        @Nullable
        BlockState at(int x, int y, int z);
    }

    /**
     * The passed random source is ignored; every choice comes from noise(), and the calls below
     * run in a fixed order where later writes replace earlier ones.
     */
    @Override
    public void postProcess(@NotNull WorldGenLevel level, @NotNull StructureManager structures,
                            @NotNull ChunkGenerator generator, @NotNull RandomSource ignored,
                            @NotNull BoundingBox box, @NotNull ChunkPos chunkPos, @NotNull BlockPos pivot) {
        BlockPos center = center();
        Site site = new Site(level, box, center);

        // Shells must come before carving: carve() empties the grown boxes' interiors and leaves
        // only the rock and wall skin.
        shells(site);
        carve(site);
        // The camp's trench cells decide where the shaft rim stays open and where spouts pour in.
        shaft(site, CovenCampPiece.trenchCells(center));
        flights(site);
        // Floors run after the flights, so where a step lies inside a room its stair cell is
        // replaced by the room's floor block.
        floors(site);
        // Channels run after floors, so trench blocks replace floor blocks one below the walking
        // level.
        channels(site);
        // The fall column goes in after the shaft collar and channels, so its cells are not
        // overwritten by them.
        fallColumn(site);

        // Each room gets its own salt; the doubles are chances for veins, bones, ceiling gore and
        // pools, compared against noise.
        dress(site, HUB, 17L, 0.07, 0.10, 0.03, 0.02);
        dress(site, BARRACKS, 18L, 0.05, 0.12, 0.05, 0.04);
        dress(site, CELLS, 19L, 0.05, 0.12, 0.04, 0.04);
        dress(site, DRAIN, 20L, 0.12, 0.06, 0.06, 0.08);
        dress(site, CISTERNS, 21L, 0.08, 0.05, 0.05, 0.05);
        dress(site, ANTE, 22L, 0.10, 0.08, 0.05, 0.03);
        dress(site, NAVE, 23L, 0.06, 0.04, 0.04, 0.03);

        // Room furnishing follows dressing, so fixed furniture replaces any noise-placed pile or
        // pool on the same cell.
        hub(site);
        barracks(site);
        cells(site);
        drainingRoom(site);
        cisterns(site);
        antechamber(site);
        nave(site);

        // Doors, basin and traps come last, so nothing later overwrites them.
        doors(site);
        basin(site, center);
        traps(site);
    }

    // ---- shells, carving, flights, floors, channels ----

    private BlockState wall(int x, int y, int z) {
        // The noise value chooses a band of blocks for each level. On level 2 a value of 0.8 falls
        // in 0.75..0.9 and gives plain blackstone; on level 3 the walls at y -46 and lower switch
        // to the polished set.
        double n = noise(x, y, z, 87L);
        return switch (level(y)) {
            case 1 -> n < 0.6 ? Blocks.DEEPSLATE_BRICKS.defaultBlockState()
                    : n < 0.8 ? Blocks.CRACKED_DEEPSLATE_BRICKS.defaultBlockState()
                    : n < 0.95 ? Blocks.DEEPSLATE_TILES.defaultBlockState()
                    : Blocks.COBBLED_DEEPSLATE.defaultBlockState();
            case 2 -> n < 0.55 ? Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState()
                    : n < 0.75 ? Blocks.CRACKED_POLISHED_BLACKSTONE_BRICKS.defaultBlockState()
                    : n < 0.9 ? Blocks.BLACKSTONE.defaultBlockState()
                    : ACBlocks.COVEN_FLESH.get().defaultBlockState();
            default -> y <= -46
                    ? (n < 0.85 ? Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState()
                    : Blocks.CHISELED_POLISHED_BLACKSTONE.defaultBlockState())
                    : (n < 0.7 ? Blocks.RED_NETHER_BRICKS.defaultBlockState()
                    : n < 0.9 ? Blocks.NETHER_BRICKS.defaultBlockState()
                    : ACBlocks.COVEN_FLESH.get().defaultBlockState());
        };
    }

    private BlockState floor(int x, int y, int z) {
        // Evaluated at the floor's own y, one below the walking level, so the nave floor at -50
        // falls in level 3.
        double n = noise(x, y, z, 241L);
        return switch (level(y)) {
            case 1 -> n < 0.55 ? Blocks.DEEPSLATE_TILES.defaultBlockState()
                    : n < 0.8 ? Blocks.CRACKED_DEEPSLATE_TILES.defaultBlockState()
                    : Blocks.POLISHED_DEEPSLATE.defaultBlockState();
            case 2 -> n < 0.5 ? Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState()
                    : n < 0.8 ? Blocks.BLACKSTONE.defaultBlockState()
                    : Blocks.CRACKED_POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
            default -> {
                // The nave floor: red nether bricks in two rings around the basin and a strip
                // running west from it, polished blackstone between them.
                double r = Math.sqrt((double) x * x + (double) z * z);
                // Red nether brick where the distance from the basin lies within half a block of
                // 4.5 or 8, or along z 0 west of x -3: (-5, 0) gives brick by the strip rule, and
                // (6, 0) at distance 6 gives blackstone.
                if (Math.abs(r - 4.5) < 0.5 || Math.abs(r - 8.0) < 0.5 || z == 0 && x < -3) {
                    yield Blocks.RED_NETHER_BRICKS.defaultBlockState();
                }
                yield n < 0.12 ? Blocks.CRACKED_POLISHED_BLACKSTONE_BRICKS.defaultBlockState()
                        : Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
            }
        };
    }

    private static BlockState facing(Block block, Direction direction) {
        // Works only for blocks that have HorizontalDirectionalBlock.FACING.
        return block.defaultBlockState().setValue(HorizontalDirectionalBlock.FACING, direction);
    }

    private static BlockState candles(int n) {
        return ACBlocks.BLOOD_CANDLE.get().defaultBlockState().setValue(CovenDecor.BloodCandle.CANDLES, n);
    }

    private static BlockState bones(int size) {
        return ACBlocks.BONE_PILE.get().defaultBlockState().setValue(CovenDecor.BonePile.SIZE, size);
    }

    /**
     * Sets only the face toward the wall, so the vein clings to the wall behind the floor cell.
     */
    private static BlockState vein(Direction toWall) {
        return ACBlocks.COVEN_VEIN.get().defaultBlockState()
                .setValue(MultifaceBlock.getFaceProperty(toWall), true);
    }

    private static BlockState wet() {
        return ACBlocks.COVEN_TRENCH.get().defaultBlockState().setValue(CovenTrenchBlock.WET, true);
    }

    /** Whether the cell is carved out: a room, the headroom of a flight, or the top of the shaft. */
    private static boolean plannedAir(int x, int y, int z) {
        for (Box region : REGIONS) {
            if (region.has(x, y, z)) return true;
        }
        for (Step step : STEPS) {
            if (step.x() == x && step.z() == z && y >= step.surface() && y <= step.surface() + 3) return true;
        }
        return Math.max(Math.abs(x), Math.abs(z)) <= 3 && y >= -10 && y <= -2;
    }

    /** Whether the floor cell must stay clear of decoration. */
    private static boolean occupied(int x, int y, int z) {
        // A trench below means a channel runs under this floor cell.
        if (TRENCH.contains(BlockPos.asLong(x, y - 1, z))) return true;
        // Keeps clear the cells around the fall column: Chebyshev distance up to 4 on level 1 and
        // up to 3 elsewhere.
        if (Math.max(Math.abs(x), Math.abs(z)) <= (level(y) == 1 ? 4 : 3)) return true;
        for (Spot spot : SPOTS) {
            // A cultist post blocks the 3 by 3 cells around it and a vertical window of two each
            // way.
            if (Math.abs(spot.x() - x) <= 1 && Math.abs(spot.z() - z) <= 1 && Math.abs(spot.y() - y) <= 2) {
                return true;
            }
        }
        for (Door door : DOORS) {
            BlockPos sill = door.sill();
            // Each door's sill keeps a 5 by 5 patch clear, so the doorway and the floor in front
            // of it stay bare.
            if (Math.abs(sill.getX() - x) <= 2 && Math.abs(sill.getZ() - z) <= 2 && Math.abs(sill.getY() - y) <= 3) {
                return true;
            }
        }
        for (Step step : STEPS) {
            // Steps block their column at any height, since step cells are compared only on x and
            // z.
            if (step.x() == x && step.z() == z) return true;
        }
        if (level(y) == 2) {
            for (int[] c : CISTERN_CENTRES) {
                if (Math.abs(c[0] - x) <= 2 && Math.abs(c[1] - z) <= 2) return true;
            }
        }
        if (level(y) == 1) {
            for (int[] c : CAGES) {
                // The cage check applies only inside CELLS, so cage positions do not block
                // unrelated level-1 floors.
                if (CELLS.has(x, y, z) && Math.abs(c[0] - x) <= 1 && Math.abs(c[1] - z) <= 1) return true;
            }
        }
        if (NAVE.has(x, y, z)) {
            // Everything from x -11 westward is the apse stair and platform, furnished separately
            // in nave().
            if (x <= -11) return true;
            for (int px : PILLAR_X) {
                for (int pz : PILLAR_Z) {
                    // A pillar at px, pz covers px..px+1; the test adds one cell on each side,
                    // giving a 4 by 4 clear area.
                    if (x >= px - 1 && x <= px + 2 && z >= pz - 1 && z <= pz + 2) return true;
                }
            }
        }
        return false;
    }

    /** Writes a solid shell around every room's footprint. */
    private void shells(Site site) {
        // Rock fills three cells out from each region, deepslate on level 1 and blackstone below,
        // chosen per cell by y.
        BlockState rock = Blocks.DEEPSLATE.defaultBlockState();
        for (Box b : REGIONS) {
            site.fill(b.grow(3), (x, y, z) ->
                    level(y) == 1 ? rock : Blocks.BLACKSTONE.defaultBlockState());
        }
        // The wall pass overwrites the inner layer of rock; after carve() empties the regions, a
        // one-block wall skin remains with rock behind it.
        for (Box b : REGIONS) {
            site.fill(b.grow(1), CovenUndercroftPiece.this::wall);
        }
        // Every step gets a 3 by 3 column of wall four cells above and below its surface, which
        // carve() then opens along the step's own headroom.
        for (Step s : STEPS) {
            site.fill(new Box(s.x() - 1, s.surface() - 4, s.z() - 1, s.x() + 1, s.surface() + 4, s.z() + 1),
                    CovenUndercroftPiece.this::wall);
        }
        // A wall ring around the top of the shaft.
        site.fill(new Box(-4, -10, -4, 4, -3, 4),
                (x, y, z) -> Math.max(Math.abs(x), Math.abs(z)) == 4 ? wall(x, y, z) : null);
    }

    /**
     * Must follow shells(): each fill here replaces wall and rock with air in exactly the cells
     * plannedAir() reports.
     */
    private void carve(Site site) {
        for (Box b : REGIONS) site.fill(b, (x, y, z) -> Blocks.AIR.defaultBlockState());
        site.fill(new Box(-3, -10, -3, 3, -2, 3), (x, y, z) -> Blocks.AIR.defaultBlockState());
        for (Step s : STEPS) {
            site.fill(new Box(s.x(), s.surface(), s.z(), s.x(), s.surface() + 3, s.z()),
                    (x, y, z) -> Blocks.AIR.defaultBlockState());
        }
    }

    // ---- the shaft: spiral terraces around the fall column, a railing at the lip, and a
    //      brick collar around the column ----

    private void shaft(Site site, Set<Long> campTrench) {
        BlockState full = Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
        BlockState slab = Blocks.POLISHED_BLACKSTONE_BRICK_SLAB.defaultBlockState()
                .setValue(BlockStateProperties.SLAB_TYPE, SlabType.BOTTOM);
        BlockState bars = Blocks.IRON_BARS.defaultBlockState();
        // Only cells at Chebyshev distance 2 or 3 get terraces; the collar fills distance 1, and
        // the fall column takes the centre.
        for (int x = -3; x <= 3; x++) {
            for (int z = -3; z <= 3; z++) {
                if (Math.max(Math.abs(x), Math.abs(z)) < 2) continue;
                double theta = Math.atan2(z, x);
                if (theta < 0) theta += 2 * Math.PI;
                for (int turn = 0; turn <= 2; turn++) {
                    // The height falls DROP_PER_TURN blocks for each full turn of angle. At theta
                    // 0 (x 3, z 0), turn 0 gives h -1.5 and turn 1 gives -9.5; turn 2 would give
                    // -17.5, which the check below stops.
                    double h = -1.5 - DROP_PER_TURN * (theta / (2 * Math.PI) + turn);
                    // Stops once the terrace would reach the hub floor level, so no turn goes
                    // below it.
                    if (h <= -14.75) break;
                    // Rounds h down to a half block: -1.5 stays -1.5 with base -2, so the fraction
                    // 0.5 puts a bottom slab at -2; a whole value such as -3.0 gives a full block
                    // at -4 instead.
                    double q = Math.floor(h * 2) / 2;
                    int base = (int) Math.floor(q);
                    int top;
                    if (q - base > 0.25) {
                        // Half step: a bottom slab.
                        site.set(x, base, z, slab);
                        top = base - 1;
                    } else {
                        // Whole step: a full block.
                        site.set(x, base - 1, z, full);
                        top = base - 2;
                    }
                    // Puts up to two full blocks under the step, never below -15, so each terrace
                    // rests on a short pillar.
                    for (int y = top; y >= Math.max(-15, top - 1); y--) {
                        site.set(x, y, z, full);
                    }
                }
                // Over the last 35 degrees of a turn, the spiral comes back to where it started
                // eight blocks higher; bars at -2 and -1 fence that drop.
                if (theta > Math.toRadians(325)) {
                    site.set(x, -2, z, bars);
                    site.set(x, -1, z, bars);
                }
            }
        }
        BlockState rail = Blocks.POLISHED_BLACKSTONE_BRICK_WALL.defaultBlockState();
        for (int x = -4; x <= 4; x++) {
            for (int z = -4; z <= 4; z++) {
                if (Math.max(Math.abs(x), Math.abs(z)) != 4) continue;
                // Rim cells where the camp trench arrives are left open here; the spout loop below
                // fills them.
                if (campTrench.contains(CovenCampPiece.cellKey(x, z))) continue;
                site.set(x, -2, z, Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState());
                // On the east side, the three rim cells with z in -1..1 get no rail, leaving a gap
                // in the railing.
                if (x != 4 || Math.abs(z) > 1) site.set(x, -1, z, rail);
            }
        }
        // A brick collar around the fall column, chiselled at the lip.
        for (int y = -35; y <= -2; y++) {
            for (int x = -1; x <= 1; x++) {
                for (int z = -1; z <= 1; z++) {
                    if (x == 0 && z == 0) continue;
                    site.set(x, y, z, y == -2
                            ? Blocks.CHISELED_POLISHED_BLACKSTONE.defaultBlockState()
                            : full);
                }
            }
        }
        BlockState alongZ = bars
                .setValue(CrossCollisionBlock.NORTH, true).setValue(CrossCollisionBlock.SOUTH, true);
        BlockState alongX = bars
                .setValue(CrossCollisionBlock.EAST, true).setValue(CrossCollisionBlock.WEST, true);
        // Replaces the middle collar cells on each side with bars three cells high, at -14..-12
        // above the hub floor and at -29..-27 above the second-level floor, so the fall can be
        // seen from both levels.
        for (int y : new int[]{-14, -13, -12, -29, -28, -27}) {
            site.set(1, y, 0, alongZ);
            site.set(-1, y, 0, alongZ);
            site.set(0, y, 1, alongX);
            site.set(0, y, -1, alongX);
        }
        // Spouts where the camp's trench meets the lip, pouring inward.
        for (int x = -4; x <= 4; x++) {
            for (int z = -4; z <= 4; z++) {
                if (Math.max(Math.abs(x), Math.abs(z)) != 4) continue;
                if (!campTrench.contains(CovenCampPiece.cellKey(x, z))) continue;
                // Points back toward the centre along the larger offset; corners, where the
                // offsets are equal, use the x rule, so (4, -4) pours west and (0, 4) pours north.
                Direction pour = Math.abs(x) >= Math.abs(z)
                        ? (x > 0 ? Direction.WEST : Direction.EAST)
                        : (z > 0 ? Direction.NORTH : Direction.SOUTH);
                site.set(x, -2, z, facing(ACBlocks.BLOOD_SPOUT.get(), pour));
            }
        }
    }

    /** The blood fall down the middle of the shaft, with a font around its top. */
    private void fallColumn(Site site) {
        BlockState fall = ACBlocks.BLOOD_FALL.get().defaultBlockState();
        // Runs from just under the camp surface down to -48, directly above the basin at -49; the
        // top and bottom cells carry the end flags.
        for (int y = -48; y <= -1; y++) {
            site.set(0, y, 0, fall.setValue(CovenDecor.BloodFall.TOP, y == -1)
                    .setValue(CovenDecor.BloodFall.BOTTOM, y == -48));
        }
        BlockState font = ACBlocks.BLOOD_FONT.get().defaultBlockState();
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                if (x != 0 || z != 0) {
                    // The font replaces the eight cells around the top of the fall, one above the
                    // collar's chiselled lip.
                    site.set(x, -1, z, font);
                }
            }
        }
    }

    // ---- traps ----

    private void traps(Site site) {
        BlockState spikes = ACBlocks.SPIKE_TRAP.get().defaultBlockState();
        // Spikes in the floor, except where a channel runs.
        for (int[] c : new int[][]{
                {-1, -16, -9}, {1, -16, -9},
                {-14, -16, -18},
                {16, -32, -1}, {16, -32, 1},
                {19, -50, -2}, {20, -50, 1},
                {-20, -32, 6}}) {
            // A spike position is skipped when it is a trench cell. (16, -32, -1) is placed
            // because only (16, -32, 0) is trench there.
            if (!TRENCH.contains(BlockPos.asLong(c[0], c[1], c[2]))) {
                site.set(c[0], c[1], c[2], spikes);
            }
        }
        BlockState sigil = ACBlocks.NEEDLE_SIGIL.get().defaultBlockState();
        for (int[] c : new int[][]{
                {-4, -15, 4}, {4, -15, -4},
                {3, -31, -4}, {3, -31, 4},
                {-9, -49, -3}, {-9, -49, 3},
                {6, -15, -18}, {-6, -15, -14}}) {
            // decor() skips any sigil whose cell occupied() reports as taken.
            decor(site, c[0], c[1], c[2], sigil);
        }
        // Leech pods on the ceilings.
        BlockState pod = ACBlocks.LEECH_POD.get().defaultBlockState();
        for (int[] c : new int[][]{
                {-8, -11, -17}, {8, -11, -17}, {16, -11, 0},
                {-15, -25, 5}, {2, -25, -9},
                {-5, -36, -6}, {5, -36, 6},
                {-19, -25, 1}}) {
            // Each pod sits at a room's ceiling height, -11, -25 or -36, without the occupancy
            // check.
            site.set(c[0], c[1], c[2], pod);
        }
        // Corpses sunk in the channels: x, y, z and the 2D data value of the feet; only where
        // both cells are trench.
        BlockState corpse = ACBlocks.CULTIST_CORPSE.get().defaultBlockState()
                .setValue(CovenDecor.Corpse.SUNK, true);
        for (int[] c : new int[][]{
                {0, -16, -15, 2},
                {12, -16, 0, 3},
                {-13, -32, 0, 1},
                {9, -50, 0, 3}}) {
            // The fourth value is a 2D data value: 2 is north, so the corpse at (0, -16, -15)
            // needs trench at (0, -16, -16) as well; both lie on the barracks spine, and the
            // corpse goes one above, at walking level.
            Direction feet = Direction.from2DDataValue(c[3]);
            if (!TRENCH.contains(BlockPos.asLong(c[0], c[1], c[2]))
                    || !TRENCH.contains(BlockPos.asLong(c[0] + feet.getStepX(), c[1], c[2] + feet.getStepZ()))) {
                continue;
            }
            site.set(c[0], c[1] + 1, c[2], corpse.setValue(HorizontalDirectionalBlock.FACING, feet));
        }
    }

    /** Lays the stairs of every flight, runnel stairs down the channel line, with wall below. */
    private void flights(Site site) {
        for (Step s : STEPS) {
            // The first flight's runnel column is x -17, and the second flight's are rows z 0 and
            // z 4; these are the cells where the channel runs down the stairs between the sinks
            // and the lower trench.
            boolean runnel = s.up() == Direction.NORTH
                    ? s.x() == -17 : s.z() == 0 || s.z() == 4;
            Block block = runnel ? ACBlocks.RUNNEL_STAIRS.get()
                    : level(s.surface()) == 1 ? Blocks.DEEPSLATE_TILE_STAIRS
                    : level(s.surface()) == 2 ? Blocks.POLISHED_BLACKSTONE_BRICK_STAIRS
                    : Blocks.RED_NETHER_BRICK_STAIRS;
            BlockState stair = block.defaultBlockState()
                    .setValue(StairBlock.FACING, s.up()).setValue(StairBlock.HALF, Half.BOTTOM);
            // A bottom-half stair one below the walking surface, facing the climb direction.
            site.set(s.x(), s.surface() - 1, s.z(), stair);
            // Three wall blocks under each stair so it has solid ground beneath it.
            for (int y = s.surface() - 2; y >= s.surface() - 4; y--) {
                site.set(s.x(), y, s.z(), wall(s.x(), y, s.z()));
            }
        }
    }

    private void floors(Site site) {
        for (Box b : REGIONS) {
            // One below each region's walking level, the same height the trench cells use.
            int y = b.y0 - 1;
            site.fill(new Box(b.x0, y, b.z0, b.x1, y, b.z1), CovenUndercroftPiece.this::floor);
        }
    }

    // ---- flow: a distance wave runs from the sinks and the basin ring through the trench and
    //      the door floors; each cell then flows toward a neighbour nearer the sink ----

    private static CovenTrenchBlock.Flow flowOf(Direction direction) {
        // Only horizontal directions are passed in; any other value maps to WEST.
        return switch (direction) {
            case NORTH -> CovenTrenchBlock.Flow.NORTH;
            case EAST -> CovenTrenchBlock.Flow.EAST;
            case SOUTH -> CovenTrenchBlock.Flow.SOUTH;
            default -> CovenTrenchBlock.Flow.WEST;
        };
    }

    /** Fills every trench cell with blood and sets its flow direction and spill. */
    private void channels(Site site) {
        BlockState blood = wet();
        // Door floors let the distance wave pass through doorways.
        Set<Long> doorFloors = new HashSet<>();
        for (Door door : DOORS) {
            Box c = door.cells();
            for (int x = c.x0(); x <= c.x1(); x++) {
                for (int z = c.z0(); z <= c.z1(); z++) doorFloors.add(BlockPos.asLong(x, c.y0() - 1, z));
            }
        }
        Map<Long, Integer> distance = new HashMap<>();
        ArrayDeque<Long> queue = new ArrayDeque<>();
        // Both sinks start the wave at distance 0, as does every basin-ring cell found below.
        for (int[] s : SINKS) {
            distance.put(BlockPos.asLong(s[0], s[1], s[2]), 0);
            queue.add(BlockPos.asLong(s[0], s[1], s[2]));
        }
        for (long cell : TRENCH) {
            BlockPos p = BlockPos.of(cell);
            // A distance of 3.6 or less at y -50 covers every ring cell, since the ring was built
            // from distances 2.5..3.5.
            if (p.getY() == -50 && Math.hypot(p.getX(), p.getZ()) <= 3.6) {
                distance.put(cell, 0);
                queue.add(cell);
            }
        }
        // Breadth first from the sources, stepping to horizontal neighbours on the same y or one
        // higher, so the wave spreads upstream and each cell records its shortest step count to a
        // source.
        while (!queue.isEmpty()) {
            BlockPos c = BlockPos.of(queue.poll());
            int d = distance.get(c.asLong());
            for (Direction dir : Direction.Plane.HORIZONTAL) {
                for (int dy = 0; dy <= 1; dy++) {
                    long next = BlockPos.asLong(c.getX() + dir.getStepX(), c.getY() + dy,
                            c.getZ() + dir.getStepZ());
                    // The first visit wins; later and longer paths to a cell are ignored.
                    if ((TRENCH.contains(next) || doorFloors.contains(next))
                            && !distance.containsKey(next)) {
                        distance.put(next, d + 1);
                        queue.add(next);
                    }
                }
            }
        }
        for (long cell : TRENCH) {
            BlockPos at = BlockPos.of(cell);
            int x = at.getX();
            int y = at.getY();
            int z = at.getZ();
            Integer d = distance.get(cell);
            CovenTrenchBlock.Flow routed = null;
            boolean routedSpill = false;
            // The landing line is routed by hand: cells with z below 4 flow south toward z 4, and
            // (27, -41, 4) flows west and spills onto the lower runnel.
            if (x == 27 && y == -41) {
                routed = z < 4 ? CovenTrenchBlock.Flow.SOUTH : CovenTrenchBlock.Flow.WEST;
                routedSpill = z == 4;
            } else for (int[] s : SINKS) {
                if (s[0] == x && s[1] == y && s[2] == z) {
                    routed = flowOf(Direction.from2DDataValue(s[3]));
                    routedSpill = true;
                }
            }
            // Source cells that are not sinks, the basin ring, take CovenTrenchBlock.downhill with
            // a neighbour test that accepts nothing.
            if (routed == null && d != null && d == 0) {
                routed = CovenTrenchBlock.downhill(
                        (nx, nz) -> false, x, z);
            } else if (routed == null && d != null) {
                // Picks the neighbour with the smallest distance below the cell's own, on the same
                // y or one lower. Ties keep the first found, and spill is set when that neighbour
                // is one lower; a cell at 5 beside a level cell at 4 flows there without a spill.
                int best = d;
                for (Direction dir : Direction.Plane.HORIZONTAL) {
                    for (int dy = 0; dy >= -1; dy--) {
                        long next = BlockPos.asLong(x + dir.getStepX(), y + dy, z + dir.getStepZ());
                        Integer nd = distance.get(next);
                        if (nd != null && nd < best) {
                            best = nd;
                            routed = flowOf(dir);
                            routedSpill = dy == -1;
                        }
                    }
                }
            }
            // Routed cells are written here and skip the fallback below.
            if (routed != null) {
                site.set(x, y, z, blood
                        .setValue(CovenTrenchBlock.FLOW, routed)
                        .setValue(CovenTrenchBlock.SPILL, routedSpill));
                continue;
            }
            // Fallback for cells still unrouted, such as trench cells the wave never reached:
            // downhill may only choose neighbours that are trench on the same y or one lower.
            CovenTrenchBlock.Flow flow = CovenTrenchBlock.downhill(
                    (nx, nz) -> TRENCH.contains(BlockPos.asLong(nx, y, nz))
                            || TRENCH.contains(BlockPos.asLong(nx, y - 1, nz)), at.getX(), at.getZ());
            boolean spill = false;
            if (flow.direction() != null) {
                int nx = at.getX() + flow.direction().getStepX();
                int nz = at.getZ() + flow.direction().getStepZ();
                boolean level = TRENCH.contains(BlockPos.asLong(nx, y, nz));
                // A spill needs the target to be trench one level down and not trench on the same
                // level.
                spill = !level && TRENCH.contains(BlockPos.asLong(nx, y - 1, nz));
                // Cells near the shaft whose flow leads to no trench cell stand still.
                if (!level && !spill && Math.max(Math.abs(at.getX()), Math.abs(at.getZ())) <= 5
                        && Math.max(Math.abs(at.getX()), Math.abs(at.getZ())) > 2) {
                    flow = CovenTrenchBlock.Flow.NONE;
                }
            }
            site.set(at.getX(), y, at.getZ(), blood
                    .setValue(CovenTrenchBlock.FLOW, flow)
                    .setValue(CovenTrenchBlock.SPILL, spill));
        }
    }

    // ==================================================================================
    //  Growth and dressing
    // ==================================================================================

    /**
     * Dresses a room by noise: gore on the ceiling, bone piles, skulls and veins along the
     * walls, pools and growth on the floor.
     */
    private void dress(Site site, Box room, long salt,
                       double veins, double boneChance, double gore, double pools) {
        // Floor decoration is placed at the walking level, y0, not on the floor block below it.
        int y = room.y0;
        for (int x = room.x0; x <= room.x1; x++) {
            for (int z = room.z0; z <= room.z1; z++) {
                // Gore replaces a ceiling cell only when the cell above is solid and the spot is
                // more than one cell from the fall column; it is checked before occupancy, so
                // occupied floor cells can still get gore overhead.
                if (noise(x, room.y1, z, salt ^ 1L) < gore
                        && !plannedAir(x, room.y1 + 1, z) && Math.max(Math.abs(x), Math.abs(z)) > 1) {
                    site.set(x, room.y1, z, ACBlocks.CEILING_GORE.get().defaultBlockState());
                }
                if (occupied(x, y, z)) continue;
                // Perimeter cells name their wall; x edges are tested first, so a corner cell
                // takes the west or east wall.
                Direction wall = x == room.x0 ? Direction.WEST : x == room.x1 ? Direction.EAST
                        : z == room.z0 ? Direction.NORTH : z == room.z1 ? Direction.SOUTH : null;
                if (wall == null) {
                    // Interior cells get a pool below the pools chance; failing that, flesh growth
                    // at 0.3 of that chance from a separately salted value.
                    if (noise(x, y, z, salt ^ 4L) < pools) {
                        site.set(x, y, z, ACBlocks.BLOOD_POOL.get().defaultBlockState());
                    } else if (noise(x, y, z, salt ^ 5L) < pools * 0.3) {
                        site.set(x, y, z, ACBlocks.FLESH_GROWTH.get().defaultBlockState());
                    }
                    continue;
                }
                if (plannedAir(x + wall.getStepX(), y, z + wall.getStepZ())) continue; // no wall behind this cell
                double n = noise(x, y, z, salt ^ 2L);
                int veinFrom = y;
                if (n < boneChance) {
                    // The size grows with how far n sits into the bone band: with boneChance 0.10
                    // and n 0.07, 0.7 times 3 gives 2, and the size is 3.
                    site.set(x, y, z, bones(1 + (int) (n / boneChance * 3)));
                    veinFrom = y + 1;
                } else if (n < boneChance + 0.03) {
                    site.set(x, y, z, facing(ACBlocks.SKULL_PILE.get(), wall.getOpposite()));
                    veinFrom = y + 1;
                }
                // Veins start on the floor cell, or one above a pile, and climb at most three
                // cells or up to the ceiling.
                for (int vy = veinFrom; vy <= Math.min(room.y1, y + 3); vy++) {
                    if (noise(x, vy, z, salt ^ 3L) < veins) site.set(x, vy, z, vein(wall));
                }
            }
        }
    }

    private void chest(Site site, int x, int y, int z, Direction facing, ResourceKey<LootTable> table) {
        // Skipped outside the box, so only the call that writes the chest sets its loot.
        if (!site.in(x, y, z)) return;
        site.set(x, y, z, Blocks.CHEST.defaultBlockState()
                .setValue(BlockStateProperties.HORIZONTAL_FACING, facing));
        // The loot seed mixes the piece seed with the chest's packed position, so the same chest
        // always gets the same roll.
        RandomizableContainer.setBlockEntityLootTable(site.level,
                RandomSource.create(seed() ^ BlockPos.asLong(x, y, z)), site.world(x, y, z), table);
    }

    private void lectern(Site site, int x, int y, int z, Direction facing, String[] text) {
        if (!site.in(x, y, z)) return;
        // The book flag is set on the block state first; the book itself goes into the block
        // entity if one is there.
        site.set(x, y, z, Blocks.LECTERN.defaultBlockState()
                .setValue(BlockStateProperties.HORIZONTAL_FACING, facing)
                .setValue(BlockStateProperties.HAS_BOOK, true));
        if (site.level.getBlockEntity(site.world(x, y, z)) instanceof LecternBlockEntity lectern) {
            lectern.setBook(CovenCampPiece.book(text));
        }
    }

    private void bed(Site site, int footX, int y, int z, Direction toHead) {
        // The foot goes at the given cell and the head one step toward toHead, both facing toHead.
        site.set(footX, y, z, Blocks.RED_BED.defaultBlockState()
                .setValue(BedBlock.FACING, toHead).setValue(BedBlock.PART, BedPart.FOOT));
        site.set(footX + toHead.getStepX(), y, z + toHead.getStepZ(), Blocks.RED_BED.defaultBlockState()
                .setValue(BedBlock.FACING, toHead).setValue(BedBlock.PART, BedPart.HEAD));
    }

    private void decor(Site site, int x, int y, int z, BlockState state) {
        // Places the block only when occupied() reports the cell clear.
        if (occupied(x, y, z) || TRENCH.contains(BlockPos.asLong(x, y - 1, z))) return;
        site.set(x, y, z, state);
    }

    private void chain(Site site, int x, int fromY, int length, int z) {
        for (int i = 0; i < length; i++) {
            // Hangs downward from fromY, one cell per length unit.
            site.set(x, fromY - i, z, Blocks.CHAIN.defaultBlockState());
        }
    }

    // ---------------------------------------------------------------- the hub

    private void hub(Site site) {
        BlockState brazier = ACBlocks.BLOOD_BRAZIER.get().defaultBlockState();
        // The two braziers sit on the west and south edges of the hub, in line with the shaft.
        site.set(-6, -15, 0, brazier);
        site.set(0, -15, 6, brazier);
        for (int[] c : new int[][]{{-7, -7}, {7, -7}, {-7, 7}, {7, 7}}) {
            site.set(c[0], -15, c[1], candles(3));
        }
        site.set(7, -15, -3, facing(ACBlocks.SKULL_PILE.get(), Direction.WEST));
        site.set(-7, -15, 3, facing(ACBlocks.SKULL_PILE.get(), Direction.EAST));
        site.set(-3, -15, 6, facing(ACBlocks.CULTIST_CORPSE.get(), Direction.WEST));
        // Skull pikes and a banner, kept off occupied cells.
        decor(site, -6, -15, -2, facing(ACBlocks.SKULL_PIKE.get(), Direction.EAST));
        decor(site, 2, -15, 6, facing(ACBlocks.SKULL_PIKE.get(), Direction.NORTH));
        // Hangs one cell above the top of the D_HUB doorway, whose cells reach y -13.
        site.set(0, -12, -7, facing(ACBlocks.BLOOD_BANNER.get(), Direction.SOUTH));
    }

    // ---------------------------------------------------------------- the barracks

    private void barracks(Site site) {
        BlockState remains = ACBlocks.SKELETON_REMAINS.get().defaultBlockState();
        // Skeletons in niches cut into the north and south walls.
        for (int x : new int[]{-10, -6, -2, 2, 6, 10}) {
            site.set(x, -14, -25, Blocks.AIR.defaultBlockState());
            site.set(x, -15, -25, remains.setValue(HorizontalDirectionalBlock.FACING, Direction.SOUTH));
        }
        // The south wall at z -10 skips x ±2, beside where CORRIDOR_N passes through that wall at
        // x -1..1.
        for (int x : new int[]{-10, -6, 6, 10}) {
            site.set(x, -14, -10, Blocks.AIR.defaultBlockState());
            site.set(x, -15, -10, remains.setValue(HorizontalDirectionalBlock.FACING, Direction.NORTH));
        }
        // Beds along the east and west walls.
        for (int z : new int[]{-21, -13}) {
            // Feet at x 11 with heads at x 12, the barracks' east edge; the west beds mirror this
            // at x -11 and -12.
            bed(site, 11, -15, z, Direction.EAST);
        }
        bed(site, -11, -15, -21, Direction.WEST);
        bed(site, -11, -15, -13, Direction.WEST);
        BlockState table = Blocks.DARK_OAK_SLAB.defaultBlockState()
                .setValue(BlockStateProperties.SLAB_TYPE, SlabType.TOP);
        // Two tables, each with a candle.
        for (int[] run : new int[][]{{-8, -5}, {4, 7}}) {
            // Top slabs at walking level form each table, and a candle stands on the second slab
            // of each run, one cell up.
            for (int x = run[0]; x <= run[1]; x++) site.set(x, -15, -20, table);
            site.set(run[0] + 1, -14, -20, candles(2));
        }
        site.set(11, -15, -11, ACBlocks.BLOOD_BRAZIER.get().defaultBlockState());
        site.set(-11, -15, -11, ACBlocks.BLOOD_BRAZIER.get().defaultBlockState());
        site.set(-6, -15, -12, facing(ACBlocks.CULTIST_CORPSE.get(), Direction.EAST));
        site.set(3, -15, -23, facing(ACBlocks.CULTIST_CORPSE.get(), Direction.NORTH));
        // The lectern and chest sit in the north-west and north-east corners, facing into the
        // room.
        lectern(site, -11, -15, -24, Direction.EAST, QUARTERS);
        chest(site, 11, -15, -24, Direction.WEST, TENT_LOOT);
    }

    // ---------------------------------------------------------------- the cells

    private void cells(Site site) {
        BlockState cage = ACBlocks.COVEN_CAGE.get().defaultBlockState();
        for (int i = 0; i < CAGES.length; i++) {
            int cx = CAGES[i][0];
            int cz = CAGES[i][1];
            // A 3x3 cage of bars in three tiers around a cage core, hung from a chain.
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    // The centre cell is emptied at floor level and holds the cage core above it;
                    // the eight cells around get two tiers of bars.
                    if (dx == 0 && dz == 0) {
                        site.set(cx, -15, cz, Blocks.AIR.defaultBlockState());
                        site.set(cx, -14, cz, cage);
                    } else {
                        site.set(cx + dx, -15, cz + dz, CovenDecor.CageBars.at(dx, -1, dz));
                        site.set(cx + dx, -14, cz + dz, CovenDecor.CageBars.at(dx, 0, dz));
                    }
                    // The top tier covers all nine cells, the centre included.
                    site.set(cx + dx, -13, cz + dz, CovenDecor.CageBars.at(dx, 1, dz));
                }
            }
            // Two chain cells, from the ceiling at -11 down to -12, hang the cage from its top
            // tier at -13.
            chain(site, cx, -11, 2, cz);
            // The fourth cage, at (19, 4), the one without a prisoner post, gets skeleton remains
            // on its floor.
            if (i == 3) site.set(cx, -15, cz, facing(ACBlocks.SKELETON_REMAINS.get(), Direction.NORTH));
        }
        site.set(22, -15, -6, candles(2));
        site.set(22, -15, 6, candles(3));
        site.set(10, -15, 6, ACBlocks.BLOOD_BRAZIER.get().defaultBlockState());
        site.set(10, -15, -6, facing(ACBlocks.CULTIST_CORPSE.get(), Direction.SOUTH));
    }

    // ---------------------------------------------------------------- the draining hall

    private void drainingRoom(Site site) {
        BlockState gore = ACBlocks.CEILING_GORE.get().defaultBlockState();
        BlockState pool = ACBlocks.BLOOD_POOL.get().defaultBlockState();
        // Each altar uses the face at the same index in faces.
        int[][] altars = {{-21, 4}, {-18, 8}, {-11, 5}};
        Direction[] faces = {Direction.EAST, Direction.NORTH, Direction.WEST};
        for (int i = 0; i < altars.length; i++) {
            int ax = altars[i][0];
            int az = altars[i][1];
            site.set(ax, -31, az, facing(ACBlocks.SACRIFICIAL_ALTAR.get(), faces[i]));
            // Gore above each altar, a short chain beside it, and pools around it.
            site.set(ax, -25, az, gore);
            chain(site, ax, -25, 1, az + 1);
            for (Direction d : Direction.Plane.HORIZONTAL) {
                int px = ax + d.getStepX();
                int pz = az + d.getStepZ();
                // Pools go on the four sides of an altar only where the floor is clear and the
                // noise is below 0.6.
                if (!occupied(px, -31, pz) && noise(px, -31, pz, 33L) < 0.6) {
                    site.set(px, -31, pz, pool);
                }
            }
        }
        site.set(-23, -31, -2, ACBlocks.BLOOD_BRAZIER.get().defaultBlockState());
        site.set(-11, -31, 8, ACBlocks.BLOOD_BRAZIER.get().defaultBlockState());
        site.set(-15, -31, 8, facing(ACBlocks.CULTIST_CORPSE.get(), Direction.WEST));
        site.set(-23, -31, 1, facing(ACBlocks.CULTIST_CORPSE.get(), Direction.SOUTH));
        // Flesh growths go through decor(), so a growth on a post or trench cell is skipped.
        for (int[] g : new int[][]{{-20, 6}, {-17, 10}, {-12, 3}, {-19, 2}}) {
            decor(site, g[0], -31, g[1], ACBlocks.FLESH_GROWTH.get().defaultBlockState());
        }
        lectern(site, -23, -31, 8, Direction.EAST, DRAINING);
        chest(site, -11, -31, -2, Direction.WEST, PAVILION_LOOT);
    }

    // ---------------------------------------------------------------- the cistern floor

    private void cisterns(Site site) {
        BlockState blood = wet();
        BlockState rim = Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
        BlockState lip = Blocks.POLISHED_BLACKSTONE_BRICK_SLAB.defaultBlockState()
                .setValue(BlockStateProperties.SLAB_TYPE, SlabType.BOTTOM);
        BlockState fall = ACBlocks.BLOOD_FALL.get().defaultBlockState();
        for (int[] c : CISTERN_CENTRES) {
            for (int a = -2; a <= 2; a++) {
                for (int b = -2; b <= 2; b++) {
                    int x = c[0] + a;
                    int z = c[1] + b;
                    // Edge cells form the tank rim; the two gap cells sit where a is 0 and b is
                    // ±2, on the line of the trench that runs through the tank.
                    boolean edge = Math.abs(a) == 2 || Math.abs(b) == 2;
                    // The gap in the rim where the channel passes.
                    boolean gap = a == 0 && Math.abs(b) == 2;
                    // Every tank cell gets a blackstone base at -34, two below the second-level
                    // trench.
                    site.set(x, -34, z, Blocks.BLACKSTONE.defaultBlockState());
                    if (gap) {
                        // Gap cells keep blood at trench height with air above, so the channel
                        // runs through the rim.
                        site.set(x, -32, z, blood);
                        site.set(x, -31, z, Blocks.AIR.defaultBlockState());
                    } else if (edge) {
                        // The rim is two bricks high with a bottom slab at walking level, which
                        // forms a low lip.
                        site.set(x, -33, z, rim);
                        site.set(x, -32, z, rim);
                        site.set(x, -31, z, lip);
                    } else {
                        // Inside the tank, blood lies one lower than the trench, with air above
                        // it.
                        site.set(x, -33, z, blood);
                        site.set(x, -32, z, Blocks.AIR.defaultBlockState());
                        site.set(x, -31, z, Blocks.AIR.defaultBlockState());
                    }
                }
            }
            // A blood fall from the ceiling into each tank.
            for (int y = -32; y <= -25; y++) {
                // The fall runs from the ceiling at -25 down to -32, just above the tank's blood
                // at -33, replacing the air at the centre.
                site.set(c[0], y, c[1], fall.setValue(CovenDecor.BloodFall.TOP, y == -25)
                        .setValue(CovenDecor.BloodFall.BOTTOM, y == -32));
            }
            // Bars in the ceiling above each tank's fall.
            site.set(c[0], -24, c[1], Blocks.IRON_BARS.defaultBlockState());
        }
        BlockState brazier = ACBlocks.BLOOD_BRAZIER.get().defaultBlockState();
        for (int[] c : new int[][]{{-7, -11}, {13, -11}, {-7, 11}, {13, 11}}) {
            site.set(c[0], -31, c[1], brazier);
        }
        for (int[] c : new int[][]{{2, -6}, {2, 6}, {-7, -4}, {13, 6}}) {
            // Each chain is at least two long, and more as the noise rises.
            chain(site, c[0], -25, 2 + (int) (noise(c[0], -25, c[1], 49L) * 3), c[1]);
        }
    }

    // ---------------------------------------------------------------- the antechamber

    private void antechamber(Site site) {
        BlockState brazier = ACBlocks.BLOOD_BRAZIER.get().defaultBlockState();
        site.set(21, -49, -3, brazier);
        site.set(21, -49, 9, brazier);
        site.set(18, -49, 9, facing(ACBlocks.SKULL_PILE.get(), Direction.NORTH));
        site.set(19, -49, -3, facing(ACBlocks.SKULL_PILE.get(), Direction.SOUTH));
        lectern(site, 21, -49, 0, Direction.WEST, CATHEDRAL);
        decor(site, 20, -49, -2, facing(ACBlocks.SKULL_PIKE.get(), Direction.WEST));
        decor(site, 20, -49, 8, facing(ACBlocks.SKULL_PIKE.get(), Direction.WEST));
    }

    // ---------------------------------------------------------------- the nave

    private void nave(Site site) {
        BlockState bricks = Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
        BlockState flesh = ACBlocks.COVEN_FLESH.get().defaultBlockState();
        BlockState chiseled = Blocks.CHISELED_POLISHED_BLACKSTONE.defaultBlockState();
        // Flesh ribs up the walls.
        for (int y = -49; y <= -35; y++) {
            for (int z = -8; z <= 8; z += 4) {
                site.set(-15, y, z, flesh);
                site.set(15, y, z, flesh);
            }
            for (int x = -12; x <= 12; x += 4) {
                site.set(x, y, -11, flesh);
                site.set(x, y, 11, flesh);
            }
        }
        // Flesh ribs across the vault, open above the fall column.
        for (int x = -12; x <= 12; x += 4) {
            for (int z = -10; z <= 10; z++) {
                if ((x == 0 && z == 0)) continue;
                site.set(x, -35, z, flesh);
            }
        }
        // Pillars, chiselled at base and capital, with a band of flesh.
        for (int px : PILLAR_X) {
            for (int pz : PILLAR_Z) {
                for (int y = -49; y <= -36; y++) {
                    // Each pillar has a chiselled base at -49 and capital at -36, with a flesh
                    // band at -43.
                    BlockState block = y == -49 || y == -36 ? chiseled : y == -43 ? flesh : bricks;
                    for (int dx = 0; dx <= 1; dx++) {
                        for (int dz = 0; dz <= 1; dz++) {
                            site.set(px + dx, y, pz + dz, block);
                        }
                    }
                }
            }
        }
        // The raised apse at the west end, with a stair along its edge.
        for (int x = -14; x <= -12; x++) {
            for (int z = -10; z <= 10; z++) {
                site.set(x, -49, z, bricks);
            }
        }
        // A stair line at x -11 climbs west onto the apse.
        for (int z = -10; z <= 10; z++) {
            site.set(-11, -49, z, Blocks.POLISHED_BLACKSTONE_BRICK_STAIRS.defaultBlockState()
                    .setValue(StairBlock.FACING, Direction.WEST).setValue(StairBlock.HALF, Half.BOTTOM));
        }
        lectern(site, -14, -48, -3, Direction.EAST, RITE_BELOW);
        chest(site, -14, -48, 3, Direction.EAST, PAVILION_LOOT);
        site.set(-12, -48, -6, candles(3));
        site.set(-12, -48, 6, candles(3));
        site.set(-14, -48, -9, candles(2));
        site.set(-14, -48, 9, candles(2));
        BlockState brazier = ACBlocks.BLOOD_BRAZIER.get().defaultBlockState();
        // Braziers stand in pairs on the nave's north and south edges.
        for (int x : new int[]{-6, 1, 6, 12}) {
            site.set(x, -49, -10, brazier);
            site.set(x, -49, 10, brazier);
        }
        // Chains hanging from the vault, off the ribs.
        for (int x = -10; x <= 13; x++) {
            for (int z = -9; z <= 9; z++) {
                // Skips x values that are multiples of 4, where the vault ribs run, and any cell
                // whose floor below is occupied.
                if (noise(x, -36, z, 65L) < 0.035 && !occupied(x, -49, z) && x % 4 != 0) {
                    chain(site, x, -36, 1 + (int) (noise(x, -37, z, 66L) * 4), z);
                }
            }
        }
        // Pools in a ring around the basin, off the channels.
        BlockState pool = ACBlocks.BLOOD_POOL.get().defaultBlockState();
        for (int x = -6; x <= 6; x++) {
            for (int z = -6; z <= 6; z++) {
                double r = Math.sqrt((double) x * x + (double) z * z);
                // Keeps distances 3.8..6.2 from the basin and skips cells with a trench below
                // them.
                if (r < 3.8 || r > 6.2 || TRENCH.contains(BlockPos.asLong(x, -50, z))) continue;
                if (noise(x, -49, z, 67L) < 0.3) site.set(x, -49, z, pool);
            }
        }
        // Runes in a wider ring around the basin.
        for (int x = -9; x <= 9; x++) {
            for (int z = -9; z <= 9; z++) {
                double r = Math.sqrt((double) x * x + (double) z * z);
                // Keeps a band at distance 7.3..8.2 and only cells with an even x + z; negative
                // odd sums give -1 and are skipped as well. (8, 0) qualifies.
                if (r < 7.3 || r > 8.2 || (x + z) % 2 != 0) continue;
                if (noise(x, -49, z, 68L) < 0.55) {
                    decor(site, x, -49, z, ACBlocks.RITUAL_RUNE.get().defaultBlockState());
                }
            }
        }
        // Banners on the apse and the side walls.
        for (int z : new int[]{-6, 0, 6}) site.set(-14, -40, z, facing(ACBlocks.BLOOD_BANNER.get(), Direction.EAST));
        // Side-wall banners go through decor(), so they are skipped on any cell occupied()
        // reports.
        for (int x : new int[]{-2, 6}) {
            decor(site, x, -38, -10, facing(ACBlocks.BLOOD_BANNER.get(), Direction.SOUTH));
            decor(site, x, -38, 10, facing(ACBlocks.BLOOD_BANNER.get(), Direction.NORTH));
        }
    }

    // ---------------------------------------------------------------- doors and basin

    private void doors(Site site) {
        for (Door door : DOORS) {
            // Every door starts with a fill level of 0.
            BlockState state = ACBlocks.BLOOD_DOOR.get().defaultBlockState()
                    .setValue(HorizontalDirectionalBlock.FACING, door.facing())
                    .setValue(CovenDecor.BloodDoor.FILL, 0);
            Box d = door.cells();
            // PART_X counts along the door's wide axis, x when it spans more than one cell and
            // otherwise z, and PART_Y counts up from the sill row, both capped at 2. D_DRAIN spans
            // z -1..1, so its columns get 0, 1 and 2.
            site.fill(d, (x, y, z) -> state
                    .setValue(CovenDecor.BloodDoor.PART_X, Math.min(2, d.x1 > d.x0 ? x - d.x0 : z - d.z0))
                    .setValue(CovenDecor.BloodDoor.PART_Y, Math.min(2, y - d.y0)));
        }
    }

    private void basin(Site site, BlockPos center) {
        // Only the call whose box holds the basin places it and configures its block entity.
        if (!site.in(0, BASIN_Y, 0)) return;
        site.set(0, BASIN_Y, 0, ACBlocks.SUMMONING_BASIN.get().defaultBlockState());
        if (site.level.getBlockEntity(site.world(0, BASIN_Y, 0)) instanceof SummoningBasinBlockEntity basin) {
            // Posts and rooms arrive in basin-relative coordinates from posts() and rooms(),
            // together with BLOOD_NEEDED and the other values as written.
            basin.configure(posts(center), List.of(), rooms(), BLOOD_NEEDED, 46.0, 12.0);
        }
    }
}
