// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;

import java.util.HashMap;
import java.util.Map;

/** Attribute suppliers per entity type: those put here, else those the mod gave EntityAttributeCreationEvent. */
public class DefaultAttributes {
    private static final Map<EntityType<?>, AttributeSupplier> SUPPLIERS = new HashMap<>();

    public static void put(EntityType<? extends LivingEntity> type, AttributeSupplier supplier) { SUPPLIERS.put(type, supplier); }

    public static AttributeSupplier getSupplier(EntityType<? extends LivingEntity> type) {
        AttributeSupplier s = SUPPLIERS.get(type);
        if (s == null) s = EntityAttributeCreationEvent.supplierFor(type);
        if (s == null && type == EntityType.PLAYER) s = net.minecraft.world.entity.player.Player.createAttributes().build();
        return s != null ? s : LivingEntity.createLivingAttributes().build();
    }

    public static Map<EntityType<?>, AttributeSupplier> all() { return java.util.Collections.unmodifiableMap(SUPPLIERS); }
}
