// Stand-in for the spell framework (Iron's Spellbooks): only the members this mod calls.
package io.redspace.ironsspellbooks.api.spells;

/** Extra per-cast data a spell keeps on the caster's MagicData. */
public interface ICastData {
    default void reset() {}
}
