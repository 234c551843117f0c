package dev.jonas.arcanecodex.client;

import dev.jonas.arcanecodex.entity.TitheEntity;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.jetbrains.annotations.NotNull;

/**
 * Animation is by {@code partialTick}-sampled phases: every pose is a function
 * of the entity's own clock ({@link TitheEntity#poseAge}) eased over its
 * scripted tracks, with continuous idle breathing underneath.
 */
@OnlyIn(Dist.CLIENT)
public class TitheModel extends HierarchicalModel<TitheEntity> {

  private final ModelPart root;

  // Spine chain.
  private final ModelPart pelvis;
  private final ModelPart loinFront;
  private final ModelPart loinBack;
  // Legs.
  private final ModelPart legL, legR, shinL, shinR, footL, footR;
  private final ModelPart belly;
  private final ModelPart chest;
  private final ModelPart heart;
  private final ModelPart head, jaw;
  private final ModelPart armL, armR, forearmL, forearmR, bladeL, bladeR;
  private final ModelPart shoulderL, shoulderR;
  private final ModelPart[] clawsL = new ModelPart[3];
  private final ModelPart[] clawsR = new ModelPart[3];
  private final ModelPart[] drips;
  // Revelation ornaments (hidden from phase 3 on).
  private final ModelPart plateR;
  private final ModelPart skullB;
  private final ModelPart spine2;
  private final ModelPart[] shards = new ModelPart[3];
  // Wings.
  private final ModelPart wingRootL, wingRootR, wingL, wingR, wingForeL, wingForeR;
  private final ModelPart[] wingClawsL = new ModelPart[3];
  private final ModelPart[] wingClawsR = new ModelPart[3];

  /** Partial tick used for sub-frame sampling (heartbeat, attack, pose age). */
  public float partialTick = 0F;

  /** Every part once — skipDraw is cleared in one pass at the top of each animation tick. */
  private final List<ModelPart> allParts;
  /** Right-arm parts (plus its claws), revealed by the right arm's torn fraction. */
  private final Set<ModelPart> armRGroup =
      Collections.newSetFromMap(new IdentityHashMap<>());
  /** Left-arm parts, revealed by the left arm's torn fraction. */
  private final Set<ModelPart> armLGroup =
      Collections.newSetFromMap(new IdentityHashMap<>());
  /** Head parts, revealed by the head's torn fraction. */
  private final Set<ModelPart> headGroup =
      Collections.newSetFromMap(new IdentityHashMap<>());

  public TitheModel(ModelPart root) {
    this.root = root;
    pelvis = part("pelvis");
    loinFront = part("loin_front");
    loinBack = part("loin_back");
    legL = part("leg_l");
    legR = part("leg_r");
    shinL = part("shin_l");
    shinR = part("shin_r");
    footL = part("foot_l");
    footR = part("foot_r");
    belly = part("belly");
    chest = part("chest");
    heart = part("heart");
    head = part("head");
    jaw = part("jaw");
    armL = part("arm_l");
    armR = part("arm_r");
    forearmL = part("forearm_l");
    forearmR = part("forearm_r");
    bladeL = part("blade_l");
    bladeR = part("blade_r");
    shoulderL = part("shoulder_l");
    shoulderR = part("shoulder_r");
    for (int i = 0; i < 3; i++) {
      clawsL[i] = part("claw_l" + i);
      clawsR[i] = part("claw_r" + i);
      shards[i] = part("shard_" + i);
      wingClawsL[i] = part("wing_claw_l" + i);
      wingClawsR[i] = part("wing_claw_r" + i);
    }
    drips = new ModelPart[] {
        part("drip_l0"), part("drip_l1"),
        part("drip_r0"), part("drip_r1"),
        part("drip_c0"), part("drip_c1")
    };
    plateR = part("plate_r");
    skullB = part("skull_b");
    spine2 = part("spine_2");
    wingRootL = part("wing_root_l");
    wingRootR = part("wing_root_r");
    wingL = part("wing_l");
    wingR = part("wing_r");
    wingForeL = part("wing_fore_l");
    wingForeR = part("wing_fore_r");
    // The part list is captured once here. The per-frame skipDraw passes walk this list, while the
    // pose reset walks the tree again each frame.
    allParts = root.getAllParts().toList();
    // Birth groups: each is torn out of the shell on its own clock; every
    // other part follows the body.
    Collections.addAll(armRGroup, armR, forearmR, bladeR, shoulderR);
    Collections.addAll(armRGroup, clawsR);
    Collections.addAll(armLGroup, armL, forearmL, bladeL, shoulderL);
    Collections.addAll(armLGroup, clawsL);
    Collections.addAll(headGroup, head, jaw);
  }

  private ModelPart part(String name) {
    return TitheMesh.part(root, name);
  }

  @NotNull
  public ModelPart root() {
    return root;
  }

