// Stand-in for the spell framework (Iron's Spellbooks): only the members this mod calls.
package io.redspace.ironsspellbooks.api.spells;

import net.minecraft.network.chat.Component;

/** A spell at a level. */
public class SpellData implements Comparable<SpellData> {
    /**
     * EMPTY holds a null spell in this stub, so getSpell() gives null for it. In the framework,
     * EMPTY holds the registry's "none" spell.
     */
    public static final SpellData EMPTY = new SpellData(null, 0);

    private final AbstractSpell spell;
    private final int spellLevel;

    public SpellData(AbstractSpell spell, int spellLevel) {
        this.spell = spell;
        this.spellLevel = spellLevel;
    }

    public AbstractSpell getSpell() { return spell; }

    public int getLevel() { return spellLevel; }

    public SpellRarity getRarity() { return spell == null ? SpellRarity.COMMON : spell.getRarity(spellLevel); }

    /** The spell's name followed by its level. */
    public Component getDisplayName() {
        if (spell == null) return Component.empty();
        return spell.getDisplayName(null).append(" ").append(Component.translatable("ui.irons_spellbooks.level", spellLevel));
    }

    @Override
    public int compareTo(SpellData other) {
        int c = spell.getSpellId().compareTo(other.spell.getSpellId());
        return c != 0 ? c : Integer.compare(spellLevel, other.spellLevel);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SpellData d && d.spell == spell && d.spellLevel == spellLevel;
    }

    @Override
    public int hashCode() { return (spell == null ? 0 : spell.hashCode()) * 31 + spellLevel; }

    @Override
    public String toString() { return "SpellData[" + (spell == null ? "none" : spell.getSpellId()) + " " + spellLevel + "]"; }
}
