// Stand-in for the spell framework (Iron's Spellbooks): only the members this mod calls.
package io.redspace.ironsspellbooks.damage;

import io.redspace.ironsspellbooks.IronsSpellbooks;
import io.redspace.ironsspellbooks.api.spells.SchoolType;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

/** One damage type per school ("irons_spellbooks:fire_magic", ...), registered on first use. */
public class ISSDamageTypes {
    public static synchronized Holder<DamageType> forSchool(SchoolType school) {
        String name = (school == null ? "generic" : school.getId().getPath()) + "_magic";
        ResourceLocation id = IronsSpellbooks.id(name);
        Registry<DamageType> registry = BuiltInRegistries.lookup(Registries.DAMAGE_TYPE);
        return registry.getHolder(id).<Holder<DamageType>>map(h -> h)
                .orElseGet(() -> registry.register(id, new DamageType(name, 0F)));
    }
}
