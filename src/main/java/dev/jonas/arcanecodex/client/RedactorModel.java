/*
 * Builds and animates a hierarchical model. createBodyLayer defines the part tree on a 128×128
 * texture, and the constructor looks up the same part names, so a rename must be made in both.
 * setupAnim rewrites rotations and offsets every frame from the entity's interpolated state. Each
 * chain link is a child of the one before it, so rotations accumulate down the chain; collectChain
 * flattens that nesting into lists for the animation loop. setupAnim reads the public partialTick
 * field, so the caller must assign it beforehand.
 */
package dev.jonas.arcanecodex.client;

import dev.jonas.arcanecodex.entity.PaperAttacker;
import dev.jonas.arcanecodex.entity.RedactorEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.jetbrains.annotations.NotNull;

/**
 * A book-headed creature: a spine with two hinged covers sits on a stack of quires, with a chain of
 * links hanging from each side. Opening the covers is a plain Y-rotation off the spine.
 */
@OnlyIn(Dist.CLIENT)
public class RedactorModel extends HierarchicalModel<RedactorEntity> {
  /**
   * ModelPart rotations are in radians, so every degree literal is multiplied by this.
   */
  private static final float DEG = (float) (Math.PI / 180.0);
  /**
   * The cover yaw is interpolated from this shut angle to COVER_OPEN as the head opens.
   */
  private static final float COVER_SHUT = 88.0F * DEG;
  private static final float COVER_OPEN = 25.0F * DEG;
  /**
   * The build loop, collectChain and the animation loop all read this count, which keeps the part
   * tree, the lists and the animation in step.
   */
  private static final int CHAIN_LINKS = 6;

  private final ModelPart root;
  private final ModelPart body;
  private final ModelPart head;
  private final ModelPart coverL;
  private final ModelPart coverR;
  private final ModelPart clasp;
  private final ModelPart ribbonA;
  private final ModelPart ribbonB;
  private final ModelPart quireTop;
  private final ModelPart quireMid;
  private final ModelPart quireBot;
  private final ModelPart flap;
  private final ModelPart tail;
  /**
   * Index 0 holds the chain_l/chain_r root, and index i holds the nested part named "link" + i.
   */
  private final List<ModelPart> chainL = new ArrayList<>();
  private final List<ModelPart> chainR = new ArrayList<>();

  /**
   * Defaults to 0 and is never set inside this class. It holds whatever value was last assigned.
   */
  public float partialTick;

  public RedactorModel(ModelPart root) {
    this.root = root;
    this.body = root.getChild("body");
    this.head = this.body.getChild("head");
    this.coverL = this.head.getChild("cover_l");
    this.coverR = this.head.getChild("cover_r");
    this.clasp = this.coverL.getChild("clasp");
    this.ribbonA = this.head.getChild("ribbon_a");
    this.ribbonB = this.head.getChild("ribbon_b");
    this.quireTop = this.body.getChild("quire_top");
    this.quireMid = this.body.getChild("quire_mid");
    this.quireBot = this.body.getChild("quire_bot");
    this.flap = this.quireMid.getChild("flap");
    this.tail = this.body.getChild("tail");
    collectChain(this.body.getChild("chain_l"), this.chainL);
    collectChain(this.body.getChild("chain_r"), this.chainR);
  }

  /**
   * This walks down one child per step rather than across siblings, matching the nesting built in
   * createBodyLayer.
   */
  private static void collectChain(ModelPart first, List<ModelPart> into) {
    ModelPart part = first;
    into.add(part);
    for (int i = 1; i < CHAIN_LINKS; i++) {
      part = part.getChild("link" + i);
      into.add(part);
    }
  }

  public static LayerDefinition createBodyLayer() {
    MeshDefinition mesh = new MeshDefinition();
    PartDefinition root = mesh.getRoot();

    // The body has no cubes and acts as a pivot, so moving it carries every other part.
    PartDefinition body = root.addOrReplaceChild("body", CubeListBuilder.create(), PartPose.ZERO);

    PartDefinition quireTop = body.addOrReplaceChild("quire_top",
        CubeListBuilder.create()
            .texOffs(0, 16).addBox(-3.5F, -2.5F, -2.5F, 7.0F, 5.0F, 5.0F)
            .texOffs(84, 16).addBox(-4.0F, -1.5F, -3.0F, 8.0F, 3.0F, 6.0F),
        PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, 0.0F, 5.0F * DEG, 0.0F));
    quireTop.addOrReplaceChild("seal",
        CubeListBuilder.create().texOffs(70, 28).addBox(-1.5F, -1.5F, -0.5F, 3.0F, 3.0F, 1.0F),
        PartPose.offsetAndRotation(1.6F, -0.2F, -2.7F, 0.0F, 0.0F, -14.0F * DEG));