  @Override
  public void setupAnim(@NotNull TitheEntity e, float limbSwing, float limbSwingAmount,
      float ageInTicks, float netHeadYaw, float headPitch) {
    // Additive animation: reset every part; everything below assumes a zeroed pose.
    root.getAllParts().forEach(ModelPart::resetPose);
    // skipDraw is cleared for all parts, then re-derived at the end by birthPass.
    for (ModelPart p : allParts) {
      p.skipDraw = false;
    }

    // This is read as it stands and never updated in this class, so it has to be set before
    // setupAnim for sub-tick sampling.
    final float pt = partialTick;
    final float t = ageInTicks;
    final int phase = e.phase();
    final TitheEntity.Pose pose = e.pose();
    final boolean airborne = pose.airborne();
    // In the air the gait amount is forced to 0, which removes every stride, lift and swing term
    // below.
    final float amount = airborne ? 0F : net.minecraft.util.Mth.clamp(limbSwingAmount, 0F, 1F);
    final float walk = limbSwing * 0.42F;
    final float stride = Mth.cos(walk) * amount;   // fore-aft drive, + = left leg forward
    final float lift = Mth.sin(walk) * amount;     // + = right leg recovering (raised)
    // Body-yaw lag over two different spans.
    final float turnLate = net.minecraft.util.Mth.clamp(e.bodyYawDelta(6), -60F, 60F);
    final float turnLater = net.minecraft.util.Mth.clamp(e.bodyYawDelta(10), -60F, 60F);
    final float breath = Mth.sin(t * 0.05F);
    // This is 1 at a standstill and 0 from amount 1/3 up. For example, amount 0.1 gives 0.7.
    final float still = 1F - net.minecraft.util.Mth.clamp(amount * 3F, 0F, 1F);
    // Bleeding is all-or-nothing and applies only in phase 3.
    final float bleed = phase == 3 ? 1F : 0F;

    // Still breathing: the chain drifts out of phase so the spine flows in a
    // wave, and the head slowly scans while the beast stands.
    final float shift = Mth.sin(t * 0.035F) * still;
    pelvis.x += shift * 0.6F;
    pelvis.zRot += -shift * 0.03F;
    chest.zRot += shift * 0.04F;
    legL.zRot += shift * 0.03F;
    legR.zRot += shift * 0.03F;
    head.zRot += Mth.sin(t * 0.021F + 1.0F) * 0.06F * still;

    // Diagonal pairing: legL steps with armR.
    legL.xRot += stride * 0.55F;
    legR.xRot += -stride * 0.55F;
    // The lifted leg flexes: shin folds up and the foot hangs.
    shinL.xRot += Math.max(0F, -lift) * 0.8F;
    shinR.xRot += Math.max(0F, lift) * 0.8F;
    footL.xRot += -(stride * 0.55F + Math.max(0F, -lift) * 0.8F) * 0.7F;
    footR.xRot += -(-stride * 0.55F + Math.max(0F, lift) * 0.8F) * 0.7F;
    pelvis.y += Math.abs(lift) * 1.3F + bleed * 1.2F;
    pelvis.zRot += lift * 0.07F;
    // Assigned rather than added. This is the first write after the reset, and cutAcross adds its
    // twist on top later.
    pelvis.yRot = stride * 0.08F;      // hips twist with the stride
    belly.xRot += 0.04F * breath + bleed * 0.12F;
    // The thorax counter-rotates the gait and heaves with its own breath.
    chest.zRot += -lift * 0.09F;
    chest.xRot += breath * 0.04F + bleed * 0.2F + amount * 0.08F;
    // Also the first write after the reset; cutAcross and call add to it afterwards.
    chest.yRot = -stride * 0.07F;      // shoulder counter-rotation
    shoulderL.y += -Math.max(0F, stride) * 0.8F + breath * 0.2F;
    shoulderR.y += -Math.max(0F, -stride) * 0.8F + breath * 0.2F;

    float armSwing = Mth.cos(walk - 0.8F) * amount;  // arms counter the legs
    armL.xRot += -armSwing * 0.45F;
    armR.xRot += armSwing * 0.45F;
    armL.zRot += -breath * 0.03F - still * 0.04F;   // held a breath away from the body
    armR.zRot += breath * 0.03F + still * 0.04F;
    // Forearms always carry a slight bend.
    forearmL.xRot += -Math.abs(armSwing) * 0.2F - still * 0.08F;
    forearmR.xRot += -Math.abs(armSwing) * 0.2F - still * 0.08F;
    for (int i = 0; i < 3; i++) {
      float flex = Mth.sin(t * 0.09F + i * 0.8F) * 0.12F;  // feeling the air
      clawsL[i].xRot += flex;
      clawsR[i].xRot += -flex;
    }
    // Loin panels swing with the stride; the back one follows the body's turn.
    loinFront.xRot += -Math.abs(stride) * 0.45F;
    loinBack.xRot += Math.abs(stride) * 0.35F + amount * 0.2F;
    loinBack.zRot = turnLate * 0.008F;

    // Head follows the look; the jaw opens further once it bleeds.
    head.yRot = netHeadYaw * Mth.DEG_TO_RAD * 0.5F;
    head.xRot += headPitch * Mth.DEG_TO_RAD * 0.4F + bleed * 0.25F - amount * 0.1F;
    jaw.xRot = 0.05F + Math.max(0F, breath) * 0.06F + bleed * 0.12F;

    // The shards sway slowly, each out of step.
    for (int i = 0; i < 3; i++) {
      shards[i].xRot += Mth.sin(t * 0.07F + i) * 0.04F;
    }

    // Heartbeat: the heart swells (more during UNFURL) and the chest expands slightly.
    float beat = e.heartbeat(pt);
    // For example, beat 1 gives a heart scale of 1.28, or 1.45 during UNFURL.
    float size = 1F + beat * (pose == TitheEntity.Pose.UNFURL ? 0.45F : 0.28F);
    heart.xScale = size;
    heart.yScale = size;
    heart.zScale = size;
    chest.xScale = 1F + beat * 0.015F; // chest swells a hair with each beat
    chest.zScale = 1F + beat * 0.02F;

    // Attack, chosen by the combo step.
    float swing = e.getAttackAnim(pt);
    // This is the retracted length. An attack or a pose may extend it afterwards in the same
    // frame.
    bladeR.yScale = 0.12F;
    bladeL.yScale = 0.12F;
    if (swing > 0F) {
      // Step 1 cuts with the left arm, step 2 chops overhead, and any other value cuts with the
      // right arm.
      switch (e.comboStep()) {
        case 1 -> cutAcross(swing, armL, forearmL, bladeL, -1F);
        case 2 -> overhead(swing);
        default -> cutAcross(swing, armR, forearmR, bladeR, 1F);
      }
    }

    wings(e, pose, pt, t, turnLater, bleed);

    // Timed poses, each eased against its own age.
    final float age = e.poseAge(pt);
    // This runs after the attack. Poses that assign arm rotations with = replace the attack and
    // walk swing for those parts.
    switch (pose) {
      case SLAM -> slam(age);
      case CALL -> call(age);
      case ROAR -> roar(age, t);
      case SINK -> sink(age);
      case RISE -> rise(age);
      case UNFURL -> unfurl(age, t);
      case SPIKES -> spikes(age, t);
      case BUFFET -> buffetBody(age);
      case TAKEOFF -> takeoff(age);
      case HOVER -> hover(t);
      case DIVE -> dive(age);
      case LAND -> land(age);
      case RAIN -> rain(age, t);
      case GRAB -> grab(age, t);
      case THROW -> heave(age);
      case TIDE -> tide(age, t);
      default -> {
      }
    }

    // Birth: each limb breaks free of the shell on its own clock.
    if (e.inBirth()) {
      // Birth is layered after the timed poses, so its offsets add on top of any pose.
      birth(e, pt, t);
    }
    for (int i = 0; i < drips.length; i++) {
      // Drips swing with movement and the turn, and stretch once it bleeds.
      ModelPart drip = drips[i];
      drip.xRot += amount * 0.6F + Mth.sin(t * 0.14F + i) * 0.1F
          + (airborne ? 0.9F : 0F);
      drip.zRot += -turnLate * 0.012F;
      drip.yScale = 1F + 0.25F * Mth.sin(t * 0.09F + i * 1.9F) + bleed * 0.6F;
    }

    // Visibility is assigned every frame rather than toggled, so it always matches the current
    // phase.
    plateR.visible = phase < 3;
    skullB.visible = phase < 3;
    spine2.visible = phase < 3;

    // Hurt recoil: chest and head flinch back, the jaw opens.
    if (e.hurtTime > 0) {
      // This runs after poses and birth so the flinch always shows. For example, hurtTime 10 at pt
      // 0 gives 1.0, and hurtTime 1 at pt 0.5 gives 0.05.
      float hurt = (e.hurtTime - pt) / 10F;
      chest.xRot -= 0.12F * hurt;
      head.xRot -= 0.18F * hurt;
      jaw.xRot += 0.2F * hurt;
    }
    // Hide parts not yet torn free of the shell.
    birthPass(e, pt, false);

  }

