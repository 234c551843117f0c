// Stand-in for the spell framework (Iron's Spellbooks): only the members this mod calls.
package io.redspace.ironsspellbooks.api.entity;

/** An entity that casts spells itself (a spell-casting mob). */
public interface IMagicEntity {
    boolean isCasting();

    void cancelCast();
}
