package dev.jonas.arcanecodex.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.jonas.arcanecodex.ArcaneCodex;
import dev.jonas.arcanecodex.entity.RedactorEntity;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.FastColor;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.jetbrains.annotations.NotNull;

/**
 * Fullbright re-draw of the redactor's glow texture over the posed {@link RedactorModel}, pulsing
 * and brightening as the head opens.
 */
@OnlyIn(Dist.CLIENT)
public class RedactorGlowLayer extends RenderLayer<RedactorEntity, RedactorModel> {
  /**
   * The eyes render type draws emissively, so this layer glows regardless of the light level.
   */
  private static final RenderType GLOW =
      RenderType.eyes(ArcaneCodex.id("textures/entity/redactor_glow.png"));

  public RedactorGlowLayer(RenderLayerParent<RedactorEntity, RedactorModel> parent) {
    super(parent);
  }

  @Override
  public void render(@NotNull PoseStack poseStack, @NotNull MultiBufferSource buffer, int packedLight,
                     @NotNull RedactorEntity entity, float limbSwing, float limbSwingAmount,
                     float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
    float mouth = entity.headOpen(partialTick);
    // Shine pulses between 0.70 and 1.00 over about 35 ticks (2π / 0.18).
    float shine = 0.85F + Mth.sin(ageInTicks * 0.18F) * 0.15F;
    // With the head closed the glow is 0.34 × shine (alpha 60–86), and with it fully open it is
    // shine alone (alpha 178–255).
    float glow = Mth.clamp(0.34F + mouth * 0.66F, 0.0F, 1.0F) * shine;
    int alpha = (int) (glow * 255.0F);
    if (alpha <= 2) {
      return; // too faint to draw
    }
    VertexConsumer consumer = buffer.getBuffer(GLOW);
    // The additive eyes blend ignores alpha, so the grey tint scales the colours to fade the glow.
    this.getParentModel().renderToBuffer(poseStack, consumer, LightTexture.FULL_BRIGHT,
        OverlayTexture.NO_OVERLAY, FastColor.ARGB32.color(alpha, alpha, alpha, alpha));
  }
}
