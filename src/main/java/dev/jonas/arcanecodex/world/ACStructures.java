/*
 * Registers the structure types and piece types in the "arcanecodex" namespace through two
 * NeoForge deferred registers. Each structure's type() reads its supplier here, so the registers
 * must have run before those calls.
 */
package dev.jonas.arcanecodex.world;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registers the mod's structure types and the structure piece types they generate.
 */
public final class ACStructures {

    private ACStructures() {
        // Throwing, not just hiding the constructor, also blocks instantiation through reflection.
        throw new AssertionError("no instances");
    }

    public static final DeferredRegister<StructureType<?>> STRUCTURE_TYPES =
            DeferredRegister.create(Registries.STRUCTURE_TYPE, "arcanecodex");
    public static final DeferredRegister<StructurePieceType> STRUCTURE_PIECES =
            DeferredRegister.create(Registries.STRUCTURE_PIECE, "arcanecodex");

    /**
     * The outer lambda creates the entry when registration runs, and the inner lambda implements
     * StructureType by returning the structure's codec.
     */
    public static final Supplier<StructureType<BrokenLibraryStructure>> BROKEN_LIBRARY =
            STRUCTURE_TYPES.register("broken_library", () -> () -> BrokenLibraryStructure.CODEC);
    /**
     * The cast makes the constructor reference a ContextlessType, which rebuilds saved pieces from
     * their NBT tag alone.
     */
    public static final Supplier<StructurePieceType> BROKEN_LIBRARY_PIECE = STRUCTURE_PIECES.register(
            "broken_library", () -> (StructurePieceType.ContextlessType) BrokenLibraryPiece::new);

    public static final Supplier<StructureType<CovenCampStructure>> COVEN_CAMP =
            STRUCTURE_TYPES.register("coven_camp", () -> () -> CovenCampStructure.CODEC);
    public static final Supplier<StructurePieceType> COVEN_CAMP_PIECE = STRUCTURE_PIECES.register(
            "coven_camp", () -> (StructurePieceType.ContextlessType) CovenCampPiece::new);
    /**
     * CovenCampStructure adds this piece alongside the camp piece at the same origin.
     */
    public static final Supplier<StructurePieceType> COVEN_UNDERCROFT_PIECE = STRUCTURE_PIECES.register(
            "coven_undercroft", () -> (StructurePieceType.ContextlessType) CovenUndercroftPiece::new);
}
