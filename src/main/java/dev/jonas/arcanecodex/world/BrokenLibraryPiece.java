/*
 * Generates a ruined library as one structure piece, placing every block relative to a base corner
 * recovered from the bounding box. postProcess calls a fixed sequence of builder methods, each
 * writing through one LibraryKit that wraps the level, the chunk's box and the base. The structure
 * goes in first, then the reserved walkways, damage, furnishings, lights, rubble, loot chests and
 * spawned mobs. All variation comes from seed(), which depends only on the bounding box, so
 * separate calls for different chunks compute the same choices and the parts meet across chunk
 * borders. The breachZ array is the one piece of state shared between steps: planDamage writes it
 * and breaches reads it.
 */
package dev.jonas.arcanecodex.world;

import dev.jonas.arcanecodex.entity.ConcordanceEntity;
import dev.jonas.arcanecodex.entity.RedactorEntity;
import dev.jonas.arcanecodex.registry.ACBlocks;
import dev.jonas.arcanecodex.registry.ACEntities;
import dev.jonas.arcanecodex.registry.ACItems;
import dev.jonas.arcanecodex.registry.ACSpells;

import io.redspace.ironsspellbooks.registries.ItemRegistry;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;

import org.jetbrains.annotations.NotNull;

/**
 * The Broken Library: a ruined library hall with side wings, two towers at the front, a chamber at the
 * back and a vault beneath it, built as a single structure piece.
 */
public class BrokenLibraryPiece extends StructurePiece {

    /**
     * Footprint size in blocks. The constructor adds MARGIN on every horizontal side, and
     * foundation treats x 0..WIDTH, z 0..LENGTH as the footprint that gets footing right up to y
     * -1.
     */
    public static final int WIDTH = 46;  // east–west
    public static final int LENGTH = 66; // south–north
    public static final int VAULT_DEPTH = 10;
    /**
     * The box reaches VAULT_DEPTH below the base and TOP above it, so the roof holes cut in roofs,
     * which are cleared up to TOP, end at the box ceiling.
     */
    private static final int TOP = 40;  // height of the bounding box above the base
    /**
     * Extra ground around the footprint inside the box; grounds uses x -6..52 and z -7..72, which
     * fits within the -8..54 and -8..74 that the margin provides.
     */
    private static final int MARGIN = 8;

    // ---- plan (coordinates relative to the base corner) ----
    private static final int W_OUTER = 1, W_ROOMS_X0 = 3, W_ROOMS_X1 = 9, W_PARTITION = 10, W_CORRIDOR = 11;
    /**
     * CX is the building's centre column, and the arcade lines ARCADE_W and ARCADE_E lie four
     * blocks either side of it. The nave walls stand at NAVE_W and NAVE_E + 1, with floor space
     * from NAVE_X0 to NAVE_X1 between them.
     */
    private static final int NAVE_W = 13, NAVE_X0 = 15, ARCADE_W = 19, CX = 23, ARCADE_E = 27, NAVE_X1 = 31, NAVE_E = 32;
    private static final int E_CORRIDOR = 34, E_PARTITION = 36, E_ROOMS_X0 = 37, E_ROOMS_X1 = 43, E_OUTER = 45;
    private static final int FRONT = 4, SCREEN = 16, HALL_Z0 = 18, HALL_Z1 = 53, WING_BACK = 55;
    private static final int CHAMBER_Z0 = 54, CHAMBER_Z1 = 63, APSE = 65, BRIDGE_Z = 44;
    /**
     * The z positions of the three doorways between the nave and the wing corridors. floors,
     * openings and lights all key their trim bands, doors and sconces off these values.
     */
    private static final int[] ROOM_DOORS_Z = {22, 34, 46};

    // ---- heights (y above the base) ----
    private static final int WING_Y = 7, GALLERY_Y = 8, NAVE_Y = 20, TOWER_Y = 33;
    /**
     * The vault's extent: its floor is at y -9 with a shell layer one below it, and it spans x
     * 13..33, z 40..65 under the chamber and the back of the hall.
     */
    private static final int VAULT_FLOOR = -9, VAULT_X0 = 13, VAULT_X1 = 33, VAULT_Z0 = 40, VAULT_Z1 = 65;

    /**
     * Builds the piece's box from the generation origin. With origin (100, 64, 200) the box runs
     * from (92, 54, 192) to (154, 104, 274).
     */
    public BrokenLibraryPiece(BlockPos origin, RandomSource random) {
        super(ACStructures.BROKEN_LIBRARY_PIECE.get(), 0, new BoundingBox(
                origin.getX() - MARGIN, origin.getY() - VAULT_DEPTH, origin.getZ() - MARGIN,
                origin.getX() + WIDTH + MARGIN, origin.getY() + TOP, origin.getZ() + LENGTH + MARGIN));
    }

    /**
     * Rebuilds the piece from saved data. The bounding box restored by the superclass is all that
     * seed() and postProcess need.
     */
    public BrokenLibraryPiece(CompoundTag tag) {
        super(ACStructures.BROKEN_LIBRARY_PIECE.get(), tag);
    }

    /**
     * Nothing extra is written, because the base position, the seed and every random choice are
     * recomputed from the bounding box.
     */
    @Override
    protected void addAdditionalSaveData(@NotNull StructurePieceSerializationContext context, @NotNull CompoundTag tag) {}

    /**
     * Multiplies the box's minimum x and z by two large constants and adds the products. For minX
     * 1 and minZ 2 this gives 341873128712 + 265795975082 = 607669103794. minY plays no part, so
     * only the horizontal placement changes the layout.
     */
    private long seed() {
        return boundingBox.minX() * 341873128712L + boundingBox.minZ() * 132897987541L;
    }

    /**
     * Creates a fresh RandomSource from seed() plus a salt, so the sequence restarts identically
     * on every postProcess call. chests and inhabitants pass different salts, so their draws come
     * from separate sequences.
     */
    private RandomSource deterministic(long salt) {
        return RandomSource.create(seed() + salt);
    }

    /**
     * Position-keyed noise from LibraryStyle, with the salt XORed into seed(). Features sampled at
     * the same coordinates therefore get unrelated values as long as their salts differ.
     */
    private double noise(int x, int y, int z, long salt) {
        return LibraryStyle.noise(x, y, z, seed() ^ salt);
    }

    /**
     * Minecraft calls this once for each chunk the piece touches, passing that chunk's area as
     * box. Every call recomputes the full layout and hands box to the kit.
     */
    @Override
    public void postProcess(@NotNull WorldGenLevel level, @NotNull StructureManager structures,
                            @NotNull ChunkGenerator generator, @NotNull RandomSource ignored,
                            @NotNull BoundingBox box, @NotNull ChunkPos chunkPos, @NotNull BlockPos pos) {
        // Recovers the generation origin by undoing the constructor's MARGIN and VAULT_DEPTH
        // offsets; every relative coordinate below is added to this corner.
        BlockPos base = new BlockPos(boundingBox.minX() + MARGIN, boundingBox.minY() + VAULT_DEPTH, boundingBox.minZ() + MARGIN);
        LibraryKit kit = new LibraryKit(level, box, base);

        // planDamage must run first because breaches later reads the breachZ values it fills.
        // hollow then clears the space before anything is built.
        planDamage(kit);
        hollow(kit);
        foundation(kit);
        grounds(kit);
        floors(kit);
        shell(kit);
        openings(kit);
        arcade(kit);
        gallery(kit);
        tower(kit, false);
        tower(kit, true);
        roofs(kit);
        vault(kit);
        waysDown(kit);
        chamber(kit);

        // The building is complete at this point. Walkways are reserved before furnish and the
        // other dressing steps run, and chests and inhabitants come last, once the blocks they sit
        // on exist.
        reserveWays(kit);
        breaches(kit);
        ivy(kit);
        furnish(kit);
        lights(kit);
        rubble(kit);
        chests(level, kit);
        inhabitants(level, box, base);
    }

    /**
     * Starting z of the four nave-wall breaches: indexes 0 and 1 are on the west side, 2 and 3 on
     * the east. planDamage rewrites all four on every postProcess call, so the values never carry
     * over from an earlier call.
     */
    private final int[] breachZ = new int[4];

    private void planDamage(LibraryKit kit) {
        // Each breach start is a base z plus a noise-scaled offset; with noise 0.5 the first
        // becomes 26 + (int) (0.5 * 6) = 29.
        breachZ[0] = 26 + (int) (noise(1, 0, 0, 0xB1L) * 6);
        breachZ[1] = 40 + (int) (noise(2, 0, 0, 0xB2L) * 6);
        breachZ[2] = 28 + (int) (noise(3, 0, 0, 0xB3L) * 6);
        breachZ[3] = 44 + (int) (noise(4, 0, 0, 0xB4L) * 5);
        // Indexes below 2 use the west side at x 13 and the rest the east side at x 33. Each
        // damageAt call aims at y 14, one block past the breach start, and passes 6 as its last
        // argument.
        for (int i = 0; i < 4; i++) {
            int x = i < 2 ? NAVE_X0 - 2 : NAVE_E + 1;
            kit.damageAt(x, NAVE_Y - 6, breachZ[i] + 1, 6);
        }
        // Two further damage points at nave-roof height, one on each side and independent of the
        // breaches.
        kit.damageAt(NAVE_X0 - 2, NAVE_Y, 30, 6);
        kit.damageAt(NAVE_E + 1, NAVE_Y, 60, 6);
    }

    // ---- the hollow: clear the building's volume ----------------------------------------
    private void hollow(LibraryKit kit) {
        // Clears the main block from the outer walls back to the wing backs, then the chamber and
        // apse behind it, then the porch area in front of the entrance up to just above wing
        // height.
        kit.clear(1, 1, FRONT, E_OUTER, TOP, WING_BACK);
        kit.clear(VAULT_X0, 1, CHAMBER_Z0, VAULT_X1, TOP, APSE);
        kit.clear(18, 1, 0, 28, WING_Y + 1, FRONT - 1);
    }

    // ---- foundation ---------------------------------------------------------------------
    private void foundation(LibraryKit kit) {
        // Walks the whole box area, margin included, filling any air or fluid below the building
        // with footing so the structure does not sit over caves, ravines or water.
        for (int x = -MARGIN; x <= WIDTH + MARGIN; x++) {
            for (int z = -MARGIN; z <= LENGTH + MARGIN; z++) {
                boolean footprint = x >= 0 && x <= WIDTH && z >= 0 && z <= LENGTH;
                // Inside the footprint the fill reaches up to y -1, right under the floor. Outside
                // it stops at y -4, leaving the top three layers of the surrounding terrain as
                // they were; for x -3 the column is outside, so filling starts at y -4.
                int top = footprint ? -1 : -4;
                for (int y = top; y >= -VAULT_DEPTH; y--) {
                    // Cells for which kit.inside is false are skipped before any get or set.
                    if (!kit.inside(x, y, z)) continue;
                    BlockState here = kit.get(x, y, z);
                    if (here.isAir() || !here.getFluidState().isEmpty())
                        kit.set(x, y, z, LibraryStyle.footing(x, y, z));
                }
            }
        }
    }

