package dev.jonas.arcanecodex.client;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Static mesh for the Bone Sentinel: a skeletal knight with a sword, a shield and a tabard.
 * {@link SentinelModel} looks its parts up by name through {@link #part}.
 */
public final class SentinelMesh {

    /** One degree in radians. */
    private static final float DEG = (float) (Math.PI / 180.0);

    /** Holds only static members and is never instantiated. */
    private SentinelMesh() {
        throw new AssertionError("generated");
    }

    /**
     * Builds the sentinel on a 64x64 texture. Model y grows downward, the ground is at 24 and the
     * figure faces -z. Everything hangs from the pelvis, so the collapse (pelvis.y) drops the
     * whole body and the folded legs.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        PartDefinition pelvis = root.addOrReplaceChild("pelvis",
                CubeListBuilder.create().texOffs(0, 0).addBox(-4.0F, -1.0F, -2.0F, 8.0F, 3.0F, 4.0F),
                PartPose.offset(0.0F, 10.0F, 0.0F));

        // A thin spine column, then the rib cage above it.
        PartDefinition spine = pelvis.addOrReplaceChild("spine",
                CubeListBuilder.create().texOffs(24, 0).addBox(-1.0F, -6.0F, -1.0F, 2.0F, 6.0F, 2.0F),
                PartPose.offset(0.0F, -1.0F, 0.0F));
        PartDefinition chest = spine.addOrReplaceChild("chest",
                CubeListBuilder.create().texOffs(0, 7).addBox(-4.5F, -7.0F, -2.5F, 9.0F, 7.0F, 5.0F),
                PartPose.offset(0.0F, -6.0F, 0.0F));

        PartDefinition head = chest.addOrReplaceChild("head",
                CubeListBuilder.create().texOffs(32, 0).addBox(-3.5F, -7.0F, -3.5F, 7.0F, 6.0F, 7.0F),
                PartPose.offset(0.0F, -7.0F, 0.0F));
        head.addOrReplaceChild("jaw",
                CubeListBuilder.create().texOffs(32, 13).addBox(-3.0F, 0.0F, -3.5F, 6.0F, 2.0F, 6.0F),
                PartPose.offset(0.0F, -1.0F, 0.0F));

        // Left arm carries the shield on the outside of the forearm.
        PartDefinition armL = chest.addOrReplaceChild("arm_l",
                CubeListBuilder.create().texOffs(0, 19).addBox(0.0F, -1.0F, -1.0F, 2.0F, 7.0F, 2.0F),
                PartPose.offsetAndRotation(4.5F, -6.0F, 0.0F, 0.0F, 0.0F, -5.0F * DEG));
        PartDefinition forearmL = armL.addOrReplaceChild("forearm_l",
                CubeListBuilder.create().texOffs(8, 19).addBox(-1.0F, 0.0F, -1.0F, 2.0F, 6.0F, 2.0F),
                PartPose.offsetAndRotation(1.0F, 6.0F, 0.0F, -15.0F * DEG, 0.0F, 0.0F));
        forearmL.addOrReplaceChild("shield",
                CubeListBuilder.create().texOffs(40, 22).addBox(0.0F, -5.0F, -4.5F, 1.0F, 10.0F, 9.0F),
                PartPose.offset(1.0F, 3.0F, 0.0F));

        // Right arm holds the sword blade pointing forward out of the fist.
        PartDefinition armR = chest.addOrReplaceChild("arm_r",
                CubeListBuilder.create().texOffs(0, 19).addBox(-2.0F, -1.0F, -1.0F, 2.0F, 7.0F, 2.0F),
                PartPose.offsetAndRotation(-4.5F, -6.0F, 0.0F, 0.0F, 0.0F, 5.0F * DEG));
        PartDefinition forearmR = armR.addOrReplaceChild("forearm_r",
                CubeListBuilder.create().texOffs(8, 19).addBox(-1.0F, 0.0F, -1.0F, 2.0F, 6.0F, 2.0F),
                PartPose.offsetAndRotation(-1.0F, 6.0F, 0.0F, -15.0F * DEG, 0.0F, 0.0F));
        forearmR.addOrReplaceChild("sword",
                CubeListBuilder.create().texOffs(16, 19).addBox(-0.5F, -1.0F, -14.0F, 1.0F, 2.0F, 14.0F)
                        .texOffs(16, 35).addBox(-2.0F, -1.5F, -1.0F, 4.0F, 3.0F, 1.0F),
                PartPose.offset(0.0F, 5.5F, 0.0F));

        // Tabard cloths front and back, hanging from the pelvis.
        pelvis.addOrReplaceChild("tabard",
                CubeListBuilder.create().texOffs(0, 40).addBox(-3.0F, 0.0F, -0.5F, 6.0F, 9.0F, 1.0F),
                PartPose.offset(0.0F, 1.0F, -2.5F));
        pelvis.addOrReplaceChild("tabard_back",
                CubeListBuilder.create().texOffs(14, 40).addBox(-3.0F, 0.0F, -0.5F, 6.0F, 9.0F, 1.0F),
                PartPose.offset(0.0F, 1.0F, 2.5F));

        // Legs: thigh 7, shin 6, foot 1 high, from y 10, so the soles rest on y 24.
        leg(pelvis, "l", 2.0F);
        leg(pelvis, "r", -2.0F);

        return LayerDefinition.create(mesh, 64, 64);
    }

    /** Adds thigh_{side}, shin_{side} and foot_{side} at x along the pelvis. */
    private static void leg(PartDefinition pelvis, String side, float x) {
        PartDefinition thigh = pelvis.addOrReplaceChild("thigh_" + side,
                CubeListBuilder.create().texOffs(28, 40).addBox(-1.0F, 0.0F, -1.0F, 2.0F, 7.0F, 2.0F),
                PartPose.offset(x, 0.0F, 0.0F));
        PartDefinition shin = thigh.addOrReplaceChild("shin_" + side,
                CubeListBuilder.create().texOffs(36, 40).addBox(-1.0F, 0.0F, -1.0F, 2.0F, 6.0F, 2.0F),
                PartPose.offset(0.0F, 7.0F, 0.0F));
        shin.addOrReplaceChild("foot_" + side,
                CubeListBuilder.create().texOffs(28, 50).addBox(-1.5F, 0.0F, -3.0F, 3.0F, 1.0F, 4.0F),
                PartPose.offset(0.0F, 6.0F, 0.0F));
    }

    /** Walks from root down the parent chain that path() lists. */
    public static ModelPart part(ModelPart root, String name) {
        ModelPart node = root;
        for (String step : path(name)) {
            node = node.getChild(step);
        }
        return node;
    }

    /** Each entry repeats the parent chain from createBodyLayer. Unknown names throw. */
    private static String[] path(String name) {
        return switch (name) {
            case "pelvis" -> new String[]{"pelvis"};
            case "spine" -> new String[]{"pelvis", "spine"};
            case "chest" -> new String[]{"pelvis", "spine", "chest"};
            case "head" -> new String[]{"pelvis", "spine", "chest", "head"};
            case "jaw" -> new String[]{"pelvis", "spine", "chest", "head", "jaw"};
            case "arm_l" -> new String[]{"pelvis", "spine", "chest", "arm_l"};
            case "forearm_l" -> new String[]{"pelvis", "spine", "chest", "arm_l", "forearm_l"};
            case "shield" -> new String[]{"pelvis", "spine", "chest", "arm_l", "forearm_l", "shield"};
            case "arm_r" -> new String[]{"pelvis", "spine", "chest", "arm_r"};
            case "forearm_r" -> new String[]{"pelvis", "spine", "chest", "arm_r", "forearm_r"};
            case "sword" -> new String[]{"pelvis", "spine", "chest", "arm_r", "forearm_r", "sword"};
            case "tabard" -> new String[]{"pelvis", "tabard"};
            case "tabard_back" -> new String[]{"pelvis", "tabard_back"};
            case "thigh_l" -> new String[]{"pelvis", "thigh_l"};
            case "thigh_r" -> new String[]{"pelvis", "thigh_r"};
            case "shin_l" -> new String[]{"pelvis", "thigh_l", "shin_l"};
            case "shin_r" -> new String[]{"pelvis", "thigh_r", "shin_r"};
            case "foot_l" -> new String[]{"pelvis", "thigh_l", "shin_l", "foot_l"};
            case "foot_r" -> new String[]{"pelvis", "thigh_r", "shin_r", "foot_r"};
            default -> throw new IllegalArgumentException("no part " + name);
        };
    }
}