  /**
   * Birth choreography: each limb breaks free on its own clock (torn fraction
   * from {@link TitheEntity#torn}); until then it stays curled against the body.
   */
  private void birth(TitheEntity e, float pt, float t) {
    // Each group reads its own torn clock: r for the right arm, l for the left arm, h for the head
    // and b for the body.
    float r = e.torn(pt, TitheEntity.TEAR_CLAW_R);
    float l = e.torn(pt, TitheEntity.TEAR_CLAW_L);
    float h = e.torn(pt, TitheEntity.TEAR_HEAD);
    float b = e.torn(pt, TitheEntity.TEAR_BODY);
    // With b = 0 the folded pose is at full strength; with b = 1 every curl term below adds
    // nothing.
    float curl = 1F - b; // 1 = body still folded up
    // Tremor: a slow sway while forming, then a fine shiver that grows as the
    // limbs tear free.
    float strain = e.isForming()
        ? Mth.sin(t * 0.08F) * 0.03F
        : Mth.sin(t * 1.7F) * (0.03F + 0.05F * (r + l + h) / 3F) * curl;
    legL.xRot += -1.1F * curl; // legs folded under
    legR.xRot += -1.1F * curl;
    shinL.xRot += 1.7F * curl;
    shinR.xRot += 1.7F * curl;
    footL.xRot += 0.4F * curl;
    footR.xRot += 0.4F * curl;
    belly.xRot += 0.3F * curl;
    chest.xRot += 0.55F * curl + strain;       // thorax hunched and straining
    chest.zRot += strain;
    pelvis.xRot += 0.15F * curl;
    // Head: tucked until freed, then thrown back; the throw eases off as the
    // body frees.
    float thrownBack = h * (1F - 0.6F * b);
    head.xRot += 0.8F * (1F - h) - 0.9F * thrownBack;   // tucked, then flung up
    jaw.xRot += 0.8F * thrownBack;                          // jaw opens with the throw
    // Arms: folded in until freed, then thrown up and out; the pose relaxes
    // as the body frees.
    float downR = 1F - 0.75F * b;
    armR.xRot += -1.3F * (1F - r) - 1.9F * r * downR;
    armR.yRot += 0.7F * (1F - r);
    armR.zRot += 1.1F * r * downR;
    forearmR.xRot += -1.6F * (1F - r) - 0.2F * r;
    float downL = 1F - 0.75F * b;
    armL.xRot += -1.3F * (1F - l) - 1.9F * l * downL;
    armL.yRot += -0.7F * (1F - l);
    armL.zRot += -1.1F * l * downL;
    forearmL.xRot += -1.6F * (1F - l) - 0.2F * l;
    for (int i = 0; i < 3; i++) {
      clawsR[i].xRot += 0.9F * (1F - r) - 0.9F * r;
      clawsL[i].xRot += 0.9F * (1F - l) - 0.9F * l;
    }
    // Freed limbs grow back to full size from a reduced scale.
    float popR = 0.75F + 0.25F * r;
    float popL = 0.75F + 0.25F * l;
    float popH = 0.8F + 0.2F * h;
    armR.xScale *= popR;
    armR.yScale *= popR;
    armR.zScale *= popR;
    armL.xScale *= popL;
    armL.yScale *= popL;
    armL.zScale *= popL;
    head.xScale *= popH;
    head.yScale *= popH;
    head.zScale *= popH;
  }

