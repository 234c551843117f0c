// Stand-in for the spell framework (Iron's Spellbooks): only the members this mod calls.
package io.redspace.ironsspellbooks.api.spells;

public enum CastSource {
    SPELLBOOK,
    SCROLL,
    SWORD,
    MOB,
    COMMAND,
    NONE;

    /** Scrolls, mobs and commands cast for free; books and swords draw on the caster's mana. */
    public boolean consumesMana() { return this == SPELLBOOK || this == SWORD; }
}
