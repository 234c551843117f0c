/*
 * Defines the client-side cultist model: createBodyLayer builds a tree of 49 named parts rooted at
 * waist and bakes it into a 128 by 128 textured layer. Once that layer is baked into a ModelPart,
 * part resolves a name to its node by walking a hard-coded ancestor path, so the names and nesting
 * in createBodyLayer, the switch in path and the PARTS array must stay in step. variantMask pairs
 * most outfit pieces with a set of five variant bits and returns -1 for the waist, legs, skirt
 * panels, torso, head, arms, forearms and hands. The class keeps no mutable state, every method
 * besides the constructor is static, and each lookup starts from the root it is given.
 */
package dev.jonas.arcanecodex.client;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Baked Cultist shell: the full part tree, path lookup by part name and
 * the outfit variant mask of each part.
 */
public final class CultistMesh {
    /**
     * Throws if invoked, for instance through reflection, so the class is never instantiated and
     * is used only through its static members.
     */
    private CultistMesh() { throw new AssertionError("generated"); }

    /**
     * Degrees-to-radians factor, because PartPose rotations are in radians; 28.0f * DEG is about
     * 0.489.
     */
    private static final float DEG = (float) (Math.PI / 180.0);

    /**
     * Each addOrReplaceChild call takes a name, a list of boxes and a pose. Box coordinates are
     * relative to the part's pivot, and the pose offset places that pivot relative to the parent's
     * pivot, with rotations about X, Y and Z. Model y grows downward, so negative y offsets stack
     * parts upward. Reusing a name under the same parent would replace the earlier child, so names
     * must stay unique per parent for path to find them.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // The waist is the root's only child, so every path in path starts with it; its pivot sits
        // at y 11 and its 8x2x4 box spans y 10 to 12.
        PartDefinition waist = root.addOrReplaceChild("waist",
                CubeListBuilder.create()
                        .texOffs(24, 82).addBox(-4f, -1f, -2f, 8f, 2f, 4f),
                PartPose.offsetAndRotation(0f, 11f, 0f, 0f, 0f, 0f));

        // Legs hang from a pivot 1 below the waist, at model y 12, and their 12-tall boxes reach y
        // 24; the two legs share the texture patch at (56, 37) and differ only in the sign of
        // their x offset.
        waist.addOrReplaceChild("leg_l", CubeListBuilder.create().texOffs(56, 37)
                .addBox(-2f, 0f, -2f, 4f, 12f, 4f),
                PartPose.offsetAndRotation(2f, 1f, 0f, 0f, 0f, 0f));
        waist.addOrReplaceChild("leg_r", CubeListBuilder.create().texOffs(56, 37)
                .addBox(-2f, 0f, -2f, 4f, 12f, 4f),
                PartPose.offsetAndRotation(-2f, 1f, 0f, 0f, 0f, 0f));
        // Front and back panels sit 2.1 from the centre in z, just beyond the waist box's
        // half-depth of 2, and tilt by -3 and +4 degrees about X; the back panel is one unit
        // longer, 12 against 11.
        waist.addOrReplaceChild("skirt_front", CubeListBuilder.create().texOffs(100, 37)
                .addBox(-4f, 0f, -0.5f, 8f, 11f, 1f),
                PartPose.offsetAndRotation(0f, 0.5f, -2.1f, -3.0f * DEG, 0f, 0f));
        waist.addOrReplaceChild("skirt_back", CubeListBuilder.create().texOffs(82, 37)
                .addBox(-4f, 0f, -0.5f, 8f, 12f, 1f),
                PartPose.offsetAndRotation(0f, 0.5f, 2.1f, 4.0f * DEG, 0f, 0f));
        // Side panels sit at x ±4.1, 0.1 past the waist box's edge at ±4, and roll by opposite
        // 4-degree angles about Z so the pair stays mirror-symmetric.
        waist.addOrReplaceChild("skirt_l", CubeListBuilder.create().texOffs(72, 37)
                .addBox(-0.5f, 0f, -2f, 1f, 10f, 4f),
                PartPose.offsetAndRotation(4.1f, 0.5f, 0f, 0f, 0f, -4.0f * DEG));
        waist.addOrReplaceChild("skirt_r", CubeListBuilder.create().texOffs(72, 37)
                .addBox(-0.5f, 0f, -2f, 1f, 10f, 4f),
                PartPose.offsetAndRotation(-4.1f, 0.5f, 0f, 0f, 0f, 4.0f * DEG));
        // The rope knot and vial hang on the mask's side (negative z, beyond the waist's face at
        // -2) on opposite sides in x, at 2.6 and -2.7, each rolled a few degrees about Z.
        waist.addOrReplaceChild("rope_knot", CubeListBuilder.create().texOffs(48, 82)
                .addBox(-0.5f, 0f, -0.5f, 1f, 5f, 1f),
                PartPose.offsetAndRotation(2.6f, 0.5f, -2.3f, 0f, 0f, 8.0f * DEG));
        waist.addOrReplaceChild("vial", CubeListBuilder.create().texOffs(80, 82)
                .addBox(-1f, 0f, -0.5f, 2f, 3f, 1f),
                PartPose.offsetAndRotation(-2.7f, 0.2f, -2.4f, 0f, 0f, -10.0f * DEG));

        // The torso pivots 1 above the waist pivot, at model y 10, and its box rises 12 to y -2;
        // the mantle, collar and head pivots sit on that top edge at offset -12, the arms 2 lower
        // at -10.
        PartDefinition torso = waist.addOrReplaceChild("torso",
                CubeListBuilder.create()
                        .texOffs(32, 37).addBox(-4f, -12f, -2f, 8f, 12f, 4f),
                PartPose.offsetAndRotation(0f, -1f, 0f, 0f, 0f, 0f));

        // Mantle and collar share a pivot at the torso top and are both 10x3x6, one unit beyond
        // the torso on each side in x and z; the mantle spans y -1 to 2 around that edge while the
        // collar sits wholly above it, y -3 to 0.
        torso.addOrReplaceChild("mantle", CubeListBuilder.create().texOffs(32, 64)
                .addBox(-5f, -1f, -3f, 10f, 3f, 6f),
                PartPose.offsetAndRotation(0f, -12f, 0f, 0f, 0f, 0f));
        torso.addOrReplaceChild("collar", CubeListBuilder.create().texOffs(0, 64)
                .addBox(-5f, -3f, -3f, 10f, 3f, 6f),
                PartPose.offsetAndRotation(0f, -12f, 0f, 0f, 0f, 0f));
        // Stole and cape start half a unit below the torso top and 2.4 from its centre on opposite
        // sides in z, 0.4 outside the torso's half-depth of 2; the 20-unit cape is pitched 7
        // degrees about X and the stole -2.
        torso.addOrReplaceChild("stole", CubeListBuilder.create().texOffs(66, 0)
                .addBox(-1.5f, 0f, -0.5f, 3f, 18f, 1f),
                PartPose.offsetAndRotation(0f, -11.5f, -2.4f, -2.0f * DEG, 0f, 0f));
        torso.addOrReplaceChild("cape", CubeListBuilder.create().texOffs(4, 0)
                .addBox(-4f, 0f, -0.5f, 8f, 20f, 1f),
                PartPose.offsetAndRotation(0f, -11.5f, 2.4f, 7.0f * DEG, 0f, 0f));

        // The head pivot sits at the torso top, model y -2, with its 8-unit cube rising to y -10;
        // all head gear below is placed relative to this pivot, so moving or turning the head
        // carries it along.
        PartDefinition head = torso.addOrReplaceChild("head",
                CubeListBuilder.create()
                        .texOffs(0, 37).addBox(-4f, -8f, -4f, 8f, 8f, 8f),
                PartPose.offsetAndRotation(0f, -12f, 0f, 0f, 0f, 0f));

        // The hood is five boxes in one part: a 10x1x10 top slab at y -9, side walls at x 4.05 to
        // 5.05 and -5.05 to -4.05 just outside the head's ±4 faces, a back wall at z 4.7 to 5.7,
        // and a 10x2x1 brim at z -5.8 to -4.8; besides the brim it has no front wall.
        head.addOrReplaceChild("hood", CubeListBuilder.create()
                .texOffs(0, 53).addBox(-5f, -9f, -5.3f, 10f, 1f, 10f)
                .texOffs(22, 0).addBox(4.05f, -8.5f, -5.3f, 1f, 9f, 10f)
                .texOffs(44, 0).addBox(-5.05f, -8.5f, -5.3f, 1f, 9f, 10f)
                .texOffs(52, 53).addBox(-4f, -8.5f, 4.7f, 8f, 9f, 1f)
                .texOffs(94, 82).addBox(-5f, -9f, -5.8f, 10f, 2f, 1f),
                PartPose.offsetAndRotation(0f, 0f, 0f, 0f, 0f, 0f));
        // The tip starts at the hood's top back, 8.5 up and 5.2 back, and is pitched 28 degrees
        // about X so the 7-unit flap leans off the back wall.
        head.addOrReplaceChild("hood_tip", CubeListBuilder.create().texOffs(98, 73)
                .addBox(-2f, 0f, -0.5f, 4f, 7f, 1f),
                PartPose.offsetAndRotation(0f, -8.5f, 5.2f, 28.0f * DEG, 0f, 0f));
        // Peak and tip form a two-segment point: the tip pivots at the peak box's top face, since
        // offset -3 matches the box's -3 top, and its -24 degrees about X add to the peak's -18,
        // giving -42 in the head's frame.
        PartDefinition peak = head.addOrReplaceChild("peak",
                CubeListBuilder.create().texOffs(88, 64).addBox(-3f, -3f, -3f, 6f, 3f, 6f),
                PartPose.offsetAndRotation(0f, -9.3f, 1f, -18.0f * DEG, 0f, 0f));
        peak.addOrReplaceChild("peak_tip", CubeListBuilder.create().texOffs(18, 73)
                .addBox(-2f, -5f, -2f, 4f, 5f, 4f),
                PartPose.offsetAndRotation(0f, -3f, 0.4f, -24.0f * DEG, 0f, 0f));
        // The 8x8x1 mask is centred 4.35 in front of the head pivot, so it spans z -4.85 to -3.85
        // and its back face lies 0.15 inside the head's front face at z -4.
        head.addOrReplaceChild("mask", CubeListBuilder.create().texOffs(0, 73)
                .addBox(-4f, -7.6f, -0.5f, 8f, 8f, 1f),
                PartPose.offsetAndRotation(0f, 0f, -4.35f, 0f, 0f, 0f));

        // Mitre has no boxes of its own; it is a bare pivot 9.2 above the head pivot that groups
        // its four children, so moving or turning the mitre node moves all of them together.
        PartDefinition mitre = head.addOrReplaceChild("mitre",
                CubeListBuilder.create(),
                PartPose.offsetAndRotation(0f, -9.2f, 0f, 0f, 0f, 0f));
        // Front and back plates reuse one 6x9x1 texture patch, start from pivots 1.5 apart in z
        // (-0.6 and 0.9) and tilt by opposite 7-degree angles about X.
        mitre.addOrReplaceChild("mitre_front", CubeListBuilder.create().texOffs(86, 53)
                .addBox(-3f, -9f, -0.5f, 6f, 9f, 1f),
                PartPose.offsetAndRotation(0f, 0f, -0.6f, -7.0f * DEG, 0f, 0f));
        mitre.addOrReplaceChild("mitre_back", CubeListBuilder.create().texOffs(86, 53)
                .addBox(-3f, -9f, -0.5f, 6f, 9f, 1f),
                PartPose.offsetAndRotation(0f, 0f, 0.9f, 7.0f * DEG, 0f, 0f));
        // The lappets hang 8 units down from the mitre's base, 2 units either side of centre and
        // 2.3 behind; their Z rolls are mirrored at ∓6 degrees while their X pitches are 14 and
        // 18.
        mitre.addOrReplaceChild("lappet_l", CubeListBuilder.create().texOffs(34, 73)
                .addBox(-0.5f, 0f, -0.5f, 1f, 8f, 1f),
                PartPose.offsetAndRotation(2f, 0f, 2.3f, 14.0f * DEG, 0f, -6.0f * DEG));
        mitre.addOrReplaceChild("lappet_r", CubeListBuilder.create().texOffs(34, 73)
                .addBox(-0.5f, 0f, -0.5f, 1f, 8f, 1f),
                PartPose.offsetAndRotation(-2f, 0f, 2.3f, 18.0f * DEG, 0f, 6.0f * DEG));

        // The helm's 9x9x9 box spans x -4.5 to 4.5, y -8.6 to 0.4 and z -4.7 to 4.3, enclosing the
        // 8-unit head cube with a margin of 0.3 to 0.7 on each side.
        PartDefinition helm = head.addOrReplaceChild("helm",
                CubeListBuilder.create().texOffs(74, 0).addBox(-4.5f, -8.6f, -4.7f, 9f, 9f, 9f),
                PartPose.offsetAndRotation(0f, 0f, 0f, 0f, 0f, 0f));
        // Each horn is a base and a tip; the tip pivots at the base's top, since offset -3 equals
        // the base box's -3 top, and rolls 34 degrees against the base's 38, so the left tip ends
        // at a net -4 degrees about Z and the right at +4.
        PartDefinition horn_l = helm.addOrReplaceChild("horn_l", CubeListBuilder.create().texOffs(64, 82)
                .addBox(-1f, -3f, -1f, 2f, 3f, 2f),
                PartPose.offsetAndRotation(4.4f, -7.3f, -1f, 0f, 0f, -38.0f * DEG));
        horn_l.addOrReplaceChild("horn_l_tip", CubeListBuilder.create().texOffs(72, 82)
                .addBox(-0.5f, -4f, -0.5f, 1f, 4f, 1f),
                PartPose.offsetAndRotation(0f, -3f, 0f, 0f, 0f, 34.0f * DEG));
        PartDefinition horn_r = helm.addOrReplaceChild("horn_r", CubeListBuilder.create().texOffs(64, 82)
                .addBox(-1f, -3f, -1f, 2f, 3f, 2f),
                PartPose.offsetAndRotation(-4.4f, -7.3f, -1f, 0f, 0f, 38.0f * DEG));
        horn_r.addOrReplaceChild("horn_r_tip", CubeListBuilder.create().texOffs(72, 82)
                .addBox(-0.5f, -4f, -0.5f, 1f, 4f, 1f),
                PartPose.offsetAndRotation(0f, -3f, 0f, 0f, 0f, -34.0f * DEG));

        // Arms pivot 6 units out in x, the torso's half-width of 4 plus the arm's half-width of 2,
        // and 2 below the torso top, with a 4-degree Z roll of opposite sign on each side.
        PartDefinition arm_l = torso.addOrReplaceChild("arm_l",
                CubeListBuilder.create().texOffs(70, 53).addBox(-2f, -2f, -2f, 4f, 6f, 4f),
                PartPose.offsetAndRotation(6f, -10f, 0f, 0f, 0f, -4.0f * DEG));
        // The forearm pivots at the upper arm box's bottom, since offset 4 matches its y -2 to 4
        // span, and the hand at the forearm box's bottom 4 lower, so turning either joint carries
        // everything below it.
        PartDefinition forearm_l = arm_l.addOrReplaceChild("forearm_l",
                CubeListBuilder.create().texOffs(82, 73).addBox(-2f, 0f, -2f, 4f, 4f, 4f),
                PartPose.offsetAndRotation(0f, 4f, 0f, 0f, 0f, 0f));
        forearm_l.addOrReplaceChild("hand_l", CubeListBuilder.create().texOffs(52, 82)
                .addBox(-1.5f, 0f, -1.5f, 3f, 2f, 3f),
                PartPose.offsetAndRotation(0f, 4f, 0f, 0f, 0f, 0f));
        // Manacle and bell both wrap the forearm's 4x4 box with 6x6 footprints; the manacle spans
        // forearm y 1.5 to 3.5 and the bell y 1 to 4, and variantMask gives them different bits,
        // 0x4 and 0x2.
        PartDefinition manacle_l = forearm_l.addOrReplaceChild("manacle_l", CubeListBuilder.create().texOffs(38, 73)
                .addBox(-3f, 0f, -3f, 6f, 2f, 6f),
                PartPose.offsetAndRotation(0f, 1.5f, 0f, 0f, 0f, 0f));
        forearm_l.addOrReplaceChild("bell_l", CubeListBuilder.create().texOffs(64, 64)
                .addBox(-3f, 0f, -3f, 6f, 3f, 6f),
                PartPose.offsetAndRotation(0f, 1f, 0f, 0f, 0f, 0f));
        // Each chain link is four boxes forming a 3x4 loop one unit thick: two side bars plus top
        // and bottom bars. Link 0 sits at offset 2, the manacle box's height, so it starts at the
        // manacle's lower edge, forearm y 3.5.
        PartDefinition chain_l0 = manacle_l.addOrReplaceChild("chain_l0", CubeListBuilder.create()
                .texOffs(76, 82).addBox(-1.5f, 0f, -0.5f, 1f, 4f, 1f)
                .texOffs(76, 82).addBox(0.5f, 0f, -0.5f, 1f, 4f, 1f)
                .texOffs(116, 82).addBox(-1.5f, 0f, -0.5f, 3f, 1f, 1f)
                .texOffs(116, 82).addBox(-1.5f, 3f, -0.5f, 3f, 1f, 1f),
                PartPose.offsetAndRotation(0f, 2f, 0f, 0f, 0f, 0f));
        // Links 1 and 2 each start 3.4 below the previous link's pivot, overlapping its 4-unit
        // height by 0.6; link 1 turns a quarter about Y relative to link 0.
        PartDefinition chain_l1 = chain_l0.addOrReplaceChild("chain_l1", CubeListBuilder.create()
                .texOffs(76, 82).addBox(-1.5f, 0f, -0.5f, 1f, 4f, 1f)
                .texOffs(76, 82).addBox(0.5f, 0f, -0.5f, 1f, 4f, 1f)
                .texOffs(116, 82).addBox(-1.5f, 0f, -0.5f, 3f, 1f, 1f)
                .texOffs(116, 82).addBox(-1.5f, 3f, -0.5f, 3f, 1f, 1f),
                PartPose.offsetAndRotation(0f, 3.4f, 0f, 0f, 90.0f * DEG, 0f));
        // Rotations compose down the tree, so link 2, with zero rotation of its own, inherits link
        // 1's 90 degrees and shares its orientation, both turned a quarter from link 0.
        chain_l1.addOrReplaceChild("chain_l2", CubeListBuilder.create()
                .texOffs(76, 82).addBox(-1.5f, 0f, -0.5f, 1f, 4f, 1f)
                .texOffs(76, 82).addBox(0.5f, 0f, -0.5f, 1f, 4f, 1f)
                .texOffs(116, 82).addBox(-1.5f, 0f, -0.5f, 3f, 1f, 1f)
                .texOffs(116, 82).addBox(-1.5f, 3f, -0.5f, 3f, 1f, 1f),
                PartPose.offsetAndRotation(0f, 3.4f, 0f, 0f, 0f, 0f));
        // The right arm repeats the left one with x offsets and Z rolls negated; hand_r is kept in
        // a variable because the three held items attach to it.
        PartDefinition arm_r = torso.addOrReplaceChild("arm_r",
                CubeListBuilder.create().texOffs(70, 53).addBox(-2f, -2f, -2f, 4f, 6f, 4f),
                PartPose.offsetAndRotation(-6f, -10f, 0f, 0f, 0f, 4.0f * DEG));
        PartDefinition forearm_r = arm_r.addOrReplaceChild("forearm_r",
                CubeListBuilder.create().texOffs(82, 73).addBox(-2f, 0f, -2f, 4f, 4f, 4f),
                PartPose.offsetAndRotation(0f, 4f, 0f, 0f, 0f, 0f));
        PartDefinition hand_r = forearm_r.addOrReplaceChild("hand_r", CubeListBuilder.create().texOffs(52, 82)
                .addBox(-1.5f, 0f, -1.5f, 3f, 2f, 3f),
                PartPose.offsetAndRotation(0f, 4f, 0f, 0f, 0f, 0f));
        PartDefinition manacle_r = forearm_r.addOrReplaceChild("manacle_r", CubeListBuilder.create().texOffs(38, 73)
                .addBox(-3f, 0f, -3f, 6f, 2f, 6f),
                PartPose.offsetAndRotation(0f, 1.5f, 0f, 0f, 0f, 0f));
        forearm_r.addOrReplaceChild("bell_r", CubeListBuilder.create().texOffs(64, 64)
                .addBox(-3f, 0f, -3f, 6f, 3f, 6f),
                PartPose.offsetAndRotation(0f, 1f, 0f, 0f, 0f, 0f));
        PartDefinition chain_r0 = manacle_r.addOrReplaceChild("chain_r0", CubeListBuilder.create()
                .texOffs(76, 82).addBox(-1.5f, 0f, -0.5f, 1f, 4f, 1f)
                .texOffs(76, 82).addBox(0.5f, 0f, -0.5f, 1f, 4f, 1f)
                .texOffs(116, 82).addBox(-1.5f, 0f, -0.5f, 3f, 1f, 1f)
                .texOffs(116, 82).addBox(-1.5f, 3f, -0.5f, 3f, 1f, 1f),
                PartPose.offsetAndRotation(0f, 2f, 0f, 0f, 0f, 0f));
        PartDefinition chain_r1 = chain_r0.addOrReplaceChild("chain_r1", CubeListBuilder.create()
                .texOffs(76, 82).addBox(-1.5f, 0f, -0.5f, 1f, 4f, 1f)
                .texOffs(76, 82).addBox(0.5f, 0f, -0.5f, 1f, 4f, 1f)
                .texOffs(116, 82).addBox(-1.5f, 0f, -0.5f, 3f, 1f, 1f)
                .texOffs(116, 82).addBox(-1.5f, 3f, -0.5f, 3f, 1f, 1f),
                PartPose.offsetAndRotation(0f, 3.4f, 0f, 0f, 90.0f * DEG, 0f));
        chain_r1.addOrReplaceChild("chain_r2", CubeListBuilder.create()
                .texOffs(76, 82).addBox(-1.5f, 0f, -0.5f, 1f, 4f, 1f)
                .texOffs(76, 82).addBox(0.5f, 0f, -0.5f, 1f, 4f, 1f)
                .texOffs(116, 82).addBox(-1.5f, 0f, -0.5f, 3f, 1f, 1f)
                .texOffs(116, 82).addBox(-1.5f, 3f, -0.5f, 3f, 1f, 1f),
                PartPose.offsetAndRotation(0f, 3.4f, 0f, 0f, 0f, 0f));
        // Knife, cleaver and staff all hang from the right hand's grip; variantMask gives them
        // different single bits, 0x1, 0x8 and 0x10, and the knife and cleaver are pitched -70 and
        // -80 degrees about X.
        hand_r.addOrReplaceChild("knife", CubeListBuilder.create()
                .texOffs(86, 82).addBox(-0.5f, -1f, -0.5f, 1f, 3f, 1f)
                .texOffs(108, 73).addBox(-0.5f, 2f, -1f, 1f, 6f, 2f),
                PartPose.offsetAndRotation(0f, 1.6f, -0.4f, -70.0f * DEG, 0f, 0f));
        hand_r.addOrReplaceChild("cleaver", CubeListBuilder.create()
                .texOffs(114, 73).addBox(-0.5f, -1f, -0.5f, 1f, 7f, 1f)
                .texOffs(40, 53).addBox(-0.5f, 1f, 0.5f, 1f, 6f, 5f),
                PartPose.offsetAndRotation(0f, 1.6f, 0f, -80.0f * DEG, 0f, 0f));
        // The staff's 36-unit shaft runs from 26 above its pivot to 10 below, topped by a 6x1x6
        // plate at y -27, a 5x3x5 block from -30 to -27 and four 1x3x1 prongs at the plate's
        // corners reaching y -33; with no rotation it lines up with the hand.
        hand_r.addOrReplaceChild("staff", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-0.5f, -26f, -0.5f, 1f, 36f, 1f)
                .texOffs(0, 82).addBox(-3f, -27f, -3f, 6f, 1f, 6f)
                .texOffs(62, 73).addBox(-2.5f, -30f, -2.5f, 5f, 3f, 5f)
                .texOffs(90, 82).addBox(-3f, -33f, -3f, 1f, 3f, 1f)
                .texOffs(90, 82).addBox(2f, -33f, -3f, 1f, 3f, 1f)
                .texOffs(90, 82).addBox(-3f, -33f, 2f, 1f, 3f, 1f)
                .texOffs(90, 82).addBox(2f, -33f, 2f, 1f, 3f, 1f),
                PartPose.offsetAndRotation(0f, 1.2f, 0f, 0f, 0f, 0f));

        // The 128 by 128 size is the texture space that texOffs addresses; each box unwraps into a
        // strip 2*(depth+width) wide and depth+height tall, so texOffs(116, 82) with a 3x1x1 box
        // uses u 116 to 124 and v 82 to 84, within bounds.
        return LayerDefinition.create(mesh, 128, 128);
    }

    /** Look a part up by its name; throws on anything not in this model. */
    public static ModelPart part(ModelPart root, String name) {
        // The root must be the baked root of this layer, not the waist node, because every path
        // begins with waist.
        ModelPart node = root;
        // Each step calls getChild on the current node; path throws for an unknown name before any
        // lookup, while a root lacking a step makes getChild throw instead. For chain_l2 this
        // walks eight levels.
        for (String step : path(name)) node = node.getChild(step);
        return node;
    }

