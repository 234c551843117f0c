/*
 * Builds a ring-shaped cultist camp as one structure piece: a graded disc of radius 36 with a
 * sunken paved clearing at its center, four work zones on the axes, blood trenches running inward
 * from them, watch towers on the diagonals, a stake palisade and a gatehouse. plan() derives the
 * whole layout from a seed taken from the bounding box, so each postProcess call rebuilds the same
 * plan and writes only inside the box it is given. postProcess builds in a fixed order, terrain
 * first and palisade last, with later stages overwriting earlier ones. Static helpers expose the
 * same trench cells and cultist posts.
 */
package dev.jonas.arcanecodex.world;

import dev.jonas.arcanecodex.ArcaneCodex;
import dev.jonas.arcanecodex.block.CovenTrenchBlock;
import dev.jonas.arcanecodex.block.SummoningBasinBlockEntity;
import dev.jonas.arcanecodex.coven.CultistKind;
import dev.jonas.arcanecodex.registry.ACBlocks;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.network.Filterable;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.RandomizableContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.WrittenBookContent;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.LecternBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DripstoneThickness;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.storage.loot.LootTable;

import org.jetbrains.annotations.NotNull;

public class CovenCampPiece extends StructurePiece {
    /**
     * Horizontal reach of the graded ground; the bounding box adds MARGIN on each side, so it
     * spans 2 * (36 + 2) + 1 = 77 columns per axis.
     */
    public static final int RADIUS = 36;

    private static final int FLAT        = 30;      // fully graded radius
    private static final int CLEARING    = 11;      // radius of the paved clearing
    private static final int MARGIN      = 2;
    /**
     * DEPTH and HEIGHT set how far the box reaches below and above the center; center() subtracts
     * DEPTH from minY again, so it must stay in step with the constructor.
     */
    private static final int DEPTH       = 8;
    private static final int HEIGHT      = 16;
    private static final int ZONE_DISTANCE = 20;    // center to each work zone
    private static final int POST_DISTANCE = 31;
    /**
     * Equals ZONE_DISTANCE plus 8, which puts the gate at barracks u = -8 on the palisade ring;
     * the watch posts land at (±20, ±20) after rounding 28 times cos 45°.
     */
    private static final double RING     = 28.0;    // palisade and watch post ring

    /**
     * Loot tables attached to the tent chests and the pavilion chest through chest().
     */
    private static final ResourceKey<LootTable> TENT_LOOT =
            ResourceKey.create(Registries.LOOT_TABLE, ArcaneCodex.id("chests/coven_tent"));
    private static final ResourceKey<LootTable> PAVILION_LOOT =
            ResourceKey.create(Registries.LOOT_TABLE, ArcaneCodex.id("chests/coven_pavilion"));

    private enum Kind { TENTS, PITS, BLOODWORKS, PAVILION }

    /** A work zone up on the ring. {@code (ux,uz)} points from the zone toward the
     *  basin; the zone's own axes are that vector and its perpendicular. */
    private record Zone(Kind kind, int ax, int az, int ux, int uz) {
        /**
         * Maps zone coordinates to camp coordinates: a counts steps along (ux,uz) toward the
         * basin, b counts steps along the perpendicular (-uz,ux). For a zone at (20,0) with u =
         * (-1,0), x(5,3) = 20 - 5 = 15 and z(5,3) = -3.
         */
        int x(int a, int b)  { return ax + ux * a - uz * b; }
        int z(int a, int b)  { return az + uz * a + ux * b; }
        /** Horizontal direction from this zone back to the basin. */
        Direction towardBasin() { return Direction.getNearest(ux, 0.0F, uz); }
        /**
         * Direction of increasing b, the same perpendicular that x and z use; for u = (-1,0) that
         * is (0,-1), north.
         */
        Direction alongV()      { return Direction.getNearest(-uz, 0.0F, ux); }
    }

    /**
     * Everything derived from the seed: zones in barracks-first order, watch tower centers, trench
     * cells as keys from key(), cultist posts, and the rotation angle the ring features share.
     */
    private record Plan(List<Zone> zones, List<int[]> watchPosts, Set<Long> trench,
                        List<SummoningBasinBlockEntity.Post> posts, double spin) {}

    /**
     * Only the box is kept; center() and seed() recover everything from it, so a piece built at
     * the same center always gets the same plan.
     */
    public CovenCampPiece(BlockPos center) {
        super(ACStructures.COVEN_CAMP_PIECE.get(), 0, new BoundingBox(
                center.getX() - RADIUS - MARGIN, center.getY() - DEPTH,
                center.getZ() - RADIUS - MARGIN, center.getX() + RADIUS + MARGIN, center.getY() + HEIGHT,
                center.getZ() + RADIUS + MARGIN));
    }

    /**
     * The base class reads the bounding box back from the tag, which is all that plan() needs.
     */
    public CovenCampPiece(CompoundTag tag) { super(ACStructures.COVEN_CAMP_PIECE.get(), tag); }

    /**
     * Nothing extra is written: every layout value is recomputed from the box.
     */
    @Override
    protected void addAdditionalSaveData(@NotNull StructurePieceSerializationContext context, @NotNull CompoundTag tag) {}

    /**
     * Inverse of the constructor's box math; a piece built at (100, 64, -40) has minX 62, minY 56
     * and minZ -78, which give back (100, 64, -40).
     */
    private BlockPos center() {
        return new BlockPos(boundingBox.minX() + RADIUS + MARGIN, boundingBox.minY() + DEPTH,
                boundingBox.minZ() + RADIUS + MARGIN);
    }

    /**
     * Seed from the box corner, so every chunk of one camp gets the same value; the long products
     * may wrap on overflow, which still yields a fixed result.
     */
    private long seed() {
        return boundingBox.minX() * 341873128712L + boundingBox.minZ() * 132897987541L + 725005L;
    }

    /**
     * Samples LibraryStyle.noise at height 0; the salt separates the uses (floor, tiles, pits,
     * stakes) so they do not share one pattern.
     */
    private double noise(int x, int z, long salt) {
        return LibraryStyle.noise(x, 0, z, seed() ^ salt);
    }

    // ---- the plan ----