    // ---- the ground: the road, the low boundary wall, fallen columns --------------------
    private void grounds(LibraryKit kit) {
        // The grounds rectangle reaches six or seven blocks past the outer walls (x -6..52, z
        // -7..72) and stays inside the margin on every side.
        int x0 = -6, x1 = E_OUTER + 7, z0 = -7, z1 = APSE + 7;
        // the road up to the porch, edged with footing stone
        for (int z = z0 + 1; z < 0; z++) for (int x = ARCADE_W + 1; x <= ARCADE_E - 1; x++) {
            // groundAt returns Integer.MIN_VALUE when there is no surface or when fluid lies just
            // below it, so the road is never written over a fluid block.
            int s = groundAt(kit, x, z);
            if (s == Integer.MIN_VALUE) continue;
            double n = noise(x, 0, z, 2471L);
            // The outermost columns, x 20 and 26, get footing as a curb. Inner columns choose
            // gravel below 0.45, dirt path below 0.8 and coarse dirt otherwise, so a noise of 0.6
            // yields a dirt path.
            boolean edge = x == ARCADE_W + 1 || x == ARCADE_E - 1;
            kit.set(x, s - 1, z, edge ? LibraryStyle.footing(x, s - 1, z)
                    : n < 0.45 ? Blocks.GRAVEL.defaultBlockState()
                    : n < 0.8 ? Blocks.DIRT_PATH.defaultBlockState() : Blocks.COARSE_DIRT.defaultBlockState());
            // The road replaces the top ground block at s - 1 and clears the three blocks above
            // it.
            kit.clear(x, s, z, x, s + 2, z);
        }
        // lantern posts beside the road
        for (int z : new int[]{-2, -5}) for (int x : new int[]{W_OUTER + 17, ARCADE_E + 1}) {
            int s = groundAt(kit, x, z);
            if (s == Integer.MIN_VALUE) continue;
            kit.set(x, s, z, LibraryStyle.trim());
            kit.set(x, s + 1, z, LibraryStyle.post(false, false, false, false));
            kit.set(x, s + 2, z, LibraryStyle.post(false, false, false, false));
            kit.set(x, s + 3, z, LibraryStyle.lantern(false));
        }
        // a broken boundary wall around the grounds, with gate piers where the road passes
        for (int x = x0; x <= x1; x++) for (int z = z0; z <= z1; z++) {
            // Only the rectangle's perimeter gets wall; interior cells are skipped.
            boolean ring = x == x0 || x == x1 || z == z0 || z == z1;
            if (!ring) continue;
            // The gap on the south side, x 20..26, matches the road's width, so the wall never
            // crosses the road.
            boolean gate = z == z0 && x >= ARCADE_W + 1 && x <= ARCADE_E - 1;
            if (gate) continue;
            int s = groundAt(kit, x, z);
            if (s == Integer.MIN_VALUE) continue;
            // The piers flank the gap at x 19 and 27 and are always four tall. Other cells take
            // (int) (noise * 4) and lose one more block when a second noise is below 0.25, so 0.6
            // then 0.1 gives 2 - 1 = 1 block. A result of zero or less places no wall. The first
            // noise is sampled at x / 3 and z / 3, so heights hold over runs of three cells, or
            // five around zero, where integer division maps -2..2 to 0.
            boolean pier = z == z0 && (x == ARCADE_W || x == ARCADE_E);
            int h = pier ? 4 : (int) (noise(x / 3, 0, z / 3, 2577L) * 4) - (noise(x, 1, z, 2578L) < 0.25 ? 1 : 0);
            for (int y = 0; y < h; y++) kit.set(x, s + y, z, LibraryStyle.wall(x, s + y, z, s, 0.4));
            if (pier) {
                kit.set(x, s + h, z, LibraryStyle.trim());
                kit.set(x, s + h + 1, z, LibraryStyle.lantern(false));
            } else if (h > 0 && noise(x, 2, z, 2579L) < 0.5) {
                kit.set(x, s + h, z, LibraryStyle.trimSlab(false));
            }
            // bushes and flowers just inside the wall
            int ix = x == x0 ? x + 1 : x == x1 ? x - 1 : x;
            int iz = z == z0 ? z + 1 : z == z1 ? z - 1 : z;
            double b = noise(ix, 3, iz, 2821L);
            int si = groundAt(kit, ix, iz);
            // Only an air cell at ground level gets a plant. Below 0.05 the bush is two leaves
            // tall and below 0.12 one leaf. Between 0.12 and 0.20 a flower appears only over
            // grass: a poppy below 0.16, a cornflower otherwise.
            if (si != Integer.MIN_VALUE && kit.get(ix, si, iz).isAir()) {
                if (b < 0.12) {
                    // PERSISTENT keeps these leaves from decaying, since no log stands near them.
                    BlockState leaves = Blocks.OAK_LEAVES.defaultBlockState().setValue(BlockStateProperties.PERSISTENT, true);
                    kit.set(ix, si, iz, leaves);
                    if (b < 0.05) kit.set(ix, si + 1, iz, leaves);
                } else if (b < 0.20 && kit.get(ix, si - 1, iz).is(Blocks.GRASS_BLOCK)) {
                    kit.set(ix, si, iz, b < 0.16 ? Blocks.POPPY.defaultBlockState() : Blocks.CORNFLOWER.defaultBlockState());
                }
            }
        }
        // fallen columns beside the building
        fallenColumn(kit, -4, 26, true);
        fallenColumn(kit, E_OUTER + 4, 42, true);
    }

    /**
     * Returns the kit's surface height at (x, z), or Integer.MIN_VALUE when there is none or the
     * block just beneath holds fluid; every caller skips that sentinel.
     */
    private int groundAt(LibraryKit kit, int x, int z) {
        int s = kit.surface(x, z);
        return (s == Integer.MIN_VALUE || !kit.get(x, s - 1, z).getFluidState().isEmpty()) ? Integer.MIN_VALUE : s;
    }

    /**
     * Lays four blocks in a line, a trim block first and wall blocks after it. Each block sits on
     * its own column's ground, so the fallen column follows uneven terrain, and columns with no
     * usable ground are left out.
     */
    private void fallenColumn(LibraryKit kit, int x, int z, boolean alongZ) {
        for (int i = 0; i < 4; i++) {
            int cx = alongZ ? x : x + i, cz = alongZ ? z + i : z;
            int s = groundAt(kit, cx, cz);
            if (s != Integer.MIN_VALUE) kit.set(cx, s, cz, i == 0 ? LibraryStyle.trim() : LibraryStyle.wall(cx, s, cz, s, 0.8));
        }
    }

    // ---- floors -------------------------------------------------------------------------
    private void floors(LibraryKit kit) {
        // the main floor, with a distinct band along the central axis
        for (int x = W_OUTER; x <= E_OUTER; x++) for (int z = FRONT; z <= WING_BACK; z++) {
            // Columns x 21..25 form the central band, five wide around CX, and are passed to
            // LibraryStyle.floor as its axis flag.
            boolean axis = x >= CX - 2 && x <= CX + 2;
            kit.set(x, 0, z, LibraryStyle.floor(x, 0, z, axis));
        }
        // the chamber floor
        for (int x = VAULT_X0; x <= VAULT_X1; x++) for (int z = CHAMBER_Z0; z <= APSE; z++)
            kit.set(x, 0, z, LibraryStyle.floor(x, 0, z, x >= CX - 2 && x <= CX + 2));

        // trim strips along the central walk
        for (int z = FRONT + 2; z <= CHAMBER_Z1; z++) {
            kit.set(ARCADE_W + 1, 0, z, LibraryStyle.footingTrim());
            kit.set(ARCADE_E - 1, 0, z, LibraryStyle.footingTrim());
        }
        // trim bands across the nave at the room doors
        for (int z : ROOM_DOORS_Z) for (int x = NAVE_X0; x <= NAVE_X1; x++)
            kit.set(x, 0, z + 1, LibraryStyle.footingTrim());

        // trim strips along the side corridors
        for (int z = HALL_Z0 - 2; z <= HALL_Z1; z++) {
            kit.set(ARCADE_W - 7, 0, z, LibraryStyle.footingTrim());
            kit.set(ARCADE_E + 7, 0, z, LibraryStyle.footingTrim());
        }

        // a trimmed square at the middle of the nave
        for (int dx = -2; dx <= 2; dx++) for (int dz = -2; dz <= 2; dz++) {
            boolean ring = Math.abs(dx) == 2 || Math.abs(dz) == 2;
            kit.set(CX + dx, 0, APSE - 30 + dz, ring ? LibraryStyle.footingTrim() : LibraryStyle.trim());
        }
        porch(kit);
    }

    // ---- the porch in front of the entrance ---------------------------------------------
    private void porch(LibraryKit kit) {
        // raised floor and steps
        for (int x = ARCADE_W; x <= ARCADE_E; x++) {
            // The porch columns x 19..27 get a footing base at y -1 for z 0..3. North-facing
            // stairs sit at (y 1, z 0) and (y 0, z 1), with footing under the first, and
            // central-band floor covers z 2 and 3.
            for (int z = 0; z < FRONT; z++) kit.set(x, -1, z, LibraryStyle.footing(x, -1, z));
            kit.set(x, 1, 0, LibraryStyle.trimStair(Direction.NORTH, false));
            kit.set(x, 0, 0, LibraryStyle.footing(x, 0, 0));
            kit.set(x, 0, 1, LibraryStyle.trimStair(Direction.NORTH, false));
            kit.set(x, 0, 2, LibraryStyle.floor(x, 0, 2, true));
            kit.set(x, 0, 3, LibraryStyle.floor(x, 0, 3, true));
        }
        // low side walls
        for (int z = 0; z < FRONT; z++) for (int x : new int[]{ARCADE_W - 1, ARCADE_E + 1}) {
            for (int y = 0; y <= 2; y++) kit.masonry(x, y, z);
            kit.set(x, 3, z, LibraryStyle.trimSlab(false));
        }
        // Reserves the space above the porch floor (x 19..27, y 1..3) in the same way reserveWays
        // does for the walkways.
        kit.reserve(ARCADE_W, 1, 0, ARCADE_E, 3, FRONT - 1);
    }

