// Stand-in for the spell framework (Iron's Spellbooks): only the members this mod calls.
package io.redspace.ironsspellbooks.item;

import io.redspace.ironsspellbooks.api.item.ISpellbook;
import net.minecraft.world.item.Item;

/** A spell book with a number of spell slots. */
public class SpellBook extends Item implements ISpellbook {
    private final int maxSpellSlots;

    public SpellBook(int maxSpellSlots) {
        super(new Item.Properties().stacksTo(1));
        this.maxSpellSlots = maxSpellSlots;
    }
}
