/*
 * Builds the bone tree for one creature model and later finds its bones by name. createBodyLayer
 * grows a tree of named parts under a single pelvis bone. Each part gets its textured boxes and a
 * pivot pose set relative to its parent, and the tree is packed into a layer with a 256 by 256
 * texture. part walks a baked copy of that tree from its root, following the chain of child names
 * that path gives for each bone. The two halves share no fields, but they must agree: every bone's
 * name and parent in createBodyLayer has to match its entry in path.
 */
package dev.jonas.arcanecodex.client;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

public final class TitheMesh {
    /**
     * Turns a count of degrees into radians, which PartPose rotations take; for example 14.0f *
     * DEG is about 0.244 rad. It is cast to float once, so every angle product stays float
     * arithmetic.
     */
    private static final float DEG = (float) (Math.PI / 180.0);

    /**
     * Throws on every call, so even reflective instantiation fails and the class only serves its
     * static methods.
     */
    private TitheMesh() { throw new AssertionError("generated"); }

    /**
     * Each child is added to the PartDefinition its parent's call returned, so a parent must be
     * created before its children. Offsets and rotations are measured from the parent's pivot, not
     * the model origin. Rotations compound down the chain: belly pitches 18° and chest adds 14°,
     * so the chest stands at 32° to the pelvis, since both turn only about x. Calling
     * addOrReplaceChild twice with one name on the same parent keeps only the later part.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // The only child of the root, so every other bone moves with it. Its box spans x -6..6, y
        // -3..3, z -4..4 around a pivot at y 4.
        PartDefinition pelvis = root.addOrReplaceChild("pelvis", CubeListBuilder.create()
                .texOffs(92, 26).addBox(-6.0f, -3.0f, -4.0f, 12.0f, 6.0f, 8.0f),
                PartPose.offsetAndRotation(0.0f, 4.0f, 0.0f, 0.0f, 0.0f, 0.0f));
        // The two loin flaps pivot at y 2 and z ±4.2. Their one-unit-thick boxes (z -0.5..0.5) are
        // therefore centred 0.2 beyond the pelvis faces at z ±4. They share one texture region and
        // differ only in pitch: -4° in front and 6° behind.
        pelvis.addOrReplaceChild("loin_front", CubeListBuilder.create()
                .texOffs(28, 44).addBox(-4.0f, 0.0f, -0.5f, 8.0f, 9.0f, 1.0f),
                PartPose.offsetAndRotation(0.0f, 2.0f, -4.2f, -4.0f * DEG, 0.0f, 0.0f));
        pelvis.addOrReplaceChild("loin_back", CubeListBuilder.create()
                .texOffs(28, 44).addBox(-4.0f, 0.0f, -0.5f, 8.0f, 9.0f, 1.0f),
                PartPose.offsetAndRotation(0.0f, 2.0f, 4.2f, 6.0f * DEG, 0.0f, 0.0f));
        // Legs pivot at x ±4.5 and y 2, one unit above the pelvis box's lower face at y 3. Each
        // left and right pair keeps the same box and texOffs, negates the x offset and negates the
        // z roll, here -6° on the left against 6° on the right.
        PartDefinition pelvis_leg_l = pelvis.addOrReplaceChild("leg_l", CubeListBuilder.create()
                .texOffs(132, 26).addBox(-2.5f, 0.0f, -3.0f, 5.0f, 8.0f, 6.0f),
                PartPose.offsetAndRotation(4.5f, 2.0f, 0.0f, -8.0f * DEG, 0.0f, -6.0f * DEG));
        // The shin offset of y 8 equals the leg box height (y 0..8), so the knee pivot sits
        // exactly at the leg's lower end. The foot below follows the same rule with the shin's 8
        // units.
        PartDefinition pelvis_leg_l_shin_l = pelvis_leg_l.addOrReplaceChild("shin_l", CubeListBuilder.create()
                .texOffs(194, 26).addBox(-2.0f, 0.0f, -2.5f, 4.0f, 8.0f, 5.0f),
                PartPose.offsetAndRotation(0.0f, 8.0f, 0.5f, 14.0f * DEG, 0.0f, 0.0f));
        // The foot roll is 6° here and -6° on the right foot, so the pair splays symmetrically.
        pelvis_leg_l_shin_l.addOrReplaceChild("foot_l", CubeListBuilder.create()
                .texOffs(110, 44).addBox(-3.0f, 0.0f, -4.5f, 6.0f, 2.0f, 7.0f),
                PartPose.offsetAndRotation(0.0f, 8.0f, 0.0f, -6.0f * DEG, 0.0f, 6.0f * DEG));
        PartDefinition pelvis_leg_r = pelvis.addOrReplaceChild("leg_r", CubeListBuilder.create()
                .texOffs(132, 26).addBox(-2.5f, 0.0f, -3.0f, 5.0f, 8.0f, 6.0f),
                PartPose.offsetAndRotation(-4.5f, 2.0f, 0.0f, -8.0f * DEG, 0.0f, 6.0f * DEG));
        PartDefinition pelvis_leg_r_shin_r = pelvis_leg_r.addOrReplaceChild("shin_r", CubeListBuilder.create()
                .texOffs(194, 26).addBox(-2.0f, 0.0f, -2.5f, 4.0f, 8.0f, 5.0f),
                PartPose.offsetAndRotation(0.0f, 8.0f, 0.5f, 14.0f * DEG, 0.0f, 0.0f));
        pelvis_leg_r_shin_r.addOrReplaceChild("foot_r", CubeListBuilder.create()
                .texOffs(110, 44).addBox(-3.0f, 0.0f, -4.5f, 6.0f, 2.0f, 7.0f),
                PartPose.offsetAndRotation(0.0f, 8.0f, 0.0f, -6.0f * DEG, 0.0f, -6.0f * DEG));
        // Belly pivots at y -3, the pelvis box's upper face, and its box grows from there up to y
        // -10.
        PartDefinition pelvis_belly = pelvis.addOrReplaceChild("belly", CubeListBuilder.create()
                .texOffs(86, 0).addBox(-6.5f, -10.0f, -4.5f, 13.0f, 10.0f, 9.0f),
                PartPose.offsetAndRotation(0.0f, -3.0f, 0.0f, 18.0f * DEG, 0.0f, 0.0f));
        // The chest pivot at y -9 overlaps the belly top at y -10 by one unit. A back slab (z
        // 0..6), two side pillars, a top bar and a bottom bar leave a hollow 10 wide and 6 tall (x
        // -5..5, y -9..-3). Only a 1-thick panel at z -0.5..0.5 sits inside that hollow. The heart
        // and ribs are placed against the hollow, so changing these bounds means moving them too.
        PartDefinition pelvis_belly_chest = pelvis_belly.addOrReplaceChild("chest", CubeListBuilder.create()
                .texOffs(130, 0).addBox(-9.0f, -12.0f, 0.0f, 18.0f, 12.0f, 6.0f)
                .texOffs(0, 26).addBox(5.0f, -12.0f, -6.0f, 4.0f, 12.0f, 6.0f)
                .texOffs(0, 26).addBox(-9.0f, -12.0f, -6.0f, 4.0f, 12.0f, 6.0f)
                .texOffs(78, 44).addBox(-5.0f, -12.0f, -6.0f, 10.0f, 3.0f, 6.0f)
                .texOffs(46, 44).addBox(-5.0f, -3.0f, -6.0f, 10.0f, 3.0f, 6.0f)
                .texOffs(196, 44).addBox(-5.0f, -9.0f, -0.5f, 10.0f, 6.0f, 1.0f),
                PartPose.offsetAndRotation(0.0f, -9.0f, 0.5f, 14.0f * DEG, 0.0f, 0.0f));
        // Centred at y -6, the middle of the hollow's y -9..-3, and at z -2.6. Its box therefore
        // covers z -4.6..-0.6 and stops just in front of the inner panel at z -0.5.
        pelvis_belly_chest.addOrReplaceChild("heart", CubeListBuilder.create()
                .texOffs(136, 44).addBox(-2.5f, -2.5f, -2.0f, 5.0f, 5.0f, 4.0f),
                PartPose.offsetAndRotation(0.0f, -6.0f, -2.6f, 0.0f, 0.0f, 0.0f));
        // The bars sit at y -8.5, -6.5 and -4.5. With the z -6.3 offset they cover z -6.8..-5.8,
        // across the hollow's open face at z -6. Each spans x -5..5, the hollow's width, and all
        // three reuse one texture region.
        pelvis_belly_chest.addOrReplaceChild("ribs", CubeListBuilder.create()
                .texOffs(82, 54).addBox(-5.0f, -8.5f, -0.5f, 10.0f, 1.0f, 1.0f)
                .texOffs(82, 54).addBox(-5.0f, -6.5f, -0.5f, 10.0f, 1.0f, 1.0f)
                .texOffs(82, 54).addBox(-5.0f, -4.5f, -0.5f, 10.0f, 1.0f, 1.0f),
                PartPose.offsetAndRotation(0.0f, 0.0f, -6.3f, 0.0f, 0.0f, 0.0f));
        // The drips hang downward from y -3, the hollow's lower edge. Drips on the forearms reuse
        // this same 1×6×1 box and texture region, each with its own pose.
        pelvis_belly_chest.addOrReplaceChild("drip_c0", CubeListBuilder.create()
                .texOffs(226, 44).addBox(-0.5f, 0.0f, -0.5f, 1.0f, 6.0f, 1.0f),
                PartPose.offsetAndRotation(-3.0f, -3.0f, -5.8f, 4.0f * DEG, 0.0f, 0.0f));
        pelvis_belly_chest.addOrReplaceChild("drip_c1", CubeListBuilder.create()
                .texOffs(226, 44).addBox(-0.5f, 0.0f, -0.5f, 1.0f, 6.0f, 1.0f),
                PartPose.offsetAndRotation(3.5f, -3.0f, -5.4f, -3.0f * DEG, 0.0f, 0.0f));
        // Shoulders pivot at x ±8.5, half a unit inside the chest sides at x ±9. Their 8-wide
        // boxes reach out to x ±12.5, and each carries a plate pivoting on its upper face at y -4.
        PartDefinition pelvis_belly_chest_shoulder_l = pelvis_belly_chest.addOrReplaceChild("shoulder_l", CubeListBuilder.create()
                .texOffs(178, 0).addBox(-4.0f, -4.0f, -5.0f, 8.0f, 8.0f, 10.0f),
                PartPose.offsetAndRotation(8.5f, -10.0f, 0.0f, 0.0f, 0.0f, -10.0f * DEG));
        pelvis_belly_chest_shoulder_l.addOrReplaceChild("plate_l", CubeListBuilder.create()
                .texOffs(154, 26).addBox(-4.5f, -2.0f, -5.5f, 9.0f, 2.0f, 11.0f),
                PartPose.offsetAndRotation(0.0f, -4.0f, 0.0f, 0.0f, 0.0f, 12.0f * DEG));
        PartDefinition pelvis_belly_chest_shoulder_r = pelvis_belly_chest.addOrReplaceChild("shoulder_r", CubeListBuilder.create()
                .texOffs(178, 0).addBox(-4.0f, -4.0f, -5.0f, 8.0f, 8.0f, 10.0f),
                PartPose.offsetAndRotation(-8.5f, -10.0f, 0.0f, 0.0f, 0.0f, 10.0f * DEG));
        // The right plate has its own tilt of 6° pitch and -14° roll rather than the negated left
        // roll of 12°, so it must be edited separately.
        pelvis_belly_chest_shoulder_r.addOrReplaceChild("plate_r", CubeListBuilder.create()
                .texOffs(154, 26).addBox(-4.5f, -2.0f, -5.5f, 9.0f, 2.0f, 11.0f),
                PartPose.offsetAndRotation(0.0f, -4.0f, 0.0f, 6.0f * DEG, 0.0f, -14.0f * DEG));
        // This skull hangs directly off the chest, above its top face at y -12.
        pelvis_belly_chest.addOrReplaceChild("skull_a", CubeListBuilder.create()
                .texOffs(172, 44).addBox(-2.0f, -2.0f, -2.0f, 4.0f, 4.0f, 4.0f),
                PartPose.offsetAndRotation(-5.0f, -12.5f, 3.0f, -20.0f * DEG, 30.0f * DEG, 10.0f * DEG));
        // This skull is parented to the left shoulder, not the chest, so it follows that
        // shoulder's roll, and its path entry runs through shoulder_l.
        pelvis_belly_chest_shoulder_l.addOrReplaceChild("skull_b", CubeListBuilder.create()
                .texOffs(172, 44).addBox(-2.0f, -2.0f, -2.0f, 4.0f, 4.0f, 4.0f),
                PartPose.offsetAndRotation(1.0f, 1.0f, 5.0f, 10.0f * DEG, -40.0f * DEG, 0.0f));
        // Each spine is a 2×6×2 box growing up from its pivot (y -6..0), set at z 5.5 on the back
        // slab with its own pitch and roll. The tip offset of y -6 starts each tip at its spine's
        // upper end.
        PartDefinition pelvis_belly_chest_spine_0 = pelvis_belly_chest.addOrReplaceChild("spine_0", CubeListBuilder.create()
                .texOffs(188, 44).addBox(-1.0f, -6.0f, -1.0f, 2.0f, 6.0f, 2.0f),
                PartPose.offsetAndRotation(-6.0f, -10.0f, 5.5f, -55.0f * DEG, 0.0f, -25.0f * DEG));
        // Every tip shares this pose: a further -10° of pitch on top of its spine.
        pelvis_belly_chest_spine_0.addOrReplaceChild("spine_0_tip", CubeListBuilder.create()
                .texOffs(234, 44).addBox(-0.5f, -4.0f, -0.5f, 1.0f, 4.0f, 1.0f),
                PartPose.offsetAndRotation(0.0f, -6.0f, 0.0f, -10.0f * DEG, 0.0f, 0.0f));
        PartDefinition pelvis_belly_chest_spine_1 = pelvis_belly_chest.addOrReplaceChild("spine_1", CubeListBuilder.create()
                .texOffs(188, 44).addBox(-1.0f, -6.0f, -1.0f, 2.0f, 6.0f, 2.0f),
                PartPose.offsetAndRotation(-1.0f, -12.0f, 5.5f, -40.0f * DEG, 0.0f, 5.0f * DEG));
        pelvis_belly_chest_spine_1.addOrReplaceChild("spine_1_tip", CubeListBuilder.create()
                .texOffs(234, 44).addBox(-0.5f, -4.0f, -0.5f, 1.0f, 4.0f, 1.0f),
                PartPose.offsetAndRotation(0.0f, -6.0f, 0.0f, -10.0f * DEG, 0.0f, 0.0f));
        PartDefinition pelvis_belly_chest_spine_2 = pelvis_belly_chest.addOrReplaceChild("spine_2", CubeListBuilder.create()
                .texOffs(188, 44).addBox(-1.0f, -6.0f, -1.0f, 2.0f, 6.0f, 2.0f),
                PartPose.offsetAndRotation(5.0f, -9.0f, 5.5f, -62.0f * DEG, 0.0f, 30.0f * DEG));
        pelvis_belly_chest_spine_2.addOrReplaceChild("spine_2_tip", CubeListBuilder.create()
                .texOffs(234, 44).addBox(-0.5f, -4.0f, -0.5f, 1.0f, 4.0f, 1.0f),
                PartPose.offsetAndRotation(0.0f, -6.0f, 0.0f, -10.0f * DEG, 0.0f, 0.0f));
        PartDefinition pelvis_belly_chest_spine_3 = pelvis_belly_chest.addOrReplaceChild("spine_3", CubeListBuilder.create()
                .texOffs(188, 44).addBox(-1.0f, -6.0f, -1.0f, 2.0f, 6.0f, 2.0f),
                PartPose.offsetAndRotation(0.0f, -4.0f, 5.5f, -80.0f * DEG, 0.0f, -8.0f * DEG));
        pelvis_belly_chest_spine_3.addOrReplaceChild("spine_3_tip", CubeListBuilder.create()
                .texOffs(234, 44).addBox(-0.5f, -4.0f, -0.5f, 1.0f, 4.0f, 1.0f),
                PartPose.offsetAndRotation(0.0f, -6.0f, 0.0f, -10.0f * DEG, 0.0f, 0.0f));
        // The head pivot at y -12.5 is half a unit above the chest top at y -12 and 4.5 forward.
        // Its box spans y -6..1 and z -7..1.
        PartDefinition pelvis_belly_chest_head = pelvis_belly_chest.addOrReplaceChild("head", CubeListBuilder.create()
                .texOffs(60, 26).addBox(-4.0f, -6.0f, -7.0f, 8.0f, 7.0f, 8.0f),
                PartPose.offsetAndRotation(0.0f, -12.5f, -4.5f, -8.0f * DEG, 0.0f, 0.0f));
        // The jaw pivots at y 0.5, inside the head box's lowest unit, so the jaw box (y 0..3
        // locally) overlaps the head by half a unit.
        pelvis_belly_chest_head.addOrReplaceChild("jaw", CubeListBuilder.create()
                .texOffs(0, 44).addBox(-3.5f, 0.0f, -6.5f, 7.0f, 3.0f, 7.0f),
                PartPose.offsetAndRotation(0.0f, 0.5f, -1.0f, 0.0f, 0.0f, 0.0f));
        // The shards stand on the head's upper face at y -6 and grow 5 units up. Across x -2.5,
        // 0.5 and 3 their rolls fan from -22° through 4° to 28°.
        pelvis_belly_chest_head.addOrReplaceChild("shard_0", CubeListBuilder.create()
                .texOffs(230, 44).addBox(-0.5f, -5.0f, -0.5f, 1.0f, 5.0f, 1.0f),
                PartPose.offsetAndRotation(-2.5f, -6.0f, -3.0f, -20.0f * DEG, 0.0f, -22.0f * DEG));
        pelvis_belly_chest_head.addOrReplaceChild("shard_1", CubeListBuilder.create()
                .texOffs(230, 44).addBox(-0.5f, -5.0f, -0.5f, 1.0f, 5.0f, 1.0f),
                PartPose.offsetAndRotation(0.5f, -6.5f, -4.0f, -8.0f * DEG, 0.0f, 4.0f * DEG));
        pelvis_belly_chest_head.addOrReplaceChild("shard_2", CubeListBuilder.create()
                .texOffs(230, 44).addBox(-0.5f, -5.0f, -0.5f, 1.0f, 5.0f, 1.0f),
                PartPose.offsetAndRotation(3.0f, -6.0f, -2.5f, -26.0f * DEG, 0.0f, 28.0f * DEG));
        // Arms pivot at x ±12, within the shoulders' reach of ±12.5, at y -8. The arm box runs y
        // -1..11, so the forearm's offset of 11 puts the elbow at its lower end. The hand's offset
        // of 13 matches the forearm's 13-unit height.
        PartDefinition pelvis_belly_chest_arm_l = pelvis_belly_chest.addOrReplaceChild("arm_l", CubeListBuilder.create()
                .texOffs(214, 0).addBox(-3.0f, -1.0f, -3.0f, 6.0f, 12.0f, 6.0f),
                PartPose.offsetAndRotation(12.0f, -8.0f, -1.0f, -10.0f * DEG, 0.0f, -12.0f * DEG));
        PartDefinition pelvis_belly_chest_arm_l_forearm_l = pelvis_belly_chest_arm_l.addOrReplaceChild("forearm_l", CubeListBuilder.create()
                .texOffs(58, 0).addBox(-3.5f, 0.0f, -3.5f, 7.0f, 13.0f, 7.0f),
                PartPose.offsetAndRotation(0.0f, 11.0f, 0.0f, -18.0f * DEG, 0.0f, 0.0f));
        PartDefinition pelvis_belly_chest_arm_l_forearm_l_hand_l = pelvis_belly_chest_arm_l_forearm_l.addOrReplaceChild("hand_l", CubeListBuilder.create()
                .texOffs(212, 26).addBox(-4.0f, 0.0f, -4.0f, 8.0f, 4.0f, 8.0f),
                PartPose.offsetAndRotation(0.0f, 13.0f, 0.0f, 0.0f, 0.0f, 0.0f));
        // The blade pivots at y 3, one unit above the hand's lower face at y 4, and extends 20
        // units at -38° pitch. The right blade uses exactly the same pose.
        pelvis_belly_chest_arm_l_forearm_l_hand_l.addOrReplaceChild("blade_l", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-1.0f, 0.0f, -3.0f, 2.0f, 20.0f, 6.0f),
                PartPose.offsetAndRotation(0.0f, 3.0f, -1.0f, -38.0f * DEG, 0.0f, 0.0f));
        // The forearm drips sit just outside opposite faces: z 3.6 and -3.6 against the forearm's
        // ±3.5 sides, at y 10 and 12. The right forearm negates their x offsets but keeps z and
        // pitch.
        pelvis_belly_chest_arm_l_forearm_l.addOrReplaceChild("drip_l0", CubeListBuilder.create()
                .texOffs(226, 44).addBox(-0.5f, 0.0f, -0.5f, 1.0f, 6.0f, 1.0f),
                PartPose.offsetAndRotation(-2.0f, 10.0f, 3.6f, 8.0f * DEG, 0.0f, 0.0f));
        pelvis_belly_chest_arm_l_forearm_l.addOrReplaceChild("drip_l1", CubeListBuilder.create()
                .texOffs(226, 44).addBox(-0.5f, 0.0f, -0.5f, 1.0f, 6.0f, 1.0f),
                PartPose.offsetAndRotation(2.5f, 12.0f, -3.6f, -6.0f * DEG, 0.0f, 0.0f));
        // The claws lie along x -2.5, 0 and 2.5 at the hand's front edge z -3, each pitched 28°.
        // Because they are symmetric about x 0, the right hand repeats these offsets unchanged.
        pelvis_belly_chest_arm_l_forearm_l_hand_l.addOrReplaceChild("claw_l0", CubeListBuilder.create()
                .texOffs(218, 44).addBox(-1.0f, 0.0f, -1.0f, 2.0f, 5.0f, 2.0f),
                PartPose.offsetAndRotation(-2.5f, 3.5f, -3.0f, 28.0f * DEG, 0.0f, 0.0f));
        pelvis_belly_chest_arm_l_forearm_l_hand_l.addOrReplaceChild("claw_l1", CubeListBuilder.create()
                .texOffs(218, 44).addBox(-1.0f, 0.0f, -1.0f, 2.0f, 5.0f, 2.0f),
                PartPose.offsetAndRotation(0.0f, 3.5f, -3.0f, 28.0f * DEG, 0.0f, 0.0f));
        pelvis_belly_chest_arm_l_forearm_l_hand_l.addOrReplaceChild("claw_l2", CubeListBuilder.create()
                .texOffs(218, 44).addBox(-1.0f, 0.0f, -1.0f, 2.0f, 5.0f, 2.0f),
                PartPose.offsetAndRotation(2.5f, 3.5f, -3.0f, 28.0f * DEG, 0.0f, 0.0f));
        // The right arm negates the left's x offset and its roll, 12° against -12°. The forearm,
        // hand, blade and claws beneath it repeat the left poses.
        PartDefinition pelvis_belly_chest_arm_r = pelvis_belly_chest.addOrReplaceChild("arm_r", CubeListBuilder.create()
                .texOffs(214, 0).addBox(-3.0f, -1.0f, -3.0f, 6.0f, 12.0f, 6.0f),
                PartPose.offsetAndRotation(-12.0f, -8.0f, -1.0f, -10.0f * DEG, 0.0f, 12.0f * DEG));
        PartDefinition pelvis_belly_chest_arm_r_forearm_r = pelvis_belly_chest_arm_r.addOrReplaceChild("forearm_r", CubeListBuilder.create()
                .texOffs(58, 0).addBox(-3.5f, 0.0f, -3.5f, 7.0f, 13.0f, 7.0f),
                PartPose.offsetAndRotation(0.0f, 11.0f, 0.0f, -18.0f * DEG, 0.0f, 0.0f));
        PartDefinition pelvis_belly_chest_arm_r_forearm_r_hand_r = pelvis_belly_chest_arm_r_forearm_r.addOrReplaceChild("hand_r", CubeListBuilder.create()
                .texOffs(212, 26).addBox(-4.0f, 0.0f, -4.0f, 8.0f, 4.0f, 8.0f),
                PartPose.offsetAndRotation(0.0f, 13.0f, 0.0f, 0.0f, 0.0f, 0.0f));
        pelvis_belly_chest_arm_r_forearm_r_hand_r.addOrReplaceChild("blade_r", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-1.0f, 0.0f, -3.0f, 2.0f, 20.0f, 6.0f),
                PartPose.offsetAndRotation(0.0f, 3.0f, -1.0f, -38.0f * DEG, 0.0f, 0.0f));
        pelvis_belly_chest_arm_r_forearm_r.addOrReplaceChild("drip_r0", CubeListBuilder.create()
                .texOffs(226, 44).addBox(-0.5f, 0.0f, -0.5f, 1.0f, 6.0f, 1.0f),
                PartPose.offsetAndRotation(2.0f, 10.0f, 3.6f, 8.0f * DEG, 0.0f, 0.0f));
        pelvis_belly_chest_arm_r_forearm_r.addOrReplaceChild("drip_r1", CubeListBuilder.create()
                .texOffs(226, 44).addBox(-0.5f, 0.0f, -0.5f, 1.0f, 6.0f, 1.0f),
                PartPose.offsetAndRotation(-2.5f, 12.0f, -3.6f, -6.0f * DEG, 0.0f, 0.0f));
        pelvis_belly_chest_arm_r_forearm_r_hand_r.addOrReplaceChild("claw_r0", CubeListBuilder.create()
                .texOffs(218, 44).addBox(-1.0f, 0.0f, -1.0f, 2.0f, 5.0f, 2.0f),
                PartPose.offsetAndRotation(-2.5f, 3.5f, -3.0f, 28.0f * DEG, 0.0f, 0.0f));
        pelvis_belly_chest_arm_r_forearm_r_hand_r.addOrReplaceChild("claw_r1", CubeListBuilder.create()
                .texOffs(218, 44).addBox(-1.0f, 0.0f, -1.0f, 2.0f, 5.0f, 2.0f),
                PartPose.offsetAndRotation(0.0f, 3.5f, -3.0f, 28.0f * DEG, 0.0f, 0.0f));
        pelvis_belly_chest_arm_r_forearm_r_hand_r.addOrReplaceChild("claw_r2", CubeListBuilder.create()
                .texOffs(218, 44).addBox(-1.0f, 0.0f, -1.0f, 2.0f, 5.0f, 2.0f),
                PartPose.offsetAndRotation(2.5f, 3.5f, -3.0f, 28.0f * DEG, 0.0f, 0.0f));
        // Wing roots sit at x ±4.5, y -9.5, z 5.2 on the back slab with no rotation, so they are
        // fixed mounts for the wings' own poses.
        PartDefinition pelvis_belly_chest_wing_root_l = pelvis_belly_chest.addOrReplaceChild("wing_root_l", CubeListBuilder.create()
                .texOffs(154, 44).addBox(-2.5f, -2.5f, -1.0f, 5.0f, 5.0f, 4.0f),
                PartPose.offsetAndRotation(4.5f, -9.5f, 5.2f, 0.0f, 0.0f, 0.0f));
        // The left wing's boxes grow along +x from the pivot: a 17-long bar (y -1..1) with a
        // 15-tall membrane hanging under it from y 1.
        PartDefinition pelvis_belly_chest_wing_root_l_wing_l = pelvis_belly_chest_wing_root_l.addOrReplaceChild("wing_l", CubeListBuilder.create()
                .texOffs(44, 54).addBox(0.0f, -1.0f, -1.0f, 17.0f, 2.0f, 2.0f)
                .texOffs(20, 26).addBox(0.0f, 1.0f, -0.5f, 17.0f, 15.0f, 1.0f),
                PartPose.offsetAndRotation(2.0f, -1.0f, 1.6f, 8.0f * DEG, -22.0f * DEG, -34.0f * DEG));
        // The forewing pivots at x 16.5, half a unit short of the bar's end at 17, so the joint
        // overlaps slightly. It rolls 58° and carries a 20-long bar with a 23-tall membrane.
        PartDefinition pelvis_belly_chest_wing_root_l_wing_l_wing_fore_l = pelvis_belly_chest_wing_root_l_wing_l.addOrReplaceChild("wing_fore_l", CubeListBuilder.create()
                .texOffs(0, 54).addBox(0.0f, -1.0f, -1.0f, 20.0f, 2.0f, 2.0f)
                .texOffs(16, 0).addBox(0.0f, 1.0f, -0.5f, 20.0f, 23.0f, 1.0f),
                PartPose.offsetAndRotation(16.5f, 0.0f, 0.0f, 0.0f, -12.0f * DEG, 58.0f * DEG));
        // The three claws hang 15 units from y 0.5 at x 7, 13.5 and 19 along the forewing bar.
        // They roll -8°, 6° and 22° so they spread apart; the right claws negate both x and roll.
        pelvis_belly_chest_wing_root_l_wing_l_wing_fore_l.addOrReplaceChild("wing_claw_l0", CubeListBuilder.create()
                .texOffs(56, 26).addBox(-0.5f, 0.0f, -0.5f, 1.0f, 15.0f, 1.0f),
                PartPose.offsetAndRotation(7.0f, 0.5f, 0.0f, 0.0f, 0.0f, -8.0f * DEG));
        pelvis_belly_chest_wing_root_l_wing_l_wing_fore_l.addOrReplaceChild("wing_claw_l1", CubeListBuilder.create()
                .texOffs(56, 26).addBox(-0.5f, 0.0f, -0.5f, 1.0f, 15.0f, 1.0f),
                PartPose.offsetAndRotation(13.5f, 0.5f, 0.0f, 0.0f, 0.0f, 6.0f * DEG));
        pelvis_belly_chest_wing_root_l_wing_l_wing_fore_l.addOrReplaceChild("wing_claw_l2", CubeListBuilder.create()
                .texOffs(56, 26).addBox(-0.5f, 0.0f, -0.5f, 1.0f, 15.0f, 1.0f),
                PartPose.offsetAndRotation(19.0f, 0.5f, 0.0f, 0.0f, 0.0f, 22.0f * DEG));
        PartDefinition pelvis_belly_chest_wing_root_r = pelvis_belly_chest.addOrReplaceChild("wing_root_r", CubeListBuilder.create()
                .texOffs(154, 44).addBox(-2.5f, -2.5f, -1.0f, 5.0f, 5.0f, 4.0f),
                PartPose.offsetAndRotation(-4.5f, -9.5f, 5.2f, 0.0f, 0.0f, 0.0f));
        // The right side starts its boxes at x -17 and -20, so they extend along -x, and it
        // negates the y and z rotations. No mirror() call is made, so the right wing shows the
        // left's texture regions unflipped.
        PartDefinition pelvis_belly_chest_wing_root_r_wing_r = pelvis_belly_chest_wing_root_r.addOrReplaceChild("wing_r", CubeListBuilder.create()
                .texOffs(44, 54).addBox(-17.0f, -1.0f, -1.0f, 17.0f, 2.0f, 2.0f)
                .texOffs(20, 26).addBox(-17.0f, 1.0f, -0.5f, 17.0f, 15.0f, 1.0f),
                PartPose.offsetAndRotation(-2.0f, -1.0f, 1.6f, 8.0f * DEG, 22.0f * DEG, 34.0f * DEG));
        PartDefinition pelvis_belly_chest_wing_root_r_wing_r_wing_fore_r = pelvis_belly_chest_wing_root_r_wing_r.addOrReplaceChild("wing_fore_r", CubeListBuilder.create()
                .texOffs(0, 54).addBox(-20.0f, -1.0f, -1.0f, 20.0f, 2.0f, 2.0f)
                .texOffs(16, 0).addBox(-20.0f, 1.0f, -0.5f, 20.0f, 23.0f, 1.0f),
                PartPose.offsetAndRotation(-16.5f, 0.0f, 0.0f, 0.0f, 12.0f * DEG, -58.0f * DEG));
        pelvis_belly_chest_wing_root_r_wing_r_wing_fore_r.addOrReplaceChild("wing_claw_r0", CubeListBuilder.create()
                .texOffs(56, 26).addBox(-0.5f, 0.0f, -0.5f, 1.0f, 15.0f, 1.0f),
                PartPose.offsetAndRotation(-7.0f, 0.5f, 0.0f, 0.0f, 0.0f, 8.0f * DEG));
        pelvis_belly_chest_wing_root_r_wing_r_wing_fore_r.addOrReplaceChild("wing_claw_r1", CubeListBuilder.create()
                .texOffs(56, 26).addBox(-0.5f, 0.0f, -0.5f, 1.0f, 15.0f, 1.0f),
                PartPose.offsetAndRotation(-13.5f, 0.5f, 0.0f, 0.0f, 0.0f, -6.0f * DEG));
        pelvis_belly_chest_wing_root_r_wing_r_wing_fore_r.addOrReplaceChild("wing_claw_r2", CubeListBuilder.create()
                .texOffs(56, 26).addBox(-0.5f, 0.0f, -0.5f, 1.0f, 15.0f, 1.0f),
                PartPose.offsetAndRotation(-19.0f, 0.5f, 0.0f, 0.0f, 0.0f, -22.0f * DEG));
        // A w×h×d box at texOffs (u, v) takes 2(d+w) columns and d+h rows of the atlas. The
        // regions are packed in rows starting at v 0, 26, 44 and 54, each beginning where the
        // previous one ends. On row 0, for example, the 7×13×7 forearm at u 58 takes 28 columns
        // and ends at 86, where the belly begins. The belly's 2(9+13)=44 columns end at 130, where
        // the chest begins. Enlarging a box without shifting the texOffs after it makes regions
        // overlap.
        return LayerDefinition.create(mesh, 256, 256);
    }

    // Looks up a bone by name, walking its chain of child names down from the root.
    public static ModelPart part(ModelPart root, String name) {
        // The root must be the part baked from this layer's root, the one whose direct child is
        // "pelvis".
        ModelPart node = root;
        // path resolves the whole chain before any lookup, so an unknown name throws
        // IllegalArgumentException before the model is touched. A null name throws
        // NullPointerException from the String switch. Each step descends one level through
        // getChild, so every call costs one switch plus one lookup per level.
        for (String step : path(name)) {
            node = node.getChild(step);
        }
        return node;
    }

    /**
     * Maps a bone name to its child names from the root down to and including the bone. For
     * example, "claw_l1" gives seven steps: pelvis, belly, chest, arm_l, forearm_l, hand_l,
     * claw_l1. Each bone added in createBodyLayer has one case here, and adding or reparenting a
     * bone there needs the matching change here.
     */
    private static String[] path(String name) {
        // Cases match by String equality, and each returns a newly built array, so callers never
        // share or alter one path.
        return switch (name) {
            case "pelvis" -> new String[]{"pelvis"};
            case "loin_front" -> new String[]{"pelvis", "loin_front"};
            case "loin_back" -> new String[]{"pelvis", "loin_back"};
            case "leg_l" -> new String[]{"pelvis", "leg_l"};
            case "shin_l" -> new String[]{"pelvis", "leg_l", "shin_l"};
            case "foot_l" -> new String[]{"pelvis", "leg_l", "shin_l", "foot_l"};
            case "leg_r" -> new String[]{"pelvis", "leg_r"};
            case "shin_r" -> new String[]{"pelvis", "leg_r", "shin_r"};
            case "foot_r" -> new String[]{"pelvis", "leg_r", "shin_r", "foot_r"};
            case "belly" -> new String[]{"pelvis", "belly"};
            case "chest" -> new String[]{"pelvis", "belly", "chest"};
            case "heart" -> new String[]{"pelvis", "belly", "chest", "heart"};
            case "ribs" -> new String[]{"pelvis", "belly", "chest", "ribs"};
            case "drip_c0" -> new String[]{"pelvis", "belly", "chest", "drip_c0"};
            case "drip_c1" -> new String[]{"pelvis", "belly", "chest", "drip_c1"};
            case "shoulder_l" -> new String[]{"pelvis", "belly", "chest", "shoulder_l"};
            case "plate_l" -> new String[]{"pelvis", "belly", "chest", "shoulder_l", "plate_l"};
            case "shoulder_r" -> new String[]{"pelvis", "belly", "chest", "shoulder_r"};
            case "plate_r" -> new String[]{"pelvis", "belly", "chest", "shoulder_r", "plate_r"};
            case "skull_a" -> new String[]{"pelvis", "belly", "chest", "skull_a"};
            // Runs through shoulder_l, unlike skull_a, because this skull was attached to the left
            // shoulder.
            case "skull_b" -> new String[]{"pelvis", "belly", "chest", "shoulder_l", "skull_b"};
            case "spine_0" -> new String[]{"pelvis", "belly", "chest", "spine_0"};
            case "spine_0_tip" -> new String[]{"pelvis", "belly", "chest", "spine_0", "spine_0_tip"};
            case "spine_1" -> new String[]{"pelvis", "belly", "chest", "spine_1"};
            case "spine_1_tip" -> new String[]{"pelvis", "belly", "chest", "spine_1", "spine_1_tip"};
            case "spine_2" -> new String[]{"pelvis", "belly", "chest", "spine_2"};
            case "spine_2_tip" -> new String[]{"pelvis", "belly", "chest", "spine_2", "spine_2_tip"};
            case "spine_3" -> new String[]{"pelvis", "belly", "chest", "spine_3"};
            case "spine_3_tip" -> new String[]{"pelvis", "belly", "chest", "spine_3", "spine_3_tip"};
            case "head" -> new String[]{"pelvis", "belly", "chest", "head"};
            case "jaw" -> new String[]{"pelvis", "belly", "chest", "head", "jaw"};
            case "shard_0" -> new String[]{"pelvis", "belly", "chest", "head", "shard_0"};
            case "shard_1" -> new String[]{"pelvis", "belly", "chest", "head", "shard_1"};
            case "shard_2" -> new String[]{"pelvis", "belly", "chest", "head", "shard_2"};
            case "arm_l" -> new String[]{"pelvis", "belly", "chest", "arm_l"};
            case "forearm_l" -> new String[]{"pelvis", "belly", "chest", "arm_l", "forearm_l"};
            case "hand_l" -> new String[]{"pelvis", "belly", "chest", "arm_l", "forearm_l", "hand_l"};
            case "blade_l" -> new String[]{"pelvis", "belly", "chest", "arm_l", "forearm_l", "hand_l", "blade_l"};
            case "drip_l0" -> new String[]{"pelvis", "belly", "chest", "arm_l", "forearm_l", "drip_l0"};
            case "drip_l1" -> new String[]{"pelvis", "belly", "chest", "arm_l", "forearm_l", "drip_l1"};
            case "claw_l0" -> new String[]{"pelvis", "belly", "chest", "arm_l", "forearm_l", "hand_l", "claw_l0"};
            case "claw_l1" -> new String[]{"pelvis", "belly", "chest", "arm_l", "forearm_l", "hand_l", "claw_l1"};
            case "claw_l2" -> new String[]{"pelvis", "belly", "chest", "arm_l", "forearm_l", "hand_l", "claw_l2"};
            case "arm_r" -> new String[]{"pelvis", "belly", "chest", "arm_r"};
            case "forearm_r" -> new String[]{"pelvis", "belly", "chest", "arm_r", "forearm_r"};
            case "hand_r" -> new String[]{"pelvis", "belly", "chest", "arm_r", "forearm_r", "hand_r"};
            case "blade_r" -> new String[]{"pelvis", "belly", "chest", "arm_r", "forearm_r", "hand_r", "blade_r"};
            case "drip_r0" -> new String[]{"pelvis", "belly", "chest", "arm_r", "forearm_r", "drip_r0"};
            case "drip_r1" -> new String[]{"pelvis", "belly", "chest", "arm_r", "forearm_r", "drip_r1"};
            case "claw_r0" -> new String[]{"pelvis", "belly", "chest", "arm_r", "forearm_r", "hand_r", "claw_r0"};
            case "claw_r1" -> new String[]{"pelvis", "belly", "chest", "arm_r", "forearm_r", "hand_r", "claw_r1"};
            case "claw_r2" -> new String[]{"pelvis", "belly", "chest", "arm_r", "forearm_r", "hand_r", "claw_r2"};
            case "wing_root_l" -> new String[]{"pelvis", "belly", "chest", "wing_root_l"};
            case "wing_l" -> new String[]{"pelvis", "belly", "chest", "wing_root_l", "wing_l"};
            case "wing_fore_l" -> new String[]{"pelvis", "belly", "chest", "wing_root_l", "wing_l", "wing_fore_l"};
            case "wing_claw_l0" -> new String[]{"pelvis", "belly", "chest", "wing_root_l", "wing_l", "wing_fore_l", "wing_claw_l0"};
            case "wing_claw_l1" -> new String[]{"pelvis", "belly", "chest", "wing_root_l", "wing_l", "wing_fore_l", "wing_claw_l1"};
            case "wing_claw_l2" -> new String[]{"pelvis", "belly", "chest", "wing_root_l", "wing_l", "wing_fore_l", "wing_claw_l2"};
            case "wing_root_r" -> new String[]{"pelvis", "belly", "chest", "wing_root_r"};
            case "wing_r" -> new String[]{"pelvis", "belly", "chest", "wing_root_r", "wing_r"};
            case "wing_fore_r" -> new String[]{"pelvis", "belly", "chest", "wing_root_r", "wing_r", "wing_fore_r"};
            case "wing_claw_r0" -> new String[]{"pelvis", "belly", "chest", "wing_root_r", "wing_r", "wing_fore_r", "wing_claw_r0"};
            case "wing_claw_r1" -> new String[]{"pelvis", "belly", "chest", "wing_root_r", "wing_r", "wing_fore_r", "wing_claw_r1"};
            case "wing_claw_r2" -> new String[]{"pelvis", "belly", "chest", "wing_root_r", "wing_r", "wing_fore_r", "wing_claw_r2"};
            // Any name without a case lands here, including a bone name spelled differently from
            // its createBodyLayer name; the message carries the requested name.
            default -> throw new IllegalArgumentException("no part " + name);
        };
    }

}
