/*
 * Builds and animates the Concordance's layered mesh. createBodyLayer defines a body holding five
 * stacked quires, a tail with six trailing papers, a crown carrying three codex heads with hinged
 * covers, and four seven-link chains. The constructor then finds those parts by the same names and
 * caches them in lists. Each frame, setupAnim turns the entity's crown-open progress, shed flag,
 * attack pose, pose age and body yaw deltas into 0–1 weights that blend the rotations and offsets.
 * partialTick must be set before setupAnim runs, because crownOpen and poseAge are sampled with
 * it.
 */
package dev.jonas.arcanecodex.client;

import dev.jonas.arcanecodex.entity.ConcordanceEntity;
import dev.jonas.arcanecodex.entity.PaperAttacker;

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

@OnlyIn(Dist.CLIENT)
public class ConcordanceModel extends HierarchicalModel<ConcordanceEntity> {

    /**
     * Converts degrees to radians; for example, COVER_SHUT is 88 * DEG, about 1.536 rad, and
     * COVER_OPEN is about 0.384 rad.
     */
    private static final float DEG = (float) (Math.PI / 180.0);
    private static final float COVER_SHUT = 88.0f * DEG;
    private static final float COVER_OPEN = 22.0f * DEG;
    /**
     * createBodyLayer and the constructor both use this count: the anchor is link 0, and link1 to
     * link6 nest one inside the next, so changing it changes both the mesh and the lookup.
     */
    private static final int CHAIN_LINKS = 7;

    private final ModelPart root;
    private final ModelPart body;
    private final ModelPart crown;
    private final List<ModelPart> heads = new ArrayList<>();
    /**
     * Filled per head as left then right cover, so even indices are left covers; setupAnim relies
     * on this to mirror their angles.
     */
    private final List<ModelPart> covers = new ArrayList<>();
    private final List<ModelPart> quires = new ArrayList<>();
    private final List<List<ModelPart>> chains = new ArrayList<>();
    private final ModelPart tail;

    /** Partial tick for the current frame, set by the renderer. */
    public float partialTick;

