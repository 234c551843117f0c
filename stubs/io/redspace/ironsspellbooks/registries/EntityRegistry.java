// Stand-in for the spell framework (Iron's Spellbooks): only the members this mod calls.
package io.redspace.ironsspellbooks.registries;

import io.redspace.ironsspellbooks.IronsSpellbooks;
import io.redspace.ironsspellbooks.entity.spells.blood_needle.BloodNeedle;
import io.redspace.ironsspellbooks.entity.spells.fire_arrow.FireArrowProjectile;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

import java.util.function.Supplier;

/** The framework's entity types the mod spawns. */
public class EntityRegistry {
    public static final Supplier<EntityType<BloodNeedle>> BLOOD_NEEDLE = register("blood_needle",
            EntityType.Builder.<BloodNeedle>of(BloodNeedle::new, MobCategory.MISC).sized(0.2f, 0.2f));
    public static final Supplier<EntityType<FireArrowProjectile>> FIRE_ARROW_PROJECTILE = register("fire_arrow",
            EntityType.Builder.<FireArrowProjectile>of(FireArrowProjectile::new, MobCategory.MISC).sized(0.5f, 0.5f));

    private static <T extends Entity> Supplier<EntityType<T>> register(String name, EntityType.Builder<T> builder) {
        // Builds and registers the type when the class loads rather than through a deferred
        // register, so the returned supplier only hands back that one instance.
        EntityType<T> type = builder.build(IronsSpellbooks.id(name).toString());
        BuiltInRegistries.ENTITY_TYPE.register(IronsSpellbooks.id(name), type);
        return () -> type;
    }
}
