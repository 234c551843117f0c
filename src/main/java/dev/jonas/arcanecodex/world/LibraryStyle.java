package dev.jonas.arcanecodex.world;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.SlabType;

/**
 * Named block choices for the great library: one method per material use, with deterministic
 * noise variation so walls read as weathered stone rather than pasted textures. All variation is
 * a pure function of position and salt, so rebuilding reproduces it exactly.
 */
public final class LibraryStyle {
    private LibraryStyle() {
        // Also stops reflective instantiation.
        throw new AssertionError("no instances");
    }

    /** A 0..1 value derived from position and salt (decorrelated per material channel). */
    public static double noise(int x, int y, int z, long salt) {
        // Each axis is scaled by its own odd constant before xoring, so swapping coordinates gives
        // a different hash. The salt picks the channel.
        long h = (long) x * 0x9E3779B97F4A7C15L ^ (long) y * 0xC2B2AE3D27D4EB4FL
                ^ (long) z * 0x165667B19E3779F9L ^ salt;
        // The xor-shift and multiply rounds spread every input bit across the word, so
        // neighbouring cells get unrelated values.
        h ^= h >>> 33;
        h *= 0xFF51AFD7ED558CCDL;
        h ^= h >>> 33;
        h *= 0xC4CEB9FE1A85EC53L;
        h ^= h >>> 33;
        // The top 53 bits scaled by 2^-53 give [0, 1): 1.0 is never returned.
        return (h >>> 11) * (1.0 / (1L << 53)); // 53 uniform bits, one double
    }

    // === masonry ===

    /**
     * A wall cell: stone bricks, mossier toward {@code groundY} and cracked more often where
     * {@code damage} (clamped to 0..1) is high.
     */
    public static BlockState wall(int x, int y, int z, int groundY, double damage) {
        double n = noise(x, y, z, 358929L);
        // 0.35 at groundY, dropping by 0.06 per course to the 0.05 floor from five courses up.
        // Cells below ground get more.
        double moss = 0.05 + Math.max(0, 0.30 - (y - groundY) * 0.06); // damper low down
        // Ranges from 0.10 to 0.55. y = 2 with damage 0.5 gives moss 0.23 and crack 0.325: mossy
        // below 0.23, cracked below 0.555.
        double crack = 0.10 + 0.45 * Math.max(0, Math.min(1, damage));
        // Moss is tested first, so the two shares add up rather than overlap.
        if (n < moss) return Blocks.MOSSY_STONE_BRICKS.defaultBlockState();
        if (n < moss + crack) return Blocks.CRACKED_STONE_BRICKS.defaultBlockState();
        return Blocks.STONE_BRICKS.defaultBlockState();
    }

    /** A flagstone cell for paving and risers. */
    public static BlockState floor(int x, int y, int z, boolean walked) {
        double n = noise(x, y, z, 987138L);
        if (walked) { // worn path: cracking, never moss
            // About 12% cracked.
            return n < 0.12 ? Blocks.CRACKED_STONE_BRICKS.defaultBlockState()
                    : Blocks.STONE_BRICKS.defaultBlockState();
        }
        // About 15% mossy, 15% cracked.
        return n < 0.15 ? Blocks.MOSSY_STONE_BRICKS.defaultBlockState()
                : n < 0.30 ? Blocks.CRACKED_STONE_BRICKS.defaultBlockState()
                : Blocks.STONE_BRICKS.defaultBlockState();
    }

    /** Chiseled stone brick trim (bands, lintels, crowns). */
    public static BlockState trim() {
        return Blocks.CHISELED_STONE_BRICKS.defaultBlockState();
    }

    /** Stone-brick trim slab ({@code top} selects the upper half). */
    public static BlockState trimSlab(boolean top) {
        return Blocks.STONE_BRICK_SLAB.defaultBlockState().setValue(BlockStateProperties.SLAB_TYPE,
                top ? SlabType.TOP : SlabType.BOTTOM);
    }

    /** Stone-brick trim stair; {@code upsideDown} hangs cornices. */
    public static BlockState trimStair(Direction facing, boolean upsideDown) {
        return stair(Blocks.STONE_BRICK_STAIRS, facing, upsideDown);
    }

    /** Deepslate bricks, sometimes cracked, for footing courses. */
    public static BlockState footing(int x, int y, int z) {
        return noise(x, y, z, 61447L) < 0.22 ? Blocks.CRACKED_DEEPSLATE_BRICKS.defaultBlockState()
                : Blocks.DEEPSLATE_BRICKS.defaultBlockState();
    }

    /** Polished-deepslate trim for the foundation. */
    public static BlockState footingTrim() {
        return Blocks.POLISHED_DEEPSLATE.defaultBlockState();
    }

    // === the reading room: timber and fixtures ===

