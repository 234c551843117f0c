package dev.jonas.arcanecodex.client;

import dev.jonas.arcanecodex.entity.BoneSentinelEntity;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;

import org.jetbrains.annotations.NotNull;

/**
 * Code-driven posing for the Bone Sentinel: a walk cycle synced to limb
 * swing, tabards whipping with velocity, a breathing chest with a blinking
 * jaw, and the guard / attack / bash / block-flash / collapse pose blocks.
 * All part lookups are cached by name.
 */
public class SentinelModel extends HierarchicalModel<BoneSentinelEntity> {

    private final ModelPart root;

    private final ModelPart pelvis, spine, chest, head, jaw;
    private final ModelPart tabard, tabardBack;
    private final ModelPart armL, forearmL, shield;
    private final ModelPart armR, forearmR, sword;
    private final ModelPart thighL, thighR, shinL, shinR, footL, footR;

    // partial tick, stashed by the renderer for the sub-frame part
    public float partialTick;

    public SentinelModel(ModelPart root) {
        this.root = root;
        this.pelvis = part("pelvis");
        this.spine = part("spine");
        this.chest = part("chest");
        this.head = part("head");
        this.jaw = part("jaw");
        this.tabard = part("tabard");
        this.tabardBack = part("tabard_back");
        this.armL = part("arm_l");
        this.forearmL = part("forearm_l");
        this.shield = part("shield");
        this.armR = part("arm_r");
        this.forearmR = part("forearm_r");
        this.sword = part("sword");
        this.thighL = part("thigh_l");
        this.thighR = part("thigh_r");
        this.shinL = part("shin_l");
        this.shinR = part("shin_r");
        this.footL = part("foot_l");
        this.footR = part("foot_r");
    }

    private ModelPart part(String name) {
        return SentinelMesh.part(root, name);
    }

    @Override
    public @NotNull ModelPart root() {
        return root;
    }

