package dev.jonas.arcanecodex.client;

import dev.jonas.arcanecodex.entity.BloodWraithEntity;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;

import org.jetbrains.annotations.NotNull;

// Procedural animation for the blood wraith: idle hover and sway, plus
// layered poses for the DRAIN and RECOIL states and for death.
public class WraithModel extends HierarchicalModel<BloodWraithEntity> {
    private final ModelPart root;
    private final ModelPart body, hood, skull, jaw, core;
    private final ModelPart robeMid, robeLow;
    private final ModelPart[] tail = new ModelPart[3];
    private final ModelPart[] tatters = new ModelPart[3];
    private final ModelPart armL, armR, forearmL, forearmR;
    private final ModelPart[] clawsL = new ModelPart[3], clawsR = new ModelPart[3];

    // Partial tick of the current frame, set by WraithRenderer.render before
    // the model is animated.
    public float partialTick;

    /**
     * Parts are looked up once by name; the names and the three-per-array counts must match the
     * baked blood_wraith layer.
     */
    public WraithModel(ModelPart root) {
        this.root = root;
        this.body = part("body");
        this.hood = part("hood");
        this.skull = part("skull");
        this.jaw = part("jaw");
        this.core = part("core");
        this.robeMid = part("robe_mid");
        this.robeLow = part("robe_low");
        this.armL = part("arm_l");
        this.armR = part("arm_r");
        this.forearmL = part("forearm_l");
        this.forearmR = part("forearm_r");
        for (int i = 0; i < 3; i++) {
            tail[i] = part("tail_" + i);
            tatters[i] = part("tatter_" + i);
            clawsL[i] = part("claw_l" + i);
            clawsR[i] = part("claw_r" + i);
        }
    }

    private ModelPart part(String name) {
        return WraithMesh.part(root, name);
    }

    @Override
    public @NotNull ModelPart root() {
        return root;
    }

