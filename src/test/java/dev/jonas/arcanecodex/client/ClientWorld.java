/*
 * Sets up a client world for the tests and gives them ways to observe drawing. start starts the
 * mod, then installs a new ClientLevel and a LocalPlayer at (0.5, 64, 0.5) in Minecraft, with no
 * screen open. Rendering code writes into BUFFERS, which counts vertices in the static field.
 * Recorder keeps the strings and items a screen draws.
 */
package dev.jonas.arcanecodex.client;

import com.mojang.blaze3d.vertex.VertexConsumer;
import dev.jonas.arcanecodex.TestWorld;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A fresh client world: the mod started as a client, a ClientLevel and a LocalPlayer in Minecraft, no screen. */
final class ClientWorld {
    /** Counts the vertices the client code emits. */
    static int vertices;
    /**
     * Only addVertex is counted; every other setter returns this, so chained vertex calls still go
     * through.
     */
    static final VertexConsumer COUNTER = new VertexConsumer() {
        @Override public VertexConsumer addVertex(float x, float y, float z) { vertices++; return this; }
        @Override public VertexConsumer setColor(int r, int g, int b, int a) { return this; }
        @Override public VertexConsumer setUv(float u, float v) { return this; }
        @Override public VertexConsumer setUv1(int u, int v) { return this; }
        @Override public VertexConsumer setUv2(int u, int v) { return this; }
        @Override public VertexConsumer setNormal(float x, float y, float z) { return this; }
    };
    /**
     * Every render type gets the same counter, so vertices from all layers are added together.
     */
    static final MultiBufferSource BUFFERS = type -> COUNTER;

    private ClientWorld() {
    }

    /**
     * Each call replaces the level and player, so no entities or blocks carry over from earlier
     * tests, and it resets the vertex count.
     */
    static LocalPlayer start() {
        TestWorld.start();
        Minecraft mc = Minecraft.getInstance();
        mc.setScreen(null);
        mc.level = new ClientLevel(Level.OVERWORLD, 7L);
        mc.player = new LocalPlayer(mc.level, "Viewer");
        mc.player.moveTo(0.5, 64, 0.5, 0.0F, 0.0F);
        mc.level.addFreshEntity(mc.player);
        vertices = 0;
        return mc.player;
    }

    /** Graphics that keep the text and items drawn. */
    static final class Recorder extends GuiGraphics {
        /**
         * The strings and items are kept in the order they were drawn.
         */
        final List<String> text = new ArrayList<>();
        final List<Item> items = new ArrayList<>();

        /**
         * Each drawString overload records the text as a plain string and returns x unchanged
         * rather than a width; renderItem records only the item.
         */
        @Override public int drawString(Font font, String s, int x, int y, int color, boolean shadow) { text.add(s); return x; }
        @Override public int drawString(Font font, Component s, int x, int y, int color, boolean shadow) { text.add(s.getString()); return x; }
        @Override public int drawString(Font font, FormattedCharSequence s, int x, int y, int color, boolean shadow) { text.add(s.text()); return x; }
        @Override public void renderItem(ItemStack stack, int x, int y) { items.add(stack.getItem()); }
    }
}
