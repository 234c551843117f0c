package dev.jonas.arcanecodex.client;

import dev.jonas.arcanecodex.coven.CovenPose;
import dev.jonas.arcanecodex.coven.CultistKind;
import dev.jonas.arcanecodex.entity.CultistEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.jetbrains.annotations.NotNull;

/**
 * The cultist rig. Parts are looked up from the tree built by {@link CultistMesh}; parts with a
 * variant mask ({@link CultistMesh#variantMask}) show only for the cultist kinds whose bit is set in
 * that mask. Motion is built additively on a reset pose: gait, idle, per-kind posture, attack swing,
 * held coven poses, death, hurt flinch, and finally the trailing chains.
 */
@OnlyIn(Dist.CLIENT)
public class CultistModel<T extends CultistEntity> extends HierarchicalModel<T> {

    private static final float PI = (float) Math.PI;

    private final ModelPart root;
    private final ModelPart waist, legL, legR, skirtFront, skirtBack, skirtL, skirtR;
    private final ModelPart torso, head, hoodTip, peak, cape, stole, lappetL, lappetR;
    private final ModelPart armL, armR, forearmL, forearmR;
    /** Three chain links per side, in order from the top down. */
    private final ModelPart[] chainL = new ModelPart[3];
    private final ModelPart[] chainR = new ModelPart[3];
    /** The variant parts and, at the same index, the kind mask each one shows for. */
    private final List<ModelPart> ranked = new ArrayList<>();
    /**
     * This list stays index-aligned with ranked. Both are filled together, in PARTS order.
     */
    private final List<Integer> masks = new ArrayList<>();
    /**
     * This is never assigned in this class. It is read once per setupAnim as the frame's partial
     * tick.
     */
    public float partialTick;

    public CultistModel(ModelPart root) {
        this.root = root;
        this.waist = part("waist");
        this.legL = part("leg_l");
        this.legR = part("leg_r");
        this.skirtFront = part("skirt_front");
        this.skirtBack = part("skirt_back");
        this.skirtL = part("skirt_l");
        this.skirtR = part("skirt_r");
        this.torso = part("torso");
        this.head = part("head");
        this.hoodTip = part("hood_tip");
        this.peak = part("peak");
        this.cape = part("cape");
        this.stole = part("stole");
        this.lappetL = part("lappet_l");
        this.lappetR = part("lappet_r");
        this.armL = part("arm_l");
        this.armR = part("arm_r");
        this.forearmL = part("forearm_l");
        this.forearmR = part("forearm_r");
        for (int i = 0; i < 3; i++) {
            chainL[i] = part("chain_l" + i);
            chainR[i] = part("chain_r" + i);
        }
        // A mask of -1 marks a part common to every kind.
        for (String name : CultistMesh.PARTS) {
            int mask = CultistMesh.variantMask(name);
            // Because of this check, the setupAnim loop never changes the visibility of common
            // parts.
            if (mask != -1) {
                ranked.add(part(name));
                masks.add(mask);
            }
        }
    }

    private ModelPart part(String name) {
        return CultistMesh.part(root, name);
    }

    @Override
    public @NotNull ModelPart root() {
        return root;
    }

