// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.world.entity;

import net.minecraft.world.entity.player.Player;

import java.util.function.Predicate;

public final class EntitySelector {
    public static final Predicate<Entity> ENTITY_STILL_ALIVE = Entity::isAlive;
    public static final Predicate<Entity> LIVING_ENTITY_STILL_ALIVE = e -> e.isAlive() && e instanceof LivingEntity;
    public static final Predicate<Entity> NO_SPECTATORS = e -> !e.isSpectator();
    public static final Predicate<Entity> NO_CREATIVE_OR_SPECTATOR =
            e -> !(e instanceof Player p && (p.isSpectator() || p.isCreative()));
    public static final Predicate<Entity> CAN_BE_COLLIDED_WITH = NO_SPECTATORS.and(Entity::canBeCollidedWith);

    private EntitySelector() { }
}