    /**
     * Returns the chain of names from the root's child down to the named part inclusive, as a new
     * array on each call. The cases mirror the nesting in createBodyLayer, so renaming or moving a
     * part there needs the same change here; for example peak_tip lies under peak, not directly
     * under head.
     */
    private static String[] path(String name) {
        return switch (name) {
            case "waist" -> new String[] {"waist"};
            case "leg_l" -> new String[] {"waist", "leg_l"};
            case "leg_r" -> new String[] {"waist", "leg_r"};
            case "skirt_front" -> new String[] {"waist", "skirt_front"};
            case "skirt_back" -> new String[] {"waist", "skirt_back"};
            case "skirt_l" -> new String[] {"waist", "skirt_l"};
            case "skirt_r" -> new String[] {"waist", "skirt_r"};
            case "rope_knot" -> new String[] {"waist", "rope_knot"};
            case "vial" -> new String[] {"waist", "vial"};
            case "torso" -> new String[] {"waist", "torso"};
            case "mantle" -> new String[] {"waist", "torso", "mantle"};
            case "collar" -> new String[] {"waist", "torso", "collar"};
            case "stole" -> new String[] {"waist", "torso", "stole"};
            case "cape" -> new String[] {"waist", "torso", "cape"};
            case "head" -> new String[] {"waist", "torso", "head"};
            case "hood" -> new String[] {"waist", "torso", "head", "hood"};
            case "hood_tip" -> new String[] {"waist", "torso", "head", "hood_tip"};
            case "peak" -> new String[] {"waist", "torso", "head", "peak"};
            case "peak_tip" -> new String[] {"waist", "torso", "head", "peak", "peak_tip"};
            case "mask" -> new String[] {"waist", "torso", "head", "mask"};
            case "mitre" -> new String[] {"waist", "torso", "head", "mitre"};
            case "mitre_front" -> new String[] {"waist", "torso", "head", "mitre", "mitre_front"};
            case "mitre_back" -> new String[] {"waist", "torso", "head", "mitre", "mitre_back"};
            case "lappet_l" -> new String[] {"waist", "torso", "head", "mitre", "lappet_l"};
            case "lappet_r" -> new String[] {"waist", "torso", "head", "mitre", "lappet_r"};
            case "helm" -> new String[] {"waist", "torso", "head", "helm"};
            case "horn_l" -> new String[] {"waist", "torso", "head", "helm", "horn_l"};
            case "horn_l_tip" -> new String[] {"waist", "torso", "head", "helm", "horn_l", "horn_l_tip"};
            case "horn_r" -> new String[] {"waist", "torso", "head", "helm", "horn_r"};
            case "horn_r_tip" -> new String[] {"waist", "torso", "head", "helm", "horn_r", "horn_r_tip"};
            case "arm_l" -> new String[] {"waist", "torso", "arm_l"};
            case "forearm_l" -> new String[] {"waist", "torso", "arm_l", "forearm_l"};
            case "hand_l" -> new String[] {"waist", "torso", "arm_l", "forearm_l", "hand_l"};
            case "manacle_l" -> new String[] {"waist", "torso", "arm_l", "forearm_l", "manacle_l"};
            case "bell_l" -> new String[] {"waist", "torso", "arm_l", "forearm_l", "bell_l"};
            case "chain_l0" -> new String[] {"waist", "torso", "arm_l", "forearm_l", "manacle_l", "chain_l0"};
            case "chain_l1" -> new String[] {"waist", "torso", "arm_l", "forearm_l", "manacle_l", "chain_l0", "chain_l1"};
            case "chain_l2" -> new String[] {"waist", "torso", "arm_l", "forearm_l", "manacle_l", "chain_l0", "chain_l1", "chain_l2"};
            case "arm_r" -> new String[] {"waist", "torso", "arm_r"};
            case "forearm_r" -> new String[] {"waist", "torso", "arm_r", "forearm_r"};
            case "hand_r" -> new String[] {"waist", "torso", "arm_r", "forearm_r", "hand_r"};
            case "manacle_r" -> new String[] {"waist", "torso", "arm_r", "forearm_r", "manacle_r"};
            case "bell_r" -> new String[] {"waist", "torso", "arm_r", "forearm_r", "bell_r"};
            case "chain_r0" -> new String[] {"waist", "torso", "arm_r", "forearm_r", "manacle_r", "chain_r0"};
            case "chain_r1" -> new String[] {"waist", "torso", "arm_r", "forearm_r", "manacle_r", "chain_r0", "chain_r1"};
            case "chain_r2" -> new String[] {"waist", "torso", "arm_r", "forearm_r", "manacle_r", "chain_r0", "chain_r1", "chain_r2"};
            case "knife" -> new String[] {"waist", "torso", "arm_r", "forearm_r", "hand_r", "knife"};
            case "cleaver" -> new String[] {"waist", "torso", "arm_r", "forearm_r", "hand_r", "cleaver"};
            case "staff" -> new String[] {"waist", "torso", "arm_r", "forearm_r", "hand_r", "staff"};
            // Names outside the 49 cases fail with IllegalArgumentException; matching is exact and
            // case-sensitive, so "Head" or a name with a trailing space also fails.
            default -> throw new IllegalArgumentException("no part " + name);
        };
    }