    @Override
    public void setupAnim(@NotNull T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // Every part goes back to its mesh pose each frame. Much of what follows adds with +=, so
        // without this reset those offsets would pile up from one frame to the next.
        root.getAllParts().forEach(ModelPart::resetPose);
        // Only the variant parts whose mask includes this cultist's kind are shown.
        int bit = 1 << entity.kind().ordinal();
        // The bit is 1 << ordinal, so reordering CultistKind changes which variant parts show.
        // Java uses only the low five bits of an int shift count, so a kind at ordinal 32 would
        // test bit 0 again.
        for (int i = 0; i < ranked.size(); i++) ranked.get(i).visible = (masks.get(i) & bit) != 0;
        // partialTick is read once here. Travel, attack, pose age, death and hurt then all
        // interpolate with the same value in this frame.
        float pt = partialTick;
        float t = ageInTicks;

        // --- gait -------------------------------------------------------------------------------
        float amount = Mth.clamp(limbSwingAmount, 0.0F, 1.0F);
        float phase = limbSwing * 0.66F;
        float stride = Mth.cos(phase) * amount;
        // Locomotion intent from the entity's travel, scaled into 0..1.
        float glide = Mth.clamp(entity.travel(pt) * 8.0F, 0.0F, 1.0F);
        // One shared breath sine so arms and body inhale together.
        float breath = Mth.sin(t * 0.08F);
        // glide saturates at a travel of 0.125, since 0.125 × 8 = 1. run is 0 up to a glide of
        // 0.45 and reaches 1 at 0.85; a glide of 0.65 gives 0.5. turnLate looks further back than
        // turn, so the cloth it drives lags the body.
        float turn = delta(entity, 3);
        float turnLate = delta(entity, 7);
        // Running-ness: ramps in once glide passes 0.45.
        float run = Mth.clamp((glide - 0.45F) / 0.4F, 0.0F, 1.0F);
        // One bounce per step.
        float fall = Mth.cos(phase * 2.0F);

        // --- locomotion legs --------------------------------------------------------------------
        legL.xRot = stride * (0.8F + 0.25F * run);
        legR.xRot = -stride * (0.8F + 0.25F * run);
        // The body dips with each step, deeper when running, plus the breath.
        waist.y += (0.55F + 0.5F * run) * amount * (fall * 0.5F - 0.5F) + breath * 0.12F;
        // The dip term above uses fall × 0.5 − 0.5, which spans −1..0, so its waist.y change is
        // never positive. At full amount and run it reaches −1.05.
        waist.yRot += stride * 0.12F;
        // The torso leans further forward the faster it moves.
        float lean = 0.05F + glide * 0.14F + run * 0.18F;
        torso.xRot += lean;
        torso.yRot += -stride * 0.16F;
        torso.zRot += Mth.sin(phase) * 0.035F * amount;
        // Arms counter-swing the legs, slightly behind the leg phase.
        float swingL = -Mth.cos(phase - 0.35F) * amount;
        armL.xRot = swingL * (0.65F + 0.35F * run);
        armR.xRot = -swingL * (0.65F + 0.35F * run);
        armL.zRot += -0.05F - breath * 0.02F - run * 0.08F;
        armR.zRot += 0.05F + breath * 0.02F + run * 0.08F;
        // The forearm bends on the back swing and further when running.
        forearmL.xRot = -0.15F - Math.max(0.0F, -swingL) * 0.55F - run * 0.7F;
        forearmR.xRot = -0.15F - Math.max(0.0F, swingL) * 0.55F - run * 0.7F;

        // --- linked skirt -----------------------------------------------------------------------
        float swish = Math.abs(stride);
        skirtFront.xRot += -swish * 0.55F - glide * 0.1F;
        skirtBack.xRot += swish * 0.3F + glide * 0.3F;
        // The side panels follow their leg at half the angle.
        skirtL.xRot = legL.xRot * 0.5F;
        // The side panels read the finished leg angles, so they must stay after the leg lines. The
        // kneeling poses later zero skirtL and skirtR rather than letting them follow the folded
        // legs.
        skirtR.xRot = legR.xRot * 0.5F;

        // --- cloth ------------------------------------------------------------------------------
        cape.xRot += glide * 0.6F + swish * 0.1F + Mth.sin(t * 0.05F) * 0.02F;
        cape.zRot = turnLate * 0.01F;
        hoodTip.xRot += glide * 0.4F + Mth.sin(t * 0.11F) * 0.05F;
        hoodTip.zRot = -turnLate * 0.012F;
        peak.xRot += glide * 0.15F + Mth.sin(t * 0.07F) * 0.02F;
        peak.zRot = -turn * 0.004F;
        // The stole swings with the gait, the lappets hang and catch the turn.
        stole.xRot += glide * 0.35F + swish * 0.12F;
        lappetL.xRot += glide * 0.5F + Mth.sin(t * 0.13F) * 0.05F;
        lappetR.xRot += glide * 0.45F + Mth.sin(t * 0.12F + 1.3F) * 0.05F;
        lappetL.zRot += -turnLate * 0.01F;
        lappetR.zRot += -turnLate * 0.01F;

        // Yaw and pitch arrive in degrees and are damped. For example, a netHeadYaw of 45° gives
        // 0.785 × 0.8 ≈ 0.63 rad. These are assignments, so they must precede the additive head
        // offsets below.
        head.yRot = netHeadYaw * Mth.DEG_TO_RAD * 0.8F;
        head.xRot = headPitch * Mth.DEG_TO_RAD * 0.7F;
        head.xRot -= lean * 0.8F;
        head.yRot += stride * 0.11F;

        // --- standing at rest -------------------------------------------------------------------
        // Weight shifts side to side while standing still, seeded per entity so cultists differ.
        float still = 1.0F - Mth.clamp(amount * 3.0F, 0.0F, 1.0F);
        // still is 1 when standing and falls to 0 once limbSwingAmount reaches 1/3; an amount of
        // 0.1 gives 0.7. The id-based seed offsets every idle sine, so neighbouring cultists drift
        // out of step.
        float seed = entity.getId() * 1.37F;
        float shift = Mth.sin(t * 0.03F + seed) * still;
        waist.x += shift * 0.35F;
        waist.zRot += -shift * 0.025F + Mth.sin(phase) * 0.05F * amount;
        torso.zRot += shift * 0.035F;
        legL.zRot += shift * 0.03F;
        legR.zRot += shift * 0.03F;
        head.xRot += Mth.abs(Mth.sin(phase)) * 0.05F * amount;
        head.zRot += -Mth.sin(phase) * 0.03F * amount + Mth.sin(t * 0.017F + seed) * 0.05F * still;
        torso.xRot += breath * 0.015F;
        forearmL.xRot += Mth.sin(t * 0.06F + seed) * 0.05F * still;
        forearmR.xRot += Mth.sin(t * 0.055F + seed + 2.0F) * 0.05F * still;

        // --- per-kind posture -------------------------------------------------------------------
        switch (entity.kind()) {
            case ZEALOT -> {
                // Hunched forward, arms out, with an occasional head twitch.
                torso.xRot += 0.22F;
                head.xRot += -0.18F;
                // The sine passes 0.96 for about 9% of each ≈7-tick cycle. That works out to
                // roughly 0.6 of a tick of twitch per cycle.
                float twitch = Mth.sin(t * 0.9F + seed) > 0.96F ? 0.12F : 0.0F;
                head.yRot += twitch;
                armL.zRot += -0.12F;
                armR.zRot += 0.12F;
            }
            case HIGH_PRIEST -> {
                // Upright, right hand raised while standing.
                torso.xRot += -0.06F;
                head.xRot += -0.08F;
                // This halves only the waist sway added so far, so it must stay after the gait and
                // idle lines.
                waist.zRot *= 0.5F;
                armR.xRot = Mth.lerp(still, armR.xRot, -0.45F);
                forearmR.xRot += -0.35F * still;
            }
            case BLOODBINDER -> {
                // Both palms held forward and apart while standing.
                armL.xRot = Mth.lerp(still, armL.xRot, -0.55F);
                armR.xRot = Mth.lerp(still, armR.xRot, -0.55F);
                armL.yRot += 0.35F * still;
                armR.yRot += -0.35F * still;
                forearmL.xRot += -0.5F * still;
                forearmR.xRot += -0.5F * still;
            }
            case BLOOD_MAGE -> {
                // The left palm held open, bobbing slightly.
                armL.xRot = Mth.lerp(still, armL.xRot, -0.35F + Mth.sin(t * 0.08F + seed) * 0.06F);
                forearmL.xRot += -0.6F * still;
            }
            default -> { }
        }
        // Thralls: arms reaching forward, slumped torso, head tilted and drifting.
        if (entity.kind() == CultistKind.THRALL) {
            armL.xRot = -1.35F + stride * 0.2F;
            armR.xRot = -1.2F - stride * 0.2F;
            armL.zRot += -0.05F;
            armR.zRot += 0.1F;
            torso.xRot += 0.28F;
            torso.zRot += Mth.sin(phase) * 0.08F * amount;
            head.zRot = 0.22F + Mth.sin(t * 0.04F) * 0.05F;
            head.xRot += 0.15F;
        }

        // --- attack: the right arm lifted and brought through -----------------------------------
        // Layered on top of the walking pose.
        float swing = entity.getAttackAnim(pt);
        // arc = sin(swing·π) is 0 at both ends and peaks at 0.5. cut uses sqrt(swing), so it peaks
        // early: swing 0.25 gives cut 1. At swing 1 both are 0, so the arm is back on its walking
        // angle.
        if (swing > 0.0F) {
            float arc = Mth.sin(swing * PI);
            float cut = Mth.sin(Mth.sqrt(swing) * PI);
            armR.xRot = -2.1F * cut + armR.xRot * (1.0F - arc);
            armR.yRot = 0.6F * arc - 0.9F * swing * arc;
            forearmR.xRot = -0.5F * arc;
            torso.yRot += 0.35F * arc - 0.5F * swing * arc;
            armL.xRot += 0.4F * arc;
        }

        // --- coven poses ------------------------------------------------------------------------
        // Applied after the gait so each pose overrides what the walk put on the limbs.
        CovenPose pose = entity.covenPose();
        float age = entity.poseAge(pt);
        // A poseArg of zero or below becomes 1 here. cast and martyr divide age by this value, so
        // it must never reach them as 0.
        int arg = Math.max(1, entity.poseArg());
        // Every pose below runs after the attack swing. A pose that assigns armR replaces the
        // swing instead of adding to it.
        switch (pose) {
            case CAST -> cast(entity, age, arg, t);
            case MARTYR -> martyr(age, arg, t);
            case CHARGE -> charge(age, t);
            case STEP -> step(age);
            case COMMAND -> command(age, t);
            case TETHER -> tether(age, t);
            case ARRIVE -> arrive(age);
            case BOUND -> bound(t);
            case RITUAL -> ritual(age, t);
            case CARRY -> carry(age);
            case POUR -> pour(age);
            case SIT -> sit(age, t);
            case LED -> led(t);
            default -> { /* no held pose: the rig stays on its locomotion animation */ }
        }

        // --- dying ------------------------------------------------------------------------------
        if (entity.deathTime > 0) {
            // The first death tick maps to time 0 plus the partial tick, so the fold starts from
            // zero.
            death(entity.deathTime - 1 + pt);
        }

        // --- damage flinch ----------------------------------------------------------------------
        if (entity.hurtTime > 0 && entity.deathTime <= 0) {
            // With hurtTime 10, flinch starts at 1.0 and fades linearly to 0. The flinch is
            // skipped while dying so it never shifts the death pose.
            float hurt = entity.hurtTime - pt;
            float flinch = hurt / 10.0F;
            torso.xRot -= 0.22F * flinch;
            head.xRot -= 0.25F * flinch;
            armL.zRot -= 0.2F * flinch;
            armR.zRot += 0.2F * flinch;
        }

        // --- chains -----------------------------------------------------------------------------
        // Each lower link trails further behind the body's turn; the tether pose hauls them up.
        float lift = pose == CovenPose.TETHER ? Mth.clamp(age / 6.0F, 0.0F, 1.0F) : 0.0F;
        // lift rises from 0 to 1 over the first 6 ticks of TETHER. It raises the top link by 0.9
        // and each lower link by 0.15. Each lower link reads the yaw delta further back (2, 4, 6
        // ticks) and weights it more. The right chain negates sway and stride, so the two sides
        // mirror.
        for (int i = 0; i < 3; i++) {
            float lag = delta(entity, 2 + i * 2) * (0.006F + i * 0.004F);
            float sway = Mth.sin(t * 0.1F - i * 0.6F) * (0.06F + glide * 0.25F);
            chainL[i].xRot += glide * 0.35F * (1 + i * 0.3F) + sway + stride * 0.15F
                    - lift * (i == 0 ? 0.9F : 0.15F);
            chainR[i].xRot += glide * 0.35F * (1 + i * 0.3F) - sway - stride * 0.15F
                    - lift * (i == 0 ? 0.9F : 0.15F);
            chainL[i].zRot += -lag;
            chainR[i].zRot += -lag;
        }
    }