    // ---- the shell: outer and inner walls -----------------------------------------------
    private void shell(LibraryKit kit) {
        // the outer side walls: ground storey along the wings, full height beside the towers
        kit.wall(false, W_OUTER, 1, FRONT, WING_BACK, 1, WING_Y, true);
        kit.wall(false, W_OUTER, 1, FRONT, 17, GALLERY_Y, TOWER_Y, true);
        kit.wall(false, E_OUTER, -1, FRONT, WING_BACK, 1, WING_Y, true);
        kit.wall(false, E_OUTER, -1, FRONT, 17, GALLERY_Y, TOWER_Y, true);
        // the front wall
        kit.wall(true, FRONT, 1, W_OUTER, NAVE_X0 - 1, 1, TOWER_Y, true);
        kit.wall(true, FRONT, 1, NAVE_X0, NAVE_X1, 1, NAVE_Y, true);
        kit.wall(true, FRONT, 1, NAVE_E, E_OUTER, 1, TOWER_Y, true);
        // the inner tower walls beside the narthex
        kit.wall(false, NAVE_W, 1, FRONT + 2, SCREEN - 1, 1, TOWER_Y, false);
        kit.wall(false, NAVE_E, 1, FRONT + 2, SCREEN - 1, 1, TOWER_Y, false);
        // the screen wall behind the narthex
        kit.wall(true, SCREEN, 1, W_OUTER, NAVE_X0 - 1, 1, TOWER_Y, false);
        kit.wall(true, SCREEN, 1, NAVE_E, E_OUTER, 1, TOWER_Y, false);
        kit.wall(true, SCREEN, 1, NAVE_X0, NAVE_X1, 1, WING_Y, false);
        // the nave walls: masonry below, timber above
        kit.wall(false, NAVE_W, 1, HALL_Z0, HALL_Z1, 1, 9, false);
        kit.wall(false, NAVE_W, 1, HALL_Z0, HALL_Z1, 10, NAVE_Y, true);
        kit.wall(false, NAVE_E + 1, -1, HALL_Z0, HALL_Z1, 1, 9, false);
        kit.wall(false, NAVE_E + 1, -1, HALL_Z0, HALL_Z1, 10, NAVE_Y, true);
        // the chamber walls and the apse
        kit.wall(false, NAVE_W, 1, CHAMBER_Z0, APSE, 1, NAVE_Y, true);
        kit.wall(false, NAVE_E + 1, -1, CHAMBER_Z0, APSE, 1, NAVE_Y, true);
        kit.wall(true, APSE, -1, NAVE_W, NAVE_E + 1, 1, NAVE_Y, true);
        // the back walls of the wings
        kit.wall(true, WING_BACK, -1, W_OUTER, W_CORRIDOR + 1, 1, 9, true);
        kit.wall(true, WING_BACK, -1, E_CORRIDOR, E_OUTER, 1, 9, true);

        // Partition walls rise to just under the wing roof, so wingRoofY, which roofs also uses,
        // sets their height.
        partitions(kit);
    }

    // The wings' inner partitions and the walls between their rooms, raised up to the wing roofs.
    private void partitions(LibraryKit kit) {
        // The partitions at x 10 and 36 lie where wingRoofY already gives its maximum of 9, so
        // both are masonry from y 1 to 8 over z 18..53.
        for (int z = HALL_Z0; z <= HALL_Z1; z++) {
            for (int y = 1; y < wingRoofY(W_PARTITION, false); y++) kit.masonry(W_PARTITION, y, z);
            for (int y = 1; y < wingRoofY(E_PARTITION, true); y++) kit.masonry(E_PARTITION, y, z);
        }
        // Cross walls at z 29 and 41 divide each wing into three rooms. Their top follows the
        // stepped roof column by column: x 3 stops at y 6 and x 6 at y 7.
        for (int z : new int[]{29, 41}) for (int x = W_ROOMS_X0; x <= W_ROOMS_X1; x++)
            for (int y = 1; y < wingRoofY(x, false); y++) kit.masonry(x, y, z);
        for (int z : new int[]{29, 41}) for (int x = E_ROOMS_X0; x <= E_ROOMS_X1; x++)
            for (int y = 1; y < wingRoofY(x, true); y++) kit.masonry(x, y, z);
    }

    // ---- doors and windows --------------------------------------------------------------
    private void openings(LibraryKit kit) {
        // the entrance, the screen wall door and the doors beside it
        kit.doorway(true, FRONT, 1, 21, 1, 5, 6, 2);
        kit.doorway(true, SCREEN, 1, 21, 1, 5, 5, 2);
        kit.doorway(true, SCREEN, 1, 16, 1, 3, 4, 2);
        kit.doorway(true, SCREEN, 1, 28, 1, 3, 4, 2);
        // doors from the narthex into the towers, on the ground floor and the gallery level
        for (boolean east : new boolean[]{false, true}) {
            int wallX = east ? NAVE_E : NAVE_W;
            kit.doorway(false, wallX, 1, 10, 1, 3, 4, 2);
            kit.doorway(false, wallX, 1, 10, GALLERY_Y + 1, 3, 3, 2);
            kit.doorway(true, SCREEN, 1, east ? E_CORRIDOR : W_CORRIDOR, 1, 2, 4, 2);
        }
        // doors from the nave to the corridors and from the corridors into the rooms
        for (int z : ROOM_DOORS_Z) {
            // A nave door that would open onto the gallery stairs moves just past their top, up
            // to the end of the nave wall.
            boolean stairs = z + 2 >= BRIDGE_Z && z <= BRIDGE_Z + 7;
            int nz = stairs ? BRIDGE_Z + 8 : z, nw = stairs ? HALL_Z1 - nz + 1 : 3;
            kit.doorway(false, NAVE_W, 1, nz, 1, nw, 4, 2);
            kit.doorway(false, NAVE_E, 1, nz, 1, nw, 4, 2);
            // The partition doors keep the unmoved z, even when the nave door on that row was
            // shifted.
            kit.doorway(false, W_PARTITION, 1, z, 1, 3, 4, 1);
            kit.doorway(false, E_PARTITION, 1, z, 1, 3, 4, 1);
        }
        // doors between the rooms of each wing
        for (int z : new int[]{29, 41}) {
            kit.doorway(true, z, 1, 5, 1, 2, 3, 1);
            kit.doorway(true, z, 1, 39, 1, 2, 3, 1);
        }
        // the wings' outer windows
        for (int z : new int[]{20, 24, 32, 36, 44, 48}) {
            kit.window(false, W_OUTER, 1, z, 2, 2, 4, noise(W_OUTER, 2, z, 58L) < 0.5);
            kit.window(false, E_OUTER, -1, z, 2, 2, 4, noise(E_OUTER, 2, z, 59L) < 0.5);
        }
        // the nave's clerestory
        for (int z = HALL_Z0 + 2; z < HALL_Z1; z += 5) {
            kit.window(false, NAVE_W, 1, z, 11, 2, 6, noise(NAVE_W, 11, z, 60L) < 0.6);
            kit.window(false, NAVE_E + 1, -1, z, 11, 2, 6, noise(NAVE_E, 11, z, 61L) < 0.6);
        }
        // tall windows of the chamber
        for (int z : new int[]{56, 61}) {
            kit.window(false, NAVE_W, 1, z, 2, 2, 9, false);
            kit.window(false, NAVE_E + 1, -1, z, 2, 2, 9, false);
        }
        // the towers' windows, one per storey
        for (int y : new int[]{10, 18, 26}) {
            kit.window(false, W_OUTER, 1, 10, y, 2, 5, false);
            kit.window(false, E_OUTER, -1, 10, y, 2, 5, false);
            kit.window(true, FRONT, 1, 7, y, 2, 5, false);
            kit.window(true, FRONT, 1, 38, y, 2, 5, false);
        }
        // rose windows over the entrance and in the apse
        rose(kit, FRONT, 1, 13);
        rose(kit, APSE, -1, 12);
    }

    /** A round window cut through a wall running along x, centred on the building's axis. */
    private void rose(LibraryKit kit, int fixed, int inward, int cy) {
        // Only cells within 3.2 of the centre are touched. Those beyond 2.4 form a trim ring.
        // Inside the ring the wall is cut to air, and the tracery one block inward is trim along
        // the centre row and column and iron bars elsewhere. For example, (3, 1) at 3.16 is ring,
        // (3, 2) at 3.61 is skipped, and (1, 2) at 2.24 gets bars.
        for (int dx = -3; dx <= 3; dx++) for (int dy = -3; dy <= 3; dy++) {
            double d = Math.sqrt(dx * dx + dy * dy);
            if (d > 3.2) continue;
            if (d > 2.4) {
                kit.set(CX + dx, cy + dy, fixed, LibraryStyle.trim());
            } else {
                kit.set(CX + dx, cy + dy, fixed, Blocks.AIR.defaultBlockState());
                boolean spoke = dx == 0 || dy == 0;
                kit.set(CX + dx, cy + dy, fixed + inward, spoke ? LibraryStyle.trim() : Blocks.IRON_BARS.defaultBlockState());
            }
        }
    }

    // ---- the arcades: piers and arches along each side of the central walk --------------
    private void arcade(LibraryKit kit) {
        // Piers stand on both arcade lines, x 19 and 27, every five blocks from z 20 to 60, nine
        // per side.
        for (int x : new int[]{ARCADE_W, ARCADE_E}) {
            for (int z = HALL_Z0 + 2; z <= 60; z += 5) {
                kit.set(x, 1, z, LibraryStyle.footingTrim());            // pier base
                for (int y = 2; y < WING_Y; y++) kit.masonry(x, y, z);
                kit.set(x, WING_Y, z, LibraryStyle.trim());
                // the arch springing from the pier
                kit.set(x, WING_Y - 1, z - 1, LibraryStyle.trimStair(Direction.SOUTH, true));
                kit.set(x, WING_Y - 1, z + 1, LibraryStyle.trimStair(Direction.NORTH, true));
                for (int d = 1; d <= 2; d++) {
                    kit.set(x, WING_Y, z - d, LibraryStyle.trimSlab(true));
                    kit.set(x, WING_Y, z + d, LibraryStyle.trimSlab(true));
                }
            }
        }
    }

