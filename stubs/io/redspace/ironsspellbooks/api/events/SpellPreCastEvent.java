// Stand-in for the spell framework (Iron's Spellbooks): only the members this mod calls.
package io.redspace.ironsspellbooks.api.events;

import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.SchoolType;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/** Posted on the game bus before a player's cast starts; cancelling refuses the cast. */
public class SpellPreCastEvent extends Event implements ICancellableEvent {
    private final Player player;
    private final String spellId;
    private final int spellLevel;
    private final SchoolType schoolType;
    private final CastSource castSource;

    public SpellPreCastEvent(Player player, String spellId, int spellLevel, SchoolType schoolType, CastSource castSource) {
        this.player = player;
        this.spellId = spellId;
        this.spellLevel = spellLevel;
        this.schoolType = schoolType;
        this.castSource = castSource;
    }

    public Player getEntity() { return player; }

    public String getSpellId() { return spellId; }

    public int getSpellLevel() { return spellLevel; }

    public SchoolType getSchoolType() { return schoolType; }
}
