/*
 * Registers one creative-mode tab in the arcanecodex namespace and fills it with the mod's items,
 * block items and spawn eggs, followed by spell scrolls. The tab's icon and every scroll entry
 * come from scrollFor, which builds a stack of the spell library's scroll item and writes a spell
 * container onto it. TABS is a deferred register, so ARCANE_CODEX resolves only once TABS has been
 * attached to registration. The display lambda reads the other registries' holders when the tab's
 * contents are built, so those holders must be registered by then.
 */
package dev.jonas.arcanecodex.registry;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.ISpellContainer;
import io.redspace.ironsspellbooks.registries.ItemRegistry;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ACCreativeTabs {
    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "arcanecodex");

    /**
     * Entries appear in the order of the accept calls: the fixed entries first, then
     * COVEN_DECOR_ITEMS in that list's iteration order, then the scrolls.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> ARCANE_CODEX = TABS.register(
            "arcane_codex", () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.arcanecodex"))
                    .icon(() -> scrollFor(ACSpells.MAGIC_MISSILE.get(), 1))
                    .displayItems((parameters, output) -> {
                        output.accept(ACItems.CODEX.get());
                        output.accept(ACItems.CODEX_FRAGMENT.get());
                        output.accept(ACBlocks.SCROLL_SHELF_ITEM.get());
                        output.accept(ACBlocks.CODEX_STAND_ITEM.get());
                        output.accept(ACItems.REDACTOR_SPAWN_EGG.get());
                        output.accept(ACItems.CONCORDANCE_SPAWN_EGG.get());
                        output.accept(ACBlocks.SUMMONING_BASIN_ITEM.get());
                        output.accept(ACBlocks.COVEN_TRENCH_ITEM.get());
                        ACBlocks.COVEN_DECOR_ITEMS.forEach(item -> output.accept(item.get()));
                        output.accept(ACItems.ACOLYTE_SPAWN_EGG.get());
                        output.accept(ACItems.BLOOD_MAGE_SPAWN_EGG.get());
                        output.accept(ACItems.BLOODBINDER_SPAWN_EGG.get());
                        output.accept(ACItems.ZEALOT_SPAWN_EGG.get());
                        output.accept(ACItems.HIGH_PRIEST_SPAWN_EGG.get());
                        output.accept(ACItems.TITHE_SPAWN_EGG.get());
                        output.accept(ACItems.TITHE_HEART.get());
                        output.accept(ACItems.CROWN_OF_THORNS.get());
                        output.accept(ACItems.THRALL_SPAWN_EGG.get());
                        output.accept(ACItems.PRISONER_SPAWN_EGG.get());
                        output.accept(ACItems.BLOOD_HOUND_SPAWN_EGG.get());
                        output.accept(ACItems.FLESH_ABOMINATION_SPAWN_EGG.get());
                        output.accept(ACItems.BLOOD_WRAITH_SPAWN_EGG.get());
                        output.accept(ACItems.BONE_SENTINEL_SPAWN_EGG.get());
                        // One scroll for every level of every enabled spell.
                        for (var holder : ACSpells.SPELLS.getEntries()) {
                            var spell = holder.get();
                            if (!spell.isEnabled()) continue;
                            for (int level = spell.getMinLevel(); level <= spell.getMaxLevel(); level++) {
                                output.accept(scrollFor(spell, level));
                            }
                        }
                    })
                    .build());

    /**
     * Builds a fresh one-item stack on each call, so the icon and the tab entries never share a
     * stack.
     */
    private static ItemStack scrollFor(AbstractSpell spell, int level) {
        ItemStack stack = new ItemStack(ItemRegistry.SCROLL.get());
        ISpellContainer.createScrollContainer(spell, level, stack);
        return stack;
    }
}
