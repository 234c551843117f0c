package dev.jonas.arcanecodex.client;

import dev.jonas.arcanecodex.entity.BloodHoundEntity;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;

import org.jetbrains.annotations.NotNull;

/** Blood Hound pose logic. */
public class HoundModel extends HierarchicalModel<BloodHoundEntity> {

    private final ModelPart root;
    private final ModelPart torso, chest, neck, head, jaw;
    private final ModelPart legFl, legFr, legHl, legHr;
    private final ModelPart lowerFl, lowerFr, lowerHl, lowerHr;
    private final ModelPart[] tail = new ModelPart[3];
    private final ModelPart[] spines = new ModelPart[3];

    /**
     * Set by HoundRenderer.render before each draw. The entity and attack lookups below read it.
     */
    public float partialTick;

    public HoundModel(ModelPart root) {
        this.root = root;
        torso = part("torso");
        chest = part("chest");
        neck = part("neck");
        head = part("head");
        jaw = part("jaw");
        legFl = part("leg_fl");
        legFr = part("leg_fr");
        legHl = part("leg_hl");
        legHr = part("leg_hr");
        lowerFl = part("leg_fl_lower");
        lowerFr = part("leg_fr_lower");
        lowerHl = part("leg_hl_lower");
        lowerHr = part("leg_hr_lower");
        for (int i = 0; i < 3; i++) {
            tail[i] = part("tail_" + i);
            spines[i] = part("spine_" + i);
        }
    }

    private ModelPart part(String name) {
        return HoundMesh.part(root, name);
    }

    @Override
    public @NotNull ModelPart root() {
        return root;
    }