    /** Dark-oak planks. */
    public static BlockState planks() {
        return Blocks.DARK_OAK_PLANKS.defaultBlockState();
    }

    /** Stripped dark-oak log posts (shelf ends, braces). */
    public static BlockState post() {
        return Blocks.STRIPPED_DARK_OAK_LOG.defaultBlockState();
    }

    /** Dark-oak slab (shelf tops, table and desk tops). */
    public static BlockState timberSlab(boolean top) {
        return Blocks.DARK_OAK_SLAB.defaultBlockState().setValue(BlockStateProperties.SLAB_TYPE,
                top ? SlabType.TOP : SlabType.BOTTOM);
    }

    /** Dark-oak stair (chairs, upside-down = overhead trim). */
    public static BlockState timberStair(Direction facing, boolean upsideDown) {
        return stair(Blocks.DARK_OAK_STAIRS, facing, upsideDown);
    }

    /** A balustrade section: dark-oak fence connected along the run. */
    public static BlockState rail(boolean alongZ) {
        return Blocks.DARK_OAK_FENCE.defaultBlockState()
                .setValue(alongZ ? BlockStateProperties.NORTH : BlockStateProperties.WEST, true)
                .setValue(alongZ ? BlockStateProperties.SOUTH : BlockStateProperties.EAST, true);
    }

    /** Dark-oak fence post linking the given ways (table legs, bench ends). */
    public static BlockState post(boolean north, boolean south, boolean west, boolean east) {
        return Blocks.DARK_OAK_FENCE.defaultBlockState()
                .setValue(BlockStateProperties.NORTH, north)
                .setValue(BlockStateProperties.SOUTH, south)
                .setValue(BlockStateProperties.WEST, west)
                .setValue(BlockStateProperties.EAST, east);
    }

    /** Red carpet for runners. */
    public static BlockState runner() {
        return Blocks.RED_CARPET.defaultBlockState();
    }

    /** Threadbare brown carpet for aisle rugs. */
    public static BlockState rug() {
        return Blocks.BROWN_CARPET.defaultBlockState();
    }

    /** Lantern, hanging or standing. */
    public static BlockState lantern(boolean hanging) {
        return Blocks.LANTERN.defaultBlockState().setValue(BlockStateProperties.HANGING, hanging);
    }

    /** Soul lantern, hanging or standing (cool light, reads as enchanted). */
    public static BlockState soulLantern(boolean hanging) {
        return Blocks.SOUL_LANTERN.defaultBlockState().setValue(BlockStateProperties.HANGING, hanging);
    }

    /** Lit candles on desks and ledges, one to three by noise. */
    public static BlockState candles(int x, int y, int z) {
        // noise is below 1, so count is always 1..3 and stays within the candle property's range.
        int count = 1 + (int) (noise(x, y, z, 0xCA4D1EL) * 3); // 1..3
        return Blocks.CANDLE.defaultBlockState()
                .setValue(BlockStateProperties.CANDLES, count)
                .setValue(BlockStateProperties.LIT, true);
    }

    /** Iron chain on which lanterns hang. */
    public static BlockState chain() {
        return Blocks.CHAIN.defaultBlockState();
    }

    // === light, glass and metal ===

    /** Gray stained glass pane, connected along the wall's run. */
    public static BlockState glass(boolean alongX) {
        return pane(Blocks.GRAY_STAINED_GLASS_PANE, alongX);
    }

    /** Iron bars, connected along the wall's run. */
    public static BlockState bars(boolean alongX) {
        return pane(Blocks.IRON_BARS, alongX);
    }

    private static BlockState pane(Block block, boolean alongX) {
        return block.defaultBlockState()
                .setValue(alongX ? BlockStateProperties.EAST : BlockStateProperties.NORTH, true)
                .setValue(alongX ? BlockStateProperties.WEST : BlockStateProperties.SOUTH, true);
    }

    // === vaults and ceilings ===

    /** Deepslate-tile stair. */
    public static BlockState slateStair(Direction facing) {
        return stair(Blocks.DEEPSLATE_TILE_STAIRS, facing, false);
    }

    /** Deepslate tiles. */
    public static BlockState slate() {
        return Blocks.DEEPSLATE_TILES.defaultBlockState();
    }

    /** Vine attached to the face in {@code towardWall}. */
    public static BlockState vine(Direction towardWall) {
        return Blocks.VINE.defaultBlockState()
                .setValue(VineBlock.getPropertyForFace(towardWall), true);
    }

    private static BlockState stair(Block block, Direction facing,
                                    boolean upsideDown) {
        return block.defaultBlockState()
                .setValue(BlockStateProperties.HORIZONTAL_FACING, facing)
                .setValue(BlockStateProperties.HALF, upsideDown ? Half.TOP : Half.BOTTOM);
    }
}
