package dev.jonas.arcanecodex.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.jonas.arcanecodex.ArcaneCodex;
import dev.jonas.arcanecodex.entity.ConcordanceEntity;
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
 * Re-renders the same model fully bright as an emissive overlay.
 * <p>
 * The glow grows stronger as the crown opens and pulses slowly over time.
 */
@OnlyIn(Dist.CLIENT)
public class ConcordanceGlowLayer extends RenderLayer<ConcordanceEntity, ConcordanceModel> {

    private static final RenderType GLOW = RenderType.eyes(ArcaneCodex.id("textures/entity/redactor_glow.png"));

    public ConcordanceGlowLayer(RenderLayerParent<ConcordanceEntity, ConcordanceModel> parent) {
        super(parent);
    }

    @Override
    public void render(@NotNull PoseStack poseStack, @NotNull MultiBufferSource buffer, int light,
                       @NotNull ConcordanceEntity entity, float limbSwing, float limbSwingAmount,
                       float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        float crown = entity.crownOpen(partialTick);
        // Minimum glow is higher once the entity has shed.
        float base = entity.hasShed() ? 0.45F : 0.28F;
        // The pulse swings between 0.76 and 1.0, with a period of about 2π / 0.13 ≈ 48 ticks.
        float pulse = 0.88F + Mth.sin(ageInTicks * 0.13F) * 0.12F;
        // Crown 0 gives base and crown 1 gives 1. Unshed at crown 0.5 gives 0.28 + 0.5 * 0.72 =
        // 0.64 before the pulse is applied.
        float alpha = Mth.clamp(base + crown * (1.0F - base), 0.0F, 1.0F) * pulse;

        VertexConsumer consumer = buffer.getBuffer(GLOW);
        // Full block and sky light, so world light never dims the glow.
        getParentModel().renderToBuffer(poseStack, consumer, LightTexture.FULL_BRIGHT,
                OverlayTexture.NO_OVERLAY, FastColor.ARGB32.color((int) (alpha * 255.0F), 255, 255, 255));
    }
}
