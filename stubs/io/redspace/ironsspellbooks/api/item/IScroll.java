// Stand-in for the spell framework (Iron's Spellbooks): only the members this mod calls.
package io.redspace.ironsspellbooks.api.item;

/** Marks a single-use spell scroll item. */
public interface IScroll {
}
