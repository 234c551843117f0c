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
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;

// Pure rules of the Wellspring. The focus item sets the reservoir's capacity, and four
// dials, each offered in a matched pair, set the field's reach, its flow, the vessel
// bonus and how the spring refills.
public final class WellspringRitual {

    private WellspringRitual() {
        throw new AssertionError("no instances");
    }

    // How the reservoir refills.
    public enum Spring {
        // A steady refill.
        DEEP,
        // Fills only at night under an open sky.
        NOCTURNAL,
        // Fills only under a roof, by the stone around it.
        VEINED
    }

    // The four dials, in pair order.
    private enum Dial {
        REACH, FLOW, VESSEL, SPRING
    }

    /**
     * Capacity comes from the focus, radius from the reach dial, and flow, vessel and spring from
     * their own dials.
     */
    public record Rite(int capacity, float radius, float flow, float vessel, Spring spring) {
        // The field's draw rate for this rite's flow.
        public float drawPerSecond() {
            return WellspringRitual.drawPerSecond(flow);
        }
    }

    // Mana per second the spring pays to serve its field at the given flow.
    public static float drawPerSecond(final float flow) {
        // A base of 10 applies even at flow 0. Flows 0.5, 1.1 and 2.0 cost 20, 32 and 50 mana per
        // second.
        return 10f + 20f * flow;
    }

    // How fast each spring refills the reservoir.
    public static float rechargePerSecond(final Spring spring, final Level level,
                                          final BlockPos at, final int stoneAround) {
        // Night water needs both night and open sky. Veined water needs a roof and scales with the
        // stone share; 16 of 32 samples stone gives 22.5 per second.
        return switch (spring) {
            case DEEP -> DEEP_RATE;
            case NOCTURNAL -> level.isNight() && level.canSeeSky(at) ? NOCTURNAL_RATE : 0f;
            case VEINED -> level.canSeeSky(at) ? 0f : VEINED_RATE * (stoneAround / (float) STONE_SAMPLES);
        };
    }

    // Focus items by reservoir capacity, and the dial items with their grades. Each
    // dial takes a single item, offered twice.
    public static final Map<Item, Integer> FOCUS = buildFocus();
    public static final Map<Item, Float> REACH = buildReach();
    public static final Map<Item, Float> FLOW = buildFlow();
    public static final Map<Item, Float> VESSEL = buildVessel();

    private static Map<Item, Integer> buildFocus() {
        // Insertion order is kept so diagramOfferings lists each dial's items from weakest to
        // strongest.
        final LinkedHashMap<Item, Integer> map = new LinkedHashMap<>();
        map.put(Items.PRISMARINE_SHARD, 4000);
        map.put(Items.HEART_OF_THE_SEA, 18000);
        map.put(Items.CONDUIT, 70000);
        return Collections.unmodifiableMap(map);
    }

    private static Map<Item, Float> buildReach() {
        final LinkedHashMap<Item, Float> map = new LinkedHashMap<>();
        map.put(Items.AMETHYST_SHARD, 8f);
        map.put(Items.AMETHYST_BLOCK, 16f);
        map.put(Items.BUDDING_AMETHYST, 26f);
        return Collections.unmodifiableMap(map);
    }

    private static Map<Item, Float> buildFlow() {
        final LinkedHashMap<Item, Float> map = new LinkedHashMap<>();
        map.put(Items.LAPIS_LAZULI, 0.5f);
        map.put(Items.LAPIS_BLOCK, 1.1f);
        map.put(Items.ENCHANTING_TABLE, 2.0f);
        return Collections.unmodifiableMap(map);
    }

    private static Map<Item, Float> buildVessel() {
        final LinkedHashMap<Item, Float> map = new LinkedHashMap<>();
        map.put(Items.GLASS_BOTTLE, 25f);
        map.put(Items.GHAST_TEAR, 60f);
        map.put(Items.DRAGON_BREATH, 140f);
        return Collections.unmodifiableMap(map);
    }

    private static Map<Item, Spring> buildSpring() {
        final LinkedHashMap<Item, Spring> map = new LinkedHashMap<>();
        map.put(Items.WATER_BUCKET, Spring.DEEP);
        map.put(Items.GLOW_INK_SAC, Spring.NOCTURNAL);
        map.put(Items.DEEPSLATE, Spring.VEINED);
        return Collections.unmodifiableMap(map);
    }

    // The spring dial: how the reservoir refills.
    public static final Map<Item, Spring> SPRING = buildSpring();

    // Deep water: a steady refill.
    public static final float DEEP_RATE = 14f;
    // Night water: strong under an open night sky, nothing otherwise.
    public static final float NOCTURNAL_RATE = 48f;
    // Stone-braced water: the full rate when every sample is stone.
    public static final float VEINED_RATE = 45f;

