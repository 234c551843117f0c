/*
 * Lays out and paints one JEI page per RitualRecipe on a blank 168×90 background. setRecipe places
 * the focus and offering slots on a 3×3 grid, and draw paints the altar floor under them. draw
 * then writes the title, toll, subtitle and trigger text in a wrapped column starting at x 69.
 * Slot placement and the center highlight both go through cellX and cellY, so they stay aligned.
 */
package dev.jonas.arcanecodex.jei;

import dev.jonas.arcanecodex.ArcaneCodex;
import dev.jonas.arcanecodex.registry.ACItems;
import dev.jonas.arcanecodex.ritual.RitualSlot;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.NotNull;

/**
 * One ritual page: the focus in the center of a 3×3 ring of offerings drawn on an altar
 * floor, with the title, toll, subtitle and trigger text in the column to the right.
 */
public class RitualCategory implements IRecipeCategory<RitualRecipe> {

    /**
     * getRecipeType returns this same key, and ArcaneCodexJeiPlugin passes it when adding the
     * recipes and the catalysts.
     */
    public static final RecipeType<RitualRecipe> TYPE = RecipeType.create("arcanecodex", "ritual", RitualRecipe.class);

    private static final int WIDTH = 168;
    private static final int HEIGHT = 90;

    /** The 3×3 ring, top-left corner. */
    private static final int GRID_X = 4;
    private static final int GRID_Y = 12;
    /**
     * Spacing between cell origins: cellX(0..2) gives 4, 22, 40 and cellY(0..2) gives 12, 30, 48,
     * so the grid covers 54×54 pixels.
     */
    private static final int CELL = 18;

    /** Floor margin around the grid. */
    private static final int FLOOR_INSET = 3;

    private static final int FLOOR = 0xFF3A3226;
    private static final int FLOOR_EDGE = 0xFF564A38;
    private static final int RING = 0xFF6B5B42;
    private static final int HEART = 0xFF7A6234;
    private static final int LABEL = 0xFF8A7A5E;

    /** Column where toll, rubric and trigger start. */
    private static final int TEXT_X = 69;

    /**
     * The background is blank, so everything visible apart from the slots is painted by draw.
     */
    private final IDrawable background;
    private final IDrawable icon;

    public RitualCategory(IGuiHelper guiHelper) {
        this.background = guiHelper.createBlankDrawable(WIDTH, HEIGHT);
        this.icon = guiHelper.createDrawableItemStack(new ItemStack(ACItems.CODEX.get()));
    }

    @Override
    public @NotNull RecipeType<RitualRecipe> getRecipeType() {
        return TYPE;
    }

    @Override
    public @NotNull Component getTitle() {
        return Component.translatable("gui.jei.category.arcanecodex.ritual");
    }

    @Override
    public IDrawable getBackground() {
        return background;
    }

    @Override
    public IDrawable getIcon() {
        return icon;
    }

    @Override
    public void setRecipe(@NotNull IRecipeLayoutBuilder builder, @NotNull RitualRecipe recipe, @NotNull IFocusGroup focuses) {
        // The focus sits in the center cell.
        builder.addSlot(RecipeIngredientRole.INPUT, cellX(1), cellY(1)).addItemStack(recipe.focus());

        // Each offering goes to the cell matching the sign of its slot's offset.
        for (RitualSlot slot : RitualSlot.values()) {
            // signum maps each offset to -1, 0 or 1, so col and row land in 0..2. A slot with dx =
            // -2, dz = 3 goes to column 0, row 2, the bottom-left cell.
            int col = 1 + Integer.signum(slot.dx());
            int row = 1 + Integer.signum(slot.dz());
            ItemStack stack = recipe.offerings().get(slot);
            // Slots missing from the recipe's offerings map give null and get no slot, so that
            // cell stays bare floor.
            if (stack != null) {
                builder.addSlot(RecipeIngredientRole.INPUT, cellX(col), cellY(row)).addItemStack(stack);
            }
        }
    }

