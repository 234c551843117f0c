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
 * The tomb: a ritual that raises a sarcophagus which takes in a player's drops when they die.
 *
 * <p>{@link #UNLIMITED} is the reach of the final tier: such a tomb has no distance limit.
 */
public final class TombRitual {
    private TombRitual() {
        throw new AssertionError("no instances");
    }

    /** What each focus gives: the tomb's reach, its slot count, and how many deaths it catches. */
    public record Tier(double reach, int slots, int catches) {
        /** Whether this tier has the {@link #UNLIMITED} reach. */
        public boolean unlimited() {
            // Only a reach of Double.MAX_VALUE passes this test, and that is the UNLIMITED value.
            return reach >= Double.MAX_VALUE;
        }
    }

    /** Reach value meaning no distance limit; see {@link Tier#unlimited()}. */
    public static final double UNLIMITED = Double.MAX_VALUE;

    /** Keyed by the focus item. */
    public static final Map<Item, Tier> TIERS = buildTiers();

    private static Map<Item, Tier> buildTiers() {
        Map<Item, Tier> map = new LinkedHashMap<>();
        // The reach grows 96, 512 and then unlimited; the slots 9, 27, 41; the catches 3, 6, 12.
        map.put(Items.SOUL_LANTERN, new Tier(96.0, 9, 3));
        map.put(Items.ECHO_SHARD, new Tier(512.0, 27, 6));
        map.put(Items.NETHER_STAR, new Tier(UNLIMITED, 41, 12));
        return Collections.unmodifiableMap(map);
    }

    /** Two of every reagent, on opposite slots. */
    public static final Map<RitualSlot, Item> OFFERINGS = buildOfferings();

    private static Map<RitualSlot, Item> buildOfferings() {
        EnumMap<RitualSlot, Item> map = new EnumMap<>(RitualSlot.class);
        map.put(RitualSlot.NORTH, Items.BONE);
        map.put(RitualSlot.SOUTH, Items.BONE);
        map.put(RitualSlot.EAST, Items.ENDER_PEARL);
        map.put(RitualSlot.WEST, Items.ENDER_PEARL);
        map.put(RitualSlot.NORTH_EAST, Items.SOUL_SAND);
        map.put(RitualSlot.SOUTH_WEST, Items.SOUL_SAND);
        map.put(RitualSlot.NORTH_WEST, Items.CHAIN);
        map.put(RitualSlot.SOUTH_EAST, Items.CHAIN);
        return Collections.unmodifiableMap(map);
    }

    /**
     * Builds a fresh tally on every call, because match() decrements it. Each of bone, ender
     * pearl, soul sand and chain maps to 2.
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
     * Slots are checked against reagent counts, not fixed positions. Any reagent that still has a
     * count is accepted anywhere, and a third copy is flagged.
     */
    public static Match match(LevelReader level, BlockPos focus) {
        ItemStack focusStack = RiftRitual.heldAt(level, focus);
        Tier tier = TIERS.get(focusStack.getItem());

        Map<Item, Integer> remaining = requiredCounts();
        List<RitualSlot> bad = new ArrayList<>();
        for (RitualSlot slot : RitualSlot.values()) {
            ItemStack held = RiftRitual.heldAt(level, slot.offsetFrom(focus));
            Item item = held.getItem();
            // An empty pedestal has no count, so it is always a bad slot.
            Integer remainingForItem = held.isEmpty() ? null : remaining.get(item);
            if (remainingForItem == null || remainingForItem <= 0) {
                bad.add(slot);
            } else {
                remaining.put(item, remainingForItem - 1);
            }
        }
        // The tier is null for an unknown focus, but the bad slots are still filled in.
        return new Match(tier, bad);
    }
}
