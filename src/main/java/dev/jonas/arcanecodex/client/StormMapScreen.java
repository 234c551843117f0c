/*
 * Shows a square terrain map built from the payload's per-cell biome and height bytes, baked once
 * into a dynamic texture in init and released in removed. One square of side radius*2, centred on
 * the payload centre, is shared by the panel-to-world and world-to-panel mappings. render uses
 * those mappings for the markers and the cursor tooltip, and mouseClicked uses them to turn a left
 * click into a world pick. A pick sends a StormPickPayload and closes the screen, while a close
 * without a pick sends a cancelled payload. The picked flag keeps onClose from sending a cancel
 * after a pick or sending a second cancel.
 */
package dev.jonas.arcanecodex.client;

import com.mojang.blaze3d.platform.NativeImage;

import dev.jonas.arcanecodex.network.StormMapPayload;
import dev.jonas.arcanecodex.network.StormPickPayload;
import dev.jonas.arcanecodex.world.StormMap;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.NotNull;

/**
 * Full-screen top-down map for choosing a Storm site.
 *
 * <p>Clicking inside the map sends the picked world position to the server;
 * closing the screen without a pick tells the server the offer was declined.</p>
 */
@OnlyIn(Dist.CLIENT)
public class StormMapScreen extends Screen {

    /**
     * Upper bound on the map's side in GUI pixels; panel() lowers it to leave at least 30 pixels
     * of margin on each side of the smaller window dimension.
     */
    private static final int PANEL = 208;

    private final StormMapPayload data;
    /**
     * Wall-clock time at construction; remaining() converts the time since then to ticks at 50 ms
     * each.
     */
    private final long openedAt = Util.getMillis();

    private DynamicTexture texture;
    private ResourceLocation textureId;
    /**
     * Both start at the payload centre, but the pick marker is only drawn once picked is true.
     */
    private int pickedX, pickedZ;
    private boolean picked;

    public StormMapScreen(StormMapPayload data) {
        super(Component.translatable("screen.arcanecodex.storm_map"));
        this.data = data;
        this.pickedX = data.centerX();
        this.pickedZ = data.centerZ();
    }

    @Override
    protected void init() {
        super.init();
        // init runs again whenever the screen is resized, so this guard keeps the texture from
        // being rebuilt and registered a second time.
        if (texture != null) return;

        // The terrain, once: biome colour, shaded by slope so ridges stay
        // visible.
        NativeImage img = new NativeImage(StormMap.GRID, StormMap.GRID, false);
        // One pixel per grid cell, with x across and z down, matching the row-major index z * GRID
        // + x used in shade.
        for (int z = 0; z < StormMap.GRID; z++) {
            for (int x = 0; x < StormMap.GRID; x++) {
                img.setPixelRGBA(x, z, abgr(shade(x, z)));
            }
        }

        texture = new DynamicTexture(img);
        // The returned id is what blit draws and what removed releases.
        textureId = Minecraft.getInstance().getTextureManager()
                .register("arcanecodex_storm_map", texture);
    }

    private int shade(int x, int z) {
        int i = z * StormMap.GRID + x;
        int biome = data.biome()[i] & 0xFF;
        // Biome bytes are masked to 0..255, and any index past the end of the palette falls back
        // to a flat grey.
        int base = biome < data.palette().length ? data.palette()[biome] : 0x606060;

        int h = data.height()[i] & 0xFF;
        int xm = Math.max(0, x - 1), zm = Math.max(0, z - 1);
        // The neighbour index is clamped at the edges, so cell (0,0) compares with itself and
        // always gets a slope of 0.
        int hNorthWest = data.height()[zm * StormMap.GRID + xm] & 0xFF;

        // A fixed light from the north-west, so the map holds shape instead of
        // reading as a flat colour field. Clamped, because slope is unbounded.
        float slope = Mth.clamp((h - hNorthWest) / 24.0F, -1.0F, 1.0F);
        // A height step of 24 or more saturates the slope, so light ranges from 0.45 to 1.55; for
        // example h=100 and hNorthWest=88 give slope 0.5 and light 1.275, and a channel of 200
        // becomes 255.
        float light = 1.0F + slope * 0.55F;

        int r = Mth.clamp(Math.round(((base >> 16) & 0xFF) * light), 0, 255);
        int g = Mth.clamp(Math.round(((base >> 8) & 0xFF) * light), 0, 255);
        int b = Mth.clamp(Math.round((base & 0xFF) * light), 0, 255);

        // The violet tint pushes red and blue up and green down; a grey of 100,100,100 becomes
        // 115,62,140.
        if (data.violet()) {
            r = Mth.clamp(Math.round(r * 0.75F + 40), 0, 255);
            b = Mth.clamp(Math.round(b * 0.95F + 45), 0, 255);
            g = Mth.clamp(Math.round(g * 0.62F), 0, 255);
        }
        return (r << 16) | (g << 8) | b;
    }

