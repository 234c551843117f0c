// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.world.level;

import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import org.jetbrains.annotations.Nullable;

public interface EntityGetter {
    List<Entity> getEntities(@Nullable Entity except, AABB box, Predicate<? super Entity> predicate);

    <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> predicate);

    List<? extends Player> players();

    default List<Entity> getEntities(@Nullable Entity except, AABB box) { return getEntities(except, box, e -> true); }

    default <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) { return getEntitiesOfClass(type, box, e -> true); }

    /** Nearest player within distance (any distance when negative) that passes the predicate. */
    @Nullable
    default Player getNearestPlayer(double x, double y, double z, double distance, @Nullable Predicate<Entity> predicate) {
        Player best = null;
        double bestSq = -1;
        for (Player p : players()) {
            // Removed players are skipped here before the predicate runs; Minecraft's own version
            // has no such check and tests only the predicate and the distance.
            if (p.isRemoved() || (predicate != null && !predicate.test(p))) continue;
            double sq = p.distanceToSqr(x, y, z);
            if ((distance < 0 || sq < distance * distance) && (best == null || sq < bestSq)) {
                best = p;
                bestSq = sq;
            }
        }
        return best;
    }

    /** With the flag set, creative and spectator players are skipped; otherwise only spectators. */
    @Nullable
    default Player getNearestPlayer(double x, double y, double z, double distance, boolean skipCreative) {
        Predicate<Entity> filter = skipCreative
                ? e -> !e.isSpectator() && !(e instanceof Player p && p.isCreative())
                : e -> !e.isSpectator();
        return getNearestPlayer(x, y, z, distance, filter);
    }

    @Nullable
    default Player getNearestPlayer(Entity entity, double distance) {
        return getNearestPlayer(entity.getX(), entity.getY(), entity.getZ(), distance, false);
    }

    @Nullable
    default Player getPlayerByUUID(UUID id) {
        for (Player p : players()) if (p.getUUID().equals(id)) return p;
        return null;
    }
}
