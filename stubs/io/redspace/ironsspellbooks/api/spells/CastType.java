// Stand-in for the spell framework (Iron's Spellbooks): only the members this mod calls.
package io.redspace.ironsspellbooks.api.spells;

public enum CastType {
    NONE,
    INSTANT,
    LONG,
    CONTINUOUS;

    /** Whether the cast runs over several ticks before it completes. */
    public boolean holdToCast() { return this == CONTINUOUS; }
}
