// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.world.level.storage.loot.predicates;

import java.util.function.Predicate;
import net.minecraft.world.level.storage.loot.LootContext;

/** A condition a loot roll must pass. */
@FunctionalInterface
public interface LootItemCondition extends Predicate<LootContext> {
}
