/*
 * Registers the mod's items under "arcanecodex" through a deferred register: four custom items and
 * fourteen spawn eggs. Each egg takes a holder from ACEntities, covering every MONSTER type there
 * plus the MISC prisoner, so ENTITIES and ITEMS must both be attached to the mod event bus for the
 * eggs to work.
 */
package dev.jonas.arcanecodex.registry;

import dev.jonas.arcanecodex.item.CodexFragmentItem;
import dev.jonas.arcanecodex.item.CodexItem;
import dev.jonas.arcanecodex.item.CrownOfThornsItem;
import dev.jonas.arcanecodex.item.TitheHeartItem;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.neoforged.neoforge.common.DeferredSpawnEggItem;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** All arcanecodex items. */
public class ACItems {
    /**
     * Each name registered below becomes arcanecodex:<name>. The holders resolve only after the
     * item registry event.
     */
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(Registries.ITEM, "arcanecodex");

    /**
     * Rarity sets the name colour. fireResistant stops the dropped item from burning in fire or
     * lava. With no stacksTo, it keeps the default stack size of 64.
     */
    public static final DeferredHolder<Item, CodexItem> CODEX =
            ITEMS.register("codex", () -> new CodexItem(
                    new Item.Properties().rarity(Rarity.UNCOMMON).fireResistant()));

    /**
     * Unlike the other three custom items, it is not fire resistant, so it burns as a dropped
     * item, and it stacks to the default 64.
     */
    public static final DeferredHolder<Item, CodexFragmentItem> CODEX_FRAGMENT =
            ITEMS.register("codex_fragment", () -> new CodexFragmentItem(
                    new Item.Properties().rarity(Rarity.UNCOMMON)));

    /**
     * EPIC rarity, one per stack, and survives fire and lava as a dropped item.
     */
    public static final DeferredHolder<Item, TitheHeartItem> TITHE_HEART =
            ITEMS.register("tithe_heart", () -> new TitheHeartItem(
                    new Item.Properties().rarity(Rarity.EPIC).stacksTo(1).fireResistant()));

    /**
     * The same properties as the tithe heart: EPIC, unstackable and fire resistant.
     */
    public static final DeferredHolder<Item, CrownOfThornsItem> CROWN_OF_THORNS =
            ITEMS.register("crown_of_thorns", () -> new CrownOfThornsItem(
                    new Item.Properties().rarity(Rarity.EPIC).stacksTo(1).fireResistant()));

    /**
     * DeferredSpawnEggItem takes the holder, not the resolved type, so the entity type is looked
     * up only when needed. The two ints are the egg's base and spot colours in 0xRRGGBB form.
     */
    public static final DeferredHolder<Item, DeferredSpawnEggItem> CONCORDANCE_SPAWN_EGG =
            ITEMS.register("concordance_spawn_egg", () -> new DeferredSpawnEggItem(
                    ACEntities.CONCORDANCE, 0x181410, 0x965CE2, new Item.Properties()));

    /**
     * Egg for the redactor holder.
     */
    public static final DeferredHolder<Item, DeferredSpawnEggItem> REDACTOR_SPAWN_EGG =
            ITEMS.register("redactor_spawn_egg", () -> new DeferredSpawnEggItem(
                    ACEntities.REDACTOR, 0xD8C9A3, 0x181410, new Item.Properties()));

    /**
     * Egg for the "acolyte" id, whose class is CultistEntity.
     */
    public static final DeferredHolder<Item, DeferredSpawnEggItem> ACOLYTE_SPAWN_EGG =
            ITEMS.register("acolyte_spawn_egg", () -> new DeferredSpawnEggItem(
                    ACEntities.ACOLYTE, 0x4A0D12, 0x96161F, new Item.Properties()));

    /**
     * Egg for the tithe holder.
     */
    public static final DeferredHolder<Item, DeferredSpawnEggItem> TITHE_SPAWN_EGG =
            ITEMS.register("tithe_spawn_egg", () -> new DeferredSpawnEggItem(
                    ACEntities.TITHE, 0x260208, 0xEB3442, new Item.Properties()));

