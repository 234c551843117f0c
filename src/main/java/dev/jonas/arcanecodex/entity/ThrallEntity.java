/*
 * A melee-only cultist variant: it keeps the cultist base behaviour but adds a single melee goal,
 * reports the thrall kind, uses husk sounds and treats healing as harm. Both rising and dying
 * leave a dark blood stain and play the bones sound, and only on the server.
 */
package dev.jonas.arcanecodex.entity;

import dev.jonas.arcanecodex.coven.CovenPose;
import dev.jonas.arcanecodex.coven.CultistKind;
import dev.jonas.arcanecodex.registry.ACSounds;
import dev.jonas.arcanecodex.util.BloodFx;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.NotNull;

/**
 * An undead melee servant of the coven. Healing harms it and harming heals it, like other undead.
 */
public class ThrallEntity extends CultistEntity {
    public ThrallEntity(EntityType<? extends ThrallEntity> type, Level level) {
        super(type, level);
        xpReward = 4;
    }

    /**
     * Starts from the cultist base set, and each add here replaces that attribute's base value, so
     * a thrall has 18 health and no armour.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return CultistEntity.createAttributes()
            .add(Attributes.MAX_HEALTH, 18.0)
            .add(Attributes.ATTACK_DAMAGE, 4.5)
            .add(Attributes.ARMOR, 0.0)
            .add(Attributes.MOVEMENT_SPEED, 0.21)
            .add(Attributes.FOLLOW_RANGE, 24.0);
    }

    @Override
    protected void registerCombatGoals() {
        // Priority 2; the false flag means it stops chasing a target it can no longer see.
        goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.0, false));
    }

    @Override
    public CultistKind kind() {
        return CultistKind.THRALL;
    }

    @Override
    protected boolean devout() {
        return false;
    }

    /** Plays the arrival pose with a blood stain and the sound of bones. */
    public void rise() {
        setCovenPose(CovenPose.ARRIVE, 0, 16);
        // Stain and sound are server-side only; on a client, rise only sets the pose.
        if (level() instanceof ServerLevel server) {
            BloodFx.stain(server, position(), 4, 0.5, BloodFx.DARK);
            server.playSound(null, blockPosition(), ACSounds.BONES.get(), SoundSource.HOSTILE, 1.0F, 0.7F);
        }
    }

    @Override
    public boolean isInvertedHealAndHarm() {
        return true;
    }

    @Override
    public void die(@NotNull DamageSource source) {
        super.die(source);
        // Runs after the inherited death handling, using the position the thrall died at.
        if (level() instanceof ServerLevel server) {
            BloodFx.stain(server, position(), 3, 0.4, BloodFx.DARK);
            server.playSound(null, blockPosition(), ACSounds.BONES.get(), SoundSource.HOSTILE, 1.0F, 0.8F);
        }
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.HUSK_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(@NotNull DamageSource source) {
        return SoundEvents.HUSK_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.HUSK_DEATH;
    }
}
