/*
 * Adds a shelf-entry grid beside the inscription table screen by listening to NeoForge screen
 * events: it draws the panel after the screen renders, scrolls on the wheel and sends a move
 * payload to the server when a filled or empty listed cell is clicked. Entries come from
 * ShelfIndexClient on every call, and the static scroll row offset is shared by drawing,
 * hit-testing and the scrollbar. Drawing and click handling both derive cell positions from
 * panelLeft/panelTop and the grid constants, so changing one keeps the other aligned. Closing the
 * table or CodexStandScreen clears the client index and resets scroll.
 */
package dev.jonas.arcanecodex.client;

import dev.jonas.arcanecodex.ArcaneCodex;
import dev.jonas.arcanecodex.block.ShelfEntry;
import dev.jonas.arcanecodex.network.ShelfIndexClient;
import dev.jonas.arcanecodex.network.TableShelfMovePayload;
import dev.jonas.arcanecodex.util.SchoolLook;

import io.redspace.ironsspellbooks.gui.inscription_table.InscriptionTableScreen;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * A shelf drawer panel pinned to the left flank of the {@link InscriptionTableScreen}. It lists
 * the indexed shelf drawers so you can pick an entry from the table; one click sends a
 * {@link TableShelfMovePayload} for that drawer to the server.
 *
 * <p>Drawn with raw {@code blit} calls on a {@link ScreenEvent.Render.Post}, with each filled
 * cell tinted by its spell school.</p>
 */
@EventBusSubscriber(modid = ArcaneCodex.MODID, value = Dist.CLIENT)
public final class TableShelfPanel {

    /**
     * Only static event handlers are used; throwing here also blocks reflective construction.
     */
    private TableShelfPanel() {
        throw new AssertionError("no instances");
    }

    private static final ResourceLocation TEXTURE =
            ArcaneCodex.id("textures/gui/table_shelf_panel.png");

    private static final int PANEL_W = 106;
    private static final int PANEL_H = 178;
    /** Panel's left edge, relative to the screen's left edge — sits in the left margin. */
    private static final int OFFSET_X = -104;
    private static final int OFFSET_Y = 0;

    /** Top-left of the first slot cell, relative to the panel. */
    private static final int GRID_X = 9;
    private static final int GRID_Y = 27;
    private static final int CELL = 18;
    private static final int COLS = 5;
    private static final int ROWS = 8;

    /** Rows scrolled off the top (whole-row steps). */
    private static int scroll;

    private static int panelLeft(AbstractContainerScreen<?> screen) {
        return screen.getGuiLeft() + OFFSET_X;
    }

    private static int panelTop(AbstractContainerScreen<?> screen) {
        return screen.getGuiTop() + OFFSET_Y;
    }

    private static List<ShelfEntry> drawers() {
        return ShelfIndexClient.entries();
    }

    /** Scrollable rows beyond the grid. */
    private static int overflow() {
        // Ceiling division into rows of COLS; for example 47 entries give 51 / 5 = 10 rows, so 2
        // rows overflow the 8 visible, while 23 entries give 5 rows and overflow 0.
        int rows = (drawers().size() + COLS - 1) / COLS;
        return Math.max(0, rows - ROWS);
    }

    /** Entry index under the cursor, or {@code -1}. */
    private static int cellAt(AbstractContainerScreen<?> screen, double mx, double my) {
        // Math.floor keeps a cursor just left of or above the grid negative instead of truncating
        // to cell 0; a cursor 40 pixels right of the grid start gives 40 / 18 floored to column 2.
        int gx = (int) Math.floor((mx - panelLeft(screen) - GRID_X) / CELL);
        int gy = (int) Math.floor((my - panelTop(screen) - GRID_Y) / CELL);
        if (gx < 0 || gx >= COLS || gy < 0 || gy >= ROWS) {
            return -1;
        }
        // Visible rows shift by scroll, so with scroll 1 the cell at column 2 of the top visible
        // row is entry 7; each cell counts a full 18 pixels here, including the 2-pixel gap the
        // hover test leaves out.
        int index = (scroll + gy) * COLS + gx;
        return index < drawers().size() ? index : -1;
    }

