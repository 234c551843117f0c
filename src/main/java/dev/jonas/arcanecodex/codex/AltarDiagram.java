package dev.jonas.arcanecodex.codex;

import dev.jonas.arcanecodex.ritual.RitualSlot;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.item.Item;

/**
 * A ritual's altar layout for the codex screens: one focus item and, per ring
 * slot, the list of items accepted there.
 */
public record AltarDiagram(Item focus, Map<RitualSlot, List<Item>> offerings) {

    /**
     * Convenience for the common case of one item per slot, so callers needn't
     * wrap each entry in {@link List#of}.
     */
    public static AltarDiagram fixed(Item focus, Map<RitualSlot, Item> offerings) {
        Map<RitualSlot, List<Item>> wrapped = new LinkedHashMap<>();
        // List.of and Map.copyOf reject nulls, so a null slot or item throws NullPointerException.
        // The resulting map and lists cannot be modified.
        offerings.forEach((slot, item) -> wrapped.put(slot, List.of(item)));
        return new AltarDiagram(focus, Map.copyOf(wrapped));
    }
}
