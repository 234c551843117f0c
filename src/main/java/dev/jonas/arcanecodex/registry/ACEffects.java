/*
 * Registers the mod's mob effects in the arcanecodex namespace, each as a private MobEffect
 * subclass whose constructor sets its category, colour and any attribute modifiers. Effects with
 * per-tick behaviour opt in through shouldApplyEffectTickThisTick. BLOOD_DEBT, REDACTED,
 * SHOCK_FATIGUE and WARDED return false there, so they work only through their modifiers or as
 * markers. MomentumEffect keeps its combo in the entity's persistent data; the other ticking
 * effects change motion directly. Every ticking effect spawns its particles through Vfx and
 * VfxLightning on the server side only.
 */
package dev.jonas.arcanecodex.registry;

import dev.jonas.arcanecodex.ArcaneCodex;
import dev.jonas.arcanecodex.util.Vfx;
import dev.jonas.arcanecodex.util.VfxLightning;

import io.redspace.ironsspellbooks.util.ParticleHelper;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ACEffects {
    public static final DeferredRegister<MobEffect> EFFECTS =
            DeferredRegister.create(Registries.MOB_EFFECT, "arcanecodex");

    public static final DeferredHolder<MobEffect, MobEffect> MOMENTUM =
            EFFECTS.register("momentum", MomentumEffect::new);

    public static final DeferredHolder<MobEffect, MobEffect> FROSTBOUND =
            EFFECTS.register("frostbound", FrostboundEffect::new);

    public static final DeferredHolder<MobEffect, MobEffect> PARALYSED =
            EFFECTS.register("paralysed", ParalysedEffect::new);

    public static final DeferredHolder<MobEffect, MobEffect> ROOTED =
            EFFECTS.register("rooted", RootedEffect::new);

    public static final DeferredHolder<MobEffect, MobEffect> OVERCHARGED =
            EFFECTS.register("overcharged", OverchargedEffect::new);

    public static final DeferredHolder<MobEffect, MobEffect> SHOCK_FATIGUE =
            EFFECTS.register("shock_fatigue", ShockFatigueEffect::new);

    public static final DeferredHolder<MobEffect, MobEffect> REDACTED =
            EFFECTS.register("redacted", RedactedEffect::new);

    public static final DeferredHolder<MobEffect, MobEffect> BLOOD_DEBT =
            EFFECTS.register("blood_debt", BloodDebtEffect::new);

    /** The ward's absorption effect (WardSpell); WardEvents raises shield plates while it lasts. */
    public static final DeferredHolder<MobEffect, MobEffect> WARDED =
            EFFECTS.register("warded", WardedEffect::new);

    // Marker effect with no tick behaviour.
    private static class BloodDebtEffect extends MobEffect {
        BloodDebtEffect() {
            super(MobEffectCategory.HARMFUL, Vfx.Colors.BLOOD.deep());
        }

        @Override
        public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
            return false;
        }
    }

    // Moving while the effect is active builds a combo that grants stacking Speed.
    private static class MomentumEffect extends MobEffect {
        /**
         * Number of moving ticks that make up one Speed level: 30 ticks of motion give level 1,
         * and 60 give level 2.
         */
        private static final int TICKS_PER_LEVEL = 30;

        MomentumEffect() {
            super(MobEffectCategory.BENEFICIAL, Vfx.Colors.NATURE.body());
        }

        @Override
        public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
            return true;
        }

        @Override
        public boolean applyEffectTick(LivingEntity entity, int amplifier) {
            // Moving keeps the combo rolling, standing still bleeds it.
            if (entity.level().isClientSide) return true;
            CompoundTag data = entity.getPersistentData();
            // Movement is measured against the position stored on the previous tick. On the first
            // tick the keys are absent and read as 0, so the delta is the distance from the world
            // origin. That is usually 2 blocks or more, which the jump rule treats as not moving.
            double dx = entity.getX() - data.getDouble("ac_momentum_x");
            double dz = entity.getZ() - data.getDouble("ac_momentum_z");
            data.putDouble("ac_momentum_x", entity.getX());
            data.putDouble("ac_momentum_z", entity.getZ());
            // Caps the combo by amplifier. With amplifier 0 the cap is 3 levels, which is 90
            // ticks.
            int maxLevel = 3 + amplifier;
            int combo = data.getInt("ac_momentum");
            int prevLevel = combo / TICKS_PER_LEVEL;
            // Squared horizontal distance. The bounds 0.0025 and 4.0 correspond to 0.05 and 2
            // blocks per tick.
            double sq = dx * dx + dz * dz;
            // Barely moving doesn't build; jumps of two blocks or more in one tick
            // (teleports and the like) don't count either.
            if (sq > 0.0025 && sq < 4.0) {
                combo = Math.min(combo + 1, maxLevel * TICKS_PER_LEVEL);
            } else {
                // Standing still drains 4 per tick, so a full 90-tick combo empties in 23 still
                // ticks.
                combo = Math.max(0, combo - 4);
            }
            data.putInt("ac_momentum", combo);
            // A combo of 65 gives level 2, which applies Speed with amplifier 1.
            int level = combo / TICKS_PER_LEVEL;
            if (level > 0) {
                // The 10-tick Speed is refreshed every tick while level is above 0, so it lapses
                // about half a second after the combo falls below one level. It is ambient, shows
                // no particles and shows no icon.
                entity.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 10,
                        level - 1, true, false, false));
            }
            // The sound and puff play only when a level is gained. At level 2 the pitch is 1.2 +
            // 0.3 = 1.5 and the puff has 8 particles.
            if (level > prevLevel) {
                entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                        SoundEvents.PHANTOM_FLAP,
                        SoundSource.PLAYERS, 0.5f, 1.2f + level * 0.15f);
                Vfx.puff(entity.level(), entity.position().add(0, 0.2, 0),
                        ParticleHelper.FIREFLY, 4 + level * 2, 0.4, 0.05);
            }
            return true;
        }

    }

    // Heavy slow that also damps horizontal momentum.
    private static class FrostboundEffect extends MobEffect {
        FrostboundEffect() {
            super(MobEffectCategory.HARMFUL, Vfx.Colors.ICE.body());
            // ADD_MULTIPLIED_TOTAL with -0.92 leaves 8% of the final walk speed.
            this.addAttributeModifier(Attributes.MOVEMENT_SPEED,
                    ArcaneCodex.id("effect.frostbound"), -0.92,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        }

        @Override
        public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
            // Ticks only when the remaining duration is a multiple of 5. Both the shard and the
            // momentum damping below therefore happen every fifth tick, not every tick.
            return (duration % 5) == 0;
        }

        @Override
        public boolean applyEffectTick(LivingEntity entity, int amplifier) {
            Level level = entity.level();
            if (!level.isClientSide) {
                // Occasional falling ice shard somewhere around the body.
                if (entity.getRandom().nextInt(3) == 0) {
                    Vec3 foot = entity.position();
                    double a = entity.getRandom().nextDouble() * Math.PI * 2;
                    // The radius is half the hitbox width plus 0.15, so shards start just outside
                    // the body at a random angle and a random height within it.
                    double r = entity.getBbWidth() * 0.5 + 0.15;
                    Vfx.mote(level,
                            Vfx.shard(Vfx.Colors.ICE.body(), 0.7f, 18),
                            foot.add(Math.cos(a) * r, entity.getBbHeight() * entity.getRandom().nextDouble(),
                                    Math.sin(a) * r),
                            new Vec3(0, -0.02, 0));
                }
                // Keep only a fifth of horizontal momentum; vertical untouched so
                // jumping and falling still work.
                entity.setDeltaMovement(entity.getDeltaMovement().multiply(0.2, 1.0, 0.2));
                // hurtMarked makes the server send the new velocity to clients. Without it, a
                // player's client-driven motion would not see the damping.
                entity.hurtMarked = true;
            }
            return true;
        }

    }

    // Rooted in place: near-total walk-speed loss, jump negated. applyEffectTick
    // strips most horizontal momentum so a rooted entity can't slide, and caps
    // vertical momentum at zero so it can't rise while falling proceeds normally.
    private static class RootedEffect extends MobEffect {
        RootedEffect() {
            super(MobEffectCategory.HARMFUL, Vfx.Colors.NATURE.body());
            // A -0.9 multiplier leaves 10% of walk speed. The -1.0 on jump strength cancels the
            // jump entirely.
            addAttributeModifier(Attributes.MOVEMENT_SPEED,
                    ArcaneCodex.id("effect.rooted"), -0.9,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
            addAttributeModifier(Attributes.JUMP_STRENGTH,
                    ArcaneCodex.id("effect.rooted.jump"), -1.0,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        }

        @Override
        public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
            return true;
        }

        @Override
        public boolean applyEffectTick(LivingEntity entity, int amplifier) {
            Vec3 motion = entity.getDeltaMovement();
            // Runs every tick on both sides, so client prediction is damped as well. A horizontal
            // speed of 0.4 becomes 0.02. Taking the minimum of y and 0 removes upward motion but
            // keeps falling.
            entity.setDeltaMovement(motion.x * 0.05, Math.min(motion.y, 0.0), motion.z * 0.05);
            entity.hurtMarked = true;
            Level level = entity.level();
            // Ticks where tickCount is a multiple of 6, gated by a one-in-three chance, average
            // one petal about every 18 ticks.
            if (!level.isClientSide && entity.tickCount % 6 == 0
                    && entity.getRandom().nextInt(3) == 0) {
                double a = entity.getRandom().nextDouble() * Math.PI * 2;
                double r = entity.getBbWidth() * 0.5 + 0.1;
                Vfx.mote(level,
                        Vfx.petal(Vfx.Colors.NATURE.body(), 0.8f, 30),
                        entity.position().add(Math.cos(a) * r,
                                entity.getBbHeight() * (0.3 + 0.6 * entity.getRandom().nextDouble()),
                                Math.sin(a) * r),
                        new Vec3(0, -0.02, 0));
            }
            return true;
        }
    }

    // Lightning debuff: near-total walk-speed loss, jump/attack-speed suppression,
    // and flavor-only crackling lightning arcs through the victim.
    private static class ParalysedEffect extends MobEffect {
        ParalysedEffect() {
            super(MobEffectCategory.HARMFUL, Vfx.Colors.LIGHTNING.body());
            // The -1.0 multipliers zero both walk speed and jump strength. Attack speed keeps 20%.
            this.addAttributeModifier(Attributes.MOVEMENT_SPEED,
                    ArcaneCodex.id("effect.paralysed"), -1.0,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
            this.addAttributeModifier(Attributes.JUMP_STRENGTH,
                    ArcaneCodex.id("effect.paralysed.jump"), -1.0,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
            this.addAttributeModifier(Attributes.ATTACK_SPEED,
                    ArcaneCodex.id("effect.paralysed.attack"), -0.8,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        }

        @Override
        public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
            return true;
        }

        @Override
        public boolean applyEffectTick(LivingEntity entity, int amplifier) {
            Vec3 motion = entity.getDeltaMovement();
            // Damps harder than Rooted: 2% of horizontal motion remains, so a speed of 0.4 becomes
            // 0.008.
            entity.setDeltaMovement(motion.x * 0.02, Math.min(motion.y, 0.0), motion.z * 0.02);
            entity.hurtMarked = true;
            Level level = entity.level();
            if (!level.isClientSide) {
                drawDischarge(level, entity);
            }
            return true;
        }

        /**
         * Two independent coin flips per call, so each tick draws zero, one or both arc groups.
         * Because there is no cadence gate, this runs every server tick.
         */
        private static void drawDischarge(Level level, LivingEntity entity) {
            RandomSource rng = entity.getRandom();
            Vec3 feet = entity.position();
            double w = entity.getBbWidth() * 0.5 + 0.08;
            double h = entity.getBbHeight();
            if (rng.nextInt(2) == 0) {
                double a = rng.nextDouble() * Math.PI * 2;
                // b lies 0.55π to 1.45π away from a, so the arc crosses to roughly the opposite
                // side of the body. Heights range from 0.25 to h - 0.1.
                double b = a + Math.PI * (0.55 + rng.nextDouble() * 0.9);
                Vec3 from = feet.add(Math.cos(a) * w, 0.25 + rng.nextDouble() * (h - 0.35), Math.sin(a) * w);
                Vec3 to = feet.add(Math.cos(b) * w, 0.25 + rng.nextDouble() * (h - 0.35), Math.sin(b) * w);
                VfxLightning.lightningArc(level, from, to, Vfx.Colors.LIGHTNING, 0.09f, 1, rng, 2, 0.035f);
            }
            if (rng.nextInt(2) == 0) {
                double a = rng.nextDouble() * Math.PI * 2;
                // The ground point lands 0.15 to 0.7 blocks beyond the body's edge, so the arc
                // runs from inside the body down to the floor.
                double spread = w + 0.15 + rng.nextDouble() * 0.55;
                Vec3 from = feet.add((rng.nextDouble() - 0.5) * w * 1.2,
                        0.35 + rng.nextDouble() * (h - 0.45),
                        (rng.nextDouble() - 0.5) * w * 1.2);
                Vec3 ground = feet.add(Math.cos(a) * spread, 0.02, Math.sin(a) * spread);
                VfxLightning.lightningArc(level, from, ground, Vfx.Colors.LIGHTNING, 0.13f, 1, rng, 3, 0.045f);
                // The skid continues from the ground point along the same angle a for 0.25 to 0.65
                // blocks.
                double skid = 0.25 + rng.nextDouble() * 0.4;
                VfxLightning.lightningArc(level, ground,
                        ground.add(Math.cos(a) * skid, 0.0, Math.sin(a) * skid),
                        Vfx.Colors.LIGHTNING, 0.06f, 0, rng, 3, 0.03f);
            }
        }
    }

    // Purely cosmetic: crackling arcs through the victim. Higher amplifiers
    // tick more often and draw more arcs.
    private static class OverchargedEffect extends MobEffect {
        OverchargedEffect() {
            super(MobEffectCategory.HARMFUL, Vfx.Colors.LIGHTNING.body());
        }

        @Override
        public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
            // Interval is max(2, 6 - amplifier). Amplifier 0 ticks every 6 ticks, amplifier 2
            // every 4, and amplifier 4 or more every 2.
            return (duration % Math.max(2, 6 - amplifier)) == 0;
        }

        @Override
        public boolean applyEffectTick(LivingEntity entity, int amplifier) {
            Level level = entity.level();
            if (level.isClientSide) return true;
            RandomSource rng = entity.getRandom();
            Vec3 feet = entity.position();
            double w = entity.getBbWidth() * 0.5 + 0.06;
            double h = entity.getBbHeight();
            // Draws amplifier + 1 arcs per tick, so amplifier 2 draws 3.
            for (int i = 0; i <= amplifier; i++) {
                double a = rng.nextDouble() * Math.PI * 2;
                double y = 0.2 + rng.nextDouble() * (h - 0.3);
                Vec3 from = feet.add(Math.cos(a) * w, y, Math.sin(a) * w);
                // The end angle is within 0.6 radians of the start and the height shifts by at
                // most 0.25, keeping each arc short and close to the body surface.
                double a2 = a + (rng.nextDouble() - 0.5) * 1.2;
                Vec3 to = feet.add(Math.cos(a2) * w, y + (rng.nextDouble() - 0.5) * 0.5, Math.sin(a2) * w);
                VfxLightning.lightningArc(level, from, to, Vfx.Colors.LIGHTNING, 0.06f, 0, rng, 2, 0.05f);
            }
            return true;
        }
    }

    /**
     * Never ticks and adds no modifiers, so it has no behaviour of its own beyond being present on
     * the entity.
     */
    private static class RedactedEffect extends MobEffect {
        RedactedEffect() {
            super(MobEffectCategory.HARMFUL, 0x2a2230);
        }

        @Override
        public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
            return false;
        }
    }

    /**
     * Like RedactedEffect, it never ticks and carries no modifiers.
     */
    private static class ShockFatigueEffect extends MobEffect {
        ShockFatigueEffect() {
            super(MobEffectCategory.HARMFUL, Vfx.Colors.LIGHTNING.deep());
        }

        @Override
        public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
            return false;
        }
    }

    // The ward: lifts the absorption cap so the hearts WardSpell grants can stay while it lasts.
    private static class WardedEffect extends MobEffect {
        WardedEffect() {
            super(MobEffectCategory.BENEFICIAL, Vfx.Colors.EVOCATION.body());
            // 30 points of room: the ward grants 4 + 0.8 x spell power, 23.2 at level 10 (power
            // 24) before gear bonuses.
            this.addAttributeModifier(Attributes.MAX_ABSORPTION,
                    ArcaneCodex.id("effect.warded"), 30.0,
                    AttributeModifier.Operation.ADD_VALUE);
        }

        /**
         * Never ticks. Its only work is the MAX_ABSORPTION modifier, which the game adds when the
         * effect is applied and removes when it ends, so the cap falls back once the ward expires.
         */
        @Override
        public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
            return false;
        }
    }
}
