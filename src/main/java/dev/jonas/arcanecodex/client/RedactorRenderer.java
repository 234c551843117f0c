/*
 * Renders the Redactor mob with a RedactorModel baked from LAYER and a RedactorGlowLayer on top.
 * Each frame, render hands the partial tick to the model before the superclass poses and draws it.
 * getTextureLocation picks one of two skins from the entity's library-bound flag.
 */
package dev.jonas.arcanecodex.client;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.jonas.arcanecodex.ArcaneCodex;
import dev.jonas.arcanecodex.entity.RedactorEntity;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.jetbrains.annotations.NotNull;

/**
 * Draws the Redactor with its glow layer, choosing the library skin when it is library-bound.
 */
@OnlyIn(Dist.CLIENT)
public class RedactorRenderer extends MobRenderer<RedactorEntity, RedactorModel> {

    /**
     * The constructor bakes the model from this location, so a layer definition must be registered
     * under the same location for bakeLayer to find it.
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(ArcaneCodex.id("redactor"), "main");
    private static final ResourceLocation SKIN = ArcaneCodex.id("textures/entity/redactor.png");
    private static final ResourceLocation LIBRARY_SKIN = ArcaneCodex.id("textures/entity/redactor_library.png");

    public RedactorRenderer(EntityRendererProvider.Context context) {
        // The 0.4F is the MobRenderer shadow radius.
        super(context, new RedactorModel(context.bakeLayer(LAYER)), 0.4F);
        addLayer(new RedactorGlowLayer(this));
    }

    @Override
    public void render(@NotNull RedactorEntity entity, float entityYaw, float partialTicks, @NotNull PoseStack poseStack,
                       @NotNull MultiBufferSource buffer, int packedLight) {
        // This is written before delegating because the superclass draws the model inside this
        // call. One renderer and model serve every Redactor, so the value is overwritten each
        // frame.
        model.partialTick = partialTicks;
        super.render(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }

    @Override
    public @NotNull ResourceLocation getTextureLocation(@NotNull RedactorEntity entity) {
        // The skin is re-chosen per entity each frame, so a change in the library-bound flag shows
        // up immediately.
        return entity.isLibraryBound() ? LIBRARY_SKIN : SKIN;
    }
}
