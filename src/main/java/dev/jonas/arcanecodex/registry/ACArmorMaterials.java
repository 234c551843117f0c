/*
 * Defines one armor material, crown_of_thorns, as an entry in a deferred register. The MATERIALS
 * register has to be attached to the mod event bus before the armor material registry fires, and
 * item code reaches the material through the CROWN holder.
 */
package dev.jonas.arcanecodex.registry;

import dev.jonas.arcanecodex.ArcaneCodex;

import java.util.EnumMap;
import java.util.List;

import net.minecraft.Util;
import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.crafting.Ingredient;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ACArmorMaterials {
    /**
     * Throwing here blocks construction even through reflection, so the class only ever holds its
     * static registry fields.
     */
    private ACArmorMaterials() {
        throw new AssertionError("no instances");
    }

    public static final DeferredRegister<ArmorMaterial> MATERIALS =
            DeferredRegister.create(Registries.ARMOR_MATERIAL, "arcanecodex");

    /** Crown of Thorns: 3 defense in every slot and no repair ingredient. */
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> CROWN =
            MATERIALS.register("crown_of_thorns", () -> new ArmorMaterial(
                    Util.make(new EnumMap<>(ArmorItem.Type.class), p -> {
                        // Each value is the defense points for that slot, so a full four-piece
                        // human set gives 3 × 4 = 12. BODY is the slot used by animal body armor.
                        p.put(ArmorItem.Type.HELMET,     3);
                        p.put(ArmorItem.Type.CHESTPLATE, 3);
                        p.put(ArmorItem.Type.LEGGINGS,   3);
                        p.put(ArmorItem.Type.BOOTS,      3);
                        p.put(ArmorItem.Type.BODY,       3);
                    }),
                    18, // enchantability
                    SoundEvents.ARMOR_EQUIP_NETHERITE,
                    () -> Ingredient.EMPTY,
                    List.of(new ArmorMaterial.Layer(ArcaneCodex.id("crown_of_thorns"))),
                    2f, 0f)); // toughness/knockback resistance
}
