// Stand-in for the spell framework (Iron's Spellbooks): only the members this mod calls.
package io.redspace.ironsspellbooks.capabilities.magic;

public enum RecastResult {
    TIMEOUT,
    USED_ALL_RECASTS,
    USER_CANCEL,
    COUNTERSPELL,
    DEATH;
}