  /**
   * Sets skipDraw for one birth render pass: the shell pass draws the parts
   * not yet torn free, the live pass draws those that are. Returns whether
   * any part is still held by the shell. Outside birth every part is drawn
   * and false is returned.
   */
  public boolean birthPass(TitheEntity e, float pt, boolean shell) {
    if (!e.inBirth()) {
      // The shell pass does nothing outside birth and leaves skipDraw as it is. Only the live pass
      // clears it.
      if (shell) {
        return false; // outside birth there is no shell
      }
      for (ModelPart p : allParts) {
        p.skipDraw = false;
      }
      return false;
    }
    // Each part follows its group's torn fraction; everything else follows the body.
    float r = e.torn(pt, TitheEntity.TEAR_CLAW_R);
    float l = e.torn(pt, TitheEntity.TEAR_CLAW_L);
    float h = e.torn(pt, TitheEntity.TEAR_HEAD);
    float b = e.torn(pt, TitheEntity.TEAR_BODY);
    boolean left = false;
    for (ModelPart p : allParts) {
      // Group membership is tested by reference through the identity sets. A part in none of the
      // three groups follows the body clock b.
      float torn = armRGroup.contains(p) ? r
          : armLGroup.contains(p) ? l
          : headGroup.contains(p) ? h : b;
      // Any fraction above zero counts as free, so a group moves to the live pass on the first
      // sub-tick of its tear, not when it finishes.
      boolean through = torn > 0F; // torn free of the shell
      // In the shell pass the parts already through are skipped; in the live pass the parts still
      // held are skipped. Each part is drawn in exactly one of the two passes.
      p.skipDraw = shell == through;
      left |= !through;
    }
    return left;
  }

  /** Wings scale in with wingGrowth, beat by wingPhase with a pose-dependent
   *  amplitude, take a per-pose shape, and splay their fingers once it bleeds. */
  private void wings(TitheEntity e, TitheEntity.Pose pose, float pt, float t,
      float turnLater, float bleed) {
    float grow = e.wingGrowth(pt);
    // Below this growth the wings are hidden, so a near-zero scale is never drawn.
    boolean shown = grow > 0.01F;
    wingRootL.visible = shown;
    wingRootR.visible = shown;
    // When hidden, the wings keep their reset pose. Only the two roots have their visibility set;
    // their children are not drawn while a root is invisible.
    if (!shown) return;
    for (ModelPart r : new ModelPart[] {wingRootL, wingRootR}) {
      r.xScale = grow; r.yScale = grow; r.zScale = grow;
    }
    float beat = e.wingPhase(pt);
    final float amp = switch (pose) {                 // beat amplitude
      case TAKEOFF -> 1.0F;
      case HOVER -> 0.85F;
      case RAIN -> 0.25F;
      // At zero amplitude every beat term below drops out, and the wing shape comes from the
      // per-pose switch alone.
      case UNFURL, SPIKES, BUFFET, DIVE -> 0F;        // no beat
      default -> 0.12F;
    };
    final float age = e.poseAge(pt);
    for (int side = 0; side < 2; side++) {
      // s mirrors every roll and yaw so the left (s = 1) and right (s = -1) wings move
      // symmetrically.
      final float s = side == 0 ? 1F : -1F;
      ModelPart wing = side == 0 ? wingL : wingR;
      ModelPart fore = side == 0 ? wingForeL : wingForeR;
      ModelPart[] fingers = side == 0 ? wingClawsL : wingClawsR;
      // The wing beats on the sine of the phase; the forearm trails it.
      float down = Mth.sin(beat);
      float trail = Mth.sin(beat - 0.7F);       // the forearm lags the wing
      wing.zRot += s * down * 0.75F * amp;
      wing.yRot += s * Mth.cos(beat) * 0.2F * amp;      // sweep
      fore.zRot += s * trail * 0.6F * amp;
      // Rest shape when no pose is active.
      float rest = pose == TitheEntity.Pose.NONE ? 1F : 0F;
      wing.zRot += s * 0.18F * rest;
      // Wings trail the body's turn.
      wing.yRot += -turnLater * 0.006F + s * 0.05F * Mth.sin(t * 0.04F) * rest;
      fore.zRot += s * 0.15F * rest;

      // Per-pose silhouette, timed to each pose's own tracks:
      switch (pose) {
        case ROAR -> {
          // Raised and spread wide.
          float up = ease(age / 6F) * (1F - ease((age - 18F) / 8F));
          wing.zRot += -s * 0.6F * up;
          fore.zRot += -s * 0.5F * up;
        }
        case UNFURL -> {
          // Folded until age 34, snap open, then settle and tremble.
          float open = ease((age - 34F) / 5F);            // snap open
          float settle = ease((age - 34F - 12F) / 16F);   // relax
          wing.zRot += s * (0.9F * (1F - open) - 1.1F * open * (1F - settle));
          wing.yRot += s * (-0.6F * (1F - open) + 0.4F * open * (1F - settle));
          fore.zRot += s * (1F * (1F - open) - 0.9F * open * (1F - settle));
          float shiver = Mth.sin(t * 2.4F) * 0.05F * open * (1F - settle);
          wing.zRot += shiver;
        }
        case SPIKES -> {
          // Fold in with the hunch.
          float hunch = ease(age / 12F);
          wing.zRot += s * 0.35F * hunch;
          wing.yRot += -s * 0.3F * hunch;
        }
        case BUFFET -> {
          // Sweep back, snap forward on the strike, then settle.
          float back = ease(age / 9F);
          // The snap forward runs from age 9 to 12, matching the lunge in buffetBody().
          float sweep = ease((age - 9F) / 3F);
          float settle = ease((age - 13F) / 10F);
          wing.yRot += s * (-0.9F * back * (1F - sweep) + 1.25F * sweep * (1F - settle));
          wing.zRot += -s * 0.5F * back * (1F - settle);   // dip low in the backswing
          fore.zRot += s * (-0.6F * back * (1F - sweep) + 0.35F * sweep * (1F - settle));
        }
        case TAKEOFF, HOVER -> {
          // Held raised and swept for powered flight.
          wing.zRot += -s * 0.45F;
          wing.yRot += s * 0.35F;
          fore.zRot += -s * 0.55F;
        }
        case DIVE -> {
          // Tucked against the body for the plunge.
          float fold = ease(age / 4F);
          wing.yRot += -s * 0.95F * fold;
          wing.zRot += s * 0.25F * fold;
          fore.zRot += s * 0.9F * fold;
        }
        case LAND -> {
          // Spread to brake, then fold closed.
          float open = 1F - ease(age / 18F);
          wing.zRot += -s * 0.8F * open;
          wing.yRot += s * 0.5F * open;
          fore.zRot += -s * 0.7F * open;
        }
        case RAIN -> {
          // Raised wide and held.
          float up = ease(age / 10F) * (1F - ease((age - 62F) / 10F));
          wing.zRot += -s * 0.95F * up;
          wing.yRot += s * 0.2F * up;
          fore.zRot += -s * 0.8F * up;
        }
        default -> {
        }
      }

      // Fingers follow the beat, tremble, and splay once it bleeds.
      for (int i = 0; i < 3; i++) {
        fingers[i].zRot += s * Mth.sin(beat - 1.2F - i * 0.25F) * 0.25F * amp;
        fingers[i].xRot += Mth.sin(t * 0.08F + i + side) * 0.05F;
        fingers[i].zRot += s * bleed * (0.25F + Mth.sin(t * 1.3F + i) * 0.05F);
      }
    }
  }