    @Override
    public void setupAnim(@NotNull BloodWraithEntity entity, float limbSwing, float limbSwingAmount,
                          float ageInTicks, float netHeadYaw, float headPitch) {
        // Reset every part to its baked pose each frame so offsets don't
        // accumulate across frames.
        root.getAllParts().forEach(ModelPart::resetPose);

        float pt = partialTick;
        float t = ageInTicks;
        // Travel is scaled so anything at or above 1/6 per tick counts as full speed; for example,
        // a travel of 0.1 gives a speed of 0.6.
        float speed = Mth.clamp(entity.travel(pt) * 6.0F, 0.0F, 1.0F);
        // Clamped to ±60 so a sharp spin banks the body by at most 60 × 0.004 = 0.24 rad.
        float turn = Mth.clamp(entity.bodyYawDelta(6), -60.0F, 60.0F);
        float turnLate = Mth.clamp(entity.bodyYawDelta(12), -60.0F, 60.0F); // tail lags the turn
        float seed = entity.getId() * 0.9F;  // desync so a swarm doesn't bob as one
        float age = entity.stateAge(pt);

        BloodWraithEntity.State state = entity.state();
        // Drain eases in over the first 8 ticks of the state and then holds at 1.
        float drain = state == BloodWraithEntity.State.DRAIN ? ease(age / 8.0F) : 0.0F;
        // Recoil rises over ticks 0–4, holds, and fades over ticks 14–22, so it is 0 from tick 22
        // on; at tick 2 it is ease(0.5) = 0.5.
        float recoil = state == BloodWraithEntity.State.RECOIL
                ? (1.0F - ease((age - 14.0F) / 8.0F)) * ease(age / 4.0F) : 0.0F;
        float drift = 1.0F - Math.max(drain, recoil); // idle layers fade under event poses

        // --- hover bob ---
        body.y += Mth.sin(t * 0.08F + seed) * 1.2F;
        body.zRot += Mth.sin(t * 0.05F + seed) * 0.05F + turn * 0.004F; // bank into turns
        body.xRot += (0.10F + 0.35F * speed) * drift;      // lean into flight

        // --- head ---
        hood.yRot = netHeadYaw * Mth.DEG_TO_RAD * 0.7F;
        hood.xRot += headPitch * Mth.DEG_TO_RAD * 0.5F // follow the look direction
                + Mth.sin(t * 0.06F) * 0.04F;                     // breathing drift
        jaw.xRot += 0.10F + Math.max(0.0F, Mth.sin(t * 0.11F + seed)) * 0.15F; // idle jaw

        // --- robe: sways with speed and drags on turns ---
        robeMid.xRot += speed * 0.30F + Mth.sin(t * 0.12F + seed) * 0.06F;
        robeMid.zRot += -turnLate * 0.006F;                // drag on the turn
        robeLow.xRot += speed * 0.25F + Mth.sin(t * 0.12F - 0.6F + seed) * 0.08F;

        // --- tail: writhing spectral appendages + ragged bottom tatters ---
        for (int i = 0; i < 3; i++) {
            float wave = Mth.sin(t * 0.25F - i * 0.9F + seed);
            tail[i].xRot += wave * 0.14F + speed * (0.35F + 0.10F * i); // drifts back in flight
            tail[i].zRot += Mth.cos(t * 0.19F - i * 0.9F + seed) * 0.10F
                    - turnLate * (0.008F + i * 0.004F);
            tatters[i].xRot += speed * 0.7F + Mth.sin(t * 0.2F + i * 1.7F) * 0.15F; // rides the wind
            tatters[i].zRot += Mth.cos(t * 0.17F + i) * 0.08F - turn * 0.01F;
        }

        // --- idle trailing arm pose ---
        float trail = (0.35F + 0.5F * speed) * drift;
        armL.xRot += trail + Mth.sin(t * 0.1F + seed) * 0.08F;
        armR.xRot += trail + Mth.sin(t * 0.1F + seed + 1.2F) * 0.08F;
        armL.zRot += -0.15F * drift;
        armR.zRot += 0.15F * drift;
        forearmL.xRot += -0.30F * drift + Mth.sin(t * 0.13F) * 0.10F;
        forearmR.xRot += -0.30F * drift + Mth.sin(t * 0.13F + 1.0F) * 0.10F;
        for (int i = 0; i < 3; i++) {
            clawsL[i].xRot += Mth.sin(t * 0.15F + i) * 0.10F;          // grasping curl oscillates
            clawsR[i].xRot += Mth.sin(t * 0.15F + i + 2.0F) * 0.10F;
        }

        // --- DRAIN: arms reach out, claws clench and the jaw pulses ---
        if (drain > 0.0F) {
            // Negative half-waves are cut to 0, so the pulse is silent for half of each roughly
            // 10-tick cycle (2π / 0.63).
            float pull = Math.max(0.0F, Mth.sin(t * 0.63F));   // siphon rhythm
            float tremble = Mth.sin(t * 2.3F) * 0.04F;
            body.xRot += -0.25F * drain;
            // both arms sweep up together
            armL.xRot += -1.9F * drain + tremble;
            armR.xRot += -1.9F * drain - tremble;
            armL.zRot += -0.35F * drain;
            armR.zRot += 0.35F * drain;
            forearmL.xRot += -0.25F * drain;
            forearmR.xRot += -0.25F * drain;
            for (int i = 0; i < 3; i++) {
                // The offsets are -0.35, 0 and +0.35 times drain for claws 0, 1 and 2, with the
                // same sign on both hands.
                float spread = (i - 1) * 0.35F * drain;        // fan across the hand
                clawsL[i].zRot += spread;
                clawsR[i].zRot += spread;
                clawsL[i].xRot += -0.6F * drain + pull * 0.3F; // clench + siphon pulse
                clawsR[i].xRot += -0.6F * drain + pull * 0.3F;
            }
            hood.xRot += -0.35F * drain;                       // lean close over the victim
            jaw.xRot += (0.45F + 0.35F * pull) * drain;        // jaw wide, pulsing with each drink
            // the core swells with each pull
            float swell = 1.0F + 0.35F * pull * drain;
            // Only x and y scale are set, peaking at 1.35 when pull and drain are both 1.
            core.xScale = swell;
            core.yScale = swell;
        }

        // --- RECOIL: jerk upright, arms flung outward ---
        if (recoil > 0.0F) {
            body.xRot += -0.6F * recoil;
            armL.zRot += -1.3F * recoil;   // outward
            armR.zRot += 1.3F * recoil;
            armL.xRot += -0.4F * recoil;
            armR.xRot += -0.4F * recoil;
            hood.xRot += -0.5F * recoil;
            jaw.xRot += 0.8F * recoil;     // scream
            for (ModelPart tentacle : tail) {
                tentacle.xRot += 0.4F * recoil; // lashed upright by the jerk
            }
        }

        // --- DEATH: droop and sink over 14 ticks ---
        if (entity.deathTime > 0) {
            // The partial tick keeps the sink smooth between ticks. At deathTime 7, d is about 0.5
            // and the body sits 3 units lower; the clamp holds the full droop after tick 14.
            float d = Mth.clamp((entity.deathTime + pt) / 14.0F, 0.0F, 1.0F);
            armL.xRot += 2.4F * d;         // arms drop full-stretch
            armR.xRot += 2.4F * d;
            hood.xRot += -0.7F * d;        // head lolls
            jaw.xRot += 0.9F * d;
            body.y += 6.0F * d;
        }
    }

    /**
     * Input outside [0, 1] is clamped first, so the result always lies in [0, 1]; ease(0.25) =
     * 0.15625 and ease(0.5) = 0.5.
     */
    private static float ease(float x) {
        float c = Mth.clamp(x, 0.0F, 1.0F);
        return c * c * (3.0F - 2.0F * c); // smoothstep
    }
}