    /**
     * Egg for the blood mage holder.
     */
    public static final DeferredHolder<Item, DeferredSpawnEggItem> BLOOD_MAGE_SPAWN_EGG =
            ITEMS.register("blood_mage_spawn_egg", () -> new DeferredSpawnEggItem(
                    ACEntities.BLOOD_MAGE, 0x34060E, 0xFF5A64, new Item.Properties()));

    /**
     * Egg for the bloodbinder holder.
     */
    public static final DeferredHolder<Item, DeferredSpawnEggItem> BLOODBINDER_SPAWN_EGG =
            ITEMS.register("bloodbinder_spawn_egg", () -> new DeferredSpawnEggItem(
                    ACEntities.BLOODBINDER, 0x3E3434, 0x82141E, new Item.Properties()));

    /**
     * Egg for the zealot holder.
     */
    public static final DeferredHolder<Item, DeferredSpawnEggItem> ZEALOT_SPAWN_EGG =
            ITEMS.register("zealot_spawn_egg", () -> new DeferredSpawnEggItem(
                    ACEntities.ZEALOT, 0xB0886E, 0x6E1018, new Item.Properties()));

    /**
     * Egg for the thrall holder.
     */
    public static final DeferredHolder<Item, DeferredSpawnEggItem> THRALL_SPAWN_EGG =
            ITEMS.register("thrall_spawn_egg", () -> new DeferredSpawnEggItem(
                    ACEntities.THRALL, 0x646C5A, 0x3A2A24, new Item.Properties()));

    /**
     * The only egg for a MISC type.
     */
    public static final DeferredHolder<Item, DeferredSpawnEggItem> PRISONER_SPAWN_EGG =
            ITEMS.register("prisoner_spawn_egg", () -> new DeferredSpawnEggItem(
                    ACEntities.PRISONER, 0x9C8666, 0x5A3E2C, new Item.Properties()));

    /**
     * Egg for the blood hound holder.
     */
    public static final DeferredHolder<Item, DeferredSpawnEggItem> BLOOD_HOUND_SPAWN_EGG =
            ITEMS.register("blood_hound_spawn_egg", () -> new DeferredSpawnEggItem(
                    ACEntities.BLOOD_HOUND, 0x480812, 0xEE2C40, new Item.Properties()));

    /**
     * Egg for the flesh abomination holder.
     */
    public static final DeferredHolder<Item, DeferredSpawnEggItem> FLESH_ABOMINATION_SPAWN_EGG =
            ITEMS.register("flesh_abomination_spawn_egg", () -> new DeferredSpawnEggItem(
                    ACEntities.FLESH_ABOMINATION, 0xA07868, 0x4A0A14, new Item.Properties()));

    /**
     * Egg for the blood wraith holder.
     */
    public static final DeferredHolder<Item, DeferredSpawnEggItem> BLOOD_WRAITH_SPAWN_EGG =
            ITEMS.register("blood_wraith_spawn_egg", () -> new DeferredSpawnEggItem(
                    ACEntities.BLOOD_WRAITH, 0x2A060C, 0xE8303C, new Item.Properties()));

    /**
     * Egg for the bone sentinel holder.
     */
    public static final DeferredHolder<Item, DeferredSpawnEggItem> BONE_SENTINEL_SPAWN_EGG =
            ITEMS.register("bone_sentinel_spawn_egg", () -> new DeferredSpawnEggItem(
                    ACEntities.BONE_SENTINEL, 0xD8CCAA, 0x8A1420, new Item.Properties()));

    /**
     * Egg for the high priest holder, the last entry.
     */
    public static final DeferredHolder<Item, DeferredSpawnEggItem> HIGH_PRIEST_SPAWN_EGG =
            ITEMS.register("high_priest_spawn_egg", () -> new DeferredSpawnEggItem(
                    ACEntities.HIGH_PRIEST, 0x181214, 0xBA923C, new Item.Properties()));
}
