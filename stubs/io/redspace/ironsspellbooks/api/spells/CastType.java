// Stand-in for the spell framework (Iron's Spellbooks): only the members this mod calls.
package io.redspace.ironsspellbooks.api.spells;

public enum CastType {
    NONE,
    INSTANT,
    LONG,
    CONTINUOUS;
}
