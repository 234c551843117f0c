/*
 * A melee cultist variant that plugs its own goals, gear, sounds and attributes into the
 * CultistEntity hooks. Each server AI step adds a speed-burst charge on top of the base AI, gated
 * by a countdown. The base class calls onMartyrStrike, which damages and lifts nearby
 * non-cultists.
 */
package dev.jonas.arcanecodex.entity;

import dev.jonas.arcanecodex.coven.CovenPose;
import dev.jonas.arcanecodex.coven.CultistKind;
import dev.jonas.arcanecodex.entity.ai.CovenCastGoal;
import dev.jonas.arcanecodex.entity.ai.CovenFormationGoal;
import dev.jonas.arcanecodex.registry.ACSounds;
import dev.jonas.arcanecodex.util.Vfx;

import io.redspace.ironsspellbooks.api.registry.SpellRegistry;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;

/**
 * Zealot — a fragile axe-wielding cultist. Its own kit: a **Charge** (a burst of speed) and a
 * martyr strike that bursts in a **fountain of blood** around it.
 */
public class ZealotEntity extends CultistEntity {
    /**
     * Ticks between charges once one fires.
     */
    private static final int CHARGE_COOLDOWN = 120;   // ~6 s
    private static final float FOUNTAIN_DAMAGE = 7f;
    private static final double FOUNTAIN_RADIUS = 3.5;

    /**
     * Starts lower than CHARGE_COOLDOWN, so the first charge can come after 40 steps.
     */
    private int chargeCooldown = 40;

    public ZealotEntity(EntityType<? extends ZealotEntity> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Extends the base cultist attributes, overriding health, damage, armour and speed.
        return CultistEntity.createAttributes()
                .add(Attributes.MAX_HEALTH, 20)           // fragile
                .add(Attributes.ATTACK_DAMAGE, 6)
                .add(Attributes.ARMOR, 0)
                .add(Attributes.MOVEMENT_SPEED, 0.33);
    }

    @Override
    protected void registerCombatGoals() {
        goalSelector.addGoal(1, new CovenCastGoal(this, List.of(
                SpellRegistry.RAY_OF_SIPHONING_SPELL, SpellRegistry.BLOOD_SLASH_SPELL), 6, 60, 2.0, 16.0, 8, false));
        goalSelector.addGoal(1, new CovenFormationGoal(this, 1.20));
        // Lower priority numbers win when goals compete for the same controls, so melee runs when
        // the priority 1 goals do not.
        goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.25, true));
    }

    @Override
    public CultistKind kind() {
        return CultistKind.ZEALOT;
    }

    @Override
    public void equipForCoven() {
        setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_AXE));
        // A zero drop chance means the axe is never dropped.
        setDropChance(EquipmentSlot.MAINHAND, 0.0f);
    }

    @Override
    protected int martyrWindup() {
        return 16;
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.VINDICATOR_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(@NotNull DamageSource source) {
        return SoundEvents.VINDICATOR_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.VINDICATOR_DEATH;
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();

        LivingEntity target = getTarget();
        // The countdown is decremented before the other checks, so it keeps running below zero
        // without a target. A target then within 10 blocks, inclusive, triggers a charge at once
        // unless the zealot is a martyr.
        if (--chargeCooldown <= 0 && target != null && !isMartyr()
                && !(distanceTo(target) > 10)) {   // only charge when the target is within 10 blocks
            chargeCooldown = CHARGE_COOLDOWN;

            // Charge: a brief surge of speed, the charge pose and a roar.
            addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 40, 2, false, false));
            setCovenPose(CovenPose.CHARGE, 0, 40);
            playSound(SoundEvents.RAVAGER_ROAR, 0.7f, 1.6f);
            return;
        }
    }

    @Override
    protected void onMartyrStrike(ServerLevel level, Vec3 chest) {
        // The fountain — hurts and lifts every living non-cultist, non-tithe entity close by.
        for (var victim : level.getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(FOUNTAIN_RADIUS),
                e -> e != this && e.isAlive() && !(e instanceof CultistEntity) && !(e instanceof TitheEntity))) {
            victim.hurt(damageSources().magic(), FOUNTAIN_DAMAGE);
            victim.push(0, 0.6, 0);
            // Marking the victim hurt sends the upward push to clients.
            victim.hurtMarked = true;
        }
        Vfx.puff(level, position().add(0, 0.3, 0), Vfx.petal(Vfx.Colors.BLOOD.body(), 1.3f, 50), 40, 0.6, 0.35);
        playSound(ACSounds.BLOOD_SPLASH.get(), 1.5f, 0.8f);
    }

}
