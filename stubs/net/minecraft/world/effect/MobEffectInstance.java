// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.LivingEntity;

/** One active effect: the effect, remaining duration (-1 = infinite), amplifier and display flags. */
public class MobEffectInstance implements Comparable<MobEffectInstance> {
    public static final int INFINITE_DURATION = -1;

    private final Holder<MobEffect> effect;
    private int duration;
    private int amplifier;
    private boolean ambient;
    private boolean visible;
    private boolean showIcon;

    public MobEffectInstance(Holder<MobEffect> effect) { this(effect, 0, 0); }

    public MobEffectInstance(Holder<MobEffect> effect, int duration) { this(effect, duration, 0); }

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier) { this(effect, duration, amplifier, false, true); }

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible) {
        this(effect, duration, amplifier, ambient, visible, visible);
    }

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.visible = visible;
        this.showIcon = showIcon;
    }

    public MobEffectInstance(MobEffectInstance other) {
        this(other.effect, other.duration, other.amplifier, other.ambient, other.visible, other.showIcon);
    }

    public Holder<MobEffect> getEffect() { return effect; }

    public int getDuration() { return duration; }

    public int getAmplifier() { return amplifier; }

    public boolean showIcon() { return showIcon; }

    public boolean isInfiniteDuration() { return duration == INFINITE_DURATION; }

    public boolean is(Holder<MobEffect> other) { return other != null && effect.value() == other.value(); }

    /** Merges a re-application: a higher amplifier or a longer duration wins. */
    public boolean update(MobEffectInstance other) {
        boolean changed = false;
        // Unlike the real class, a stronger but shorter re-application simply replaces this one,
        // and no weaker effect is kept hidden to resume when it ends.
        if (other.amplifier > amplifier) {
            amplifier = other.amplifier;
            duration = other.duration;
            changed = true;
        } else if (other.amplifier == amplifier && longer(other.duration, duration)) {
            duration = other.duration;
            changed = true;
        }
        if (other.ambient != ambient || other.visible != visible || other.showIcon != showIcon) {
            ambient = other.ambient;
            visible = other.visible;
            showIcon = other.showIcon;
            changed = true;
        }
        return changed;
    }

    private static boolean longer(int a, int b) { return a == INFINITE_DURATION ? b != INFINITE_DURATION : b != INFINITE_DURATION && a > b; }

    /** One tick: applies the effect's tick when it asks (removing the effect if that returns false) and counts down. */
    public boolean tick(LivingEntity entity, Runnable onUpdate) {
        // onUpdate is never run here; the real class runs it when a hidden effect takes over.
        if (duration != 0) {
            MobEffect e = effect.value();
            int t = isInfiniteDuration() ? entity.tickCount : duration;
            if (e.shouldApplyEffectTickThisTick(t, amplifier) && !e.applyEffectTick(entity, amplifier)) entity.removeEffect(effect);
            if (!isInfiniteDuration()) duration--;
        }
        return duration != 0;
    }

    public void onEffectStarted(LivingEntity entity) { effect.value().onEffectStarted(entity, amplifier); }

    /**
     * Gives the registered name, not the effect's translation key as the real class does.
     */
    public String getDescriptionId() { return String.valueOf(effect.getRegisteredName()); }

    @Override
    public int compareTo(MobEffectInstance o) { return Integer.compare(duration, o.duration); }

    @Override
    public String toString() { return effect.getRegisteredName() + " x " + (amplifier + 1) + ", Duration: " + duration; }
}