    @Override
    public void draw(@NotNull RitualRecipe recipe, @NotNull IRecipeSlotsView slots, @NotNull GuiGraphics guiGraphics, double mouseX, double mouseY) {
        drawAltar(guiGraphics);

        Font font = Minecraft.getInstance().font;
        int textWidth = WIDTH - TEXT_X;
        // y is a running line position advanced by each block, so a longer toll or subtitle pushes
        // the text below it further down.
        int y = 8;

        guiGraphics.drawString(font, recipe.title(), TEXT_X, y, 0xFF404040, false);
        // The title takes 11 pixels, then a 1-pixel rule runs from the text column to 2 pixels
        // short of the right edge, then a 4-pixel gap. The toll starts at y 23 and each wrapped
        // line takes 10 pixels of the 99-pixel column.
        y += 11;
        guiGraphics.fill(TEXT_X, y, WIDTH - 2, y + 1, 0xFFB0A48C);
        y += 4;

        for (FormattedCharSequence line : font.split(Component.translatable("jei.arcanecodex.toll", recipe.toll()), textWidth)) {
            guiGraphics.drawString(font, line, TEXT_X, y, 0xFF6A4A8A, false);
            y += 10;
        }

        // The subtitle, wrapped.
        y += 2;
        for (FormattedCharSequence line : font.split(recipe.subtitle(), textWidth)) {
            guiGraphics.drawString(font, line, TEXT_X, y, 0xFF707070, false);
            y += 10;
        }

        // How the ritual is started.
        y += 3;
        for (FormattedCharSequence line : font.split(Component.translatable("jei.arcanecodex.trigger"), textWidth)) {
            guiGraphics.drawString(font, line, TEXT_X, y, 0xFF8A8070, false);
            y += 10;
        }
    }

    /** Draws the altar floor, its ring outline, the center highlight and the north label. */
    private void drawAltar(GuiGraphics g) {
        // The floor spans the grid plus the inset on each side.
        int x0 = GRID_X - FLOOR_INSET;
        int y0 = GRID_Y - FLOOR_INSET;
        // With the current constants the floor runs from (1, 9) to (61, 69), 3 pixels past the
        // grid on each side. The four fills after it draw a 1-pixel border inside that rectangle.
        int x1 = GRID_X + CELL * 3 + FLOOR_INSET;
        int y1 = GRID_Y + CELL * 3 + FLOOR_INSET;

        g.fill(x0, y0, x1, y1, FLOOR);
        g.fill(x0, y0, x1, y0 + 1, FLOOR_EDGE);
        g.fill(x0, y1 - 1, x1, y1, FLOOR_EDGE);
        g.fill(x0, y0, x0 + 1, y1, FLOOR_EDGE);
        g.fill(x1 - 1, y0, x1, y1, FLOOR_EDGE);

        int r0 = x0 + 8;
        int r1 = x1 - 8;
        int s0 = y0 + 8;
        int s1 = y1 - 8;
        // The ring sits 8 pixels inside the floor, and each side is shortened by cut at both ends,
        // leaving the corners open. For example, the top side runs from x 16 to 46 at y 17.
        int cut = 7;
        edge(g, r0 + cut, s0, r1 - cut, s0 + 1);
        edge(g, r0 + cut, s1 - 1, r1 - cut, s1);
        edge(g, r0, s0 + cut, r0 + 1, s1 - cut);
        edge(g, r1 - 1, s0 + cut, r1, s1 - cut);

        int hx = cellX(1);
        int hy = cellY(1);
        // The highlight starts 2 pixels above and left of the center cell and ends at its far
        // edge, covering x 20–40 and y 28–48.
        g.fill(hx - 2, hy - 2, hx + CELL, hy + CELL, HEART);

        // Marks the north side of the altar, centered above the floor.
        Font font = Minecraft.getInstance().font;
        Component north = Component.translatable("codex.arcanecodex.figure.north");
        // y0 - 10 puts the label at y -1, just above the floor.
        g.drawString(font, north, (x0 + x1) / 2 - font.width(north) / 2, y0 - 10, LABEL, false);
    }

    private void edge(GuiGraphics g, int x0, int y0, int x1, int y1) {
        g.fill(x0, y0, x1, y1, RING);
    }

    private static int cellX(int col) {
        return GRID_X + col * CELL;
    }

    private static int cellY(int row) {
        return GRID_Y + row * CELL;
    }

    private static ResourceLocation id(String path) {
        return ArcaneCodex.id(path);
    }
}