  /**
   * Cut across the body with one arm; s is -1 for the left, 1 for the right.
   * The blade extends during the swing and shrinks back afterwards.
   */
  private void cutAcross(float swing, ModelPart arm, ModelPart forearm, ModelPart blade, float s) {
    // The windows are draw over 0–0.35, cut over 0.35–0.65, and settle over 0.7–1.
    float draw = ease(swing / 0.35F);            // draw the blade back
    float cut = ease((swing - 0.35F) / 0.3F);    // slice across
    float out = 1F - ease((swing - 0.7F) / 0.3F);// settle out of the follow-through
    // Assigned, so it replaces the walk swing and breath offsets on this arm.
    arm.xRot = -1.35F * draw * out;
    arm.yRot = s * (0.9F * draw - 1.8F * cut) * out; // blade draws INWARD, then sweeps OUT
    arm.zRot += s * 0.25F * draw * out;
    forearm.xRot = -0.8F * draw * (1F - cut) * out;  // elbow folds on the draw, snaps out on the cut
    chest.yRot += s * (0.45F * draw - 0.8F * cut) * out;
    pelvis.yRot += s * (0.12F * draw - 0.2F * cut) * out;
    head.yRot += -s * 0.2F * cut * out;
    // The blade reaches full length at swing 0.5 and is back to 0.12 at swing 0 and 1.
    blade.yScale = 0.12F + 0.88F * Mth.sin(Mth.clamp(swing, 0F, 1F) * Mth.PI); // extends DURING the sweep
  }

  /**
   * Overhead chop (combo step 2): both arms rise, then chop down and the body
   * crouches into the impact.
   */
  private void overhead(float swing) {
    // The windows are raise over 0–0.4, chop over 0.4–0.6, a hold until 0.7, and recovery over
    // 0.7–1.
    float raise = ease(swing / 0.4F);            // blades rise slow — the readable tell
    float chop = ease((swing - 0.4F) / 0.2F);
    float recover = ease((swing - 0.7F) / 0.3F);
    float up = raise * (1F - chop);
    for (ModelPart arm : new ModelPart[] {armL, armR}) {
      // Both arms are assigned, replacing their walk swing.
      arm.xRot = -2.9F * up + 0.2F * chop * (1F - recover);
    }
    armL.zRot += -0.15F * up;
    armR.zRot += 0.15F * up;
    chest.xRot += -0.4F * up + 0.6F * chop * (1F - recover);
    head.xRot += -0.25F * up + 0.2F * chop * (1F - recover);
    pelvis.y += 2F * chop * (1F - recover);
    shinL.xRot += 0.4F * chop * (1F - recover);
    shinR.xRot += 0.4F * chop * (1F - recover);
    float blades = 0.12F + 0.88F * Mth.sin(Mth.clamp(swing, 0F, 1F) * Mth.PI);
    bladeL.yScale = blades;
    bladeR.yScale = blades;
  }

  /**
   * SLAM: both arms raised high, then driven down; the pelvis drops into the
   * impact and the claws curl while raised.
   */
  private void slam(float age) {
    // The fists rise over ticks 0–10, strike over 10–13, and recover over 13–23.
    float raise = ease(age / 10F);          // fists climbing
    float strike = ease((age - 10F) / 3F);  // driven down
    float settle = ease((age - 13F) / 10F); // recover
    float up = raise * (1F - strike);
    // Arm pitch is assigned so the slam fully overrides the gait and any attack.
    armL.xRot = -2.8F * up + 0.4F * strike * (1F - settle);
    armR.xRot = -2.8F * up + 0.4F * strike * (1F - settle);
    armL.zRot += -0.2F * up;             // fists spread
    armR.zRot += 0.2F * up;
    chest.xRot += -0.35F * up + 0.55F * strike * (1F - settle);
    head.xRot += -0.3F * up + 0.25F * strike;
    jaw.xRot += 0.3F * up;
    legL.xRot += -0.25F * strike * (1F - settle);       // bracing into it
    legR.xRot += -0.25F * strike * (1F - settle);
    shinL.xRot += 0.5F * strike * (1F - settle);
    shinR.xRot += 0.5F * strike * (1F - settle);
    pelvis.y += 2.5F * strike * (1F - settle); // drops into the impact
    float claws = 0.6F * up;
    for (ModelPart c : clawsL) c.xRot += claws;
    for (ModelPart c : clawsR) c.xRot += claws;
  }

