// Stand-in for the spell framework (Iron's Spellbooks): only the members this mod calls.
package io.redspace.ironsspellbooks.api.spells;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;

/** A school of magic: its id, the attribute that powers it and the one that resists it. */
public class SchoolType {
    private final ResourceLocation id;
    private final Component displayName;
    private final Holder<Attribute> powerAttribute;
    private final Holder<Attribute> resistanceAttribute;

    public SchoolType(ResourceLocation id, Component displayName, Holder<Attribute> powerAttribute,
                      Holder<Attribute> resistanceAttribute) {
        this.id = id;
        this.displayName = displayName;
        this.powerAttribute = powerAttribute;
        this.resistanceAttribute = resistanceAttribute;
    }

    public ResourceLocation getId() { return id; }

    public Component getDisplayName() { return displayName; }

    public Holder<Attribute> getPowerAttribute() { return powerAttribute; }

    public Holder<Attribute> getResistanceAttribute() { return resistanceAttribute; }

    @Override
    public String toString() { return "SchoolType[" + id + "]"; }
}
