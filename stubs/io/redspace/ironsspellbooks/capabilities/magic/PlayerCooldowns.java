// Stand-in for the spell framework (Iron's Spellbooks): only the members this mod calls.
package io.redspace.ironsspellbooks.capabilities.magic;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;

import java.util.HashMap;
import java.util.Map;

/** Remaining cooldown ticks per spell id. */
public class PlayerCooldowns {
    private final Map<String, Integer> remaining = new HashMap<>();

    public void addCooldown(AbstractSpell spell, int ticks) {
        if (ticks > 0) remaining.put(spell.getSpellId(), ticks);
    }

    public boolean isOnCooldown(AbstractSpell spell) { return getCooldownRemaining(spell.getSpellId()) > 0; }

    public int getCooldownRemaining(String spellId) { return remaining.getOrDefault(spellId, 0); }

    public boolean removeCooldown(String spellId) { return remaining.remove(spellId) != null; }

    public void tick(int ticks) {
        remaining.replaceAll((id, left) -> left - ticks);
        remaining.values().removeIf(left -> left <= 0);
    }
}