    /** The cast: the right arm (both for a blood mage) draws up over the windup, releases, then recoils. */
    private void cast(T entity, float age, int windUp, float t) {
        // The cast has three phases: the draw runs for windUp ticks, the release for the next 4,
        // and the settle for the next 8. With windUp 10 they cover ticks 0–10, 10–14 and 14–22.
        float wind = ease(age / windUp);
        float release = ease((age - windUp) / 4.0F);
        float settle = ease((age - windUp - 4.0F) / 8.0F);
        float raise = -2.35F * wind;
        boolean blood = entity.kind() == CultistKind.BLOOD_MAGE;
        armR.xRot = Mth.lerp(release, raise, -1.55F) + settle * 0.35F;
        armR.zRot = 0.18F * wind - 0.1F * release;
        forearmR.xRot = -0.45F * wind * (1.0F - release);
        if (blood) {
            armL.xRot = Mth.lerp(release, raise, -1.55F) + settle * 0.35F;
            armL.zRot = -0.18F * wind + 0.1F * release;
            forearmL.xRot = -0.45F * wind * (1.0F - release);
        } else {
            // The other hand stays low and out to the side.
            armL.xRot = 0.5F * wind - 0.2F * release;
            armL.zRot = -0.35F * wind;
        }
        torso.xRot += -0.14F * wind + 0.28F * release - 0.14F * settle;
        torso.yRot += 0.28F * wind - 0.26F * release;
        head.xRot += -0.18F * wind + 0.12F * release;
        hoodTip.xRot += 0.35F * release * (1.0F - settle);
        cape.xRot += 0.25F * release * (1.0F - settle);
        // A small tremor while the cast is fully drawn and not yet released.
        if (wind >= 1.0F && release <= 0.0F) {
            armR.zRot += Mth.sin(t * 1.3F) * 0.025F;
        }
    }

