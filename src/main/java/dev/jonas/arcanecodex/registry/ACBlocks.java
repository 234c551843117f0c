/*
 * Declares the mod's blocks and their block items through two NeoForge deferred registers under
 * the arcanecodex namespace. Each block field holds a supplier that builds the block from its
 * BlockBehaviour properties: map colour, hardness and resistance, sound, collision, occlusion and
 * light. The supplier runs only when the block registry is being filled, and the holder returns
 * the block after that. Each item supplier calls its block holder's get() inside itself, so the
 * item is built only after its block exists. Static fields initialize top to bottom, so each
 * register must be declared above the fields that call register on it.
 */
package dev.jonas.arcanecodex.registry;

import dev.jonas.arcanecodex.block.CodexStandBlock;
import dev.jonas.arcanecodex.block.CovenTrenchBlock;
import dev.jonas.arcanecodex.block.ScrollShelfBlock;
import dev.jonas.arcanecodex.block.SummoningBasinBlock;
import dev.jonas.arcanecodex.block.coven.BloodSpoutBlock;
import dev.jonas.arcanecodex.block.coven.CovenDecor;
import dev.jonas.arcanecodex.block.coven.CovenWorks;

import java.util.List;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Blocks and block items are static holders. Other code reaches an entry through FIELD.get() once
 * registration has run; calling get() before the registry is populated fails because the holder is
 * not yet bound.
 */
public class ACBlocks {
    /**
     * Block register for the arcanecodex namespace, so each name below becomes arcanecodex:<name>.
     * It must stay declared above every block field: those initializers call BLOCKS.register, and
     * a later declaration would leave BLOCKS null while they run. Each name must be unique within
     * this register, and a second registration of the same name is rejected.
     */
    public static final DeferredRegister.Blocks BLOCKS =
            DeferredRegister.createBlocks("arcanecodex");

