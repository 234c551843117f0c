package dev.jonas.arcanecodex.dominion;

import dev.jonas.arcanecodex.util.Vfx;

import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;
import io.redspace.ironsspellbooks.api.registry.SchoolRegistry;
import io.redspace.ironsspellbooks.api.spells.SchoolType;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;

/** The nine universal schools, keyed to their Iron's ids. Adding one is a single line here. */
public final class Dominion {

    /**
     * Holds only static data; the constructor throws even if it is reached by reflection.
     */
    private Dominion() { throw new AssertionError("no instances"); }

    /** How far the Dominion reaches, in blocks. */
    public static final double RADIUS = 24.0;

    /** Ten minutes, in ticks. */
    public static final int DURATION = 20 * 60 * 10;

    /**
     * One school as this system sees it: its Iron's id, the school type, its colours and the
     * spell power attribute it boosts.
     */
    public record School(String id, Supplier<SchoolType> school, Vfx.Palette palette,
                         Holder<Attribute> power) {
        /**
         * The supplier is read on every call, not when the table is built in the static block
         * below.
         */
        public SchoolType type() { return school.get(); }
    }

    /**
     * Insertion order is kept, so all() lists the schools in the order of the static block.
     * Registering an id twice would replace the earlier entry in place.
     */
    private static final Map<String, School> SCHOOLS = new LinkedHashMap<>();

    private static void school(String id, Supplier<SchoolType> type, Vfx.Palette palette,
                               Holder<Attribute> power) {
        SCHOOLS.put(id, new School(id, type, palette, power));
    }

    static {
        school("fire",      SchoolRegistry.FIRE,      Vfx.Colors.FIRE,      AttributeRegistry.FIRE_SPELL_POWER);
        school("ice",       SchoolRegistry.ICE,       Vfx.Colors.ICE,       AttributeRegistry.ICE_SPELL_POWER);
        school("lightning", SchoolRegistry.LIGHTNING, Vfx.Colors.LIGHTNING, AttributeRegistry.LIGHTNING_SPELL_POWER);
        school("holy",      SchoolRegistry.HOLY,      Vfx.Colors.HOLY,      AttributeRegistry.HOLY_SPELL_POWER);
        school("ender",     SchoolRegistry.ENDER,     Vfx.Colors.ENDER,     AttributeRegistry.ENDER_SPELL_POWER);
        school("blood",     SchoolRegistry.BLOOD,     Vfx.Colors.BLOOD,     AttributeRegistry.BLOOD_SPELL_POWER);
        school("evocation", SchoolRegistry.EVOCATION, Vfx.Colors.EVOCATION, AttributeRegistry.EVOCATION_SPELL_POWER);
        school("nature",    SchoolRegistry.NATURE,    Vfx.Colors.NATURE,    AttributeRegistry.NATURE_SPELL_POWER);
        school("eldritch",  SchoolRegistry.ELDRITCH,  Vfx.Colors.ELDRITCH,  AttributeRegistry.ELDRITCH_SPELL_POWER);
    }

    /**
     * This is an unmodifiable copy, so callers cannot add or remove schools through it.
     */
    public static List<School> all() { return List.copyOf(SCHOOLS.values()); }

    /**
     * Returns null for an id not registered here.
     */
    public static School byId(String id) { return SCHOOLS.get(id); }

    /** @return the school a live type belongs to, or null for one this system does not own */
    public static School of(SchoolType type) {
        if (type == null) return null;
        ResourceLocation id = type.getId();
        // Only the path is looked up, so a type from any namespace whose path matches an id here
        // counts as that school.
        return id == null ? null : SCHOOLS.get(id.getPath());
    }
}
