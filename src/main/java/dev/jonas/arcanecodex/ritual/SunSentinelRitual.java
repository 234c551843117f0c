package dev.jonas.arcanecodex.ritual;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.LevelReader;

/**
 * The sun sentinel ritual: the focus item on the altar picks the tier, and the eight surrounding pedestals
 * must hold the offerings below.
 */
public final class SunSentinelRitual {
    private SunSentinelRitual() {
        throw new AssertionError("no instances");
    }

    /** What a focus brings: radius, damage, strike interval, bolts per strike, reserve and hover height. */
    public record Tier(float radius, float damage, int interval, int bolts, int reserve, double height) {}

    /** Keyed by the focus item. */
    public static final Map<Item, Tier> TIERS = buildTiers();

    private static Map<Item, Tier> buildTiers() {
        Map<Item, Tier> map = new LinkedHashMap<>();
        map.put(Items.MAGMA_BLOCK, new Tier(12.0f, 5.0f, 30, 1, 3000, 7.0));
        map.put(Items.GLOWSTONE, new Tier(20.0f, 9.0f, 20, 1, 7000, 9.0));
        map.put(Items.BEACON, new Tier(30.0f, 14.0f, 14, 2, 13000, 12.0));
        return Collections.unmodifiableMap(map);
    }

    /** Two of every reagent, on opposite slots. */
    public static final Map<RitualSlot, Item> OFFERINGS = buildOfferings();

    private static Map<RitualSlot, Item> buildOfferings() {
        EnumMap<RitualSlot, Item> map = new EnumMap<>(RitualSlot.class);
        map.put(RitualSlot.NORTH, Items.BLAZE_POWDER);
        map.put(RitualSlot.SOUTH, Items.BLAZE_POWDER);
        map.put(RitualSlot.EAST, Items.ARROW);
        map.put(RitualSlot.WEST, Items.ARROW);
        map.put(RitualSlot.NORTH_EAST, Items.GOLD_INGOT);
        map.put(RitualSlot.SOUTH_WEST, Items.GOLD_INGOT);
        map.put(RitualSlot.NORTH_WEST, Items.SUNFLOWER);
        map.put(RitualSlot.SOUTH_EAST, Items.SUNFLOWER);
        return Collections.unmodifiableMap(map);
    }

    /**
     * Builds a fresh tally on every call, because match() decrements it as it goes. With OFFERINGS
     * as built, each of the four reagents maps to 2.
     */
    private static Map<Item, Integer> requiredCounts() {
        Map<Item, Integer> counts = new LinkedHashMap<>();
        for (Item item : OFFERINGS.values()) {
            counts.merge(item, 1, Integer::sum);
        }
        return counts;
    }

    /**
     * The focus tier ({@code null} if the focus is not a known item) and the slots whose offering is
     * missing or wrong.
     */
    public record Match(Tier tier, List<RitualSlot> badSlots) {
        public boolean complete() {
            return tier != null && badSlots.isEmpty();
        }
    }

    /**
     * Checks the slots against reagent counts, not fixed positions, so any reagent with a count
     * left is accepted on any slot. Two arrows on north and south pass, and a third arrow is
     * flagged.
     */
    public static Match match(LevelReader level, BlockPos focus) {
        ItemStack focusStack = RiftRitual.heldAt(level, focus);
        Tier tier = TIERS.get(focusStack.getItem());

        Map<Item, Integer> remaining = requiredCounts();
        List<RitualSlot> bad = new ArrayList<>();
        for (RitualSlot slot : RitualSlot.values()) {
            ItemStack held = RiftRitual.heldAt(level, slot.offsetFrom(focus));
            Item item = held.getItem();
            // An empty pedestal gets no count, so it is always a bad slot.
            Integer remainingForItem = held.isEmpty() ? null : remaining.get(item);
            if (remainingForItem == null || remainingForItem <= 0) {
                bad.add(slot);
            } else {
                remaining.put(item, remainingForItem - 1);
            }
        }
        // Bad slots are collected even when the focus is unknown, so an unknown focus with full
        // offerings still gives an incomplete match.
        return new Match(tier, bad);
    }
}