    /**
     * Every name looked up here must match a child created in createBodyLayer, including the
     * nesting: covers under heads, heads under crown, crown under body.
     */
    public ConcordanceModel(ModelPart root) {
        this.root = root;
        this.body = root.getChild("body");
        this.crown = body.getChild("crown");

        for (String name : new String[]{"head_c", "head_l", "head_r"}) {
            ModelPart head = crown.getChild(name);
            heads.add(head);
            covers.add(head.getChild("cover_l"));
            covers.add(head.getChild("cover_r"));
        }
        for (String name : new String[]{"quire_0", "quire_1", "quire_2", "quire_3", "quire_4"}) {
            quires.add(body.getChild(name));
        }
        // Walks each chain down its nesting, from the anchor to link1 (a child of the anchor) and
        // then link2 (a child of link1), so the list index equals the link index used in
        // setupAnim.
        for (String name : new String[]{"chain_a", "chain_b", "chain_c", "chain_d"}) {
            List<ModelPart> chain = new ArrayList<>();
            ModelPart link = body.getChild(name);
            chain.add(link);
            for (int i = 1; i < CHAIN_LINKS; i++) {
                link = link.getChild("link" + i);
                chain.add(link);
            }
            chains.add(chain);
        }
        this.tail = body.getChild("tail");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        PartDefinition body = root.addOrReplaceChild("body", CubeListBuilder.create(), PartPose.ZERO);

        // --- Quires: five leather-bound signature layers stepping down the back ---
        final float[][] stack = {
                // {y, yaw (deg)}
                {0.0f, 5.0f},
                {6.0f, -8.0f},
                {11.5f, 6.0f},
                {16.5f, -5.0f},
                {21.0f, 4.0f}
        };
        // Quires 0–1 get the largest block, quire 2 a medium one and quires 3–4 the smallest, so
        // the stack narrows toward the tail.
        for (int q = 0; q < stack.length; q++) {
            CubeListBuilder cubes = CubeListBuilder.create();
            if (q < 2) {
                cubes.texOffs(0, 16).addBox(-3.5f, -2.5f, -2.5f, 7.0f, 5.0f, 5.0f);
            } else if (q == 2) {
                cubes.texOffs(26, 16).addBox(-3.0f, -2.5f, -2.0f, 6.0f, 5.0f, 4.0f);
            } else {
                cubes.texOffs(48, 16).addBox(-2.5f, -2.0f, -2.0f, 5.0f, 4.0f, 4.0f);
            }
            // Quire 0 gets a wider card cover and quire 3 a flat heavy board on top of its block.
            if (q == 0) {
                cubes.texOffs(84, 16).addBox(-4.0f, -1.5f, -3.0f, 8.0f, 3.0f, 6.0f);   // card cover
            } else if (q == 3) {
                cubes.texOffs(0, 28).addBox(-3.5f, -1.0f, -2.5f, 7.0f, 2.0f, 5.0f);    // heavy board
            }
            // Each quire takes its height and yaw from the stack table and sits alternately 0.4
            // forward (even q) or 0.4 back (odd q).
            PartDefinition quire = body.addOrReplaceChild("quire_" + q, cubes,
                    PartPose.offsetAndRotation(0.0f, stack[q][0], (q % 2 == 0) ? 0.4f : -0.4f,
                            0.0f, stack[q][1] * DEG, 0.0f));
            // Flaps are added only to quires 1 and 4 and mirrored: quire 1 at x +1.6 with +26°
            // yaw, quire 4 at x −1.6 with −30° yaw.
            if (q == 1 || q == 4) {
                // a marked page jutting from the fore-edge
                quire.addOrReplaceChild("flap",
                        CubeListBuilder.create().texOffs(84, 28).addBox(-2.0f, 0.0f, -0.5f, 4.0f, 5.0f, 1.0f),
                        PartPose.offsetAndRotation(q == 1 ? 1.6f : -1.6f, -1.0f, 2.2f,
                                -22.0f * DEG, (q == 1 ? 26.0f : -30.0f) * DEG, 12.0f * DEG));
            }
        }

        // --- Hanging tail: a single entry hung on a strap and trailing papers ---
        PartDefinition tail = body.addOrReplaceChild("tail",
                CubeListBuilder.create().texOffs(68, 16).addBox(-1.5f, 0.0f, -1.5f, 3.0f, 6.0f, 3.0f),
                PartPose.offsetAndRotation(0.0f, 24.0f, 1.0f, -6.0f * DEG, 0.0f, 0.0f));
        // k runs 0 to 1 across the six papers, spreading them down and outward; for i = 5, k = 1
        // gives x = −2.4 + 2 * 2.2 = 2.0, y = 5, z = 4 and a pitch of 42°.
        for (int i = 0; i < 6; i++) {
            float k = i / 5.0f;
            tail.addOrReplaceChild("train_" + i,
                    CubeListBuilder.create().texOffs(40, 28).addBox(-1.5f, 0.0f, -0.5f, 3.0f, 3.0f, 1.0f),
                    PartPose.offsetAndRotation(-2.4f + (i % 3) * 2.2f, 1.0f + k * 4.0f, 1.0f + k * 3.0f,
                            (12.0f + i * 6.0f) * DEG, (i % 2 == 0 ? -28.0f : 31.0f) * DEG,
                            (i % 2 == 0 ? 20.0f : -16.0f) * DEG));
        }

        // --- The crown: a heavy capital bearing three codices ---
        PartDefinition crown = body.addOrReplaceChild("crown", CubeListBuilder.create(),
                PartPose.offsetAndRotation(0.0f, -3.0f, 1.0f, -8.0f * DEG, 0.0f, 0.0f));
        // The centre head stands upright, while the side heads sit lower and turn outward by
        // roughly 46° and −49°.
        head(crown, "head_c", 0.0f, -1.5f, 0.0f, 0.0f);
        head(crown, "head_l", 7.6f, 2.5f, 2.0f, 46.0f);
        head(crown, "head_r", -7.9f, 3.5f, 2.4f, -49.0f);

        // --- The lash: four chains hanging from the body ---
        float[][] chainMounts = {{5.4f, -2.0f}, {-5.4f, -2.0f}, {4.8f, 9.0f}, {-4.8f, 9.0f}};
        String[] chainNames = {"chain_a", "chain_b", "chain_c", "chain_d"};
        for (int c = 0; c < chainMounts.length; c++) {
            // sign mirrors the roll for mounts on the negative-x side; chains a and c get +1, and
            // b and d get −1.
            float sign = chainMounts[c][0] > 0 ? 1.0f : -1.0f;
            PartDefinition anchor = body.addOrReplaceChild(chainNames[c], CubeListBuilder.create(),
                    PartPose.offsetAndRotation(chainMounts[c][0], chainMounts[c][1], 0.6f,
                            8.0f * DEG, 0.0f, 27.0f * DEG * sign));
            link(anchor, 0);
            PartDefinition parent = anchor;
            // Each link is a child of the previous one, 3.4 lower, so rotations build up down the
            // chain and setupAnim can curl it by posing each link.
            for (int i = 1; i < CHAIN_LINKS; i++) {
                parent = parent.addOrReplaceChild("link" + i, CubeListBuilder.create(),
                        PartPose.offsetAndRotation(0.0f, 3.4f, 0.0f, 4.0f * DEG, 0.0f, -6.0f * DEG * sign));
                link(parent, i);
            }
        }

        // The texture is 128 by 128, and all texOffs values above must fit inside it.
        return LayerDefinition.create(mesh, 128, 128);
    }

