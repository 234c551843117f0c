// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.List;
import java.util.Optional;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

/** Stand-in: keeps a real pose stack; drawing does nothing and returns the width drawn. */
public class GuiGraphics {
    private final PoseStack pose = new PoseStack();

    public PoseStack pose() { return pose; }

    public void fill(int minX, int minY, int maxX, int maxY, int color) { }
    public void renderOutline(int x, int y, int width, int height, int color) { }
    /**
     * Keeps no scissor stack, so an extra disableScissor passes silently here while the game
     * throws on underflow.
     */
    public void enableScissor(int minX, int minY, int maxX, int maxY) { }
    public void disableScissor() { }

    public void blit(ResourceLocation texture, int x, int y, int u, int v, int width, int height) { }
    public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int texWidth, int texHeight) { }
    public void blit(ResourceLocation texture, int x, int y, int width, int height, float u, float v, int uWidth, int vHeight,
                     int texWidth, int texHeight) { }

    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) { return x + font.width(text); }
    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) { return x + font.width(text); }
    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean dropShadow) { return x + font.width(text); }
    public int drawString(Font font, String text, int x, int y, int color) { return drawString(font, text, x, y, color, true); }
    public int drawString(Font font, Component text, int x, int y, int color) { return drawString(font, text, x, y, color, true); }
    public void drawCenteredString(Font font, String text, int x, int y, int color) { }
    public void drawCenteredString(Font font, Component text, int x, int y, int color) { }

    public void renderItem(ItemStack stack, int x, int y) { }
    public void renderItemDecorations(Font font, ItemStack stack, int x, int y) { }
    public void renderTooltip(Font font, ItemStack stack, int mouseX, int mouseY) { }
    public void renderTooltip(Font font, Component text, int mouseX, int mouseY) { }
    /** NeoForge's tooltip with an optional image part and the stack it describes (the part is untyped here). */
    public void renderTooltip(Font font, List<Component> lines, Optional<?> image, ItemStack stack, int mouseX, int mouseY) { }
    public void renderComponentTooltip(Font font, List<Component> lines, int mouseX, int mouseY) { }
}
