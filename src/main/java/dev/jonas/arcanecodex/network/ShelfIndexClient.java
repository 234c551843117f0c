package dev.jonas.arcanecodex.network;

import dev.jonas.arcanecodex.block.ShelfEntry;
import dev.jonas.arcanecodex.client.CodexStandScreen;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Client-bound. Holds the newest shelf index and hands it to an open codex stand screen.
 *
 * <p>The index is kept when it lands, so a screen opened later can still read it.
 */
@OnlyIn(Dist.CLIENT)
public final class ShelfIndexClient
{
    private ShelfIndexClient()
    {
        throw new AssertionError("no instances");
    }

    /** Replaced whole by every received index. */
    private static List<ShelfEntry> latest = List.of();

    public static void accept(ShelfIndexPayload payload)
    {
        // The copy keeps the stored index independent of the payload's list. List.copyOf throws on
        // null elements.
        latest = List.copyOf(payload.entries());
        // Only a stand screen open at this moment is updated; a later one reads entries().
        if (Minecraft.getInstance().screen instanceof CodexStandScreen screen)
            screen.acceptIndex(latest);
    }

    public static List<ShelfEntry> entries()
    {
        // Never null, and unmodifiable.
        return latest;
    }

    public static void clear()
    {
        // Reset to empty, not null, so readers need no null check.
        latest = List.of();
    }
}
