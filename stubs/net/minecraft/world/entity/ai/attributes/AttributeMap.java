// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/** Per-entity attribute instances, keyed by attribute; an attribute the supplier lacks is created on first use. */
public class AttributeMap {
    private final Map<Attribute, AttributeInstance> instances = new LinkedHashMap<>();

    public AttributeMap(AttributeSupplier supplier) {
        if (supplier != null) supplier.forEach((holder, base) -> {
            AttributeInstance inst = new AttributeInstance(holder);
            inst.setBaseValue(base);
            instances.put(holder.value(), inst);
        });
    }

    public AttributeInstance getInstance(Holder<Attribute> attribute) {
        return instances.computeIfAbsent(attribute.value(), a -> new AttributeInstance(attribute));
    }

    public boolean hasAttribute(Holder<Attribute> attribute) { return instances.containsKey(attribute.value()); }

    public double getValue(Holder<Attribute> attribute) { return getInstance(attribute).getValue(); }

    public double getBaseValue(Holder<Attribute> attribute) { return getInstance(attribute).getBaseValue(); }

}
