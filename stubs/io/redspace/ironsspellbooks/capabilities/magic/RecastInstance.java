// Stand-in for the spell framework (Iron's Spellbooks): only the members this mod calls.
package io.redspace.ironsspellbooks.capabilities.magic;

import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.ICastDataSerializable;

/** An open recast window: the spell, its level, recasts left and ticks left. */
public class RecastInstance {
    protected final String spellId;
    protected final int spellLevel;
    protected final int totalRecasts;
    protected int remainingRecasts;
    protected final int ticksToLive;
    protected int remainingTicks;
    protected final CastSource castSource;
    protected final ICastDataSerializable castData;

    /** The cast that opens the window is the first of its {@code totalRecasts} casts. */
    public RecastInstance(String spellId, int spellLevel, int totalRecasts, int ticksToLive,
                          CastSource castSource, ICastDataSerializable castData) {
        this.spellId = spellId;
        this.spellLevel = spellLevel;
        this.totalRecasts = totalRecasts;
        this.remainingRecasts = totalRecasts - 1;
        this.ticksToLive = ticksToLive;
        this.remainingTicks = ticksToLive;
        this.castSource = castSource;
        this.castData = castData;
    }

    public String getSpellId() { return spellId; }

    public int getSpellLevel() { return spellLevel; }

    public ICastDataSerializable getCastData() { return castData; }

    @Override
    public String toString() {
        return "RecastInstance[" + spellId + " " + remainingRecasts + "/" + totalRecasts + ", " + remainingTicks + " ticks]";
    }
}
