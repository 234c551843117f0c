// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.world.entity.LivingEntity;

/** Stand-in: the player model, with no parts. */
public class PlayerModel<T extends LivingEntity> extends EntityModel<T> implements ArmedModel, HeadedModel {
    private final boolean slim;

    public PlayerModel(boolean slim) { this.slim = slim; }

    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) { }

    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, int color) { }
}
