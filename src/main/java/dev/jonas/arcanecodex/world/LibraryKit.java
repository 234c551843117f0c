package dev.jonas.arcanecodex.world;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.network.Filterable;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.WritableBookContent;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.LecternBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/**
 * A level-relative building context for the great library: the kit used to stand masonry
 * (walls with footings and buttresses, windows, doorways) and to furnish the interior (tables,
 * desks, shelves, lecterns, candles, lights, rugs). All coordinates are local to {@code base}
 * (x east, z south, y up) and every write is clipped to the bounding box.
 */
public final class LibraryKit {
    private final WorldGenLevel level;
    private final BoundingBox box;
    private final BlockPos base;
    /**
     * Packed local coordinates (BlockPos.asLong of x, y, z relative to base), not world positions;
     * isReserved must pack the same way.
     */
    private final Set<Long> clear = new HashSet<>();
    /**
     * Each entry is {x, y, z, radius} in local coordinates, appended by damageAt and never
     * removed.
     */
    private final List<int[]> damage = new ArrayList<>();

    /** Declares a collapsed/breached zone: soft falloff, on top of the noise-derived damage. */
    public void damageAt(int x, int y, int z, int radius) {
        damage.add(new int[] {x, y, z, radius});
    }

    /**
     * Strongest falloff over all zones: 1 at a centre, falling linearly to 0 at the radius. Cells
     * beyond every radius and an empty list give 0, because worst starts at 0. Radius 4, distance
     * 2 gives 0.5.
     */
    private double damage(int x, int y, int z) {
        double worst = 0;
        for (int[] d : damage) {
            double dist = Math.sqrt((x - d[0]) * (x - d[0]) + (y - d[1]) * (y - d[1]) + (z - d[2]) * (z - d[2]));
            // A radius of 0 or below is treated as 1, so the division never hits zero.
            worst = Math.max(worst, 1.0 - dist / Math.max(1, d[3]));
        }
        return worst;
    }

    /** A masonry cell, weathered by the strongest declared damage zone around it. */
    public void masonry(int x, int y, int z) {
        set(x, y, z, LibraryStyle.wall(x, y, z, 0, damage(x, y, z)));
    }

    public LibraryKit(WorldGenLevel level, BoundingBox box, BlockPos base) {
        this.level = level;
        this.box = box;
        this.base = base;
    }

    public boolean inside(int x, int y, int z) {
        return box.isInside(base.offset(x, y, z));
    }

    /** Local surface y of a column (world-gen surface heightmap); outside the site's x/z bounds
     * it is {@link Integer#MIN_VALUE}. */
    public int surface(int x, int z) {
        // Only x and z are checked: a column counts as in the site whatever the box's y range is.
        var column = base.offset(x, 0, z);
        if (column.getX() < box.minX() || column.getX() > box.maxX()
                || column.getZ() < box.minZ() || column.getZ() > box.maxZ()) {
            // Callers must test for this sentinel before doing arithmetic with the result.
            return Integer.MIN_VALUE;
        }
        // Heightmap value converted to local y by subtracting base y.
        return level.getHeight(Heightmap.Types.WORLD_SURFACE_WG, column.getX(), column.getZ()) - base.getY();
    }

    /**
     * Reads are not clipped to the box; cells outside the site can be read.
     */
    public BlockState get(int x, int y, int z) {
        return level.getBlockState(base.offset(x, y, z));
    }

    /** Places one block; outside the site is a quiet no-op (masses over-reach the seams). */
    public void set(int x, int y, int z, BlockState state) {
        var at = base.offset(x, y, z);
        if (box.isInside(at)) {
            // UPDATE_CLIENTS only, with no neighbour update flag, so connecting blocks get their
            // connection properties from the state passed in.
            level.setBlock(at, state, Block.UPDATE_CLIENTS);
        }
    }

    /** Places furnishing that yields to structure: it never lands inside a reserved cell. */
    public void dress(int x, int y, int z, BlockState state) {
        // Only the reservation is checked here; set still clips to the box.
        if (!isReserved(x, y, z)) {
            set(x, y, z, state);
        }
    }