    @SubscribeEvent
    public static void onRender(ScreenEvent.Render.Post event) {
        if (!(event.getScreen() instanceof InscriptionTableScreen screen)) {
            return;
        }
        GuiGraphics g = event.getGuiGraphics();
        int left = panelLeft(screen);
        int top = panelTop(screen);
        int cursorX = event.getMouseX();
        int cursorY = event.getMouseY();

        // Copies the 106 by 178 region at texture origin 0,0 to the panel's top-left corner.
        g.blit(TEXTURE, left, top, 0, 0, PANEL_W, PANEL_H);

        Font font = screen.getMinecraft().font;
        Component title = Component.translatable("gui.arcanecodex.table_panel.title");
        g.drawString(font, title, left + 10, top + 10, 0x40352A, false);

        List<ShelfEntry> entries = drawers();
        if (entries.isEmpty()) {
            Component empty = Component.translatable("gui.arcanecodex.table_panel.empty");
            // Wraps the empty-index message to the panel width less padding, moving top down 10
            // pixels per wrapped line before returning without a grid.
            for (var line : font.split(empty, PANEL_W - 24)) {
                g.drawString(font, line, left + 12, top + 60, 0x8B8B8B, false);
                top += 10;
            }
            return;
        }

        // Only entries with a non-empty stack count as filled; the label shows that count against
        // the total entry count.
        int filled = 0;
        for (ShelfEntry entry : entries) {
            if (!entry.stack().isEmpty()) {
                filled++;
            }
        }
        Component count =
                Component.translatable("gui.arcanecodex.table_panel.more", filled, entries.size());
        int countWidth = font.width(count);
        g.drawString(font, count, left + PANEL_W - 10 - countWidth, top + 10, 0x6E5C46, false);

        ShelfEntry hovered = null;
        int first = scroll * COLS;
        // Stops at the 40 visible cells or at the end of the list, whichever comes first, starting
        // from the first entry of the scrolled row.
        for (int cell = 0; cell < COLS * ROWS && first + cell < entries.size(); cell++) {
            ShelfEntry entry = entries.get(first + cell);
            int x = left + GRID_X + (cell % COLS) * CELL;
            int y = top + GRID_Y + (cell / COLS) * CELL;
            // Hover uses CELL - 2 so the 2-pixel gutter between cells does not highlight.
            boolean over = cursorX >= x && cursorX < x + CELL - 2
                    && cursorY >= y && cursorY < y + CELL - 2;

            if (!entry.stack().isEmpty()) {
                var palette = SchoolLook.of(entry.stack());
                g.fill(x, y, x + CELL - 2, y + CELL - 2, argb(palette.deep(), 0x55));
                g.renderItem(entry.stack(), x, y);
                // Only a filled cell can supply the tooltip, though an empty hovered cell still
                // gets the white highlight below.
                if (over) {
                    hovered = entry;
                }
            }
            if (over) {
                g.fill(x, y, x + CELL - 2, y + CELL - 2, 0x50FFFFFF);
            }
        }

        drawScrollbar(g, left, top);

        if (hovered != null) {
            g.renderTooltip(font, tooltip(hovered), Optional.empty(), hovered.stack(), cursorX, cursorY);
        }
    }

    /** A draggable-looking sliver on the grid's right edge showing how far you can scroll. */
    private static void drawScrollbar(GuiGraphics g, int left, int top) {
        if (overflow() == 0) {
            return;
        }
        int x = left + GRID_X + COLS * CELL + 1;
        int y = top + GRID_Y;
        int height = ROWS * CELL - 2;
        // With 142 pixels of track and overflow 2 the knob is max(12, 142 / 3) = 47 tall, leaving
        // 95 pixels of travel; scroll 1 puts it at 95 * 0.5 = 47 pixels down.
        int knob = Math.max(12, height / (overflow() + 1));
        int travel = height - knob;
        g.fill(x, y, x + 4, y + height, 0xFF2A2A2A);
        int knobY = y + (int) (travel * ((float) scroll / overflow()));
        g.fill(x, knobY, x + 4, knobY + knob, 0xFFC6C6C6);
        // A one-pixel light top edge and dark bottom edge give the knob a raised look.
        g.fill(x, knobY, x + 4, knobY + 1, 0xFFFFFFFF);
        g.fill(x, knobY + knob - 1, x + 4, knobY + knob, 0xFF555555);
    }

    private static List<Component> tooltip(ShelfEntry entry) {
        List<Component> lines = new ArrayList<>();
        // Spell entries show the spell name and level; other entries fall back to the item's hover
        // name, and every tooltip ends with the shelf's block coordinates.
        if (entry.spell() != null) {
            lines.add(entry.spell().getDisplayName());
            lines.add(Component.translatable("gui.arcanecodex.codex_stand.level",
                    entry.spell().getLevel()).withStyle(ChatFormatting.GRAY));
        } else {
            lines.add(entry.stack().getHoverName());
        }
        BlockPos pos = entry.shelf();
        lines.add(Component.translatable("gui.arcanecodex.table_panel.from",
                pos.getX(), pos.getY(), pos.getZ()).withStyle(ChatFormatting.DARK_GRAY));
        return lines;
    }

    private static int argb(int rgb, int alpha) {
        // Masks the colour to 24 bits so any alpha byte already in rgb is replaced; alpha 0x55
        // yields 0x55 in the top byte.
        return (alpha << 24) | (rgb & 0xFFFFFF);
    }

    @SubscribeEvent
    public static void onClick(ScreenEvent.MouseButtonPressed.Pre event) {
        if (!(event.getScreen() instanceof InscriptionTableScreen screen)) {
            return;
        }
        int index = cellAt(screen, event.getMouseX(), event.getMouseY());
        if (index < 0) {
            return;
        }
        ShelfEntry entry = drawers().get(index);
        // Sends a copy of the stack so the payload does not hold the client index's own stack
        // object.
        PacketDistributor.sendToServer(
                new TableShelfMovePayload(entry.shelf(), entry.slot(), entry.stack().copy()));
        // Cancelling the Pre event keeps the table screen from also handling this click.
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onScroll(ScreenEvent.MouseScrolled.Pre event) {
        if (!(event.getScreen() instanceof InscriptionTableScreen screen)) {
            return;
        }
        int left = panelLeft(screen);
        int top = panelTop(screen);
        // Wheel events outside the panel rectangle are left to the screen.
        if (event.getMouseX() < left || event.getMouseX() >= left + PANEL_W
                || event.getMouseY() < top || event.getMouseY() >= top + PANEL_H) {
            return;
        }
        if (overflow() > 0) {
            // signum turns any wheel delta into one row per event; a positive (upward) delta
            // lowers scroll, and the clamp holds it within 0 to overflow().
            scroll = Mth.clamp(scroll - (int) Math.signum(event.getScrollDeltaY()), 0, overflow());
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onClose(ScreenEvent.Closing event) {
        if (event.getScreen() instanceof InscriptionTableScreen
                || event.getScreen() instanceof CodexStandScreen) {
            // Dropping the index here means the next opening of either screen starts from freshly
            // synced entries and the top row.
            ShelfIndexClient.clear();
            scroll = 0;
        }
    }
}