    // --- Existing blocks ---
    public static final DeferredHolder<Block, ScrollShelfBlock> SCROLL_SHELF = BLOCKS.register("scroll_shelf",
            () -> new ScrollShelfBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.WOOD)
                    .strength(2.0F, 5.0F)
                    .sound(SoundType.WOOD)
                    .ignitedByLava()
                    .noOcclusion()));

    /**
     * Same property set as the scroll shelf: wood colour, hardness 2.0 with blast resistance 5.0,
     * and wood sound. It can be set alight by nearby lava. No occlusion keeps neighbouring faces
     * rendered behind its non-full shape.
     */
    public static final DeferredHolder<Block, CodexStandBlock> CODEX_STAND = BLOCKS.register("codex_stand",
            () -> new CodexStandBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.WOOD)
                    .strength(2.0F, 5.0F)
                    .sound(SoundType.WOOD)
                    .ignitedByLava()
                    .noOcclusion()));

    /**
     * Hardness -1 makes the block impossible to mine in survival, and resistance 3600000 stops
     * explosions from destroying it; bedrock uses the same pair. Unlike the two wooden blocks
     * above, it is not ignited by lava.
     */
    public static final DeferredHolder<Block, SummoningBasinBlock> SUMMONING_BASIN =
            BLOCKS.register("summoning_basin",
                    () -> new SummoningBasinBlock(BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_BLACK)
                            .strength(-1.0F, 3600000.0F)
                            .sound(SoundType.POLISHED_DEEPSLATE)
                            .noOcclusion()));

    // --- Coven of the Black Blood — works ---

    public static final DeferredHolder<Block, CovenTrenchBlock> COVEN_TRENCH =
            BLOCKS.register("coven_trench",
                    () -> new CovenTrenchBlock(BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_RED)
                            .strength(0.6F)
                            .sound(SoundType.MUD)
                            .lightLevel(s -> s.getValue(CovenTrenchBlock.WET) ? 5 : 0)));

    // --- Coven of the Black Blood — decor ---

    public static final DeferredHolder<Block, CovenDecor.Flesh> COVEN_FLESH =
            BLOCKS.register("coven_flesh",
                    () -> new CovenDecor.Flesh(BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_RED).strength(1.0F).sound(ACSounds.FLESH)));

    /**
     * No collision lets entities walk through the pool. Its light is a constant 2 that ignores the
     * block state.
     */
    public static final DeferredHolder<Block, CovenDecor.BloodPool> BLOOD_POOL =
            BLOCKS.register("blood_pool",
                    () -> new CovenDecor.BloodPool(BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_RED).strength(0.2F).sound(SoundType.MUD)
                            .noOcclusion().noCollission().lightLevel(s -> 2)));

    /**
     * It has neither collision nor occlusion, so it affects only rendering and interaction. It
     * uses the honey block sound and has a low hardness of 0.3.
     */
    public static final DeferredHolder<Block, CovenDecor.CeilingGore> CEILING_GORE =
            BLOCKS.register("ceiling_gore",
                    () -> new CovenDecor.CeilingGore(BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_RED).strength(0.3F).sound(SoundType.HONEY_BLOCK)
                            .noOcclusion().noCollission()));

    /**
     * Replaceable lets a player place another block straight into its space without breaking it
     * first, as with grass. It has no collision and emits a constant light of 5.
     */
    public static final DeferredHolder<Block, CovenDecor.Vein> COVEN_VEIN =
            BLOCKS.register("coven_vein",
                    () -> new CovenDecor.Vein(BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_RED).strength(0.2F).sound(SoundType.SCULK_VEIN)
                            .noOcclusion().noCollission().replaceable().lightLevel(s -> 5)));

    /**
     * Light depends on two state properties. When LIT is false the result is 0 whatever the count.
     * When lit, each candle adds 3, so two candles give 6 and four give 12. The product has to
     * stay within the game's 0 to 15 light range, which holds for counts up to five.
     */
    public static final DeferredHolder<Block, CovenDecor.BloodCandle> BLOOD_CANDLE =
            BLOCKS.register("blood_candle",
                    () -> new CovenDecor.BloodCandle(BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_RED).strength(0.3F).sound(SoundType.CANDLE)
                            .noOcclusion()
                            .lightLevel(s -> s.getValue(CovenDecor.BloodCandle.LIT)
                                    ? 3 * s.getValue(CovenDecor.BloodCandle.CANDLES) : 0)));

    /**
     * Sand map colour, bone-block sound and hardness 0.6. It keeps collision, unlike the pool and
     * gore above, and emits no light.
     */
    public static final DeferredHolder<Block, CovenDecor.BonePile> BONE_PILE =
            BLOCKS.register("bone_pile",
                    () -> new CovenDecor.BonePile(BlockBehaviour.Properties.of()
                            .mapColor(MapColor.SAND).strength(0.6F).sound(SoundType.BONE_BLOCK)
                            .noOcclusion()));

    /**
     * CovenDecor.Facing takes its outline as a second argument. Block.box works in pixel units
     * from 0 to 16, so (1,0,1)–(15,10,15) is a 14×10×14 box inset one pixel on each side. The
     * altar below reuses the same class with a full 16×16 footprint. Light is a constant 5.
     */
    public static final DeferredHolder<Block, CovenDecor.Facing> SKULL_PILE =
            BLOCKS.register("skull_pile",
                    () -> new CovenDecor.Facing(BlockBehaviour.Properties.of()
                            .mapColor(MapColor.SAND).strength(0.8F).sound(SoundType.BONE_BLOCK)
                            .noOcclusion().lightLevel(s -> 5),
                            Block.box(1, 0, 1, 15, 10, 15)));

    /**
     * Same colour, hardness and sound as the bone pile. Without noCollission it keeps its
     * collision shape, and it emits no light.
     */
    public static final DeferredHolder<Block, CovenDecor.SkeletonRemains> SKELETON_REMAINS =
            BLOCKS.register("skeleton_remains",
                    () -> new CovenDecor.SkeletonRemains(BlockBehaviour.Properties.of()
                            .mapColor(MapColor.SAND).strength(0.6F).sound(SoundType.BONE_BLOCK)
                            .noOcclusion()));

    /**
     * Wool sound, hardness 0.8 and a constant light of 3. It keeps collision, unlike the flat
     * decor pieces.
     */
    public static final DeferredHolder<Block, CovenDecor.Corpse> CULTIST_CORPSE =
            BLOCKS.register("cultist_corpse",
                    () -> new CovenDecor.Corpse(BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_RED).strength(0.8F).sound(SoundType.WOOL)
                            .noOcclusion()
                            .lightLevel(s -> 3)));

    /**
     * A constant light of 13 is the highest fixed value among these blocks; only the state-driven
     * lambdas can vary above or below it. Hardness 2.0 with deepslate sound.
     */
    public static final DeferredHolder<Block, CovenDecor.Brazier> BLOOD_BRAZIER =
            BLOCKS.register("blood_brazier",
                    () -> new CovenDecor.Brazier(BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_BLACK).strength(2.0F).sound(SoundType.POLISHED_DEEPSLATE)
                            .noOcclusion().lightLevel(s -> 13)));

    /**
     * Metal colour, hardness 5.0 and chain sound. It has a block item, unlike COVEN_CAGE_BARS
     * below, which has no item and drops nothing.
     */
    public static final DeferredHolder<Block, CovenDecor.CageCore> COVEN_CAGE =
            BLOCKS.register("coven_cage",
                    () -> new CovenDecor.CageCore(BlockBehaviour.Properties.of()
                            .mapColor(MapColor.METAL).strength(5.0F).sound(SoundType.CHAIN)
                            .noOcclusion()));

    /**
     * Unbreakable and explosion-proof, like the summoning basin. Light rises with FILL as 4 +
     * 2·FILL: FILL 0 gives 4, FILL 1 gives 6 and FILL 3 gives 10. Keeping the value at or below 15
     * limits FILL to 5.
     */
    public static final DeferredHolder<Block, CovenDecor.BloodDoor> BLOOD_DOOR =
            BLOCKS.register("blood_door",
                    () -> new CovenDecor.BloodDoor(BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_RED).strength(-1.0F, 3600000.0F)
                            .sound(SoundType.BONE_BLOCK).noOcclusion()
                            .lightLevel(s -> 4 + 2 * s.getValue(CovenDecor.BloodDoor.FILL))));

    /**
     * noLootTable means breaking it drops nothing, even though a block item for it is registered
     * below. It has no collision and a constant light of 8.
     */
    public static final DeferredHolder<Block, CovenDecor.BloodFall> BLOOD_FALL =
            BLOCKS.register("blood_fall",
                    () -> new CovenDecor.BloodFall(BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_RED).strength(0.5F).sound(SoundType.HONEY_BLOCK)
                            .noOcclusion().noCollission().noLootTable().lightLevel(s -> 8)));

    // --- Hidden: never registered as an item ---

    public static final DeferredHolder<Block, CovenDecor.CageBars> COVEN_CAGE_BARS =
            BLOCKS.register("coven_cage_bars",
                    () -> new CovenDecor.CageBars(BlockBehaviour.Properties.of()
                            .mapColor(MapColor.METAL).strength(5.0F).sound(SoundType.CHAIN)
                            .noOcclusion().noLootTable().dynamicShape()));

    // --- Coven works ---

    public static final DeferredHolder<Block, CovenWorks.RunnelStairs> RUNNEL_STAIRS =
            BLOCKS.register("coven_runnel_stairs",
                    () -> new CovenWorks.RunnelStairs(BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_BLACK).strength(1.5F, 6.0F)
                            .sound(SoundType.POLISHED_DEEPSLATE).requiresCorrectToolForDrops()
                            .lightLevel(s -> 4)));

    /**
     * The single-argument strength(2.0F) sets hardness and blast resistance to the same value.
     * Light is a constant 9.
     */
    public static final DeferredHolder<Block, CovenWorks.BloodFont> BLOOD_FONT =
            BLOCKS.register("blood_font",
                    () -> new CovenWorks.BloodFont(BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_RED).strength(2.0F).sound(SoundType.POLISHED_DEEPSLATE)
                            .noOcclusion().lightLevel(s -> 9)));

    /**
     * Hardness 3.0 with deepslate sound. It keeps collision, so entities stand on it, and it has a
     * dim constant light of 2.
     */
    public static final DeferredHolder<Block, CovenWorks.SpikeTrap> SPIKE_TRAP =
            BLOCKS.register("blood_spike_trap",
                    () -> new CovenWorks.SpikeTrap(BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_BLACK).strength(3.0F).sound(SoundType.POLISHED_DEEPSLATE)
                            .noOcclusion().lightLevel(s -> 2)));

    /**
     * Light is 12 only when CHARGE equals exactly 1. Every other value, including 0 and any higher
     * charge, gives 4. No collision lets entities pass through the sigil.
     */
    public static final DeferredHolder<Block, CovenWorks.NeedleSigil> NEEDLE_SIGIL =
            BLOCKS.register("needle_sigil",
                    () -> new CovenWorks.NeedleSigil(BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_RED).strength(1.0F).noCollission().noOcclusion()
                            .sound(SoundType.STONE)
                            .lightLevel(s -> s.getValue(CovenWorks.NeedleSigil.CHARGE) == 1 ? 12 : 4)));

    /**
     * Shares the custom ACSounds.FLESH sound with coven flesh and flesh growth. It has no
     * collision and a constant light of 6.
     */
    public static final DeferredHolder<Block, CovenWorks.LeechPod> LEECH_POD =
            BLOCKS.register("leech_pod",
                    () -> new CovenWorks.LeechPod(BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_RED).strength(0.6F).sound(ACSounds.FLESH)
                            .noOcclusion().noCollission().lightLevel(s -> 6)));

    /**
     * This block class comes from the coven package, not CovenWorks, but its item is still
     * registered in COVEN_DECOR_ITEMS. It uses deepslate sound, hardness 2.0 and a constant light
     * of 5.
     */
    public static final DeferredHolder<Block, BloodSpoutBlock> BLOOD_SPOUT =
            BLOCKS.register("blood_spout",
                    () -> new BloodSpoutBlock(BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_BLACK).strength(2.0F)
                            .sound(SoundType.POLISHED_DEEPSLATE).noOcclusion()
                            .lightLevel(s -> 5)));

    // --- Extra Coven of the Black Blood — decor ---

    public static final DeferredHolder<Block, CovenDecor.SkullPike> SKULL_PIKE =
            BLOCKS.register("skull_pike",
                    () -> new CovenDecor.SkullPike(BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_BROWN).strength(1.0F).sound(SoundType.WOOD)
                            .noOcclusion().lightLevel(s -> 2)));

    /**
     * Flat rune with no collision or occlusion and a constant light of 6. It uses honey block
     * sound and a low hardness of 0.3.
     */
    public static final DeferredHolder<Block, CovenDecor.RitualRune> RITUAL_RUNE =
            BLOCKS.register("ritual_rune",
                    () -> new CovenDecor.RitualRune(BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_RED).strength(0.3F).sound(SoundType.HONEY_BLOCK)
                            .noOcclusion().noCollission().lightLevel(s -> 6)));

    /**
     * Uses the same FLESH sound as the other flesh blocks. It has no collision and a constant
     * light of 4.
     */
    public static final DeferredHolder<Block, CovenDecor.FleshGrowth> FLESH_GROWTH =
            BLOCKS.register("flesh_growth",
                    () -> new CovenDecor.FleshGrowth(BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_RED).strength(0.5F).sound(ACSounds.FLESH)
                            .noOcclusion().noCollission().lightLevel(s -> 4)));

    /**
     * Wool sound and hardness 0.8 with no collision, so entities pass through it. Light is a
     * constant 3.
     */
    public static final DeferredHolder<Block, CovenDecor.Banner> BLOOD_BANNER =
            BLOCKS.register("blood_banner",
                    () -> new CovenDecor.Banner(BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_RED).strength(0.8F).sound(SoundType.WOOL)
                            .noOcclusion().noCollission().lightLevel(s -> 3)));

    // Low slab on the floor.
    public static final DeferredHolder<Block, CovenDecor.Facing> SACRIFICIAL_ALTAR =
            BLOCKS.register("sacrificial_altar",
                    () -> new CovenDecor.Facing(BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_BLACK).strength(3.0F).sound(SoundType.POLISHED_DEEPSLATE)
                            .noOcclusion().lightLevel(s -> 6),
                            Block.box(0, 0, 0, 16, 10, 16)));

    // --- Items ---

    public static final DeferredRegister.Items BLOCK_ITEMS =
            DeferredRegister.createItems("arcanecodex");

    /**
     * BLOCK_ITEMS is declared above the item fields for the same initialization-order reason as
     * BLOCKS. Each item supplier calls SCROLL_SHELF.get() lazily. Blocks are registered before
     * items, so the block is bound by the time the item is built; calling get() directly in the
     * field initializer would fail at class load. Item names repeat the block names, which is
     * allowed because the two registries are separate.
     */
    public static final DeferredHolder<net.minecraft.world.item.Item, net.minecraft.world.item.Item>
            SCROLL_SHELF_ITEM = BLOCK_ITEMS.register("scroll_shelf",
            () -> new BlockItem(SCROLL_SHELF.get(), new net.minecraft.world.item.Item.Properties()));

    /**
     * Built the same way as the scroll shelf item: a plain BlockItem with default item properties
     * for the already-registered codex stand.
     */
    public static final DeferredHolder<net.minecraft.world.item.Item, net.minecraft.world.item.Item>
            CODEX_STAND_ITEM = BLOCK_ITEMS.register("codex_stand",
            () -> new BlockItem(CODEX_STAND.get(), new net.minecraft.world.item.Item.Properties()));

    /**
     * A default BlockItem for the summoning basin. The block's unbreakable strength does not
     * affect the item itself.
     */
    public static final DeferredHolder<net.minecraft.world.item.Item, net.minecraft.world.item.Item>
            SUMMONING_BASIN_ITEM = BLOCK_ITEMS.register("summoning_basin",
            () -> new BlockItem(SUMMONING_BASIN.get(), new net.minecraft.world.item.Item.Properties()));

    /**
     * Last item with its own field. The Coven items after it exist only as entries of
     * COVEN_DECOR_ITEMS and are reached through that list. They are registered in list order when
     * the class initializes.
     */
    public static final DeferredHolder<net.minecraft.world.item.Item, net.minecraft.world.item.Item>
            COVEN_TRENCH_ITEM = BLOCK_ITEMS.register("coven_trench",
            () -> new BlockItem(COVEN_TRENCH.get(), new net.minecraft.world.item.Item.Properties()));

    /**
     * Block items for the Coven decor and works blocks; the cage bars have none.
     */
    public static final List<DeferredHolder<net.minecraft.world.item.Item, net.minecraft.world.item.Item>>
            COVEN_DECOR_ITEMS = List.of(
                    BLOCK_ITEMS.<net.minecraft.world.item.Item>register("coven_flesh",
                            () -> new BlockItem(COVEN_FLESH.get(), new net.minecraft.world.item.Item.Properties())),
                    BLOCK_ITEMS.<net.minecraft.world.item.Item>register("blood_pool",
                            () -> new BlockItem(BLOOD_POOL.get(), new net.minecraft.world.item.Item.Properties())),
                    BLOCK_ITEMS.<net.minecraft.world.item.Item>register("ceiling_gore",
                            () -> new BlockItem(CEILING_GORE.get(), new net.minecraft.world.item.Item.Properties())),
                    BLOCK_ITEMS.<net.minecraft.world.item.Item>register("coven_vein",
                            () -> new BlockItem(COVEN_VEIN.get(), new net.minecraft.world.item.Item.Properties())),
                    BLOCK_ITEMS.<net.minecraft.world.item.Item>register("blood_candle",
                            () -> new BlockItem(BLOOD_CANDLE.get(), new net.minecraft.world.item.Item.Properties())),
                    BLOCK_ITEMS.<net.minecraft.world.item.Item>register("bone_pile",
                            () -> new BlockItem(BONE_PILE.get(), new net.minecraft.world.item.Item.Properties())),
                    BLOCK_ITEMS.<net.minecraft.world.item.Item>register("skull_pile",
                            () -> new BlockItem(SKULL_PILE.get(), new net.minecraft.world.item.Item.Properties())),
                    BLOCK_ITEMS.<net.minecraft.world.item.Item>register("skeleton_remains",
                            () -> new BlockItem(SKELETON_REMAINS.get(), new net.minecraft.world.item.Item.Properties())),
                    BLOCK_ITEMS.<net.minecraft.world.item.Item>register("cultist_corpse",
                            () -> new BlockItem(CULTIST_CORPSE.get(), new net.minecraft.world.item.Item.Properties())),
                    BLOCK_ITEMS.<net.minecraft.world.item.Item>register("blood_brazier",
                            () -> new BlockItem(BLOOD_BRAZIER.get(), new net.minecraft.world.item.Item.Properties())),
                    BLOCK_ITEMS.<net.minecraft.world.item.Item>register("coven_cage",
                            () -> new BlockItem(COVEN_CAGE.get(), new net.minecraft.world.item.Item.Properties())),
                    BLOCK_ITEMS.<net.minecraft.world.item.Item>register("blood_door",
                            () -> new BlockItem(BLOOD_DOOR.get(), new net.minecraft.world.item.Item.Properties())),
                    BLOCK_ITEMS.<net.minecraft.world.item.Item>register("blood_fall",
                            () -> new BlockItem(BLOOD_FALL.get(), new net.minecraft.world.item.Item.Properties())),
                    BLOCK_ITEMS.<net.minecraft.world.item.Item>register("sacrificial_altar",
                            () -> new BlockItem(SACRIFICIAL_ALTAR.get(), new net.minecraft.world.item.Item.Properties())),
                    BLOCK_ITEMS.<net.minecraft.world.item.Item>register("skull_pike",
                            () -> new BlockItem(SKULL_PIKE.get(), new net.minecraft.world.item.Item.Properties())),
                    BLOCK_ITEMS.<net.minecraft.world.item.Item>register("ritual_rune",
                            () -> new BlockItem(RITUAL_RUNE.get(), new net.minecraft.world.item.Item.Properties())),
                    BLOCK_ITEMS.<net.minecraft.world.item.Item>register("flesh_growth",
                            () -> new BlockItem(FLESH_GROWTH.get(), new net.minecraft.world.item.Item.Properties())),
                    BLOCK_ITEMS.<net.minecraft.world.item.Item>register("blood_banner",
                            () -> new BlockItem(BLOOD_BANNER.get(), new net.minecraft.world.item.Item.Properties())),
                    BLOCK_ITEMS.<net.minecraft.world.item.Item>register("blood_spout",
                            () -> new BlockItem(BLOOD_SPOUT.get(), new net.minecraft.world.item.Item.Properties())),
                    BLOCK_ITEMS.<net.minecraft.world.item.Item>register("coven_runnel_stairs",
                            () -> new BlockItem(RUNNEL_STAIRS.get(), new net.minecraft.world.item.Item.Properties())),
                    BLOCK_ITEMS.<net.minecraft.world.item.Item>register("blood_font",
                            () -> new BlockItem(BLOOD_FONT.get(), new net.minecraft.world.item.Item.Properties())),
                    BLOCK_ITEMS.<net.minecraft.world.item.Item>register("blood_spike_trap",
                            () -> new BlockItem(SPIKE_TRAP.get(), new net.minecraft.world.item.Item.Properties())),
                    BLOCK_ITEMS.<net.minecraft.world.item.Item>register("needle_sigil",
                            () -> new BlockItem(NEEDLE_SIGIL.get(), new net.minecraft.world.item.Item.Properties())),
                    BLOCK_ITEMS.<net.minecraft.world.item.Item>register("leech_pod",
                            () -> new BlockItem(LEECH_POD.get(), new net.minecraft.world.item.Item.Properties())));
}
