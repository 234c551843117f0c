// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Camera;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;
import org.joml.Quaternionf;

/**
 * Here render draws nothing and cameraOrientation stays the identity, unlike Minecraft.
 */
public class EntityRenderDispatcher {
    public Camera camera;
    private final Quaternionf cameraOrientation = new Quaternionf();

    public Quaternionf cameraOrientation() { return cameraOrientation; }

    public <E extends Entity> void render(E entity, double x, double y, double z, float rotationYaw, float partialTick,
                                          PoseStack poseStack, MultiBufferSource buffer, int packedLight) { }
}
