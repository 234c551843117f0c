/*
 * Builds the mod's creative tab and checks that its display list holds each item from the mod's
 * item register and block-item register. It also holds one spell scroll for each level of each
 * spell in the mod's spell register. Each scroll is reduced to a "spellId@level" key taken from
 * its first active spell. The set of keys must equal the expected set exactly, so a scroll for any
 * other spell or level also fails the test.
 */
package dev.jonas.arcanecodex.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.jonas.arcanecodex.ArcaneCodex;
import dev.jonas.arcanecodex.TestWorld;
import dev.jonas.arcanecodex.registry.ACBlocks;
import dev.jonas.arcanecodex.registry.ACItems;
import dev.jonas.arcanecodex.registry.ACSpells;
import io.redspace.ironsspellbooks.api.spells.ISpellContainer;
import io.redspace.ironsspellbooks.registries.ItemRegistry;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** The creative tab lists every item of the mod and a scroll per level of every enabled spell. */
class CreativeTabTest {
    @Test
    void tabListsEveryItemAndEverySpellLevelScroll() {
        // Starts the test environment so the registries, including the creative tab registry, are
        // filled before the lookup.
        TestWorld.start();
        CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.get(ArcaneCodex.id("arcane_codex"));
        // Contents exist only after buildContents; getDisplayItems below reads what this call
        // produced.
        tab.buildContents(new CreativeModeTab.ItemDisplayParameters(false));

        Set<Item> listed = new HashSet<>();
        Set<String> scrolls = new HashSet<>();
        for (ItemStack stack : tab.getDisplayItems()) {
            listed.add(stack.getItem());
            // Scrolls are told apart by their spell container, not by item, so each scroll is
            // keyed by its first active spell and that spell's level.
            if (stack.is(ItemRegistry.SCROLL.get())) {
                var slot = ISpellContainer.get(stack).getActiveSpells().get(0);
                scrolls.add(slot.getSpell().getSpellId() + "@" + slot.getLevel());
            }
        }
        // Each failing item reports its registry id as the assertion message.
        Stream.concat(ACItems.ITEMS.getEntries().stream(), ACBlocks.BLOCK_ITEMS.getEntries().stream())
                .forEach(item -> assertTrue(listed.contains(item.get()), item.getId().toString()));

        // One key per level, min to max inclusive; a spell with levels 1 to 3 gives three keys,
        // spellId@1, spellId@2 and spellId@3.
        Set<String> expected = new HashSet<>();
        for (var holder : ACSpells.SPELLS.getEntries())
            for (int level = holder.get().getMinLevel(); level <= holder.get().getMaxLevel(); level++)
                expected.add(holder.get().getSpellId() + "@" + level);
        assertEquals(expected, scrolls);
    }
}
