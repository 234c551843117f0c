package dev.jonas.arcanecodex.client;

import dev.jonas.arcanecodex.entity.FleshAbominationEntity;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;

import org.jetbrains.annotations.NotNull;

/**
 * Multi-part model whose pieces move independently. Each frame every part
 * is reset to its rest pose and the animation is added on top; parts are
 * found by name through {@link AbominationMesh}. Action poses layer onto
 * the idle motion as gestures.
 */
public class AbominationModel extends HierarchicalModel<FleshAbominationEntity> {

	private final ModelPart root;
	private final ModelPart body;
	private final ModelPart hump;
	private final ModelPart head;
	private final ModelPart headJaw;
	private final ModelPart maw;
	private final ModelPart mawLip;
	private final ModelPart face0;
	private final ModelPart face1;
	private final ModelPart armBig;
	private final ModelPart club;
	private final ModelPart armLong;
	private final ModelPart forearmLong;
	/**
	 * Indices 0 to 2 map to finger_0 to finger_2 and tube_0 to tube_2. The bound of 3 in the
	 * constructor and in setupAnim must match.
	 */
	private final ModelPart[] fingers = new ModelPart[3];
	private final ModelPart legL;
	private final ModelPart legR;
	private final ModelPart legBack;
	private final ModelPart[] tubes = new ModelPart[3];

	// Set by the renderer before each render pass; setupAnim interpolates
	// the entity's attack, action, hurt and death state with it.
	public float partialTick;

	/**
	 * All parts are looked up once here. A layer missing any listed name throws during
	 * construction rather than at render time.
	 */
	public AbominationModel(ModelPart root) {
		this.root = root;
		this.body = part("body");
		this.hump = part("hump");
		this.head = part("head");
		this.headJaw = part("head_jaw");
		this.maw = part("maw");
		this.mawLip = part("maw_lip");
		this.face0 = part("face_0");
		this.face1 = part("face_1");
		this.armBig = part("arm_big");
		this.club = part("club");
		this.armLong = part("arm_long");
		this.forearmLong = part("forearm_long");
		this.legL = part("leg_l");
		this.legR = part("leg_r");
		this.legBack = part("leg_back");
		for (int i = 0; i < 3; i++) {
			this.fingers[i] = part("finger_" + i);
			this.tubes[i] = part("tube_" + i);
		}
	}

	private ModelPart part(String name) {
		return AbominationMesh.part(root, name);
	}

	@Override
	public @NotNull ModelPart root() {
		return root;
	}

