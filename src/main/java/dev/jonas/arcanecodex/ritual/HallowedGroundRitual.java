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

/**
 * <b>Hallowed Ground</b> ritual. The focus pedestal sets how many judgements the circle
 * holds; the eight surrounding pedestals form four opposite pairs, and each pair sets one
 * dial (reach, weight, covenant, hour). Every dial must be filled by two of the same item.
 */
public final class HallowedGroundRitual {

    private HallowedGroundRitual() {
        throw new AssertionError("no instances");
    }

    /** Which creatures the rite judges. */
    public enum Covenant {DEAD, LIVING_AND_DEAD}

    /** When the rite is active and how fast it tolls. */
    public enum Hour {
        /** Always active, at the base interval. */
        ALWAYS,
        /** Asleep where the light reaches {@link #DARK_THRESHOLD}; a shorter interval otherwise. */
        DARK_ONLY,
        /** Interval and reach follow the weather: thunder is strongest, rain weaker, clear
         * skies run at the base values. */
        STORM_SWORN
    }

    private enum Dial {REACH, WEIGHT, COVENANT, HOUR}

    /** The settings of a complete circle. */
    public record Rite(int judgements, float radius, float damage, Covenant covenant, Hour hour) {
    }

    /** Focus item to the number of judgements it grants. */
    public static final Map<Item, Integer> FOCUS = buildFocus();
    /** Reach offerings to radius. */
    public static final Map<Item, Float> REACH = buildReach();
    /** Weight offerings to damage. */
    public static final Map<Item, Float> WEIGHT = buildWeight();
    /** Covenant offerings. */
    public static final Map<Item, Covenant> COVENANT = buildCovenant();
    /** Hour offerings. */
    public static final Map<Item, Hour> HOUR = buildHour();

    private static Map<Item, Integer> buildFocus() {
        LinkedHashMap<Item, Integer> map = new LinkedHashMap<>();
        map.put(Items.GOLDEN_APPLE, 250);
        map.put(Items.ENCHANTED_GOLDEN_APPLE, 900);
        map.put(Items.TOTEM_OF_UNDYING, 3000);
        return Collections.unmodifiableMap(map);
    }

    private static Map<Item, Float> buildReach() {
        LinkedHashMap<Item, Float> map = new LinkedHashMap<>();
        map.put(Items.GOLD_NUGGET, 8.0F);
        map.put(Items.GOLD_INGOT, 16.0F);
        map.put(Items.GOLD_BLOCK, 24.0F);
        return Collections.unmodifiableMap(map);
    }

    private static Map<Item, Float> buildWeight() {
        LinkedHashMap<Item, Float> map = new LinkedHashMap<>();
        map.put(Items.IRON_SWORD, 4.0F);
        map.put(Items.DIAMOND_SWORD, 7.0F);
        map.put(Items.NETHERITE_SWORD, 11.0F);
        return Collections.unmodifiableMap(map);
    }

    private static Map<Item, Covenant> buildCovenant() {
        LinkedHashMap<Item, Covenant> map = new LinkedHashMap<>();
        map.put(Items.BONE, Covenant.DEAD);
        map.put(Items.SPIDER_EYE, Covenant.LIVING_AND_DEAD);
        return Collections.unmodifiableMap(map);
    }

    private static Map<Item, Hour> buildHour() {
        LinkedHashMap<Item, Hour> map = new LinkedHashMap<>();
        map.put(Items.CLOCK, Hour.ALWAYS);
        map.put(Items.PHANTOM_MEMBRANE, Hour.DARK_ONLY);
        map.put(Items.LIGHTNING_ROD, Hour.STORM_SWORN);
        return Collections.unmodifiableMap(map);
    }

    /** Damage multiplier against the undead. */
    public static final float UNDEAD_MULTIPLIER = 1.5F;
    public static final double VERTICAL_REACH = 8.0;
    public static final int MAX_PER_TOLL = 24;
    public static final int BASE_INTERVAL = 80;
    public static final int TELL_TICKS = 6;
    /** Light level at or above which a Phantom-Membrane circle is asleep. */
    public static final int DARK_THRESHOLD = 8;

    /** Whether the hour keeps the rite asleep at this position right now. */
    public static boolean asleep(Hour hour, Level level, BlockPos at) {
        return hour == Hour.DARK_ONLY && level.getMaxLocalRawBrightness(at) >= DARK_THRESHOLD;
    }

