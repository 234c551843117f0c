// Stand-in for the spell framework (Iron's Spellbooks): only the members this mod calls.
package io.redspace.ironsspellbooks.item;

import io.redspace.ironsspellbooks.api.item.IScroll;
import net.minecraft.world.item.Item;

/** A scroll: one spell bound through ISpellContainer.createScrollContainer. */
public class Scroll extends Item implements IScroll {
    public Scroll() {
        super(new Item.Properties().stacksTo(1));
    }
}
