// Stand-in for the spell framework (Iron's Spellbooks): only the members this mod calls.
package io.redspace.ironsspellbooks.api.registry;

import io.redspace.ironsspellbooks.IronsSpellbooks;
import io.redspace.ironsspellbooks.api.spells.SchoolType;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;

import java.util.function.Supplier;

/** The schools of magic, registered with their ids when this class loads. */
public class SchoolRegistry {
    public static final ResourceKey<Registry<SchoolType>> SCHOOL_REGISTRY_KEY =
            ResourceKey.createRegistryKey(IronsSpellbooks.id("schools"));
    /**
     * The school registry is looked up and filled when this class loads; the framework creates its
     * own school registry and fills it through a DeferredRegister.
     */
    public static final Registry<SchoolType> REGISTRY = BuiltInRegistries.lookup(SCHOOL_REGISTRY_KEY);

    public static final ResourceLocation FIRE_RESOURCE = IronsSpellbooks.id("fire");
    public static final ResourceLocation ICE_RESOURCE = IronsSpellbooks.id("ice");
    public static final ResourceLocation LIGHTNING_RESOURCE = IronsSpellbooks.id("lightning");
    public static final ResourceLocation HOLY_RESOURCE = IronsSpellbooks.id("holy");
    public static final ResourceLocation ENDER_RESOURCE = IronsSpellbooks.id("ender");
    public static final ResourceLocation BLOOD_RESOURCE = IronsSpellbooks.id("blood");
    public static final ResourceLocation EVOCATION_RESOURCE = IronsSpellbooks.id("evocation");
    public static final ResourceLocation NATURE_RESOURCE = IronsSpellbooks.id("nature");
    public static final ResourceLocation ELDRITCH_RESOURCE = IronsSpellbooks.id("eldritch");

    public static final Supplier<SchoolType> FIRE = register(FIRE_RESOURCE, AttributeRegistry.FIRE_SPELL_POWER, AttributeRegistry.FIRE_MAGIC_RESIST);
    public static final Supplier<SchoolType> ICE = register(ICE_RESOURCE, AttributeRegistry.ICE_SPELL_POWER, AttributeRegistry.ICE_MAGIC_RESIST);
    public static final Supplier<SchoolType> LIGHTNING = register(LIGHTNING_RESOURCE, AttributeRegistry.LIGHTNING_SPELL_POWER, AttributeRegistry.LIGHTNING_MAGIC_RESIST);
    public static final Supplier<SchoolType> HOLY = register(HOLY_RESOURCE, AttributeRegistry.HOLY_SPELL_POWER, AttributeRegistry.HOLY_MAGIC_RESIST);
    public static final Supplier<SchoolType> ENDER = register(ENDER_RESOURCE, AttributeRegistry.ENDER_SPELL_POWER, AttributeRegistry.ENDER_MAGIC_RESIST);
    public static final Supplier<SchoolType> BLOOD = register(BLOOD_RESOURCE, AttributeRegistry.BLOOD_SPELL_POWER, AttributeRegistry.BLOOD_MAGIC_RESIST);
    public static final Supplier<SchoolType> EVOCATION = register(EVOCATION_RESOURCE, AttributeRegistry.EVOCATION_SPELL_POWER, AttributeRegistry.EVOCATION_MAGIC_RESIST);
    public static final Supplier<SchoolType> NATURE = register(NATURE_RESOURCE, AttributeRegistry.NATURE_SPELL_POWER, AttributeRegistry.NATURE_MAGIC_RESIST);
    public static final Supplier<SchoolType> ELDRITCH = register(ELDRITCH_RESOURCE, AttributeRegistry.ELDRITCH_SPELL_POWER, AttributeRegistry.ELDRITCH_MAGIC_RESIST);

    /**
     * A school here carries only an id, a display name and its power and resist attributes. The
     * framework's schools hold more, such as a focus item tag and a damage type.
     */
    private static Supplier<SchoolType> register(ResourceLocation id, Holder<Attribute> power, Holder<Attribute> resist) {
        SchoolType school = new SchoolType(id, Component.translatable("school." + id.getNamespace() + "." + id.getPath()), power, resist);
        REGISTRY.register(id, school);
        return () -> school;
    }

    /** The school with this id, or null. */
    public static SchoolType getSchool(ResourceLocation id) { return REGISTRY.get(id); }
}