  /**
   * CALL: the left arm reaches up, the claws close, and the arm is drawn
   * back down while the chest arches to it.
   */
  private void call(float age) {
    float reach = ease(age / 8F);   // arm reaches up
    float close = ease((age - 10F) / 4F); // claws close
    // The pull-down starts at age 12, two ticks after the claws begin closing.
    float pull = ease((age - 12F) / 8F);  // arm drawn back down after
    armL.xRot = -1.6F * reach + 0.6F * pull;
    armL.yRot = 0.25F * reach;
    forearmL.xRot = -0.2F * reach;
    chest.xRot += 0.2F * reach - 0.25F * pull;  // arches to it
    chest.yRot += -0.2F * reach;
    head.xRot += 0.15F * reach;
    jaw.xRot += 0.35F * reach * (1F - pull);    // jaw parted
    for (int i = 0; i < 3; i++) {
      clawsL[i].xRot += -0.7F * reach + 1.3F * close;
    }
  }

  /**
   * ROAR: head back, jaw open, chest thrown up, arms flung wide.
   */
  private void roar(float age, float t) {
    // The roar holds from age 6 to 22 and is gone by 30.
    float up = ease(age / 6F) * (1F - ease((age - 22F) / 8F));
    head.xRot += -0.75F * up;
    jaw.xRot += 0.65F * up;
    chest.xRot += -0.35F * up;
    armL.zRot += -0.9F * up;
    armR.zRot += 0.9F * up;
    armL.xRot += 0.2F * up;
    armR.xRot += 0.2F * up;
    chest.zRot += Mth.sin(t * 1.4F) * 0.03F * up;  // the howl shakes it
    head.zRot += Mth.sin(t * 1.9F) * 0.04F * up;
    // The blades extend partway with the roar.
    bladeL.yScale = Math.max(bladeL.yScale, 0.12F + 0.5F * up);
    bladeR.yScale = Math.max(bladeR.yScale, 0.12F + 0.5F * up);
  }

  /**
   * SINK: head bowed, body hunched and lowered toward the floor.
   */
  private void sink(float age) {
    // The body drops by up to 6 units over 12 ticks.
    float down = ease(age / 12F);
    pelvis.y += 6F * down;
    chest.xRot += 0.5F * down;
    head.xRot += 0.4F * down;
    armL.zRot += -0.8F * down;
    armR.zRot += 0.8F * down;
    shinL.xRot += 0.9F * down;
    shinR.xRot += 0.9F * down;
  }

  /** RISE: stands back up out of the crouch. */
  private void rise(float age) {
    // This starts fully crouched (crouch = 1) and stands up over 14 ticks.
    float crouch = 1F - ease(age / 14F);
    pelvis.y += 6F * crouch;
    chest.xRot += -0.4F * crouch;
    head.xRot += -0.5F * crouch;  // head up, mouth open
    jaw.xRot += 0.5F * crouch;
    armL.zRot += -1.2F * crouch;
    armR.zRot += 1.2F * crouch;
    shinL.xRot += 0.8F * crouch;
    shinR.xRot += 0.8F * crouch;
  }

  /**
   * UNFURL: hunched low with a growing tremble first, then arched back with
   * the arms flung wide from age 34 while the wings open (see {@link #wings}),
   * then settling.
   */
  private void unfurl(float age, float t) {
    // The hunch builds over 10 ticks and gives way to the arch between ages 34 and 37.
    float hunch = ease(age / 10F) * (1F - ease((age - 34F) / 3F)); // brace low
    float arch = ease((age - 34F) / 3F) * (1F - ease((age - 50F) / 14F)); // snap skyward, hold, settle
    // The tremble only begins building from age 16, so the first part of the hunch is steady.
    float shake = Mth.sin(t * 2.1F) * 0.03F * hunch * ease((age - 16F) / 10F);
    pelvis.y += 3.5F * hunch;
    shinL.xRot += 0.7F * hunch;
    shinR.xRot += 0.7F * hunch;
    chest.xRot += 0.75F * hunch - 0.55F * arch + shake; // arches back to the sky
    chest.zRot += shake;
    head.xRot += 0.5F * hunch - 0.9F * arch;            // head flung up
    jaw.xRot += 0.2F * hunch + 0.7F * arch;             // maw gaping
    armL.xRot += 0.3F * hunch - 0.2F * arch;
    armR.xRot += 0.3F * hunch - 0.2F * arch;
    armL.zRot += -0.35F * hunch - 1.2F * arch;          // arms flung wide
    armR.zRot += 0.35F * hunch + 1.2F * arch;
    forearmL.xRot += -0.9F * hunch;                     // elbows bent while hunched
    forearmR.xRot += -0.9F * hunch;
    for (int i = 0; i < 3; i++) { // claws flex into the gathering
      clawsL[i].xRot += 0.9F * hunch - 0.5F * arch;
      clawsR[i].xRot += 0.9F * hunch - 0.5F * arch;
    }
  }