	/**
	 * Every part is reset to its rest pose first, so the += updates below build on the mesh pose.
	 * Without the reset, each frame would add onto the last one and the rotations would drift.
	 */
	@Override
	public void setupAnim(@NotNull FleshAbominationEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
		this.root.getAllParts().forEach(ModelPart::resetPose);
		float pt = this.partialTick;
		float t = ageInTicks;
		boolean small = entity.isSmall();

		// Gait — amplitude follows walking speed so a standing abomination
		// breathes instead of striding on the spot; the small variant
		// steps faster.
		float amountFactor = small ? 1.0F : 1.4F;
		// For the large variant, 1.4 brings the gait to full amplitude at a limbSwingAmount of
		// about 0.71. The clamp stops faster motion from exaggerating it further.
		float amount = Mth.clamp(limbSwingAmount * amountFactor, 0.0F, 1.0F);
		float speed = small ? 0.9F : 0.45F;
		float swing = limbSwing * speed;
		float c = Mth.cos(swing) * amount;
		float s = Mth.sin(swing) * amount;
		// still is 1 when standing and falls to 0 once amount reaches 1/3; for example, an amount
		// of 0.1 gives 0.7. This fades the idle sway and the forearm droop out while walking.
		float still = 1.0F - Mth.clamp(amount * 3.0F, 0.0F, 1.0F);

		float breath = Mth.sin(t * 0.06F);
		// The clamp bounds the turn-driven offsets. At 60, the hump gets 0.24 rad, the long arm
		// -0.36 and each tube -0.6.
		float yawV = Mth.clamp(entity.bodyYawDelta(8), -60.0F, 60.0F);
		float phase = entity.getId() * 0.77F; // distinct per entity

		// Legs and body — the figure sways even at rest.
		this.legL.xRot += c * 0.6F;
		this.legR.xRot += -c * 0.6F;
		this.legBack.xRot += Mth.sin(swing + 1.6F) * amount * 0.5F;
		this.body.zRot += s * 0.10F + Mth.sin(t * 0.03F + phase) * 0.03F * still;
		// Positive y lowers the body. Using abs makes it dip twice per gait cycle, by up to 1.3
		// units.
		this.body.y += Math.abs(s) * 1.3F;
		this.body.xRot += 0.08F * amount;
		// The hump lags the gait and the turn, with a slow breathing tilt.
		this.hump.zRot += -Mth.sin(swing - 0.6F) * amount * 0.09F + yawV * 0.004F;
		this.hump.xRot += breath * 0.03F;
		// The scales are assigned, not added. The hurt jolt later adds to them and the death swell
		// multiplies them, so both stack on the breathing.
		this.body.xScale = 1.0F + breath * 0.02F;
		this.body.zScale = 1.0F + breath * 0.025F;
		// The head lolls and follows the look direction only loosely.
		this.head.zRot += Mth.sin(t * 0.04F + phase) * 0.12F + Mth.sin(swing - 1.0F) * amount * 0.18F;
		this.head.xRot += Mth.sin(t * 0.03F + 1.0F) * 0.06F;
		// This is assigned rather than added. The head follows only 30% of the look yaw; for
		// example, 40 degrees becomes about 0.21 rad.
		this.head.yRot = netHeadYaw * Mth.DEG_TO_RAD * 0.3F;
		this.headJaw.xRot += Math.max(0.0F, Mth.sin(t * 0.07F + phase)) * 0.25F;
		// The club arm swings against the gait; the long arm lags the turn,
		// as if dragged.
		this.armBig.xRot += -c * 0.25F;
		this.armBig.zRot += Mth.sin(t * 0.05F) * 0.03F;
		this.club.xRot += Math.abs(c) * 0.15F;
		this.armLong.xRot += c * 0.5F;
		this.armLong.zRot += -yawV * 0.006F;
		this.forearmLong.xRot += -Math.abs(Mth.sin(swing - 0.8F)) * amount * 0.6F - 0.2F * still;
		// The fingers twitch with their own rhythms, the tubes sway.
		for (int f = 0; f < 3; f++) {
			this.fingers[f].xRot += Mth.sin(t * 0.2F + f * 1.3F + phase) * 0.15F;
			this.tubes[f].xRot += Mth.sin(t * 0.08F + f) * 0.12F + amount * 0.3F;
			this.tubes[f].zRot += -yawV * 0.01F;
		}
		// The lip trembles; the faces twitch now and then.
		this.mawLip.xRot += 0.08F + Math.max(0.0F, Mth.sin(t * 0.05F + phase)) * 0.15F;
		// sin > 0.95 holds for roughly 10% of each period, which makes the twitch a brief flick
		// rather than a steady motion.
		this.face0.zRot += Mth.sin(t * 0.9F + phase) > 0.95F ? 0.08F : 0.0F;
		this.face1.xRot += Mth.sin(t * 0.7F + phase + 2.0F) > 0.96F ? 0.08F : 0.0F;

		// Melee swing.
		float attack = entity.getAttackAnim(pt);
		// wind peaks at 1 when attack is 0.5. The arm's yaw term 0.6*wind - attack*wind is
		// positive early and negative late, so the swing crosses the body.
		if (attack > 0.0F) {
			float wind = Mth.sin(attack * Mth.PI);
			this.armBig.xRot += -1.6F * wind;
			this.armBig.yRot += 0.6F * wind - 1.0F * attack * wind;
			this.body.yRot += 0.3F * wind - 0.5F * attack * wind;
		}

		// Action gestures, layered over the motion above.
		float age = entity.actionAge(pt);
		// Gestures run after the idle and melee motion, so any part they assign with = discards
		// those earlier offsets.
		switch (entity.action()) {
			case SLAM -> slam(age);
			case GRAB -> grab(age, t);
			case VOMIT -> vomit(age, t);
			default -> {
			}
		}

		// Hurt flinch — a short jerk against the otherwise slow motion.
		if (entity.hurtTime > 0 && entity.deathTime <= 0) {
			// hurt reaches 0 as hurtTime runs out. The flinch is skipped while dying so it cannot
			// fight the death swell.
			float hurt = (entity.hurtTime - pt) / 10.0F;
			float jolt = Mth.sin(t * 2.5F) * 0.07F * hurt;
			this.body.xScale += jolt;
			this.body.zScale -= jolt;
			this.hump.yScale += -jolt;
			this.body.xRot -= 0.12F * hurt;
		}

		// Death — a swell and shudder.
		if (entity.deathTime > 0) {
			// The swell grows over 8 ticks of deathTime and then holds. Multiplying keeps the
			// breathing and hurt changes proportional.
			float swell = Mth.clamp((entity.deathTime + pt) / 8.0F, 0.0F, 1.0F);
			this.body.xScale *= 1.0F + 0.30F * swell;
			this.body.zScale *= 1.0F + 0.30F * swell;
			this.body.yScale *= 1.0F + 0.12F * swell;
			this.body.zRot += Mth.sin((entity.deathTime + pt) * 3.0F) * 0.10F * swell;
			this.mawLip.xRot += 0.9F * swell;
		}
	}