    PartDefinition quireMid = body.addOrReplaceChild("quire_mid",
        CubeListBuilder.create().texOffs(26, 16).addBox(-3.0F, -2.5F, -2.0F, 6.0F, 5.0F, 4.0F),
        PartPose.offsetAndRotation(0.0F, 6.0F, -0.5F, 0.0F, -8.0F * DEG, 0.0F));
    quireMid.addOrReplaceChild("flap",
        CubeListBuilder.create().texOffs(84, 28).addBox(-2.0F, 0.0F, -0.5F, 4.0F, 5.0F, 1.0F),
        PartPose.offsetAndRotation(1.4F, -1.0F, 2.2F, -22.0F * DEG, 26.0F * DEG, 12.0F * DEG));

    body.addOrReplaceChild("quire_bot",
        CubeListBuilder.create()
            .texOffs(48, 16).addBox(-2.5F, -2.0F, -2.0F, 5.0F, 4.0F, 4.0F)
            .texOffs(0, 28).addBox(-3.5F, -1.0F, -2.5F, 7.0F, 2.0F, 5.0F),
        PartPose.offsetAndRotation(0.0F, 11.5F, 0.5F, 0.0F, 6.0F * DEG, 0.0F));

    PartDefinition tail = body.addOrReplaceChild("tail",
        CubeListBuilder.create().texOffs(68, 16).addBox(-1.5F, 0.0F, -1.5F, 3.0F, 6.0F, 3.0F),
        PartPose.offsetAndRotation(0.0F, 14.0F, 1.0F, -6.0F * DEG, 0.0F, 0.0F));
    tail.addOrReplaceChild("dangle_a",
        CubeListBuilder.create().texOffs(40, 28).addBox(-1.5F, 0.0F, -0.5F, 3.0F, 3.0F, 1.0F),
        PartPose.offsetAndRotation(-2.2F, 1.5F, 0.5F, 14.0F * DEG, -30.0F * DEG, 22.0F * DEG));
    tail.addOrReplaceChild("dangle_b",
        CubeListBuilder.create().texOffs(40, 28).addBox(-1.5F, 0.0F, -0.5F, 3.0F, 3.0F, 1.0F),
        PartPose.offsetAndRotation(2.0F, 3.0F, 0.5F, -10.0F * DEG, 34.0F * DEG, -18.0F * DEG));

    // The spine; both covers hinge on its top.
    PartDefinition head = body.addOrReplaceChild("head",
        CubeListBuilder.create().texOffs(0, 0).addBox(-1.5F, -9.0F, -1.5F, 3.0F, 9.0F, 3.0F),
        PartPose.offsetAndRotation(0.0F, -3.0F, 1.5F, -8.0F * DEG, 0.0F, 0.0F));

    // The pivot sits on the spine's top edge at x = 1.5, and the boxes extend in +x from it. A
    // Y-rotation therefore swings the cover around the spine. setupAnim overwrites the shut angle
    // every frame.
    PartDefinition coverL = head.addOrReplaceChild("cover_l",
        CubeListBuilder.create()
            .texOffs(14, 0).addBox(0.0F, 0.0F, -0.5F, 9.0F, 9.0F, 1.0F)
            .texOffs(58, 0).addBox(0.5F, 0.5F, -1.5F, 8.0F, 8.0F, 1.0F),
        PartPose.offsetAndRotation(1.5F, -9.0F, 0.0F, 0.0F, COVER_SHUT, 0.0F));
    coverL.addOrReplaceChild("clasp",
        CubeListBuilder.create().texOffs(56, 28).addBox(-2.5F, -1.0F, -0.5F, 5.0F, 2.0F, 1.0F),
        PartPose.offset(8.0F, 4.5F, 0.0F));

    // This mirrors cover_l with boxes extending in −x and a negated angle.
    head.addOrReplaceChild("cover_r",
        CubeListBuilder.create()
            .texOffs(36, 0).addBox(-9.0F, 0.0F, -0.5F, 9.0F, 9.0F, 1.0F)
            .texOffs(78, 0).addBox(-8.5F, 0.5F, -1.5F, 8.0F, 8.0F, 1.0F),
        PartPose.offsetAndRotation(-1.5F, -9.0F, 0.0F, 0.0F, -COVER_SHUT, 0.0F));

