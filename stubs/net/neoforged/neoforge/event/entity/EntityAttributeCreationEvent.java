// Stand-in for the NeoForge API: only the members this mod calls.
package net.neoforged.neoforge.event.entity;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Posted on the mod bus; keeps each living entity type's attribute supplier. */
public class EntityAttributeCreationEvent extends Event implements IModBusEvent {
    private static final Map<EntityType<? extends LivingEntity>, AttributeSupplier> ALL = new LinkedHashMap<>();
    private final Map<EntityType<? extends LivingEntity>, AttributeSupplier> map = new LinkedHashMap<>();

    public EntityAttributeCreationEvent() {}

    public void put(EntityType<? extends LivingEntity> type, AttributeSupplier supplier) {
        if (map.containsKey(type)) throw new IllegalStateException("Duplicate attribute registration for " + type);
        map.put(type, supplier);
        ALL.put(type, supplier);
    }

    public Map<EntityType<? extends LivingEntity>, AttributeSupplier> getAttributes() { return Collections.unmodifiableMap(map); }

    /** Stand-in: the supplier registered for a type by any creation event, or null. */
    public static AttributeSupplier supplierFor(EntityType<?> type) { return ALL.get(type); }

    @Override
    public String toString() { return map.size() + " entity type(s) with attributes"; }
}
