/*
 * Opens the Codex screen by passing a new CodexScreen, built from the given item stack, to the
 * running Minecraft client.
 */
package dev.jonas.arcanecodex.client;

import net.minecraft.client.Minecraft;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Client-side entry point for opening the Codex screen.
 */
@OnlyIn(Dist.CLIENT)
public final class CodexClient {
    private CodexClient() {
        // Throwing here also stops reflective construction, so the class is used only through its
        // static method.
        throw new AssertionError("no instances");
    }

    public static void open(ItemStack codex) {
        Minecraft.getInstance().setScreen(new CodexScreen(codex));
    }
}