    /** Fills a cuboid. */
    public void fill(int x0, int y0, int z0, int x1, int y1, int z1, BlockState state) {
        // Corners may be given in either order and both ends are inclusive: (0,0,0)-(2,0,0) places
        // 3 cells.
        for (int x = Math.min(x0, x1); x <= Math.max(x0, x1); x++) {
            for (int y = Math.min(y0, y1); y <= Math.max(y0, y1); y++) {
                for (int z = Math.min(z0, z1); z <= Math.max(z0, z1); z++) {
                    set(x, y, z, state);
                }
            }
        }
    }

    /** Clears a cuboid back to air (doorways, carved chambers). */
    public void clear(int x0, int y0, int z0, int x1, int y1, int z1) {
        // Clearing does not reserve; furnishing can still land here unless reserve is also called.
        fill(x0, y0, z0, x1, y1, z1, Blocks.AIR.defaultBlockState());
    }

    /** Marks a zone clear: later furnishing passes must not place there (doorways, stairwells). */
    public void reserve(int x0, int y0, int z0, int x1, int y1, int z1) {
        // Reserving places nothing and is not clipped to the box; it only records cells for dress
        // to skip.
        for (int x = Math.min(x0, x1); x <= Math.max(x0, x1); x++) {
            for (int y = Math.min(y0, y1); y <= Math.max(y0, y1); y++) {
                for (int z = Math.min(z0, z1); z <= Math.max(z0, z1); z++) {
                    clear.add(BlockPos.asLong(x, y, z));
                }
            }
        }
    }

    public boolean isReserved(int x, int y, int z) {
        return clear.contains(BlockPos.asLong(x, y, z));
    }

    // === structure ===

    /**
     * A structural wall two cells thick, at {@code fixed} and {@code fixed + inward}. With
     * {@code outside}, the face at {@code fixed - inward} gets a footing and trim slab near the
     * ground, a parapet slab above {@code y1}, a pilaster every fifth column with a trim band, and
     * a second, lower buttress step every tenth column.
     */
    public void wall(boolean alongX, int fixed, int inward, int from, int to, int y0, int y1, boolean outside) {
        // The structural core: two cells of noise masonry.
        for (int u = from; u <= to; u++) {
            // The core spans y0..y1 inclusive, at fixed and fixed + inward; inward is the step
            // toward the interior.
            for (int y = y0; y <= y1; y++) {
                for (int t = 0; t < 2; t++) {
                    int w = fixed + inward * t;
                    if (alongX) masonry(u, y, w); else masonry(w, y, u);
                }
            }
        }
        // Inner walls get only the core, with no face, footing or trim.
        if (!outside) return;

        // The face outside, per column.
        int out = fixed - inward;
        // The direction away from the interior. Face stairs use its opposite, so they face the
        // wall.
        Direction away = alongX ? (inward > 0 ? Direction.NORTH : Direction.SOUTH)
                : (inward > 0 ? Direction.WEST : Direction.EAST);
        for (int u = from; u <= to; u++) {
            // Base spread and a trim slab a course above ground.
            if (y0 <= 1) {
                // Footings at local y 0 and 1 whatever y0 is, so only walls starting at ground get
                // them. Noise is keyed on real (x, z), so the pattern does not depend on wall
                // orientation.
                at(alongX, u, 0, out, LibraryStyle.footing(alongX ? u : out, 0, alongX ? out : u));
                at(alongX, u, 1, out, LibraryStyle.trimSlab(false));
            }
            // Parapet band under the roofline.
            at(alongX, u, y1 + 1, out, LibraryStyle.trimSlab(false));

            // Trim band height: low on ground-floor walls, mid-height otherwise. Every fifth column
            // is a pilaster; the columns between carry a hanging stair course at the band.
            int band = y0 <= 8 ? Math.min(8, y1 - 2) : (y0 + y1) / 2;
            // Bays are counted from 'from', so pilasters stand at from, from+5, ...; 'to' is a bay
            // only when the span allows it.
            boolean bay = (u - from) % 5 == 0;
            if (bay) {
                // The pilaster shaft stops at y1 - 2, leaving y1 - 1 for its capping stair.
                for (int y = Math.max(1, y0); y < y1 - 1; y++) masonryAt(alongX, u, y, out);
                // Runs after the shaft loop so the trim block replaces the shaft cell at the band
                // height.
                if (band >= y0) at(alongX, u, band, out, LibraryStyle.trim());
                at(alongX, u, y1 - 1, out, LibraryStyle.trimStair(away.getOpposite(), false));
                // Every second pilaster gets a lower buttress step further out.
                if ((u - from) % 10 == 0) {
                    int out2 = out - inward;
                    int low = Math.max(1, y0);
                    // The step is at least two courses tall: low = 1, y1 = 14 gives top2 = max(3,
                    // 7) = 7.
                    int top2 = Math.max(low + 2, (low + y1) / 2);
                    for (int y = low; y < top2; y++) masonryAt(alongX, u, y, out2);
                    at(alongX, u, top2, out2, LibraryStyle.trimStair(away.getOpposite(), false));
                    if (y0 <= 1) at(alongX, u, 0, out2, LibraryStyle.footing(alongX ? u : out2, 0, alongX ? out2 : u));
                }
            } else if (band >= y0 && band < y1) {
                // band < y1 keeps the hanging stair course below the parapet slab.
                at(alongX, u, band, out, LibraryStyle.trimStair(away.getOpposite(), true));
            }
        }
    }

