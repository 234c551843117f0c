// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;

/** The attributes (with base values) an entity type starts with. */
public class AttributeSupplier {
    private final Map<Holder<Attribute>, Double> values;

    private AttributeSupplier(Map<Holder<Attribute>, Double> values) { this.values = values; }

    public static Builder builder() { return new Builder(); }

    public boolean hasAttribute(Holder<Attribute> attribute) {
        return values.keySet().stream().anyMatch(h -> h.value() == attribute.value());
    }

    public double getBaseValue(Holder<Attribute> attribute) {
        for (Map.Entry<Holder<Attribute>, Double> e : values.entrySet()) if (e.getKey().value() == attribute.value()) return e.getValue();
        throw new IllegalArgumentException("Can't find attribute " + attribute.getRegisteredName());
    }

    /**
     * Returns the raw base value, while Minecraft's returns the instance value clamped by
     * sanitizeValue, so a MAX_HEALTH base of 0.5 reads 0.5 here but 1.0 there.
     */
    public double getValue(Holder<Attribute> attribute) { return getBaseValue(attribute); }

    public void forEach(BiConsumer<Holder<Attribute>, Double> action) { values.forEach(action); }

    public Map<Holder<Attribute>, Double> values() { return java.util.Collections.unmodifiableMap(values); }

    public static class Builder {
        private final Map<Holder<Attribute>, Double> values = new LinkedHashMap<>();

        public Builder() { }

        public Builder(AttributeSupplier from) { values.putAll(from.values); }

        public Builder add(Holder<Attribute> attribute) { return add(attribute, attribute.value().getDefaultValue()); }

        public Builder add(Holder<Attribute> attribute, double base) {
            values.keySet().removeIf(h -> h.value() == attribute.value());
            values.put(attribute, base);
            return this;
        }

        public boolean hasAttribute(Holder<Attribute> attribute) {
            return values.keySet().stream().anyMatch(h -> h.value() == attribute.value());
        }

        public AttributeSupplier build() { return new AttributeSupplier(new LinkedHashMap<>(values)); }
    }
}
