/*
 * Draws the fire disc projectile as a rune plate. The plate is lifted to the middle of the
 * entity's box, tilted by two slow sine wobbles and spun about its own axis, then handed to
 * RunePlate.draw with a size, tints, intensity and spin angle that all scale with heat. The spin
 * angle is kept per disc in a weak map and summed tick by tick rather than computed as age times
 * rate.
 */
package dev.jonas.arcanecodex.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.jonas.arcanecodex.ArcaneCodex;
import dev.jonas.arcanecodex.entity.FireDiscProjectile;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.jetbrains.annotations.NotNull;

import java.util.Map;
import java.util.WeakHashMap;

/** Renders the fire disc projectile as a wobbling, spinning, heat-tinted rune plate. */
@OnlyIn(Dist.CLIENT)
public class FireDiscRenderer extends EntityRenderer<FireDiscProjectile> {

    private static final ResourceLocation SOLID =
            ArcaneCodex.id("textures/entity/spell/beam_solid.png");

    /**
     * Base size of the plate at zero heat; heat enlarges it by up to 18 percent at heat 1.
     */
    private final float radius;
    /** Per-disc {last age, accumulated spin}, so changes in heat alter the rate and not the angle. */
    private final Map<FireDiscProjectile, float[]> spinState = new WeakHashMap<>();

    public FireDiscRenderer(EntityRendererProvider.Context context, float radius) {
        super(context);
        this.radius = radius;
    }

    @Override
    public @NotNull ResourceLocation getTextureLocation(@NotNull FireDiscProjectile entity) {
        return SOLID;
    }

    @Override
    public void render(@NotNull FireDiscProjectile entity, float yaw, float partialTicks,
                       @NotNull PoseStack poseStack, @NotNull MultiBufferSource buffer, int light) {
        float age = entity.tickCount + partialTicks;
        float heat = entity.getHeat(partialTicks);
        poseStack.pushPose();
        // Lift to half the bounding box height so the wobble rotations pivot about the disc's
        // centre, not its base.
        poseStack.translate(0.0, entity.getBoundingBox().getYsize() * 0.5, 0.0);
        poseStack.mulPose(Axis.XP.rotationDegrees(Mth.sin(age * 0.29f) * 9.0f));
        poseStack.mulPose(Axis.ZP.rotationDegrees(Mth.cos(age * 0.19f) * 7.0f));
        float rate = 22.0f + heat * 34.0f;
        // A new entry is seeded with its age, so the first frame adds nothing. After that each
        // frame adds the elapsed time times the current rate: at heat 0.5 the rate is 39, so one
        // tick adds 39.
        float[] state = spinState.computeIfAbsent(entity, e -> new float[] {age, age * rate});
        state[1] += (age - state[0]) * rate;
        state[0] = age;
        float spin = state[1];
        float scale = radius * (1.0f + heat * 0.18f);
        // Runs from 1.15 at heat 0 to 2.0 at heat 1.
        float intensity = 1.15f + heat * 0.85f;
        RunePlate.draw(poseStack, buffer, scale, RunePlate.FIRE,
                FireDiscProjectile.heatTint(heat), FireDiscProjectile.heatCoreTint(heat), intensity, spin);
        poseStack.popPose();
        // The base renderer runs after the pop, so it sees the untransformed pose.
        super.render(entity, yaw, partialTicks, poseStack, buffer, light);
    }
}
