package dev.jonas.arcanecodex.client;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Static mesh for the Blood Hound. {@link HoundModel} looks its parts up by name through
 * {@link #part}; the rest pose is encoded in the part offsets and rotations.
 */
public final class HoundMesh {

    /** One degree in radians. */
    private static final float DEG = (float) (Math.PI / 180.0);

    /** Holds only static members and is never instantiated. */
    private HoundMesh() {
        throw new AssertionError("generated");
    }

    /**
     * Builds the hound on a 64x64 texture. Model y grows downward and the ground is at 24; the
     * hound faces -z. Both leg pairs hang from the torso and end at y 24 in the rest pose.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // The torso is the hindquarters and belly; the chest, legs, tail and spines hang from it,
        // so the gallop bounce (torso.y) carries the whole body.
        PartDefinition torso = root.addOrReplaceChild("torso",
                CubeListBuilder.create().texOffs(0, 0).addBox(-3.5F, -3.0F, -2.0F, 7.0F, 6.0F, 11.0F),
                PartPose.offset(0.0F, 12.0F, 0.0F));

        // The chest is wider than the torso and sits ahead of it; it bellows through its scale.
        PartDefinition chest = torso.addOrReplaceChild("chest",
                CubeListBuilder.create().texOffs(0, 17).addBox(-4.0F, -3.5F, -7.0F, 8.0F, 8.0F, 8.0F),
                PartPose.offset(0.0F, 0.0F, -2.0F));

        // The neck rises forward from the chest; the head and jaw follow it.
        PartDefinition neck = chest.addOrReplaceChild("neck",
                CubeListBuilder.create().texOffs(32, 17).addBox(-2.5F, -2.5F, -5.0F, 5.0F, 5.0F, 6.0F),
                PartPose.offsetAndRotation(0.0F, -1.5F, -6.5F, -25.0F * DEG, 0.0F, 0.0F));
        PartDefinition head = neck.addOrReplaceChild("head",
                CubeListBuilder.create().texOffs(36, 0).addBox(-3.0F, -3.0F, -5.0F, 6.0F, 5.0F, 6.0F)
                        .texOffs(36, 11).addBox(-2.0F, -1.0F, -9.0F, 4.0F, 2.0F, 4.0F),
                PartPose.offsetAndRotation(0.0F, -0.5F, -4.5F, 25.0F * DEG, 0.0F, 0.0F));
        head.addOrReplaceChild("jaw",
                CubeListBuilder.create().texOffs(0, 33).addBox(-1.8F, 0.0F, -5.0F, 3.6F, 1.5F, 5.0F),
                PartPose.offset(0.0F, 1.0F, -4.0F));

        // Front legs: upper leg 5 long from y 15, shin 4 long, so the paw rests on y 24.
        leg(torso, "leg_fl", 2.5F, 3.0F, -6.0F, 5.0F, 48, 28);
        leg(torso, "leg_fr", -2.5F, 3.0F, -6.0F, 5.0F, 48, 28);
        // Hind legs: upper leg 5.5 long from y 14.5, shin 4 long.
        leg(torso, "leg_hl", 2.3F, 2.5F, 7.0F, 5.5F, 48, 40);
        leg(torso, "leg_hr", -2.3F, 2.5F, 7.0F, 5.5F, 48, 40);

        // The tail is a chain of three segments, each hanging from the end of the one before.
        PartDefinition tail0 = torso.addOrReplaceChild("tail_0",
                CubeListBuilder.create().texOffs(0, 40).addBox(-1.0F, -1.0F, 0.0F, 2.0F, 2.0F, 4.0F),
                PartPose.offsetAndRotation(0.0F, -2.0F, 9.0F, -30.0F * DEG, 0.0F, 0.0F));
        PartDefinition tail1 = tail0.addOrReplaceChild("tail_1",
                CubeListBuilder.create().texOffs(12, 40).addBox(-0.8F, -0.8F, 0.0F, 1.6F, 1.6F, 4.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 4.0F, 15.0F * DEG, 0.0F, 0.0F));
        tail1.addOrReplaceChild("tail_2",
                CubeListBuilder.create().texOffs(24, 40).addBox(-0.6F, -0.6F, 0.0F, 1.2F, 1.2F, 4.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 4.0F, 15.0F * DEG, 0.0F, 0.0F));

        // Bone spines along the back, leaning toward the tail.
        for (int i = 0; i < 3; i++) {
            torso.addOrReplaceChild("spine_" + i,
                    CubeListBuilder.create().texOffs(20, 33).addBox(-0.5F, -4.0F, -0.5F, 1.0F, 4.0F, 1.0F),
                    PartPose.offsetAndRotation(0.0F, -3.0F, -1.0F + i * 3.5F, -35.0F * DEG, 0.0F, 0.0F));
        }

        return LayerDefinition.create(mesh, 64, 64);
    }

    /** Adds an upper leg and its shin ({@code name + "_lower"}), which ends 4 units below it. */
    private static void leg(PartDefinition torso, String name, float x, float y, float z, float length, int u, int v) {
        PartDefinition upper = torso.addOrReplaceChild(name,
                CubeListBuilder.create().texOffs(u, v).addBox(-1.25F, 0.0F, -1.25F, 2.5F, length, 2.5F),
                PartPose.offset(x, y, z));
        upper.addOrReplaceChild(name + "_lower",
                CubeListBuilder.create().texOffs(u, v + 8).addBox(-1.0F, 0.0F, -1.0F, 2.0F, 4.0F, 2.0F),
                PartPose.offset(0.0F, length, 0.0F));
    }

    /**
     * Walks from root down the parent chain that path() lists. root must be the baked root of this
     * layer.
     */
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
            case "torso" -> new String[]{"torso"};
            case "chest" -> new String[]{"torso", "chest"};
            case "neck" -> new String[]{"torso", "chest", "neck"};
            case "head" -> new String[]{"torso", "chest", "neck", "head"};
            case "jaw" -> new String[]{"torso", "chest", "neck", "head", "jaw"};
            case "leg_fl", "leg_fr", "leg_hl", "leg_hr" -> new String[]{"torso", name};
            case "leg_fl_lower", "leg_fr_lower", "leg_hl_lower", "leg_hr_lower" ->
                    new String[]{"torso", name.substring(0, name.length() - "_lower".length()), name};
            case "tail_0" -> new String[]{"torso", "tail_0"};
            case "tail_1" -> new String[]{"torso", "tail_0", "tail_1"};
            case "tail_2" -> new String[]{"torso", "tail_0", "tail_1", "tail_2"};
            case "spine_0", "spine_1", "spine_2" -> new String[]{"torso", name};
            default -> throw new IllegalArgumentException("no part " + name);
        };
    }
}
