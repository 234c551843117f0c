package dev.jonas.arcanecodex.world;

import com.google.gson.Gson;
import dev.jonas.arcanecodex.ArcaneCodex;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.phys.AABB;

/** Reads the mod's data files as plain trees and generates a structure into a level as the host does. */
public final class Worldgen {
    private Worldgen() {
    }

    /** A data file from the mod's resources, as a tree of maps, lists, strings and numbers. */
    public static Object json(String path) {
        try (var in = Worldgen.class.getClassLoader().getResourceAsStream(path)) {
            return new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Object.class);
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** The structure the host's data load registered from the mod's worldgen file. */
    public static Structure structure(String name) {
        return BuiltInRegistries.lookup(Registries.STRUCTURE).get(ArcaneCodex.id(name));
    }

    /** Flat dry ground around the chunk, then the structure's start there, placed chunk by chunk. */
    static StructureStart generate(ServerLevel level, Structure structure, ChunkPos chunk) {
        for (int x = chunk.getMinBlockX() - 40; x < chunk.getMinBlockX() + 90; x++)
            for (int z = chunk.getMinBlockZ() - 40; z < chunk.getMinBlockZ() + 90; z++)
                for (int y = 62; y <= 63; y++)
                    level.setBlock(new BlockPos(x, y, z), Blocks.COARSE_DIRT.defaultBlockState(), Block.UPDATE_CLIENTS);
        var generator = level.getChunkSource().getGenerator();
        StructureStart start = structure.generate(new Structure.GenerationContext(generator,
                level.getChunkSource().randomState(), level.getRandom(), level.getSeed(), chunk, level));
        level.structureManager().addStart(start);
        BoundingBox all = start.getBoundingBox();
        for (int cx = all.minX() >> 4; cx <= all.maxX() >> 4; cx++)
            for (int cz = all.minZ() >> 4; cz <= all.maxZ() >> 4; cz++)
                start.placeInChunk(level, level.structureManager(), generator, level.getRandom(),
                        new BoundingBox(cx << 4, level.getMinBuildHeight(), cz << 4,
                                (cx << 4) + 15, level.getMaxBuildHeight() - 1, (cz << 4) + 15), new ChunkPos(cx, cz));
        return start;
    }

    /** Every block entity in the chunks the box reaches into. */
    static List<BlockEntity> blockEntities(ServerLevel level, BoundingBox box) {
        List<BlockEntity> out = new ArrayList<>();
        for (int cx = box.minX() >> 4; cx <= box.maxX() >> 4; cx++)
            for (int cz = box.minZ() >> 4; cz <= box.maxZ() >> 4; cz++)
                out.addAll(level.blockEntitiesIn(new ChunkPos(cx, cz)).values());
        return out;
    }

    static AABB aabb(BoundingBox box) {
        return new AABB(box.minX(), box.minY(), box.minZ(), box.maxX() + 1, box.maxY() + 1, box.maxZ() + 1);
    }
}