    head.addOrReplaceChild("ribbon_a", ribbon(),
        PartPose.offsetAndRotation(1.9F, -1.4F, 1.9F, 26.0F * DEG, 0.0F, -12.0F * DEG));
    head.addOrReplaceChild("ribbon_b", ribbon(),
        PartPose.offsetAndRotation(-2.0F, -2.2F, 2.1F, 33.0F * DEG, 0.0F, 14.0F * DEG));

    // sign is +1 for the left chain and −1 for the right, mirroring the x offset, the roll and
    // each link's curl.
    for (int side = 0; side < 2; side++) {
      float sign = side == 0 ? 1.0F : -1.0F;
      PartDefinition parent = body.addOrReplaceChild(side == 0 ? "chain_l" : "chain_r",
          CubeListBuilder.create(),
          PartPose.offsetAndRotation(5.2F * sign, -2.0F, 0.6F, 8.0F * DEG, 0.0F, 27.0F * DEG * sign));
      // Each later link hangs 3.4 units below its parent and adds 4° of pitch and a 6° curl.
      // Because the links nest, these angles compound toward the chain's end.
      link(parent, 0);
      for (int i = 1; i < CHAIN_LINKS; i++) {
        parent = parent.addOrReplaceChild("link" + i, CubeListBuilder.create(),
            PartPose.offsetAndRotation(0.0F, 3.4F, 0.0F, 4.0F * DEG, 0.0F, -6.0F * DEG * sign));
        link(parent, i);
      }
    }