    @Override
    public void setupAnim(@NotNull BoneSentinelEntity entity, float limbSwing, float limbSwingAmount,
                          float ageInTicks, float netHeadYaw, float headPitch) {
        // Every rotation and offset below is added with +=, so each part is reset to its rest pose
        // first; without this the pose would pile up from frame to frame.
        root.getAllParts().forEach(ModelPart::resetPose);

        // Set by SentinelRenderer.render just before drawing, because setupAnim gets no partial
        // tick of its own.
        float pt = partialTick;
        float t = ageInTicks;

        // Boosted and capped: a swing amount of 0.5 gives 0.6, and anything from about 0.83 up
        // gives the full 1.0.
        float amount = Mth.clamp(limbSwingAmount * 1.2F, 0.0F, 1.0F);
        float walk = limbSwing * 0.6F;
        float stride = Mth.cos(walk) * amount;
        float lift = Mth.sin(walk) * amount;
        float breath = Mth.sin(t * 0.07F);
        // Phase offset from the entity id, so nearby sentinels don't breathe, billow and twitch in
        // lockstep.
        float seed = entity.getId() * 1.1F;
        // how hard we're turning, for cloak billow and lean
        float turn = Mth.clamp(entity.bodyYawDelta(6), -60.0F, 60.0F);

        // legs swing opposite, knees bend on the way up
        thighL.xRot += stride * 0.7F;
        thighR.xRot += -stride * 0.7F;
        // Each knee bends only on its own half of the cycle: negative lift bends the left knee,
        // positive lift bends the right.
        float kneeL = Math.max(0.0F, -lift) * 1.0F;
        float kneeR = Math.max(0.0F, lift) * 1.0F;
        shinL.xRot += kneeL;
        shinR.xRot += kneeR;
        // Cancels 80% of the thigh plus knee angle so the foot stays near flat; this must run
        // after the thigh and shin lines above.
        footL.xRot += -(thighL.xRot + kneeL) * 0.8F;
        footR.xRot += -(thighR.xRot + kneeR) * 0.8F;

        // body over planted legs
        pelvis.y += -Math.abs(lift) * 0.7F;
        pelvis.zRot += lift * 0.05F;
        spine.yRot += stride * 0.08F;
        chest.yRot += -stride * 0.12F + turn * 0.004F;
        // idle leans forward a touch, plus breath
        chest.xRot += 0.05F + breath * 0.02F;

        // sword arm counter-swings the stride; shield arm relaxes
        armR.xRot += -stride * 0.35F;
        forearmR.xRot += -0.1F - Math.abs(stride) * 0.1F;
        armL.xRot += -stride * 0.1F;

        // tabards: one billowing forward, one trailing back, both yaw-whipped
        tabard.xRot += -Math.abs(stride) * 0.5F + Mth.sin(t * 0.08F + seed) * 0.04F;
        tabardBack.xRot += Math.abs(stride) * 0.4F + Mth.sin(t * 0.08F + seed + 1.0F) * 0.04F;
        tabard.zRot += -turn * 0.006F;
        tabardBack.zRot += -turn * 0.006F;

        // look
        head.yRot = (netHeadYaw * Mth.DEG_TO_RAD) * 0.8F;
        head.xRot = (headPitch * Mth.DEG_TO_RAD) * 0.6F;
        // occasional jaw twitch
        jaw.xRot += 0.04F + (Mth.sin(t * 0.9F + seed) > 0.90F ? 0.22F * Math.abs(Mth.sin(t * 3.0F)) : 0.0F);

        // ward raise (guard uptime)
        float g = entity.guard(pt);
        armL.xRot += -0.9F * g;
        armL.yRot += 0.35F * g;
        forearmL.xRot += -0.55F * g;
        shield.xRot += -0.35F * g;
        chest.yRot += 0.15F * g;
        head.xRot += 0.1F * g;

        // block flash: the shield jerks up and back on every absorbed hit
        float blocked = entity.blockFlash(pt);
        if (blocked > 0.0F) {
            armL.xRot += 0.4F * blocked;
            shield.xRot += 0.25F * blocked;
            chest.xRot += -0.12F * blocked;
            head.xRot += -0.18F * blocked;
            jaw.xRot += 0.3F * blocked;
            thighL.xRot += 0.15F * blocked;
        }

        // melee swing: wind, strike, recover; the pose depends on the combo step
        float swing = entity.getAttackAnim(pt);
        if (swing > 0.0F) {
            // Three phases of swing: draw ramps up over 0 to 0.35, cut over 0.35 to 0.65, and rec
            // falls from 1 to 0 over 0.7 to 1.0. At swing 0.5, draw is 1, cut is 0.5 and rec is 1.
            float draw = ease(swing / 0.35F);
            float cut = ease((swing - 0.35F) / 0.3F);
            float rec = 1.0F - ease((swing - 0.7F) / 0.3F);
            // Only combo step 1 cleaves; every other step sweeps.
            if (entity.comboStep() == 1) {
                // overhead cleave: raise high, chop down
                armR.xRot = (-2.6F * draw + 1.4F * cut) * rec + armR.xRot * (1 - rec);
                armR.yRot += (0.5F * draw - 0.9F * cut) * rec;
                chest.yRot += (0.35F * draw - 0.6F * cut) * rec;
            } else {
                // horizontal sweep
                armR.xRot = -1.45F * Math.max(draw, cut) * rec + armR.xRot * (1 - rec);
                armR.yRot += (-1.0F * draw + 1.7F * cut) * rec;
                chest.yRot += (-0.4F * draw + 0.75F * cut) * rec;
            }
            forearmR.xRot += -0.3F * draw * rec;
            sword.xRot += 0.3F * cut * rec;
        }

        // shield bash: draw back on the slow windup, slam forward on the fast beat
        if (entity.bashing()) {
            float a = entity.bashAge(pt);
            // back eases in over ticks 0 to 10 and out over 10 to 12. thrust eases in over 9 to 11
            // and out over 13 to 20, so the two overlap between ticks 9 and 12.
            float back = ease(a / BoneSentinelEntity.BASH_IMPACT) * (1.0F - ease((a - BoneSentinelEntity.BASH_IMPACT) / 2.0F));
            float thrust = ease((a - BoneSentinelEntity.BASH_IMPACT + 1.0F) / 2.0F) * (1.0F - ease((a - BoneSentinelEntity.BASH_IMPACT - 3.0F) / 7.0F));
            armL.xRot += 0.5F * back - 1.3F * thrust;
            armL.yRot += -0.3F * back;
            forearmL.xRot += -0.8F * thrust;
            chest.yRot += -0.45F * back + 0.35F * thrust;
            chest.xRot += 0.28F * thrust;
            thighL.xRot += -0.55F * thrust;
            shinR.xRot += 0.3F * thrust;
            head.xRot += 0.2F * thrust;
        }

        // collapse into bones
        float d = entity.collapse(pt);
        if (d > 0.0F) {
            // The drop is quadratic: d = 0.5 lowers the pelvis 2.25, and d = 1 lowers it 9.
            pelvis.y += 9.0F * d * d;
            chest.xRot += 0.9F * d;
            head.xRot += 0.7F * d;
            jaw.xRot += 0.6F * d;
            armL.zRot += -0.9F * d;
            armR.zRot += 0.9F * d;
            thighL.xRot += -1.2F * d;
            thighR.xRot += -1.0F * d;
            shinL.xRot += 1.8F * d;
            shinR.xRot += 1.7F * d;
        }
    }

    /**
     * Smoothstep on the input clamped to 0..1. 0.25 maps to 0.15625 and 0.5 maps to 0.5, so
     * out-of-range phases simply hold at 0 or 1.
     */
    private static float ease(float x) {
        float c = Mth.clamp(x, 0.0F, 1.0F);
        return c * c * (3.0F - 2.0F * c);
    }
}
