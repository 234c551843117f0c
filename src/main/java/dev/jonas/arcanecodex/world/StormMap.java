package dev.jonas.arcanecodex.world;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;

/**
 * Samples a region cheaply for a map: a palette of biome colours, a
 * per-cell biome index and a height shading.
 *
 * <p>
 * Reads the world generator directly — base heights and the biome source —
 * so it does not depend on what is loaded or generated.
 */
public final class StormMap {

    /** Colour samples per side of a region — 64² cells. */
    public static final int GRID = 64;

    /** Height samples per side of a region; cell heights are interpolated between them. */
    private static final int HEIGHT_GRID = 32;

    private StormMap() {
        throw new AssertionError("no instances");
    }

    /**
     * A sampled slab of world.
     *
     * @param biome  per-cell biome index into {@code palette}
     * @param height 0–255 altitude shading, low = dark
     */
    public record Sheet(int centerX, int centerZ, int radius, int[] palette,
                        byte[] biome, byte[] height, int seaLevel) {
        public int cells() {
            return GRID * GRID;
        }
    }

    /** Sample a square region at {@link #GRID} resolution. */
    public static Sheet sample(ServerLevel level, int centerX, int centerZ, int radius) {
        ServerChunkCache chunks = level.getChunkSource();
        ChunkGenerator generator = chunks.getGenerator();
        RandomState random = chunks.randomState();
        int seaLevel = generator.getSeaLevel();

        Map<Holder<Biome>, Integer> indices = new HashMap<>();
        List<Integer> palette = new ArrayList<>();
        byte[] biomeOut = new byte[GRID * GRID];
        byte[] heightOut = new byte[GRID * GRID];
        int[] raw = new int[GRID * GRID];

        // Block spacing between colour samples and between height samples.
        int step = Math.max(1, (radius * 2) / GRID);
        // With radius 256, step is 8 and hStep 16, so cells lie 8 blocks apart and height samples
        // 16.
        int hStep = Math.max(1, (radius * 2) / HEIGHT_GRID);

        // Base heights are sampled in parallel on a coarse grid, including
        // the far edge, and bilinearly interpolated per cell below.
        int total = (HEIGHT_GRID + 1) * (HEIGHT_GRID + 1);
        // side is HEIGHT_GRID + 1 so that interpolation's upper index of HEIGHT_GRID stays in
        // bounds.
        int side = HEIGHT_GRID + 1;
        int[] coarseFlat = new int[side * side];
        // Each task writes only its own slot, so the parallel fill needs no locking.
        IntStream.range(0, total).parallel().forEach(i -> {
            int hx = i % side;
            int hz = i / side;
            coarseFlat[i] = generator.getBaseHeight(
                    centerX - radius + hx * hStep,
                    centerZ - radius + hz * hStep,
                    Heightmap.Types.WORLD_SURFACE_WG, level, random);
        });
        int[][] coarse = new int[side][side];
        int minY = Integer.MAX_VALUE;
        int maxY = Integer.MIN_VALUE;
        for (int hz = 0; hz < side; hz++) {
            for (int hx = 0; hx < side; hx++) {
                int y = coarseFlat[hz * side + hx];
                coarse[hz][hx] = y;
                if (y < minY) minY = y;
                if (y > maxY) maxY = y;
            }
        }

        @SuppressWarnings("unchecked")
        Holder<Biome>[] holders = new Holder[GRID * GRID];
        IntStream.range(0, GRID * GRID).parallel().forEach(i -> {
            int x = i % GRID;
            int z = i / GRID;
            // Biomes are sampled at the interpolated surface height, so the pick follows the
            // terrain rather than a fixed y.
            int y = interpolate(coarse, x, z);
            raw[i] = y;
            // Coordinates are shifted into 4-block quart units. The arithmetic shift floors
            // negatives, so -1 maps to -1.
            holders[i] = generator.getBiomeSource().getNoiseBiome(
                    (centerX - radius + x * step) >> 2,
                    y >> 2,
                    (centerZ - radius + z * step) >> 2,
                    random.sampler());
        });

        // Index the biomes sequentially so the palette order does not depend
        // on which thread reached the sampler first.
        for (int i = 0; i < holders.length; i++) {
            Integer index = indices.get(holders[i]);
            if (index == null) {
                index = palette.size();
                indices.put(holders[i], index);
                // A biome's colour is fixed by the height of the first cell where it appears.
                // Later cells of that biome share it, even across sea level.
                palette.add(colourOf(holders[i], raw[i], seaLevel));
            }
            // Indices above 255 are capped at 255. The byte is signed, so indices 128 to 255 read
            // back negative unless masked with 0xFF.
            biomeOut[i] = (byte) Math.min(255, index);
        }
        // A flat region gives span 1 and every cell shades 0. Example: minY 60, maxY 120 and raw
        // 90 give 30 * 255 / 60 = 127.
        int span = Math.max(1, maxY - minY);
        for (int i = 0; i < raw.length; i++) {
            // Cells are interpolated from the coarse samples, so they already lie within
            // minY..maxY. Shades above 127 are stored as negative bytes.
            heightOut[i] = (byte) Mth.clamp((raw[i] - minY) * 255 / span, 0, 255);
        }

        int[] paletteOut = new int[palette.size()];
        for (int i = 0; i < paletteOut.length; i++) paletteOut[i] = palette.get(i);
        return new Sheet(centerX, centerZ, radius, paletteOut, biomeOut, heightOut, seaLevel);
    }