    // Stone sampling around the spring.
    public static final int STONE_SAMPLES = 32;
    public static final int STONE_RADIUS = 4;

    public static final double VERTICAL_REACH = 12.0;

    public static final int KINDLE_TICKS = 20;

    // The serve scan runs twice a second.
    public static final int SERVE_INTERVAL = 10;

    // Slot pairs for the reach, flow, vessel and spring dials, in that order.
    public static final RitualSlot[][] PAIRS = {
            {RitualSlot.NORTH, RitualSlot.SOUTH},
            {RitualSlot.EAST, RitualSlot.WEST},
            {RitualSlot.NORTH_EAST, RitualSlot.SOUTH_WEST},
            {RitualSlot.NORTH_WEST, RitualSlot.SOUTH_EAST}
    };

    /**
     * focusValid is false when the focus item is no Wellspring focus, which leaves the click
     * alone. rite is non-null only when all dials matched.
     */
    public record Match(Rite rite, List<RitualSlot> badSlots, boolean focusValid) {
        public boolean complete() {
            return rite != null && badSlots.isEmpty();
        }
    }

    // Reads the focus and the eight slots. Anything that fails to resolve into a pair
    // is a bad slot; only all four dials matched in pairs open the spring.
    public static Match match(final LevelReader level, final BlockPos focus) {
        // An unknown focus item ends here with no bad slots, so nothing gets marked.
        final ItemStack focusStack = RiftRitual.heldAt(level, focus);
        final Integer capacity = FOCUS.get(focusStack.getItem());
        if (capacity == null) {
            return new Match(null, List.of(), false);
        }

        // claimed holds the one item each dial accepted; counts holds how often it appeared.
        final EnumMap<Dial, Item> claimed = new EnumMap<>(Dial.class);
        final EnumMap<Dial, Integer> counts = new EnumMap<>(Dial.class);
        final List<RitualSlot> bad = new ArrayList<>();

        for (RitualSlot slot : RitualSlot.values()) {
            final ItemStack held = RiftRitual.heldAt(level, slot.offsetFrom(focus));
            // Empty slots and items that turn no dial are bad.
            final Dial dial = held.isEmpty() ? null : dialOf(held.getItem());
            if (dial == null) {
                bad.add(slot);
                continue;
            }
            // A dial takes one item, at most twice.
            final Item already = claimed.get(dial);
            if (already == null) {
                claimed.put(dial, held.getItem());
                counts.put(dial, 1);
            } else if (already == held.getItem() && counts.get(dial) < 2) {
                counts.put(dial, counts.get(dial) + 1);
            } else {
                bad.add(slot);
            }
        }

        // Every dial must be claimed and filled exactly twice.
        final boolean every = claimed.size() == Dial.values().length
                && counts.values().stream().allMatch(n -> n == 2);
        if (bad.isEmpty() && every) {
            return new Match(
                    new Rite(capacity,
                            REACH.get(claimed.get(Dial.REACH)),
                            FLOW.get(claimed.get(Dial.FLOW)),
                            VESSEL.get(claimed.get(Dial.VESSEL)),
                            SPRING.get(claimed.get(Dial.SPRING))),
                    bad,
                    true);
        }
        return new Match(null, bad, true);
    }

    // Which dial an item turns, or null for none.
    private static Dial dialOf(final Item item) {
        // Checked in this order, so an item present in two dial maps would count for the first;
        // the shown maps are disjoint.
        if (REACH.containsKey(item)) {
            return Dial.REACH;
        }
        if (FLOW.containsKey(item)) {
            return Dial.FLOW;
        }
        if (VESSEL.containsKey(item)) {
            return Dial.VESSEL;
        }
        if (SPRING.containsKey(item)) {
            return Dial.SPRING;
        }
        return null;
    }

    // Every offering the ceremony accepts, keyed to the slots that accept it.
    public static Map<RitualSlot, List<Item>> diagramOfferings() {
        final EnumMap<RitualSlot, List<Item>> map = new EnumMap<>(RitualSlot.class);
        // PAIRS sets the slots under which each dial's items are listed. Both slots of a pair
        // share one immutable list.
        put(map, PAIRS[0], List.copyOf(REACH.keySet()));
        put(map, PAIRS[1], List.copyOf(FLOW.keySet()));
        put(map, PAIRS[2], List.copyOf(VESSEL.keySet()));
        put(map, PAIRS[3], List.copyOf(SPRING.keySet()));
        return Collections.unmodifiableMap(map);
    }

    private static void put(final Map<RitualSlot, List<Item>> map, final RitualSlot[] pair,
                            final List<Item> items) {
        for (RitualSlot slot : pair) {
            map.put(slot, items);
        }
    }
}
