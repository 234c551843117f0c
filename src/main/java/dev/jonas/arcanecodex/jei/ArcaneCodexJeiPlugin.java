package dev.jonas.arcanecodex.jei;

import dev.jonas.arcanecodex.ArcaneCodex;
import dev.jonas.arcanecodex.registry.ACItems;
import dev.jonas.arcanecodex.registry.ACSpells;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.ISpellContainer;
import io.redspace.ironsspellbooks.registries.ItemRegistry;

import java.util.Optional;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.registries.DeferredHolder;

import org.jetbrains.annotations.NotNull;

/**
 * JEI integration. {@code @JeiPlugin} registers it with JEI.
 *
 * <p>Ritual pages are built from the ritual tables by {@link RitualRecipe#all()}, and
 * every spell gets an info page on its scroll.
 */
@JeiPlugin
public class ArcaneCodexJeiPlugin implements IModPlugin {

    /**
     * Keys in the other mod's namespace; they are resolved only when catalysts are registered.
     */
    private static final ResourceLocation PEDESTAL = ResourceLocation.fromNamespaceAndPath("irons_spellbooks", "pedestal");
    private static final ResourceLocation ARCANE_ESSENCE = ResourceLocation.fromNamespaceAndPath("irons_spellbooks", "arcane_essence");

    @Override
    public @NotNull ResourceLocation getPluginUid() {
        return ArcaneCodex.id("jei_plugin");
    }

    @Override
    public void registerCategories(IRecipeCategoryRegistration registration) {
        registration.addRecipeCategories(new RitualCategory(registration.getJeiHelpers().getGuiHelper()));
    }

    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        // Ritual pages come first, then one info page per spell.
        registration.addRecipes(RitualCategory.TYPE, RitualRecipe.all());
        registerSpellPages(registration);
    }

    /**
     * One info page per spell, attached to a level-1 scroll of that spell and keyed by
     * the spell's id.
     */
    private static void registerSpellPages(IRecipeRegistration registration) {
        // Covers every entry in ACSpells.SPELLS; the translation key uses only the id's path, e.g.
        // "jei.arcanecodex.spell.<path>".
        for (DeferredHolder<AbstractSpell, ? extends AbstractSpell> holder : ACSpells.SPELLS.getEntries()) {
            AbstractSpell spell = holder.get();
            var scroll = new ItemStack(ItemRegistry.SCROLL.get());
            // Turns the plain scroll into a level-1 scroll of this spell, and the info page
            // attaches to that stack.
            ISpellContainer.createScrollContainer(spell, 1, scroll);
            registration.addIngredientInfo(scroll, VanillaTypes.ITEM_STACK,
                    Component.translatable("jei.arcanecodex.spell." + holder.getId().getPath()));
        }
    }

    @Override
    public void registerRecipeCatalysts(IRecipeCatalystRegistration registration) {
        registration.addRecipeCatalyst(new ItemStack(ACItems.CODEX.get()), RitualCategory.TYPE);
        // Iron's pedestal and arcane essence are only added when they are registered.
        foreignItem(PEDESTAL).ifPresent(stack -> registration.addRecipeCatalyst(stack, RitualCategory.TYPE));
        foreignItem(ARCANE_ESSENCE).ifPresent(stack -> registration.addRecipeCatalyst(stack, RitualCategory.TYPE));
    }

    /** A stack of another mod's item by registry key, or empty when it is not registered. */
    private static Optional<ItemStack> foreignItem(ResourceLocation id) {
        // Air is filtered out, so a missing or defaulted key never becomes a catalyst.
        return BuiltInRegistries.ITEM.getOptional(id)
                .filter(item -> item != Items.AIR)
                .map(ItemStack::new);
    }

    /**
     * Unlike foreignItem, a missing key here yields the item registry's default, air, instead of
     * an empty result.
     */
    private static Item raw(ResourceLocation id) {
        return BuiltInRegistries.ITEM.get(id);
    }
}
