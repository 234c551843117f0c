// Stand-in for the spell framework (Iron's Spellbooks): only the members this mod calls.
package io.redspace.ironsspellbooks.api.item;

/** Marks a spell book item. */
public interface ISpellbook {
}