    /**
     * The martyr: down on both knees, left arm raised, a tremor that quickens over the windup, and in
     * its last ticks the right arm comes forward in an offering.
     */
    private void martyr(float age, int windUp, float t) {
        float fold = ease(age / 6.0F);         // down on both knees
        float hold = ease((age - 4.0F) / 10.0F); // arm up, head back
        // This starts windUp - 8 ticks in and runs for 6. If windUp is under 8 the start is
        // negative, so the offering is already partly in at age 0: windUp 5 gives ease(0.5) = 0.5.
        float receive = ease((age - (windUp - 8.0F)) / 6.0F); // right arm forward near the end
        waist.y += 6.5F * fold;
        legL.xRot = 1.45F * fold;
        legR.xRot = 1.45F * fold;
        skirtFront.xRot = -0.95F * fold;
        skirtBack.xRot = 0.7F * fold;
        skirtL.xRot = 0.0F;
        skirtR.xRot = 0.0F;
        skirtL.zRot = -0.5F * fold;
        skirtR.zRot = 0.5F * fold;
        armL.xRot = -2.9F * hold;
        armL.zRot = -0.14F * hold;
        armR.xRot = -0.9F * fold;
        armR.zRot = 0.5F * fold;
        forearmR.xRot = -1.1F * fold;
        torso.xRot = -0.25F * hold;
        head.xRot = -0.55F * hold;
        cape.xRot += 0.6F * fold;
        // The tremor grows faster and stronger as the windup runs out.
        float fear = Mth.clamp(age / windUp, 0.0F, 1.0F);
        torso.zRot += Mth.sin(t * (1.2F + fear * 1.6F)) * 0.02F * hold * (0.5F + fear);
        armL.zRot += Mth.sin(t * 2.3F) * 0.03F * fear;
        // This reads the armR and forearmR values set by the fold lines above, so those lines must
        // stay before it.
        armR.xRot = Mth.lerp(receive, armR.xRot, -1.3F);
        armR.yRot = -0.6F * receive;
        forearmR.xRot = Mth.lerp(receive, forearmR.xRot, -1.4F);
        torso.xRot += -0.2F * receive;
        head.xRot += -0.15F * receive;
    }