    // ---- the gallery: over the aisles and the narthex, with a bridge across the nave ----
    private void gallery(LibraryKit kit) {
        // Planks at y 8 cover the aisles (x below 19 or above 27), the narthex (z up to 17) and a
        // three-wide bridge at z 43..45. The stairwells at x 15..16 and 30..31 over z 44..51 are
        // left open.
        for (int x = NAVE_X0; x <= NAVE_X1; x++) for (int z = FRONT + 2; z <= CHAMBER_Z1; z++) {
            boolean aisle = x < ARCADE_W || x > ARCADE_E;
            boolean narthex = z <= HALL_Z0 - 1;
            boolean bridge = z >= BRIDGE_Z - 1 && z <= BRIDGE_Z + 1;
            boolean well = (x <= NAVE_X0 + 1 || x >= NAVE_X1 - 1) && z >= BRIDGE_Z && z <= BRIDGE_Z + 7;
            if ((aisle || narthex || bridge) && !well) kit.set(x, GALLERY_Y, z, LibraryStyle.planks());
        }
        // railings along the gallery edges
        for (int z = HALL_Z0; z <= CHAMBER_Z1; z++) {
            // The rails at y 9 along the arcade lines break at the bridge so it can be walked
            // onto. Cross rails at z 17, 42 and 46 edge the open middle over the nave.
            if (z >= BRIDGE_Z - 1 && z <= BRIDGE_Z + 1) continue;
            kit.set(ARCADE_W, GALLERY_Y + 1, z, LibraryStyle.rail(true));
            kit.set(ARCADE_E, GALLERY_Y + 1, z, LibraryStyle.rail(true));
        }
        for (int x = ARCADE_W + 1; x < ARCADE_E; x++) {
            kit.set(x, GALLERY_Y + 1, HALL_Z0 - 1, LibraryStyle.rail(false));
            kit.set(x, GALLERY_Y + 1, BRIDGE_Z - 2, LibraryStyle.rail(false));
            kit.set(x, GALLERY_Y + 1, BRIDGE_Z + 2, LibraryStyle.rail(false));
        }

        // a stair up to the gallery in each aisle, through the stairwell left open in the floor
        for (int side = 0; side < 2; side++) {
            // Each aisle stair is two blocks wide and climbs one block per step, from y 1 at z 44
            // to y 8 at z 51, which reaches gallery level at the far end of the stairwell. Masonry
            // fills under every step, and three blocks above each are cleared for headroom.
            int[] xs = side == 0 ? new int[]{NAVE_X0, NAVE_X0 + 1} : new int[]{NAVE_X1 - 1, NAVE_X1};
            for (int i = 0; i < 8; i++) {
                int z = BRIDGE_Z + i, y = 1 + i;
                for (int x : xs) {
                    for (int fy = 1; fy < y; fy++) kit.masonry(x, fy, z);
                    kit.set(x, y, z, LibraryStyle.trimStair(Direction.SOUTH, false));
                    kit.clear(x, y + 1, z, x, y + 3, z);
                }
            }
            // Reserves the stair and its headroom from z 43 to 52, up to y 11.
            kit.reserve(xs[0], 1, BRIDGE_Z - 1, xs[1], 11, 52);
        }
    }

    // ---- the towers: three flights of stairs up to the floors, with a parapet on top ----
    private void tower(LibraryKit kit, boolean east) {
        // The west tower spans x 3..12 and climbs toward +x. The east tower spans x 34..43 and
        // mirrors it with dir -1. start1 is the outer end (3 or 43) and start2 the inner end (12
        // or 34), so the flights switch back between them.
        int x0 = east ? E_CORRIDOR : W_ROOMS_X0;
        int x1 = east ? E_ROOMS_X1 : W_CORRIDOR + 1;
        int dir = east ? -1 : 1;

        // ground floor up to the gallery level
        int start1 = east ? x1 : x0, start2 = east ? x0 : x1;
        // Four flights climb eight blocks each (y 1..8, 9..16, 17..24 and 25..32) and alternate
        // between z 6..7 and z 14..15. Landings at y 8 and 16 carry the floors and the far end of
        // each flight. The floors at y 24 and 32 leave open the eight columns above the flight
        // that arrives from below.
        flight(kit, start1, 1, dir, true, 6);
        landing(kit, x0, x1, GALLERY_Y, 8, 15);
        // The first flight's top step is at x 10 in the west tower, so this landing fills x 11..12
        // at y 8 beyond it.
        landing(kit, start1 + dir * 8, start1 + dir * 9, GALLERY_Y, 6, 7);

        // gallery level up to the second floor
        flight(kit, start2, GALLERY_Y + 1, -dir, false, 14);
        landing(kit, x0, x1, 16, 6, 13);
        // Columns eight and nine back from start2 (x 4 and 3 in the west tower) receive the second
        // flight's top at y 16.
        landing(kit, start2 - dir * 8, start2 - dir * 9, 16, 14, 15);

        // second floor up to the third, leaving a stairwell in the third floor
        flight(kit, start1, 17, dir, false, 6);
        for (int x = x0; x <= x1; x++) for (int z = 6; z <= 15; z++) {
            // along counts columns from start1 in the flight's direction, so in the west tower x
            // 3..10 give 0..7. That matches the third flight's run, so those cells at z 6..7 stay
            // open as its stairwell.
            int along = (x - start1) * dir;
            boolean well = z <= 7 && along >= 0 && along <= 7;
            if (!well) kit.set(x, 24, z, LibraryStyle.planks());
        }
        // third floor up to the roof
        flight(kit, start2, 25, -dir, false, 14);
        for (int x = x0; x <= x1; x++) for (int z = 6; z <= 15; z++) {
            // The same, counted back from start2 for the fourth flight: in the west tower x 12
            // down to 5 stay open at z 14..15 in the floor at y 32.
            int along = (start2 - x) * dir;
            boolean well = z >= 14 && along >= 0 && along <= 7;
            if (!well) kit.set(x, TOWER_Y - 1, z, LibraryStyle.planks());
        }

        // a crenellated parapet around the tower top
        int wx0 = east ? NAVE_E : W_OUTER, wx1 = east ? E_OUTER : 14;
        for (int x = wx0 - 1; x <= wx1 + 1; x++) for (int z = FRONT - 1; z <= HALL_Z0; z++) {
            boolean ring = x == wx0 - 1 || x == wx1 + 1 || z == FRONT - 1 || z == HALL_Z0;
            if (!ring) continue;
            Direction toward = x == wx0 - 1 ? Direction.EAST : x == wx1 + 1 ? Direction.WEST
                    : z == FRONT - 1 ? Direction.SOUTH : Direction.NORTH;
            kit.set(x, TOWER_Y - 1, z, LibraryStyle.trimStair(toward, true));
            kit.set(x, TOWER_Y, z, LibraryStyle.wall(x, TOWER_Y, z, 0, 0.2));
            if ((x + z) % 2 == 0 && noise(x, TOWER_Y + 1, z, 2983L) > 0.10)
                kit.set(x, TOWER_Y + 1, z, LibraryStyle.wall(x, TOWER_Y + 1, z, 0, 0.3));
        }
        // corner turrets with slate caps
        for (int[] c : new int[][]{{wx0 - 1, FRONT - 1}, {wx1, FRONT - 1}, {wx0 - 1, HALL_Z0 - 1}, {wx1, HALL_Z0 - 1}}) {
            for (int y = TOWER_Y + 1; y <= TOWER_Y + 3; y++)
                kit.fill(c[0], y, c[1], c[0] + 1, y, c[1] + 1, y == TOWER_Y + 3 ? LibraryStyle.trim() : Blocks.STONE_BRICKS.defaultBlockState());
            kit.set(c[0], TOWER_Y + 4, c[1], LibraryStyle.slateStair(Direction.SOUTH));
            kit.set(c[0] + 1, TOWER_Y + 4, c[1], LibraryStyle.slateStair(Direction.SOUTH));
            kit.set(c[0], TOWER_Y + 4, c[1] + 1, LibraryStyle.slateStair(Direction.NORTH));
            kit.set(c[0] + 1, TOWER_Y + 4, c[1] + 1, LibraryStyle.slateStair(Direction.NORTH));
        }
        // Sconces at gallery level and on the second floor, three columns in from the tower's
        // low-x edge (x 6 or 37).
        int lx = x0 + 3;
        kit.sconce(lx, GALLERY_Y + 1, 15);
        kit.sconce(lx, 17, 9);
    }

    /** An 8-rise straight flight two blocks wide, ascending toward +dir across x, clear above. */
    private void flight(LibraryKit kit, int startX, int y0, int dir, boolean masonry, int z) {
        // Step i sits at startX + dir * i, one block higher than the last, across two z columns.
        // Masonry flights are filled solid down to y 1. The others put planks only under steps
        // after the first, which rests on the floor or landing below.
        Direction facing = dir > 0 ? Direction.EAST : Direction.WEST;
        for (int i = 0; i < 8; i++) {
            int x = startX + dir * i, y = y0 + i;
            for (int dz = 0; dz < 2; dz++) {
                if (masonry) {
                    for (int fy = 1; fy < y; fy++) kit.masonry(x, fy, z + dz);
                } else if (i > 0) {
                    kit.set(x, y - 1, z + dz, LibraryStyle.planks());
                }
                kit.set(x, y, z + dz, LibraryStyle.timberStair(facing, false));
                kit.clear(x, y + 1, z + dz, x, y + 3, z + dz);
            }
        }
        // The reserved box spans ten columns from startX, so it takes in the landing beyond the
        // top step, and y0..y0 + 10 for headroom.
        kit.reserve(Math.min(startX, startX + dir * 9), y0, z, Math.max(startX, startX + dir * 9), y0 + 10, z + 1);
    }

    /** A rectangle of planks at the given height. */
    private void landing(LibraryKit kit, int xa, int xb, int y, int z0, int z1) {
        // Accepts the two x bounds in either order, since the east tower passes them descending,
        // such as 35 then 34.
        for (int x = Math.min(xa, xb); x <= Math.max(xa, xb); x++) for (int z = z0; z <= z1; z++)
            kit.set(x, y, z, LibraryStyle.planks());
    }

    /** The wing roof height at column x: rising one block every three columns in from the outer rooms, at most two. */
    private static int wingRoofY(int x, boolean east) {
        // fromOuter counts columns inward from x 3 in the west or x 43 in the east, and negative
        // values count as zero. The roof rises one block per three columns, capped at two. In the
        // west, x 3 gives 7, x 6 gives 8 and x 9 or more gives 9; in the east, x 40 gives 8 and x
        // 37 gives 9.
        int fromOuter = east ? E_OUTER - 2 - x : x - W_ROOMS_X0;
        return WING_Y + Math.min(2, Math.max(0, fromOuter) / 3);
    }

