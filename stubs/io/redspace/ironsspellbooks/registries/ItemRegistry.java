// Stand-in for the spell framework (Iron's Spellbooks): only the members this mod calls.
package io.redspace.ironsspellbooks.registries;

import io.redspace.ironsspellbooks.IronsSpellbooks;
import io.redspace.ironsspellbooks.item.Scroll;
import io.redspace.ironsspellbooks.item.SpellBook;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;

import java.util.function.Supplier;

public class ItemRegistry {
    public static final Supplier<Item> SCROLL = item("scroll", new Scroll());
    public static final Supplier<Item> INK_COMMON = item("common_ink", new Item(new Item.Properties()));
    public static final Supplier<Item> INK_UNCOMMON = item("uncommon_ink", new Item(new Item.Properties()));
    public static final Supplier<Item> INK_RARE = item("rare_ink", new Item(new Item.Properties()));
    public static final Supplier<Item> INK_EPIC = item("epic_ink", new Item(new Item.Properties()));
    public static final Supplier<Item> INK_LEGENDARY = item("legendary_ink", new Item(new Item.Properties()));
    public static final Supplier<Item> ARCANE_ESSENCE = item("arcane_essence", new Item(new Item.Properties()));
    public static final Supplier<Item> CINDER_ESSENCE = item("cinder_essence", new Item(new Item.Properties()));
    public static final Supplier<Item> ENDER_RUNE = item("ender_rune", new Item(new Item.Properties()));
    public static final Supplier<Item> WIMPY_SPELL_BOOK = item("wimpy_spell_book", new SpellBook(5));
    /**
     * Calling BlockRegistry.PEDESTAL.get() here loads that class and registers the block before
     * this item, an order the framework leaves to its deferred registers.
     */
    public static final Supplier<Item> PEDESTAL = item("pedestal", new BlockItem(BlockRegistry.PEDESTAL.get(), new Item.Properties()));

    private static Supplier<Item> item(String name, Item item) {
        BuiltInRegistries.ITEM.register(IronsSpellbooks.id(name), item);
        return () -> item;
    }
}