    return LayerDefinition.create(mesh, 128, 128);
  }

  /** One chain ring of four bars, turned a quarter turn on every other link. */
  private static void link(PartDefinition parent, int index) {
    PartDefinition face = parent.addOrReplaceChild("ring", CubeListBuilder.create(),
        PartPose.rotation(0.0F, index % 2 == 0 ? 0.0F : Mth.HALF_PI, 0.0F));
    face.addOrReplaceChild("bar_l", bar(true), PartPose.offset(-1.5F, 0.0F, 0.0F));
    face.addOrReplaceChild("bar_r", bar(true), PartPose.offset(1.5F, 0.0F, 0.0F));
    face.addOrReplaceChild("bar_t", bar(false), PartPose.ZERO);
    // The uprights span x = ±2 over 5 units of height, and the crossbars fill the 3 units between
    // them at y 0 and 4, closing the ring.
    face.addOrReplaceChild("bar_b", bar(false), PartPose.offset(0.0F, 4.0F, 0.0F));
  }

  private static CubeListBuilder bar(boolean upright) {
    return upright
        ? CubeListBuilder.create().texOffs(26, 28).addBox(-0.5F, 0.0F, -0.5F, 1.0F, 5.0F, 1.0F)
        : CubeListBuilder.create().texOffs(32, 28).addBox(-1.5F, 0.0F, -0.5F, 3.0F, 1.0F, 1.0F);
  }

  private static CubeListBuilder ribbon() {
    return CubeListBuilder.create().texOffs(50, 28).addBox(-1.0F, 0.0F, -0.5F, 2.0F, 7.0F, 1.0F);
  }

  public @NotNull ModelPart root() {
    return this.root;
  }

  @Override
  public void setupAnim(@NotNull RedactorEntity entity, float limbSwing, float limbSwingAmount,
                        float ageInTicks, float netHeadYaw, float headPitch) {
    float t = ageInTicks;
    float pt = partialTick;
    float open = entity.headOpen(pt);
    var casting = entity.getAttackPose();
    // Each pose factor below divides poseAge by its phase length and clamps to 0–1. A pose other
    // than the one tested leaves that factor at 0.
    float poseAge = entity.poseAge(pt);
    // LASH: the windup eases in over the first 12 ticks, then the snap comes in over 3 more.
    float lashWind = casting == PaperAttacker.AttackPose.LASH
        ? Mth.clamp(poseAge / 12.0F, 0.0F, 1.0F) : 0.0F;
    // At poseAge 13.5, lashWind is 1 and lashSnap is 0.5.
    float lashSnap = casting == PaperAttacker.AttackPose.LASH
        ? Mth.clamp((poseAge - 12.0F) / 3.0F, 0.0F, 1.0F) : 0.0F;
    // BARRAGE: a crouch easing in over the first 12 ticks.
    float barrage = casting == PaperAttacker.AttackPose.BARRAGE
        ? Mth.clamp(poseAge / 12.0F, 0.0F, 1.0F) : 0.0F;
    // BIND: a draw over the first 10 ticks, then a cast over 2.5 more.
    float bindDraw = casting == PaperAttacker.AttackPose.BIND
        ? Mth.clamp(poseAge / 10.0F, 0.0F, 1.0F) : 0.0F;
    // At poseAge 11.25, bindDraw is 1 and bindCast is 0.5.
    float bindCast = casting == PaperAttacker.AttackPose.BIND
        ? Mth.clamp((poseAge - 10.0F) / 2.5F, 0.0F, 1.0F) : 0.0F;
    // The covers open at least as far as the barrage crouch.
    open = Math.max(open, barrage);
    float hurt = entity.hurtFlash(pt);
    float blink = entity.blinkFlash(pt);
    // A travel value of 1/9 or more already gives full glide.
    float glide = Mth.clamp(entity.travel(pt) * 9.0F, 0.0F, 1.0F);
    float bow = entity.bow(pt);
    float exit = entity.exit(pt);
    float groundSway = Mth.sin(limbSwing * 0.7F) * limbSwingAmount * 0.9F;

    // Model y points down, so the barrage crouch lowers the body by up to 4.2 units and a blink
    // lifts it.
    body.y = Mth.sin(t * 0.06F) * 0.6F + groundSway - blink * 1.4F + barrage * 4.2F;
    // The lash winds to −26° of yaw, and the snap then adds 52°, ending at +26°.
    body.yRot = (-26.0F * lashWind + 52.0F * lashSnap) * DEG;
    body.xRot = (-14.0F * bindDraw + 26.0F * bindCast) * DEG;
    // This adds to the BIND pitch set above: a 14° resting lean, 8° less when fully open, plus
    // glide, bow and hurt terms.
    body.xRot += (14.0F - open * 8.0F + glide * 7.0F - hurt * 9.0F + bow * 12.0F) * DEG
        + Mth.sin(t * 0.045F) * 0.02F;
    body.yRot += exit * 42.0F * DEG; // a twist on the way out
    body.y -= exit * 2.2F;
    body.zRot = Mth.sin(t * 0.037F) * 0.015F + delta(entity, 3) * 0.004F
        + (10.0F * lashWind - 16.0F * lashSnap) * DEG;

    // The quires lag behind body turns, the lower ones more.
    quireTop.yRot = 5.0F * DEG - delta(entity, 1) * 0.004F;
    // The base angles equal those in createBodyLayer, so the rest pose returns when the yaw deltas
    // are zero. Lower quires read deltas further back with larger weights, so they trail more.
    quireMid.yRot = -8.0F * DEG - delta(entity, 3) * 0.008F;
    quireBot.yRot = 6.0F * DEG - delta(entity, 5) * 0.011F;
    // The offsets are reset from the build values every frame because parts keep whatever was last
    // written.
    quireMid.y = 6.0F + groundSway * 0.35F;
    quireBot.y = 11.5F + groundSway * 0.6F;
    // The tail reads the oldest delta here, 7 ticks back, so it swings last.
    tail.yRot = -delta(entity, 7) * 0.014F;
    tail.xRot = -(6.0F + 9.0F * glide) * DEG + Mth.sin(t * 0.07F) * 0.05F;
    tail.zRot = Mth.cos(t * 0.055F) * 0.06F;
    flap.xRot = -22.0F * DEG + Mth.sin(t * 0.34F) * (0.06F + glide * 0.34F);
    flap.yRot = 26.0F * DEG + Mth.cos(t * 0.21F) * 0.08F;

    // The spine follows half the look yaw and tips down with the bow and the crouch.
    head.yRot = netHeadYaw * DEG * 0.5F - delta(entity, 2) * 0.003F;
    // The spine moves forward and down with the barrage crouch.
    head.z = 1.5F + barrage * 3.6F;
    head.y = -3.0F + barrage * 1.2F;
    // The look-pitch weight is multiplied by (1 − bow), so at full bow the spine ignores
    // headPitch.
    head.xRot = (-8.0F + open * 5.0F + bow * 46.0F + barrage * 26.0F) * DEG
        + headPitch * DEG * 0.35F * (1.0F - bow)
        + Mth.sin(t * 0.08F) * 0.02F;

    // The covers hinge open facing out — the hinge line is the spine, so only yaw moves them.
    float lid = Mth.lerp(open, COVER_SHUT, COVER_OPEN);
    // The tremble scales with openness, and hurt adds a faster, larger shudder.
    float quiver = open * Mth.sin(t * 0.9F) * 0.03F + hurt * Mth.sin(t * 2.1F) * 0.1F; // shudders when hurt
    coverL.yRot = lid + quiver;
    // The right cover is negated so both covers open outward symmetrically.
    coverR.yRot = -lid - quiver;
    clasp.zRot = Mth.sin(t * 0.19F) * (0.03F + open * 0.06F);

    ribbonSway(ribbonA, entity, t, glide, 14.0F, -10.0F, 0.0F);
    // The 1.7 phase and different base angles keep the two ribbons from swaying in step.
    ribbonSway(ribbonB, entity, t, glide, 21.0F, 12.0F, 1.7F);

    // The chains: a resting drape that lifts with the covers, sways while gliding, lags behind body
    // turns and reacts to hurt, blink, bow, exit and the LASH and BIND poses.
    float lift = open * 26.0F * DEG;
    // Each link's angles are local to its parent, so a small per-link value bends the whole
    // remaining chain.
    for (int i = 0; i < CHAIN_LINKS; i++) {
      // These match createBodyLayer: the root carries the 27° roll and 8° pitch, and each later
      // link carries −6° and 4°.
      float drape = (i == 0 ? 27.0F : -6.0F) * DEG;
      float spread = (i == 0 ? 8.0F : 4.0F) * DEG;
      // Outer links read older yaw deltas with larger weights. Link 0 uses 2 ticks at 0.006, while
      // link 5 uses 12 ticks at 0.0235.
      float swing = delta(entity, 2 + i * 2) * (0.006F + i * 0.0035F);
      float tremble = Mth.sin(t * 0.09F - i * 0.55F) * (0.05F + glide * 0.3F);
      float fling = hurt * 0.22F + blink * 0.18F - bow * 0.2F - exit * 0.12F;
      ModelPart l = chainL.get(i);
      ModelPart r = chainR.get(i);
      // Lash roll reaches only the left chain, falling 8% per link, so link 5 gets 60% of it.
      float lash = (-1.15F * lashWind + 2.6F * lashSnap) * (1.0F - i * 0.08F);
      float bindSwing = (-0.85F * bindDraw + 1.5F * bindCast) * (1.0F - i * 0.06F);
      l.zRot = drape + lift * (i == 0 ? 1.0F : 0.4F) + tremble + fling - swing + lash + bindSwing;
      // Roll terms are negated for the mirror, but swing is subtracted on both sides because a
      // body turn pushes both chains the same way.
      r.zRot = -drape - lift * (i == 0 ? 1.0F : 0.4F) - tremble - fling - swing - bindSwing;
      float pitch = spread - open * 0.18F + Mth.cos(t * 0.09F - i * 0.55F) * (0.03F + glide * 0.18F) + glide * 0.12F
          + blink * 0.25F + bow * 0.3F;
      float bindThrust = -1.25F * bindDraw - 0.35F * bindCast + bindCast * 0.1F * i;
      l.xRot = pitch + (-0.7F * lashWind + 1.6F * lashSnap) * (1.0F - i * 0.1F) + bindThrust;
      // The right chain takes only a small share of the lash in pitch and leans further during the
      // barrage.
      r.xRot = pitch - 0.25F * lashWind + 0.4F * lashSnap + barrage * 0.5F + bindThrust;
    }
  }

  private void ribbonSway(ModelPart ribbon, RedactorEntity entity, float t, float glide,
                          float sweepDeg, float curlDeg, float phase) {
    // Glide raises both the sway amplitude and a constant lift.
    ribbon.xRot = sweepDeg * DEG + Mth.sin(t * 0.13F + phase) * (0.04F + glide * 0.26F) + glide * 0.2F;
    ribbon.zRot = curlDeg * DEG + Mth.cos(t * 0.11F + phase) * (0.05F + glide * 0.18F) - delta(entity, 4) * 0.006F;
  }

  private static float delta(RedactorEntity entity, int ticksBack) {
    // The delta is clamped to ±60 before any weighting. At that limit the tail yaw term is 60 ×
    // 0.014 = 0.84 radians.
    return Mth.clamp(entity.bodyYawDelta(ticksBack), -60.0F, 60.0F);
  }
}
