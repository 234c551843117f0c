/*
 * Draws the Storm Disc by handing a rune plate to RunePlate.draw after lifting it to the hitbox
 * centre and wobbling it on two slow sine and cosine cycles. The palette and radius come from the
 * constructor, while the spin angle and tilts come from the interpolated age.
 */
package dev.jonas.arcanecodex.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.jonas.arcanecodex.ArcaneCodex;
import dev.jonas.arcanecodex.entity.StormDiscProjectile;
import dev.jonas.arcanecodex.util.Vfx;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.jetbrains.annotations.NotNull;

/**
 * Renders the Storm Disc as a spinning storm rune plate that tilts and
 * banks as it flies.
 */
@OnlyIn(Dist.CLIENT)
public class StormDiscRenderer extends EntityRenderer<StormDiscProjectile> {
    /**
     * Returned as the texture location only; the plate itself is drawn by RunePlate.
     */
    private static final ResourceLocation SOLID = ArcaneCodex.id("textures/entity/spell/beam_solid.png");

    private final Vfx.Palette palette;
    private final float radius;

    public StormDiscRenderer(EntityRendererProvider.Context context, Vfx.Palette palette, float radius) {
        super(context);
        this.palette = palette;
        this.radius = radius;
    }

    @Override
    public @NotNull ResourceLocation getTextureLocation(@NotNull StormDiscProjectile entity) {
        return SOLID;
    }

    @Override
    public void render(@NotNull StormDiscProjectile entity, float yaw, float partialTicks,
                       @NotNull PoseStack poseStack, @NotNull MultiBufferSource buffer, int light) {
        // Sub-tick age, so wobble and spin advance smoothly between ticks.
        float age = entity.tickCount + partialTicks;
        poseStack.pushPose();
        // Lifts the plate to half the hitbox height, so it turns about its middle.
        poseStack.translate(0.0, entity.getBoundingBox().getYsize() * 0.5, 0.0);
        // gentle tilt and bank over time
        poseStack.mulPose(Axis.XP.rotationDegrees(Mth.sin(age * 0.13F) * 11.0F));
        // Banks up to ±9 degrees about Z, on a slower cycle than the ±11 degree X tilt, so the two
        // motions drift out of step.
        poseStack.mulPose(Axis.ZP.rotationDegrees(Mth.cos(age * 0.09F) * 9.0F));
        // Nine degrees per tick, one full turn every 40 ticks.
        float spin = age * 9.0F;
        // Passes the radius, the STORM rune, the palette body colour, the core colour run through
        // Vfx.whiten with 0.35, the constant 1.55 and the spin angle.
        RunePlate.draw(poseStack, buffer, radius, RunePlate.STORM, palette.body(),
                Vfx.whiten(palette.core(), 0.35F), 1.55F, spin);
        poseStack.popPose();
        // Called after the pop, so the base renderer sees the entity's unrotated pose.
        super.render(entity, yaw, partialTicks, poseStack, buffer, light);
    }
}
