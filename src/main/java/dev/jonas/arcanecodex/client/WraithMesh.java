/*
 * Builds the wraith's model tree in code and finds parts of it by name. createBodyLayer hangs
 * every part under "body", and each part's pose is relative to its parent, so a claw follows its
 * forearm, arm and body. part walks down from a baked root using the child names that path
 * returns. Those paths copy the parent chain in createBodyLayer by hand, so moving or renaming a
 * part there means changing its case in path too.
 */
package dev.jonas.arcanecodex.client;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * The wraith's model, built in code: a body with a hood and skull, a jaw, a chest core, a
 * hanging robe ending in a tail, tatters, and two arms with three claws each.
 */
public final class WraithMesh {

    /**
     * Throws even if reached through reflection, so the class can only be used through its static
     * methods.
     */
    private WraithMesh() {
        throw new AssertionError("generated");
    }

    /** One degree in radians. */
    private static final float DEG = (float) Math.PI / 180f;

    /**
     * Builds the wraith's model layer on a 64x64 texture.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // The pivot sits 6 units below the root, and the box hangs 8 units down from it. Children
        // offset by y = 8, such as robe_mid, therefore start at the body's bottom edge.
        PartDefinition body = root.addOrReplaceChild("body",
                CubeListBuilder.create().texOffs(32, 0)
                        .addBox(-5f, 0f, -3f, 10f, 8f, 6f),
                PartPose.offsetAndRotation(0f, 6f, 0f, 0f, 0f, 0f));

        // The hood, and the skull under it.
        PartDefinition hood = body.addOrReplaceChild("hood",
                CubeListBuilder.create().texOffs(0, 0)
                        .addBox(-4.0f, -9f, -4.5f, 8f, 9f, 8f),
                PartPose.offsetAndRotation(0f, 0f, -0.5f, 8f * DEG, 0f, 0f));
        // The skull pivot is 4 units up inside the hood, whose box spans y -9 to 0. With its
        // 6-unit box centred on the pivot, the skull fills y -7 to -1 of the hood.
        PartDefinition skull = hood.addOrReplaceChild("skull",
                CubeListBuilder.create().texOffs(28, 17)
                        .addBox(-3f, -3f, -3.5f, 6f, 6f, 6f),
                PartPose.offsetAndRotation(0f, -4f, -1.5f, 0f, 0f, 0f));
        // The jaw, hanging from the skull.
        skull.addOrReplaceChild("jaw",
                CubeListBuilder.create().texOffs(20, 40)
                        .addBox(-2.5f, 0f, -3.0f, 5f, 2f, 4f),
                PartPose.offsetAndRotation(0f, 2.5f, -1.0f, 0f, 0f, 0f));
        // The chest core.
        body.addOrReplaceChild("core",
                CubeListBuilder.create().texOffs(48, 40)
                        .addBox(-1.5f, -1.5f, -0.5f, 3f, 3f, 1f),
                PartPose.offsetAndRotation(0f, 4f, -2.7f, 0f, 0f, 0f));

        // The hanging robe; each piece seated at its parent's bottom.
        PartDefinition robeMid = body.addOrReplaceChild("robe_mid",
                CubeListBuilder.create().texOffs(0, 17)
                        .addBox(-4.5f, 0f, -2.5f, 9f, 7f, 5f),
                PartPose.offsetAndRotation(0f, 8f, 0f, 6f * DEG, 0f, 0f));
        // The offset of 7 equals robe_mid's box height, seating this piece at its bottom. Pitches
        // add down the chain: 6 degrees from robe_mid plus 10 here tilts robe_low 16 degrees from
        // the body.
        PartDefinition robeLow = robeMid.addOrReplaceChild("robe_low",
                CubeListBuilder.create().texOffs(8, 29)
                        .addBox(-4.0f, 0f, -2.0f, 8f, 6f, 4f),
                PartPose.offsetAndRotation(0f, 7f, 0f, 10f * DEG, 0f, 0f));
        // The tail, three segments angled 15/15/10 degrees.
        PartDefinition tail0 = robeLow.addOrReplaceChild("tail_0",
                CubeListBuilder.create().texOffs(44, 29)
                        .addBox(-2f, 0f, -1.5f, 4f, 6f, 3f),
                PartPose.offsetAndRotation(0f, 6f, 0.5f, 15f * DEG, 0f, 0f));
        // Each tail offset equals its parent box's height: 6 for robe_low, then 6 for tail_0. The
        // pitch keeps adding along the chain: 16 + 15 + 15 puts tail_1 at 46 degrees from the
        // body.
        PartDefinition tail1 = tail0.addOrReplaceChild("tail_1",
                CubeListBuilder.create().texOffs(10, 40)
                        .addBox(-1.5f, 0f, -1f, 3f, 5f, 2f),
                PartPose.offsetAndRotation(0f, 6f, 0f, 15f * DEG, 0f, 0f));
        // Adding 10 more gives the tip 56 degrees from the body. It starts 5 units down, at the
        // bottom of tail_1's 5-unit box.
        tail1.addOrReplaceChild("tail_2",
                CubeListBuilder.create().texOffs(42, 40)
                        .addBox(-1.0f, 0f, -0.5f, 2f, 4f, 1f),
                PartPose.offsetAndRotation(0f, 5f, 0f, 10f * DEG, 0f, 0f));
        // Tatters hanging off the back of the body.
        body.addOrReplaceChild("tatter_0",
                CubeListBuilder.create().texOffs(0, 40)
                        .addBox(-2f, 0f, 0f, 4f, 7f, 1f),
                PartPose.offsetAndRotation(4f, 2f, 2.6f, 10f * DEG, 0f, -15f * DEG));
        // Mirror of tatter_0: the x offset and the roll are negated, so the two tatters splay to
        // opposite sides.
        body.addOrReplaceChild("tatter_1",
                CubeListBuilder.create().texOffs(0, 40)
                        .addBox(-2f, 0f, 0f, 4f, 7f, 1f),
                PartPose.offsetAndRotation(-4f, 2f, 2.6f, 10f * DEG, 0f, 15f * DEG));
        // A longer tatter hanging off the robe.
        robeMid.addOrReplaceChild("tatter_2",
                CubeListBuilder.create().texOffs(32, 29)
                        .addBox(-2.5f, 0f, 0f, 5f, 9f, 1f),
                PartPose.offsetAndRotation(0f, 1f, 2.6f, 20f * DEG, 0f, 0f));

        // The arms, each with a forearm angled forward and three claws.
        PartDefinition armL = body.addOrReplaceChild("arm_l",
                CubeListBuilder.create().texOffs(52, 17)
                        .addBox(-1.5f, -1f, -1.5f, 3f, 8f, 3f),
                PartPose.offsetAndRotation(5.5f, 1f, 0f, -15f * DEG, 0f, -10f * DEG));
        // The arm box spans y -1 to 7, so an offset of 7 puts the elbow pivot at the arm's lower
        // end. The arm's -15 pitch plus this -25 bends the forearm 40 degrees forward of the body.
        PartDefinition forearmL = armL.addOrReplaceChild("forearm_l",
                CubeListBuilder.create().texOffs(0, 29)
                        .addBox(-1.0f, 0f, -1.0f, 2f, 9f, 2f),
                PartPose.offsetAndRotation(0f, 7f, 0f, -25f * DEG, 0f, 0f));
        // Three claws: the outer pair splayed by 18 degrees, the middle one straight.
        forearmL.addOrReplaceChild("claw_l0",
                CubeListBuilder.create().texOffs(38, 40)
                        .addBox(-0.5f, 0f, -0.5f, 1f, 5f, 1f),
                PartPose.offsetAndRotation(-0.6f, 8.5f, -0.3f, 25f * DEG, 0f, -18f * DEG));
        // The claws root at y 8.5 inside a forearm box 9 units long, so each overlaps the end by
        // half a unit. All six claws share texture offset 38,40 and so show the same texture
        // patch.
        forearmL.addOrReplaceChild("claw_l1",
                CubeListBuilder.create().texOffs(38, 40)
                        .addBox(-0.5f, 0f, -0.5f, 1f, 5f, 1f),
                PartPose.offsetAndRotation(0f, 8.5f, -0.3f, 25f * DEG, 0f, 0f));
        // Mirrors claw_l0: x of +0.6 against -0.6 and roll of +18 against -18 degrees, with the
        // 25-degree pitch shared.
        forearmL.addOrReplaceChild("claw_l2",
                CubeListBuilder.create().texOffs(38, 40)
                        .addBox(-0.5f, 0f, -0.5f, 1f, 5f, 1f),
                PartPose.offsetAndRotation(0.6f, 8.5f, -0.3f, 25f * DEG, 0f, 18f * DEG));

        // The right arm negates the left arm's x offset and roll. The claw poses below are the
        // same as the left ones, which works because the three-claw fan is already symmetric about
        // x = 0.
        PartDefinition armR = body.addOrReplaceChild("arm_r",
                CubeListBuilder.create().texOffs(52, 17)
                        .addBox(-1.5f, -1f, -1.5f, 3f, 8f, 3f),
                PartPose.offsetAndRotation(-5.5f, 1f, 0f, -15f * DEG, 0f, 10f * DEG));
        // Same pivot and pitch as forearm_l. Only the parent differs, so it inherits the right
        // arm's mirrored roll.
        PartDefinition forearmR = armR.addOrReplaceChild("forearm_r",
                CubeListBuilder.create().texOffs(0, 29)
                        .addBox(-1.0f, 0f, -1.0f, 2f, 9f, 2f),
                PartPose.offsetAndRotation(0f, 7f, 0f, -25f * DEG, 0f, 0f));
        // These three entries copy claw_l0 to claw_l2 field for field, under forearm_r.
        forearmR.addOrReplaceChild("claw_r0",
                CubeListBuilder.create().texOffs(38, 40)
                        .addBox(-0.5f, 0f, -0.5f, 1f, 5f, 1f),
                PartPose.offsetAndRotation(-0.6f, 8.5f, -0.3f, 25f * DEG, 0f, -18f * DEG));
        forearmR.addOrReplaceChild("claw_r1",
                CubeListBuilder.create().texOffs(38, 40)
                        .addBox(-0.5f, 0f, -0.5f, 1f, 5f, 1f),
                PartPose.offsetAndRotation(0f, 8.5f, -0.3f, 25f * DEG, 0f, 0f));
        forearmR.addOrReplaceChild("claw_r2",
                CubeListBuilder.create().texOffs(38, 40)
                        .addBox(-0.5f, 0f, -0.5f, 1f, 5f, 1f),
                PartPose.offsetAndRotation(0.6f, 8.5f, -0.3f, 25f * DEG, 0f, 18f * DEG));

        // The 64x64 size must hold every texture offset plus its box's unwrapped area. For
        // example, the body at u 32 with a 10x8x6 box takes 2 × (10 + 6) = 32 texels across,
        // ending exactly at u 64.
        return LayerDefinition.create(mesh, 64, 64);
    }

    /**
     * Finds the part called {@code name} under the model root, following its path in the
     * {@link #createBodyLayer() tree}.
     */
    public static ModelPart part(final ModelPart root, final String name) {
        // Starts at the root the caller passes, normally the baked layer's root, and takes one
        // getChild per name in the path. The last part reached is returned.
        ModelPart p = root;
        for (String step : path(name)) p = p.getChild(step);
        return p;
    }