  /**
   * SPIKES: arms raised slowly, then flung down and forward; the body drops
   * and braces, then releases.
   */
  private void spikes(float age, float t) {
    // The arms rise over 0–9, drive down over 9–12, and release over 24–30.
    float raise = ease(age / 9F);         // arms rise
    float drive = ease((age - 9F) / 3F);  // arms flung down
    float release = ease((age - 24F) / 6F); // relax
    float up = raise * (1F - drive);
    float down = drive * (1F - release);  // thrown forward
    for (ModelPart arm : new ModelPart[] {armL, armR}) {
      // Assigned, so the gait and attack are replaced on both arms.
      arm.xRot = -2.4F * up - 1.0F * down; // raised hands, then FLUNG down+forward
    }
    forearmL.xRot += -0.4F * down;
    forearmR.xRot += -0.4F * down;
    chest.xRot += -0.3F * up + 0.9F * down; // upright, then thrown forward
    head.xRot += -0.3F * up + 0.2F * down;
    jaw.xRot += 0.4F * down;             // maw wide on the fling
    pelvis.y += 4F * down;               // body drops
    legL.xRot += -0.6F * down;           // braced against the recoil
    legR.xRot += 0.2F * down;
    shinL.xRot += 1.0F * down;
    shinR.xRot += 0.6F * down;
    float strain = Mth.sin(t * 1.6F) * 0.025F * down; // the effort shakes through the chest
    chest.zRot += strain;
    for (int i = 0; i < 3; i++) {        // fingers splayed then curling into the fling
      clawsL[i].xRot += -0.5F * up + 1.0F * down;
      clawsR[i].xRot += -0.5F * up + 1.0F * down;
    }
  }

  /** BUFFET: pulled back, then a lunge forward with the jaw open; settles after. */
  private void buffetBody(float age) {
    // The same 9/3/10-tick windows as the BUFFET wing sweep, so the body and wings strike
    // together.
    float back = ease(age / 9F);                 // pull back
    float lunge = ease((age - 9F) / 3F);         // lunge forward
    float settle = ease((age - 13F) / 10F);      // recover
    chest.xRot += -0.3F * back * (1F - lunge) + 0.35F * lunge * (1F - settle);
    head.xRot += -0.25F * back * (1F - lunge) + 0.1F * lunge * (1F - settle);
    jaw.xRot += 0.5F * lunge * (1F - settle); // maw open at the strike
    armL.zRot += -0.7F * back * (1F - settle); // arms raked out to the sides
    armR.zRot += 0.7F * back * (1F - settle);
    legL.xRot += -0.4F * lunge * (1F - settle); // throwing weight forward
    shinL.xRot += 0.5F * lunge * (1F - settle);
    pelvis.y += 1.5F * lunge * (1F - settle);
  }

  /** TAKEOFF: crouch and coil, leap, then tuck the legs under as it climbs. */
  private void takeoff(float age) {
    // The crouch builds over ticks 0–4 and springs out over 4–7, just before the tuck starts at 6.
    float crouch = ease(age / 4F) * (1F - ease((age - 4F) / 3F)); // coil then leap
    float tuck = ease((age - 6F) / 8F);                            // legs pull in
    pelvis.y += 4F * crouch;
    shinL.xRot += 1.1F * crouch + 0.9F * tuck; // shins fold under
    shinR.xRot += 1.1F * crouch + 0.9F * tuck;
    legL.xRot += -0.5F * tuck;
    legR.xRot += -0.3F * tuck;
    chest.xRot += 0.5F * crouch - 0.15F * tuck;
    armL.zRot += -0.5F * tuck;
    armR.zRot += 0.5F * tuck;
    head.xRot += -0.3F * tuck;
  }

  /** HOVER: legs hang and sway, body tipped forward, arms spread. */
  private void hover(float t) {
    // The legs sway in opposite directions on a single sine.
    float sway = Mth.sin(t * 0.25F);
    legL.xRot += 0.25F + sway * 0.15F;
    legR.xRot += 0.15F - sway * 0.15F;
    shinL.xRot += 0.4F;
    shinR.xRot += 0.5F;
    footL.xRot += 0.5F;
    footR.xRot += 0.5F;
    pelvis.xRot += 0.2F;
    chest.xRot += 0.15F;
    head.xRot += 0.45F;
    armL.zRot += -0.6F;
    armR.zRot += 0.6F;
    armL.xRot += -0.3F;
    armR.xRot += -0.3F;
    jaw.xRot += 0.15F + Math.max(0F, sway) * 0.1F;
  }

  /** DIVE: pitch forward, arms thrust ahead, blades extended. */
  private void dive(float age) {
    // The full dive pose is reached 4 ticks after entry.
    float in = ease(age / 4F);                  // snap forward
    pelvis.xRot += 1.05F * in;
    legL.xRot += 0.4F * in;
    legR.xRot += 0.5F * in;
    head.xRot += -0.5F * in;
    jaw.xRot += 0.45F * in;
    armL.xRot = -2.6F * in;
    armR.xRot = -2.6F * in;
    armL.zRot += 0.25F * in;
    armR.zRot += -0.25F * in;
    bladeL.yScale = 0.12F + 0.88F * in;
    bladeR.yScale = 0.12F + 0.88F * in;
  }

  /** LAND (dive impact): brace, stop the drop. */
  private void land(float age) {
    // The crouch stays at full strength until age 3 and eases out by 19.
    float crouch = 1F - ease((age - 3F) / 16F);
    pelvis.y += 6F * crouch;
    shinL.xRot += 1.1F * crouch;
    shinR.xRot += 1.1F * crouch;
    legL.xRot += -0.6F * crouch;
    legR.xRot += -0.4F * crouch;
    chest.xRot += 0.8F * crouch;
    // Assigned, replacing gait and attack pitch. The blades use max so an attack extension is not
    // shortened.
    armL.xRot = -1.2F * crouch; // arms forward as it comes down
    armR.xRot = -1.2F * crouch;
    head.xRot += -0.3F * crouch;
    jaw.xRot += 0.4F * crouch;
    bladeL.yScale = Math.max(bladeL.yScale, 0.12F + 0.7F * crouch);
    bladeR.yScale = Math.max(bladeR.yScale, 0.12F + 0.7F * crouch);
  }