    /** The charge: the torso leans in, the right arm raised high, the left swinging low. */
    private void charge(float age, float t) {
        float accel = ease(age / 5.0F);
        torso.xRot += 0.45F * accel; // forward into the lunge
        head.xRot -= 0.35F * accel;
        armR.xRot = Mth.lerp(accel, armR.xRot, -2.6F);
        armR.zRot = 0.25F * accel;
        forearmR.xRot = -0.7F * accel;
        armL.xRot = Mth.lerp(accel, armL.xRot, 0.8F + Mth.sin(t * 0.8F) * 0.2F);
        cape.xRot += 0.5F * accel;
    }

    /** Step: sink into a kneel, bow, hands drawn in. */
    private void step(float age) {
        float descend = ease(age / 18.0F);
        waist.y += 5.0F * descend; // lower toward the ground
        legL.xRot = 1.2F * descend;
        legR.xRot = 1.2F * descend;
        skirtFront.xRot += -0.7F * descend;
        torso.xRot += 0.55F * descend; // bow
        armL.xRot = -0.6F * descend;
        armR.xRot = -0.6F * descend;
        armL.zRot = -1.2F * descend;
        armR.zRot = 1.2F * descend;
        head.xRot += 0.45F * descend;
        cape.xRot += -0.4F * descend;
    }

