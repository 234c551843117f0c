// Stand-in for the spell framework (Iron's Spellbooks): only the members this mod calls.
package io.redspace.ironsspellbooks.api.spells;

/** A spell in a container slot. */
public record SpellSlot(SpellData spellData, int index) {
    public static SpellSlot of(SpellData data, int index) { return new SpellSlot(data, index); }

    public AbstractSpell getSpell() { return spellData.getSpell(); }

    public int getLevel() { return spellData.getLevel(); }
}
