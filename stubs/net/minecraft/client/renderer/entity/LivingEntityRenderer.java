// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.client.event.RenderLivingEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Poses the model and runs the layers, but the fetched render type is discarded, so no body is
 * drawn.
 */
public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T>
        implements RenderLayerParent<T, M> {
    protected M model;
    protected final List<RenderLayer<T, M>> layers = new ArrayList<>();

    public LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
        this.model = model;
        this.shadowRadius = shadowRadius;
    }

    public final boolean addLayer(RenderLayer<T, M> layer) { return layers.add(layer); }

    @Override
    public M getModel() { return model; }

    /** Stand-in: runs the model's pose hooks and every layer, then posts RenderLivingEvent.Post; draws nothing. */
    @Override
    public void render(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        poseStack.pushPose();
        float ageInTicks = entity.tickCount + partialTick;
        setupRotations(entity, poseStack, ageInTicks, entityYaw, partialTick, 1.0f);
        scale(entity, poseStack, partialTick);
        // Limb, head yaw and pitch values are fixed at 0, and no cancellable Pre event is posted,
        // unlike Minecraft.
        model.prepareMobModel(entity, 0f, 0f, partialTick);
        model.setupAnim(entity, 0f, 0f, ageInTicks, 0f, 0f);
        getRenderType(entity, true, false, false);
        for (RenderLayer<T, M> layer : layers) {
            layer.render(poseStack, buffer, packedLight, entity, 0f, 0f, partialTick, ageInTicks, 0f, 0f);
        }
        poseStack.popPose();
        NeoForge.EVENT_BUS.post(new RenderLivingEvent.Post<>(entity, this, partialTick, poseStack, buffer, packedLight));
    }

    protected RenderType getRenderType(T entity, boolean bodyVisible, boolean translucent, boolean glowing) {
        return RenderType.entityCutoutNoCull(getTextureLocation(entity));
    }

    protected void setupRotations(T entity, PoseStack poseStack, float bob, float yBodyRot, float partialTick, float scale) { }

    protected void scale(T entity, PoseStack poseStack, float partialTick) { }

    /**
     * Only deathTime selects the hurt row here; Minecraft also counts hurtTime.
     */
    public static int getOverlayCoords(LivingEntity entity, float whiteOverlayProgress) {
        return OverlayTexture.pack(OverlayTexture.u(whiteOverlayProgress), OverlayTexture.v(entity.deathTime > 0));
    }

    protected float getFlipDegrees(T entity) { return 90.0f; }
}