    private Plan plan() {
        int quarter = (int) Math.floorMod(seed(), 4L);                 // where the barracks faces
        // Each row is an outward step from the center; zone i takes row (i + quarter) % 4, so with
        // quarter 1 the tents sit east, the pits south, the bloodworks west and the pavilion
        // north.
        int[][] outward = {{0, -1}, {1, 0}, {0, 1}, {-1, 0}};          // N E S W
        Kind[] kinds = {Kind.TENTS, Kind.PITS, Kind.BLOODWORKS, Kind.PAVILION};
        List<Zone> zones = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            int[] d = outward[(i + quarter) % 4];
            // The anchor sits ZONE_DISTANCE out and u is the reversed step, so a zone anchored at
            // (0,-20) gets u = (0,1), pointing back to the center.
            zones.add(new Zone(kinds[i], d[0] * ZONE_DISTANCE, d[1] * ZONE_DISTANCE, -d[0], -d[1]));
        }
        // Quarter turns matching the zone rotation; clearing() offsets its lantern and candle
        // angles from it.
        double spin = quarter * Math.PI / 2.0;
        List<int[]> watchPosts = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            // Diagonal angles: with spin 0 the first post is at round(28 times cos 45°) =
            // round(19.80) = 20, giving (20,20), then (-20,20), (-20,-20) and (20,-20).
            double angle = spin + Math.PI / 4 + i * (Math.PI / 2);
            watchPosts.add(new int[]{(int) Math.round(Math.cos(angle) * RING),
                    (int) Math.round(Math.sin(angle) * RING)});
        }
        // Each trench ends at -2u, two blocks from the center on its zone's side, so the four
        // lines stop short of meeting; a tents zone at (20,0) with u = (-1,0) runs from (20,0) to
        // (2,0).
        Set<Long> trench = new HashSet<>();
        for (Zone zone : zones) {                                      // a trench to the basin's edge
            int start = zone.kind() == Kind.BLOODWORKS ? -3 : 0;       // bloodworks start farther out
            // With start -3 the bloodworks line begins at zone u = -3, which is the gap cell of
            // the cistern that bloodworks() opens toward the basin.
            line(trench, zone.x(start, 0), zone.z(start, 0), zone.ux() * -2, zone.uz() * -2);
        }
        // posts() needs the finished zones and watch posts, so it is called last.
        return new Plan(zones, watchPosts, trench, posts(zones, watchPosts), spin);
    }

    /**
     * Rasterises the segment into packed cells, both endpoints included. The lines plan() passes
     * keep one coordinate at 0 at both ends, so there they run straight along an axis.
     */
    private static void line(Set<Long> cells, double ax, double az, double bx, double bz) {
        // Two samples per block of length keep rounding from skipping cells; a segment of length
        // 18 gets 36 steps and 37 samples.
        int steps = (int) Math.ceil(Math.hypot(bx - ax, bz - az) * 2.0); // half-block steps
        // MIN_VALUE marks that no previous cell exists yet, so the first sample never triggers the
        // corner check.
        int px = Integer.MIN_VALUE, pz = 0;
        for (int i = 0; i <= steps; i++) {
            // A zero-length segment would divide by zero, so it samples just the start.
            double t = steps == 0 ? 0 : (double) i / steps;
            int x = (int) Math.round(Mth.lerp(t, ax, bx));
            int z = (int) Math.round(Mth.lerp(t, az, bz));
            if (px != Integer.MIN_VALUE && x != px && z != pz) {       // no diagonal squeezes
                // When a step moves on both axes, one corner cell is added so the path stays
                // edge-connected; the corner nearer the camp center is chosen.
                boolean xFirst = Math.hypot(x, pz) < Math.hypot(px, z);
                cells.add(xFirst ? key(x, pz) : key(px, z));
            }
            cells.add(key(x, z));
            px = x;
            pz = z;
        }
    }

    /**
     * Packs x into the high 32 bits and z into the low 32; the mask stops a negative z from
     * sign-extending over x. key(-1, 2) is 0xFFFFFFFF00000002.
     */
    private static long key(int x, int z) {
        return (long) x << 32 | (z & 0xFFFFFFFFL);
    }

    /**
     * True if any trench cell lies in the square of side 2 * reach + 1 around (x,z); reach 0 tests
     * only the cell itself.
     */
    private static boolean nearTrench(Plan plan, int x, int z, int reach) {
        for (int dx = -reach; dx <= reach; dx++)
            for (int dz = -reach; dz <= reach; dz++)
                if (plan.trench().contains(key(x + dx, z + dz))) return true;
        return false;
    }

    /**
     * Lists cultist posts in camp coordinates: one acolyte inward of each watch tower, then a
     * fixed set per zone placed through the zone's axes, so the layout turns with the zone.
     */
    private static List<SummoningBasinBlockEntity.Post> posts(List<Zone> zones, List<int[]> watchPosts) {
        List<SummoningBasinBlockEntity.Post> posts = new ArrayList<>();
        for (int[] post : watchPosts) {
            // Scales the tower center to 0.8 of its distance: (20,20) becomes (16,16), inside the
            // palisade.
            posts.add(post((int) Math.round(post[0] * 0.8), 0, (int) Math.round(post[1] * 0.8),
                    CultistKind.ACOLYTE));
        }
        for (Zone zone : zones) {
            switch (zone.kind()) {
                case TENTS -> {
                    for (int[] uv : new int[][]{{-6, -1}, {0, -2}, {6, -2}, {-2, 2}, {2, 2}})
                        posts.add(post(zone.x(uv[0], uv[1]), 0, zone.z(uv[0], uv[1]), CultistKind.ACOLYTE));
                    posts.add(post(zone.x(-7, 0), 0, zone.z(-7, 0), CultistKind.ZEALOT));
                }
                case PITS -> {
                    posts.add(post(zone.x(3, -6), 0, zone.z(3, -6), CultistKind.BLOOD_MAGE));
                    posts.add(post(zone.x(2, 6), 0, zone.z(2, 6), CultistKind.BLOOD_MAGE));
                    posts.add(post(zone.x(-4, 0), 0, zone.z(-4, 0), CultistKind.BLOODBINDER));
                    posts.add(post(zone.x(3, 2), 0, zone.z(3, 2), CultistKind.ACOLYTE));
                    posts.add(post(zone.x(-3, -2), 0, zone.z(-3, -2), CultistKind.ACOLYTE));
                }
                case BLOODWORKS -> {
                    posts.add(post(zone.x(3, -3), 0, zone.z(3, -3), CultistKind.BLOOD_MAGE));
                    posts.add(post(zone.x(3, 3), 0, zone.z(3, 3), CultistKind.BLOOD_MAGE));
                    posts.add(post(zone.x(-5, -4), 0, zone.z(-5, -4), CultistKind.BLOOD_MAGE));
                    posts.add(post(zone.x(-2, 3), 0, zone.z(-2, 3), CultistKind.BLOODBINDER));
                    posts.add(post(zone.x(2, 0), 0, zone.z(2, 0), CultistKind.ZEALOT));
                }
                case PAVILION -> {                                       // the platform rises 1 above camp
                    posts.add(post(zone.x(-6, 0), 1, zone.z(-6, 0), CultistKind.ZEALOT));
                    posts.add(post(zone.x(0, -2), 0, zone.z(0, -2), CultistKind.ACOLYTE));
                    posts.add(post(zone.x(0, 2), 0, zone.z(0, 2), CultistKind.ACOLYTE));
                    posts.add(post(zone.x(-8, 2), 1, zone.z(-8, 2), CultistKind.PRISONER));
                }
            }
        }
        return posts;
    }

    /**
     * Adds 1 to the given height, so a post given y 0 is stored at y 1 relative to the center.
     */
    private static SummoningBasinBlockEntity.Post post(int x, int y, int z, CultistKind kind) {
        return new SummoningBasinBlockEntity.Post(new BlockPos(x, y + 1, z), kind);
    }

    // ---- building ----

    private static final class Site {
        /**
         * Bundles the level and this call's write box with the camp center; every x, y, z passed
         * to Site is an offset from origin.
         */
        final WorldGenLevel level;
        /**
         * The box passed to postProcess for this call; set() drops anything outside it.
         */
        final BoundingBox box;
        final BlockPos origin;

        Site(WorldGenLevel level, BoundingBox box, BlockPos origin) {
            this.level = level;
            this.box = box;
            this.origin = origin;
        }

        BlockPos world(int x, int y, int z) { return origin.offset(x, y, z); }
        /**
         * in() checks the full position and guards block-entity setup; columnIn() ignores y so
         * flatten() can skip whole columns that lie outside the box.
         */
        boolean in(int x, int y, int z) { return box.isInside(world(x, y, z)); }
        boolean columnIn(int x, int z) {
            int wx = origin.getX() + x, wz = origin.getZ() + z;
            return wx >= box.minX() && wx <= box.maxX() && wz >= box.minZ() && wz <= box.maxZ();
        }
        void set(int x, int y, int z, BlockState state) {
            BlockPos at = world(x, y, z);
            // Dropping writes outside the box lets each call replay the full build while touching
            // only its own area; UPDATE_CLIENTS alone sends no neighbour updates.
            if (box.isInside(at)) level.setBlock(at, state, Block.UPDATE_CLIENTS);
        }
        /**
         * Reads are not limited to the box.
         */
        BlockState get(int x, int y, int z) { return level.getBlockState(world(x, y, z)); }

        /**
         * Surface height relative to the center's y, from the worldgen surface heightmap when the
         * chunk has it primed, else WORLD_SURFACE. The heightmap value is one above the top block,
         * so terrain 5 means the top block sits at y 4.
         */
        int terrain(int x, int z) {
            int wx = origin.getX() + x, wz = origin.getZ() + z;
            Heightmap.Types type = level.getChunk(wx >> 4, wz >> 4)
                    .hasPrimedHeightmap(Heightmap.Types.WORLD_SURFACE_WG)
                    ? Heightmap.Types.WORLD_SURFACE_WG : Heightmap.Types.WORLD_SURFACE;
            return level.getHeight(type, wx, wz) - origin.getY();
        }
    }

    /**
     * The RandomSource argument is not used, so what gets placed depends only on seed() and
     * noise().
     */
    @Override
    public void postProcess(@NotNull WorldGenLevel level, @NotNull StructureManager structures,
                            @NotNull ChunkGenerator generator, @NotNull RandomSource ignored,
                            @NotNull BoundingBox box, @NotNull ChunkPos chunkPos, @NotNull BlockPos pivot) {
        Site site = new Site(level, box, center());
        // Recomputed on each call; plan() is deterministic, so every chunk sees the same layout.
        Plan plan = plan();

        flatten(site, plan);                 // ground first…
        clearing(site, plan);
        // Trench blocks replace the floor laid by flatten() and clearing(), and go down before the
        // zones that build over or beside them.
        trenches(site, plan);
        for (Zone zone : plan.zones()) {     // …then every work zone over it
            switch (zone.kind()) {
                case TENTS -> tents(site, zone);
                case PITS -> pits(site, zone);
                case BLOODWORKS -> bloodworks(site, zone);
                case PAVILION -> pavilion(site, zone);
            }
        }
        // Towers and the palisade come after the zones, so their blocks win wherever they overlap.
        watchPosts(site, plan);
        barricade(site, plan);
    }

    /** Trench cells, relative to the camp center. */
    static Set<Long> trenchCells(BlockPos center) {
        // Builds a throwaway piece only to run plan(); since plan() depends only on the box, the
        // cells match those of a camp generated at the same center.
        return new CovenCampPiece(center).plan().trench();
    }

    /** Cultist posts, relative to the camp center. */
    static List<SummoningBasinBlockEntity.Post> campPosts(BlockPos center) {
        // Same throwaway-piece route as trenchCells, returning the plan's posts.
        return new CovenCampPiece(center).plan().posts();
    }

    /**
     * Exposes key() so callers can probe the set returned by trenchCells.
     */
    static long cellKey(int x, int z) {
        return key(x, z);
    }

    // ---- terrain ----

    private void flatten(Site site, Plan plan) {
        // Grades every column within RADIUS: inside FLAT the top is y -1 with everything above
        // cleared; from FLAT to RADIUS the top ramps back toward the natural surface.
        for (int x = -RADIUS; x <= RADIUS; x++) {
            for (int z = -RADIUS; z <= RADIUS; z++) {
                double r = Math.sqrt((double) x * x + (double) z * z);
                if (r > RADIUS) continue;
                if (!site.columnIn(x, z)) continue;          // the neighbour lays its own cut
                int terrain = site.terrain(x, z);
                // Beyond FLAT the lerp runs from -1 to terrain - 1, the natural top block. At r =
                // 33 with terrain 5 the fraction is 0.5 and the top is round(1.5) = 2.
                int top = r <= FLAT ? -1 : (int) Math.round(Mth.lerp((r - FLAT) / (RADIUS - FLAT), -1.0, terrain - 1.0));
                // Keeps the top well inside the box, which spans y -8 to 16 around the center.
                top = Mth.clamp(top, -5, 10);

                // Filling stops six below the top or at the box floor, whichever is higher.
                int reachBelow = Math.max(-DEPTH, top - 6);
                // Air goes up to ten above the higher of the new top and the old surface, capped
                // at HEIGHT, so growth over a cut is removed too.
                for (int y = top + 1; y <= Math.min(HEIGHT, Math.max(top, terrain) + 10); y++)
                    site.set(x, y, z, Blocks.AIR.defaultBlockState());
                site.set(x, top, z, r <= FLAT ? floor(plan, x, z) : Blocks.GRASS_BLOCK.defaultBlockState());
                // Below the top only air, replaceable or fluid blocks are filled, two layers of
                // dirt then stone, so solid ground is kept while hollows and water under the camp
                // are filled.
                for (int y = top - 1; y >= reachBelow; y--) {
                    BlockState existing = site.get(x, y, z);
                    if (existing.isAir() || existing.canBeReplaced() || !existing.getFluidState().isEmpty())
                        site.set(x, y, z, (y >= top - 2 ? Blocks.DIRT : Blocks.STONE).defaultBlockState());
                }
            }
        }
    }

    /**
     * Floor block for a graded column inside FLAT, chosen from the layout first and noise after.
     */
    private BlockState floor(Plan plan, int x, int z) {
        double r = Math.sqrt((double) x * x + (double) z * z);
        Zone barracks = plan.zones().getFirst();
        // u and v invert Zone.x and Zone.z for the barracks, the first zone: u is the step toward
        // the center and v the sideways offset.
        int u = (x - barracks.ax()) * barracks.ux() + (z - barracks.az()) * barracks.uz();
        int v = -(x - barracks.ax()) * barracks.uz() + (z - barracks.az()) * barracks.ux();
        // The street is three blocks wide and runs from the barracks anchor out to u = -10.
        boolean street = Math.abs(v) <= 1 && u <= 0 && u >= -10;
        // Path ring where |r - 24| < 1.3, checked before the trench rim so paths cross it.
        if (Math.abs(r - 24.0) < 1.3 || street) {
            return (smooth(x, z, 0xA1, 3.0) < 0.18 ? Blocks.PACKED_MUD : Blocks.DIRT_PATH).defaultBlockState();
        }
        // Cells within one block of a trench get a patchy terracotta rim.
        if (nearTrench(plan, x, z, 1) && smooth(x, z, 0xF2, 2.5) < 0.55)
            return Blocks.BROWN_TERRACOTTA.defaultBlockState();
        // Broad patches at scale 7: soul soil above 0.7, gravel below 0.22, packed mud between.
        double n = smooth(x, z, 0xF1, 7.0);
        if (n > 0.7) return Blocks.SOUL_SOIL.defaultBlockState();
        return (n < 0.22 ? Blocks.GRAVEL : Blocks.PACKED_MUD).defaultBlockState();
    }

    /**
     * Value noise: takes the four lattice samples around (x/scale, z/scale) and blends them
     * bilinearly.
     */
    private double smooth(int x, int z, long salt, double scale) {
        double fx = x / scale, fz = z / scale;
        int x0 = Mth.floor(fx), z0 = Mth.floor(fz);
        double tx = fx - x0, tz = fz - z0;
        // Smoothstep 3t² - 2t³ flattens the blend at lattice lines; with scale 7 and x 10, t =
        // 0.43 becomes about 0.39.
        tx = tx * tx * (3 - 2 * tx);
        tz = tz * tz * (3 - 2 * tz);
        double a = noise(x0, z0, salt), b = noise(x0 + 1, z0, salt);
        double c = noise(x0, z0 + 1, salt), d = noise(x0 + 1, z0 + 1, salt);
        return Mth.lerp(tz, Mth.lerp(tx, a, b), Mth.lerp(tx, c, d));
    }

    /**
     * Sinks the center by one block: inside radius 10.5 the floor moves from y -1 to y -2 on a
     * blackstone base, and a brick kerb replaces the floor at y -1 out to radius 11.5.
     */
    private void clearing(Site site, Plan plan) {
        for (int x = -CLEARING - 1; x <= CLEARING + 1; x++) {
            for (int z = -CLEARING - 1; z <= CLEARING + 1; z++) {
                double r = Math.sqrt((double) x * x + (double) z * z);
                if (r <= CLEARING - 0.5) {
                    site.set(x, -1, z, Blocks.AIR.defaultBlockState());
                    site.set(x, -2, z, clearingTile(x, z, r));
                    site.set(x, -3, z, Blocks.POLISHED_BLACKSTONE.defaultBlockState());
                } else if (r <= CLEARING + 0.5) {
                    site.set(x, -1, z, Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState());  // kerb
                }
            }
        }
        for (int i = 0; i < 8; i++) {                            // lantern posts inside the kerb
            // Eight posts at radius 9, offset π/8 from spin; at spin 0 the first lands at
            // (round(8.31), round(3.44)) = (8,3). Any post within one block of a trench cell is
            // left out.
            double angle = plan.spin() + Math.PI / 8 + i * (Math.PI / 4);
            int px = (int) Math.round(Math.cos(angle) * (CLEARING - 2));
            int pz = (int) Math.round(Math.sin(angle) * (CLEARING - 2));
            if (!nearTrench(plan, px, pz, 1)) {
                // The bone block fills the air at y -1, standing the post on the sunken floor.
                site.set(px, -1, pz, Blocks.BONE_BLOCK.defaultBlockState());
                for (int y = 0; y <= 2; y++) site.set(px, y, pz, Blocks.DARK_OAK_LOG.defaultBlockState());
                site.set(px, 3, pz, Blocks.SOUL_LANTERN.defaultBlockState());
            }
        }
        for (int i = 0; i < 4; i++) {                            // candles between the trenches
            double angle = plan.spin() + i * (Math.PI / 2) + Math.PI / 4;
            // Radius 6.5 on the diagonals: at spin 0, round(4.60) gives (5,5); the candles stand
            // at y -1 on the sunken tiles.
            int cx = (int) Math.round(Math.cos(angle) * (CLEARING - 4.5));
            int cz = (int) Math.round(Math.sin(angle) * (CLEARING - 4.5));
            if (nearTrench(plan, cx, cz, 0)) continue;
            site.set(cx, -1, cz, Blocks.RED_CANDLE.defaultBlockState()
                    .setValue(BlockStateProperties.CANDLES, 3)
                    .setValue(BlockStateProperties.LIT, true));
        }
    }

    /**
     * Red rings at radius 4.5 and 8, an eight-armed brick star beyond radius 2 along the axes and
     * diagonals, and noise-cracked blackstone elsewhere; the rings are tested first, so they cut
     * across the star.
     */
    private BlockState clearingTile(int x, int z, double r) {
        if (Math.abs(r - (CLEARING - 6.5)) < 0.5 || Math.abs(r - (CLEARING - 3)) < 0.5)
            return Blocks.RED_NETHER_BRICKS.defaultBlockState();     // the red rings
        if (r > 2 && (x == 0 || z == 0 || Math.abs(x) == Math.abs(z)))
            return Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState();   // the star set in
        return (noise(x, z, 0xC1) < 0.12 ? Blocks.CRACKED_POLISHED_BLACKSTONE_BRICKS
                : Blocks.POLISHED_BLACKSTONE).defaultBlockState();
    }

    /**
     * Top floor y of a column: -2 in the sunken clearing, -1 elsewhere; trench blocks are laid at
     * this level.
     */
    private static int groundTop(int x, int z) {
        return Math.sqrt((double) x * x + (double) z * z) <= CLEARING - 0.5 ? -2 : -1;
    }

    /**
     * Lays one wet trench block per cell at floor height, with air above it and, outside the core,
     * a brick bed below.
     */
    private void trenches(Site site, Plan plan) {
        BlockState blood = ACBlocks.COVEN_TRENCH.get().defaultBlockState().setValue(CovenTrenchBlock.WET, true);
        for (long cell : plan.trench()) {
            // Unpacks key(): the arithmetic shift restores a signed x, and the int cast keeps the
            // low 32 bits as z.
            int x = (int) (cell >> 32), z = (int) cell;
            int y = groundTop(x, z);
            // downhill is given a test for which neighbours count: trench cells whose Chebyshev
            // distance from the center exceeds 4.
            CovenTrenchBlock.Flow flow = CovenTrenchBlock.downhill(
                    (nx, nz) -> plan.trench().contains(key(nx, nz))
                            && Math.max(Math.abs(nx), Math.abs(nz)) > CLEARING - 7, x, z);
            // The flow spills where it drops down into the sunken clearing.
            boolean spill = false;
            // A spill needs the flow's next cell to be a counted trench cell with a lower floor;
            // on an east trench that is the step from x 11 (floor -1) to x 10 (floor -2), entering
            // the clearing.
            if (flow.direction() != null) {
                int nx = x + flow.direction().getStepX(), nz = z + flow.direction().getStepZ();
                spill = plan.trench().contains(key(nx, nz))
                        && Math.max(Math.abs(nx), Math.abs(nz)) > CLEARING - 7
                        && groundTop(nx, nz) < y;
            }
            site.set(x, y, z, blood
                    .setValue(CovenTrenchBlock.FLOW, flow)
                    .setValue(CovenTrenchBlock.SPILL, spill));
            // Clears the block directly above the channel.
            site.set(x, y + 1, z, Blocks.AIR.defaultBlockState());
            // Stone bed under the channel outside the basin's core.
            if (Math.max(Math.abs(x), Math.abs(z)) >= CLEARING - 7)
                site.set(x, y - 1, z, Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState());
        }
    }

    // ---- work zones ----

    private void tents(Site site, Zone zone) {
        // Four tents, two each side of the street at v = ±5; the second and third, one on each
        // side, hold chests.
        int[][] spots = {{-3, -5}, {3, -5}, {-3, 5}, {3, 5}};
        BlockState[] canvas = {Blocks.BROWN_WOOL.defaultBlockState(), Blocks.BLACK_WOOL.defaultBlockState(),
                Blocks.GRAY_WOOL.defaultBlockState(), Blocks.BROWN_WOOL.defaultBlockState()};
        for (int i = 0; i < spots.length; i++)
            tent(site, zone, spots[i][0], spots[i][1], canvas[i], i == 1 || i == 2);

        // A campfire between two log seats laid along u, and a lectern holding ACOLYTE_NOTE facing
        // the basin.
        site.set(zone.x(-6, -2), 0, zone.z(-6, -2), Blocks.CAMPFIRE.defaultBlockState());
        BlockState seat = Blocks.STRIPPED_DARK_OAK_LOG.defaultBlockState()
                .setValue(BlockStateProperties.AXIS, zone.towardBasin().getAxis());
        site.set(zone.x(-7, -2), 0, zone.z(-7, -2), seat);
        site.set(zone.x(-5, -2), 0, zone.z(-5, -2), seat);
        lectern(site, zone.x(-7, 2), 0, zone.z(-7, 2), zone.towardBasin(), ACOLYTE_NOTE);

        // A barrel cluster at v -3 and -4 with a second barrel stacked on (6,-3), and hay at v 3
        // and 4.
        for (int[] uv : new int[][]{{6, -3}, {6, -4}, {7, -3}})
            site.set(zone.x(uv[0], uv[1]), 0, zone.z(uv[0], uv[1]), Blocks.BARREL.defaultBlockState());
        site.set(zone.x(6, -3), 1, zone.z(6, -3), Blocks.BARREL.defaultBlockState());
        for (int[] uv : new int[][]{{6, 3}, {6, 4}})
            site.set(zone.x(uv[0], uv[1]), 0, zone.z(uv[0], uv[1]), Blocks.HAY_BLOCK.defaultBlockState());

        // The skull pikes at the street's outer end face away from the basin.
        for (int v : new int[]{-2, 2})
            site.set(zone.x(-10, v), 0, zone.z(-10, v), ACBlocks.SKULL_PIKE.get().defaultBlockState()
                    .setValue(HorizontalDirectionalBlock.FACING, zone.towardBasin().getOpposite()));
    }

    /** A tent with its ridge along v, open at the end facing the street and closed
     *  at the back; the roof slopes run along u. */
    private void tent(Site site, Zone zone, int u0, int v0, BlockState canvas, boolean chest) {
        // open is the b offset of the end facing the street: a tent at v0 = -5 opens at b = 2 (v =
        // -3) and its back wall stands at b = -2 (v = -7).
        int open = v0 < 0 ? 2 : -2;
        BlockState ridge = Blocks.STRIPPED_DARK_OAK_LOG.defaultBlockState()
                .setValue(BlockStateProperties.AXIS, zone.alongV().getAxis());
        // The shell spans a and b from -3 to 3; |a| picks the roof layer and |b| ≤ 2 is the
        // covered length.
        for (int b = -3; b <= 3; b++) {
            for (int a = -3; a <= 3; a++) {
                int x = zone.x(u0 + a, v0 + b), z = zone.z(u0 + a, v0 + b);
                int across = Math.abs(a); // 0 = ridge, 3 = eaves
                boolean inside = Math.abs(b) <= 2;
                if (!inside) {                              // outside the shell: just the tie-in fences
                    if (a == 0) {
                        for (int y = 0; y <= 2; y++) site.set(x, y, z, Blocks.DARK_OAK_FENCE.defaultBlockState());
                        site.set(x, 3, z, ridge);
                    }
                    continue;
                }
                if (across == 3) {                          // the eaves drop to poles at the corners
                    if (Math.abs(b) == 2) site.set(x, 0, z, Blocks.DARK_OAK_FENCE.defaultBlockState());
                    continue;
                }
                if (across == 2) {                          // walls
                    site.set(x, 0, z, canvas);
                    site.set(x, 1, z, canvas);
                } else if (across == 1) {                   // slopes
                    site.set(x, 2, z, canvas);
                    // Only the back end gets canvas under the slopes and ridge, which leaves the
                    // front end open.
                    if (b == -open) { site.set(x, 0, z, canvas); site.set(x, 1, z, canvas); } // back wall
                } else {                                    // the ridge
                    site.set(x, 3, z, ridge);
                    if (b == -open) for (int y = 0; y <= 2; y++) site.set(x, y, z, canvas);   // back wall
                }
            }
        }
        int back = -Integer.signum(open);  // one step toward the back wall
        // Inside: carpet along the a = -1 row, a barrel at the back of the a = 1 row, and a
        // lantern hanging from the ridge at y 2.
        site.set(zone.x(u0 - 1, v0 + back), 0, zone.z(u0 - 1, v0 + back), Blocks.RED_CARPET.defaultBlockState());
        site.set(zone.x(u0 - 1, v0), 0, zone.z(u0 - 1, v0), Blocks.RED_CARPET.defaultBlockState());
        site.set(zone.x(u0 + 1, v0 + back), 0, zone.z(u0 + 1, v0 + back), Blocks.BARREL.defaultBlockState());
        site.set(zone.x(u0, v0), 2, zone.z(u0, v0), Blocks.SOUL_LANTERN.defaultBlockState()
                .setValue(BlockStateProperties.HANGING, true));
        if (chest) {
            // Face the open end, toward the street.
            Direction toStreet = open > 0 ? zone.alongV() : zone.alongV().getOpposite();
            chest(site, zone.x(u0 + 1, v0), 0, zone.z(u0 + 1, v0), toStreet, TENT_LOOT);
        }
    }

    /** Two bone pits and a few scattered bone piles. */
    private void pits(Site site, Zone zone) {
        // Pit centers at v = -6 and 6, with ladders on opposite sides (ladderSide 1 and -1).
        pit(site, zone, 0, -6, 1);
        pit(site, zone, -1, 6, -1);
        for (int[] uv : new int[][]{{-6, -3}, {-5, 4}, {4, 9}, {5, -9}}) {
            // A noise sample below 0.5 gives a pile one block high; from 0.5 up to 1 it gives two.
            int height = 1 + (int) (noise(uv[0], uv[1], 0xB0) * 2);
            for (int y = 0; y < height; y++)
                site.set(zone.x(uv[0], uv[1]), y, zone.z(uv[0], uv[1]), Blocks.BONE_BLOCK.defaultBlockState());
        }
    }

    /** A 5x5 shaft with its floor five down, ladder up one side, rim fenced except
     *  at the plank bridge and the ladder. */
    private void pit(Site site, Zone zone, int u0, int v0, int ladderSide) {
        // Digs y -1 to -4 across the 5x5 shaft over a floor at y -5; flatten's floor at y -1 stays
        // only on the Chebyshev-3 ring, where the fence stands at y 0.
        for (int a = -2; a <= 2; a++) {
            for (int b = -2; b <= 2; b++) {
                int x = zone.x(u0 + a, v0 + b), z = zone.z(u0 + a, v0 + b);
                for (int y = -4; y <= -1; y++) site.set(x, y, z, Blocks.AIR.defaultBlockState());
                double n = noise(x, z, 0xB1);
                // One sample per column picks both floor and decor: bone below 0.45, soul soil
                // below 0.8, coarse dirt above, so skulls (above 0.9) appear only over coarse
                // dirt.
                site.set(x, -5, z, (n < 0.45 ? Blocks.BONE_BLOCK : n < 0.8 ? Blocks.SOUL_SOIL : Blocks.COARSE_DIRT)
                        .defaultBlockState());
                // The skull's rotation comes from the same sample; n = 0.93 gives 148 % 16 = 4.
                if (n > 0.9) site.set(x, -4, z, Blocks.SKELETON_SKULL.defaultBlockState()
                        .setValue(BlockStateProperties.ROTATION_16, (int) (n * 160) % 16));
                else if (Math.abs(a) == 2 && Math.abs(b) == 2 && n < 0.3) // old webs in the shaft's corners
                    site.set(x, -2, z, Blocks.COBWEB.defaultBlockState());
            }
        }
        for (int a = -3; a <= 3; a++)
            for (int b = -3; b <= 3; b++) {
                // Fences go only on the Chebyshev-3 ring, skipping b = 0 where the bridge ends and
                // the ladder's top at (0, 3 * ladderSide).
                if (Math.max(Math.abs(a), Math.abs(b)) != 3 || b == 0 || (a == 0 && b == 3 * ladderSide)) continue;
                site.set(zone.x(u0 + a, v0 + b), 0, zone.z(u0 + a, v0 + b), Blocks.DARK_OAK_FENCE.defaultBlockState());
            }
        // The ladder stands at b = 2 * ladderSide against the rim cell at 3 * ladderSide, so it
        // faces back into the shaft.
        Direction ladderFacing = ladderSide > 0 ? zone.alongV().getOpposite() : zone.alongV();
        for (int y = -4; y <= -1; y++)
            site.set(zone.x(u0, v0 + 2 * ladderSide), y, zone.z(u0, v0 + 2 * ladderSide),
                    Blocks.LADDER.defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, ladderFacing));
        for (int a = -3; a <= 3; a++)     // plank bridge across the shaft
            site.set(zone.x(u0 + a, v0), -1, zone.z(u0 + a, v0), Blocks.DARK_OAK_PLANKS.defaultBlockState());
    }

    private void bloodworks(Site site, Zone zone) {
        // Cisterns flank the zone at v = ±5 and sit behind it at u = -5; that last one's gap lies
        // at u = -3, the first cell of this zone's trench line, so the trench feeds into it.
        cistern(site, zone, 0, -5, false);
        cistern(site, zone, 0, 5, false);
        cistern(site, zone, -5, 0, true);     // open toward the basin
        // The cistern at v = -5 gets a canopy: fence posts on its rim at a = ±2, a slab row at y
        // 4, and a lantern on a chain over its center.
        int x0 = zone.x(0, -5), z0 = zone.z(0, -5);
        for (int a : new int[]{-2, 2})
            for (int y = 1; y <= 3; y++) site.set(zone.x(a, -5), y, zone.z(a, -5), Blocks.DARK_OAK_FENCE.defaultBlockState());
        for (int a = -2; a <= 2; a++)
            site.set(zone.x(a, -5), 4, zone.z(a, -5), Blocks.DARK_OAK_SLAB.defaultBlockState()
                    .setValue(BlockStateProperties.SLAB_TYPE, SlabType.BOTTOM));
        site.set(x0, 3, z0, Blocks.CHAIN.defaultBlockState());
        site.set(x0, 2, z0, Blocks.SOUL_LANTERN.defaultBlockState().setValue(BlockStateProperties.HANGING, true));
        // The ledger lectern stands just outside the v = 5 cistern, facing the basin.
        lectern(site, zone.x(-3, 4), 0, zone.z(-3, 4), zone.towardBasin(), BLOODWORKS_LEDGER);
    }

    /**
     * A 5x5 basin of wet trench blocks at floor level y -1 on a blackstone base at y -2, with a
     * brick rim topped by bottom slabs; these trench blocks keep the default flow state.
     */
    private void cistern(Site site, Zone zone, int u0, int v0, boolean openTowardBasin) {
        BlockState blood = ACBlocks.COVEN_TRENCH.get().defaultBlockState().setValue(CovenTrenchBlock.WET, true);
        for (int a = -2; a <= 2; a++) {
            for (int b = -2; b <= 2; b++) {
                int x = zone.x(u0 + a, v0 + b), z = zone.z(u0 + a, v0 + b);
                boolean rim = Math.abs(a) == 2 || Math.abs(b) == 2;
                // The gap is the rim cell at a = 2, b = 0 on the basin side, filled like the
                // interior.
                boolean gap = openTowardBasin && a == 2 && b == 0;
                site.set(x, -2, z, Blocks.BLACKSTONE.defaultBlockState());
                if (rim && !gap) {
                    site.set(x, -1, z, Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState());
                    site.set(x, 0, z, Blocks.POLISHED_BLACKSTONE_BRICK_SLAB.defaultBlockState()
                            .setValue(BlockStateProperties.SLAB_TYPE, SlabType.BOTTOM));
                } else {
                    site.set(x, -1, z, blood);
                    site.set(x, 0, z, Blocks.AIR.defaultBlockState());
                }
            }
        }
    }

    /** A 9x9 plank platform with four corner pillars, a stepped wool roof and
     *  hanging lights; the lectern, banners and chest sit at its far end. */
    private void pavilion(Site site, Zone zone) {
        int u0 = -6;  // the platform's center in zone coords
        // The 9x9 deck sits at y 0, one above the camp floor, which is why the pavilion's platform
        // posts in posts() use height 1; logs rise from the four corners to y 4.
        for (int a = -4; a <= 4; a++) {
            for (int b = -4; b <= 4; b++) {
                int x = zone.x(u0 + a, b), z = zone.z(u0 + a, b);
                site.set(x, 0, z, Blocks.DARK_OAK_PLANKS.defaultBlockState());
                boolean edge = Math.abs(a) == 4 || Math.abs(b) == 4;
                if (Math.abs(a) == 4 && Math.abs(b) == 4)
                    for (int y = 1; y <= 4; y++) site.set(x, y, z, Blocks.DARK_OAK_LOG.defaultBlockState());
            }
        }
        // One side opens to the camp: stair seat there, carpet the way.
        for (int b = -1; b <= 1; b++)
            site.set(zone.x(u0 + 5, b), 0, zone.z(u0 + 5, b), Blocks.DARK_OAK_STAIRS.defaultBlockState()
                    .setValue(BlockStateProperties.HORIZONTAL_FACING, zone.towardBasin().getOpposite())
                    .setValue(BlockStateProperties.HALF, Half.BOTTOM));
        // A stair row at a = 5 steps up from the basin side, and the carpet runs from a = 3 back
        // to a = -2 toward the speaking end.
        for (int a = -2; a <= 3; a++)
            site.set(zone.x(u0 + a, 0), 1, zone.z(u0 + a, 0), Blocks.RED_CARPET.defaultBlockState());
        // Stepped roof, black on the lowest and fourth tiers, red elsewhere.
        for (int k = 0; k <= 4; k++) {
            // Tier k is the square ring at Chebyshev distance 4 - k and height 5 + k, so the roof
            // steps in from a 9x9 rim at y 5 to a single block at y 9.
            BlockState cloth = (k == 0 || k == 3) ? Blocks.BLACK_WOOL.defaultBlockState() : Blocks.RED_WOOL.defaultBlockState();
            for (int a = -4 + k; a <= 4 - k; a++)
                for (int b = -4 + k; b <= 4 - k; b++)
                    if (Math.max(Math.abs(a), Math.abs(b)) == 4 - k)
                        site.set(zone.x(u0 + a, b), 5 + k, zone.z(u0 + a, b), cloth);
        }
        // A fence and lantern top the peak, while chains at y 5 to 8 hold a lantern hanging at y 4
        // under the roof.
        site.set(zone.x(u0, 0), 10, zone.z(u0, 0), Blocks.DARK_OAK_FENCE.defaultBlockState());
        site.set(zone.x(u0, 0), 11, zone.z(u0, 0), Blocks.SOUL_LANTERN.defaultBlockState());
        for (int y = 5; y <= 8; y++) site.set(zone.x(u0, 0), y, zone.z(u0, 0), Blocks.CHAIN.defaultBlockState());
        site.set(zone.x(u0, 0), 4, zone.z(u0, 0), Blocks.SOUL_LANTERN.defaultBlockState()
                .setValue(BlockStateProperties.HANGING, true));
        // Banners flank the speaking end; the lectern holds the rite.
        for (int b : new int[]{-1, 1})
            site.set(zone.x(u0 - 3, b), 4, zone.z(u0 - 3, b), ACBlocks.BLOOD_BANNER.get()
                    .defaultBlockState().setValue(HorizontalDirectionalBlock.FACING, zone.towardBasin()));
        // The lectern holding RITE and the chest face the basin from a = -3, the end opposite the
        // stairs.
        lectern(site, zone.x(u0 - 3, 0), 1, zone.z(u0 - 3, 0), zone.towardBasin(), RITE);
        chest(site, zone.x(u0 - 3, 2), 1, zone.z(u0 - 3, 2), zone.towardBasin(), PAVILION_LOOT);
        for (int b : new int[]{-2, -3, 3})    // candles along the speaking end
            site.set(zone.x(u0 - 3, b), 1, zone.z(u0 - 3, b), Blocks.RED_CANDLE.defaultBlockState()
                    .setValue(BlockStateProperties.CANDLES, 2).setValue(BlockStateProperties.LIT, true));
    }

    /** Watch towers on the ring: corner logs, braces, a deck at y7 with a fence rail
     *  above it, a slab roof and a ladder up the inner face. */
    private void watchPosts(Site site, Plan plan) {
        // Builds each tower as a 5x5 frame centered on a plan post.
        BlockState log = Blocks.DARK_OAK_LOG.defaultBlockState();
        BlockState planks = Blocks.DARK_OAK_PLANKS.defaultBlockState();
        BlockState fence = Blocks.DARK_OAK_FENCE.defaultBlockState();
        BlockState roof = Blocks.DARK_OAK_SLAB.defaultBlockState().setValue(BlockStateProperties.SLAB_TYPE, SlabType.BOTTOM);
        for (int[] post : plan.watchPosts()) {
            int px = post[0], pz = post[1];
            // Both post coordinates are ±20, so ix and iz are each ±1.
            int ix = -Integer.signum(px), iz = -Integer.signum(pz);  // steps toward the center
            for (int dx = -2; dx <= 2; dx++) {
                for (int dz = -2; dz <= 2; dz++) {
                    boolean corner = Math.abs(dx) == 2 && Math.abs(dz) == 2;
                    // Each column is cleared to y 11 first; corner logs run y 0 to 10, and the
                    // deck at y 7 and roof at y 11 are laid over all 25 cells, including the
                    // corners.
                    for (int y = 0; y <= 11; y++) site.set(px + dx, y, pz + dz, Blocks.AIR.defaultBlockState());
                    if (corner) {
                        for (int y = 0; y <= 10; y++) site.set(px + dx, y, pz + dz, log);
                    } else {
                        if (Math.abs(dx) == 2 || Math.abs(dz) == 2) {     // braced faces
                            // A face at |dx| = 2 runs north–south, so its brace log lies on the Z
                            // axis, and the other faces use X.
                            BlockState brace = Blocks.STRIPPED_DARK_OAK_LOG.defaultBlockState()
                                    .setValue(BlockStateProperties.AXIS, Math.abs(dx) == 2 ? Direction.Axis.Z : Direction.Axis.X);
                            site.set(px + dx, 2, pz + dz, brace);
                            site.set(px + dx, 8, pz + dz, fence);
                        }
                    }
                    site.set(px + dx, 7, pz + dz, planks);    // deck
                    site.set(px + dx, 11, pz + dz, roof);     // roof
                }
            }
            // Ladder on the inner face, with a gap in the rail above it.
            int lx = px + ix * 2;
            // The ladder side is the x face toward the center, cell (px + 2ix, pz); its logs up to
            // y 6 back the ladder placed one step further inward.
            for (int y = 0; y <= 6; y++) site.set(lx, y, pz, log);          // ladder backing
            site.set(lx, 8, pz, Blocks.AIR.defaultBlockState());            // gap in the rail
            // The ladder faces ix, away from its backing; for a tower at (20,20), ix = -1 and it
            // faces west.
            Direction ladderFacing = Direction.getNearest(ix, 0.0F, 0.0F);
            // Rungs reach y 7, level with the deck, beside the gap left in the rail at y 8.
            for (int y = 0; y <= 7; y++)
                site.set(lx + ix, y, pz, Blocks.LADDER.defaultBlockState()
                        .setValue(BlockStateProperties.HORIZONTAL_FACING, ladderFacing));
            site.set(px, 10, pz, Blocks.SOUL_LANTERN.defaultBlockState().setValue(BlockStateProperties.HANGING, true));
            // Banner on the outer face.
            site.set(px, 9, pz + (-iz) * 2, Blocks.AIR.defaultBlockState());
            // The banner hangs at y 6 under the deck on the z face away from the center; for
            // (20,20), iz = -1, so it sits at (20,22) facing south.
            site.set(px, 6, pz - iz * 2, ACBlocks.BLOOD_BANNER.get().defaultBlockState()
                    .setValue(HorizontalDirectionalBlock.FACING, Direction.getNearest(0.0F, 0.0F, -iz)));
        }
    }

    /** Log stakes tipped with dripstone along the ring, gapped at the gate and the
     *  watch posts, with the odd skull pike outside; then the gatehouse. */
    private void barricade(Site site, Plan plan) {
        // The palisade follows radius RING; the gate is the barracks anchor moved 8 away from the
        // center, so tents at (20,0) give a gate at (28,0).
        Zone barracks = plan.zones().getFirst();
        int gx = barracks.x(-8, 0), gz = barracks.z(-8, 0);   // the gate, at the end of the tent street
        BlockState point = Blocks.POINTED_DRIPSTONE.defaultBlockState()
                .setValue(BlockStateProperties.VERTICAL_DIRECTION, Direction.UP)
                .setValue(BlockStateProperties.DRIPSTONE_THICKNESS, DripstoneThickness.TIP);
        for (int x = -FLAT; x <= FLAT; x++) {
            for (int z = -FLAT; z <= FLAT; z++) {
                double r = Math.sqrt((double) x * x + (double) z * z);
                // Keeps cells with |r - 28| < 0.75, a band 1.5 blocks wide.
                if (Math.abs(r - RING) >= 0.75) continue;
                // Gaps: the gate and the watch posts.
                boolean gap = Math.hypot(x - gx, z - gz) < 5;
                // Also gaps the 5x5 footprint of each watch tower.
                for (int[] post : plan.watchPosts()) gap |= Math.abs(post[0] - x) <= 2 && Math.abs(post[1] - z) <= 2;
                if (gap) continue;
                // Stakes are 3 or 4 logs tall by noise, each capped with an upward dripstone tip.
                int height = 3 + (noise(x, z, 0xBA) < 0.5 ? 1 : 0);
                for (int y = 0; y < height; y++) site.set(x, y, z, Blocks.DARK_OAK_LOG.defaultBlockState());
                site.set(x, height, z, point);
                if (noise(x, z, 0xBB) > 0.95) {     // a skull pike outside some stakes
                    // The pike goes out on the same bearing at radius FLAT and faces away from the
                    // center: a stake at (28,0) has angle 0, so its pike sits at (30,0), and yaw
                    // -90 maps to east.
                    double out = Math.atan2(z, x);
                    int sx = (int) Math.round(Math.cos(out) * FLAT);
                    int sz = (int) Math.round(Math.sin(out) * FLAT);
                    site.set(sx, 0, sz, ACBlocks.SKULL_PIKE.get().defaultBlockState()
                            .setValue(HorizontalDirectionalBlock.FACING, Direction.fromYRot(Math.toDegrees(out) - 90)));
                }
            }
        }
        // The gatehouse fills the gap left around the gate.
        gatehouse(site, barracks);
    }

    /** Two plank towers with log corners either side of an open passage, joined
     *  by a lintel. */
    private void gatehouse(Site site, Zone zone) {
        // Spans a = -1 to 1 around u = -8, the gate, and b = -4 to 4: the columns with |b| ≥ 2
        // form two towers, and the middle three the passage.
        BlockState log = Blocks.DARK_OAK_LOG.defaultBlockState();
        BlockState planks = Blocks.DARK_OAK_PLANKS.defaultBlockState();
        BlockState fence = Blocks.DARK_OAK_FENCE.defaultBlockState();
        for (int a = -1; a <= 1; a++) {
            for (int b = -4; b <= 4; b++) {
                int x = zone.x(-8 + a, b), z = zone.z(-8 + a, b);
                boolean tower = Math.abs(b) >= 2;
                if (tower) {
                    // Log corners at |a| = 1 and |b| = 2 or 4 frame each tower; at y 7 a lantern
                    // replaces the rail on each tower's middle cell.
                    boolean corner = Math.abs(a) == 1 && (Math.abs(b) == 2 || Math.abs(b) == 4);
                    for (int y = 0; y <= 6; y++) site.set(x, y, z, corner ? log : planks);
                    site.set(x, 7, z, corner ? log : a == 0 && Math.abs(b) == 3
                            ? Blocks.SOUL_LANTERN.defaultBlockState() : fence);
                } else {
                    for (int y = 0; y <= 4; y++) site.set(x, y, z, Blocks.AIR.defaultBlockState()); // the passage
                    // The lintel's middle row is a log laid along v, with planks on the outer rows
                    // and a fence rail above them, leaving the middle open.
                    site.set(x, 5, z, a == 0 ? log.setValue(BlockStateProperties.AXIS, zone.alongV().getAxis()) : planks);
                    site.set(x, 6, z, a == 0 ? Blocks.AIR.defaultBlockState() : fence);
                }
            }
        }
        // Banners hang at u = -10, one step outside the towers' outer face at u = -9, facing away
        // from the basin.
        Direction outward = zone.towardBasin().getOpposite();
        for (int b : new int[]{-3, 3})            // banners on the outer face
            site.set(zone.x(-10, b), 5, zone.z(-10, b), ACBlocks.BLOOD_BANNER.get().defaultBlockState()
                    .setValue(HorizontalDirectionalBlock.FACING, outward));
    }

    // ---- wiring ----

    private void chest(Site site, int x, int y, int z, Direction facing, ResourceKey<LootTable> table) {
        // Returns early for positions outside this call's box, so the loot table is set only where
        // the chest was just placed.
        if (!site.in(x, y, z)) return;
        site.set(x, y, z, Blocks.CHEST.defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, facing));
        // The loot seed mixes seed() with the chest's cell, so each chest gets its own fixed seed.
        RandomizableContainer.setBlockEntityLootTable(site.level, RandomSource.create(seed() ^ key(x, z)),
                site.world(x, y, z), table);
    }

    private void lectern(Site site, int x, int y, int z, Direction facing, String[] text) {
        // Same box check as chest(), so the block entity is looked up only where set() wrote the
        // lectern.
        if (!site.in(x, y, z)) return;
        site.set(x, y, z, Blocks.LECTERN.defaultBlockState()
                .setValue(BlockStateProperties.HORIZONTAL_FACING, facing)
                .setValue(BlockStateProperties.HAS_BOOK, true));
        // The pattern match also covers the case of no block entity being present.
        if (site.level.getBlockEntity(site.world(x, y, z)) instanceof LecternBlockEntity lectern)
            lectern.setBook(book(text));
    }

    /**
     * Element 0 becomes the title and the rest become literal pages, so text needs at least one
     * element; the author is fixed, generation 0, marked resolved.
     */
    static ItemStack book(String[] text) {
        ItemStack book = new ItemStack(Items.WRITTEN_BOOK);
        List<Filterable<Component>> pages =
                Arrays.stream(text).skip(1)
                        .map(page -> Filterable.<Component>passThrough(Component.literal(page)))
                        .toList();
        book.set(DataComponents.WRITTEN_BOOK_CONTENT, new WrittenBookContent(
                Filterable.passThrough(text[0]), "Unsigned", 0, pages, true));
        return book;
    }

    /**
     * Lectern texts: element 0 is the book title and each later element one page, as book()
     * expects.
     */
    private static final String[] RITE = {
            "The Open Vein",
            "Every trench runs to the basin. That is the whole of the rite, and it is why we dig before we pray.",
            "What fills the basin is paid, and paid blood does not ask how it was spent. Taken or given, it runs downhill.",
            "But given blood remembers the hand that opened it. The Tithe rises from what we give it, and it rises larger.",
            "If you fall and cannot stand, do not wait to be finished. Open the vein yourself. You will be counted twice over in what walks out.",
            "When the basin boils, come to it. Nobody is left out of the Tithe."
    };
    private static final String[] ACOLYTE_NOTE = {
            "Watch roster",
            "The pale one came through the trees again with his maps. He trades them for vials. He does not come near the basin.",
            "Fifty measures, the priest says. We are fifty-odd, up here and below. Nobody here can count to a reason that isn't the same one.",
            "If the Calling comes, go to the pool and let it take you. It hurts less than running."
    };
    private static final String[] BLOODWORKS_LEDGER = {
            "Cistern ledger",
            "East cistern full. South cistern full. The channel from the pits has silted again.",
            "When it climbs out it drinks the trenches first. Keep them full. A dry trench is a wound it cannot close."
    };
}