	// Slam gesture: the club arm raises during the telegraph, cracks down at
	// impact, and recovers.
	private void slam(float age) {
		// Timeline in ticks: raise from 0 to 11, strike from 11 to 13, hold for 2, recover from 15
		// to 27. At age 11, up is 1 and the arm sits at -2.8 rad.
		float raise = ease(age / 11.0F);
		float strike = ease((age - 11.0F) / 2.0F);
		float recover = ease((age - FleshAbominationEntity.SLAM_IMPACT - 2.0F) / 12.0F);
		float up = raise * (1.0F - strike);
		float down = strike * (1.0F - recover);

		// Assigned, so the slam replaces the idle arm swing and any melee swing on this axis.
		this.armBig.xRot = -2.8F * up + 0.4F * down;
		this.armBig.zRot += 0.3F * up;
		this.club.xRot += -0.4F * up + 0.2F * down;
		this.body.xRot += -0.3F * up + 0.5F * down;
		this.body.y += 2.0F * down;
		this.hump.xRot += 0.2F * down;
		this.head.xRot += -0.3F * up + 0.4F * down;
		this.armLong.xRot += -0.5F * up + 0.6F * down;
		this.legL.xRot += -0.3F * down;
		this.legR.xRot += 0.2F * down;
	}

	// Grab gesture: the long arm reaches, the fingers close, the arm lifts
	// and then flings forward on release.
	private void grab(float age, float t) {
		// lift rises from 8 to 14 and falls from 28 to 30. fling rises from 30 to 33 and fades
		// from 36 to 42.
		float reach = ease(age / 6.0F);
		float lift = ease((age - FleshAbominationEntity.GRAB_CATCH) / 6.0F) * (1.0F - ease((age - FleshAbominationEntity.GRAB_THROW + 2.0F) / 2.0F));
		float fling = ease((age - FleshAbominationEntity.GRAB_THROW) / 3.0F) * (1.0F - ease((age - 36.0F) / 6.0F));

		// Assigned, overriding the idle gait and turn lag on this axis for the whole gesture.
		this.armLong.xRot = -1.6F * reach - 0.9F * lift + 1.2F * fling;
		this.armLong.zRot += 0.2F * reach;
		this.forearmLong.xRot += -0.3F * reach - 0.6F * lift;
		for (ModelPart finger : this.fingers) {
			// During the reach the fingers open by -0.5. As lift reaches 1 that term vanishes and
			// they close by 1.1.
			finger.xRot += -0.5F * reach * (1.0F - lift) + 1.1F * lift;
		}
		this.body.yRot += -0.3F * reach + 0.6F * fling;
		this.body.zRot += Mth.sin(t * 1.4F) * 0.03F * lift; // shaking while holding
		this.head.xRot += -0.2F * lift;
		this.mawLip.xRot += 0.5F * lift;
	}

	// Vomit gesture: the body rears back, then pitches forward with the maw
	// fully open while the stream lasts.
	private void vomit(float age, float t) {
		// brace rises from 0 to 10 and drops from 12 to 15. stream opens from 12 to 16 and closes
		// from 38 to 44, so the two barely overlap.
		float brace = ease(age / 10.0F) * (1.0F - ease((age - FleshAbominationEntity.VOMIT_START) / 3.0F));
		float stream = ease((age - FleshAbominationEntity.VOMIT_START) / 4.0F) * (1.0F - ease((age - FleshAbominationEntity.VOMIT_END) / 6.0F));

		this.body.xRot += -0.3F * brace + 0.35F * stream;
		this.mawLip.xRot += 1.1F * stream;
		this.maw.xRot += -0.2F * stream;
		this.body.zRot += Mth.sin(t * 1.6F) * 0.04F * stream;
		this.hump.xRot += -0.2F * brace + 0.2F * stream;
		this.armBig.zRot += 0.3F * stream;
		this.armLong.zRot += -0.3F * stream;
		this.head.xRot += 0.3F * stream;
		this.headJaw.xRot += 0.6F * stream;
	}

	// Smoothstep, clamped to [0, 1].
	private static float ease(float x) {
		// Clamping makes each phase sit at 0 before its window and at 1 after it. Multiplying ease
		// by (1 - ease) therefore gives a rise-hold-fall window. For example, ease(0.25) is about
		// 0.156 and ease(0.5) is 0.5.
		float c = Mth.clamp(x, 0.0F, 1.0F);
		return c * c * (3.0F - 2.0F * c);
	}
}
