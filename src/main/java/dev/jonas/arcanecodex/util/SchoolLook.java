package dev.jonas.arcanecodex.util;

import io.redspace.ironsspellbooks.api.registry.SchoolRegistry;
import io.redspace.ironsspellbooks.api.spells.ISpellContainer;
import io.redspace.ironsspellbooks.api.spells.SchoolType;
import io.redspace.ironsspellbooks.api.spells.SpellData;
import io.redspace.ironsspellbooks.api.spells.SpellSlot;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * Maps Iron's Spellbooks schools to particle palettes, keyed by school id.
 */
public final class SchoolLook {

    private SchoolLook() {
        throw new AssertionError("no instances");
    }

    /** Palette for the eldritch school. */
    public static final Vfx.Palette ELDRITCH = new Vfx.Palette(0x2A0B33, 0x7E3F8C, 0xC9E8B0);

    /** Palette for stacks and schools without a known spell. */
    public static final Vfx.Palette PLAIN = new Vfx.Palette(0x3B3227, 0x9A8A70, 0xD8C9A8);

    /**
     * Filled once in the static block and only read afterwards.
     */
    private static final Map<ResourceLocation, Vfx.Palette> BY_SCHOOL = new HashMap<>();

    static {
        BY_SCHOOL.put(SchoolRegistry.FIRE_RESOURCE, Vfx.Colors.FIRE);
        BY_SCHOOL.put(SchoolRegistry.ICE_RESOURCE, Vfx.Colors.ICE);
        BY_SCHOOL.put(SchoolRegistry.LIGHTNING_RESOURCE, Vfx.Colors.LIGHTNING);
        BY_SCHOOL.put(SchoolRegistry.HOLY_RESOURCE, Vfx.Colors.HOLY);
        BY_SCHOOL.put(SchoolRegistry.ENDER_RESOURCE, Vfx.Colors.ENDER);
        BY_SCHOOL.put(SchoolRegistry.BLOOD_RESOURCE, Vfx.Colors.BLOOD);
        BY_SCHOOL.put(SchoolRegistry.EVOCATION_RESOURCE, Vfx.Colors.EVOCATION);
        BY_SCHOOL.put(SchoolRegistry.NATURE_RESOURCE, Vfx.Colors.NATURE);
        BY_SCHOOL.put(SchoolRegistry.ELDRITCH_RESOURCE, ELDRITCH);
    }

    /** An unmapped school resolves to evocation; a missing one to {@link #PLAIN}. */
    public static Vfx.Palette of(SchoolType school) {
        if (school == null) return PLAIN;
        // Looked up by the school's id, not by the SchoolType instance.
        return BY_SCHOOL.getOrDefault(school.getId(), Vfx.Colors.EVOCATION);
    }

    /** The palette of the stack's first active spell, or {@link #PLAIN} when it holds none. */
    public static Vfx.Palette of(ItemStack stack) {
        SpellData data = spellOf(stack);
        // Only the first active spell counts, whatever else the stack holds.
        return data == null ? PLAIN : of(data.getSpell().getSchoolType());
    }

    /**
     * The first active spell inside a spell container, or {@code null} when there is none.
     */
    public static SpellData spellOf(ItemStack stack) {
        // An empty or non-container stack has no spell.
        if (stack.isEmpty() || !ISpellContainer.isSpellContainer(stack)) return null;
        List<SpellSlot> spells = ISpellContainer.get(stack).getActiveSpells();
        return spells.isEmpty() ? null : spells.getFirst().spellData();
    }

    /** Unpack an {@code 0xRRGGBB} register for particle options. */
    public static float red(int rgb) {
        // Example: 0xFF8000 gives red 1.0, green about 0.50 and blue 0.
        return ((rgb >> 16) & 0xFF) / 255f;
    }

    public static float green(int rgb) {
        return ((rgb >> 8) & 0xFF) / 255f;
    }

    public static float blue(int rgb) {
        return (rgb & 0xFF) / 255f;
    }
}
