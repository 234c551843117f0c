/*
 * Renders the sanctum as a Hallow rune plate, picked by RunePlate.hallow from the wide-covenant
 * flag and glyph count and drawn by RunePlate.draw in the holy body and core colours. Closing
 * progress scales both radius and brightness, and the pulse brightens and slightly shrinks the
 * plate. Sleep dims it, and the spin grows steadily with tick time.
 */
package dev.jonas.arcanecodex.client;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.jonas.arcanecodex.ArcaneCodex;
import dev.jonas.arcanecodex.entity.SanctumEntity;
import dev.jonas.arcanecodex.util.Vfx;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.jetbrains.annotations.NotNull;

/**
 * Draws the Sanctum as a spinning Hallow rune plate. While closing, the plate shrinks and
 * fades with the closing progress.
 */
@OnlyIn(Dist.CLIENT)
public class SanctumRenderer extends EntityRenderer<SanctumEntity> {

    private static final ResourceLocation SOLID = ArcaneCodex.id("textures/entity/spell/beam_solid.png");

    /** The plate's full radius. */
    private static final float RADIUS = 1.5f;

    /** Degrees turned per tick. */
    private static final float SPIN = 2.5f;

    public SanctumRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public @NotNull ResourceLocation getTextureLocation(@NotNull SanctumEntity entity) {
        return SOLID;
    }

    @Override
    public boolean shouldRender(@NotNull SanctumEntity entity, @NotNull Frustum frustum,
                                double camX, double camY, double camZ) {
        return true;
    }

    @Override
    public void render(@NotNull SanctumEntity entity, float entityYaw, float partialTick,
                       @NotNull PoseStack poseStack, @NotNull MultiBufferSource buffer, int packedLight) {
        float fade = entity.closingProgress(partialTick);
        // Nearly closed plates are skipped outright instead of being drawn almost invisible.
        if (fade <= 0.02f) return;

        float pulse = entity.intensity(partialTick);
        // Take pulse 1: intensity is 1.4 and the radius is 1.5 × fade × 0.97. Asleep, intensity
        // drops to 0.56, and with fade 0.5 RunePlate.draw receives 0.28 and a radius of 0.7275.
        // Layer alphas are capped at 1 inside RunePlate.draw.
        float intensity = 0.85f + 0.55f * pulse;
        if (entity.asleep()) intensity *= 0.4f;

        float radius = RADIUS * fade * (1f - 0.03f * pulse);
        // Spin is in degrees; for example, tickCount 10 at partialTick 0.5 gives 26.25.
        float spin = (entity.tickCount + partialTick) * SPIN;

        poseStack.pushPose();
        // hallow clamps the glyph count to 0..12 and returns a shared prebuilt array, which must
        // not be written to.
        RunePlate.draw(poseStack, buffer, radius, RunePlate.hallow(entity.wideCovenant(), entity.glyphs()),
                Vfx.Colors.HOLY.body(), Vfx.Colors.HOLY.core(), intensity * fade, spin);
        poseStack.popPose();
    }
}