    private static int abgr(int rgb) {
        // NativeImage pixels are packed as ABGR, so red and blue swap places and alpha is forced
        // opaque: 0x112233 becomes 0xFF332211.
        return 0xFF000000 | (rgb & 0xFF) << 16 | (rgb & 0xFF00) | (rgb >> 16 & 0xFF);
    }

    private int panel() {
        // A 320x240 window, for example, gives min(208, 240 - 60) = 180.
        return Math.min(PANEL, Math.min(width, height) - 60);
    }

    private int panelX() {
        return (width - panel()) / 2;
    }

    private int panelY() {
        // The panel is shifted 6 pixels above centre to make room for the countdown bar and hint
        // below it.
        return (height - panel()) / 2 - 6;
    }

    private float remaining() {
        // Elapsed time is measured in ticks. With a deadline of 200 ticks, 4 seconds elapsed is 80
        // ticks, which leaves 120.
        float elapsed = (Util.getMillis() - openedAt) / 50.0F;
        return Math.max(0.0F, data.deadline() - elapsed);
    }

    @Override
    public void render(@NotNull GuiGraphics g, int mouseX, int mouseY, float partial) {
        int size = panel();
        int px = panelX(), py = panelY();

        // An opaque backdrop instead of the vanilla background.
        g.fill(0, 0, width, height, 0xFF0A0713);

        // Frame in the accent colour.
        int frame = accent();
        g.fill(px - 3, py - 3, px + size + 3, py + size + 3, frame);
        // Over the 3-pixel accent fill, this dark fill leaves a 2-pixel coloured ring and a
        // 1-pixel dark gap around the map.
        g.fill(px - 1, py - 1, px + size + 1, py + size + 1, 0xFF0A0713);

        if (textureId != null) {
            // Scales the whole GRID-sized texture to the current panel size.
            g.blit(textureId, px, py, size, size, 0.0F, 0.0F, StormMap.GRID, StormMap.GRID, StormMap.GRID, StormMap.GRID);
        }

        drawGraticule(g, px, py, size);
        // The payload centre always maps to the middle of the panel.
        int homeX = worldToPanelX(data.centerX(), px, size);
        int homeY = worldToPanelY(data.centerZ(), py, size);
        drawHeading(g, homeX, homeY);
        drawCross(g, homeX, homeY, 0xFFFFFFFF);
        if (picked) {
            drawCross(g, worldToPanelX(pickedX, px, size), worldToPanelY(pickedZ, py, size), frame);
        }

        // World co-ordinates under the cursor, as a tooltip.
        if (insideMap(mouseX, mouseY)) {
            int wx = panelToWorldX(mouseX, px, size);
            int wz = panelToWorldZ(mouseY, py, size);
            g.renderTooltip(font, Component.literal(wx + ", " + wz)
                    .withStyle(ChatFormatting.WHITE), mouseX, mouseY);
        }

        drawCountdown(g, px, py + size + 8, size);

        Component title = Component.translatable("screen.arcanecodex.storm_map.title", data.radius());
        g.drawCenteredString(font, title, width / 2, py - 18, frame);
        g.drawCenteredString(font,
                Component.translatable("screen.arcanecodex.storm_map.hint").withStyle(ChatFormatting.DARK_GRAY),
                width / 2, py + size + 22, 0xFF6A5A46);

        // Widgets are drawn by hand here because super.render is not called.
        renderables.forEach(w -> w.render(g, mouseX, mouseY, partial));
    }

    /** Three faint concentric squares over the map, inset in eighths of the
     *  panel. */
    private void drawGraticule(GuiGraphics g, int px, int py, int size) {
        // Keeps the accent's RGB but replaces its alpha with 0x30.
        int faint = (accent() & 0x00FFFFFF) | 0x30000000;
        for (int k = 1; k <= 3; k++) {
            // Insets of 1/8, 2/8 and 3/8 of the panel; at size 208 that is 26, 52 and 78 pixels,
            // with four 1-pixel fills per square.
            int ox = size * k / 8;
            g.fill(px + ox, py + ox, px + size - ox, py + ox + 1, faint);
            g.fill(px + ox, py + size - ox - 1, px + size - ox, py + size - ox, faint);
            g.fill(px + ox, py + ox, px + ox + 1, py + size - ox, faint);
            g.fill(px + size - ox - 1, py + ox, px + size - ox, py + size - ox, faint);
        }
    }