    /** One clasped codex: a spine block, two hinged covers with a clasp, and a ribbon. */
    private static void head(PartDefinition crown, String name, float x, float y, float z, float yawDeg) {
        // The spine block runs from y −9 to 0, so the covers, hinged at y −9, hang from its top
        // edge.
        PartDefinition head = crown.addOrReplaceChild(name,
                CubeListBuilder.create().texOffs(0, 0).addBox(-1.5f, -9.0f, -1.5f, 3.0f, 9.0f, 3.0f),
                PartPose.offsetAndRotation(x, y, z, 0.0f, yawDeg * DEG, 0.0f));
        // The covers hinge at the top corners of the spine block.
        PartDefinition coverLeft = head.addOrReplaceChild("cover_l",
                CubeListBuilder.create()
                        .texOffs(14, 0).addBox(0.0f, 0.0f, -0.5f, 9.0f, 9.0f, 1.0f)   // outer face
                        .texOffs(58, 0).addBox(0.5f, 0.5f, -1.5f, 8.0f, 8.0f, 1.0f),   // board turn-in
                PartPose.offsetAndRotation(1.5f, -9.0f, 0.0f, 0.0f, COVER_SHUT, 0.0f));
        // The clasp sits near the far edge of the left cover (x 8 of 9), so it swings open with
        // that cover.
        coverLeft.addOrReplaceChild("clasp", CubeListBuilder.create().texOffs(56, 28).addBox(-2.5f, -1.0f, -0.5f, 5.0f, 2.0f, 1.0f),
                PartPose.offset(8.0f, 4.5f, 0.0f));
        head.addOrReplaceChild("cover_r",
                CubeListBuilder.create()
                        .texOffs(36, 0).addBox(-9.0f, 0.0f, -0.5f, 9.0f, 9.0f, 1.0f)
                        .texOffs(78, 0).addBox(-8.5f, 0.5f, -1.5f, 8.0f, 8.0f, 1.0f),
                PartPose.offsetAndRotation(-1.5f, -9.0f, 0.0f, 0.0f, -COVER_SHUT, 0.0f));
        head.addOrReplaceChild("ribbon", CubeListBuilder.create().texOffs(50, 28).addBox(-1.0f, 0.0f, -0.5f, 2.0f, 7.0f, 1.0f),
                PartPose.offsetAndRotation(1.9f, -1.4f, 1.9f, 26.0f * DEG, 0.0f, -12.0f * DEG));
    }

    /** One link of the lash: a rectangular ring, alternating orientation down the chain. */
    private static void link(PartDefinition parent, int index) {
        // Odd links are turned 90° about the vertical axis, so neighbouring rings lie at right
        // angles like real chain.
        PartDefinition ring = parent.addOrReplaceChild("ring", CubeListBuilder.create(),
                PartPose.rotation(0.0f, index % 2 == 0 ? 0.0f : 90.0f * DEG, 0.0f));
        ring.addOrReplaceChild("bar_l", bar(true), PartPose.offset(-1.5f, 0.0f, 0.0f));
        ring.addOrReplaceChild("bar_r", bar(true), PartPose.offset(1.5f, 0.0f, 0.0f));
        ring.addOrReplaceChild("bar_t", bar(false), PartPose.ZERO);
        // The uprights are 5 tall from y 0, so they span both crosspieces, the top at 0 and the
        // bottom at 4.
        ring.addOrReplaceChild("bar_b", bar(false), PartPose.offset(0.0f, 4.0f, 0.0f));
    }

