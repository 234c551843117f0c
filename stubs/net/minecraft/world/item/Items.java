// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/** The vanilla items the mod names: plain items, registered under minecraft:<name>. */
public final class Items {
    private Items() {
    }

    /**
     * Every item here is a plain Item, whereas in Minecraft AIR, FILLED_MAP and the block items
     * such as BEACON belong to their own Item subclasses.
     */
    private static Item register(String name, Item.Properties properties) {
        Item item = new Item(properties);
        BuiltInRegistries.ITEM.register(ResourceLocation.withDefaultNamespace(name), item);
        return item;
    }

    private static Item register(String name) {
        return register(name, new Item.Properties());
    }

    public static final Item AIR = register("air");
    public static final Item AMETHYST_BLOCK = register("amethyst_block");
    public static final Item AMETHYST_SHARD = register("amethyst_shard");
    public static final Item ARROW = register("arrow");
    public static final Item BEACON = register("beacon");
    public static final Item BLAZE_POWDER = register("blaze_powder");
    public static final Item BONE = register("bone");
    public static final Item BOOK = register("book");
    public static final Item BUDDING_AMETHYST = register("budding_amethyst");
    public static final Item CHAIN = register("chain");
    public static final Item CHORUS_FRUIT = register("chorus_fruit");
    public static final Item CLOCK = register("clock");
    public static final Item COMPASS = register("compass");
    public static final Item CONDUIT = register("conduit");
    public static final Item CRYING_OBSIDIAN = register("crying_obsidian");
    public static final Item DEEPSLATE = register("deepslate");
    public static final Item DIAMOND = register("diamond");
    public static final Item DIAMOND_BLOCK = register("diamond_block");
    /**
     * Diamond, golden and netherite swords all get 250 durability here, whereas Minecraft gives
     * diamond 1561, gold 32 and netherite 2031.
     */
    public static final Item DIAMOND_SWORD = register("diamond_sword", new Item.Properties().durability(250));
    public static final Item DRAGON_BREATH = register("dragon_breath");
    public static final Item ECHO_SHARD = register("echo_shard");
    public static final Item EMERALD = register("emerald");
    public static final Item ENCHANTED_BOOK = register("enchanted_book", new Item.Properties().stacksTo(1));
    /**
     * UNCOMMON here, whereas Minecraft makes the enchanted golden apple EPIC.
     */
    public static final Item ENCHANTED_GOLDEN_APPLE = register("enchanted_golden_apple", new Item.Properties().rarity(Rarity.UNCOMMON));
    public static final Item ENCHANTING_TABLE = register("enchanting_table");
    public static final Item ENDER_EYE = register("ender_eye");
    public static final Item ENDER_PEARL = register("ender_pearl", new Item.Properties().stacksTo(16));
    public static final Item GHAST_TEAR = register("ghast_tear");
    public static final Item GLASS_BOTTLE = register("glass_bottle");
    public static final Item GLOWSTONE = register("glowstone");
    public static final Item GLOWSTONE_DUST = register("glowstone_dust");
    public static final Item GLOW_INK_SAC = register("glow_ink_sac");
    public static final Item GOLDEN_APPLE = register("golden_apple");
    public static final Item GOLDEN_SWORD = register("golden_sword", new Item.Properties().durability(250));
    public static final Item GOLD_BLOCK = register("gold_block");
    public static final Item GOLD_INGOT = register("gold_ingot");
    public static final Item GOLD_NUGGET = register("gold_nugget");
    public static final Item HEART_OF_THE_SEA = register("heart_of_the_sea", new Item.Properties().rarity(Rarity.UNCOMMON));
    public static final Item IRON_AXE = register("iron_axe", new Item.Properties().durability(250));
    public static final Item IRON_BARS = register("iron_bars");
    public static final Item IRON_BLOCK = register("iron_block");
    public static final Item IRON_SWORD = register("iron_sword", new Item.Properties().durability(250));
    public static final Item LAPIS_BLOCK = register("lapis_block");
    public static final Item LAPIS_LAZULI = register("lapis_lazuli");
    public static final Item LIGHTNING_ROD = register("lightning_rod");
    public static final Item MAGMA_BLOCK = register("magma_block");
    public static final Item NETHERITE_BLOCK = register("netherite_block");
    public static final Item NETHERITE_SCRAP = register("netherite_scrap");
    public static final Item NETHERITE_SWORD = register("netherite_sword", new Item.Properties().durability(250));
    public static final Item NETHER_STAR = register("nether_star", new Item.Properties().rarity(Rarity.UNCOMMON));
    public static final Item PHANTOM_MEMBRANE = register("phantom_membrane");
    public static final Item PRISMARINE_SHARD = register("prismarine_shard");
    public static final Item SHIELD = register("shield", new Item.Properties().durability(336));
    public static final Item SOUL_LANTERN = register("soul_lantern");
    public static final Item SOUL_SAND = register("soul_sand");
    public static final Item SPIDER_EYE = register("spider_eye");
    public static final Item SUNFLOWER = register("sunflower");
    /**
     * No rarity is set here, whereas Minecraft gives the totem UNCOMMON.
     */
    public static final Item TOTEM_OF_UNDYING = register("totem_of_undying", new Item.Properties().stacksTo(1));
    public static final Item WATER_BUCKET = register("water_bucket", new Item.Properties().stacksTo(1));
    public static final Item WRITABLE_BOOK = register("writable_book", new Item.Properties().stacksTo(1));
    public static final Item WRITTEN_BOOK = register("written_book", new Item.Properties().stacksTo(16));
    public static final Item FILLED_MAP = register("filled_map");
}