    /**
     * The command: the right arm points high, the left braces forward, chest and chin lifted; the pose
     * eases out again after tick 22.
     */
    private void command(float age, float t) {
        float raise = ease(age / 5.0F);
        // The pose holds fully until tick 22 and is gone by tick 30. armsUp is the product of the
        // raise and the hold.
        float hold = 1.0F - ease((age - 22.0F) / 8.0F);
        float armsUp = raise * hold;
        armR.xRot = Mth.lerp(armsUp, armR.xRot, -2.75F); // point high
        armR.zRot = 0.1F * armsUp;
        armL.xRot = Mth.lerp(armsUp, armL.xRot, -1.5F); // brace
        armL.yRot = 0.3F * armsUp;
        torso.xRot += -0.18F * armsUp; // chest lift
        head.xRot += -0.12F * armsUp; // chin up
        // A slight sway in the pointing arm.
        armR.xRot += Mth.sin(t * 0.6F) * 0.03F * armsUp;
    }

    /** The tether: both arms forward at the same line, with a small opposing tremor. */
    private void tether(float age, float t) {
        float taut = ease(age / 6.0F);
        float shake = Mth.sin(t * 0.9F) * 0.04F * taut;
        armL.xRot = Mth.lerp(taut, armL.xRot, -1.35F) + shake;
        armR.xRot = Mth.lerp(taut, armR.xRot, -1.35F) - shake;
        armL.yRot = 0.2F * taut;
        armR.yRot = -0.2F * taut;
        forearmL.xRot = -0.2F * taut;
        forearmR.xRot = -0.2F * taut;
        torso.xRot += 0.18F * taut; // lean forward against the pull
    }

