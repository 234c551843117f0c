// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.world.level.levelgen.structure;

import com.mojang.serialization.MapCodec;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder;

/** A kind of structure: decides where it starts in a chunk and which pieces it lays down. */
public abstract class Structure {
    protected final StructureSettings settings;

    protected Structure(StructureSettings settings) { this.settings = settings; }

    /** A codec that makes the structure from default settings (the stand-in reads no settings). */
    public static <S extends Structure> MapCodec<S> simpleCodec(Function<StructureSettings, S> factory) {
        return MapCodec.of((structure, map) -> {}, map -> factory.apply(new StructureSettings()));
    }

    public StructureSettings settings() { return settings; }

    public abstract Optional<GenerationStub> findGenerationPoint(GenerationContext context);

    public abstract StructureType<?> type();

    /** Finds the generation point in the context's chunk and collects the pieces: a start, or INVALID_START. */
    public StructureStart generate(GenerationContext context) {
        Optional<GenerationStub> stub = findGenerationPoint(context);
        if (stub.isEmpty()) return StructureStart.INVALID_START;
        StructurePiecesBuilder builder = stub.get().getPiecesBuilder();
        StructureStart start = new StructureStart(this, context.chunkPos(), builder.build());
        return start.isValid() ? start : StructureStart.INVALID_START;
    }

    /** Biomes, spawn overrides, step and terrain adaptation; the stand-in keeps none. */
    public static class StructureSettings {
        public StructureSettings() {}
    }

    public record GenerationContext(ChunkGenerator chunkGenerator, RandomState randomState, RandomSource random,
                                    long seed, ChunkPos chunkPos, LevelHeightAccessor heightAccessor) {
    }

    public record GenerationStub(BlockPos position, Consumer<StructurePiecesBuilder> generator) {
        public StructurePiecesBuilder getPiecesBuilder() {
            StructurePiecesBuilder builder = new StructurePiecesBuilder();
            generator.accept(builder);
            return builder;
        }
    }
}
