package dev.jonas.arcanecodex.client;

import dev.jonas.arcanecodex.entity.ForceDomeEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Client-only check kept out of {@link ForceDomeEntity}, so the entity class does not load
 * {@link Minecraft} on a dedicated server.
 */
@OnlyIn(Dist.CLIENT)
public final class ForceDomeClientPick {

    private ForceDomeClientPick() {
        throw new AssertionError("no instances");
    }

    /**
     * True while the local player's eyes are inside the dome, so clicks aim through the shell at
     * what it shelters instead of hitting the dome itself.
     */
    public static boolean sheltersLocalView(ForceDomeEntity dome) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) return false;
        double radius = dome.radius();
        return player.getEyePosition().distanceToSqr(dome.position()) < radius * radius;
    }
}