    /** Vertical bow (5 tall) or horizontal crosspiece (3 long) of a chain link. */
    private static CubeListBuilder bar(boolean upright) {
        return upright
                ? CubeListBuilder.create().texOffs(26, 28).addBox(-0.5f, 0.0f, -0.5f, 1.0f, 5.0f, 1.0f)
                : CubeListBuilder.create().texOffs(32, 28).addBox(-1.5f, 0.0f, -0.5f, 3.0f, 1.0f, 1.0f);
    }

    @Override
    public @NotNull ModelPart root() {
        return root;
    }

    @Override
    public void setupAnim(@NotNull ConcordanceEntity entity, float limbSwing, float limbSwingAmount,
                          float ageInTicks, float netHeadYaw, float headPitch) {
        float t = ageInTicks;
        float open = entity.crownOpen(partialTick);     // 0 shut -> 1 all three covers thrown wide
        float shed = entity.hasShed() ? 1.0f : 0.0f;    // 1 once the extra codex is shed

        PaperAttacker.AttackPose pose = entity.getAttackPose();
        float poseAge = entity.poseAge(partialTick);
        // wind ramps from 0 to 1 over the first 12 ticks of LASH, and snap over ticks 12 to 15; at
        // poseAge 13.5, wind is 1 and snap is 0.5.
        float wind = pose == PaperAttacker.AttackPose.LASH ? Mth.clamp(poseAge / 12.0f, 0.0f, 1.0f) : 0.0f;
        float snap = pose == PaperAttacker.AttackPose.LASH ? Mth.clamp((poseAge - 12.0f) / 3.0f, 0.0f, 1.0f) : 0.0f;
        float crouch = pose == PaperAttacker.AttackPose.BARRAGE ? Mth.clamp(poseAge / 12.0f, 0.0f, 1.0f) : 0.0f;
        // rear builds over 18 ticks of SLAM, and drop over ticks 22 to 24; every weight is 0
        // outside its own pose.
        float rear = pose == PaperAttacker.AttackPose.SLAM ? Mth.clamp(poseAge / 18.0f, 0.0f, 1.0f) : 0.0f;
        float drop = pose == PaperAttacker.AttackPose.SLAM ? Mth.clamp((poseAge - 22.0f) / 2.0f, 0.0f, 1.0f) : 0.0f;
        // A crouch of 1 forces the covers fully open, even if crownOpen is lower.
        open = Math.max(open, crouch); // the barrage parts the binding

        // The body bobs and leans, crouches for the barrage, rears and drops for the slam,
        // and twists for the lash.
        body.y = Mth.sin(t * 0.04f) * 0.8f + crouch * 5.4f;
        // Pitch is a degree sum plus a small sway; idle and shut gives 10°, and a full rear alone
        // gives 10 − 34 = −24°.
        body.xRot = (10.0f - open * 5.0f + crouch * 20.0f - rear * 34.0f + drop * 78.0f) * DEG + Mth.sin(t * 0.03f) * 0.015f;
        // Model y grows downward, so rearing lifts the body by 2.6 and the drop lowers it by 4.
        body.y -= rear * 2.6f - drop * 4.0f;
        body.yRot = (-30.0f * wind + 58.0f * snap) * DEG; // wind back, then a torso-driven lash
        body.zRot = (12.0f * wind - 18.0f * snap) * DEG;

        // Quires sway and lag behind the body's turn.
        for (int q = 0; q < quires.size(); q++) {
            ModelPart quire = quires.get(q);
            // Each quire samples bodyYawDelta with a larger argument (1, 3, 5, 7, 9), clamps it to
            // ±60 and applies a larger gain, so lower quires trail the turn more.
            quire.yRot = (q % 2 == 0 ? 5.0f : -8.0f) * DEG
                    + Mth.sin(t * 0.04f + q) * 0.03f
                    - Mth.clamp(entity.bodyYawDelta(1 + q * 2), -60.0f, 60.0f) * (0.004f + q * 0.0025f);
        }

        // The hanging tail.
        tail.xRot = -6.0f * DEG + Mth.sin(t * 0.05f) * 0.05f;
        // The tail uses argument 11 and gain 0.014, stronger than any quire, so at a clamped 60 it
        // turns about 0.84 rad.
        tail.yRot = -Mth.clamp(entity.bodyYawDelta(11), -60.0f, 60.0f) * 0.014f;

        // The crown follows the head yaw and pitch, and tilts with the barrage and the slam.
        crown.yRot = netHeadYaw * DEG * 0.4f;
        // The crown moves forward by up to 4.4 during the barrage crouch.
        crown.z = 1.0f + crouch * 4.4f;
        // Head pitch counts only a quarter, and that share fades to zero at a full rear.
        crown.xRot = (-8.0f + open * 6.0f + crouch * 24.0f - rear * 22.0f + drop * 46.0f) * DEG
                + headPitch * DEG * 0.25f * (1.0f - rear);

        // The covers: shut by default, thrown wide when the crown opens, and left slightly
        // ajar once the codex is shed.
        float cover = Mth.lerp(Math.max(open, shed * 0.25f), COVER_SHUT, COVER_OPEN);
        // The cover angle lerps from shut to open by max(open, shed * 0.25); shed while shut gives
        // 0.25, or 88 + 0.25 * (22 − 88) = 71.5°. Even (left) covers take +angle and odd (right)
        // covers the mirror, each with a small flutter while open.
        for (int c = 0; c < covers.size(); c++) {
            float waver = open * Mth.sin(t * 0.8f + c) * 0.04f;
            covers.get(c).yRot = c % 2 == 0 ? cover + waver : -cover - waver;
        }
        for (int h = 0; h < heads.size(); h++) {
            // Each head nods on its own phase, 1.3 rad apart, and tips back by 0.1 rad when the
            // crown is fully open.
            heads.get(h).xRot = Mth.sin(t * 0.06f + h * 1.3f) * 0.05f - open * 0.1f;
        }

        // The chains: an idle sway that grows with movement, lag behind body turns,
        // and the lash and slam poses.
        for (int c = 0; c < chains.size(); c++) {
            List<ModelPart> chain = chains.get(c);
            // Parity matches the mount order: even chains (a, c) hang on the positive-x side, the
            // same as the sign in createBodyLayer.
            float sign = (c % 2 == 0) ? 1.0f : -1.0f;
            for (int i = 0; i < chain.size(); i++) {
                ModelPart link = chain.get(i);
                // Setting zRot replaces the baked roll, so the rest roll from createBodyLayer is
                // restored here: 27° on the anchor and −6° on each link.
                float roll = (i == 0 ? 27.0f : -6.0f) * DEG * sign;
                // Lag grows down the chain; link 0 uses argument 2 and gain 0.006, while link 6
                // uses argument 14 and gain 0.024.
                float follow = Mth.clamp(entity.bodyYawDelta(2 + i * 2), -60.0f, 60.0f) * (0.006f + i * 0.003f);
                // The idle swing's amplitude rises from 0.05 rad with limbSwingAmount, and its
                // phase shifts by 0.5 per link so the motion travels down the chain.
                float idleArc = Mth.sin(t * 0.07f - i * 0.5f + c) * (0.05f + limbSwingAmount * 0.25f);
                // Only chains a and c swing fully in the lash; the others follow weakly.
                boolean binder = (c == 0 || c == 2);
                // For chains a and c the arch fades 7% per link, so link 6 gets 0.58 of it; chains
                // b and d get a smaller, unscaled share.
                float archUp = binder ? (-1.2f * wind + 2.7f * snap) * (1.0f - i * 0.07f)
                        : (-0.2f * wind + 0.5f * snap);
                link.zRot = roll + (idleArc + open * 0.12f) * sign - follow + archUp * sign;
                // In the slam, the pitch swings back with rear and forward with drop, fading 5%
                // per link.
                link.xRot = (i == 0 ? 8.0f : 4.0f) * DEG + Mth.cos(t * 0.07f - i * 0.5f + c) * 0.04f
                        + (binder ? (-0.7f * wind + 1.7f * snap) : crouch * 0.4f)
                        + (-0.9f * rear + 1.9f * drop) * (1.0f - i * 0.05f);
            }
        }
    }
}