    // ---- the roofs: stepped slate over the wings, a pitched slate roof over the nave ----
    private void roofs(LibraryKit kit) {
        // the wings: flat slate with a stair where the height steps up
        for (boolean east : new boolean[]{false, true}) {
            // A column is a step when its height differs from its outer neighbour (x - 1 in the
            // west, x + 1 in the east); the outermost column never is. That makes x 6 and 9 steps
            // in the west and x 40 and 37 in the east. Steps get an inward-facing stair over
            // planks, and all other columns get flat slate.
            int xa = east ? E_CORRIDOR : W_ROOMS_X0, xb = east ? E_ROOMS_X1 : W_CORRIDOR + 1;
            for (int x = xa; x <= xb; x++) {
                int y = wingRoofY(x, east);
                int prev = wingRoofY(x + (east ? 1 : -1), east);
                boolean step = y != prev && x != (east ? xb : xa);
                for (int z = HALL_Z0; z <= HALL_Z1; z++) {
                    kit.set(x, y, z, step ? LibraryStyle.slateStair(east ? Direction.WEST : Direction.EAST) : LibraryStyle.slate());
                    if (step) kit.set(x, y - 1, z, LibraryStyle.planks());
                }
            }
        }

        // the nave roof: slate stairs rising from each side, with masonry end gables
        int half = (NAVE_E - NAVE_W) / 2 + 1; // 10
        // Course i rises one block per step and moves one column further in from each nave wall,
        // at x 13 + i and 33 - i. At i 10 both land on x 23, and the west-facing stair, written
        // second, wins. Every course but the lowest has planks under its stairs.
        for (int i = 0; i <= half; i++) {
            int y = NAVE_Y + 1 + i;
            for (int z = FRONT - 1; z <= APSE + 1; z++) {
                if (z <= HALL_Z0 - 1 && i < 2) continue; // leaves the lowest courses out above the towers
                kit.set(NAVE_W + i, y, z, LibraryStyle.slateStair(Direction.EAST));
                kit.set(NAVE_E + 1 - i, y, z, LibraryStyle.slateStair(Direction.WEST));
                if (i > 0) {
                    kit.set(NAVE_W + i, y - 1, z, LibraryStyle.planks());
                    kit.set(NAVE_E + 1 - i, y - 1, z, LibraryStyle.planks());
                }
            }
            // At each course the gable masonry fills between the two slopes on z 4, 5, 64 and 65,
            // limited to x 15..31.
            for (int x = NAVE_W + i; x <= NAVE_E + 1 - i; x++) for (int z : new int[]{FRONT, FRONT + 1, APSE - 1, APSE})
                if (x >= NAVE_X0 && x <= NAVE_X1) kit.masonry(x, y, z); // end gables
        }
        // the ridge, with a crest every fourth block
        for (int z = FRONT - 1; z <= APSE + 1; z++) {
            // The ridge sits at y 32, one above the top course at y 31. Like the slopes, it runs z
            // 3..66, one block past each end.
            kit.set(CX, NAVE_Y + 2 + half, z, LibraryStyle.slate());
            if (z % 4 == 0) kit.set(CX, NAVE_Y + 3 + half, z, Blocks.DEEPSLATE_TILE_WALL.defaultBlockState());
        }

        // eaves along both sides of the nave, with timber brackets beneath
        for (int z = HALL_Z0; z <= APSE; z++) {
            // Eave stairs at x 12 and 34, at y 21, carry the roof one column past the nave walls
            // from z 18 back to the apse; brackets go under every third z.
            kit.set(W_CORRIDOR + 1, NAVE_Y + 1, z, LibraryStyle.slateStair(Direction.EAST));
            kit.set(E_CORRIDOR, NAVE_Y + 1, z, LibraryStyle.slateStair(Direction.WEST));
            if (z % 3 == 0) {
                kit.set(W_CORRIDOR + 1, NAVE_Y, z, LibraryStyle.timberStair(Direction.EAST, true));
                kit.set(E_CORRIDOR, NAVE_Y, z, LibraryStyle.timberStair(Direction.WEST, true));
            }
        }
        // tie beams across the nave
        for (int z = HALL_Z0 + 4; z <= CHAMBER_Z1; z += 6) {
            for (int x = NAVE_X0; x <= NAVE_X1; x++) kit.set(x, NAVE_Y - 1, z, LibraryStyle.rail(false));
            kit.set(NAVE_X0, NAVE_Y - 2, z, LibraryStyle.trimStair(Direction.WEST, true));
            kit.set(NAVE_X1, NAVE_Y - 2, z, LibraryStyle.trimStair(Direction.EAST, true));
        }
        // holes fallen through the nave roof
        kit.clear(NAVE_X0 + 2, NAVE_Y + 1, 28, CX - 2, TOP, 32);
        kit.clear(CX - 2, NAVE_Y + 1, 58, CX + 2, TOP, 62);
        for (int z = 28; z <= 32; z++) kit.set(NAVE_X0 + 2, NAVE_Y - 1, z, Blocks.AIR.defaultBlockState());
        // holes in the wing roofs
        kit.clear(5, WING_Y, 45, 8, 9, 48);
        kit.clear(38, WING_Y, 31, 40, 9, 33);
    }

    // ---- the vault below the back of the building ---------------------------------------
    private void vault(LibraryKit kit) {
        // hollow the vault inside a shell of footing stone
        for (int x = VAULT_X0; x <= VAULT_X1; x++) for (int z = VAULT_Z0; z <= VAULT_Z1; z++) for (int y = VAULT_FLOOR - 1; y <= -1; y++) {
            boolean shell = y == VAULT_FLOOR - 1 || y == -1 || x <= VAULT_X0 + 1 || x >= VAULT_X1 - 1
                    || z <= VAULT_Z0 + 1 || z >= VAULT_Z1 - 1;
            kit.set(x, y, z, shell ? LibraryStyle.footing(x, y, z) : Blocks.AIR.defaultBlockState());
        }

        // the central plinth
        kit.fill(NAVE_X0 + 6, VAULT_FLOOR, CHAMBER_Z0 - 2, NAVE_X0 + 10, VAULT_FLOOR, CHAMBER_Z0 + 4, LibraryStyle.footingTrim());

        // four columns
        for (int[] p : new int[][]{{19, 46}, {27, 46}, {20, 61}, {27, 61}}) {
            // Columns rise from the floor at y -9 to -3 with a trim capital at -2, just under the
            // ceiling.
            for (int y = VAULT_FLOOR; y <= VAULT_FLOOR + 6; y++) kit.set(p[0], y, p[1], LibraryStyle.footing(p[0], y, p[1]));
            kit.set(p[0], VAULT_FLOOR + 7, p[1], LibraryStyle.footingTrim());
        }
        // a bookshelf wall down the west side, behind iron bars with two gaps
        for (int z = VAULT_Z0 + 3; z <= VAULT_Z0 + 11; z++) {
            for (int y = VAULT_FLOOR; y <= VAULT_FLOOR + 2; y++)
                kit.set(NAVE_X0, y, z, Blocks.CHISELED_BOOKSHELF.defaultBlockState()
                        .setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.EAST));
            boolean gap = z == VAULT_Z0 + 5 || z == VAULT_Z0 + 9;
            for (int y = VAULT_FLOOR; y <= VAULT_FLOOR + 3; y++)
                kit.set(NAVE_X0 + 2, y, z, gap ? Blocks.AIR.defaultBlockState() : Blocks.IRON_BARS.defaultBlockState());
        }
        kit.shelves(NAVE_X1, VAULT_FLOOR, VAULT_Z0 + 3, true, 8, 3,
                ACBlocks.SCROLL_SHELF.get().defaultBlockState(), Direction.WEST);
        // a small barred alcove off the vault's south end
        kit.clear(CX - 1, VAULT_FLOOR, 37, CX + 1, VAULT_FLOOR + 2, VAULT_Z0 + 1);

        for (int y = VAULT_FLOOR - 1; y <= VAULT_FLOOR + 3; y++) for (int z = 36; z <= VAULT_Z0 + 1; z++)
            for (int x = CX - 2; x <= CX + 2; x++) {
                boolean edge = x == CX - 2 || x == CX + 2 || z == 36 || y == VAULT_FLOOR - 1 || y == VAULT_FLOOR + 3;
                if (edge && kit.get(x, y, z).isAir()) kit.set(x, y, z, LibraryStyle.footing(x, y, z));
            }
        // Bars at x 22 and 24 on z 41 leave x 23 open as the alcove's entrance.
        for (int y = VAULT_FLOOR; y <= VAULT_FLOOR + 2; y++) { kit.set(CX - 1, y, VAULT_Z0 + 1, LibraryStyle.bars(true)); kit.set(CX + 1, y, VAULT_Z0 + 1, LibraryStyle.bars(true)); }

