/*
 * A boss cultist with raised attributes and a golden sword that never drops. Its goals put
 * spellcasting from five spells ahead of formation keeping and melee. Each server AI step sets a
 * pink boss bar to its health fraction; the bar is shown to players as they start tracking the
 * entity. The first time its health falls to half while it has an anchor, it looks up its coven in
 * the ledger. If that coven is alerted, it requests a calling, takes a command pose and plays a
 * sound. A saved flag ensures this check runs only once.
 */
package dev.jonas.arcanecodex.entity;

import dev.jonas.arcanecodex.coven.CovenLedger;
import dev.jonas.arcanecodex.coven.CovenPose;
import dev.jonas.arcanecodex.coven.CultistKind;
import dev.jonas.arcanecodex.entity.ai.CovenCastGoal;
import dev.jonas.arcanecodex.entity.ai.CovenFormationGoal;
import dev.jonas.arcanecodex.registry.ACSpells;

import io.redspace.ironsspellbooks.api.registry.SpellRegistry;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.NotNull;

/**
 * The coven's boss cultist: shows a boss bar, casts blood spells, and once below half health
 * calls on the rest of an alerted coven.
 */
public class HighPriestEntity extends CultistEntity {

    private static final int STEP_COOLDOWN = 160;

    /**
     * The bar's title is taken from the display name when the entity is constructed.
     */
    private final ServerBossEvent bossEvent = new ServerBossEvent(getDisplayName(),
            BossEvent.BossBarColor.PINK, BossEvent.BossBarOverlay.PROGRESS);

    private int stepCooldown = 60;
    private boolean calledCoven;

    public HighPriestEntity(EntityType<? extends HighPriestEntity> type, Level level) {
        super(type, level);
        this.xpReward = 40;
    }

    /** The base cultist attributes, scaled up. */
    public static AttributeSupplier.Builder createAttributes() {
        // Starts from the base cultist attributes and sets these values on top.
        return CultistEntity.createAttributes()
                .add(Attributes.MAX_HEALTH, 110.0)
                .add(Attributes.ATTACK_DAMAGE, 7.0)
                .add(Attributes.ARMOR, 6.0)
                .add(Attributes.MOVEMENT_SPEED, 0.27)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.5);
    }

    /** Spellcasting first, then formation keeping, then melee. */
    @Override
    protected void registerCombatGoals() {
        // A lower priority number wins, so casting is tried before formation keeping (2) and melee
        // (3).
        this.goalSelector.addGoal(1, new CovenCastGoal(this, List.of(
                ACSpells.BLOOD_LIGHTNING,
                SpellRegistry.WITHER_SKULL_SPELL,
                SpellRegistry.ACUPUNCTURE_SPELL,
                SpellRegistry.BLOOD_NEEDLES_SPELL,
                SpellRegistry.HEARTSTOP_SPELL), 8, 30, 0.0, 26.0, 13, true));
        goalSelector.addGoal(2, new CovenFormationGoal(this, 1.0));
        goalSelector.addGoal(3, new MeleeAttackGoal(this, 1.05, false));
    }

    @Override
    public CultistKind kind() {
        return CultistKind.HIGH_PRIEST;
    }

    /** A golden sword that never drops. */
    @Override
    public void equipForCoven() {
        setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.GOLDEN_SWORD));
        // A drop chance of 0 keeps the sword from ever dropping.
        setDropChance(EquipmentSlot.MAINHAND, 0.0f);
    }

    @Override
    protected float incapacitatedHealth() {
        return 0.15f;
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        // Bar progress is the health fraction; 55 out of 110 shows a half-full bar.
        bossEvent.setProgress(getHealth() / getMaxHealth());

        // The calling step is skipped on the client and while `isMartyr()` is true.
        if (!(level() instanceof ServerLevel sl) || isMartyr()) return;
        // Once below half health, call on the rest of an alerted coven (only ever once).
        if (!calledCoven && anchor() != null && getHealth() <= getMaxHealth() * 0.5f) {
            // The flag is set before the coven is checked, so if the coven is missing or not
            // alerted at that moment, the priest never tries again. With 110 max health, this
            // triggers at 55 or below.
            calledCoven = true;
            CovenLedger.Coven coven = CovenLedger.of(sl).get(anchor());
            if (coven != null && coven.state() == CovenLedger.State.ALERTED) {
                coven.requestCalling();
                setCovenPose(CovenPose.COMMAND, 0, 30);
                playSound(SoundEvents.EVOKER_PREPARE_SUMMON, 2.0f, 0.5f);
            }
        }
    }

    @Override
    public void startSeenByPlayer(@NotNull ServerPlayer player) {
        super.startSeenByPlayer(player);
        // Only players currently tracking the priest see its bar; `stopSeenByPlayer` takes them
        // back off.
        bossEvent.addPlayer(player);
    }

    @Override
    public void stopSeenByPlayer(@NotNull ServerPlayer player) {
        super.stopSeenByPlayer(player);
        bossEvent.removePlayer(player);
    }

    @Override
    public void addAdditionalSaveData(@NotNull CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Saved so that a reloaded priest does not call the coven a second time.
        tag.putBoolean("CalledCoven", calledCoven);
    }

    @Override
    public void readAdditionalSaveData(@NotNull CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        calledCoven = tag.getBoolean("CalledCoven");
    }
}
