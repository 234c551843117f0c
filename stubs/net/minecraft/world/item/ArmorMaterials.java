// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.world.item;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.crafting.Ingredient;

/** The vanilla armour materials the mod names, registered under minecraft:<name>. */
public final class ArmorMaterials {
    private ArmorMaterials() {
    }

    public static final Holder<ArmorMaterial> CHAIN = register("chainmail", 1, 4, 5, 2, 12, 0F);
    public static final Holder<ArmorMaterial> IRON = register("iron", 2, 5, 6, 2, 9, 0F);
    public static final Holder<ArmorMaterial> GOLD = register("gold", 1, 3, 5, 2, 25, 0F);
    public static final Holder<ArmorMaterial> NETHERITE = register("netherite", 3, 6, 8, 3, 15, 3F);

    private static Holder<ArmorMaterial> register(String name, int boots, int legs, int chest, int helmet, int enchant, float toughness) {
        Map<ArmorItem.Type, Integer> defense = new EnumMap<>(ArmorItem.Type.class);
        defense.put(ArmorItem.Type.BOOTS, boots);
        defense.put(ArmorItem.Type.LEGGINGS, legs);
        defense.put(ArmorItem.Type.CHESTPLATE, chest);
        defense.put(ArmorItem.Type.HELMET, helmet);
        // BODY copies the chestplate value; Minecraft gives body armour its own figures.
        defense.put(ArmorItem.Type.BODY, chest);
        ResourceLocation id = ResourceLocation.withDefaultNamespace(name);
        // All materials get the netherite equip sound and no repair ingredient, unlike Minecraft.
        ArmorMaterial material = new ArmorMaterial(defense, enchant, SoundEvents.ARMOR_EQUIP_NETHERITE, () -> Ingredient.EMPTY,
                List.of(new ArmorMaterial.Layer(id)), toughness, 0F);
        return BuiltInRegistries.ARMOR_MATERIAL.register(id, material);
    }
}
