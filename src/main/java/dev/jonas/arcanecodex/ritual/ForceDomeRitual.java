/*
 * Describes the force dome site and checks a level against it. The block held on the focus
 * pedestal picks a tier with a radius and health. Eight surrounding pedestals must together hold
 * two shields, two amethyst shards, two glowstone dust and two iron bars. match reads the site
 * once and returns the tier together with every slot that fails, and the caller decides whether to
 * refuse, mark or proceed.
 */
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

/** Eight offerings around a metal-block focus; the focus block sets the dome's tier. */
public final class ForceDomeRitual {

    /**
     * Static tables and checks only, so construction is refused.
     */
    private ForceDomeRitual() {
        throw new AssertionError("no instances");
    }

    /** A dome's radius and health, set by the block in the focus. */
    public record Tier(float radius, float maxHp) {}

    /**
     * Keyed by the focus item. A block not in this table gives a null tier, so the site is not a
     * dome ritual.
     */
    public static final Map<Item, Tier> TIERS = buildTiers();
    public static final Map<RitualSlot, Item> OFFERINGS = buildOfferings();

    private static Map<Item, Tier> buildTiers() {
        LinkedHashMap<Item, Tier> map = new LinkedHashMap<>();
        // The iron tier gives a 6-block radius and 300 health. Diamond gives 10 and 750, and
        // netherite 16 and 1700.
        map.put(Items.IRON_BLOCK, new Tier(6f, 300f));
        map.put(Items.DIAMOND_BLOCK, new Tier(10f, 750f));
        map.put(Items.NETHERITE_BLOCK, new Tier(16f, 1700f));
        return Collections.unmodifiableMap(map);
    }

    /**
     * The slot each item is listed under only feeds requiredCounts; match accepts a needed item on
     * any pedestal. Two of each item is the actual rule.
     */
    private static Map<RitualSlot, Item> buildOfferings() {
        var b = new EnumMapBuilder();
        b.put(RitualSlot.NORTH, Items.SHIELD);
        b.put(RitualSlot.SOUTH, Items.SHIELD);
        b.put(RitualSlot.EAST, Items.AMETHYST_SHARD);
        b.put(RitualSlot.WEST, Items.AMETHYST_SHARD);
        b.put(RitualSlot.NORTH_EAST, Items.GLOWSTONE_DUST);
        b.put(RitualSlot.SOUTH_WEST, Items.GLOWSTONE_DUST);
        b.put(RitualSlot.NORTH_WEST, Items.IRON_BARS);
        b.put(RitualSlot.SOUTH_EAST, Items.IRON_BARS);
        return b.build();
    }

    /**
     * Backed by an EnumMap, so OFFERINGS iterates in RitualSlot declaration order and is read-only
     * once built.
     */
    private static final class EnumMapBuilder {
        private final EnumMap<RitualSlot, Item> map = new EnumMap<>(RitualSlot.class);

        void put(RitualSlot slot, Item item) {
            map.put(slot, item);
        }

        Map<RitualSlot, Item> build() {
            return Collections.unmodifiableMap(map);
        }
    }

    /**
     * Built fresh on every call, because match decrements these counts as it goes. A shared map
     * would carry one check's usage into the next.
     */
    private static Map<Item, Integer> requiredCounts() {
        Map<Item, Integer> counts = new LinkedHashMap<>();
        for (Item item : OFFERINGS.values()) {
            counts.merge(item, 1, Integer::sum);
        }
        return counts;
    }

    /**
     * What stands at the site, and where it fails to match. The tier is {@code null} without
     * a valid focus; the match is complete only when every slot holds a needed offering.
     */
    public record Match(Tier tier, List<RitualSlot> badSlots) {
        /**
         * A missing tier makes the match incomplete even when every offering is in place.
         */
        public boolean complete() {
            return tier != null && badSlots.isEmpty();
        }
    }

    /**
     * Bad slots are collected even when the tier is null. A non-empty list only matters to the
     * caller once a tier is present.
     */
    public static Match match(LevelReader level, BlockPos focus) {
        ItemStack focusStack = RiftRitual.heldAt(level, focus);
        Tier tier = TIERS.get(focusStack.getItem());
        Map<Item, Integer> remaining = requiredCounts();
        List<RitualSlot> bad = new ArrayList<>();
        for (RitualSlot slot : RitualSlot.values()) {
            ItemStack held = RiftRitual.heldAt(level, slot.offsetFrom(focus));
            Item item = held.getItem();
            // An empty pedestal is bad without a lookup, and an item that is not an offering gets
            // a null need, so it is bad too.
            Integer need = held.isEmpty() ? null : remaining.get(item);
            // Offerings are claimed in slot declaration order, so once an item's count is used up,
            // later copies are marked bad. For example, three shields give the first two a place
            // and flag the third.
            if (need == null || need <= 0) {
                bad.add(slot);
            } else {
                // Uses up one of this item's remaining count, so a later slot holding the same
                // item can only match while some count is left.
                remaining.put(item, need - 1);
            }
        }
        return new Match(tier, bad);
    }

}
