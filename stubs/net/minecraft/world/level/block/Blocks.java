// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.world.level.block;

import java.util.function.BiFunction;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.LecternBlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

/** The vanilla blocks the mod names: plain blocks registered under their minecraft: id (with the tags the mod tests). */
public final class Blocks {
    private Blocks() {}

    public static final Block AIR = register("air", new Block(BlockBehaviour.Properties.of().air().noCollission().replaceable()));
    /**
     * Blocks that carry state properties in Minecraft, such as the anvil, slabs, logs, chest,
     * lectern, walls, campfire and water cauldron, are built here as plain Block or WithEntity
     * objects that declare no properties, so they have no facing, axis, level, type or waterlogged
     * values.
     */
    public static final Block ANVIL = register("anvil", new Block(BlockBehaviour.Properties.of().noOcclusion()));
    public static final Block BARREL = register("barrel", new Block(BlockBehaviour.Properties.of()));
    public static final Block BLACKSTONE = register("blackstone", new Block(BlockBehaviour.Properties.of()));
    public static final Block BLACK_WOOL = register("black_wool", new Block(BlockBehaviour.Properties.of()));
    public static final Block BONE_BLOCK = register("bone_block", new Block(BlockBehaviour.Properties.of()));
    public static final Block BOOKSHELF = register("bookshelf", new Block(BlockBehaviour.Properties.of()));
    public static final Block BROWN_CARPET = register("brown_carpet", new Block(BlockBehaviour.Properties.of().noOcclusion()), BlockTags.WOOL_CARPETS);
    public static final Block BROWN_TERRACOTTA = register("brown_terracotta", new Block(BlockBehaviour.Properties.of()));
    public static final Block BROWN_WOOL = register("brown_wool", new Block(BlockBehaviour.Properties.of()));
    public static final Block CACTUS = register("cactus", new Block(BlockBehaviour.Properties.of().noOcclusion()));
    public static final Block CAMPFIRE = register("campfire", new Block(BlockBehaviour.Properties.of().noOcclusion()));
    public static final Block CANDLE = register("candle", new Block(BlockBehaviour.Properties.of().noOcclusion()), BlockTags.CANDLES);
    public static final Block CARTOGRAPHY_TABLE = register("cartography_table", new Block(BlockBehaviour.Properties.of()));
    public static final Block CHAIN = register("chain", new Block(BlockBehaviour.Properties.of().noOcclusion()));
    public static final Block CHEST = register("chest", new WithEntity(BlockBehaviour.Properties.of().noOcclusion(), ChestBlockEntity::new));
    public static final Block CHISELED_BOOKSHELF = register("chiseled_bookshelf", new Block(BlockBehaviour.Properties.of()));
    public static final Block CHISELED_POLISHED_BLACKSTONE = register("chiseled_polished_blackstone", new Block(BlockBehaviour.Properties.of()));
    public static final Block CHISELED_STONE_BRICKS = register("chiseled_stone_bricks", new Block(BlockBehaviour.Properties.of()));
    public static final Block COARSE_DIRT = register("coarse_dirt", new Block(BlockBehaviour.Properties.of()));
    public static final Block COBBLED_DEEPSLATE = register("cobbled_deepslate", new Block(BlockBehaviour.Properties.of()));
    public static final Block COBBLESTONE = register("cobblestone", new Block(BlockBehaviour.Properties.of()));
    public static final Block COBWEB = register("cobweb", new Block(BlockBehaviour.Properties.of().noCollission()));
    public static final Block CORNFLOWER = register("cornflower", new Block(BlockBehaviour.Properties.of().noCollission()));
    public static final Block CRACKED_DEEPSLATE_BRICKS = register("cracked_deepslate_bricks", new Block(BlockBehaviour.Properties.of()));
    public static final Block CRACKED_DEEPSLATE_TILES = register("cracked_deepslate_tiles", new Block(BlockBehaviour.Properties.of()));
    public static final Block CRACKED_POLISHED_BLACKSTONE_BRICKS = register("cracked_polished_blackstone_bricks", new Block(BlockBehaviour.Properties.of()));
    public static final Block CRACKED_STONE_BRICKS = register("cracked_stone_bricks", new Block(BlockBehaviour.Properties.of()));
    public static final Block CRAFTING_TABLE = register("crafting_table", new Block(BlockBehaviour.Properties.of()));
    public static final Block DARK_OAK_FENCE = register("dark_oak_fence", new CrossCollisionBlock(BlockBehaviour.Properties.of()), BlockTags.FENCES);
    public static final Block DARK_OAK_LOG = register("dark_oak_log", new Block(BlockBehaviour.Properties.of()));
    public static final Block DARK_OAK_PLANKS = register("dark_oak_planks", new Block(BlockBehaviour.Properties.of()));
    public static final Block DARK_OAK_SLAB = register("dark_oak_slab", new Block(BlockBehaviour.Properties.of()));
    public static final Block DEEPSLATE = register("deepslate", new Block(BlockBehaviour.Properties.of()));
    public static final Block DEEPSLATE_BRICKS = register("deepslate_bricks", new Block(BlockBehaviour.Properties.of()));
    public static final Block DEEPSLATE_TILES = register("deepslate_tiles", new Block(BlockBehaviour.Properties.of()));
    public static final Block DEEPSLATE_TILE_WALL = register("deepslate_tile_wall", new Block(BlockBehaviour.Properties.of()), BlockTags.WALLS);
    public static final Block DIRT = register("dirt", new Block(BlockBehaviour.Properties.of()));
    public static final Block DIRT_PATH = register("dirt_path", new Block(BlockBehaviour.Properties.of().noOcclusion()));
    public static final Block FERN = register("fern", new Block(BlockBehaviour.Properties.of().noCollission().replaceable()));
    /**
     * Fire and soul fire are BaseFireBlock instances in this stub; in Minecraft that class is
     * abstract and these are FireBlock and SoulFireBlock, with fire carrying age and side
     * properties.
     */
    public static final Block FIRE = register("fire", new BaseFireBlock(BlockBehaviour.Properties.of().noCollission().replaceable()));
    public static final Block GOLD_BLOCK = register("gold_block", new Block(BlockBehaviour.Properties.of()));
    public static final Block GRASS_BLOCK = register("grass_block", new Block(BlockBehaviour.Properties.of()));
    public static final Block GRAVEL = register("gravel", new Block(BlockBehaviour.Properties.of()));
    public static final Block GRAY_STAINED_GLASS_PANE = register("gray_stained_glass_pane", new CrossCollisionBlock(BlockBehaviour.Properties.of()));
    public static final Block GRAY_WOOL = register("gray_wool", new Block(BlockBehaviour.Properties.of()));
    public static final Block GRINDSTONE = register("grindstone", new Block(BlockBehaviour.Properties.of().noOcclusion()));
    public static final Block HAY_BLOCK = register("hay_block", new Block(BlockBehaviour.Properties.of()));
    public static final Block ICE = register("ice", new Block(BlockBehaviour.Properties.of().noOcclusion()));
    public static final Block IRON_BARS = register("iron_bars", new CrossCollisionBlock(BlockBehaviour.Properties.of()));
    public static final Block LADDER = register("ladder", new Block(BlockBehaviour.Properties.of().noOcclusion()));
    public static final Block LANTERN = register("lantern", new Block(BlockBehaviour.Properties.of().noOcclusion()));
    /**
     * Water and lava are Liquid blocks that declare no level property and give one fixed fluid
     * state, whereas Minecraft's liquid blocks carry a level that separates source from flowing
     * liquid.
     */
    public static final Block WATER = register("water", new Liquid("water", BlockBehaviour.Properties.of().noCollission().replaceable()));
    public static final Block LAVA = register("lava", new Liquid("lava", BlockBehaviour.Properties.of().noCollission().replaceable()));
    public static final Block LECTERN = register("lectern", new WithEntity(BlockBehaviour.Properties.of().noOcclusion(), LecternBlockEntity::new));
    public static final Block LOOM = register("loom", new Block(BlockBehaviour.Properties.of()));
    public static final Block MAGMA_BLOCK = register("magma_block", new Block(BlockBehaviour.Properties.of()));
    public static final Block MOSSY_COBBLESTONE = register("mossy_cobblestone", new Block(BlockBehaviour.Properties.of()));
    public static final Block MOSSY_STONE_BRICKS = register("mossy_stone_bricks", new Block(BlockBehaviour.Properties.of()));
    public static final Block NETHER_BRICKS = register("nether_bricks", new Block(BlockBehaviour.Properties.of()));
    public static final Block OAK_LEAVES = register("oak_leaves", new Block(BlockBehaviour.Properties.of().noOcclusion()));
    public static final Block PACKED_ICE = register("packed_ice", new Block(BlockBehaviour.Properties.of()));
    public static final Block PACKED_MUD = register("packed_mud", new Block(BlockBehaviour.Properties.of()));
    public static final Block POINTED_DRIPSTONE = register("pointed_dripstone", new Block(BlockBehaviour.Properties.of().noOcclusion()));
    public static final Block POLISHED_BLACKSTONE = register("polished_blackstone", new Block(BlockBehaviour.Properties.of()));
    public static final Block POLISHED_BLACKSTONE_BRICKS = register("polished_blackstone_bricks", new Block(BlockBehaviour.Properties.of()));
    public static final Block POLISHED_BLACKSTONE_BRICK_SLAB = register("polished_blackstone_brick_slab", new Block(BlockBehaviour.Properties.of()));
    public static final Block POLISHED_BLACKSTONE_BRICK_WALL = register("polished_blackstone_brick_wall", new Block(BlockBehaviour.Properties.of()), BlockTags.WALLS);
    public static final Block POLISHED_DEEPSLATE = register("polished_deepslate", new Block(BlockBehaviour.Properties.of()));
    public static final Block POPPY = register("poppy", new Block(BlockBehaviour.Properties.of().noCollission()));
    public static final Block POWDER_SNOW = register("powder_snow", new Block(BlockBehaviour.Properties.of().noOcclusion()));
    public static final Block RED_BED = register("red_bed", new BedBlock(BlockBehaviour.Properties.of().noOcclusion()));
    public static final Block RED_CANDLE = register("red_candle", new Block(BlockBehaviour.Properties.of().noOcclusion()), BlockTags.CANDLES);
    public static final Block RED_CARPET = register("red_carpet", new Block(BlockBehaviour.Properties.of().noOcclusion()), BlockTags.WOOL_CARPETS);
    public static final Block RED_NETHER_BRICKS = register("red_nether_bricks", new Block(BlockBehaviour.Properties.of()));
    public static final Block RED_WOOL = register("red_wool", new Block(BlockBehaviour.Properties.of()));
    public static final Block SHORT_GRASS = register("short_grass", new Block(BlockBehaviour.Properties.of().noCollission().replaceable()));
    public static final Block SKELETON_SKULL = register("skeleton_skull", new Block(BlockBehaviour.Properties.of().noOcclusion()));
    public static final Block SMITHING_TABLE = register("smithing_table", new Block(BlockBehaviour.Properties.of()));
    public static final Block SOUL_FIRE = register("soul_fire", new BaseFireBlock(BlockBehaviour.Properties.of().noCollission().replaceable()));
    public static final Block SOUL_LANTERN = register("soul_lantern", new Block(BlockBehaviour.Properties.of().noOcclusion()));
    public static final Block SOUL_SOIL = register("soul_soil", new Block(BlockBehaviour.Properties.of()));
    public static final Block STONE = register("stone", new Block(BlockBehaviour.Properties.of()));
    public static final Block STONE_BRICKS = register("stone_bricks", new Block(BlockBehaviour.Properties.of()));
    public static final Block STONE_BRICK_SLAB = register("stone_brick_slab", new Block(BlockBehaviour.Properties.of()));
    public static final Block STRIPPED_DARK_OAK_LOG = register("stripped_dark_oak_log", new Block(BlockBehaviour.Properties.of()));
    public static final Block VINE = register("vine", new VineBlock(BlockBehaviour.Properties.of().noCollission().replaceable()));
    public static final Block WATER_CAULDRON = register("water_cauldron", new Block(BlockBehaviour.Properties.of().noOcclusion()));
    public static final Block DARK_OAK_STAIRS = register("dark_oak_stairs", new StairBlock(DARK_OAK_PLANKS.defaultBlockState(), BlockBehaviour.Properties.of()));
    public static final Block DEEPSLATE_TILE_STAIRS = register("deepslate_tile_stairs", new StairBlock(DEEPSLATE_TILES.defaultBlockState(), BlockBehaviour.Properties.of()));
    public static final Block POLISHED_BLACKSTONE_BRICK_STAIRS = register("polished_blackstone_brick_stairs", new StairBlock(POLISHED_BLACKSTONE_BRICKS.defaultBlockState(), BlockBehaviour.Properties.of()));
    public static final Block RED_NETHER_BRICK_STAIRS = register("red_nether_brick_stairs", new StairBlock(RED_NETHER_BRICKS.defaultBlockState(), BlockBehaviour.Properties.of()));
    public static final Block STONE_BRICK_STAIRS = register("stone_brick_stairs", new StairBlock(STONE_BRICKS.defaultBlockState(), BlockBehaviour.Properties.of()));