    private void masonryAt(boolean alongX, int u, int y, int w) {
        if (alongX) masonry(u, y, w); else masonry(w, y, u);
    }

    private void at(boolean alongX, int u, int y, int w, BlockState state) {
        if (alongX) set(u, y, w, state); else set(w, y, u, state);
    }

    /** A {@code width × height} window: panes set one cell inward (or shattered panes and bars
     * when {@code broken}), trimmed at sill and head. */
    public void window(boolean alongX, int fixed, int inward, int u, int y0, int width, int height, boolean broken) {
        // Points the same way as inward, e.g. SOUTH for a wall along x whose interior lies south.
        Direction face = alongX ? (inward > 0 ? Direction.SOUTH : Direction.NORTH) : (inward > 0 ? Direction.EAST : Direction.WEST);
        for (int du = 0; du < width; du++) {
            for (int y = y0; y < y0 + height; y++) {
                // The reveal, then the pane set a step inward.
                at(alongX, u + du, y, fixed, Blocks.AIR.defaultBlockState());
                // Its own salt keeps the breakage pattern independent of the masonry noise.
                double n = LibraryStyle.noise(u + du, y, fixed, 45802L);
                // Broken windows: about 30% open, 35% bars, the rest glass.
                BlockState pane = !broken ? LibraryStyle.glass(alongX)
                        : (n < 0.3 ? Blocks.AIR.defaultBlockState()
                        : (n < 0.65 ? LibraryStyle.bars(alongX) : LibraryStyle.glass(alongX)));
                at(alongX, u + du, y, fixed + inward, pane);
            }
            // Stone crowns above the panes.
            at(alongX, u + du, y0 + height, fixed, LibraryStyle.trim());
        }
        // Sill and head courses on the outer face.
        for (int du = -1; du <= width; du++) {
            // Sill and head run one cell past each side, on the face outside the core; the crown
            // at y0 + height sits between them.
            at(alongX, u + du, y0 - 1, fixed - inward, LibraryStyle.trimStair(face, true));
            at(alongX, u + du, y0 + height + 1, fixed - inward, LibraryStyle.trimSlab(false));
        }
        // Jamb voussoirs lean the aperture inward as it rises.
        at(alongX, u, y0 + height - 1, fixed, LibraryStyle.trimStair(sideFacing(alongX, true), true));
        at(alongX, u + width - 1, y0 + height - 1, fixed, LibraryStyle.trimStair(sideFacing(alongX, false), true));
    }

