package dev.jonas.arcanecodex.client;

import dev.jonas.arcanecodex.ArcaneCodex;
import dev.jonas.arcanecodex.inventory.ScrollShelfMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.jetbrains.annotations.NotNull;

/**
 * The scroll shelf's container screen: the shelf's twelve drawers in two rows of six above the
 * player inventory, laid out like a short chest.
 */
@OnlyIn(Dist.CLIENT)
public class ScrollShelfScreen extends AbstractContainerScreen<ScrollShelfMenu> {

    private static final ResourceLocation TEXTURE = ArcaneCodex.id("textures/gui/scroll_shelf.png");

    /** Two drawer rows above the standard 3x9 inventory and hotbar. */
    private static final int WIDTH = 176;
    private static final int HEIGHT = 150;

    public ScrollShelfScreen(ScrollShelfMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.imageWidth = WIDTH;
        this.imageHeight = HEIGHT;
        // The inventory label sits just above the player's slots.
        this.inventoryLabelY = this.imageHeight - 94;
    }

    @Override
    protected void renderBg(@NotNull GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        graphics.blit(TEXTURE, leftPos, topPos, 0, 0, imageWidth, imageHeight);
    }

    @Override
    public void render(@NotNull GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        renderTooltip(graphics, mouseX, mouseY);
    }
}
