// Stand-in for the NeoForge API: only the members this mod calls.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.ICancellableEvent;
import org.jetbrains.annotations.Nullable;

public class MobEffectEvent extends LivingEvent {
    @Nullable
    protected final MobEffectInstance effectInstance;

    public MobEffectEvent(LivingEntity entity, @Nullable MobEffectInstance effectInstance) {
        super(entity);
        this.effectInstance = effectInstance;
    }

    @Nullable
    public MobEffectInstance getEffectInstance() { return effectInstance; }

    /** Posted when an effect is removed early (milk, command, removeEffect); cancelling keeps it. */
    public static class Remove extends MobEffectEvent implements ICancellableEvent {
        private final Holder<MobEffect> effect;

        public Remove(LivingEntity entity, Holder<MobEffect> effect, @Nullable MobEffectInstance instance) {
            super(entity, instance);
            this.effect = effect;
        }

        public Remove(LivingEntity entity, MobEffectInstance instance) {
            this(entity, instance.getEffect(), instance);
        }

        public Holder<MobEffect> getEffect() { return effect; }
    }

    /** Posted after an effect was added or replaced. */
    public static class Added extends MobEffectEvent {
        /**
         * Stored, but nothing here reads it, unlike NeoForge, which offers getOldEffectInstance.
         */
        @Nullable
        private final MobEffectInstance oldEffectInstance;
        /**
         * Has no getter here, unlike NeoForge, which offers getEffectSource.
         */
        @Nullable
        private final Entity source;

        public Added(LivingEntity entity, @Nullable MobEffectInstance oldEffectInstance, MobEffectInstance newEffectInstance, @Nullable Entity source) {
            super(entity, newEffectInstance);
            this.oldEffectInstance = oldEffectInstance;
            this.source = source;
        }
    }

    /** Posted when an effect runs out. */
    public static class Expired extends MobEffectEvent {
        public Expired(LivingEntity entity, MobEffectInstance instance) {
            super(entity, instance);
        }
    }
}