    /**
     * A carved doorway {@code width × height} through {@code thickness} wall cells, under a trim
     * lintel with corner stairs. The opening and two cells either side of the wall are reserved
     * so furnishing never lands in the passage.
     */
    public void doorway(boolean alongX, int fixed, int inward, int u, int y0, int width, int height, int thickness) {
        // Clear the opening through the wall and reserve it plus two cells beyond each face.
        for (int t = -2; t < thickness + 2; t++) {
            // t runs -2..thickness+1: only 0..thickness-1 is carved, but all thickness + 4 layers
            // are reserved.
            int w = fixed + inward * t;
            for (int du = 0; du < width; du++) {
                for (int y = y0; y < y0 + height; y++) {
                    if (t >= 0 && t < thickness) {
                        at(alongX, u + du, y, w, Blocks.AIR.defaultBlockState());
                    }
                    // Reserved cells are skipped by dress() later.
                    if (alongX) reserve(u + du, y, w, u + du, y, w);
                    else reserve(w, y, u + du, w, y, u + du);
                }
            }
        }
        for (int t = 0; t < thickness; t++) {
            int w = fixed + inward * t;
            for (int du = 0; du < width; du++) {
                // The lintel sits one above the opening, in the carved layers only.
                at(alongX, u + du, y0 + height, w, LibraryStyle.trim()); // lintel
            }
            // Springing voussoirs lean the arch inward as it rises.
            at(alongX, u, y0 + height - 1, w, LibraryStyle.trimStair(sideFacing(alongX, true), true));
            at(alongX, u + width - 1, y0 + height - 1, w, LibraryStyle.trimStair(sideFacing(alongX, false), true));
        }
    }

    /**
     * The start side faces the +axis (EAST or SOUTH) and the end side the -axis, so the pair
     * mirror each other.
     */
    private static Direction sideFacing(boolean alongX, boolean start) {
        if (alongX) return start ? Direction.EAST : Direction.WEST;
        return start ? Direction.SOUTH : Direction.NORTH;
    }

    // === furnishing ===

    /**
     * A reading table: dark oak slabs with fence posts at the ends, chairs each side on alternate
     * places, and a candle or a chiseled bookshelf on some places. Everything yields to
     * reservations.
     */
    public void table(int x, int y, int z, boolean alongZ, int length) {
        for (int d = 0; d < length; d++) {
            int tx = alongZ ? x : x + d;
            int tz = alongZ ? z + d : z;
            // Upper-half slabs. The ends are replaced by fence legs just below.
            dress(tx, y, tz, LibraryStyle.timberSlab(true));
        }
        // Legs at both ends.
        int end = length - 1;
        dress(x, y, z, LibraryStyle.post(false, false, false, false));
        dress(alongZ ? x : x + end, y, alongZ ? z + end : z, LibraryStyle.post(false, false, false, false));
        for (int d = 0; d < length; d++) {
            int tx = alongZ ? x : x + d;
            int tz = alongZ ? z + d : z;
            if (d != 0 && d != end) {
                dress(tx, y, tz, LibraryStyle.timberSlab(true));
            }
            // Per place: below 0.25 candles (except on the end legs), 0.25 to 0.4 a chiseled
            // bookshelf on the top, otherwise nothing.
            double n = LibraryStyle.noise(tx, y, tz, 502558L);
            if (n < 0.25) {
                if (d != 0 && d != end) candlesOn(tx, y + 1, tz);
            } else if (n < 0.4) {
                dress(tx, y + 1, tz, Blocks.CHISELED_BOOKSHELF.defaultBlockState()
                        .setValue(BlockStateProperties.HORIZONTAL_FACING, alongZ ? Direction.EAST : Direction.SOUTH));
            }
            // Chairs: dark oak stairs on alternate places, one each side.
            if (d % 2 == 1) {
                if (alongZ) {
                    dress(x - 1, y, tz, LibraryStyle.timberStair(Direction.WEST, false));
                    dress(x + 1, y, tz, LibraryStyle.timberStair(Direction.EAST, false));
                } else {
                    dress(tx, y, z - 1, LibraryStyle.timberStair(Direction.NORTH, false));
                    dress(tx, y, z + 1, LibraryStyle.timberStair(Direction.SOUTH, false));
                }
            }
        }
    }