    /**
     * A new array is built on every call. Each array lists the child names from the root down to
     * the part itself, matching the nesting built in createBodyLayer.
     */
    private static String[] path(final String name) {
        return switch (name) {
            case "body" -> new String[] {"body"};
            case "hood" -> new String[] {"body", "hood"};
            case "skull" -> new String[] {"body", "hood", "skull"};
            case "jaw" -> new String[] {"body", "hood", "skull", "jaw"};
            case "core" -> new String[] {"body", "core"};
            case "robe_mid" -> new String[] {"body", "robe_mid"};
            case "robe_low" -> new String[] {"body", "robe_mid", "robe_low"};
            case "tail_0" -> new String[] {"body", "robe_mid", "robe_low", "tail_0"};
            case "tail_1" -> new String[] {"body", "robe_mid", "robe_low", "tail_0", "tail_1"};
            case "tail_2" -> new String[] {"body", "robe_mid", "robe_low", "tail_0", "tail_1", "tail_2"};
            case "tatter_0" -> new String[] {"body", "tatter_0"};
            case "tatter_1" -> new String[] {"body", "tatter_1"};
            case "tatter_2" -> new String[] {"body", "robe_mid", "tatter_2"};
            case "arm_l" -> new String[] {"body", "arm_l"};
            case "forearm_l" -> new String[] {"body", "arm_l", "forearm_l"};
            case "claw_l0" -> new String[] {"body", "arm_l", "forearm_l", "claw_l0"};
            case "claw_l1" -> new String[] {"body", "arm_l", "forearm_l", "claw_l1"};
            case "claw_l2" -> new String[] {"body", "arm_l", "forearm_l", "claw_l2"};
            case "arm_r" -> new String[] {"body", "arm_r"};
            case "forearm_r" -> new String[] {"body", "arm_r", "forearm_r"};
            case "claw_r0" -> new String[] {"body", "arm_r", "forearm_r", "claw_r0"};
            case "claw_r1" -> new String[] {"body", "arm_r", "forearm_r", "claw_r1"};
            case "claw_r2" -> new String[] {"body", "arm_r", "forearm_r", "claw_r2"};
            // Any name without a case fails here, including a part later added to createBodyLayer
            // but not listed in this switch.
            default -> throw new IllegalArgumentException("no part " + name);
        };
    }
}
