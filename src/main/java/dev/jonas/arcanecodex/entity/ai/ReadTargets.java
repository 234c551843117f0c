package dev.jonas.arcanecodex.entity.ai;

import io.redspace.ironsspellbooks.api.events.SpellOnCastEvent;
import io.redspace.ironsspellbooks.api.spells.SchoolType;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;

/**
 * Tracks the school of each caster's most recent spell, keyed on UUID, so
 * the Redactor can tell what a player was last casting. A cast older than
 * the window counts as no cast at all.
 */
@EventBusSubscriber(modid = "arcanecodex")
public final class ReadTargets {

    private record LastCast(SchoolType school, long at) {}

    /**
     * Holds only the latest cast per player, because put overwrites. Entries stay after logout
     * until they are pruned.
     */
    private static final Map<UUID, LastCast> RECENT = new HashMap<>();
    /**
     * 1200 ticks is 60 s at 20 tps. Entries are pruned after 4800 ticks.
     */
    private static final long WINDOW = 1200L; // ticks

    private ReadTargets() { throw new AssertionError("no instances"); }

    @SubscribeEvent
    public static void onCast(SpellOnCastEvent event) {
        Player p = event.getEntity();
        if (p == null || p.level().isClientSide) return;
        // A cast with no school is ignored and leaves the previous entry in place.
        if (event.getSchoolType() == null) return;
        long now = p.level().getGameTime();
        RECENT.put(p.getUUID(), new LastCast(event.getSchoolType(), now));
        // Prune entries well past the window; a stale-after-window lookup
        // just returns null anyway.
        RECENT.entrySet().removeIf(e -> now - e.getValue().at() > WINDOW * 4);
    }

    /**
     * Returns null if the player has no cast or the cast is older than WINDOW. Callers must handle
     * null.
     */
    public static SchoolType lastSchoolOf(Player p) {
        LastCast lc = RECENT.get(p.getUUID());
        if (lc == null) return null;
        if (p.level().getGameTime() - lc.at() > WINDOW) return null;
        return lc.school();
    }
}