    /** The arrival: start in a crouch that rises out over 24 ticks, with a forward arm push early on. */
    private void arrive(float age) {
        float crouch = 1.0F - ease(age / 24.0F);
        // spring eases up over ticks 0–8 and back down over ticks 12–20. crouch eases from 1 to 0
        // over 24 ticks.
        float spring = ease(age / 8.0F) * (1.0F - ease((age - 12.0F) / 8.0F)); // rises then falls
        waist.y += 5.0F * crouch;
        legL.xRot = 1.3F * crouch;
        legR.xRot = 1.3F * crouch;
        skirtFront.xRot += -0.8F * crouch;
        torso.xRot += 0.45F * crouch + 0.2F * spring;
        head.xRot += 0.35F * crouch - 0.3F * spring;
        armL.xRot = -0.9F * spring + armL.xRot * (1.0F - spring);
        armR.xRot = -0.9F * spring + armR.xRot * (1.0F - spring);
        armL.zRot -= 0.6F * crouch;
        armR.zRot += 0.6F * crouch;
        forearmL.xRot += -0.6F * spring;
        forearmR.xRot += -0.6F * spring;
        // This wobble runs on pose age, not ageInTicks, so it restarts with each arrival.
        torso.zRot += Mth.sin(age * 1.9F) * 0.04F * crouch * (1.0F - spring);
        cape.xRot += 0.5F * crouch;
    }

    /** Down: folding to the knees and the chest, arms giving out. */
    private void death(float time) {
        float fold = ease(time / 6.0F);
        float floor = ease((time - 4.0F) / 10.0F);
        waist.y += 5.0F * fold;
        legL.xRot = 1.4F * fold;
        legR.xRot = 1.4F * fold;
        skirtFront.xRot = -0.9F * fold;
        skirtBack.xRot = 0.7F * fold;
        torso.xRot = 0.6F * floor;
        head.xRot = 0.5F * floor;
        head.zRot = 0.3F * floor;
        armL.xRot = Mth.lerp(fold, armL.xRot, -0.2F);
        armR.xRot = Mth.lerp(fold, armR.xRot, 0.1F);
        armL.zRot = -0.25F * floor;
        armR.zRot = 0.35F * floor;
        forearmL.xRot = -0.3F * floor;
        cape.xRot += -0.6F * floor;
    }

    /** Bound: kneeling, hands held together in front, head bowed and now and then looking up. */
    private void bound(float t) {
        waist.y += 6.5F;
        legL.xRot = 1.45F;
        legR.xRot = 1.45F;
        skirtFront.xRot = -0.95F;
        skirtBack.xRot = 0.7F;
        skirtL.xRot = 0.0F;
        skirtR.xRot = 0.0F;
        armL.xRot = 0.65F;
        armR.xRot = 0.65F;
        armL.zRot = 0.38F;
        armR.zRot = -0.38F;
        forearmL.xRot = -0.7F;
        forearmR.xRot = -0.7F;
        // Slowly raises the head and straightens the torso on the positive half of a long sine.
        float exhale = Math.max(0.0F, Mth.sin(t * 0.02F));
        // exhale is nonzero on half of a ≈314-tick sine. Over that half the head lifts from 0.5 to
        // as far as −0.2.
        torso.xRot += 0.25F - exhale * 0.15F;
        head.xRot += 0.5F - exhale * 0.7F + Mth.sin(t * 0.05F) * 0.04F;
        torso.zRot += Mth.sin(t * 1.1F) * 0.012F;
    }

    /** Ritual: kneeling, arms raised forward, body rocking with the arms. */
    private void ritual(float age, float t) {
        float kneel = ease(age / 8.0F);
        waist.y += 6.5F * kneel;
        legL.xRot = 1.45F * kneel;
        legR.xRot = 1.45F * kneel;
        skirtFront.xRot = -0.95F * kneel;
        skirtBack.xRot = 0.7F * kneel;
        skirtL.xRot = 0.0F;
        skirtR.xRot = 0.0F;
        skirtL.zRot = -0.5F * kneel;
        skirtR.zRot = 0.5F * kneel;
        float invocation = Mth.sin(t * 0.12F); // slow rock
        armL.xRot = -1.9F * kneel + invocation * 0.12F;
        armR.xRot = -1.9F * kneel - invocation * 0.12F;
        armL.zRot = -0.35F * kneel;
        armR.zRot = 0.35F * kneel;
        forearmL.xRot = -0.4F * kneel;
        forearmR.xRot = -0.4F * kneel;
        torso.xRot = (0.25F + invocation * 0.15F) * kneel;
        head.xRot = (-0.2F + invocation * 0.25F) * kneel;
        cape.xRot += 0.5F * kneel;
    }

