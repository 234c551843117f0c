/*
 * Renders an offering entity at a point along its travelling path instead of at the entity's own
 * position. render shifts the pose stack by that offset, then draws two camera-facing additive
 * quads through drawHalo, then draws the item stack spun and scaled by the entity's drawn ramp.
 * Each drawHalo call pushes its own billboard rotation and pops it again, so the item's transform
 * is left untouched. The halo vertices and the item all use full-bright light.
 */
package dev.jonas.arcanecodex.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import dev.jonas.arcanecodex.ArcaneCodex;
import dev.jonas.arcanecodex.entity.OfferingEntity;
import dev.jonas.arcanecodex.util.Vfx;
import net.minecraft.client.renderer.LightTexture;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FastColor;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.jetbrains.annotations.NotNull;
import org.joml.Matrix4f;

/** Draws a floating Offering: a pulsing double halo behind its spinning item. */
@OnlyIn(Dist.CLIENT)
public class OfferingRenderer extends EntityRenderer<OfferingEntity> {
  /**
   * One texture serves as both the renderer's texture location and the halo render type's texture.
   */
  private static final ResourceLocation SOLID = ArcaneCodex.id("textures/entity/spell/beam_solid.png");

  private final ItemRenderer itemRenderer;

  public OfferingRenderer(EntityRendererProvider.Context context) {
    super(context);
    this.itemRenderer = context.getItemRenderer();
  }

  @Override
  public @NotNull ResourceLocation getTextureLocation(@NotNull OfferingEntity entity) {
    return SOLID;
  }

  /** Drawn away from the entity's own position, so it is never culled by its box. */
  @Override
  public boolean shouldRender(@NotNull OfferingEntity entity, @NotNull Frustum frustum,
                              double camX, double camY, double camZ) {
    return true;
  }

  @Override
  public void render(@NotNull OfferingEntity offering, float entityYaw, float partialTick,
                     @NotNull PoseStack poseStack, @NotNull MultiBufferSource buffer, int packedLight) {
    ItemStack stack = offering.offering();
    if (stack.isEmpty()) {
      return;
    }
    // Adding partialTick to tickCount gives a fractional age, so the ramp, path point and spin
    // advance smoothly between ticks.
    float age = offering.tickCount + partialTick;
    float ramp = offering.drawn(age);

    // Render at the offering's travelling point rather than the entity position.
    Vec3 point = offering.pointAt(age);
    // The pose stack arrives centred on the entity, so only the difference from its position is
    // applied.
    Vec3 offset = point.subtract(offering.position());

    poseStack.pushPose();
    poseStack.translate(offset.x, offset.y, offset.z);

    int color = offering.tint();
    // Intensity runs from 0.35 at ramp 0 to 1.0 at ramp 1. At ramp 0.5 the outer halo is 0.62 ×
    // 0.675 ≈ 0.42 in half-width with alpha 0.31, and the inner one is about 0.18 with alpha
    // 0.445.
    float intensity = 0.35F + 0.65F * ramp;
    drawHalo(poseStack, buffer, color, 0.62F * intensity, 0.16F + 0.3F * ramp);
    drawHalo(poseStack, buffer, Vfx.whiten(color, 0.6F), 0.26F * intensity, 0.22F + 0.45F * ramp);

    // The item itself, spinning faster and shrinking as it is drawn.
    poseStack.pushPose();
    // The turn rate goes from 2 to 24 degrees per tick, but it multiplies the whole age. For
    // example, at age 40 and ramp 0.5 the angle is 40 × 7.5 = 300 degrees, so a rising ramp also
    // jumps the angle forward.
    float spin = age * (2.0F + 22.0F * ramp * ramp);
    poseStack.mulPose(Axis.YP.rotationDegrees(spin));
    poseStack.mulPose(Axis.XP.rotationDegrees(spin * 0.35F + 20.0F));
    // The item shrinks from 0.85 at ramp 0 to 0.6 at ramp 1.
    float scale = 0.85F - 0.25F * ramp;
    poseStack.scale(scale, scale, scale);
    // Full-bright light, so the item ignores world lighting the same way the halos do.
    itemRenderer.renderStatic(stack, ItemDisplayContext.NONE,
        LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY, poseStack, buffer, offering.level(), offering.getId());
    poseStack.popPose();
    // This pops the offset translation before calling super, so the base renderer works at the
    // entity's own position.
    poseStack.popPose();

    super.render(offering, entityYaw, partialTick, poseStack, buffer, packedLight);
  }

  /**
   * size is the quad's half-width and alpha is clamped here, since the ramp is not bounded in this
   * class. The alpha byte of rgb is ignored.
   */
  private void drawHalo(PoseStack poseStack, MultiBufferSource buffer, int rgb, float size, float alpha) {
    poseStack.pushPose();
    // Applying the camera orientation turns the flat quad to face the viewer from any angle.
    poseStack.mulPose(this.entityRenderDispatcher.cameraOrientation());
    VertexConsumer cons = buffer.getBuffer(ACRenderTypes.ADDITIVE_TEXTURED.apply(SOLID));
    Matrix4f m = poseStack.last().pose();
    float r = FastColor.ARGB32.red(rgb) / 255.0F;
    float g = FastColor.ARGB32.green(rgb) / 255.0F;
    float b = FastColor.ARGB32.blue(rgb) / 255.0F;
    float a = Mth.clamp(alpha, 0.0F, 1.0F);
    vertex(cons, m, -size, -size, r, g, b, a);
    vertex(cons, m, size, -size, r, g, b, a);
    vertex(cons, m, size, size, r, g, b, a);
    vertex(cons, m, -size, size, r, g, b, a);
    poseStack.popPose();
  }

  /**
   * Every vertex samples UV (0.5, 0.5), so each quad shows a single texel tinted by the vertex
   * colour. The normal is fixed at +Z in the billboarded space.
   */
  private void vertex(VertexConsumer cons, Matrix4f m, float x, float y, float r, float g, float b, float a) {
    cons.addVertex(m, x, y, 0.0F).setColor(r, g, b, a).setUv(0.5F, 0.5F)
        .setOverlay(OverlayTexture.NO_OVERLAY).setLight(LightTexture.FULL_BRIGHT).setNormal(0.0F, 0.0F, 1.0F);
  }
}