  /** RAIN: both arms raised wide, face to the sky, claws clenching in rhythm. */
  private void rain(float age, float t) {
    // The pose is raised over 0–10, held until 62, and lowered by 72.
    float up = ease(age / 10F) * (1F - ease((age - 62F) / 10F)); // raise, hold, lower together
    armL.xRot = -2.7F * up; // hands thrown toward the sky
    armR.xRot = -2.7F * up;
    armL.zRot += -0.4F * up; // hands wide apart
    armR.zRot += 0.4F * up;
    chest.xRot += -0.3F * up;
    head.xRot += -0.7F * up;  // face to the clouds
    jaw.xRot += 0.4F * up + Math.max(0F, Mth.sin(t * 0.6F)) * 0.15F * up; // jaw works rhythmically
    // claws clench in rhythm
    float grasp = Math.max(0F, Mth.sin(t * 0.63F)) * up;
    for (int i = 0; i < 3; i++) {
      clawsL[i].xRot += -0.6F * up + 0.9F * grasp;
      clawsR[i].xRot += -0.6F * up + 0.9F * grasp;
    }
  }

  /** GRAB: the right arm darts out to seize, then hauls back; the maw opens
   *  and the free arm sweeps wide. */
  private void grab(float age, float t) {
    // The arm darts out over 0–8 and hauls in over 10–16. At full haul the lunge keeps 60% of its
    // lean.
    float reach = ease(age / 8F);          // dart out to seize
    float haul = ease((age - 10F) / 6F);   // haul in
    float lunge = reach * (1F - 0.4F * haul);
    chest.xRot += 0.35F * lunge;           // leans in
    head.xRot += -0.45F * lunge;
    jaw.xRot += 0.9F * reach;              // maw open
    // Assigned, so the seizing arm ignores the gait.
    armR.xRot = -1.55F * reach + 0.5F * haul; // seizing arm darts out then hauls back
    armR.yRot += 0.2F * reach;
    forearmR.xRot += -0.1F * reach - 0.7F * haul; // bends to draw in
    armL.zRot += -0.5F * reach;            // free arm swept wide
    armL.xRot += 0.3F * reach;
    for (int i = 0; i < 3; i++) clawsR[i].xRot += -0.8F * reach + 1.4F * haul; // talons snap shut
    pelvis.y += 1.5F * haul;
    chest.zRot += Mth.sin(t * 1.3F) * 0.03F * haul; // straining
  }

  /** HEAVE (throw): wind up with a twist, hoist overhead, then throw forward
   *  with the whole body. */
  private void heave(float age) {
    // The coil lasts until 12–15, the hoist runs 10–16, and the throw runs 14–16 with
    // follow-through fading over 20–30.
    float reach = ease(age / 8F) * (1F - ease((age - 12F) / 3F));  // grab + coil
    float lift = ease((age - 10F) / 4F) * (1F - ease((age - 14F) / 2F)); // hoist overhead
    float thrown = ease((age - 14F) / 2F) * (1F - ease((age - 20F) / 10F)); // heave + follow-through
    chest.yRot += 0.6F * reach - 0.5F * thrown;  // coil first, then whip the body through
    chest.xRot += -0.4F * lift + 0.5F * thrown;
    // Assigned on both arms so the heave overrides gait and attack.
    armL.xRot = -1.2F * reach - 2.8F * lift - 1.3F * thrown; // grab, hoist
    armR.xRot = -1.2F * reach - 2.8F * lift - 1.3F * thrown; // high, then throw
    armL.zRot += -0.4F * reach;
    armR.zRot += 0.2F * reach;
    head.xRot += -0.3F * lift + 0.2F * thrown;
    jaw.xRot += 0.5F * lift + 0.3F * thrown;     // maw wide through the throw
    pelvis.y += 2F * reach;
    shinL.xRot += 0.5F * reach;
    shinR.xRot += 0.5F * reach;
  }

  /** TIDE: both arms sweep wide, the head rises roaring, the claws flare. */
  private void tide(float age, float t) {
    // The sweep rises over 8 ticks and falls between ages 18 and 26.
    float up = ease(age / 8F) * (1F - ease((age - 18F) / 8F));
    armL.zRot += -1.1F * up;   // sweep the arms wide
    armR.zRot += 1.1F * up;
    armL.xRot += 0.35F * up;
    armR.xRot += 0.35F * up;
    forearmL.xRot += 0.3F * up;
    forearmR.xRot += 0.3F * up;
    head.xRot += -0.6F * up;   // head up, roaring into it
    jaw.xRot += 0.6F * up;
    chest.xRot += -0.25F * up;
    for (int i = 0; i < 3; i++) {
      clawsL[i].xRot += 0.9F * up;   // talons flare out on the sweep
      clawsR[i].xRot += 0.9F * up;
    }
    chest.zRot += Mth.sin(t * 1.1F) * 0.02F * up;
  }

  /**
   * Smoothstep on a clamped input: anything at or below 0 gives 0 and anything at or above 1 gives
   * 1, so a track whose start age has not come yet contributes nothing. For example, ease(0.25) =
   * 0.0625 * 2.5 = 0.15625 and ease(0.5) = 0.5. Every timed pose is built on this clamping, so
   * windows such as (age - 34) / 5 can safely be negative.
   */
  private static float ease(float x) {
    float c = Mth.clamp(x, 0F, 1F);
    return c * c * (3F - 2F * c);
  }
}
