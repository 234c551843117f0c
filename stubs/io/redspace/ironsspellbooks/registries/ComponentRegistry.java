// Stand-in for the spell framework (Iron's Spellbooks): only the members this mod calls.
package io.redspace.ironsspellbooks.registries;

import io.redspace.ironsspellbooks.IronsSpellbooks;
import io.redspace.ironsspellbooks.api.spells.ISpellContainer;
import io.redspace.ironsspellbooks.capabilities.magic.SpellContainer;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;

public class ComponentRegistry {
    public static final DataComponentType<ISpellContainer> SPELL_CONTAINER =
            register("spell_container", DataComponentType.<ISpellContainer>builder().networkSynchronized(SpellContainer.STREAM_CODEC).build());

    private static <T> DataComponentType<T> register(String name, DataComponentType<T> type) {
        // Registers the type as soon as the class loads, whereas the framework registers its
        // components through a NeoForge deferred register.
        BuiltInRegistries.DATA_COMPONENT_TYPE.register(IronsSpellbooks.id(name), type);
        return type;
    }
}
