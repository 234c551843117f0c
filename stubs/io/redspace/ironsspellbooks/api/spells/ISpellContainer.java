// Stand-in for the spell framework (Iron's Spellbooks): only the members this mod calls.
package io.redspace.ironsspellbooks.api.spells;

import io.redspace.ironsspellbooks.capabilities.magic.SpellContainer;
import io.redspace.ironsspellbooks.registries.ComponentRegistry;
import net.minecraft.world.item.ItemStack;

import java.util.List;

/** The spells an item (scroll, spell book) carries, kept as a data component on the stack. */
public interface ISpellContainer {
    List<SpellSlot> getActiveSpells();

    int getMaxSpellCount();

    boolean addSpell(AbstractSpell spell, int level, ItemStack stack);

    default boolean isEmpty() { return getActiveSpells().isEmpty(); }

    static boolean isSpellContainer(ItemStack stack) {
        return stack != null && stack.has(ComponentRegistry.SPELL_CONTAINER);
    }

    /** The stack's container, or an empty one. */
    static ISpellContainer get(ItemStack stack) {
        ISpellContainer container = stack.get(ComponentRegistry.SPELL_CONTAINER);
        return container == null ? new SpellContainer(0) : container;
    }

    static ISpellContainer create(int maxSpells) { return new SpellContainer(maxSpells); }

    /** Binds a single spell at a level into the stack (a scroll). */
    static void createScrollContainer(AbstractSpell spell, int spellLevel, ItemStack stack) {
        SpellContainer container = new SpellContainer(1);
        container.addSpell(spell, spellLevel, stack);
        stack.set(ComponentRegistry.SPELL_CONTAINER, container);
    }
}