    /** The colour a cell of a biome wears: darkened water below sea level, otherwise grass tinted towards snow or sand by temperature. */
    private static int colourOf(Holder<Biome> holder, int height, int seaLevel) {
        Biome biome = holder.value();
        if (height < seaLevel) {
            return darken(biome.getWaterColor(), 0.75f);
        }
        int grass = biome.getSpecialEffects().getGrassColorOverride().orElse(biome.getFoliageColor());
        float temperature = biome.getBaseTemperature();
        if (temperature < 0.15f) {
            return blend(grass, 0xEAF2FF, 0.65f);
        } else if (temperature > 1.4f) {
            return blend(grass, 0xD8C48A, 0.55f);
        }
        return grass;
    }

    private static int interpolate(int[][] coarse, int gx, int gz) {
        // Example: cell 5 gives fx 2.5, blending coarse samples 2 and 3 equally. Cell 63 reaches
        // 31.5, so x1 is at most 32.
        float fx = gx * (float) HEIGHT_GRID / GRID;
        float fz = gz * (float) HEIGHT_GRID / GRID;
        int x0 = (int) fx;
        int z0 = (int) fz;
        int x1 = Math.min(HEIGHT_GRID, x0 + 1);
        int z1 = Math.min(HEIGHT_GRID, z0 + 1);
        float tx = fx - x0;
        float tz = fz - z0;
        float top = coarse[z0][x0] + (coarse[z0][x1] - coarse[z0][x0]) * tx;
        float bottom = coarse[z1][x0] + (coarse[z1][x1] - coarse[z1][x0]) * tx;
        return Math.round(top + (bottom - top) * tz);
    }

    private static int darken(int rgb, float k) {
        // Darkening by 0.75 keeps 75% of each channel: a red of 63 becomes round(63 - 15.75) = 47.
        return blend(rgb, 0x000000, 1 - k);
    }

    private static int blend(int a, int b, float k) {
        int ar = (a >> 16) & 0xFF;
        int ag = (a >> 8) & 0xFF;
        int ab = a & 0xFF;
        int br = (b >> 16) & 0xFF;
        int bg = (b >> 8) & 0xFF;
        int bb = b & 0xFF;
        int r = Math.round(ar + (br - ar) * k);
        int g = Math.round(ag + (bg - ag) * k);
        int bl = Math.round(ab + (bb - ab) * k);
        // k = 0 gives a and k = 1 gives b. Any alpha bits of the inputs are dropped.
        return (r << 16) | (g << 8) | bl;
    }
}