    /** A small reading desk: one slab top, a candle, a chair one step in the facing direction. */
    public void desk(int x, int y, int z, Direction facing) {
        dress(x, y, z, LibraryStyle.timberSlab(true));
        candlesOn(x, y + 1, z);
        int sx = x + facing.getStepX();
        int sz = z + facing.getStepZ();
        // The chair stands one step in the facing direction and is turned to that direction.
        dress(sx, y, sz, LibraryStyle.timberStair(facing, false));
    }

    /**
     * A shelving run: {@code height} cases of bookshelves (by noise the odd scroll shelf or
     * chiseled bookshelf) between stripped-log end posts, under a timber slab cap. Yields to
     * reservations so no case stands in a doorway.
     */
    public void shelves(int x, int y, int z, boolean alongZ, int length, int height, BlockState scrollShelf, Direction face) {
        // Directional shelves are turned to the given face.
        BlockState scrolls = scrollShelf.hasProperty(BlockStateProperties.HORIZONTAL_FACING)
                ? scrollShelf.setValue(BlockStateProperties.HORIZONTAL_FACING, face) : scrollShelf;
        BlockState chiseled = Blocks.CHISELED_BOOKSHELF.defaultBlockState()
                .setValue(BlockStateProperties.HORIZONTAL_FACING, face);
        for (int d = 0; d < length; d++) {
            int sx = alongZ ? x : x + d;
            int sz = alongZ ? z + d : z;
            // Posts at both ends of the run.
            boolean end = d == 0 || d == length - 1;
            for (int h = 0; h < height; h++) {
                if (end) {
                    dress(sx, y + h, sz, LibraryStyle.post());
                    continue;
                }
                double n = LibraryStyle.noise(sx, y + h, sz, 24095L);
                // Cases: below 0.2 scroll shelf, 0.2 to 0.35 chiseled, otherwise plain bookshelf.
                dress(sx, y + h, sz, n < 0.2 ? scrolls : n < 0.35 ? chiseled : Blocks.BOOKSHELF.defaultBlockState());
            }
            // Bottom-half cap over every place, posts included. candlesOn leaves dark oak slabs in
            // place as supports.
            dress(sx, y + height, sz, LibraryStyle.timberSlab(false));
        }
    }

    /** A reading stand: a lectern holding one of the notes, picked by position. */
    public void lectern(int x, int y, int z, Direction facing) {
        dress(x, y, z, Blocks.LECTERN.defaultBlockState()
                .setValue(BlockStateProperties.HORIZONTAL_FACING, facing)
                .setValue(BlockStateProperties.HAS_BOOK, true));
        var at = base.offset(x, y, z);
        // The book is given only if the cell holds a lectern block entity; if dress skipped a
        // reserved cell, this happens only when a lectern already stands there.
        if (box.isInside(at) && level.getBlockEntity(at) instanceof LecternBlockEntity lectern) {
            lectern.setBook(notes(x, y, z));
        }
    }

    private static final String[][] NOTES = {
            {"Shelf-mark ledger, west stacks.\n\nThree folios missing since the last count. The bindings were cut, not torn.",
             "Whoever takes them reads them first. The pages come back blank, if they come back."},
            {"Rule of the reading room:\n\nNo scroll leaves the hall unread. No reader leaves the hall unwatched.",
             "The watchers have stopped asking who is reading. They only take the page."},
            {"Vault inventory, partial.\n\nThe Librarian keeps the rest. It does not give them back and it does not sleep.",
             "If the crown opens, do not stand where it can see you."},
            {"Binder's note.\n\nInk for the ledgers is to be drawn from the stores below. Do not go down alone.",
             "The paper in the lower cells moves when no one is there."},
    };