        // chains of varying length hanging from the ceiling, and candles
        for (int[] c : new int[][]{{17, 50}, {29, 58}, {21, 44}, {25, 62}, {30, 47}, {16, 58}}) {
            // Each chain hangs from y -2 with 2 + (int) (noise * 3) links; a noise of 0.5 gives
            // three links, reaching y -4.
            int drop = 2 + (int) (noise(c[0], -2, c[1], 50337L) * 3);
            for (int i = 0; i < drop; i++) kit.set(c[0], -2 - i, c[1], LibraryStyle.chain());
        }
        for (int[] c : new int[][]{{26, 50}, {26, 60}, {27, 55}, {20, 51}, {20, 59}}) kit.candlesOn(c[0], VAULT_FLOOR, c[1]);
        for (int[] c : new int[][]{{29, 60}, {30, 61}, {29, 62}})
            kit.dress(c[0], VAULT_FLOOR, c[1], Blocks.CHISELED_BOOKSHELF.defaultBlockState()
                    .setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.WEST));
    }

    // ---- ways down into the vault -------------------------------------------------------
    private void waysDown(LibraryKit kit) {
        // a stair down from the chamber's west side
        for (int i = 0; i < 10; i++) {
            // Ten steps run toward +z, from z 54 at y 0 down to z 63 at y -9, the vault floor.
            // They are three wide at x 15..17, filled with footing beneath and cleared three
            // blocks above.
            int z = CHAMBER_Z0 + i, y = -i;
            for (int x = NAVE_X0; x <= NAVE_X0 + 2; x++) {
                for (int fy = VAULT_FLOOR; fy < y; fy++) kit.set(x, fy, z, LibraryStyle.footing(x, fy, z));
                kit.set(x, y, z, LibraryStyle.trimStair(Direction.NORTH, false));
                kit.clear(x, y + 1, z, x, y + 3, z);
            }
        }
        // Rails at y 1 run along x 18 for z 54..57 and across z 58. The reserve covers the whole
        // stair from y -9 to 3.
        for (int z = CHAMBER_Z0; z <= CHAMBER_Z0 + 3; z++) kit.set(NAVE_X0 + 3, 1, z, LibraryStyle.rail(true));
        for (int x = NAVE_X0; x <= NAVE_X0 + 2; x++) kit.set(x, 1, CHAMBER_Z0 + 4, LibraryStyle.rail(false));
        kit.reserve(NAVE_X0, VAULT_FLOOR, CHAMBER_Z0 - 2, NAVE_X0 + 3, 3, CHAMBER_Z1);

        // a second stair down in the east wing
        int sx0 = 41;
        for (int i = 0; i < 10; i++) {
            int z = CHAMBER_Z0 - 11 + i, y = -i;
            for (int x = sx0; x <= sx0 + 1; x++) {
                for (int fy = VAULT_FLOOR; fy < y; fy++) kit.set(x, fy, z, LibraryStyle.footing(x, fy, z));
                kit.set(x, y, z, LibraryStyle.trimStair(Direction.NORTH, false));
                kit.clear(x, y + 1, z, x, y + 3, z);
            }
        }
        for (int z = CHAMBER_Z0 - 10; z <= CHAMBER_Z0 - 2; z++) kit.set(sx0 - 1, 1, z, LibraryStyle.rail(true));

        // a tunnel from the foot of the east stair into the vault
        int tz0 = CHAMBER_Z0 - 2, tz1 = CHAMBER_Z0 - 1;
        // The tunnel interior, x 32..43, z 52..53, y -9..-7, is cut to air. Its border (z 51 and
        // 54, y -10 and -6) becomes footing east of x 33. At x 32 and 33, which lie in the vault's
        // shell, only non-air cells are replaced, so openings there stay open.
        for (int x = 32; x <= 43; x++) for (int z = tz0 - 1; z <= tz1 + 1; z++) for (int y = VAULT_FLOOR - 1; y <= VAULT_FLOOR + 3; y++) {
            boolean inside = z >= tz0 && z <= tz1 && y >= VAULT_FLOOR && y <= VAULT_FLOOR + 2;
            if (inside) kit.set(x, y, z, Blocks.AIR.defaultBlockState());
            else if (x > 33 || !kit.get(x, y, z).isAir()) {
                // The stair's own columns are left alone above the floor for z up to 53, so the
                // border does not bury the last steps or their headroom where the stair meets the
                // tunnel.
                if (!(x >= sx0 && x <= sx0 + 1 && z <= tz1 && y > VAULT_FLOOR))
                    kit.set(x, y, z, LibraryStyle.footing(x, y, z));
            }
        }
        kit.reserve(32, VAULT_FLOOR, tz0, 43, VAULT_FLOOR + 2, tz1);
        kit.reserve(sx0, VAULT_FLOOR, 41, sx0 + 1, 3, tz1);
    }

    // ---- the chamber at the back of the nave --------------------------------------------
    private void chamber(LibraryKit kit) {
        // a raised dais with a step in front
        kit.fill(ARCADE_W + 1, 1, CHAMBER_Z0 + 3, ARCADE_E - 1, 1, CHAMBER_Z1 - 1, LibraryStyle.footingTrim());
        for (int x = NAVE_X0 + 5; x <= NAVE_X1 - 5; x++) kit.set(x, 1, WING_BACK + 1, LibraryStyle.trimStair(Direction.SOUTH, false));
        // the codex stand, scroll shelves behind it and candles either side
        kit.set(CX, 2, 60, ACBlocks.CODEX_STAND.get().defaultBlockState());
        for (int x = 22; x <= 24; x++) kit.set(x, 2, 62, ACBlocks.SCROLL_SHELF.get().defaultBlockState());
        kit.candlesOn(NAVE_X0 + 5, 2, 59);
        kit.candlesOn(NAVE_X0 + 11, 2, 59);
    }

    // ---- reserve the walkways so furniture can't block them -----------------------------
    private void reserveWays(LibraryKit kit) {
        // the central walk from the porch to the chamber
        kit.reserve(21, 1, 0, 25, 3, WING_BACK);
        // the aisles beside the arcades
        kit.reserve(17, 1, HALL_Z0, 18, 3, HALL_Z1);
        kit.reserve(28, 1, HALL_Z0, 29, 3, CHAMBER_Z1);
        // the wing corridors
        kit.reserve(11, 1, 16, 12, 3, HALL_Z1);
        kit.reserve(34, 1, 16, 35, 3, HALL_Z1);
        // the gallery walks, the narthex gallery and the bridge
        kit.reserve(17, 9, 6, 18, 11, CHAMBER_Z1);
        kit.reserve(28, 9, 6, 29, 11, CHAMBER_Z1);
        kit.reserve(11, 9, 9, 35, 11, 12);
        kit.reserve(19, 9, 43, 27, 11, 45);
        // the vault walk and the alcove
        kit.reserve(18, VAULT_FLOOR, 42, 20, VAULT_FLOOR + 2, CHAMBER_Z1);
        kit.reserve(22, VAULT_FLOOR, 37, 24, VAULT_FLOOR + 2, 43);
    }

    // =====================================================================================
    // Dressing
    // =====================================================================================

    private void furnish(LibraryKit kit) {
        // One scroll-shelf state is shared by every room method below except chamberTables, which
        // builds its own.
        BlockState scrolls = ACBlocks.SCROLL_SHELF.get().defaultBlockState();
        westWing(kit, scrolls);
        eastWing(kit, scrolls);
        nave(kit, scrolls);
        galleryShelves(kit, scrolls);
        towerRooms(kit, scrolls);
        chamberTables(kit);
    }

    /** West wing: a study room, a map room and a storeroom. */
    private void westWing(LibraryKit kit, BlockState scrolls) {
        // rows of desks
        for (int z : new int[]{19, 21, 25, 27}) {
            kit.desk(3, 1, z, Direction.EAST);
            kit.desk(6, 1, z, Direction.EAST);
        }
        kit.shelves(3, 1, 18, false, 5, 4, scrolls, Direction.SOUTH);
        // barrels and a lectern by the partition
        kit.dress(9, 1, 27, Blocks.BARREL.defaultBlockState());
        kit.dress(9, 1, 26, Blocks.BARREL.defaultBlockState());
        kit.lectern(8, 1, 26, Direction.WEST);
        kit.shelves(9, 1, 18, true, 3, 3, scrolls, Direction.WEST);
        // A rug over x 5..7, z 19..27 at y 1, between the desk rows.
        kit.rug(5, 19, 7, 27, 1, false);
        kit.shelves(7, 1, 28, false, 3, 4, scrolls, Direction.NORTH);
        hangingLantern(kit, 6, 23, false);
        // the middle room: a long table and a cartography table
        kit.table(6, 1, 32, true, 6);
        kit.dress(3, 1, 31, Blocks.CARTOGRAPHY_TABLE.defaultBlockState());
        kit.shelves(9, 1, 37, true, 4, 3, scrolls, Direction.WEST);
        kit.shelves(3, 1, 38, true, 3, 3, scrolls, Direction.EAST);
        kit.rug(5, 32, 7, 37, 1, false);
        hangingLantern(kit, 6, 35, false);
        kit.lectern(8, 1, 31, Direction.WEST);
        kit.dress(3, 1, 34, Blocks.BARREL.defaultBlockState());
        kit.dress(3, 1, 35, Blocks.BARREL.defaultBlockState());
        kit.dress(3, 2, 34, Blocks.BARREL.defaultBlockState());
        // This lantern at z 50 lights the back room beyond the cross wall at z 41.
        hangingLantern(kit, 6, 50, false);

        // the back room: stacked barrels along the outer wall
        for (int z = 49; z <= 53; z++) {
            // Each stack is 1 + (int) (noise * 3) barrels high, so a noise of 0.7 gives three. The
            // noise is sampled per z, so neighbouring stacks differ.
            int stack = 1 + (int) (noise(3, 1, z, 47650L) * 3);
            for (int y = 1; y <= stack; y++) kit.dress(3, y, z, Blocks.BARREL.defaultBlockState());
        }
        kit.dress(9, 1, 52, Blocks.BARREL.defaultBlockState());
        kit.dress(9, 1, 53, Blocks.BARREL.defaultBlockState());
        kit.dress(8, 1, 53, Blocks.BARREL.defaultBlockState());
        kit.dress(9, 2, 53, Blocks.BARREL.defaultBlockState());
        kit.dress(9, 1, 50, Blocks.BARREL.defaultBlockState());
        kit.dress(3, 1, 43, Blocks.BARREL.defaultBlockState());
        kit.dress(4, 1, 43, Blocks.BARREL.defaultBlockState());
        kit.dress(3, 2, 43, Blocks.BARREL.defaultBlockState());
        kit.shelves(6, 1, 53, false, 3, 2, scrolls, Direction.NORTH);
        kit.dress(4, 3, 44, Blocks.COBWEB.defaultBlockState());
        kit.dress(9, 4, 53, Blocks.COBWEB.defaultBlockState());
        kit.dress(3, 4, 53, Blocks.COBWEB.defaultBlockState());
    }

    /** East wing: shelf rows with ladders, a workshop and a reading room. */
    private void eastWing(LibraryKit kit, BlockState scrolls) {
        // shelf rows, each with a ladder
        for (int z : new int[]{20, 23, 26}) {
            // Shelf rows at z 20, 23 and 26, five long from x 38 and four high. Each has a
            // four-rung ladder at x 40, one block toward +z.
            kit.shelves(38, 1, z, false, 5, 4, scrolls, Direction.SOUTH);
            for (int y = 1; y <= 4; y++) kit.dress(40, y, z + 1,
                    Blocks.LADDER.defaultBlockState()
                            .setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.SOUTH));
        }
        kit.shelves(38, 1, 18, false, 5, 4, scrolls, Direction.SOUTH);
        kit.dress(43, 1, 30, Blocks.WATER_CAULDRON.defaultBlockState());
        // the workshop
        kit.dress(43, 1, 34, Blocks.CRAFTING_TABLE.defaultBlockState());
        kit.dress(43, 1, 35, Blocks.SMITHING_TABLE.defaultBlockState());
        kit.table(40, 1, 35, true, 3);
        kit.dress(37, 1, 39, Blocks.BARREL.defaultBlockState());
        kit.dress(37, 2, 39, Blocks.BARREL.defaultBlockState());
        kit.dress(37, 1, 40, Blocks.BARREL.defaultBlockState());
        kit.dress(43, 1, 37, Blocks.ANVIL.defaultBlockState()
                .setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH));
        kit.dress(43, 1, 38, Blocks.LOOM.defaultBlockState()
                .setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.WEST));
        kit.dress(43, 1, 39, Blocks.GRINDSTONE.defaultBlockState()
                .setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.WEST)
                .setValue(BlockStateProperties.ATTACH_FACE, AttachFace.FLOOR));
        // Chains at x 42 hang at y 6, one below the roof there (wingRoofY gives 7 at x 42), over z
        // 31..33.
        for (int z = 31; z <= 33; z++) kit.set(42, wingRoofY(42, true) - 1, z, LibraryStyle.chain());
        // the reading room
        kit.lectern(38, 1, 43, Direction.EAST);
        kit.shelves(37, 1, 49, true, 5, 3, scrolls, Direction.EAST);
        kit.shelves(43, 1, 43, true, 11, 4, scrolls, Direction.WEST);
        // chiseled bookshelves set into both partition walls
        for (int z : new int[]{19, 28, 31, 40, 43, 51}) {
            // These replace partition masonry at y 2..3, facing east on x 10 and west on x 36.
            for (int y = 2; y <= 3; y++) {
                kit.set(W_PARTITION, y, z, Blocks.CHISELED_BOOKSHELF.defaultBlockState()
                        .setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.EAST));
                kit.set(E_PARTITION, y, z, Blocks.CHISELED_BOOKSHELF.defaultBlockState()
                        .setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.WEST));
            }
        }
        hangingLantern(kit, 40, 21, true);
        hangingLantern(kit, 40, 37, true);
        hangingLantern(kit, 38, 47, true);
        kit.rug(38, 36, 39, 38, 1, false);
    }

    /** A lantern hung just below the wing roof. */
    private void hangingLantern(LibraryKit kit, int x, int z, boolean east) {
        // Places the lantern one block under the roof at that column, so its height follows
        // wingRoofY: x 40 in the east wing hangs at y 7.
        kit.set(x, wingRoofY(x, east) - 1, z, LibraryStyle.lantern(true));
    }

    private void nave(LibraryKit kit, BlockState scrolls) {
        // tall shelf runs along both nave walls
        int[][] runs = {{18, 3}, {26, 7}, {38, 5}};
        for (int[] run : runs) {
            kit.shelves(NAVE_X0, 1, run[0], true, run[1], 6, scrolls, Direction.EAST);
            kit.shelves(NAVE_X1, 1, run[0], true, run[1], 6, scrolls, Direction.WEST);
        }
        // ladders up the shelves
        for (int y = 1; y <= 6; y++) {
            // Ladders at z 29 stand one block out from the middle shelf run on each side, up to y
            // 6.
            kit.dress(NAVE_X0 + 1, y, 29, Blocks.LADDER
                    .defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.EAST));
            kit.dress(NAVE_X1 - 1, y, 29, Blocks.LADDER
                    .defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.WEST));
        }
        // reading tables along the central walk
        for (int z : new int[]{26, 36}) {
            // Tables at x 20 and 26, on z 26 and 36.
            kit.table(ARCADE_W + 1, 1, z, true, 3);
            kit.table(ARCADE_E - 1, 1, z, true, 3);
        }
        // shelves and lecterns in the narthex
        kit.shelves(NAVE_X0 + 1, 1, FRONT + 2, false, 4, 3, scrolls, Direction.SOUTH);
        kit.shelves(ARCADE_E, 1, FRONT + 2, false, 4, 3, scrolls, Direction.SOUTH);
        kit.lectern(NAVE_X0 + 2, 1, FRONT + 10, Direction.NORTH);
        kit.lectern(NAVE_X1 - 2, 1, FRONT + 10, Direction.NORTH);
        // candle stands and lanterns in the narthex
        for (int x : new int[]{NAVE_X0 + 3, ARCADE_E + 1}) {
            kit.dress(x, 1, FRONT + 3, LibraryStyle.footingTrim());
            kit.dress(x, 2, FRONT + 3, LibraryStyle.trim());
            kit.candlesOn(x, 3, FRONT + 3);
        }
        // Lanterns hang from the arcade top at y 7 on z 9 and 13.
        for (int x : new int[]{ARCADE_W, ARCADE_E})
            for (int z : new int[]{FRONT + 5, FRONT + 9})
                kit.set(x, WING_Y, z, LibraryStyle.lantern(true));
    }

    /** Shelf runs along the gallery walls and tables on the narthex gallery. */
    private void galleryShelves(LibraryKit kit, BlockState scrolls) {
        // Gallery shelf runs start at z 22, 27, 32 and 37, three long, on both nave walls from y
        // 9.
        for (int z = HALL_Z0 + 4; z <= 37; z += 5) {
            kit.shelves(NAVE_X0, GALLERY_Y + 1, z, true, 3, 9, scrolls, Direction.EAST);
            kit.shelves(NAVE_X1, GALLERY_Y + 1, z, true, 3, 9, scrolls, Direction.WEST);
        }
        // Tables on the narthex gallery at y 9 and z 7, starting at x 19 and 25.
        kit.table(ARCADE_W, GALLERY_Y + 1, 7, false, 3);
        kit.table(25, GALLERY_Y + 1, 7, false, 3);
    }

    /** Furniture on the tower floors. */
    private void towerRooms(LibraryKit kit, BlockState scrolls) {
        for (boolean east : new boolean[]{false, true}) {
            // Each tower gets the same layout mirrored. wallX is the outer room wall (x 3 or 43),
            // and in is the facing away from it.
            int wallX = east ? E_ROOMS_X1 : W_ROOMS_X0;
            Direction in = east ? Direction.WEST : Direction.EAST;
            // the gallery-level floor
            kit.shelves(wallX, GALLERY_Y + 1, 9, true, 4, 3, scrolls, in);
            kit.lectern(wallX + (east ? -2 : 2), GALLERY_Y + 1, 9, in);
            kit.table(east ? 40 : 6, 17, 12, false, 3);
            kit.dress(wallX, 17, 7, Blocks.BARREL.defaultBlockState());
            // One rug on each of the gallery floor at y 9 and the second floor at y 17, both over
            // z 8..10 or 8..11.
            kit.rug(east ? 38 : 5, 8, east ? 41 : 8, 11, 9, false);
            kit.rug(east ? 38 : 5, 8, east ? 41 : 8, 10, 17, false);
            kit.candlesOn(east ? 41 : 5, GALLERY_Y + 1, 15);
            // the top floor
            kit.shelves(wallX, 25, 9, true, 4, 3, scrolls, in);
            // Two north-facing timber stairs at z 13 on the top floor.
            kit.dress(east ? 40 : 6, 25, 13, LibraryStyle.timberStair(Direction.NORTH, false));
            kit.dress(east ? 41 : 7, 25, 13, LibraryStyle.timberStair(Direction.NORTH, false));
        }
    }

    private void chamberTables(LibraryKit kit) {
        // A table on the wing-back row at x 30, z 55, beside the dais.
        kit.table(30, 1, WING_BACK, true, 3);
        BlockState scrolls = ACBlocks.SCROLL_SHELF.get().defaultBlockState();
        // A scroll-shelf run across the chamber's far end at z 63 and one along x 31 from z 58,
        // both facing inward.
        kit.shelves(ARCADE_E, 1, CHAMBER_Z1, false, 5, 6, scrolls, Direction.NORTH);
        kit.shelves(NAVE_X1, 1, 58, true, 3, 7, scrolls, Direction.WEST);
        kit.lectern(30, 1, 61, Direction.WEST);
        kit.lectern(ARCADE_W + 2, 1, CHAMBER_Z1, Direction.NORTH);
    }

    // =====================================================================================
    // Ivy, damage, light, rubble
    // =====================================================================================

    private void ivy(LibraryKit kit) {
        // {along x, wall plane, from, to, top, facing}; vines hang down from near the top of each face
        Object[][] faces = {
                {false, 0, FRONT, WING_BACK, WING_Y, Direction.EAST},
                {false, 0, FRONT, 17, 31, Direction.EAST},
                {false, 46, FRONT, WING_BACK, WING_Y, Direction.WEST},
                {false, 46, FRONT, 17, 31, Direction.WEST},
                {true, 3, 1, 45, 20, Direction.SOUTH},
                {true, 66, 13, 33, 20, Direction.NORTH},
                {false, 12, 54, 65, 20, Direction.EAST},
                {false, 34, 54, 65, 20, Direction.WEST},
                {true, 56, 1, 12, 9, Direction.NORTH},
                {true, 56, 34, 45, 9, Direction.NORTH},
                {false, 12, 18, 53, 20, Direction.EAST},
                {false, 34, 18, 53, 20, Direction.WEST},
        };
        // Each row holds alongX, plane, from, to, top and facing. The planes lie one block outside
        // a wall: x 0 and 46 beside the outer walls, z 3 in front, z 66 behind the apse, x 12 and
        // 34 beside the nave and chamber walls, and z 56 behind the wing backs. Each facing points
        // toward its wall.
        for (Object[] f : faces) {
            boolean alongX = (boolean) f[0];
            int plane = (int) f[1];
            int top = (int) f[4];
            Direction toward = (Direction) f[5];
            for (int u = (int) f[2]; u <= (int) f[3]; u++) {
                // A column gets ivy only when its noise is 0.22 or less. The vine starts (int)
                // (noise * 4) below top and runs 3 + (int) (noise * 7) blocks, so a noise of 0.5
                // starts at top - 2 with length 6.
                if (noise(u, top, plane, 439L) > 0.22) continue;
                int start = top - (int) (noise(u, 1, plane, 440L) * 4);
                int length = 3 + (int) (noise(u, 2, plane, 441L) * 7);
                // For faces along x, u is the x coordinate and plane the z; for the others the two
                // swap.
                if (alongX) kit.vine(u, start, plane, toward, length);
                else kit.vine(plane, start, u, toward, length);
            }
        }
    }

    private void breaches(LibraryKit kit) {
        // four holes knocked through the upper nave walls, with ragged edges
        for (int i = 0; i < 4; i++) {
            // West breaches cut x 13 and 14 and east ones x 32 and 33. Each is four blocks along z
            // from breachZ and five high from y 12.
            int planeA = i < 2 ? NAVE_X0 - 2 : NAVE_X1 + 1;
            int z0 = breachZ[i];
            for (int dz = 0; dz < 4; dz++) for (int dy = 0; dy < 5; dy++) {
                // edge is a cell's distance to the hole's border, 0 on the outer ring. Ring cells
                // stay solid when their noise is below 0.45, which gives the ragged outline.
                // Interior cells such as dz 1, dy 2 are always cut.
                int edge = Math.min(Math.min(dz, 3 - dz), Math.min(dy, 4 - dy));
                if (edge == 0 && noise(planeA, 12 + dy, z0 + dz, 2894L) < 0.45) continue;
                kit.set(planeA, 12 + dy, z0 + dz, Blocks.AIR.defaultBlockState());
                kit.set(planeA + 1, 12 + dy, z0 + dz, Blocks.AIR.defaultBlockState());
            }
        }
    }

    private void lights(LibraryKit kit) {
        // chandeliers hung from the nave's tie beams
        for (int z : new int[]{HALL_Z0 + 4, HALL_Z0 + 16, HALL_Z0 + 28}) {
            kit.chandelier(CX, NAVE_Y - 1, z, 5, false);
        }
        // sconces in the nave, the corridors and the rooms
        for (int z : ROOM_DOORS_Z) {
            kit.sconce(NAVE_X0, 5, z - 3);
            kit.sconce(NAVE_X1, 5, z + 5);
            kit.sconce(W_CORRIDOR + 1, 4, z + 4);
            kit.sconce(E_CORRIDOR, 4, z + 4);
            kit.sconce(W_ROOMS_X0 + 3, 4, z + 5);
            kit.sconce(E_ROOMS_X0 + 3, 4, z + 5);
        }
        kit.sconce(NAVE_X0 + 2, 5, FRONT + 2);
        kit.sconce(NAVE_X1 - 2, 5, FRONT + 2);
        kit.sconce(ARCADE_W, 5, CHAMBER_Z1);
        kit.sconce(NAVE_X1 - 1, 5, CHAMBER_Z1);
        // vault chandeliers
        for (int z : new int[]{47, 61}) kit.chandelier(CX, -1, z, 1, true);
        // soul lanterns on slabs in the vault
        for (int z : new int[]{44, 56}) {
            // Each soul lantern stands at y -6 on a slab at y -7, at x 30.
            kit.set(30, VAULT_FLOOR + 3, z, LibraryStyle.soulLantern(false));
            kit.set(30, VAULT_FLOOR + 2, z, LibraryStyle.trimSlab(true));
        }
        // A runner down the middle, x 22..24, from z 6 to 55 at y 1.
        kit.rug(NAVE_X0 + 7, 6, NAVE_X1 - 7, WING_BACK, 1, true);
    }

    private void rubble(LibraryKit kit) {
        // rubble heaps in the nave and the wings
        pile(kit, ARCADE_W, 1, 30, 3);
        pile(kit, 6, 1, 47, 2);
        pile(kit, 39, 1, 32, 1);
        // cobwebs in the towers and the vault
        for (int[] w : new int[][]{{3, 25, 6}, {12, 25, 15},
                {34, 25, 6}, {43, 25, 15}, {19, -3, 63}, {31, -3, 42}}) {
            kit.dress(w[0], w[1], w[2], Blocks.COBWEB.defaultBlockState());
        }
    }

    private void pile(LibraryKit kit, int cx, int y, int cz, int radius) {
        // Fills a disc of the given radius. Each column is round(radius - d) high, at least 1: for
        // radius 3 the centre gets 3 and d 1 gets 2, while d 2.24 rounds to 1 and d 2.83 rounds to
        // 0, which is raised to 1. Each cell picks cobblestone, mossy cobblestone, gravel or
        // cracked bricks by noise.
        for (int x = cx - radius; x <= cx + radius; x++) for (int z = cz - radius; z <= cz + radius; z++) {
            double d = Math.sqrt((x - cx) * (x - cx) + (z - cz) * (z - cz));
            if (d > radius) continue;
            int height = (int) Math.max(1, Math.round(radius - d));
            for (int h = 0; h < height; h++) {
                double n = noise(x, y + h, z, 0x2BBL);
                kit.dress(x, y + h, z, n < 0.35 ? Blocks.COBBLESTONE.defaultBlockState()
                        : n < 0.55 ? Blocks.MOSSY_COBBLESTONE.defaultBlockState()
                        : n < 0.75 ? Blocks.GRAVEL.defaultBlockState() : Blocks.CRACKED_STONE_BRICKS.defaultBlockState());
            }
        }
    }

    // =====================================================================================
    // Chests and inhabitants
    // =====================================================================================

    private void chests(WorldGenLevel level, LibraryKit kit) {
        // One random sequence, from seed() plus its own salt, is consumed by the chests in the
        // order they are listed.
        RandomSource random = deterministic(0xC4E57L);
        chest(level, kit, 8, 17, 10, random, false, Direction.SOUTH);
        chest(level, kit, 38, 17, 10, random, false, Direction.SOUTH);
        chest(level, kit, 21, 2, 62, random, false, Direction.NORTH);
        chest(level, kit, 25, 2, 62, random, false, Direction.NORTH);
        chest(level, kit, 4, 1, 52, random, false, Direction.EAST);
        chest(level, kit, 8, 1, 38, random, false, Direction.WEST);
        chest(level, kit, 42, 1, 38, random, false, Direction.WEST);
        chest(level, kit, 37, 1, 27, random, false, Direction.EAST);
        // The last three are the rich vault chests: one in the alcove at (23, -9, 37) and two on
        // the vault floor.
        chest(level, kit, 23, VAULT_FLOOR, 37, random, true, Direction.SOUTH);
        chest(level, kit, 16, VAULT_FLOOR, 47, random, true, Direction.EAST);
        chest(level, kit, 30, VAULT_FLOOR, 62, random, true, Direction.WEST);
    }

    private void chest(WorldGenLevel level, LibraryKit kit, int x, int y, int z, RandomSource random,
                       boolean rich, Direction facing) {
        // Outside the kit's area the chest is skipped, though one value is still drawn from random
        // first.
        if (!kit.inside(x, y, z)) { random.nextInt(3); return; }
        kit.set(x, y, z, Blocks.CHEST.defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, facing));
        // Converts back to absolute coordinates with the same offsets postProcess uses for base,
        // because the block entity is read from the level directly.
        BlockPos at = new BlockPos(boundingBox.minX() + MARGIN + x, boundingBox.minY() + VAULT_DEPTH + y,
                boundingBox.minZ() + MARGIN + z);
        // The fill is skipped if the placed block has no Container block entity.
        if (!(level.getBlockEntity(at) instanceof Container container)) return;
        List<ItemStack> loot = new ArrayList<>();
        // nextInt(3) gives 0..2, so a rich chest asks for 4..6 scrolls and a plain one 1..3.
        // randomScroll's empty results are dropped, so fewer may arrive.
        int scrolls = rich ? 4 + random.nextInt(3) : 1 + random.nextInt(3);
        for (int i = 0; i < scrolls; i++) {
            ItemStack scroll = ACSpells.randomScroll(random);
            if (!scroll.isEmpty()) loot.add(scroll);
        }
        // Every chest gets 1..3 ink (rare if rich, uncommon otherwise), one codex fragment and
        // 1..4 books. Rich chests add an epic ink, 3..7 arcane essence, an enchanted book and 2..5
        // diamonds.
        loot.add(new ItemStack(rich ? ItemRegistry.INK_RARE.get() : ItemRegistry.INK_UNCOMMON.get(), 1 + random.nextInt(3)));
        loot.add(new ItemStack(ACItems.CODEX_FRAGMENT.get()));
        if (rich) {
            loot.add(new ItemStack(ItemRegistry.INK_EPIC.get()));
            loot.add(new ItemStack(ItemRegistry.ARCANE_ESSENCE.get(), 3 + random.nextInt(5)));
            loot.add(new ItemStack(Items.ENCHANTED_BOOK));
            loot.add(new ItemStack(Items.DIAMOND, 2 + random.nextInt(4)));
        }
        loot.add(new ItemStack(Items.BOOK, 1 + random.nextInt(4)));
        // Each stack goes into a slot chosen with nextInt over the container's size.
        for (ItemStack stack : loot) container.setItem(random.nextInt(container.getContainerSize()), stack);
    }

    private void inhabitants(WorldGenLevel level, BoundingBox box, BlockPos base) {
        // A salt separate from the chests gives the spawns their own sequence, independent of loot
        // draws.
        RandomSource random = deterministic(0x11FEL);
        // spawn points for the Redactors throughout the building
        int[][] posts = {
                {18, 1, 9},
                {28, 1, 12},
                {23, 1, 26},
                {17, 1, 36},
                {29, 1, 42},
                {11, 1, 30},
                {6, 1, 23},
                {39, 1, 22},
                {38, 1, 34},
                {17, 9, 30},
                {29, 9, 38},
                {7, 9, 11},
                {39, 9, 11},
                {29, 1, 58},
                {20, -9, 47},
                {28, -9, 50},
        };
        for (int[] post : posts) {
            BlockPos at = base.offset(post[0], post[1], post[2]);
            // Only the chunk whose box contains a post spawns that mob. Because postProcess runs
            // once per chunk, this gives each post a single spawn rather than one per call.
            if (!box.isInside(at)) continue;
            RedactorEntity resident = ACEntities.REDACTOR.get().create(level.getLevel());
            // When create returns null, that post is skipped.
            if (resident == null) continue;
            // Centred on the block with a random yaw, and given a reading list of up to five
            // scrolls.
            resident.moveTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5, random.nextFloat() * 360f, 0f);
            resident.makeLibraryBound(reading(random, 5));
            // finalizeSpawn with STRUCTURE runs the mob's spawn setup before it is added to the
            // level.
            resident.finalizeSpawn(level, level.getCurrentDifficultyAt(at), MobSpawnType.STRUCTURE, null);
            level.addFreshEntity(resident);
        }
        // the Concordance, in the vault
        BlockPos throne = base.offset(NAVE_X0 + 8, VAULT_FLOOR + 1, WING_BACK);
        if (!box.isInside(throne)) return;
        ConcordanceEntity librarian = ACEntities.CONCORDANCE.get().create(level.getLevel());
        if (librarian == null) return;
        librarian.moveTo(throne.getX() + 0.5, throne.getY(), throne.getZ() + 0.5, 0f, 0f);
        // Asks for ten scrolls, drawn from the same sequence after the Redactors' draws.
        librarian.makeLibraryBound(reading(random, 10));
        librarian.finalizeSpawn(level, level.getCurrentDifficultyAt(throne), MobSpawnType.STRUCTURE, null);
        level.addFreshEntity(librarian);
    }

    /**
     * Draws count scrolls and keeps only the non-empty ones, so the list may hold fewer than
     * count.
     */
    private static List<ItemStack> reading(RandomSource random, int count) {
        List<ItemStack> pages = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            ItemStack scroll = ACSpells.randomScroll(random);
            if (!scroll.isEmpty()) pages.add(scroll);
        }
        return pages;
    }
}
