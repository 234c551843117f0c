// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.world.item;

import net.minecraft.core.Holder;

/** A piece of armour of one material and slot type. */
public class ArmorItem extends Item {
    protected final Type type;
    protected final Holder<ArmorMaterial> material;

    public ArmorItem(Holder<ArmorMaterial> material, Type type, Item.Properties properties) {
        super(properties);
        this.material = material;
        this.type = type;
    }

    public Type getType() { return type; }

    public Holder<ArmorMaterial> getMaterial() { return material; }

    public int getDefense() { return material.value().getDefense(type); }

    public enum Type {
        HELMET("helmet"),
        CHESTPLATE("chestplate"),
        LEGGINGS("leggings"),
        BOOTS("boots"),
        BODY("body");

        private final String name;

        Type(String name) {
            this.name = name;
        }

        public String getName() { return name; }
    }
}