    private static ItemStack notes(int x, int y, int z) {
        // floorMod keeps the index in range for negative coordinates: (1, 2, 3) gives 86 mod 4 =
        // 2.
        String[] pages = NOTES[Math.floorMod(x * 31 + y * 17 + z * 7, NOTES.length)];
        var book = new ItemStack(Items.WRITABLE_BOOK);
        // Each page is stored as pass-through text with no filtered variant.
        book.set(DataComponents.WRITABLE_BOOK_CONTENT, new WritableBookContent(
                Arrays.stream(pages).map(Filterable::passThrough).toList()));
        return book;
    }

    /** Ivy running down: up to {@code length} cells, stopping outside the site, at a non-air cell
     * or where there is only air behind. */
    public void vine(int x, int y, int z, Direction towardWall, int length) {
        for (int i = 0; i < length; i++) {
            int yy = y - i;
            // The first failing cell ends the whole run. The backing check reads through get, so
            // backing outside the box still counts.
            if (!inside(x, yy, z) || !get(x, yy, z).isAir()
                    || get(x + towardWall.getStepX(), yy, z + towardWall.getStepZ()).isAir()) return;
            // A reserved cell is skipped but the run continues below it.
            dress(x, yy, z, LibraryStyle.vine(towardWall));
        }
    }

    /** Candles on a support: when the block below is neither sturdy nor a dark oak slab, a stone
     * slab is laid there first. */
    public void candlesOn(int x, int y, int z) {
        // Checked first, so a reserved cell gets neither candles nor a support slab.
        if (isReserved(x, y, z)) return;
        BlockPos under = base.offset(x, y - 1, z);
        // Dark oak slabs are exempt, so shelf caps and tabletops stay instead of being replaced by
        // stone.
        if (box.isInside(under) && !level.getBlockState(under).isFaceSturdy(level, under, Direction.UP)
                && !level.getBlockState(under).is(Blocks.DARK_OAK_SLAB)) {
            dress(x, y - 1, z, LibraryStyle.trimSlab(false));
        }
        dress(x, y, z, LibraryStyle.candles(x, y, z));
    }

    /**
     * A hanging lantern on a chain, dropping {@code drop} cells from the ceiling at (x, ceilingY, z),
     * with four shorter pendants two cells out on each axis.
     */
    public void chandelier(int x, int ceilingY, int z, int drop, boolean soul) {
        // Main drop.
        for (int i = 1; i <= drop; i++) {
            set(x, ceilingY - i, z, LibraryStyle.chain());
        }
        // Placed with set, so chandeliers ignore reservations.
        BlockState lamp = soul ? LibraryStyle.soulLantern(true) : LibraryStyle.lantern(true);
        set(x, ceilingY - drop - 1, z, lamp);
        // Short pendants around the main drop.
        for (int d : new int[] {-2, 2}) {
            set(x + d, ceilingY - drop + 1, z, LibraryStyle.chain());
            set(x + d, ceilingY - drop, z, lamp);
            set(x, ceilingY - drop + 1, z + d, LibraryStyle.chain());
            set(x, ceilingY - drop, z + d, lamp);
        }
    }

    /**
     * A sconce: a standing lantern at (x, y, z), with a top slab below as the bracket when that
     * cell is air.
     */
    public void sconce(int x, int y, int z) {
        set(x, y, z, LibraryStyle.lantern(false));
        // The lantern is placed before the check, so the bracket depends only on the cell below.
        BlockPos under = base.offset(x, y - 1, z);
        if (box.isInside(under) && level.getBlockState(under).isAir()) {
            set(x, y - 1, z, LibraryStyle.trimSlab(true));
        }
    }

    /** A rug over a floor area; only fills air cells (never over furnishing). */
    public void rug(int x0, int z0, int x1, int z1, int y, boolean runner) {
        BlockState cloth = runner ? LibraryStyle.runner() : LibraryStyle.rug();
        for (int x = Math.min(x0, x1); x <= Math.max(x0, x1); x++) {
            for (int z = Math.min(z0, z1); z <= Math.max(z0, z1); z++) {
                // Only air is covered. Reservations are not consulted, so reserved passages get
                // carpet too.
                if (get(x, y, z).isAir()) {
                    set(x, y, z, cloth);
                }
            }
        }
    }
}
