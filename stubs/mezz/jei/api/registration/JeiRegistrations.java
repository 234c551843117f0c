// Stand-in for the JEI API: only the members this mod calls.
package mezz.jei.api.registration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.IRecipeSlotBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * Stand-in for JEI's runtime side: one object that receives a plugin's registrations and keeps them
 * (categories, recipes per type, catalysts per type, ingredient info).
 */
public class JeiRegistrations implements IRecipeCategoryRegistration, IRecipeRegistration, IRecipeCatalystRegistration,
        IJeiHelpers, IGuiHelper {
    public record Info(Object ingredient, IIngredientType<?> type, List<Component> lines) {}

    public record Drawable(int width, int height, ItemStack stack) implements IDrawable {
        @Override public int getWidth() { return width; }

        @Override public int getHeight() { return height; }

        /**
         * Draws nothing, unlike JEI's drawables, which render to the screen.
         */
        @Override public void draw(GuiGraphics guiGraphics, int xOffset, int yOffset) {}
    }

    public final List<IRecipeCategory<?>> categories = new ArrayList<>();
    public final Map<RecipeType<?>, List<Object>> recipes = new LinkedHashMap<>();
    public final Map<RecipeType<?>, List<ItemStack>> catalysts = new LinkedHashMap<>();
    public final List<Info> ingredientInfo = new ArrayList<>();

    /** Calls the plugin's registration methods in JEI's order and returns what it registered. */
    public static JeiRegistrations run(IModPlugin plugin) {
        JeiRegistrations r = new JeiRegistrations();
        // Only these three plugin hooks run, in JEI's relative order; JEI itself also calls
        // further hooks between and after them.
        plugin.registerCategories(r);
        plugin.registerRecipes(r);
        plugin.registerRecipeCatalysts(r);
        return r;
    }

    @Override
    public void addRecipeCategories(IRecipeCategory<?>... added) {
        for (IRecipeCategory<?> c : added) {
            for (IRecipeCategory<?> old : categories) {
                if (old.getRecipeType().equals(c.getRecipeType())) throw new IllegalArgumentException("Duplicate category " + c.getRecipeType());
            }
            categories.add(c);
        }
    }

    @Override
    public IJeiHelpers getJeiHelpers() { return this; }

    @Override
    public IGuiHelper getGuiHelper() { return this; }

    @Override
    public <T> void addRecipes(RecipeType<T> recipeType, List<T> list) {
        recipes.computeIfAbsent(recipeType, k -> new ArrayList<>()).addAll(list);
    }

    @Override
    public <T> void addIngredientInfo(T ingredient, IIngredientType<T> ingredientType, Component... lines) {
        ingredientInfo.add(new Info(ingredient, ingredientType, List.of(lines)));
    }

    @Override
    public void addRecipeCatalyst(ItemStack ingredient, RecipeType<?>... recipeTypes) {
        for (RecipeType<?> t : recipeTypes) catalysts.computeIfAbsent(t, k -> new ArrayList<>()).add(ingredient);
    }

    @Override
    public IDrawable createBlankDrawable(int width, int height) { return new Drawable(width, height, ItemStack.EMPTY); }

    @Override
    public IDrawable createDrawableItemStack(ItemStack stack) { return new Drawable(16, 16, stack); }

    @SuppressWarnings("unchecked")
    public <T> List<T> recipes(RecipeType<T> type) {
        return (List<T>) Collections.unmodifiableList(recipes.getOrDefault(type, List.of()));
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(categories.size() + " categor" + (categories.size() == 1 ? "y" : "ies"));
        for (IRecipeCategory<?> c : categories) {
            RecipeType<?> t = c.getRecipeType();
            sb.append(" [").append(t.getUid()).append(": ").append(recipes.getOrDefault(t, List.of()).size())
                    .append(" recipes, ").append(catalysts.getOrDefault(t, List.of()).size()).append(" catalysts]");
        }
        return sb.append(", ").append(ingredientInfo.size()).append(" info pages").toString();
    }

    /** Records the slots a category lays out. */
    public static class Layout implements IRecipeLayoutBuilder {
        public record Slot(RecipeIngredientRole role, int x, int y, List<ItemStack> stacks) implements IRecipeSlotBuilder {
            @Override
            public IRecipeSlotBuilder addItemStack(ItemStack stack) {
                stacks.add(stack);
                return this;
            }
        }

        public final List<Slot> slots = new ArrayList<>();

        @Override
        public IRecipeSlotBuilder addSlot(RecipeIngredientRole role, int x, int y) {
            Slot slot = new Slot(role, x, y, new ArrayList<>());
            slots.add(slot);
            return slot;
        }

        @Override
        public String toString() { return slots.size() + " slots " + Arrays.toString(slots.toArray()); }
    }
}
