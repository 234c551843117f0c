package dev.jonas.arcanecodex.dominion;

import io.redspace.ironsspellbooks.api.spells.SpellRarity;

/**
 * How hard a Dominion pushes back. The two tiers share a school and differ in cost, in whether
 * they bind their holder, and in the boost they give.
 */
public enum DominionTier {

    /**
     * The holder pays half of a blocked spell's cost, and is refused casts of their own school.
     */
    DOMINION(SpellRarity.EPIC, 0.5f, true, 0.00f),

    /**
     * The holder pays a quarter of a blocked spell's cost, may cast their own school, and
     * raises the power of that school by a quarter.
     */
    EMPEROR(SpellRarity.LEGENDARY, 0.25f, false, 0.25f);

    private final SpellRarity rarity;
    /**
     * This is multiplied by the blocked spell's mana cost, so 0.5 of 80 is 40.
     */
    private final float blockShare;
    /**
     * When true, the holder is refused casts of their own school.
     */
    private final boolean bindsHolder;

    /** Granted as an attribute modifier on the holder's own school. */
    private final float boost;

    DominionTier(SpellRarity rarity, float blockShare, boolean bindsHolder, float boost) {
        this.rarity = rarity;
        this.blockShare = blockShare;
        this.bindsHolder = bindsHolder;
        this.boost = boost;
    }

    public SpellRarity rarity() { return rarity; }

    public float blockShare() { return blockShare; }

    public boolean bindsHolder() { return bindsHolder; }

    public float boost() { return boost; }

    /** The registry path of the spell that grants this tier of this school. */
    public String spellId(String school) {
        // For example, EMPEROR.spellId("fire") gives "fire_emperor". These suffixes must stay in
        // step with DominionEvents.isDominionSpell.
        return school + (this == DOMINION ? "_dominion" : "_emperor");
    }
}
