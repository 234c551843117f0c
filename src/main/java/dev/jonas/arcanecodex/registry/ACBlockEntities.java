/*
 * Registers four block entity types, and each type lists exactly one valid block from ACBlocks.
 * Entries resolve lazily through the BLOCK_ENTITIES deferred register, so the suppliers call the
 * ACBlocks getters only when block entity types are registered, after the blocks exist.
 */
package dev.jonas.arcanecodex.registry;

import dev.jonas.arcanecodex.block.CodexStandBlockEntity;
import dev.jonas.arcanecodex.block.ScrollShelfBlockEntity;
import dev.jonas.arcanecodex.block.SummoningBasinBlockEntity;
import dev.jonas.arcanecodex.block.coven.BloodSpoutBlock;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ACBlockEntities {
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "arcanecodex");

    /**
     * build(null) passes no data-fixer type, so saved data for this block entity gets no vanilla
     * data fixing.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ScrollShelfBlockEntity>> SCROLL_SHELF =
            BLOCK_ENTITIES.register("scroll_shelf",
                    () -> BlockEntityType.Builder.of(ScrollShelfBlockEntity::new, ACBlocks.SCROLL_SHELF.get())
                            .build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CodexStandBlockEntity>> CODEX_STAND =
            BLOCK_ENTITIES.register("codex_stand",
                    () -> BlockEntityType.Builder.of(CodexStandBlockEntity::new, ACBlocks.CODEX_STAND.get())
                            .build(null));

    /**
     * The factory is the Entity class nested inside BloodSpoutBlock rather than a separate
     * top-level block entity class.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<BloodSpoutBlock.Entity>> BLOOD_SPOUT =
            BLOCK_ENTITIES.register("blood_spout",
                    () -> BlockEntityType.Builder.of(BloodSpoutBlock.Entity::new, ACBlocks.BLOOD_SPOUT.get())
                            .build(null));

    /**
     * As with the other entries, ACBlocks.SUMMONING_BASIN.get() sits inside the supplier because
     * calling it before block registration would fail.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SummoningBasinBlockEntity>> SUMMONING_BASIN =
            BLOCK_ENTITIES.register("summoning_basin",
                    () -> BlockEntityType.Builder.of(SummoningBasinBlockEntity::new, ACBlocks.SUMMONING_BASIN.get())
                            .build(null));
}