    /** Carry: two-hand load, arms held forward and inward. */
    private void carry(float age) {
        float grip = ease(age / 5.0F);
        armL.xRot = Mth.lerp(grip, armL.xRot, -0.95F);
        armR.xRot = Mth.lerp(grip, armR.xRot, -0.95F);
        armL.yRot = 0.3F * grip;
        armR.yRot = -0.3F * grip;
        forearmL.xRot = -0.55F * grip;
        forearmR.xRot = -0.55F * grip;
        torso.xRot += -0.08F * grip;
    }

    /** Pour: from the carry pose the arms tip forward and the body leans over, then returns after tick 22. */
    private void pour(float age) {
        // The arms are assigned outright, not blended. At spill 0 they land exactly on the carry
        // pose's end values (-0.95, ±0.3, -0.55). Spill eases in over ticks 0–8 and out over ticks
        // 22–30.
        float spill = ease(age / 8.0F) * (1.0F - ease((age - 22.0F) / 8.0F));
        armL.xRot = -0.95F - 0.5F * spill;
        armR.xRot = -0.95F - 0.5F * spill;
        armL.yRot = 0.3F;
        armR.yRot = -0.3F;
        forearmL.xRot = -0.55F + 0.45F * spill;
        forearmR.xRot = -0.55F + 0.45F * spill;
        torso.xRot += 0.45F * spill; // lean over
        head.xRot += 0.35F * spill;
    }

    /** Sit: seated on the ground, legs forward, hands toward the lap, head drooping now and then. */
    private void sit(float age, float t) {
        float settle = ease(age / 8.0F);
        waist.y += 9.0F * settle; // down to the ground
        legL.xRot = -1.45F * settle;
        legR.xRot = -1.45F * settle;
        legL.yRot = -0.12F * settle;
        legR.yRot = 0.12F * settle;
        skirtFront.xRot = -1.2F * settle;
        skirtBack.xRot = 0.2F * settle;
        skirtL.xRot = -0.9F * settle;
        skirtR.xRot = -0.9F * settle;
        armL.xRot = -0.75F * settle;
        armR.xRot = -0.75F * settle;
        forearmL.xRot = -0.3F * settle;
        forearmR.xRot = -0.3F * settle;
        torso.xRot += 0.15F * settle; // a slight slouch
        head.xRot += (0.2F + Math.max(0.0F, Mth.sin(t * 0.03F)) * 0.25F) * settle;
    }

    /** Led: hands held together in front, torso bent, head bowed. */
    private void led(float t) {
        armL.xRot = 0.65F;
        armR.xRot = 0.65F;
        armL.zRot = 0.38F;
        armR.zRot = -0.38F;
        forearmL.xRot = -0.7F;
        forearmR.xRot = -0.7F;
        torso.xRot += 0.28F;
        head.xRot += 0.45F + Mth.sin(t * 0.05F) * 0.05F;
    }

    /**
     * This is the smoothstep 3c² − 2c³ on an input clamped to 0..1. A phase that has not started
     * (negative input) gives 0, and one that is past its end holds at 1. For example, 0.25 gives
     * 0.15625 and 0.5 gives 0.5.
     */
    private static float ease(float x) {
        float c = Mth.clamp(x, 0.0F, 1.0F);
        return c * c * (3.0F - 2.0F * c);
    }

    /**
     * The yaw delta is clamped to ±60 so cloth and chains stay bounded. At 60, cape.zRot is 0.6
     * and the three chain lags are 0.36, 0.6 and 0.84.
     */
    private static float delta(CultistEntity entity, int ticksBack) {
        return Mth.clamp(entity.bodyYawDelta(ticksBack), -60.0F, 60.0F);
    }
}
