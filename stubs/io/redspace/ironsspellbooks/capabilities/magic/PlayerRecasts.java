// Stand-in for the spell framework (Iron's Spellbooks): only the members this mod calls.
package io.redspace.ironsspellbooks.capabilities.magic;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import net.minecraft.server.level.ServerPlayer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A player's open recast windows, by spell id. */
public class PlayerRecasts {
    private final ServerPlayer serverPlayer;
    private final Map<String, RecastInstance> recasts = new LinkedHashMap<>();

    public PlayerRecasts(ServerPlayer serverPlayer) {
        this.serverPlayer = serverPlayer;
    }

    /** Opens a window unless one is already open for that spell, and lifts the spell's cooldown. */
    public boolean addRecast(RecastInstance recastInstance, MagicData magicData) {
        if (hasRecastForSpell(recastInstance.getSpellId())) return false;
        recasts.put(recastInstance.getSpellId(), recastInstance);
        magicData.getPlayerCooldowns().removeCooldown(recastInstance.getSpellId());
        return true;
    }

    public boolean hasRecastForSpell(String spellId) { return recasts.containsKey(spellId); }

    public boolean hasRecastForSpell(AbstractSpell spell) { return hasRecastForSpell(spell.getSpellId()); }

    public List<RecastInstance> getAllRecasts() { return new ArrayList<>(recasts.values()); }

    /** Uses one recast; the last one closes the window with USED_ALL_RECASTS. */
    public void decrementRecastCount(String spellId) {
        RecastInstance instance = recasts.get(spellId);
        if (instance == null) return;
        instance.remainingRecasts--;
        if (instance.remainingRecasts <= 0) removeRecast(instance, RecastResult.USED_ALL_RECASTS);
    }

    /** Closes a window: the spell's cooldown starts and the spell is told how it ended. */
    public void removeRecast(RecastInstance instance, RecastResult result) {
        if (recasts.remove(instance.getSpellId()) == null) return;
        AbstractSpell spell = SpellRegistry.getSpell(instance.getSpellId());
        if (spell != null && serverPlayer != null) {
            MagicData.getPlayerMagicData(serverPlayer).getPlayerCooldowns().addCooldown(spell, spell.getCooldownFor(serverPlayer));
            spell.onRecastFinished(serverPlayer, instance, result, instance.getCastData());
        }
    }

    /** Counts windows down; an expired one closes with TIMEOUT. */
    public void tick(int ticks) {
        for (RecastInstance instance : getAllRecasts()) {
            instance.remainingTicks -= ticks;
            if (instance.remainingTicks <= 0) removeRecast(instance, RecastResult.TIMEOUT);
        }
    }

    public boolean isEmpty() { return recasts.isEmpty(); }
}
