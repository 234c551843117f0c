// Stand-in for the spell framework (Iron's Spellbooks): only the members this mod calls.
package io.redspace.ironsspellbooks.api.events;

import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.SchoolType;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.Event;

/** Posted on the game bus when a player's spell is cast; listeners may change the mana cost. */
public class SpellOnCastEvent extends Event {
    private final Player player;
    private final String spellId;
    private final int spellLevel;
    private final int originalManaCost;
    private int manaCost;
    private final SchoolType schoolType;
    private final CastSource castSource;

    public SpellOnCastEvent(Player player, String spellId, int spellLevel, int manaCost, SchoolType schoolType,
                            CastSource castSource) {
        this.player = player;
        this.spellId = spellId;
        this.spellLevel = spellLevel;
        this.originalManaCost = manaCost;
        this.manaCost = manaCost;
        this.schoolType = schoolType;
        this.castSource = castSource;
    }

    public Player getEntity() { return player; }

    public String getSpellId() { return spellId; }

    public int getSpellLevel() { return spellLevel; }

    public int getManaCost() { return manaCost; }

    public SchoolType getSchoolType() { return schoolType; }
}
