package dev.jonas.arcanecodex.network;

import dev.jonas.arcanecodex.client.StormMapScreen;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/** Kept out of the common class: it references a screen */
@OnlyIn(Dist.CLIENT)
final class StormMapClient
{
    /**
     * Not instantiable.
     */
    private StormMapClient() { throw new AssertionError("no instances"); }

    static void open(StormMapPayload payload)
    {
        // Replaces whatever screen is currently open.
        Minecraft.getInstance().setScreen(new StormMapScreen(payload));
    }
}
