/*
 * Builds the abomination's part tree once as a layer definition and resolves part names back to
 * the baked parts. createBodyLayer hangs every part under a single body node, some nested several
 * levels deep, and part walks a baked root down the fixed child path that path returns for a name.
 * The two must agree: each name in path has to name a child created under the same parents in
 * createBodyLayer, or the lookup fails when the model is built.
 */
package dev.jonas.arcanecodex.client;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Static mesh for the Flesh Abomination. The parent hierarchy below is the
 * one {@link AbominationModel} looks its parts up in; rest poses are
 * encoded directly in the part offsets and rotations.
 */
public final class AbominationMesh {

	/**
	 * Degrees-to-radians factor, since PartPose takes radians; 35 * DEG is about 0.611.
	 */
	private static final float DEG = (float) (Math.PI / 180.0);

	/**
	 * The class holds only static members, and the constructor throws so no instance can be made,
	 * even through reflection.
	 */
	private AbominationMesh() {
		throw new AssertionError("generated");
	}

	/**
	 * Offsets are in model pixels relative to the parent's pivot, and boxes are laid out on a 128
	 * by 128 texture. A box of width w, height h and depth d takes a 2(d + w) by (d + h) strip
	 * from its texOffs corner. So the body's 18 x 14 x 16 box covers u 0 to 68, and the hump
	 * starts at u 68; the hump's 14 x 9 x 12 strip ends at u 120, inside the 128 width.
	 */
	public static LayerDefinition createBodyLayer() {
		MeshDefinition mesh = new MeshDefinition();
		PartDefinition root = mesh.getRoot();

		// The body pivot sits 17 pixels down. The legs hang from one pixel above it and are 8
		// long, so their bottoms reach about y 24, the ground line of a living-entity model.
		PartDefinition body = root.addOrReplaceChild("body", CubeListBuilder.create().texOffs(0, 0).addBox(-9.0F, -13.0F, -8.0F, 18.0F, 14.0F, 16.0F), PartPose.offsetAndRotation(0.0F, 17.0F, 0.0F, 0.0F, 0.0F, 0.0F));
		// Each child is posed in its parent's frame, so the hump's -15 degree pitch and 10 degree
		// roll also tilt the head, the jaw and the two tubes hung from the hump.
		PartDefinition hump = body.addOrReplaceChild("hump", CubeListBuilder.create().texOffs(68, 0).addBox(-7.0F, -7.0F, -6.0F, 14.0F, 9.0F, 12.0F), PartPose.offsetAndRotation(1.0F, -12.0F, 3.0F, -15.0F * DEG, 0.0F, 10.0F * DEG));
		PartDefinition head = hump.addOrReplaceChild("head", CubeListBuilder.create().texOffs(92, 30).addBox(-3.5F, -6.0F, -7.0F, 7.0F, 7.0F, 7.0F), PartPose.offsetAndRotation(-3.0F, -5.0F, -6.0F, 35.0F * DEG, 0.0F, -20.0F * DEG));
		head.addOrReplaceChild("head_jaw", CubeListBuilder.create().texOffs(60, 50).addBox(-3.0F, 0.0F, -4.5F, 6.0F, 2.0F, 5.0F), PartPose.offsetAndRotation(0.0F, 0.0F, -3.0F, 10.0F * DEG, 0.0F, 0.0F));

		PartDefinition maw = body.addOrReplaceChild("maw", CubeListBuilder.create().texOffs(0, 63).addBox(-5.0F, -2.0F, -1.5F, 10.0F, 4.0F, 2.0F), PartPose.offsetAndRotation(0.0F, -5.0F, -8.0F, 0.0F, 0.0F, 0.0F));
		maw.addOrReplaceChild("maw_lip", CubeListBuilder.create().texOffs(94, 50).addBox(-5.0F, 0.0F, -2.0F, 10.0F, 3.0F, 3.0F), PartPose.offsetAndRotation(0.0F, 2.0F, -0.5F, 0.0F, 0.0F, 0.0F));

		// Both faces use the same box and texture region, and only their poses differ; the spikes,
		// fingers, tubes and side legs below share regions the same way.
		body.addOrReplaceChild("face_0", CubeListBuilder.create().texOffs(44, 50).addBox(-3.0F, -3.0F, -1.5F, 6.0F, 6.0F, 2.0F), PartPose.offsetAndRotation(5.0F, -10.0F, -8.0F, 0.0F, -15.0F * DEG, 5.0F * DEG));
		body.addOrReplaceChild("face_1", CubeListBuilder.create().texOffs(44, 50).addBox(-3.0F, -3.0F, -1.5F, 6.0F, 6.0F, 2.0F), PartPose.offsetAndRotation(-5.0F, -9.0F, -8.2F, 0.0F, 20.0F * DEG, -10.0F * DEG));

		// The big arm hangs from the body's edge at x -9 and carries the club, which carries the
		// three spikes, so rotating the arm for a melee swing or slam moves the whole chain.
		PartDefinition armBig = body.addOrReplaceChild("arm_big", CubeListBuilder.create().texOffs(36, 30).addBox(-3.5F, -2.0F, -3.5F, 7.0F, 10.0F, 7.0F), PartPose.offsetAndRotation(-9.0F, -10.0F, -1.0F, 0.0F, 0.0F, 25.0F * DEG));
		PartDefinition club = armBig.addOrReplaceChild("club", CubeListBuilder.create().texOffs(0, 30).addBox(-4.5F, 0.0F, -4.5F, 9.0F, 11.0F, 9.0F), PartPose.offsetAndRotation(0.0F, 7.0F, 0.0F, -20.0F * DEG, 0.0F, -10.0F * DEG));
		club.addOrReplaceChild("spike_0", CubeListBuilder.create().texOffs(82, 50).addBox(-1.0F, -5.0F, -1.0F, 2.0F, 5.0F, 2.0F), PartPose.offsetAndRotation(-4.0F, 4.0F, -2.0F, 0.0F, 0.0F, 60.0F * DEG));
		club.addOrReplaceChild("spike_1", CubeListBuilder.create().texOffs(82, 50).addBox(-1.0F, -5.0F, -1.0F, 2.0F, 5.0F, 2.0F), PartPose.offsetAndRotation(-3.0F, 8.0F, 2.0F, 30.0F * DEG, 0.0F, 75.0F * DEG));
		club.addOrReplaceChild("spike_2", CubeListBuilder.create().texOffs(82, 50).addBox(-1.0F, -5.0F, -1.0F, 2.0F, 5.0F, 2.0F), PartPose.offsetAndRotation(1.0F, 10.0F, -4.0F, -70.0F * DEG, 0.0F, 10.0F * DEG));

		// The forearm pivots 9.5 pixels down, inside the arm's box, which runs from -1 to 10. The
		// fingers start at 11.5, near the forearm's 12-pixel tip.
		PartDefinition armLong = body.addOrReplaceChild("arm_long", CubeListBuilder.create().texOffs(64, 30).addBox(-2.0F, -1.0F, -2.0F, 4.0F, 11.0F, 4.0F), PartPose.offsetAndRotation(9.0F, -9.0F, -3.0F, -10.0F * DEG, 0.0F, -15.0F * DEG));
		PartDefinition forearmLong = armLong.addOrReplaceChild("forearm_long", CubeListBuilder.create().texOffs(80, 30).addBox(-1.5F, 0.0F, -1.5F, 3.0F, 12.0F, 3.0F), PartPose.offsetAndRotation(0.0F, 9.5F, 0.0F, -25.0F * DEG, 0.0F, 0.0F));
		forearmLong.addOrReplaceChild("finger_0", CubeListBuilder.create().texOffs(90, 50).addBox(-0.5F, 0.0F, -0.5F, 1.0F, 6.0F, 1.0F), PartPose.offsetAndRotation(-1.0F, 11.5F, 0.0F, 15.0F * DEG, 0.0F, 18.0F * DEG));
		forearmLong.addOrReplaceChild("finger_1", CubeListBuilder.create().texOffs(90, 50).addBox(-0.5F, 0.0F, -0.5F, 1.0F, 6.0F, 1.0F), PartPose.offsetAndRotation(0.0F, 11.5F, -1.0F, 20.0F * DEG, 0.0F, 0.0F));
		forearmLong.addOrReplaceChild("finger_2", CubeListBuilder.create().texOffs(90, 50).addBox(-0.5F, 0.0F, -0.5F, 1.0F, 6.0F, 1.0F), PartPose.offsetAndRotation(1.0F, 11.5F, 0.0F, 15.0F * DEG, 0.0F, -18.0F * DEG));

		body.addOrReplaceChild("leg_l", CubeListBuilder.create().texOffs(0, 50).addBox(-2.5F, 0.0F, -2.5F, 5.0F, 8.0F, 5.0F), PartPose.offsetAndRotation(5.0F, -1.0F, 1.0F, 0.0F, 0.0F, -4.0F * DEG));
		body.addOrReplaceChild("leg_r", CubeListBuilder.create().texOffs(0, 50).addBox(-2.5F, 0.0F, -2.5F, 5.0F, 8.0F, 5.0F), PartPose.offsetAndRotation(-5.0F, -1.0F, 2.0F, 0.0F, 0.0F, 6.0F * DEG));
		body.addOrReplaceChild("leg_back", CubeListBuilder.create().texOffs(20, 50).addBox(-2.0F, 0.0F, -2.0F, 4.0F, 6.0F, 4.0F), PartPose.offsetAndRotation(0.0F, 0.0F, 6.0F, 8.0F * DEG, 0.0F, 0.0F));

		hump.addOrReplaceChild("tube_0", CubeListBuilder.create().texOffs(36, 50).addBox(-1.0F, 0.0F, -1.0F, 2.0F, 8.0F, 2.0F), PartPose.offsetAndRotation(4.0F, -4.0F, 4.0F, 70.0F * DEG, 0.0F, 20.0F * DEG));
		hump.addOrReplaceChild("tube_1", CubeListBuilder.create().texOffs(36, 50).addBox(-1.0F, 0.0F, -1.0F, 2.0F, 8.0F, 2.0F), PartPose.offsetAndRotation(-4.0F, -3.0F, 5.0F, 60.0F * DEG, 0.0F, -30.0F * DEG));
		// tube_2 hangs from the body rather than the hump, so it ignores the hump's tilt; path
		// mirrors this.
		body.addOrReplaceChild("tube_2", CubeListBuilder.create().texOffs(36, 50).addBox(-1.0F, 0.0F, -1.0F, 2.0F, 8.0F, 2.0F), PartPose.offsetAndRotation(7.0F, -11.0F, 7.0F, 40.0F * DEG, 0.0F, 40.0F * DEG));

		return LayerDefinition.create(mesh, 128, 128);
	}

