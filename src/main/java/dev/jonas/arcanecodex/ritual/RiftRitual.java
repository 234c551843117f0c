package dev.jonas.arcanecodex.ritual;

import io.redspace.ironsspellbooks.block.pedestal.PedestalTile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * <b>Rift</b> ritual. The key on the central pedestal names the target dimension, and each
 * of the eight surrounding pedestals needs its own offering:
 * <pre>
 *   N, S   ender pearl
 *   E, W   echo shard
 *   NE, SW ender rune
 *   NW, SE chorus fruit
 * </pre>
 * Also holds the pedestal helpers shared with other rituals.
 */
public final class RiftRitual {
    public static final double CASTER_LEASH = 32.0;

    private RiftRitual() {
        throw new AssertionError("no instances");
    }

    /** The required offering for each ring pedestal. */
    public static final Map<RitualSlot, Item> OFFERINGS = buildOfferings();
    /** Key items for the central pedestal and the dimension each names. */
    public static final Map<Item, ResourceKey<Level>> KEYS = buildKeys();

    private static Map<RitualSlot, Item> buildOfferings() {
        EnumMap<RitualSlot, Item> map = new EnumMap<>(RitualSlot.class);
        map.put(RitualSlot.NORTH, Items.ENDER_PEARL);
        map.put(RitualSlot.SOUTH, Items.ENDER_PEARL);
        map.put(RitualSlot.EAST, Items.ECHO_SHARD);
        map.put(RitualSlot.WEST, Items.ECHO_SHARD);
        map.put(RitualSlot.NORTH_EAST, ironsEnderRune());
        map.put(RitualSlot.SOUTH_WEST, ironsEnderRune());
        map.put(RitualSlot.NORTH_WEST, Items.CHORUS_FRUIT);
        map.put(RitualSlot.SOUTH_EAST, Items.CHORUS_FRUIT);
        return Collections.unmodifiableMap(map);
    }

    private static Map<Item, ResourceKey<Level>> buildKeys() {
        LinkedHashMap<Item, ResourceKey<Level>> map = new LinkedHashMap<>();
        map.put(Items.COMPASS, Level.OVERWORLD);
        map.put(Items.CRYING_OBSIDIAN, Level.NETHER);
        map.put(Items.ENDER_EYE, Level.END);
        return Collections.unmodifiableMap(map);
    }

    /** Iron's Spellbooks' ender rune, looked up by registry id. */
    private static Item ironsEnderRune() {
        return BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("irons_spellbooks", "ender_rune"));
    }

    /** Per-item required counts over the ring pedestals. */
    private static Map<Item, Integer> requiredCounts() {
        Map<Item, Integer> counts = new LinkedHashMap<>();
        for (Item item : OFFERINGS.values()) counts.merge(item, 1, Integer::sum);
        return counts;
    }

    /**
     * A read of the circle: the dimension named by the key, the ring slots holding a wrong
     * or surplus item, and the offerings still missing per item.
     */
    public record Match(ResourceKey<Level> dimension, List<RitualSlot> badSlots,
                        Map<Item, Integer> missing, boolean keyValid) {
        public boolean complete() {
            return keyValid && badSlots.isEmpty();
        }

        /**
         * Keyed but incomplete, with every cardinal offering in place and every diagonal
         * offering (ender rune and chorus fruit) missing.
         */
        public boolean unstable() {
            if (!keyValid || badSlots.isEmpty()) return false;
            int cardinalShort = missing.getOrDefault(Items.ENDER_PEARL, 0) + missing.getOrDefault(Items.ECHO_SHARD, 0);
            if (cardinalShort > 0) return false;
            Item rune = ironsEnderRune();
            int diagonalShort = missing.getOrDefault(rune, 0) + missing.getOrDefault(Items.CHORUS_FRUIT, 0);
            int diagonalRequired = requiredCounts().getOrDefault(rune, 0) + requiredCounts().getOrDefault(Items.CHORUS_FRUIT, 0);
            return diagonalShort == diagonalRequired;
        }
    }

    /** Reads the circle around {@code focus}, consuming nothing. */
    public static Match match(LevelReader level, BlockPos focus) {
        ItemStack keyStack = heldAt(level, focus);
        ResourceKey<Level> dimension = KEYS.get(keyStack.getItem());
        Map<Item, Integer> remaining = requiredCounts();
        List<RitualSlot> bad = new ArrayList<>();
        for (RitualSlot slot : RitualSlot.values()) {
            ItemStack held = heldAt(level, slot.offsetFrom(focus));
            Item item = held.getItem();
            Integer need = held.isEmpty() ? null : remaining.get(item);
            if (need == null || need <= 0) {
                bad.add(slot);
            } else {
                remaining.put(item, need - 1);
            }
        }
        return new Match(dimension, bad, remaining, dimension != null);
    }

    /** What a pedestal holds; empty if there is no pedestal at the position. */
    public static ItemStack heldAt(LevelReader level, BlockPos pos) {
        BlockEntity be = level.getBlockEntity(pos);
        return be instanceof PedestalTile pedestal ? pedestal.getHeldItem() : ItemStack.EMPTY;
    }

    /** The 3x3 layer directly above the focus must be air. */
    public static boolean hasHeadroom(LevelReader level, BlockPos focus) {
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                if (!level.getBlockState(focus.offset(x, 1, z)).isAir()) return false;
            }
        }
        return true;
    }

    /** Empties the focus pedestal and every ring pedestal. */
    public static void consume(Level level, BlockPos focus) {
        clear(level, focus);
        for (RitualSlot slot : RitualSlot.values()) clear(level, slot.offsetFrom(focus));
    }

    private static void clear(Level level, BlockPos pos) {
        if (level.getBlockEntity(pos) instanceof PedestalTile pedestal) {
            pedestal.setHeldItem(ItemStack.EMPTY);
            pedestal.setChanged();
            level.sendBlockUpdated(pos, level.getBlockState(pos), level.getBlockState(pos), Block.UPDATE_ALL);
        }
    }
}
