/*
 * Turns the four ritual tables into JEI pages. all() walks the rift, force dome, sun sentinel and
 * tomb tables and builds one record per entry. Each record holds the ritual's title, a gray stats
 * subtitle, that entry's toll, its key item as the focus, and the ritual's offering layout. stacks
 * turns each offering table into item stacks, and fmt trims whole-number stats; RitualCategory
 * then reads the record's fields to lay out and paint the page.
 */
package dev.jonas.arcanecodex.jei;

import dev.jonas.arcanecodex.ritual.ForceDomeRitual;
import dev.jonas.arcanecodex.ritual.RiftRitual;
import dev.jonas.arcanecodex.ritual.RitualSlot;
import dev.jonas.arcanecodex.ritual.RitualToll;
import dev.jonas.arcanecodex.ritual.SunSentinelRitual;
import dev.jonas.arcanecodex.ritual.TombRitual;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * A ritual page for JEI, built from the ritual tables in
 * {@code dev.jonas.arcanecodex.ritual}.
 */
public record RitualRecipe(Component title, Component subtitle, int toll, ItemStack focus,
                           Map<RitualSlot, ItemStack> offerings) {

    /**
     * Builds one page per rift key and per force dome, sun sentinel and tomb tier, in
     * that order.
     */
    public static List<RitualRecipe> all() {
        // Pages come out grouped by ritual in the order below. Within a group they follow whatever
        // order each table's forEach visits its entries.
        List<RitualRecipe> out = new ArrayList<>();

        // One page per rift key; the subtitle names the dimension it opens.
        RiftRitual.KEYS.forEach((item, dimension) -> out.add(new RitualRecipe(
                Component.translatable("jei.arcanecodex.rift"),
                Component.translatable("codex.arcanecodex.rift.key." + dimension.location().getPath())
                        .withStyle(ChatFormatting.GRAY),
                RitualToll.RIFT,
                new ItemStack(item),
                stacks(RiftRitual.OFFERINGS))));

        // Radius and max HP go through fmt, so a radius of 8.0 shows as 8 while 7.5 stays 7.5.
        ForceDomeRitual.TIERS.forEach((item, tier) -> out.add(new RitualRecipe(
                Component.translatable("jei.arcanecodex.force_dome"),
                Component.translatable("jei.arcanecodex.force_dome.stats", fmt(tier.radius()), fmt(tier.maxHp()))
                        .withStyle(ChatFormatting.GRAY),
                RitualToll.dome(tier),
                new ItemStack(item),
                stacks(ForceDomeRitual.OFFERINGS))));

        // The last stat is the reserve divided by 110, rounded.
        SunSentinelRitual.TIERS.forEach((item, tier) -> out.add(new RitualRecipe(
                Component.translatable("jei.arcanecodex.sun_sentinel"),
                Component.translatable("jei.arcanecodex.sun_sentinel.stats",
                        fmt(tier.radius()), fmt(tier.damage()), tier.bolts(),
                        Math.round(tier.reserve() / 110.0))
                        .withStyle(ChatFormatting.GRAY),
                RitualToll.sun(tier),
                new ItemStack(item),
                stacks(SunSentinelRitual.OFFERINGS))));

        // Unlimited tiers show "anywhere" in place of a reach.
        TombRitual.TIERS.forEach((item, tier) -> out.add(new RitualRecipe(
                Component.translatable("jei.arcanecodex.tomb"),
                Component.translatable("jei.arcanecodex.tomb.stats",
                        tier.unlimited()
                                ? Component.translatable("jei.arcanecodex.tomb.anywhere")
                                : Component.literal(fmt((float) tier.reach())),
                        tier.slots(), tier.catches())
                        .withStyle(ChatFormatting.GRAY),
                RitualToll.tomb(tier),
                new ItemStack(item),
                stacks(TombRitual.OFFERINGS))));

        return out;
    }

    private static Map<RitualSlot, ItemStack> stacks(Map<RitualSlot, Item> offerings) {
        // A new EnumMap per page keeps slots in RitualSlot order and gives each page its own
        // one-item stacks, so no stack is shared between pages.
        EnumMap<RitualSlot, ItemStack> map = new EnumMap<>(RitualSlot.class);
        offerings.forEach((slot, item) -> map.put(slot, new ItemStack(item)));
        return map;
    }

    /** `1.0F` reads as `1`; other values keep their decimals. */
    private static String fmt(float value) {
        // Math.rint tells whole values apart: 3.0f prints as 3 through the int cast, while 2.5f
        // keeps Float.toString's 2.5.
        return value == Math.rint(value) ? Integer.toString((int) value) : Float.toString(value);
    }
}