	/**
	 * The root must be the baked root, whose direct child is body. For example, finger_1 walks
	 * body, arm_long, forearm_long, finger_1. An unknown name throws from path, and a path that
	 * does not match the baked tree fails in getChild.
	 */
	public static ModelPart part(ModelPart root, String name) {
		ModelPart node = root;
		for (String step : path(name)) {
			node = node.getChild(step);
		}
		return node;
	}

	/**
	 * A new array is built on each call; the model calls part once per part in its constructor, so
	 * this cost is not paid per frame.
	 */
	private static String[] path(String name) {
		return switch (name) {
			case "body" -> new String[]{"body"};
			case "hump" -> new String[]{"body", "hump"};
			case "head" -> new String[]{"body", "hump", "head"};
			case "head_jaw" -> new String[]{"body", "hump", "head", "head_jaw"};
			case "maw" -> new String[]{"body", "maw"};
			case "maw_lip" -> new String[]{"body", "maw", "maw_lip"};
			case "face_0" -> new String[]{"body", "face_0"};
			case "face_1" -> new String[]{"body", "face_1"};
			case "arm_big" -> new String[]{"body", "arm_big"};
			case "club" -> new String[]{"body", "arm_big", "club"};
			case "spike_0" -> new String[]{"body", "arm_big", "club", "spike_0"};
			case "spike_1" -> new String[]{"body", "arm_big", "club", "spike_1"};
			case "spike_2" -> new String[]{"body", "arm_big", "club", "spike_2"};
			case "arm_long" -> new String[]{"body", "arm_long"};
			case "forearm_long" -> new String[]{"body", "arm_long", "forearm_long"};
			case "finger_0" -> new String[]{"body", "arm_long", "forearm_long", "finger_0"};
			case "finger_1" -> new String[]{"body", "arm_long", "forearm_long", "finger_1"};
			case "finger_2" -> new String[]{"body", "arm_long", "forearm_long", "finger_2"};
			case "leg_l" -> new String[]{"body", "leg_l"};
			case "leg_r" -> new String[]{"body", "leg_r"};
			case "leg_back" -> new String[]{"body", "leg_back"};
			case "tube_0" -> new String[]{"body", "hump", "tube_0"};
			case "tube_1" -> new String[]{"body", "hump", "tube_1"};
			case "tube_2" -> new String[]{"body", "tube_2"};
			// Any name without a case ends here, including a typo or a mesh part added without a
			// matching path.
			default -> throw new IllegalArgumentException("no part " + name);
		};
	}
}
