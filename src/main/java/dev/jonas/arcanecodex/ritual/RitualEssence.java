package dev.jonas.arcanecodex.ritual;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * Which items light a fixture: arcane essence or cinder essence.
 *
 * <p>Looked up by id, so Iron's Spellbooks item classes are not referenced here.
 */
public final class RitualEssence {
    private RitualEssence() {
        throw new AssertionError("no instances");
    }

    /** Arcane essence, by id. */
    private static final ResourceLocation ARCANE =
            ResourceLocation.fromNamespaceAndPath("irons_spellbooks", "arcane_essence");

    /** Cinder essence, by id. See {@link #hostileToPlayers}. */
    private static final ResourceLocation CINDER =
            ResourceLocation.fromNamespaceAndPath("irons_spellbooks", "cinder_essence");

    /** Whether {@code stack} lights a fixture at all, not which one it opens. */
    public static boolean lights(ItemStack stack) {
        // The constant is on the left of equals, so a missing id gives false, not an exception.
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        return ARCANE.equals(id) || CINDER.equals(id);
    }

    /** Whether {@code stack} is cinder essence, which turns the fixture against players. */
    public static boolean hostileToPlayers(ItemStack stack) {
        // Cinder essence also passes lights, so a cinder stack both keys a fixture and makes it
        // hostile.
        return CINDER.equals(BuiltInRegistries.ITEM.getKey(stack.getItem()));
    }
}