    /**
     * Ticks between judgements for the hour: thunder and rain shorten a stormcall's interval,
     * clear skies keep the base tempo.
     */
    public static int intervalIn(Hour hour, Level level) {
        return switch (hour) {
            case ALWAYS -> BASE_INTERVAL;
            case DARK_ONLY -> 60;
            case STORM_SWORN -> level.isThundering() ? 30 : level.isRaining() ? 40 : BASE_INTERVAL;
        };
    }

    /** The radius scale a stormcall is worth: thunder 1.5x, rain 1.25x, clear skies none. */
    public static float reachScaleIn(Hour hour, Level level) {
        return hour != Hour.STORM_SWORN ? 1.0F
                : level.isThundering() ? 1.5F : level.isRaining() ? 1.25F : 1.0F;
    }

    /** Ring pairs: reach, weight, covenant, hour. */
    public static final RitualSlot[][] PAIRS = {
            {RitualSlot.NORTH, RitualSlot.SOUTH},
            {RitualSlot.EAST, RitualSlot.WEST},
            {RitualSlot.NORTH_EAST, RitualSlot.SOUTH_WEST},
            {RitualSlot.NORTH_WEST, RitualSlot.SOUTH_EAST}};

    /** A read of the circle: the rite if complete, and the slots holding a wrong item. */
    public record Match(
            Rite rite,
            List<RitualSlot> badSlots,
            boolean focusValid
    ) {
        public boolean complete() {
            return rite != null && badSlots.isEmpty();
        }
    }

    public static Match match(LevelReader level, BlockPos focus) {
        ItemStack focusStack = RiftRitual.heldAt(level, focus);
        Integer judgements = FOCUS.get(focusStack.getItem());
        if (judgements == null) return new Match(null, List.of(), false);
        EnumMap<Dial, Item> claimed = new EnumMap<>(Dial.class);
        EnumMap<Dial, Integer> counts = new EnumMap<>(Dial.class);
        List<RitualSlot> bad = new ArrayList<>();
        for (RitualSlot slot : RitualSlot.values()) {
            ItemStack held = RiftRitual.heldAt(level, slot.offsetFrom(focus));
            Dial dial = held.isEmpty() ? null : dialOf(held.getItem());
            if (dial == null) {
                bad.add(slot);
                continue;
            }
            Item already = claimed.get(dial);
            if (already == null) {
                claimed.put(dial, held.getItem());
                counts.put(dial, 1);
            } else if (already == held.getItem() && counts.get(dial) < 2) {
                counts.put(dial, counts.get(dial) + 1);
            } else {
                bad.add(slot);
            }
        }
        boolean every = claimed.size() == Dial.values().length
                && counts.values().stream().allMatch(n -> n == 2);
        if (bad.isEmpty() && every) {
            return new Match(new Rite(judgements,
                    REACH.get(claimed.get(Dial.REACH)),
                    WEIGHT.get(claimed.get(Dial.WEIGHT)),
                    COVENANT.get(claimed.get(Dial.COVENANT)),
                    HOUR.get(claimed.get(Dial.HOUR))), bad, true);
        }
        return new Match(null, bad, true);
    }

    private static Dial dialOf(Item item) {
        if (REACH.containsKey(item)) return Dial.REACH;
        if (WEIGHT.containsKey(item)) return Dial.WEIGHT;
        if (COVENANT.containsKey(item)) return Dial.COVENANT;
        if (HOUR.containsKey(item)) return Dial.HOUR;
        return null;
    }

    public static Map<RitualSlot, List<Item>> diagramOfferings() {
        EnumMap<RitualSlot, List<Item>> map = new EnumMap<>(RitualSlot.class);
        put(map, PAIRS[0], List.copyOf(REACH.keySet()));
        put(map, PAIRS[1], List.copyOf(WEIGHT.keySet()));
        put(map, PAIRS[2], List.copyOf(COVENANT.keySet()));
        put(map, PAIRS[3], List.copyOf(HOUR.keySet()));
        return Collections.unmodifiableMap(map);
    }

    private static void put(Map<RitualSlot, List<Item>> map, RitualSlot[] pair, List<Item> items) {
        for (RitualSlot slot : pair) map.put(slot, items);
    }
}