    @Override
    public void setupAnim(@NotNull BloodHoundEntity entity, float limbSwing, float limbSwingAmount,
                          float ageInTicks, float netHeadYaw, float headPitch) {
        // Every edit below adds to the current pose, so the pose is reset first; without this,
        // rotations would pile up from frame to frame.
        root.getAllParts().forEach(ModelPart::resetPose);
        float t = ageInTicks;
        float amt = Mth.clamp(limbSwingAmount, 0f, 1f);
        // Blend on the smoothed travel speed so gait never snaps between patterns.
        float travel = entity.travel(partialTick);
        // Travel of 0.1 gives speed 0.7 and gallop (0.7 - 0.35) / 0.4 = 0.875. Below a speed of
        // 0.35 the gait is pure trot; from 0.75 up it is pure gallop.
        float speed = Mth.clamp(travel * 7f, 0f, 1f);
        float gallop = Mth.clamp((speed - 0.35f) / 0.4f, 0f, 1f);
        // Equals 1 when standing and falls to 0 once the swing amount reaches 1/3.
        float idle = 1f - Mth.clamp(amt * 3f, 0f, 1f);
        boolean hunting = entity.isAggressive();

        // DUAL-GAIT locomotion: walk trots (diagonal legs together), run gallops
        // (staggered legs). Blended by gallop factor so the pattern morphs with speed.
        float ws = limbSwing * 0.9f;
        float trotA = Mth.cos(ws * 0.8f) * amt * 0.7f;   // diagonal pair FL+HR phase
        float trotB = -trotA;                             // FR+HL opposite
        float runFl = Mth.cos(ws) * amt;
        // In the gallop, hind legs run half a cycle behind the front legs, and right legs run 0.45
        // rad behind left legs.
        float runFr = Mth.cos(ws + 0.45f) * amt;
        float runHl = Mth.cos(ws + Mth.PI) * amt;
        float runHr = Mth.cos(ws + Mth.PI + 0.45f) * amt;
        float flex = Mth.sin(ws) * amt * gallop;
        float swFl = Mth.lerp(gallop, trotA, runFl);
        float swFr = Mth.lerp(gallop, trotB, runFr);
        float swHl = Mth.lerp(gallop, trotB, runHl);
        float swHr = Mth.lerp(gallop, trotA, runHr);
        legFl.xRot += swFl;
        legFr.xRot += swFr;
        legHl.xRot = legHl.xRot + swHl;
        legHr.xRot = legHr.xRot + swHr;
        // Shin trails the swing: front shins fold more than hind ones.
        lowerFl.xRot += Math.max(0, -swFl) * 0.9f;
        lowerFr.xRot += Math.max(0, -swFr) * 0.9f;
        lowerHl.xRot += Math.max(0, swHl) * 0.5f;
        lowerHr.xRot += Math.max(0, swHr) * 0.5f;

        // Body: trots stay level with a gentle rock, gallops pronk with real bounce.
        float bound = Mth.sin(ws * (gallop > 0.5f ? 1f : 1.6f)) * amt;
        torso.xRot = torso.xRot + flex * 0.14f;
        // The torso only ever drops here, by up to 1.3 at full gallop with full swing.
        torso.y += -Math.abs(bound) * (0.5f + gallop * 0.8f);
        torso.zRot += Mth.sin(ws * 0.8f) * 0.04f * amt * (1f - gallop);
        chest.xRot += -flex * 0.09f;
        neck.xRot += -flex * 0.18f - bound * 0.06f;
        // Neck and head split the look yaw 0.6 + 0.3, so the head turns 0.9 of netHeadYaw in
        // total.
        neck.yRot = netHeadYaw * Mth.DEG_TO_RAD * 0.6f;
        head.xRot += flex * 0.12f + headPitch * Mth.DEG_TO_RAD * 0.5f;
        head.yRot = netHeadYaw * Mth.DEG_TO_RAD * 0.3f;

        // Chest bellows with the current breathing rate (calm/alert).
        float breath = Mth.sin(t * (hunting ? 0.3f : 0.12f));
        chest.yScale = 1f + breath * 0.03f;
        chest.zScale = 1f + breath * 0.02f;
        torso.y += breath * 0.15f;

        // Idle: periodic sniff - muzzle dips to the ground and back.
        float sniff = Math.max(0f, Mth.sin(t * 0.045f)) * idle * (hunting ? 0f : 1f);
        neck.xRot += sniff * 0.45f;
        head.xRot += sniff * 0.25f + Mth.sin(t * 1.8f) * 0.02f * sniff;

        // Alerted: lower stalking stance - torso dips, legs bend and the spines
        // lean back with a slight ripple.
        float alert = hunting ? (0.2f + idle * 0.8f) : 0f;
        torso.xRot += 0.12f * alert;
        legFl.xRot += -0.15f * alert;
        legFr.xRot += -0.15f * alert;
        lowerFl.xRot += 0.35f * alert;
        lowerFr.xRot += 0.35f * alert;
        legHl.xRot += -0.10f * alert;
        legHr.xRot += -0.10f * alert;
        neck.xRot += 0.25f * alert;
        head.xRot += -0.15f * alert;
        for (int i = 0; i < 3; i++) {
            spines[i].xRot += -0.25f * alert + Mth.sin(t * 0.5f + i) * 0.03f * alert;
        }

        // Attack: skull lunge - jaw snaps, body drives forward.
        float lunge = entity.getAttackAnim(partialTick);
        float bite = Mth.sin(lunge * Mth.PI);
        // The square root makes the drive peak early. At lunge 0.25 the drive is already 1 while
        // the bite is about 0.71.
        float drive = Mth.sin(Mth.sqrt(lunge) * Mth.PI);
        // Panting scales with speed; an alert hound holds a snarl while standing.
        float pant = Math.max(0f, Mth.sin(t * 0.7f)) * speed * 0.2f;
        float windup = hunting ? (0.12f + Math.max(0f, Mth.sin(t * 0.9f)) * 0.1f) * idle : 0f;
        jaw.xRot += 0.06f + bite * 0.95f + pant + windup;
        neck.xRot += drive * 0.4f;
        head.xRot += -bite * 0.35f;
        torso.z += -drive * 1.2f;
        legHl.xRot += drive * 0.3f;
        legHr.xRot += drive * 0.3f;

        // Tail sway: each segment lags the one before, and body turns bend the
        // tail sideways (later segments follow an older yaw delta).
        float yawFast = Mth.clamp(entity.bodyYawDelta(4), -60f, 60f);
        float yawSlow = Mth.clamp(entity.bodyYawDelta(8), -60f, 60f);
        float wag = Mth.sin(t * (hunting ? 0.35f : 0.12f));
        tail[0].xRot += -speed * 0.7f + wag * 0.08f + (hunting ? -0.3f : 0f);
        tail[0].yRot += wag * 0.2f * idle;
        tail[0].zRot += -yawFast * 0.010f;
        tail[1].xRot += -speed * 0.2f + Mth.sin(t * 0.15f - 0.6f) * 0.08f;
        tail[1].yRot += Mth.sin(t * 0.12f - 0.6f) * 0.15f * idle;
        tail[1].zRot += -yawSlow * 0.012f;
        tail[2].xRot = tail[2].xRot + Mth.sin(t * 0.15f - 1.2f) * 0.08f;
        tail[2].yRot = tail[2].yRot + Mth.sin(t * 0.12f - 1.2f) * 0.15f * idle;
        tail[2].zRot = tail[2].zRot + (-yawSlow * 0.014f);

        // Airborne: legs stretched forward and back, back arched, jaw open,
        // tail flared - reads as a jump, not a slide.
        if (entity.airborne()) {
            legFl.xRot = -1.1f;
            legFr.xRot = -0.95f;
            lowerFl.xRot = -0.2f;
            lowerFr.xRot = -0.1f;
            legHl.xRot = 1.05f;
            legHr.xRot = 0.95f;
            torso.xRot -= 0.15f;
            jaw.xRot += 0.55f;
            tail[0].xRot -= 0.5f;
        }

        // Spawn digging gait (driven by the rise depth): the body rears up,
        // front paws churn alternately, hind legs lever and the jaw opens.
        float rise = entity.riseDepth(partialTick);
        // This runs after the airborne block, so front legs follow the digging pose even while
        // airborne.
        if (rise > 0f) {
            float churn = Mth.sin(t * 0.9f);
            torso.xRot += -0.6f * rise;
            legFl.xRot = -1.2f * rise + churn * 0.5f * rise;
            legFr.xRot = -1.2f * rise - churn * 0.5f * rise;
            lowerFl.xRot += 0.6f * rise;
            lowerFr.xRot += 0.6f * rise;
            legHl.xRot += 0.8f * rise;
            legHr.xRot += 0.8f * rise;
            neck.xRot += -0.3f * rise;
            jaw.xRot += 0.4f * rise;
        }

        // Hurt: recoil into the hit, head dips.
        if (entity.hurtTime > 0) {
            // hurtTime 10 at partialTick 0 gives 1.0, and the value fades toward 0 as the
            // countdown ends.
            float hurt = (entity.hurtTime - partialTick) / 10f;
            torso.xRot += -0.15f * hurt;
            neck.xRot += -0.3f * hurt;
            jaw.xRot += 0.3f * hurt;
        }
    }
}
