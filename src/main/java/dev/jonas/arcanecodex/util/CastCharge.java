package dev.jonas.arcanecodex.util;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.util.RaycastBuilder;
import io.redspace.ironsspellbooks.util.ParticleHelper;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Charge-up visuals for spells with a long cast time, driven by the cast clock in {@link MagicData}.
 * Each effect runs on the server only and does nothing without magic data.
 */
public final class CastCharge {

    private CastCharge() {}

    /** Irrational angular steps for the sampling seed — quasi-random, never lattice, zero RNG state. */
    private static final double GOLDEN = Math.PI * (3.0 - Math.sqrt(5.0));

    /** Ticks spent casting so far this cast. */
    public static int elapsed(MagicData data) {
        // The remaining time counts down from the full duration, so this grows from 0.
        return data.getCastDuration() - data.getCastDurationRemaining();
    }

    /** Cast completion, 0→1; a cast without duration counts as complete. */
    public static float progress(MagicData data) {
        int duration = data.getCastDuration();
        // Example: 20 ticks into a 40-tick cast gives 0.5. The clamp keeps overruns at 1.
        return duration <= 0 ? 1f : Mth.clamp((float) elapsed(data) / duration, 0f, 1f);
    }

    /**
     * Where "the hands" are: just under the eyes, a half-step forward.
     */
    public static Vec3 hand(LivingEntity caster) {
        // 0.4 below eye level, then 0.55 along the look direction.
        return caster.getEyePosition().subtract(0, 0.4, 0).add(caster.getLookAngle().scale(0.55));
    }

    /**
     * Gathering static at the caster's hands: small crawling bolts growing as the charge builds.
     */
    public static void lightningGather(Level level, LivingEntity caster, @Nullable MagicData data, float power) {
        if (level.isClientSide || data == null) return;
        int t = elapsed(data);
        float p = progress(data);

        Vec3 at = hand(caster);
        if (t % 3 == 0) {
            // Power is capped at 2, so at most 3 bolts. For example, p 0.5 with power 3 gives 2.
            int bolts = 1 + Math.round(p * Math.min(2f, power));
            VfxLightning.bolts(level, at, bolts, 0.06 + 0.08 * p * power, 0);
        }
        // A halo of sparks combing toward the hands, tightening as the charge fills.
        if (t % 4 == 0) {
            // The halo radius shrinks from 1.2 at the start to 0.6 at full charge.
            double a = t * GOLDEN, r = 1.2 - 0.6 * p;
            // sin(t) takes t as radians, giving an uneven vertical wobble.
            Vec3 dir = new Vec3(Math.cos(a), 0.4 * Math.sin(t), Math.sin(a)).normalize();
            // Each spark moves inward at a fifth of its distance.
            Vfx.mote(level, ParticleHelper.ELECTRIC_SPARKS, at.add(dir.scale(r)), dir.scale(-r * 0.2));
        }
    }

    /**
     * Motes drawing in to the chest from all round the caster.
     */
    public static void drawToChest(Level level, LivingEntity caster, @Nullable MagicData data, Vfx.Palette p) {
        if (level.isClientSide || data == null) return;
        int t = elapsed(data);
        if (t % 3 != 0) return;
        Vec3 base = caster.position();
        double h = caster.getBbHeight();
        Vec3 chest = base.add(0, h * 0.62, 0);
        double reach = caster.getBbWidth() * 0.85 + 0.3;
        double a = t * GOLDEN;
        // Start height steps through five levels, 0.1 to 0.42 of the body height.
        Vec3 from = base.add(Math.cos(a) * reach, h * (0.1 + 0.08 * (t % 5)), Math.sin(a) * reach);
        Vfx.mote(level, Vfx.glow(p.body(), 0.7f, 9), from, chest.subtract(from).scale(0.11));
    }

    /**
     * Wisps descending onto the aimed point in a ring that tightens as the charge builds.
     */
    public static void descend(Level level, LivingEntity caster, @Nullable MagicData data, float range) {
        if (level.isClientSide || data == null) return;
        int t = elapsed(data);
        if (t % 3 != 0) return;
        float p = progress(data);

        HitResult hit = RaycastBuilder.begin(level, caster).range(range).checkForBlocks(true).bbInflation(0.5f).build();
        // An entity hit uses the entity's feet, not the point where the ray struck it.
        Vec3 at = hit.getType() == HitResult.Type.ENTITY
                ? ((EntityHitResult) hit).getEntity().position()
                : hit.getLocation();

        // The ring radius goes from 1.8 down to 0.6 as the charge fills.
        double r = 1.8 - 1.2 * p;
        for (int i = 0; i < 4; i++) {
            // Four wisps a quarter turn apart, with the ring turning 0.15 rad per tick.
            double a = 2 * Math.PI * i / 4 + t * 0.15;
            Vfx.mote(level, ParticleHelper.WISP, at.add(Math.cos(a) * r, 1.2, Math.sin(a) * r),
                    new Vec3(0, -0.06, 0));
        }
        if (p > 0.4f) {
            // Past 40% charge, a wisp also falls from high overhead.
            Vfx.mote(level, ParticleHelper.WISP, at.add(0, 5, 0), new Vec3(0, -0.45, 0));
        }
    }
}
