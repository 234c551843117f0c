// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;

/**
 * Beam drawing is an empty body here, unlike Minecraft, where renderBeaconBeam draws the beam.
 */
public class BeaconRenderer {
    public static final ResourceLocation BEAM_LOCATION = ResourceLocation.withDefaultNamespace("textures/entity/beacon_beam.png");

    public static void renderBeaconBeam(PoseStack poseStack, MultiBufferSource buffer, ResourceLocation texture, float partialTick,
                                        float textureScale, long gameTime, int yOffset, int height, int color,
                                        float beamRadius, float glowRadius) { }
}
