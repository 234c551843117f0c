// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.world.entity;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingHealEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Health, attributes, effects, absorption and equipment. hurt() posts LivingIncomingDamageEvent,
 * lowers absorption then health and calls die() at zero; die() posts LivingDeathEvent and
 * LivingDropsEvent. Effects post MobEffectEvent.Added / Remove / Expired.
 */
public class LivingEntity extends Entity {
    private final AttributeMap attributes;
    private float health;
    private float absorptionAmount;
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);

    public int deathTime;
    public int hurtTime;
    public int hurtDuration;
    public boolean dead;
    protected float lastHurt;
    public float yBodyRot, yBodyRotO, yHeadRot, yHeadRotO;
    public float attackAnim, oAttackAnim;
    public boolean swinging;
    public int swingTime;
    public InteractionHand swingingArm = InteractionHand.MAIN_HAND;
    public float xxa, yya, zza;
    protected boolean jumping;
    protected int noActionTime;
    private float speed;
    @Nullable private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    @Nullable private LivingEntity lastHurtMob;
    @Nullable protected Player lastHurtByPlayer;
    protected int lastHurtByPlayerTime;
    @Nullable private DamageSource lastDamageSource;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = new AttributeMap(DefaultAttributes.getSupplier(type));
        this.health = getMaxHealth();
        this.yRotO = getYRot();
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder()
                .add(Attributes.MAX_HEALTH).add(Attributes.KNOCKBACK_RESISTANCE).add(Attributes.MOVEMENT_SPEED)
                .add(Attributes.ARMOR).add(Attributes.ARMOR_TOUGHNESS).add(Attributes.MAX_ABSORPTION)
                .add(Attributes.STEP_HEIGHT).add(Attributes.SCALE).add(Attributes.GRAVITY)
                .add(Attributes.JUMP_STRENGTH);
    }

    // --- attributes ---

    public AttributeMap getAttributes() { return attributes; }
    @Nullable public AttributeInstance getAttribute(Holder<Attribute> attribute) { return attributes.getInstance(attribute); }
    public double getAttributeValue(Holder<Attribute> attribute) { return attributes.getValue(attribute); }
    public int getArmorValue() { return (int) Math.floor(getAttributeValue(Attributes.ARMOR)); }
    public float getSpeed() { return speed; }

    // --- health ---

    public float getHealth() { return health; }
    public void setHealth(float health) { this.health = Math.max(0.0F, Math.min(health, getMaxHealth())); }
    public final float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }
    public boolean isDeadOrDying() { return getHealth() <= 0.0F; }
    @Override public boolean isAlive() { return !isRemoved() && getHealth() > 0.0F; }
    public float getAbsorptionAmount() { return absorptionAmount; }
    /** Clamped to 0..MAX_ABSORPTION, as the host does. */
    public void setAbsorptionAmount(float amount) { this.absorptionAmount = Math.max(0.0F, Math.min(amount, getMaxAbsorption())); }
    public float getMaxAbsorption() { return (float) getAttributeValue(Attributes.MAX_ABSORPTION); }
    public boolean isInvertedHealAndHarm() { return false; }

    public void heal(float amount) {
        LivingHealEvent event = new LivingHealEvent(this, amount);
        NeoForge.EVENT_BUS.post(event);
        if (event.isCanceled()) return;
        amount = event.getAmount();
        if (amount <= 0) return;
        float h = getHealth();
        if (h > 0.0F) setHealth(h + amount);
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source)) return false;
        if (level().isClientSide) return false;
        if (isDeadOrDying()) return false;
        LivingIncomingDamageEvent incoming = new LivingIncomingDamageEvent(this, source, amount);
        NeoForge.EVENT_BUS.post(incoming);
        if (incoming.isCanceled()) return false;
        amount = incoming.getAmount();
        noActionTime = 0;
        if (amount < 0.0F) amount = 0.0F;
        boolean fullHit = true;
        if (invulnerableTime > 10 && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            if (amount <= lastHurt) return false;
            actuallyHurt(source, amount - lastHurt);
            lastHurt = amount;
            fullHit = false;
        } else {
            lastHurt = amount;
            invulnerableTime = 20;
            actuallyHurt(source, amount);
            hurtDuration = 10;
            hurtTime = hurtDuration;
        }
        // Minecraft also knocks the victim back from the attacker and plays the hurt sound in this
        // method; this stub does neither.
        Entity attacker = source.getEntity();
        if (attacker instanceof LivingEntity living) setLastHurtByMob(living);
        if (attacker instanceof Player player) { lastHurtByPlayer = player; lastHurtByPlayerTime = 100; }
        if (fullHit) hurtMarked = true;
        // Minecraft checks for a totem of undying before calling die(); this stub goes straight to
        // die.
        if (isDeadOrDying()) {
            die(source);
        } else {
            lastDamageSource = source;
        }
        return true;
    }

    /** Killing a living entity is a generic_kill hit for Float.MAX_VALUE, so die() and its events run. */
    @Override
    public void kill() { hurt(damageSources().genericKill(), Float.MAX_VALUE); }

    /** Armour (unless bypassed) and Resistance reduce the amount; absorption takes it before health. */
    protected void actuallyHurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source)) return;
        amount = getDamageAfterArmorAbsorb(source, amount);
        // Minecraft's magic step also applies protection enchantments; here only Resistance lowers
        // the amount.
        amount = getDamageAfterMagicAbsorb(source, amount);
        float absorbed = Math.min(getAbsorptionAmount(), amount);
        setAbsorptionAmount(getAbsorptionAmount() - absorbed);
        amount -= absorbed;
        if (amount != 0.0F) setHealth(getHealth() - amount);
    }

    protected float getDamageAfterArmorAbsorb(DamageSource source, float amount) {
        // Minecraft also wears down the worn armour items at this point; this stub only computes
        // the reduction.
        if (source.is(DamageTypeTags.BYPASSES_ARMOR)) return amount;
        float armor = getArmorValue();
        float toughness = (float) getAttributeValue(Attributes.ARMOR_TOUGHNESS);
        float toughnessFactor = 2.0F + toughness / 4.0F;
        float effectiveArmor = Math.max(0.0F, Math.min(armor - amount / toughnessFactor, 20.0F));
        effectiveArmor = Math.max(armor * 0.2F, effectiveArmor);
        return amount * (1.0F - effectiveArmor / 25.0F);
    }

    protected float getDamageAfterMagicAbsorb(DamageSource source, float amount) {
        MobEffectInstance resistance = getEffect(MobEffects.DAMAGE_RESISTANCE);
        // Minecraft exempts sources tagged bypasses_resistance; this stub tests
        // bypasses_invulnerability instead.
        if (resistance != null && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            amount = Math.max(amount * (25 - (resistance.getAmplifier() + 1) * 5) / 25.0F, 0.0F);
        }
        return amount;
    }

    public void die(DamageSource source) {
        LivingDeathEvent event = new LivingDeathEvent(this, source);
        NeoForge.EVENT_BUS.post(event);
        if (event.isCanceled()) return;
        if (isRemoved() || dead) return;
        // Minecraft also credits the killer and broadcasts the death entity event to clients; this
        // stub does neither.
        dead = true;
        lastDamageSource = source;
        setPose(Pose.DYING);
        if (level() instanceof ServerLevel serverLevel) dropAllDeathLoot(serverLevel, source);
    }

    /** Drops go through captureDrops into LivingDropsEvent; unless cancelled they join the level. */
    protected void dropAllDeathLoot(ServerLevel level, DamageSource source) {
        captureDrops(new ArrayList<>());
        boolean recentlyHit = lastHurtByPlayerTime > 0;
        // Minecraft rolls the loot table here and skips loot when the doMobLoot game rule is off;
        // this stub has neither step.
        dropCustomDeathLoot(level, source, recentlyHit);
        dropEquipment();
        Collection<ItemEntity> drops = captureDrops(null);
        LivingDropsEvent event = new LivingDropsEvent(this, source, drops, recentlyHit);
        NeoForge.EVENT_BUS.post(event);
        if (!event.isCanceled()) for (ItemEntity item : drops) level.addFreshEntity(item);
        dropExperience(source.getEntity());
    }

    protected void doPush(Entity entity) { entity.push(this); }

    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) { }

    protected void dropEquipment() { }

    /** An orb worth the reward joins the level when a player hurt this lately. */
    protected void dropExperience(@Nullable Entity attacker) {
        if (level() instanceof ServerLevel serverLevel && lastHurtByPlayerTime > 0) {
            int reward = getExperienceReward(serverLevel, attacker);
            // Minecraft posts LivingExperienceDropEvent and splits the reward over several orbs;
            // this stub adds one orb of the full value.
            if (reward > 0) serverLevel.addFreshEntity(new ExperienceOrb(serverLevel, getX(), getY(), getZ(), reward));
        }
    }

    protected int getExperienceReward(ServerLevel level, @Nullable Entity attacker) { return 0; }

    protected void tickDeath() {
        deathTime++;
        if (deathTime >= 20 && !level().isClientSide && !isRemoved()) {
            level().broadcastEntityEvent(this, (byte) 60);
            remove(RemovalReason.KILLED);
        }
    }

    @Nullable public LivingEntity getLastHurtByMob() { return lastHurtByMob; }
    public int getLastHurtByMobTimestamp() { return lastHurtByMobTimestamp; }
    public void setLastHurtByMob(@Nullable LivingEntity mob) { lastHurtByMob = mob; lastHurtByMobTimestamp = tickCount; }
    public void setLastHurtMob(Entity entity) { if (entity instanceof LivingEntity l) lastHurtMob = l; }

    public void knockback(double strength, double x, double z) {
        // NeoForge posts LivingKnockBackEvent before this, and Minecraft retries random x and z
        // when both are near zero; this stub does neither.
        strength *= 1.0 - getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);
        if (strength <= 0.0) return;
        hasImpulse = true;
        Vec3 motion = getDeltaMovement();
        Vec3 push = new Vec3(x, 0.0, z).normalize().scale(strength);
        setDeltaMovement(motion.x / 2.0 - push.x, onGround() ? Math.min(0.4, motion.y / 2.0 + strength) : motion.y, motion.z / 2.0 - push.z);
    }

    public boolean doHurtTarget(Entity target) { setLastHurtMob(target); return false; }
    /**
     * Minecraft also refuses player targets on Peaceful difficulty; this stub has no difficulty
     * check.
     */
    public boolean canAttack(LivingEntity target) { return !(target instanceof Player p && p.getAbilities().invulnerable) && target.canBeSeenAsEnemy(); }
    public boolean canBeSeenAsEnemy() { return !isInvulnerable() && isAlive(); }

    /** Eye to eye, within 128 blocks, not blocked by a stored block's collision shape. */
    public boolean hasLineOfSight(Entity other) {
        if (other.level() != level()) return false;
        Vec3 from = getEyePosition(), to = other.getEyePosition();
        if (to.distanceTo(from) > 128.0) return false;
        return level().clip(new net.minecraft.world.level.ClipContext(from, to, net.minecraft.world.level.ClipContext.Block.COLLIDER,
                net.minecraft.world.level.ClipContext.Fluid.NONE, this)).getType() == net.minecraft.world.phys.HitResult.Type.MISS;
    }

    public void swing(InteractionHand hand) { swing(hand, false); }
    /**
     * Minecraft restarts a swing only past half its duration, starts it at -1 and sends an
     * animation packet from the server; this stub restarts at 0 on every call and sends nothing.
     */
    public void swing(InteractionHand hand, boolean updateSelf) { swinging = true; swingTime = 0; swingingArm = hand; }
    public float getAttackAnim(float partialTick) { return oAttackAnim + (attackAnim - oAttackAnim) * partialTick; }

    public void setJumping(boolean jumping) { this.jumping = jumping; }

    @Override public boolean isPickable() { return !isRemoved(); }
    @Override public boolean isPushable() { return isAlive() && !isSpectator(); }
    @Override protected double getDefaultGravity() { return getAttributeValue(Attributes.GRAVITY); }
    @Override public void setYBodyRot(float rot) { yBodyRot = rot; }
    @Override public void setYHeadRot(float rot) { yHeadRot = rot; }

    @Nullable protected SoundEvent getHurtSound(DamageSource source) { return null; }
    @Nullable protected SoundEvent getDeathSound() { return null; }
    public float getVoicePitch() { return (random.nextFloat() - random.nextFloat()) * 0.2F + 1.0F; }

    // --- tick ---

    @Override
    public void tick() {
        super.tick();
        aiStep();
        if (hurtTime > 0) hurtTime--;
        // Minecraft's swing length is 6 ticks changed by Haste and Mining Fatigue; here it is
        // always 6.
        if (swinging && ++swingTime >= 6) { swingTime = 0; swinging = false; }
        oAttackAnim = attackAnim;
        attackAnim = swinging ? swingTime / 6.0F : 0.0F;
        yBodyRotO = yBodyRot;
        yHeadRotO = yHeadRot;
    }

    @Override
    public void baseTick() {
        super.baseTick();
        if (lastHurtByPlayerTime > 0) lastHurtByPlayerTime--;
        if (isDeadOrDying()) tickDeath();
        if (isAlive() && !level().isClientSide) tickEffects();
    }

    public void aiStep() {
        if (isEffectiveAi() && !isDeadOrDying()) serverAiStep();
        travel(new Vec3(xxa, yya, zza));
    }

    protected boolean isEffectiveAi() { return !level().isClientSide; }

    protected void serverAiStep() { }

    /** Moves by the motion, then damps it (no gravity, no collision); on ground while not moving up or down. */
    public void travel(Vec3 input) {
        Vec3 v = getDeltaMovement();
        if (v.lengthSqr() > 1.0E-8) {
            move(MoverType.SELF, v);
            v = new Vec3(v.x * 0.6, v.y * 0.6, v.z * 0.6);
            setDeltaMovement(v.lengthSqr() < 1.0E-6 ? Vec3.ZERO : v);
        }
        setOnGround(Math.abs(getDeltaMovement().y) < 1.0E-3);
    }

    // --- effects ---

    protected void tickEffects() {
        for (MobEffectInstance inst : new ArrayList<>(activeEffects.values())) {
            MobEffect key = inst.getEffect().value();
            if (activeEffects.get(key) != inst) continue;
            boolean remaining = inst.tick(this, () -> { });
            if (activeEffects.get(key) != inst) continue;
            if (!remaining) {
                NeoForge.EVENT_BUS.post(new MobEffectEvent.Expired(this, inst));
                activeEffects.remove(key);
                onEffectRemoved(inst);
            }
        }
    }

    public boolean addEffect(MobEffectInstance instance) { return addEffect(instance, null); }

    public boolean addEffect(MobEffectInstance instance, @Nullable Entity source) {
        if (!canBeAffected(instance)) return false;
        MobEffect key = instance.getEffect().value();
        MobEffectInstance old = activeEffects.get(key);
        NeoForge.EVENT_BUS.post(new MobEffectEvent.Added(this, old, instance, source));
        if (old == null) {
            activeEffects.put(key, instance);
            onEffectAdded(instance, source);
            return true;
        }
        MobEffectInstance before = new MobEffectInstance(old);
        if (old.update(instance)) {
            onEffectUpdated(old, before);
            return true;
        }
        return false;
    }

    /**
     * NeoForge lets MobEffectEvent.Applicable refuse an effect; this stub accepts every effect.
     */
    public boolean canBeAffected(MobEffectInstance instance) { return true; }

    protected void onEffectAdded(MobEffectInstance instance, @Nullable Entity source) {
        MobEffect effect = instance.getEffect().value();
        effect.addAttributeModifiers(attributes, instance.getAmplifier());
        effect.onEffectAdded(this, instance.getAmplifier());
        instance.onEffectStarted(this);
    }

    protected void onEffectUpdated(MobEffectInstance instance, MobEffectInstance before) {
        MobEffect effect = instance.getEffect().value();
        effect.removeAttributeModifiers(attributes);
        effect.addAttributeModifiers(attributes, instance.getAmplifier());
        clampToAttributes();
    }

    protected void onEffectRemoved(MobEffectInstance instance) {
        instance.getEffect().value().removeAttributeModifiers(attributes);
        clampToAttributes();
    }

    /** After a max-health or max-absorption change, health and absorption stay within the new caps. */
    private void clampToAttributes() {
        if (getHealth() > getMaxHealth()) setHealth(getMaxHealth());
        if (getAbsorptionAmount() > getMaxAbsorption()) setAbsorptionAmount(getMaxAbsorption());
    }

    public boolean hasEffect(Holder<MobEffect> effect) { return activeEffects.containsKey(effect.value()); }

    @Nullable public MobEffectInstance getEffect(Holder<MobEffect> effect) { return activeEffects.get(effect.value()); }

    public Collection<MobEffectInstance> getActiveEffects() { return activeEffects.values(); }

    public boolean removeEffect(Holder<MobEffect> effect) {
        MobEffectInstance inst = activeEffects.get(effect.value());
        if (inst == null) return false;
        MobEffectEvent.Remove event = new MobEffectEvent.Remove(this, effect, inst);
        NeoForge.EVENT_BUS.post(event);
        if (event.isCanceled()) return false;
        activeEffects.remove(effect.value());
        onEffectRemoved(inst);
        return true;
    }

    public boolean removeAllEffects() {
        boolean any = false;
        for (MobEffectInstance inst : new ArrayList<>(activeEffects.values())) {
            MobEffectEvent.Remove event = new MobEffectEvent.Remove(this, inst);
            NeoForge.EVENT_BUS.post(event);
            if (event.isCanceled()) continue;
            activeEffects.remove(inst.getEffect().value());
            onEffectRemoved(inst);
            any = true;
        }
        return any;
    }

    // --- equipment ---

    public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.EMPTY); }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public ItemStack getMainHandItem() { return getItemBySlot(EquipmentSlot.MAINHAND); }
    public ItemStack getOffhandItem() { return getItemBySlot(EquipmentSlot.OFFHAND); }

    public Iterable<ItemStack> getArmorSlots() {
        List<ItemStack> out = new ArrayList<>();
        for (EquipmentSlot s : new EquipmentSlot[]{EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD}) out.add(getItemBySlot(s));
        return out;
    }

    // --- saving ---

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        // Minecraft also saves attributes and active effects here; this stub writes only these
        // four values, so effects do not survive a reload.
        tag.putFloat("Health", getHealth());
        tag.putShort("HurtTime", (short) hurtTime);
        tag.putShort("DeathTime", (short) deathTime);
        tag.putFloat("AbsorptionAmount", getAbsorptionAmount());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        setAbsorptionAmount(tag.getFloat("AbsorptionAmount"));
        if (tag.contains("Health")) setHealth(tag.getFloat("Health"));
        hurtTime = tag.getShort("HurtTime");
        deathTime = tag.getShort("DeathTime");
    }
}
