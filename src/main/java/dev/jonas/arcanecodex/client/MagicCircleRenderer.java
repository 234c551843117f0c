/*
 * Draws a spell circle entity as two full-bright translucent squares stacked just above its
 * origin, textured by its style and tinted with its colour. Each frame it reads the entity's
 * fading alpha and animated radius, then picks a texture and a spin rate from the style. It then
 * draws an outer plate and a smaller, dimmer inner plate that spins the opposite way. DOME circles
 * stand their plates upright, while the other styles lie flat.
 */
package dev.jonas.arcanecodex.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import dev.jonas.arcanecodex.ArcaneCodex;
import dev.jonas.arcanecodex.entity.MagicCircleEntity;
import net.minecraft.client.renderer.LightTexture;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FastColor;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.jetbrains.annotations.NotNull;

/** Glowing spell plate with an inner counter-rotating plate (translucent emissive layers). */
@OnlyIn(Dist.CLIENT)
public class MagicCircleRenderer extends EntityRenderer<MagicCircleEntity> {

    private static final ResourceLocation RING =
            ArcaneCodex.id("textures/entity/spell/ring.png");
    private static final ResourceLocation SIGIL =
            ArcaneCodex.id("textures/entity/spell/sigil.png");
    private static final ResourceLocation SHELL =
            ArcaneCodex.id("textures/entity/spell/lattice.png");

    public MagicCircleRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public @NotNull ResourceLocation getTextureLocation(@NotNull MagicCircleEntity entity) {
        return plateFor(entity);
    }

    /**
     * Both getTextureLocation and render use this, so they always agree on the texture. The switch
     * expression covers every Style constant, so adding a constant will not compile until it is
     * given a texture here.
     */
    private static ResourceLocation plateFor(MagicCircleEntity entity) {
        return switch (entity.getStyle()) {
            case RING -> RING;
            case SIGIL -> SIGIL;
            case DOME -> SHELL;
        };
    }

    @Override
    public boolean shouldRender(@NotNull MagicCircleEntity entity, @NotNull Frustum frustum,
                                double camX, double camY, double camZ) {
        // The plate can be much larger than the entity's bounding box, so never cull it.
        return true;
    }

    @Override
    public void render(@NotNull MagicCircleEntity entity, float entityYaw, float partialTick,
                       @NotNull PoseStack poseStack, @NotNull MultiBufferSource buffer, int packedLight) {
        float alpha = entity.alphaAt(partialTick);
        // Nearly invisible circles skip the buffer fetch and all sixteen vertices.
        if (alpha <= 0.02f) return;
        float age = entity.tickCount + partialTick;
        float r = entity.radiusAt(partialTick);
        // Each float channel is scaled to 0..255 and truncated, so an alpha of 0.5 gives 127.
        int color = FastColor.ARGB32.color((int) (alpha * 255), (int) (entity.getRed() * 255),
                (int) (entity.getGreen() * 255), (int) (entity.getBlue() * 255));

        ResourceLocation plate = plateFor(entity);
        VertexConsumer consumer = buffer.getBuffer(RenderType.entityTranslucentEmissive(plate));

        // Each style spins at its own rate; the dome plates stand upright
        // instead of lying flat on the ground.
        float spin = switch (entity.getStyle()) {
            // Spin is in degrees per tick of age: at age 40 a RING has turned 120 degrees and a
            // DOME 360.
            case RING -> age * 3f;
            case SIGIL -> age * 6f;
            case DOME -> age * 9f;
        };
        // The inner plate uses 0.68 of the radius and spins 1.6 times as fast in reverse. It takes
        // 190/255 of the outer alpha and is lifted to 0.05 instead of 0.02.
        boolean vertical = entity.getStyle() == MagicCircleEntity.Style.DOME;

        // Outer plate.
        plate(poseStack, consumer, r, spin, color, 0.02f, vertical);
        // Inner counter-rotating plate for extra magic.
        plate(poseStack, consumer, r * 0.68f, -spin * 1.6f,
                FastColor.ARGB32.color((int) (alpha * 190), (int) (entity.getRed() * 255),
                        (int) (entity.getGreen() * 255), (int) (entity.getBlue() * 255)),
                0.05f, vertical);
    }

    /**
     * r is half the side length, so the plate spans 2r on each axis.
     */
    private void plate(PoseStack poseStack, VertexConsumer consumer, float r, float yawDeg,
                       int color, float y, boolean vertical) {
        poseStack.pushPose();
        poseStack.translate(0, y, 0);
        // Rotations multiply onto the stack in order, so vertices get the yaw spin first, about
        // the plate's own normal, and are then tipped 90 degrees about X. Swapping these two calls
        // would make the upright plate spin about the world vertical instead.
        if (vertical) poseStack.mulPose(Axis.XP.rotationDegrees(90));
        poseStack.mulPose(Axis.YP.rotationDegrees(yawDeg));
        PoseStack.Pose pose = poseStack.last();
        // Corners run from (-r,-r) around the square with UVs 0 to 1. The second set repeats them
        // in reverse order with the normal flipped.
        vertex(pose, consumer, -r, -r, 0, 0, color, 1f);
        vertex(pose, consumer, -r, r, 0, 1, color, 1f);
        vertex(pose, consumer, r, r, 1, 1, color, 1f);
        vertex(pose, consumer, r, -r, 1, 0, color, 1f);
        // Reversed winding so the quad is visible from both sides.
        vertex(pose, consumer, r, -r, 1, 0, color, -1f);
        vertex(pose, consumer, r, r, 1, 1, color, -1f);
        vertex(pose, consumer, -r, r, 0, 1, color, -1f);
        vertex(pose, consumer, -r, -r, 0, 0, color, -1f);
        poseStack.popPose();
    }

    private static void vertex(PoseStack.Pose pose, VertexConsumer consumer, float x, float z,
                               float u, float v, int color, float normalY) {
        // Vertices lie in the local XZ plane at y = 0. Full-bright light and no overlay leave the
        // plate untouched by world lighting.
        consumer.addVertex(pose, x, 0, z)
                .setColor(color)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(LightTexture.FULL_BRIGHT)
                .setNormal(pose, 0, normalY, 0);
    }
}
