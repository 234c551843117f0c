/*
 * Renders the Flesh Abomination with the shared AbominationModel. Before each frame it hands the
 * model the partial tick and sizes both the model and its shadow by whether the entity is small. A
 * render layer then redraws the same posed model with the glow texture.
 */
package dev.jonas.arcanecodex.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.jonas.arcanecodex.ArcaneCodex;
import dev.jonas.arcanecodex.entity.FleshAbominationEntity;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FastColor;
import net.minecraft.util.Mth;

import org.jetbrains.annotations.NotNull;

/**
 * Scales the shared model for the small variant and draws the glow texture
 * as a full-bright second pass with a pulsing alpha.
 */
public class AbominationRenderer extends MobRenderer<FleshAbominationEntity, AbominationModel> {

	/**
	 * bakeLayer in the constructor looks up the mesh registered under this location.
	 */
	public static final ModelLayerLocation LAYER = new ModelLayerLocation(ArcaneCodex.id("flesh_abomination"), "main");

	private static final ResourceLocation TEXTURE = ArcaneCodex.id("textures/entity/coven/flesh_abomination.png");
	private static final RenderType GLOW = RenderType.eyes(ArcaneCodex.id("textures/entity/coven/flesh_abomination_glow.png"));
	private static final float SCALE = 1.55F;
	/**
	 * Both factors scale all three axes, so a small abomination is 0.62 / 1.55, or 0.4 times, the
	 * size of a large one.
	 */
	private static final float SMALL = 0.62F;

	public AbominationRenderer(EntityRendererProvider.Context context) {
		super(context, new AbominationModel(context.bakeLayer(LAYER)), 1.2F);
		// The layer runs after the main pass on the same pose stack, so the glow lines up with the
		// animated parts.
		this.addLayer(new RenderLayer<>(this) {
			@Override
			public void render(@NotNull PoseStack poseStack, @NotNull MultiBufferSource buffers, int light, @NotNull FleshAbominationEntity entity, float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
				// Two sines offset by the entity id, so each abomination
				// pulses on its own rhythm.
				float pulse = 0.55F + 0.25F * Mth.sin(ageInTicks * 0.13F + entity.getId()) + 0.2F * Mth.sin(ageInTicks * 0.31F + entity.getId() * 2.0F);
				VertexConsumer consumer = buffers.getBuffer(GLOW);
				// pulse spans 0.1 to 1.0, so the alpha ranges from about 25 to 255. Full-bright light
				// keeps the glow bright in the dark.
				this.getParentModel().renderToBuffer(poseStack, consumer, LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY, FastColor.ARGB32.color((int) (Mth.clamp(pulse, 0.0F, 1.0F) * 255.0F), 255, 255, 255));
			}
		});
	}

	@Override
	public void render(@NotNull FleshAbominationEntity entity, float yaw, float partialTick, @NotNull PoseStack poseStack, @NotNull MultiBufferSource buffers, int light) {
		// Every abomination this renderer draws shares one model instance. The tick must be stored
		// on each call, before super.render invokes setupAnim.
		model.partialTick = partialTick;
		// This is set on each call for the same reason: the field is shared, and the 1.2 passed to
		// the constructor is only the starting value.
		this.shadowRadius = entity.isSmall() ? 0.5F : 1.2F;
		super.render(entity, yaw, partialTick, poseStack, buffers, light);
	}

	@Override
	protected void scale(@NotNull FleshAbominationEntity entity, @NotNull PoseStack poseStack, float partialTick) {
		float s = entity.isSmall() ? SMALL : SCALE;
		poseStack.scale(s, s, s);
	}

	@Override
	protected float getFlipDegrees(@NotNull FleshAbominationEntity entity) {
		// Zero keeps the living-entity renderer from tipping the body onto its side as death time
		// advances, so the model's swell and shudder play out upright.
		return 0.0F;
	}

	@Override
	public @NotNull ResourceLocation getTextureLocation(@NotNull FleshAbominationEntity entity) {
		return TEXTURE;
	}
}
