// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Bakes a book of three boxes and renders its root, without the page parts Minecraft's book has.
 */
public class BookModel extends Model {
    private final ModelPart root;

    public BookModel(ModelPart root) { this.root = root; }

    /** Stand-in: the book's parts with plain boxes. */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        root.addOrReplaceChild("left_lid", CubeListBuilder.create().texOffs(0, 0).addBox(-6f, -5f, -0.005f, 6f, 10f, 0.005f), PartPose.offset(0f, 0f, -1f));
        root.addOrReplaceChild("right_lid", CubeListBuilder.create().texOffs(16, 0).addBox(0f, -5f, -0.005f, 6f, 10f, 0.005f), PartPose.offset(0f, 0f, 1f));
        root.addOrReplaceChild("seam", CubeListBuilder.create().texOffs(12, 0).addBox(-1f, -5f, 0f, 2f, 10f, 0.005f), PartPose.rotation(0f, (float) Math.PI / 2f, 0f));
        return LayerDefinition.create(mesh, 64, 32);
    }

    /**
     * Does nothing here; Minecraft opens the lids and turns the pages from these values.
     */
    public void setupAnim(float time, float rightPageFlipAmount, float leftPageFlipAmount, float bookOpenAmount) { }

    public void render(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {
        root.render(poseStack, buffer, packedLight, packedOverlay, color);
    }

    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {
        render(poseStack, buffer, packedLight, packedOverlay, color);
    }
}
