// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.pathfinder.PathType;
import org.jetbrains.annotations.Nullable;

import java.util.EnumMap;
import java.util.Map;

/**
 * A mob with goal and target selectors (run each server tick), a target, a straight-line
 * navigation and look/move controls.
 */
public class Mob extends LivingEntity {
    protected final GoalSelector goalSelector;
    protected final GoalSelector targetSelector;
    protected PathNavigation navigation;
    protected LookControl lookControl;
    protected MoveControl moveControl;
    protected int xpReward;
    @Nullable private LivingEntity target;
    private boolean persistenceRequired;
    private boolean noAi;
    private boolean aggressive;
    private boolean leftHanded;
    private int ambientSoundTime;
    private final Map<PathType, Float> pathfindingMalus = new EnumMap<>(PathType.class);
    private final Map<EquipmentSlot, Float> dropChances = new EnumMap<>(EquipmentSlot.class);

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.goalSelector = new GoalSelector();
        this.targetSelector = new GoalSelector();
        this.lookControl = new LookControl(this);
        this.moveControl = new MoveControl(this);
        this.navigation = createNavigation(level);
        if (level != null && !level.isClientSide) registerGoals();
    }

    public static AttributeSupplier.Builder createMobAttributes() {
        return LivingEntity.createLivingAttributes().add(Attributes.FOLLOW_RANGE, 16.0).add(Attributes.ATTACK_KNOCKBACK);
    }

    protected void registerGoals() { }

    @Override protected int getExperienceReward(ServerLevel level, @Nullable Entity attacker) { return xpReward; }

    protected PathNavigation createNavigation(Level level) { return new GroundPathNavigation(this, level); }

    public PathNavigation getNavigation() { return navigation; }
    public LookControl getLookControl() { return lookControl; }

    @Nullable public LivingEntity getTarget() { return target; }
    public void setTarget(@Nullable LivingEntity target) { this.target = target; }
    public boolean isAggressive() { return aggressive; }
    public void setAggressive(boolean aggressive) { this.aggressive = aggressive; }
    public void setNoAi(boolean noAi) { this.noAi = noAi; }
    public void setPersistenceRequired() { persistenceRequired = true; }
    public boolean removeWhenFarAway(double distanceToClosestPlayer) { return true; }
    public void setPathfindingMalus(PathType type, float malus) { pathfindingMalus.put(type, malus); }
    public void setDropChance(EquipmentSlot slot, float chance) { dropChances.put(slot, chance); }

    /** Called once when the mob is spawned by the game; returns the group data for the next mob. */
    @Nullable
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType,
                                        @Nullable SpawnGroupData spawnGroupData) {
        // Minecraft also adds a random follow-range bonus and makes about 5% of mobs left-handed
        // here; this stub changes nothing.
        return spawnGroupData;
    }

    // --- ai ---

    @Override
    protected void serverAiStep() {
        noActionTime++;
        if (noAi) return;
        // Minecraft runs full goal selection only on alternate ticks, just ticking running goals
        // between; this stub selects every tick.
        targetSelector.tick();
        goalSelector.tick();
        navigation.tick();
        customServerAiStep();
        moveControl.tick();
        lookControl.tick();
    }

    protected void customServerAiStep() { }

    @Override
    public void baseTick() {
        super.baseTick();
        if (isAlive() && random.nextInt(1000) < ambientSoundTime++) {
            ambientSoundTime = -getAmbientSoundInterval();
            playAmbientSound();
        }
    }

    public void lookAt(Entity entity, float maxYRotIncrease, float maxXRotIncrease) {
        double dx = entity.getX() - getX(), dz = entity.getZ() - getZ();
        double dy = entity.getEyeY() - getEyeY();
        double h = Math.sqrt(dx * dx + dz * dz);
        // The max-increase arguments are ignored: the mob snaps to face the entity, whereas
        // Minecraft turns at most those degrees per call.
        setYRot((float) (Math.atan2(dz, dx) * (180.0 / Math.PI)) - 90.0F);
        setXRot((float) (-(Math.atan2(dy, h) * (180.0 / Math.PI))));
        setYHeadRot(getYRot());
    }

    public boolean isWithinMeleeAttackRange(LivingEntity target) {
        double reach = getBbWidth() * 2.0F * getBbWidth() * 2.0F + target.getBbWidth();
        return distanceToSqr(target.getX(), target.getY(), target.getZ()) <= Math.max(reach, 2.0 * 2.0);
    }

    /** Hurts the target by ATTACK_DAMAGE (a mob attack) and knocks it back by ATTACK_KNOCKBACK. */
    @Override
    public boolean doHurtTarget(Entity target) {
        // Minecraft adds enchantment damage here and, after knockback, slows the attacker's
        // horizontal motion to 60%; this stub does neither.
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
        boolean hurt = target.hurt(damageSources().mobAttack(this), damage);
        if (hurt) {
            double kb = getAttributeValue(Attributes.ATTACK_KNOCKBACK);
            if (kb > 0 && target instanceof LivingEntity living) {
                living.knockback(kb * 0.5, Math.sin(getYRot() * Math.PI / 180.0), -Math.cos(getYRot() * Math.PI / 180.0));
            }
            setLastHurtMob(target);
        }
        return hurt;
    }

    // --- sounds and interaction ---

    @Nullable protected SoundEvent getAmbientSound() { return null; }
    public int getAmbientSoundInterval() { return 80; }
    public void playAmbientSound() { SoundEvent s = getAmbientSound(); if (s != null) playSound(s, getSoundVolume(), getVoicePitch()); }

    @Override
    public InteractionResult interact(Player player, InteractionHand hand) {
        if (!isAlive()) return InteractionResult.PASS;
        return mobInteract(player, hand);
    }

    protected InteractionResult mobInteract(Player player, InteractionHand hand) { return InteractionResult.PASS; }

    // --- saving ---

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Minecraft also saves equipment, drop chances and loot pickup here; this stub saves only
        // these flags.
        tag.putBoolean("PersistenceRequired", persistenceRequired);
        tag.putBoolean("LeftHanded", leftHanded);
        if (noAi) tag.putBoolean("NoAI", true);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        persistenceRequired = tag.getBoolean("PersistenceRequired");
        leftHanded = tag.getBoolean("LeftHanded");
        noAi = tag.getBoolean("NoAI");
    }
}