    /**
     * Bitmask of the outfit variants a part belongs to; -1 for parts
     * not listed here.
     */
    public static int variantMask(String name) {
        // The five variant bits are 0x1, 0x2, 0x4, 0x8 and 0x10, and a part is in variant v when
        // its mask has v's bit set. The -1 of unlisted parts has every bit set in two's
        // complement, so a bitwise AND with any variant bit is nonzero for them.
        return switch (name) {
            case "rope_knot" -> 0x1;
            case "vial" -> 0x2;
            // 0x1F sets all five variant bits, so the mantle is in every variant.
            case "mantle" -> 0x1F;
            case "collar" -> 0x2;
            case "stole" -> 0x10;
            // 0x17 is 0x10 | 0x4 | 0x2 | 0x1, so cape and hood are in every variant except 0x8,
            // the bit the helm and horns carry.
            case "cape" -> 0x17;
            case "hood" -> 0x17;
            // 0x5 is 0x4 | 0x1, so the hood tip is in two of the hood's four variants.
            case "hood_tip" -> 0x5;
            case "peak" -> 0x2;
            case "peak_tip" -> 0x2;
            case "mask" -> 0x10;
            // The mitre group and its four children share 0x10, as the helm and its horns share
            // 0x8 and each manacle and its chain links share 0x4.
            case "mitre" -> 0x10;
            case "mitre_front" -> 0x10;
            case "mitre_back" -> 0x10;
            case "lappet_l" -> 0x10;
            case "lappet_r" -> 0x10;
            case "helm" -> 0x8;
            case "horn_l" -> 0x8;
            case "horn_l_tip" -> 0x8;
            case "horn_r" -> 0x8;
            case "horn_r_tip" -> 0x8;
            case "manacle_l" -> 0x4;
            case "bell_l" -> 0x2;
            case "chain_l0" -> 0x4;
            case "chain_l1" -> 0x4;
            case "chain_l2" -> 0x4;
            case "manacle_r" -> 0x4;
            case "bell_r" -> 0x2;
            case "chain_r0" -> 0x4;
            case "chain_r1" -> 0x4;
            case "chain_r2" -> 0x4;
            case "knife" -> 0x1;
            case "cleaver" -> 0x8;
            case "staff" -> 0x10;
            // Any name not listed, a misspelt one included, returns -1 here instead of throwing as
            // path does.
            default -> -1;
        };
    }

    /** Every part name, in hierarchy order. */
    public static final String[] PARTS = {"waist", "leg_l", "leg_r", "skirt_front", "skirt_back", "skirt_l", "skirt_r", "rope_knot", "vial", "torso", "mantle", "collar", "stole", "cape", "head", "hood", "hood_tip", "peak", "peak_tip", "mask", "mitre", "mitre_front", "mitre_back", "lappet_l", "lappet_r", "helm", "horn_l", "horn_l_tip", "horn_r", "horn_r_tip", "arm_l", "forearm_l", "hand_l", "manacle_l", "bell_l", "chain_l0", "chain_l1", "chain_l2", "arm_r", "forearm_r", "hand_r", "manacle_r", "bell_r", "chain_r0", "chain_r1", "chain_r2", "knife", "cleaver", "staff"};
}
