package dev.jonas.arcanecodex.dominion;

import io.redspace.ironsspellbooks.api.events.SpellOnCastEvent;
import io.redspace.ironsspellbooks.entity.spells.AbstractMagicProjectile;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

/**
 * Links a live projectile to the school of the spell that made it. The school of each cast is
 * remembered per caster for a few ticks, and any magic projectile that joins the world owned by
 * that caster within the window is marked with it.
 */
@EventBusSubscriber(modid = "arcanecodex")
public final class DominionCastTracker {

    private DominionCastTracker() { throw new AssertionError("no instances"); }

    /** How long a cast may go unanswered by a projectile before it simply was not one. */
    private static final int WINDOW = 4;

    /**
     * Holds a cast's school and the last game tick at which a joining projectile may still take
     * it.
     */
    private record Recent(String school, long until) {}

    /**
     * There is one entry per caster. A newer cast replaces the older one, so only the latest
     * school can be stamped.
     */
    private static final Map<UUID, Recent> RECENT = new HashMap<>();

    @SubscribeEvent
    public static void onCast(SpellOnCastEvent event) {
        Player caster = event.getEntity();
        if (caster == null || caster.level().isClientSide) return;

        Dominion.School school = Dominion.of(event.getSchoolType());
        if (school == null) return;

        // For example, a cast at tick 1000 stays valid until 1004, and a projectile joining at
        // 1004 is still marked.
        RECENT.put(caster.getUUID(), new Recent(school.id(), caster.level().getGameTime() + WINDOW));

        // Sweep stale entries rather than let the map grow.
        long now = caster.level().getGameTime();
        // An entry is dropped only once its window ended more than 200 ticks ago, and only when
        // some cast runs this sweep.
        RECENT.entrySet().removeIf(e -> e.getValue().until() < now - 200);
    }

    @SubscribeEvent
    public static void onProjectileJoin(EntityJoinLevelEvent event) {
        // Marks are written on the server only, and the sweep that reads them also runs only
        // there.
        if (event.getLevel().isClientSide) return;
        if (!(event.getEntity() instanceof AbstractMagicProjectile shot)) return;

        Entity owner = shot.getOwner();
        if (owner == null) return;

        Recent recent = RECENT.get(owner.getUUID());
        // A projectile whose owner has no recent cast, or that joins after the window, stays
        // unmarked and is never swept.
        if (recent == null || event.getLevel().getGameTime() > recent.until()) return;

        DominionEvents.mark(shot, recent.school());
    }
}