    /**
     * The player's facing, drawn from the given point as a dotted line that
     * ends in an arrowhead.
     */
    private void drawHeading(GuiGraphics g, int cx, int cy) {
        LocalPlayer self = Minecraft.getInstance().player;
        if (self == null) return;

        double yaw = Math.toRadians(self.getYRot());
        // Yaw 0 gives (0, 1), which points down the panel, the same way that world +Z maps
        // downward in worldToPanelY.
        double fx = -Math.sin(yaw), fz = Math.cos(yaw);

        // The dotted line along the heading.
        final int back = 7, front = 30;
        // Dots fall at 7, 10, ... 28 pixels out: eight 2x2 dots starting clear of the centre
        // cross.
        for (int d = back; d < front; d += 3) {
            int tx = cx + (int) Math.round(fx * d);
            int ty = cy + (int) Math.round(fz * d);
            g.fill(tx, ty, tx + 2, ty + 2, (accent() & 0x00FFFFFF) | 0xB0000000);
        }

        // The arrowhead: two strokes from the tip, drawn as a stepped trail of
        // pixels.
        int tx = cx + (int) Math.round(fx * front);
        int ty = cy + (int) Math.round(fz * front);
        for (int side = -1; side <= 1; side += 2) {
            double b = yaw + side * 2.5; // ~143° off the heading: a swept head
            double bx = -Math.sin(b), bz = Math.cos(b);
            // Each stroke is nine 2x2 steps, 0 to 8 pixels from the tip.
            for (int l = 0; l <= 8; l++) {
                int ax = tx + (int) Math.round(bx * l);
                int ay = ty + (int) Math.round(bz * l);
                g.fill(ax, ay, ax + 2, ay + 2, accent());
            }
        }

        // A white point at the tip.
        g.fill(tx - 1, ty - 1, tx + 3, ty + 3, 0xFFFFFFFF);
    }

    private void drawCross(GuiGraphics g, int cx, int cy, int colour) {
        // A small cross with a solid centre.
        g.fill(cx - 5, cy, cx + 6, cy + 1, colour);
        g.fill(cx, cy - 5, cx + 1, cy + 6, colour);
        g.fill(cx - 1, cy - 1, cx + 2, cy + 2, colour);
    }

    /** A bar that shrinks as the deadline (in ticks) runs out, changing
     *  colour once less than 35% is left. */
    private void drawCountdown(GuiGraphics g, int px, int py, int size) {
        // The floor of 1 keeps a zero deadline from dividing by zero.
        float frac = remaining() / Math.max(1.0F, data.deadline());
        g.fill(px, py, px + size, py + 4, 0xFF1A140D);
        int w = Math.round(size * frac);
        // The bar turns red once 35% or less is left.
        int colour = frac > 0.35F ? accent() : 0xFFD1284A;
        g.fill(px, py, px + w, py + 4, colour);
    }

    private int accent() {
        return data.violet() ? 0xFFA83CF5 : 0xFF62C8FF;
    }

    // -------------------------------------------------------------- mapping

    private boolean insideMap(int mouseX, int mouseY) {
        int size = panel();
        return mouseX >= panelX() && mouseX < panelX() + size
                && mouseY >= panelY() && mouseY < panelY() + size;
    }

    private int worldToPanelX(int worldX, int px, int size) {
        // t is the position's fraction across the 2*radius span, clamped so off-map positions pin
        // to the edge; with centre 1000 and radius 500, x=1250 gives t=0.75 and px+156 at size
        // 208.
        double t = (double) (worldX - (data.centerX() - data.radius())) / (data.radius() * 2);
        return px + (int) Math.round(Mth.clamp(t, 0.0, 1.0) * size);
    }

    private int worldToPanelY(int worldZ, int py, int size) {
        double t = (double) (worldZ - (data.centerZ() - data.radius())) / (data.radius() * 2);
        return py + (int) Math.round(Mth.clamp(t, 0.0, 1.0) * size);
    }

    private int panelToWorldX(int mouseX, int px, int size) {
        // The inverse of worldToPanelX without the clamp; in the same example, px+52 gives t=0.25
        // and 500+250=750.
        double t = (double) (mouseX - px) / size;
        return (data.centerX() - data.radius()) + (int) Math.round(t * data.radius() * 2);
    }

    private int panelToWorldZ(int mouseY, int py, int size) {
        double t = (double) (mouseY - py) / size;
        return (data.centerZ() - data.radius()) + (int) Math.round(t * data.radius() * 2);
    }

    // ---------------------------------------------------------- interaction

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Button 0 is the left mouse button.
        if (button == 0 && insideMap((int) mouseX, (int) mouseY)) {
            int size = panel();
            pickedX = panelToWorldX((int) mouseX, panelX(), size);
            pickedZ = panelToWorldZ((int) mouseY, panelY(), size);
            // Set before onClose so that closing does not also send a cancel.
            picked = true;
            // Send the pick and close.
            PacketDistributor.sendToServer(
                    new StormPickPayload(pickedX, pickedZ, false));
            onClose();
            return true;
        }
        // Clicks outside the map are not treated as a cancel.
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean isPauseScreen() {
        // The screen does not pause the game, so the world keeps running while the map is open.
        return false;
    }

    @Override
    public void onClose() {
        if (!picked) {
            // Closed without a pick: tell the server the offer was declined.
            PacketDistributor.sendToServer(
                    StormPickPayload.cancelled());
            // Marks the screen as answered so a repeated onClose sends nothing more.
            picked = true;
        }
        super.onClose();
    }

    @Override
    public void removed() {
        super.removed();
        // Releases the texture once and clears both fields, so a later init on the same instance
        // builds a fresh texture.
        if (textureId != null) {
            Minecraft.getInstance().getTextureManager().release(textureId);
            textureId = null;
            texture = null;
        }
    }
}
