/*
 * Starts the client environment and reads the JEI registrations from the first plugin it ran.
 * There must be a single recipe category, the ritual one, with one recipe per entry across four
 * ritual tables. The codex and the pedestal are registered as catalysts, and there is one
 * ingredient-info page per mod spell. The first recipe is then laid out and drawn to check slot
 * count and the focus slot.
 */
package dev.jonas.arcanecodex.jei;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.jonas.arcanecodex.TestWorld;
import dev.jonas.arcanecodex.registry.ACItems;
import dev.jonas.arcanecodex.registry.ACSpells;
import dev.jonas.arcanecodex.ritual.ForceDomeRitual;
import dev.jonas.arcanecodex.ritual.RiftRitual;
import dev.jonas.arcanecodex.ritual.SunSentinelRitual;
import dev.jonas.arcanecodex.ritual.TombRitual;
import io.redspace.ironsspellbooks.registries.ItemRegistry;
import mezz.jei.api.registration.JeiRegistrations;
import net.minecraft.client.gui.GuiGraphics;
import org.junit.jupiter.api.Test;

/** The client start runs the @JeiPlugin: the ritual category, one page per ritual table entry, its catalysts and spell pages. */
class JeiPluginTest {
    @Test
    void pluginRegistersRitualCategoryRecipesCatalystsAndSpellPages() {
        // The first discovered plugin's registrations are cast to the recording type, whose fields
        // hold what the plugin registered.
        var jei = (JeiRegistrations) TestWorld.start().jeiPlugins.getFirst();
        assertEquals(1, jei.categories.size());
        var category = (RitualCategory) jei.categories.getFirst();
        assertEquals(RitualCategory.TYPE, category.getRecipeType());

        var recipes = jei.recipes(RitualCategory.TYPE);
        // The expected recipe count is the sum of the rift keys and the force-dome, sun-sentinel
        // and tomb tier tables; one recipe is expected per entry.
        int tableEntries = RiftRitual.KEYS.size() + ForceDomeRitual.TIERS.size()
                + SunSentinelRitual.TIERS.size() + TombRitual.TIERS.size();
        assertEquals(tableEntries, recipes.size());
        assertTrue(jei.catalysts.get(RitualCategory.TYPE).stream().anyMatch(s -> s.is(ACItems.CODEX.get())));
        assertTrue(jei.catalysts.get(RitualCategory.TYPE).stream().anyMatch(s -> s.is(ItemRegistry.PEDESTAL.get())));
        // One ingredient-info registration per entry in the mod's spell register.
        assertEquals(ACSpells.SPELLS.getEntries().size(), jei.ingredientInfo.size());

        // A page lays out the focus plus one slot per offering, and draws.
        RitualRecipe first = recipes.getFirst();
        var layout = new JeiRegistrations.Layout();
        // Laid out with null focuses, as when no ingredient is selected.
        category.setRecipe(layout, first, null);
        assertEquals(1 + first.offerings().size(), layout.slots.size());
        // The first slot's first stack must be the recipe's focus item; the offering slots follow
        // it.
        assertTrue(layout.slots.getFirst().stacks().getFirst().is(first.focus().getItem()));
        // Drawing at 0,0 with a null recipe-slot view must finish without throwing.
        category.draw(first, null, new GuiGraphics(), 0, 0);
    }
}