    @SafeVarargs
    private static Block register(String id, Block block, TagKey<Block>... tags) {
        // Attaches only the tags passed in at registration; Minecraft loads block tags from data
        // packs instead, where for example the dark oak log is in the logs tag and oak leaves in
        // the leaves tag.
        Holder.Reference<Block> holder = BuiltInRegistries.BLOCK.register(ResourceLocation.withDefaultNamespace(id), block);
        for (TagKey<Block> tag : tags) holder.addTag(tag);
        return block;
    }

    /** A vanilla block that carries a block entity (chest, lectern). */
    private static final class WithEntity extends Block implements EntityBlock {
        private final BiFunction<BlockPos, BlockState, BlockEntity> factory;

        WithEntity(BlockBehaviour.Properties properties, BiFunction<BlockPos, BlockState, BlockEntity> factory) {
            super(properties);
            this.factory = factory;
        }

        @Override
        public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return factory.apply(pos, state); }
    }

    /** A liquid source block: its fluid state is not empty. */
    private static final class Liquid extends Block {
        private final FluidState fluid;

        Liquid(String fluid, BlockBehaviour.Properties properties) {
            super(properties);
            this.fluid = new FluidState(fluid);
        }

        @Override
        protected FluidState getFluidState(BlockState state) { return fluid; }
    }
}
