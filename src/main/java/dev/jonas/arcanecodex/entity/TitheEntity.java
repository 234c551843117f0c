/*
 * Runs a boss monster whose server AI step first plays a birth sequence or a timed rise, and then
 * drives a per-tick ability state machine. That machine is built on countdown fields, where -1
 * marks an idle action, and a shared global cooldown spaces the attacks apart. Abilities record
 * pending work: routes, strikes scheduled in a list of arrays, and victims held by UUID. Later
 * ticks resolve that work. Unfurling, submerging and flight each return early from the step, while
 * strikes, cooldowns, the tide, the grab and the throws keep running. Synced entity data carries
 * phase, pose, combo step, emergence and birth progress to the client, whose tick keeps yaw
 * history, pose age and wing phase for the animation getters.
 */
package dev.jonas.arcanecodex.entity;

import dev.jonas.arcanecodex.ArcaneCodex;
import dev.jonas.arcanecodex.block.SummoningBasinBlockEntity;
import dev.jonas.arcanecodex.coven.TrenchNetwork;
import dev.jonas.arcanecodex.entity.ai.StolenSpell;
import dev.jonas.arcanecodex.item.TitheHeartItem;
import dev.jonas.arcanecodex.registry.ACBlocks;
import dev.jonas.arcanecodex.registry.ACEffects;
import dev.jonas.arcanecodex.registry.ACItems;
import dev.jonas.arcanecodex.registry.ACSounds;
import dev.jonas.arcanecodex.registry.ACSpells;
import dev.jonas.arcanecodex.util.BloodFx;
import dev.jonas.arcanecodex.util.Vfx;

import io.redspace.ironsspellbooks.api.registry.SchoolRegistry;
import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.ISpellContainer;
import io.redspace.ironsspellbooks.api.spells.SpellData;
import io.redspace.ironsspellbooks.registries.ItemRegistry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The Tithe — the coven's boss.
 *
 * It is bound to a coven altar and fights through the trench network around it:
 *  - It sinks into the trenches and surfaces near its target.
 *  - It sends a blood wave along the trenches.
 *  - It lays a blood debt on a player.
 *  - Blood spikes erupt from the floor toward its target; in flight it rains blood down.
 *
 * Below half health its back splits and it unfurls its wings, draining the network;
 * from then on it can take off and dive onto its target.
 */
public class TitheEntity extends Monster {

    // ── constants ───────────────────────────────────────────────────────────

    public static final double BASE_HEALTH        = 320.0;
    /**
     * Base value for attack damage. With ten Willing, bindToCoven sets it to 11 × (1 + 0.04 × 10)
     * = 15.4.
     */
    public static final double BASE_DAMAGE        = 11.0;
    /**
     * Health share added per Willing member and subtracted per Taken member, starting from 1.0 and
     * applied before the MIN_HEALTH_SHARE floor. Ten Willing and four Taken give 1 + 0.6 − 0.12 =
     * 1.48 of the base health.
     */
    public static final double HEALTH_PER_WILLING = 0.06;
    public static final double HEALTH_PER_TAKEN   = 0.03;
    public static final double DAMAGE_PER_WILLING = 0.04;
    /**
     * Three summoners multiply the health by 1 + 0.5 × 2 = 2, on top of the share. A lone summoner
     * leaves it unchanged.
     */
    public static final double HEALTH_PER_EXTRA_PLAYER = 0.5; // additional, per co-summoner

    /** The health share never drops below this, however many were taken. */
    public static final double MIN_HEALTH_SHARE = 0.4;

    /** At this many Willing members it answers with a spell of its own. */
    public static final int CHORUS_WILLING = 3;
    /** Ticks spent rising from the channel. */
    public static final int EMERGE_TICKS   = 50;

    /** Below this fraction of its health it unfurls its wings. */
    public static final float WINGED_AT     = 0.5f;
    /** Below this fraction it enters the last phase. */
    public static final float BLEEDING_AT   = 0.2f;

    // unfurling
    public static final int UNFURL_TICKS    = 64;
    /**
     * Unfurling tick at which the wings burst out, the network empties, the phase becomes 2 or 3
     * and nearby victims are flung. Blood gathers before this tick and embers rise after it, until
     * UNFURL_TICKS ends the sequence.
     */
    public static final int UNFURL_BURST    = 34;
    // birth: the tick at which each part tears free
    public static final int TEAR_CLAW_R     = 18;
    /**
     * These are compared against the synced birth counter, which starts at 1 when the tearing
     * begins. The body bursts free at 74, six ticks before the drop at BIRTH_FALL.
     */
    public static final int TEAR_CLAW_L     = 36;
    public static final int TEAR_HEAD       = 54;
    public static final int TEAR_BODY       = 74;
    /** How long one tear takes (ticks). */
    public static final int TEAR_TICKS      = 6;

    // emergence
    private static final int BIRTH_FALL      = 80;  // ticks until it drops
    /**
     * After landing, the birth holds this many ticks before born() runs. The roar comes 18 ticks
     * in.
     */
    private static final int BIRTH_LANDED_HOLD = 44;
    /**
     * Hard cap on the birth counter: once the counter passes it, the birth ends even if no landing
     * was detected.
     */
    private static final int BIRTH_MAX       = 220;

    /**
     * Any non-creative, non-spectator player inside this radius of the altar counts as contesting
     * it, which stops the healing and the refill in tickHome.
     */
    private static final double HOME_RADIUS = 32.0;
    /**
     * Healing per tick is max health divided by this, so mending from empty takes this many
     * uncontested ticks. With 947.2 max health it heals about 0.39 per tick.
     */
    private static final int FULL_HEAL_TICKS = 2400; // two minutes to mend fully

    // timings (ticks)
    private static final int SUBMERGE_TICKS  = 34;
    /**
     * SINK_VISIBLE ticks into the 34-tick submerge, the body vanishes and teleports. The remaining
     * 22 ticks are the travel time that the blood flow is paced to.
     */
    private static final int SINK_VISIBLE    = 12;
    /**
     * Slam, debt and buffet delays are counted in tickPending calls. A delay of 10 fires on the
     * eleventh call after it is set, because the countdown fires only when it passes below zero.
     */
    private static final int SLAM_IMPACT     = 10;
    private static final int CALL_GRAB       = 12;
    private static final float WAVE_DAMAGE   = 6f;
    private static final double ERUPT_RADIUS = 3.2;
    private static final int SPIKE_IMPACT    = 12;
    private static final int BUFFET_IMPACT   = 9;
    private static final int TAKEOFF_TICKS   = 18;
    private static final int HOVER_TICKS     = 18;
    private static final int HOVER_LOCK      = 12;   // the mark follows the target this long, then freezes
    /**
     * The hover aims for a point this many blocks above the dive mark.
     */
    private static final double HOVER_HEIGHT = 7.0;
    /**
     * Length of the rain pose. Volleys are scheduled only on ticks 11 to 57 of it.
     */
    private static final int RAIN_TICKS      = 72;
    /**
     * Ticks between a rain drop being marked and its impact, during which tickStrikes telegraphs
     * it.
     */
    private static final int RAIN_WARN       = 14;
    private static final int HISTORY         = 16;   // ticks of body yaw kept for the client

    /**
     * Ids of the two movement-speed modifiers. The last-phase bonus is transient and is re-added
     * on load; the winged bonus is permanent and is added only when absent.
     */
    private static final ResourceLocation BLEEDING_OUT = ArcaneCodex.id("tithe_bleeding_out");
    private static final ResourceLocation WINGED       = ArcaneCodex.id("tithe_winged");

    /** What the body is doing; synced to the client for animation. */
    public enum Pose {
        /**
         * Each constant's ordinal is the byte written to DATA_POSE and decoded by byId, so the
         * order of these constants is what server and client agree on.
         */
        NONE, SLAM, CALL, ROAR, SINK, RISE, UNFURL,
        SPIKES, BUFFET, TAKEOFF, HOVER, DIVE, LAND, RAIN,
        GRAB, THROW, TIDE;

        private static final Pose[] VALUES = values();
        /**
         * Out-of-range ids are clamped rather than rejected: a negative id maps to NONE, and an id
         * past the end maps to TIDE.
         */
        static Pose byId(int id) { return VALUES[Mth.clamp(id, 0, VALUES.length - 1)]; }

        /** Occupies the body — holds the movement goals and the ability picker. */
        public boolean busy() {
            // SINK is excluded, so the sinking pose by itself neither holds the goals nor blocks
            // the picker. The submerge countdown already returns early from the server step.
            return this != NONE && this != SINK;
        }

        /**
         * Matches the three flight stages, so code that sees only the synced pose can tell the
         * body is off the ground.
         */
        public boolean airborne() {
            return this == TAKEOFF || this == HOVER || this == DIVE;
        }
    }

    /**
     * Server-side flight stage. startDive and tickFlight set the synced pose in step with it, and
     * NONE lets the normal ability flow run.
     */
    private enum Flight { NONE, TAKEOFF, HOVER, DIVE }

    // ── synced state ────────────────────────────────────────────────────────

    private static final EntityDataAccessor<Byte> DATA_PHASE =
            SynchedEntityData.defineId(TitheEntity.class, EntityDataSerializers.BYTE);
    /**
     * Counts down from EMERGE_TICKS after spawn. While it is above zero, hurt rejects damage and
     * the server step only plays the rise. beginForming zeroes it.
     */
    private static final EntityDataAccessor<Integer> DATA_EMERGE =
            SynchedEntityData.defineId(TitheEntity.class, EntityDataSerializers.INT);
    /**
     * Set for the hidden travel part of the submerge. It is cleared on surfacing and again on
     * load.
     */
    private static final EntityDataAccessor<Boolean> DATA_SUBMERGED =
            SynchedEntityData.defineId(TitheEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Pose ordinal. The server-side poseTimer resets it to NONE when the timer runs out.
     */
    private static final EntityDataAccessor<Byte> DATA_POSE =
            SynchedEntityData.defineId(TitheEntity.class, EntityDataSerializers.BYTE);
    /**
     * Step of the three-swing melee combo, 0 to 2, written just before each hit.
     */
    private static final EntityDataAccessor<Byte> DATA_COMBO =
            SynchedEntityData.defineId(TitheEntity.class, EntityDataSerializers.BYTE);
    /** -1 none, 0 hanging, else ticks since the tearing began. */
    private static final EntityDataAccessor<Integer> DATA_BIRTH =
            SynchedEntityData.defineId(TitheEntity.class, EntityDataSerializers.INT);
    /** How far it has formed while hanging, 0..1. */
    private static final EntityDataAccessor<Float> DATA_FORM =
            SynchedEntityData.defineId(TitheEntity.class, EntityDataSerializers.FLOAT);

    /**
     * Boss bar shown to players who track the entity. Its progress is updated every server step,
     * and it is hidden during the birth.
     */
    private final ServerBossEvent bossEvent = new ServerBossEvent(
            getDisplayName(), BossEvent.BossBarColor.RED, BossEvent.BossBarOverlay.NOTCHED_10);

    // ── server state ────────────────────────────────────────────────────────

    @Nullable private BlockPos altar;
    /**
     * Summoning counts set by bindToCoven. willing also gates the chorus, sets the chorus spell
     * level and scales part of the loot.
     */
    private int willing;
    private int taken;

    /**
     * True once the wings have burst out. It switches chooseAbility to the winged chain, enables
     * tickWings and is saved.
     */
    private boolean unfurled;

    // emergence
    @Nullable private Vec3 hangAt;
    /**
     * Yaw held for the whole birth. It is taken when forming starts, or from the saved rotation on
     * load.
     */
    private float birthYaw;
    /**
     * Birth tick at which it landed, or -1 before landing. The roar and the end of the birth are
     * timed from it.
     */
    private int landedAt = -1;

    /**
     * Trench network filled on first use by network(). It is not saved, so it is rescanned after a
     * load.
     */
    @Nullable private TrenchNetwork trenches;

    /**
     * Per-ability cooldowns in ticks. tickCooldowns counts them down only after the birth and the
     * emergence, so these starting values delay each ability's first use. They may go below zero,
     * and an ability counts as ready at or below zero.
     */
    private int submergeCooldown = 160;
    private int waveCooldown     = 120;
    private int spikeCooldown    = 90;
    private int debtCooldown     = 100;
    private int chorusCooldown   = 100;
    private int diveCooldown     = 60;
    private int buffetCooldown   = 40;
    private int rainCooldown     = 200;
    /** Shared by every ability; the gaps between them are the times you can hit it. */
    private int globalCooldown   = 40;
    private int burnCooldown;
    /**
     * Remaining ticks of the submerge, or -1 when not submerging. While it is set, hurt rejects
     * damage.
     */
    private int submergeTicks    = -1;

    /**
     * Where the current submerge ends, as chosen by freeSpotNear.
     */
    @Nullable private Vec3 surfaceAt;
    /**
     * Route shared by two abilities: tickSubmerge consumes it for the submerge, and tickPending
     * consumes it for the blood wave.
     */
    @Nullable private List<Vec3> pendingRoute;
    /**
     * -1 when idle; otherwise the countdown before the wave route is launched together with the
     * slam.
     */
    private int waveDelay        = -1;

    /**
     * Player who receives the blood debt when debtDelay runs out. The player is looked up again by
     * UUID at that point.
     */
    @Nullable private UUID pendingDebtor;
    private int debtDelay        = -1;

    /**
     * Ticks left before the pose resets to NONE. A value of 0 means the pose stays until something
     * replaces it.
     */
    private int poseTimer;
    /**
     * Cleared when the unfurling drains the network. tickHome sets it again and refills every cell
     * once health is full and the altar is uncontested.
     */
    private boolean refilled = true;

    // the unfurling and its aftermath
    private int unfurlTicks      = -1;
    private int buffetDelay      = -1;
    /**
     * Remaining ticks of the rain, or -1. tickRain derives the elapsed tick from it.
     */
    private int rainTicks        = -1;

    // flight
    private Flight flight = Flight.NONE;
    /**
     * Ticks spent in the current flight stage, reset at each stage change.
     */
    private int flightTicks;
    /**
     * Ground point under the target that the dive aims at. It follows the target for the first
     * HOVER_LOCK hover ticks and is then fixed.
     */
    @Nullable private Vec3 diveMark;

    // combo
    private int combo;
    /**
     * Game time of the last swing. The combo returns to its first step after more than 60 ticks
     * without a swing.
     */
    private long lastSwing;

    /**
     * Scheduled strikes, each {x, y, z, dueTick, kind}: kind 0 = spike, 1 = rain drop,
     * 2 = trench cell fills, 3 = trench cell drains.
     */
    private final List<double[]> strikes = new ArrayList<>();

    // See startTide / startMaw / startCrush.
    private int tideCooldown     = 300;
    /**
     * The tide, grab and throw timers use -1 for idle. The grab and throw victims are stored by
     * UUID and looked up again each tick.
     */
    private int tideTicks        = -1;
    private int mawCooldown      = 140;
    private int mawTicks         = -1;
    @Nullable private UUID mawVictim;
    /** Damage its victim has dealt to it during the grip; enough of it breaks the grip. */
    private float mawBreak;
    private int crushCooldown    = 180;
    private int crushTicks       = -1;
    /**
     * Wall block being ripped out. The thrown pieces are taken from its level.
     */
    @Nullable private BlockPos crushAt;
    @Nullable private UUID crushVictim;
    /** Throws made so far; it stops at MAX_CRUSHED. */
    private int crushed;
    /** Falling blocks it threw, checked each tick for hits. */
    private final List<UUID> thrown = new ArrayList<>();

    // Animation inputs the base class does not track.
    private final float[] yawHistory = new float[HISTORY];
    /**
     * Index of the newest yaw in the ring buffer. historyPrimed stays false until the first client
     * tick has filled every slot.
     */
    private int historyHead;
    private boolean historyPrimed;

    /**
     * Last pose seen on the client, used to restart poseAge when the synced pose changes.
     */
    private Pose seenPose = Pose.NONE;
    private int poseAge;
    private float wingPhase;   // integrated flap phase
    /**
     * Previous tick's wing phase, used for interpolation in wingPhase.
     */
    private float wingPhaseO;

    // ── construction ────────────────────────────────────────────────────────

    public TitheEntity(EntityType<? extends TitheEntity> type, Level level) {
        super(type, level);
        // Experience dropped on death.
        this.xpReward = 600;
    }

    /**
     * Base attributes. bindToCoven later replaces the health and damage base values.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, BASE_HEALTH)
                .add(Attributes.ATTACK_DAMAGE, BASE_DAMAGE)
                .add(Attributes.ARMOR, 8.0)
                .add(Attributes.MOVEMENT_SPEED, 0.27)
                .add(Attributes.FOLLOW_RANGE, 48.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.8)
                .add(Attributes.STEP_HEIGHT, 1.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.@NotNull Builder b) {
        super.defineSynchedData(b);
        // Defaults: phase 1; emergence at its full count, so a fresh spawn plays the rise; no
        // pose; combo step 0; birth -1, meaning not in birth; and form 0.
        b.define(DATA_PHASE, (byte) 1);
        b.define(DATA_EMERGE, EMERGE_TICKS);
        b.define(DATA_SUBMERGED, false);
        b.define(DATA_POSE, (byte) 0);
        b.define(DATA_COMBO, (byte) 0);
        b.define(DATA_BIRTH, -1);
        b.define(DATA_FORM, 0f);
    }

    // ── setup ───────────────────────────────────────────────────────────────

    @Override
    protected void registerGoals() {
        // Goal priorities run from floating, to melee at 1.1 speed that keeps chasing a target it
        // cannot see, to idle looking around.
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.1, true));
        goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 16f));
        goalSelector.addGoal(8, new RandomLookAroundGoal(this));

        // Retaliates against whoever hurt it unless that attacker is a CultistEntity, and
        // otherwise targets the nearest player it can see.
        targetSelector.addGoal(1, new HurtByTargetGoal(this, CultistEntity.class));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    /**
     * Anchor it to its altar and scale its health and damage to the summoning: the willing
     * raise it, the taken lower it, and every additional player raises its health.
     */
    public void bindToCoven(BlockPos altar, int willing, int taken, int players) {
        this.altar = altar.immutable();
        this.willing = willing;
        this.taken = taken;

        // Example: ten Willing, four Taken and three players give a share of 1.48 and health 320 ×
        // 1.48 × 2 = 947.2. With many Taken the share stops at 0.4, so a single player faces at
        // least 128.
        double share = Math.max(MIN_HEALTH_SHARE, 1.0 + HEALTH_PER_WILLING * willing - HEALTH_PER_TAKEN * taken);
        double health = BASE_HEALTH * share * (1.0 + HEALTH_PER_EXTRA_PLAYER * Math.max(0, players - 1));
        AttributeInstance maxHealth = getAttribute(Attributes.MAX_HEALTH);
        if (maxHealth != null) maxHealth.setBaseValue(health);
        AttributeInstance damage = getAttribute(Attributes.ATTACK_DAMAGE);
        if (damage != null) damage.setBaseValue(BASE_DAMAGE * (1.0 + DAMAGE_PER_WILLING * willing));
        // Health is refilled to the new maximum. setPersistenceRequired keeps the boss from
        // despawning.
        setHealth(getMaxHealth());
        setPersistenceRequired();
    }

    @Nullable public BlockPos altar() { return altar; }
    /**
     * 1 before the wings, then 2 or 3 depending on health. It is read from synced data, so the
     * client sees the same value.
     */
    public int phase() { return entityData.get(DATA_PHASE); }
    /** True while it is submerged and travelling through the trenches. */
    public boolean isSubmerged() { return entityData.get(DATA_SUBMERGED); }

    public Pose pose() { return Pose.byId(entityData.get(DATA_POSE)); }
    public int comboStep() { return entityData.get(DATA_COMBO); }
    /** Ticks since the current pose began. */
    public float poseAge(float partialTick) { return poseAge + partialTick; }

    /** 0 just erupting → 1 fully risen. */
    public float emergeProgress(float partialTick) {
        // The partial tick is subtracted only while counting down, so progress is exactly 1 once
        // the counter reaches zero. With 25 left and partial 0.5, progress is 1 − 24.5 / 50 =
        // 0.51.
        int left = entityData.get(DATA_EMERGE);
        float remaining = left - (left > 0 ? partialTick : 0);
        return 1f - Mth.clamp(remaining / EMERGE_TICKS, 0f, 1f);
    }

    // emergence

    public boolean inBirth() { return entityData.get(DATA_BIRTH) >= 0; }
    /** Hanging and forming; the tearing has not begun yet. */
    public boolean isForming() { return entityData.get(DATA_BIRTH) == 0; }
    /** How far it has formed while hanging, 0..1. */
    public float formFill() { return entityData.get(DATA_FORM); }
    /**
     * Returns 0 while forming and outside the birth; otherwise the synced counter plus the partial
     * tick.
     */
    public float birthAge(float partialTick) {
        int b = entityData.get(DATA_BIRTH);
        return b <= 0 ? 0 : b + partialTick;
    }
    /** How far the tear starting at birth tick {@code at} has progressed, 0 to 1. */
    public float torn(float partialTick, int at) {
        int b = entityData.get(DATA_BIRTH);
        // Outside the birth every part counts as fully torn, and while forming as untouched.
        // Otherwise the tear ramps over TEAR_TICKS: counter 20, partial 0.5 and at 18 give 2.5 / 6
        // ≈ 0.42.
        if (b < 0) return 1;
        if (b == 0) return 0;
        return Mth.clamp((b + partialTick - at) / (float) TEAR_TICKS, 0f, 1f);
    }
    /** Where the heart of the forming body is, for the bleeding while it tears. */
    public Vec3 formHeart() { return chest(); }

    /** 0 surfaced → 1 fully submerged. */
    public float submergeDepth(float partialTick) {
        float age = poseAge(partialTick);
        // Sinking eases in over SINK_VISIBLE ticks and rising eases out over 10, both through
        // smooth. Other poses read the synced flag directly.
        return switch (pose()) {
            case SINK -> smooth(age / SINK_VISIBLE);
            case RISE -> 1f - smooth(age / 10f);
            default -> isSubmerged() ? 1f : 0f;
        };
    }

    /** 0 closed → 1 fully spread. */
    public float wingGrowth(float partialTick) {
        // During the unfurling the wings stay closed until pose age 26 and are fully spread at 40,
        // after the burst at 34. Outside it, they are fully spread from phase 2 on.
        if (pose() == Pose.UNFURL) return smooth((poseAge(partialTick) - 26f) / 14f);
        return phase() >= 2 ? 1f : 0f;
    }

    /** Integrated flap/flutter phase, for the renderer. */
    public float wingPhase(float partialTick) {
        // Interpolates between the previous and current client phase.
        return Mth.lerp(partialTick, wingPhaseO, wingPhase);
    }

    /** Heartbeat pulse, 0..1; it beats faster each phase and fastest while unfurling. */
    public float heartbeat(float partialTick) {
        // Ticks per beat: 26, 17 or 11 by phase, replaced by 8 while unfurling.
        float period = phase() == 1 ? 26f : phase() == 2 ? 17f : 11f;
        boolean unfurling = pose() == Pose.UNFURL;
        if (unfurling) period = 8f;
        // x is the position within the beat, from 0 to 1. A main pulse falls from 1 over the first
        // 12 %, and a second pulse peaking at 0.6 falls from 20 % to 32 %. At x = 0.1 the result
        // is 1 − 0.1 / 0.12 ≈ 0.17.
        float x = ((tickCount + partialTick) % period) / period;
        if (x < 0.12f) return 1f - x / 0.12f;
        if (x > 0.20f && x < 0.32f) return 0.6f * (1f - (x - 0.20f) / 0.12f);
        return 0f;
    }

    /**
     * How far the body has turned since {@code ticksBack} ticks ago, in degrees.
     */
    public float bodyYawDelta(int ticksBack) {
        // No turn is reported before the first client tick fills the history.
        if (!historyPrimed) return 0f;
        // ticksBack is clamped to 0..15 and counted back from the newest slot, wrapping around.
        // Head 3 with ticksBack 5 reads slot floorMod(−2, 16) = 14.
        int index = Math.floorMod(historyHead - Mth.clamp(ticksBack, 0, HISTORY - 1), HISTORY);
        return Mth.wrapDegrees(yBodyRot - yawHistory[index]);
    }

    /**
     * A duration of 0 leaves poseTimer at 0, which the server step treats as no expiry.
     */
    private void setPose(Pose pose, int duration) {
        entityData.set(DATA_POSE, (byte) pose.ordinal());
        this.poseTimer = duration;
    }

    /**
     * Smoothstep: clamps to 0..1 and flattens both ends, so 0.25 maps to 0.15625 and 0.5 maps to
     * 0.5.
     */
    private static float smooth(float x) {
        float c = Mth.clamp(x, 0f, 1f);
        return c * c * (3f - 2f * c);
    }

    // ── combat gating ───────────────────────────────────────────────────────

    @Override
    public boolean hurt(@NotNull DamageSource source, float amount) {
        // It cannot be struck while submerged, sinking, emerging, unfurling or being born.
        if (!source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)
                && (isSubmerged() || submergeTicks >= 0 || entityData.get(DATA_EMERGE) > 0
                    || unfurlTicks >= 0 || entityData.get(DATA_BIRTH) >= 0)) {
            // Rejected hits return false before reaching the base class handling, so they deal no
            // damage.
            return false;
        }
        // Once the grab's counter has reached the wind-up length, raw damage from the held victim
        // is summed, as passed in before armor. tickMaw compares the sum against the break
        // threshold.
        if (mawTicks >= MAW_WINDUP && mawVictim != null && source.getEntity() != null
            && mawVictim.equals(source.getEntity().getUUID())) {
            mawBreak += amount;
        }
        return super.hurt(source, amount);
    }

    // ── client loop ─────────────────────────────────────────────────────────

    @Override
    public void tick() {
        super.tick();
        // Everything below is client-side animation bookkeeping.
        if (!level().isClientSide) return;

        // Advancing before writing keeps historyHead on the newest yaw.
        historyHead = (historyHead + 1) % HISTORY;
        yawHistory[historyHead] = yBodyRot;
        // The first fill copies the current yaw into every slot, so early deltas read as zero
        // instead of a jump from 0 degrees.
        if (!historyPrimed) {
            Arrays.fill(yawHistory, yBodyRot);
            historyPrimed = true;
        }

        Pose pose = pose();
        // poseAge counts client ticks since the synced pose last changed. Setting the same pose
        // again on the server does not restart it.
        if (pose != seenPose) {
            seenPose = pose;
            poseAge = 0;
        } else {
            poseAge++;
        }

        // Flap rate per pose; walking flaps a little faster the quicker it moves.
        float rate = switch (pose) {
            // A zero rate freezes the phase, so the wings hold where they are.
            case UNFURL -> 0f;          // they spread and hold
            case BUFFET -> 0f;
            case TAKEOFF -> 0.62f;
            case HOVER -> 0.48f;
            case DIVE -> 0f;            // held back for the dive
            case RAIN -> 0.22f;
            // Walking adds up to 0.12 on top of 0.07. At 0.1 blocks per tick horizontally, the
            // rate is 0.07 + 0.06 = 0.13.
            default -> 0.07f + Math.min(0.12f, (float) getDeltaMovement().horizontalDistance() * 0.6f);
        };
        wingPhaseO = wingPhase;
        wingPhase += rate;
    }

    // ── server loop ─────────────────────────────────────────────────────────

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        // Runs before the level check on every server AI step, so the bar tracks health through
        // the birth and the emergence too.
        bossEvent.setProgress(getHealth() / getMaxHealth());
        if (!(level() instanceof ServerLevel s)) return;

        // The pose timer runs before the birth and emergence early returns below.
        if (poseTimer > 0 && --poseTimer == 0) {
            // Expiring the pose here lets the ROAR and LAND poses set during the birth and the
            // emergence end on time.
            entityData.set(DATA_POSE, (byte) 0);
        }

        // During the birth the goals stay held and nothing else runs: no cooldowns, no strikes, no
        // abilities.
        if (entityData.get(DATA_BIRTH) >= 0) {
            holdGoals(true);
            tickBirth(s);
            return;
        }
        // Goals are released only when the pose is idle or sinking, it is not flying, and it is
        // not unfurling.
        holdGoals(pose().busy() || flight != Flight.NONE || unfurlTicks >= 0);

        int emerge = entityData.get(DATA_EMERGE);
        // Emergence countdown, 50 ticks for a spawn that did not go through beginForming.
        // Cooldowns do not count down yet.
        if (emerge > 0) {
            entityData.set(DATA_EMERGE, emerge - 1);
            getNavigation().stop();
            if (emerge % 3 == 0) {
                BloodFx.burst(s, position().add(0, 0.3, 0), 5, 0.32, BloodFx.FRESH);
                BloodFx.bubble(s, position(), 3, 1.4);
            }
            // The roar fires when 20 ticks remain and lasts 30, so it runs 10 ticks into normal
            // play.
            if (emerge == EMERGE_TICKS - 30) {
                setPose(Pose.ROAR, 30);
                playSound(ACSounds.TITHE_ROAR.get(), 3f, 1f);
            }
            return;
        }

        // Strikes, cooldowns, tide, grab and throws run before the exclusive states below. This is
        // why the scheduled drain cells keep landing during the unfurling.
        TrenchNetwork trenches = network(s);
        tickStrikes(s);
        tickCooldowns();
        tickTide(s);
        tickMaw(s);
        tickCrush(s);

        // Unfurling, submerging and flight each return before the phase check, the pending moments
        // and the ability picker.
        if (unfurlTicks >= 0) {
            tickUnfurl(s, trenches);
            return;
        }
        if (submergeTicks >= 0) {
            tickSubmerge(s);
            return;
        }
        if (flight != Flight.NONE) {
            tickFlight(s);
            return;
        }
        // A resurface counts as this tick's action.
        if (tickUnstick(s)) return;
        updatePhase(s);
        if (unfurlTicks >= 0) return; // the stage transition just opened the unfurling

        tickPending(s);
        tickSpell(s);
        tickHome(s, trenches);
        tickRain(s);

        int phase = phase();
        // Wing effects and refills run only after the unfurling; burning runs only in the last
        // phase.
        if (unfurled) tickWings(s, trenches, phase);
        if (phase == 3) tickBurning(s);

        // It stands still while an ability plays out.
        if (pose().busy()) getNavigation().stop();

        chooseAbility(s, trenches);

        // Fires every fourth tick while it moves faster than about 0.03 blocks per tick
        // horizontally.
        if (tickCount % 4 == 0 && getDeltaMovement().horizontalDistanceSqr() > 0.001) {
            // A blood trail while it moves; heavier in the last phase.
            BloodFx.stain(s, position(), phase == 3 ? 3 : 1, 0.5, BloodFx.DARK);
            if (phase == 3) BloodFx.drip(s, position().add(0, getBbHeight() * 0.5, 0), BloodFx.FRESH);
        }
        // A combo idle for more than 60 ticks starts over at the first swing.
        if (combo != 0 && s.getGameTime() - lastSwing > 60) combo = 0;
    }

    /** While held, the goal selector cannot take over movement, looking or jumping. */
    private void holdGoals(boolean held) {
        // This is called on every server step, so the control flags follow the current state
        // rather than being toggled once.
        for (Goal.Flag flag : new Goal.Flag[]{Goal.Flag.MOVE, Goal.Flag.LOOK, Goal.Flag.JUMP}) {
            if (held) goalSelector.disableControlFlag(flag);
            else goalSelector.enableControlFlag(flag);
        }
    }

    // ── SPELLS ──────────────────────────────────────────────────────────────

    private int spellCooldown = 80;
    /**
     * spellDelay counts the wind-up down to the cast and is -1 when idle. The pending spell and
     * its level are kept until then.
     */
    private int spellDelay    = -1;
    @Nullable private AbstractSpell pendingSpell;
    private int pendingSpellLevel;
    /**
     * Tide: 102 ticks in waves of 34. Grab: a 10-tick wind-up, then at most 26 ticks of pull.
     * Throw: rip for 14 ticks, end at 30. At most 14 throws are counted in crushed.
     */
    private static final int TIDE_TICKS = 102;
    private static final int TIDE_WAVE = 34;
    private static final int MAW_WINDUP = 10;
    private static final int MAW_PULL = 26;
    private static final int CRUSH_RIP = 14;
    private static final int CRUSH_TICKS = 30;
    private static final int MAX_CRUSHED = 14;

    /**
     * Picks one of Iron's spells and casts it at the target through {@link StolenSpell}
     * after a short wind-up in which blood gathers above its hands.
     */
    private boolean startSpell(LivingEntity target) {
        int phase = phase();
        List<Supplier<AbstractSpell>> pool = new ArrayList<>();
        pool.add(() -> SpellRegistry.ACUPUNCTURE_SPELL.get());
        pool.add(() -> SpellRegistry.BLOOD_NEEDLES_SPELL.get());
        pool.add(() -> SpellRegistry.WITHER_SKULL_SPELL.get());
        // Blood slash joins the pool only from phase 2 and within 9 blocks, which makes each spell
        // a 1-in-4 pick instead of 1-in-3.
        if (phase >= 2 && distanceTo(target) < 9) {
            pool.add(() -> SpellRegistry.BLOOD_SLASH_SPELL.get());
        }

        AbstractSpell spell = pool.get(random.nextInt(pool.size())).get();
        // Level 7, 9 or 10 by phase, then capped at the spell's own maximum.
        int level = phase == 1 ? 7 : phase == 2 ? 9 : 10;

        pendingSpell      = spell;
        pendingSpellLevel = Math.min(level, spell.getMaxLevel());
        // tickSpell casts the spell on its 14th call after this; the CALL pose covers the wind-up.
        spellDelay        = 14;
        spellCooldown     = phase == 1 ? 150 : phase == 2 ? 110 : 80;

        lookAt(target, 60f, 30f);
        setPose(Pose.CALL, 22);
        playSound(ACSounds.COVEN_CHANT.get(), 2.5f, 0.55f);
        // Reports a start unconditionally, so chooseAbility sets the global cooldown.
        return true;
    }

    private void tickSpell(ServerLevel s) {
        if (spellDelay < 0) return;

        // For a 14-tick wind-up, blood gathers when the counter is 12, 9, 6 and 3.
        Vec3 hands = chest().add(0, 1.0, 0);
        if (spellDelay % 3 == 0) BloodFx.gather(s, hands, 1.4, 4, BloodFx.FRESH);

        // Casts when the counter reaches 0. A missing or dead target at that moment drops the
        // spell without casting.
        if (--spellDelay > 0) return;
        spellDelay = -1;

        LivingEntity target = getTarget();
        if (pendingSpell != null && target != null && target.isAlive()) {
            StolenSpell.cast(this, new SpellData(pendingSpell, pendingSpellLevel), target);
            BloodFx.burst(s, hands, 12, 0.35, BloodFx.FRESH);
        }
        pendingSpell = null;
    }

    // ── abilities ───────────────────────────────────────────────────────────

    private void tickCooldowns() {
        // Ability cooldowns fall by one per server step with no floor; only the global cooldown
        // stops at zero.
        spellCooldown--;
        submergeCooldown--;
        waveCooldown--;
        spikeCooldown--;
        debtCooldown--;
        chorusCooldown--;
        diveCooldown--;
        buffetCooldown--;
        rainCooldown--;
        tideCooldown--;
        mawCooldown--;
        crushCooldown--;
        if (globalCooldown > 0) globalCooldown--;
    }

    /** Chooses and starts at most one ability. */
    private void chooseAbility(ServerLevel s, TrenchNetwork trenches) {
        // Nothing starts while the target is missing or dead, a busy pose is playing, or the
        // global cooldown is running.
        LivingEntity target = getTarget();
        if (target == null || !target.isAlive() || pose().busy() || globalCooldown > 0) return;
        double dist = distanceTo(target);
        boolean sees = hasLineOfSight(target);
        int phase = phase();

        // Spells first, then, half the time, the grab, the thrown blocks or the tide.
        boolean started = false;
        // One-in-three chance on each eligible tick, and only with line of sight at 4 to 26
        // blocks.
        if (spellCooldown <= 0 && sees && dist >= 4.0 && dist <= 26.0 && random.nextInt(3) == 0) {
            started = startSpell(target);
        }
        // Only the first branch whose conditions hold is tried. If the throw is chosen but no wall
        // block is found, the tide is not tried this tick.
        if (!started && random.nextInt(2) == 0) {
            if (mawCooldown <= 0 && dist >= 5.0 && dist <= 15.0 && sees) {
                started = startMaw(target);
            } else if (crushCooldown <= 0 && crushed < MAX_CRUSHED && dist >= 6.0 && sees) {
                started = startCrush(s, target);
            } else if (tideCooldown <= 0) {
                started = startTide();
            }
        }
        if (started) { /* falls through to the cooldown below */ }

        else if (!unfurled) {
            // Before the wings: it submerges when farther than 7 blocks, else raises spikes, else
            // sends the wave. A failed start leaves this tick without an ability.
            if (submergeCooldown <= 0 && dist > 7.0) {
                started = startSubmerge(s, trenches, target);
            } else if (spikeCooldown <= 0 && dist >= 3.5 && dist <= 16.0 && sees) {
                started = startSpikes(s, target);
            } else if (waveCooldown <= 0) {
                started = bloodWave(s, trenches, target);
            }
        } else if (buffetCooldown <= 0 && dist < 5.5) {
            // After the wings, the options are tried in this order. The debt needs a Player
            // target; the chorus needs the last phase and at least CHORUS_WILLING.
            started = startBuffet(target);
        } else if (diveCooldown <= 0 && dist > 6.0 && dist < 28.0) {
            started = startDive(s, target);
        } else if (rainCooldown <= 0 && dist < 20.0) {
            started = startRain(target);
        } else if (target instanceof Player victim && debtCooldown <= 0) {
            callInDebt(victim);
            started = true;
        } else if (spikeCooldown <= 0 && dist >= 3.5 && dist <= 16.0 && sees) {
            started = startSpikes(s, target);
        } else if (phase == 3 && willing >= CHORUS_WILLING && chorusCooldown <= 0) {
            chorus(target);
            started = true;
        }
        if (started) {
            // Phase-scaled gap before the next ability: 34, 26 or 16 ticks.
            globalCooldown = phase == 3 ? 16 : phase == 2 ? 26 : 34;
        }
    }

    // lifecycle

    private TrenchNetwork network(ServerLevel s) {
        if (trenches == null) {
            // Scanned around the altar, or around its own position when unbound, and then reused
            // for every later call.
            trenches = TrenchNetwork.scan(s, altar != null ? altar : blockPosition(), 44, 8);
        }
        return trenches;
    }

    private void updatePhase(ServerLevel s) {
        // Before the wings, only the crossing of half health matters. After them, the phase
        // follows health in both directions.
        float health = getHealth() / getMaxHealth();
        if (!unfurled) {
            if (health <= WINGED_AT) startUnfurl(s);
            return;
        }
        int next = health > BLEEDING_AT ? 2 : 3;
        int current = phase();
        if (next == current) return;

        entityData.set(DATA_PHASE, (byte) next);
        // The last-phase bonus is removed on every change and added back only for phase 3, adding
        // 30 % of base speed.
        AttributeInstance speed = getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed != null) {
            speed.removeModifier(BLEEDING_OUT);
            if (next == 3) {
                speed.addTransientModifier(new AttributeModifier(BLEEDING_OUT, 0.30,
                        AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            }
        }
        // Only a rise in phase roars. Healing back above 20 % returns it to phase 2 without a
        // sound.
        if (next > current) {
            setPose(Pose.ROAR, 30);
            playSound(ACSounds.TITHE_ROAR.get(), 3f, 0.85f);
            Vec3 chest = chest();
            BloodFx.burst(s, chest, 26, 0.45, BloodFx.FRESH);
            BloodFx.mist(s, chest, 14, 0.8, BloodFx.DARK);
            BloodFx.embers(s, chest.add(0, 0.5, 0), 20, 2.5, BloodFx.FRESH);
        }
    }

    // ── THE UNFURLING ───────────────────────────────────────────────────────
    //
    // Below half health its back splits and the wings come out. The trench network drains
    // into it, and the whole network is emptied at the burst.

    private void startUnfurl(ServerLevel s) {
        // Clearing strikes cancels any queued spikes, rain and refills, and resetting the route
        // and the rain counter stops a wave or rain that was under way.
        unfurlTicks = 0;
        strikes.clear();
        pendingRoute = null;
        waveDelay = -1;
        rainTicks = -1;
        getNavigation().stop();
        // Duration 0: the pose holds until tickUnfurl replaces it with ROAR.
        setPose(Pose.UNFURL, 0);
        playSound(ACSounds.TITHE_ROAR.get(), 3f, 0.6f);
        playSound(ACSounds.TITHE_HEARTBEAT.get(), 3f, 0.8f);

        // Blood flows to it from up to ten wet cells, along the trenches where a path exists.
        TrenchNetwork trenches = network(s);
        List<BlockPos> sources = new ArrayList<>();
        // Ten random samples within ±20 blocks on each axis. Each maps to the nearest wet cell
        // within 14, and duplicates are skipped, giving up to ten distinct sources.
        for (int i = 0; i < 10; i++) {
            BlockPos cell = trenches.nearestWet(s, position().add(
                    (random.nextDouble() - 0.5) * 40.0, 0.0, (random.nextDouble() - 0.5) * 40.0), 14.0);
            if (cell != null && !sources.contains(cell)) sources.add(cell);
        }
        // The flows converge on the wet cell nearest its feet. When there is none, or no path
        // exists, a flow starts straight from its source.
        BlockPos start = trenches.nearestWet(s, position(), 8.0);
        for (BlockPos source : sources) {
            List<Vec3> route = new ArrayList<>();
            List<BlockPos> cells = start == null ? null : trenches.path(s, source, start);
            if (cells != null) {
                for (BlockPos p : cells) route.add(TrenchNetwork.surfaceOf(p));
            } else {
                route.add(TrenchNetwork.surfaceOf(source));
            }
            // Each route ends at its feet and then at its chest.
            route.add(position().add(0, 0.2, 0));
            route.add(chest());
            BloodFlowEntity.launch(s, route, Vfx.Colors.BLOOD.body(), 1.1, 0f, null);
        }

        // And the grid drains cell by cell, from the far end in toward it.
        double farthest = 1;
        // farthest starts at 1, so the drain timing never divides by a distance under one block.
        List<BlockPos> wet = new ArrayList<>();
        for (BlockPos cell : trenches.cells()) {
            if (TrenchNetwork.isWet(s.getBlockState(cell))) {
                wet.add(cell);
                farthest = Math.max(farthest, horizontalDistance(cell));
            }
        }
        long now = s.getGameTime();
        int window = 28; // ticks over which the drain sweeps in
        for (BlockPos cell : wet) {
            // Far cells drain first. With the farthest wet cell 20 blocks away, that cell is due
            // in 2 ticks, and a cell 5 blocks away is due in 2 + round(0.75 × 28) = 23.
            long due = now + 2 + Math.round((1.0 - horizontalDistance(cell) / farthest) * window);
            strikes.add(new double[]{cell.getX(), cell.getY(), cell.getZ(), due, 3});
        }
    }

    private double horizontalDistance(BlockPos cell) {
        // Distance on the XZ plane from the cell's centre to its position, ignoring height.
        double dx = cell.getX() + 0.5 - getX(), dz = cell.getZ() + 0.5 - getZ();
        return Math.sqrt(dx * dx + dz * dz);
    }

    private void tickUnfurl(ServerLevel s, TrenchNetwork trenches) {
        getNavigation().stop();
        // Horizontal motion is cancelled each tick, but downward motion is kept so it can still
        // settle.
        setDeltaMovement(0, Math.min(0, getDeltaMovement().y), 0);
        // t is the value before the increment, starting at 0.
        int t = unfurlTicks++;
        Vec3 chest = chest();
        // A point behind and above the chest, where the back splits.
        Vec3 back = chest.add(forward().scale(-0.9)).add(0, 0.6, 0);

        // Blood gathers at its back until the burst.
        if (t % 3 == 0 && t < UNFURL_BURST) {
            BloodFx.gather(s, back, 2.8, 6, BloodFx.FRESH);
        }
        if (t == 6) playSound(ACSounds.TITHE_UNFURL.get(), 4f, 1f);
        // At tick 20, which is 14 ticks before the burst, the network is marked for refill and the
        // back spurts on ticks 24, 28 and 32.
        if (t == UNFURL_BURST - 14) {
            refilled = false; // the trenches refill once it has healed fully at home
            playSound(ACSounds.BLOOD_BOIL.get(), 2f, 0.6f);
        }

        // Spurts from its back before the burst.
        if (t > UNFURL_BURST - 14 && t < UNFURL_BURST && t % 4 == 0) {
            BloodFx.spurt(s, back, forward().scale(-1).add(0, 1.0, 0), 5, 0.4, BloodFx.FRESH);
            playSound(ACSounds.FLESH_BREAK.get(), 1.5f, 0.7f);
        }
        if (t == UNFURL_BURST) {
            // The rest of the network drains at once.
            trenches.setAll(s, false);
            // Drain strikes still queued are dropped, since every cell is already dry.
            strikes.removeIf(s1 -> s1[4] == 3);
            unfurled = true;
            // The phase becomes 2, or goes straight to 3 when health is at or below 20 % at the
            // burst.
            entityData.set(DATA_PHASE, (byte) (getHealth() / getMaxHealth() > BLEEDING_AT ? 2 : 3));
            bossEvent.setDarkenScreen(true);
            bossEvent.setColor(BossEvent.BossBarColor.PURPLE);
            AttributeInstance speed = getAttribute(Attributes.MOVEMENT_SPEED);
            // The check stops a second modifier with the same id from being added.
            if (speed != null && speed.getModifier(WINGED) == null) {
                speed.addPermanentModifier(new AttributeModifier(WINGED, 0.12,
                        AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            }
            BloodFx.burst(s, back, 48, 0.7, BloodFx.FRESH);
            BloodFx.clots(s, back, 6, 0.6, BloodFx.DARK);
            BloodFx.mist(s, back, 24, 1.6, BloodFx.DARK);
            // Blood arcs out where the wings come through.
            Vec3 side = forward().cross(new Vec3(0, 1, 0)).normalize();
            for (int sgn = -1; sgn <= 1; sgn += 2) {
                BloodFx.arc(s, back, back.add(side.scale(sgn * 5.0)).add(0, 2.0, 0),
                        new Vec3(0, 0.6, 0), 30, 0.4, BloodFx.FRESH);
            }
            playSound(ACSounds.TITHE_ROAR.get(), 4f, 0.75f);
            playSound(ACSounds.TITHE_WING_FLAP.get(), 3f, 0.8f);
            // Knockback falls off with the square root of distance, floored at one block: at 4
            // blocks the horizontal push is 2.2 / 2 = 1.1.
            for (LivingEntity hit : victims(getBoundingBox().inflate(9.0))) {
                Vec3 away = hit.position().subtract(position()).multiply(1, 0, 1);
                double d = Math.max(1.0, away.length());
                // A victim at its exact position is pushed along +X instead of along a zero
                // vector.
                away = away.lengthSqr() < 1e-4 ? new Vec3(1, 0, 0) : away.normalize();
                hit.hurt(damageSources().mobAttack(this), 4f);
                hit.push(away.x * 2.2 / Math.sqrt(d), 0.55, away.z * 2.2 / Math.sqrt(d));
                // hurtMarked makes the server send the changed velocity to the client.
                hit.hurtMarked = true;
            }
        }
        if (t > UNFURL_BURST && t % 3 == 0) {
            BloodFx.embers(s, back.add(0, 1.0, 0), 3, 2.5, BloodFx.FRESH);
        }
        // At tick 64 the sequence ends with a roar and fresh cooldowns: the first buffet can come
        // after 20 ticks and the first dive after 40.
        if (t >= UNFURL_TICKS) {
            unfurlTicks = -1;
            setPose(Pose.ROAR, 24);
            diveCooldown = 40;
            buffetCooldown = 20;
            rainCooldown = 160;
            globalCooldown = 30;
        }
    }

    // ── THE WINGS ───────────────────────────────────────────────────────────

    private void tickWings(ServerLevel s, TrenchNetwork trenches, int phase) {
        // side is forward crossed with up, a horizontal vector across its back. sgn picks one wing
        // at random.
        Vec3 side = forward().cross(new Vec3(0, 1, 0)).normalize();
        Vec3 back = chest().add(forward().scale(-1.1)).add(0, 0.9, 0);

        // The wings drip blood.
        if (tickCount % 5 == 0) {
            double sgn = random.nextBoolean() ? 1.0 : -1.0;
            Vec3 tip = back.add(side.scale(sgn * (2.5 + random.nextDouble() * 2.0)))
                    .add(0, -1.2, 0);
            BloodFx.drip(s, tip, BloodFx.FRESH);
        }
        if (phase == 3 && tickCount % 3 == 0) {
            double sgn = random.nextBoolean() ? 1.0 : -1.0;
            BloodFx.embers(s, back.add(side.scale(sgn * (1.5 + random.nextDouble() * 3.0))),
                    2, 0.4, BloodFx.FRESH);
        }

        // Every four seconds blood runs from a wingtip to dry cells of the network and
        // refills them when it arrives.
        if (tickCount % 80 == 0) {
            long now = s.getGameTime();
            // Every 80 ticks, two random dry cells in phase 2, or one in phase 3, receive a flow
            // from a wingtip down to the floor and on to the cell.
            for (BlockPos cell : trenches.randomDry(s, random, phase == 3 ? 1 : 2)) {
                double sgn = random.nextBoolean() ? 1.0 : -1.0;
                Vec3 tip = back.add(side.scale(sgn * 4.0)).add(0, -1.4, 0);
                Vec3 floor = ground(s, tip).add(0, 0.15, 0);
                Vec3 to = TrenchNetwork.surfaceOf(cell);
                // The fill is scheduled ceil(length / 0.8) + 1 ticks later, matching the 0.8 given
                // to the flow: a 16-block path fills after 21. Paths over 40 blocks are skipped.
                double length = tip.distanceTo(floor) + floor.distanceTo(to);
                if (length > 40) continue;
                BloodFlowEntity.launch(s, List.of(tip, floor, to),
                        Vfx.Colors.BLOOD.body(), 0.8, 0f, null);
                strikes.add(new double[]{cell.getX(), cell.getY(), cell.getZ(),
                        now + (long) Math.ceil(length / 0.8) + 1, 2});
            }
        }
    }

    // ── the altar ───────────────────────────────────────────────────────────

    private void tickHome(ServerLevel s, TrenchNetwork trenches) {
        if (altar == null) return;
        Vec3 home = Vec3.atBottomCenterOf(altar);
        // Any non-creative, non-spectator player near the altar stops both the healing and the
        // refill.
        boolean contested = s.getNearestPlayer(home.x, home.y, home.z, HOME_RADIUS,
                EntitySelector.NO_CREATIVE_OR_SPECTATOR) != null;
        if (contested) return;

        if (getHealth() < getMaxHealth()) {
            // The network refills only after health reaches the maximum, and once per drain.
            heal(getMaxHealth() / FULL_HEAL_TICKS);
        } else if (!refilled) {
            refilled = true;
            trenches.setAll(s, true);
        }
        // Without a target, it walks home when more than 6 blocks away and its navigation is idle.
        if (getTarget() == null && distanceToSqr(home) > 36.0 && getNavigation().isDone()) {
            getNavigation().moveTo(home.x, home.y, home.z, 1.0);
        }
    }

    // ── melee ───────────────────────────────────────────────────────────────

    @Override
    public boolean doHurtTarget(@NotNull Entity target) {
        // A refused swing returns before the combo changes.
        if (pose().busy() || flight != Flight.NONE || unfurlTicks >= 0) return false;
        // The current step is used, and the stored next step cycles 0, 1, 2, 0.
        int step = combo;
        combo = (combo + 1) % 3;
        lastSwing = level().getGameTime();
        entityData.set(DATA_COMBO, (byte) step);

        boolean hit = super.doHurtTarget(target);
        if (!(level() instanceof ServerLevel s)) return hit;
        Vec3 look = forward();
        // side flips on the second swing, so the first two swings arc from opposite sides.
        Vec3 side = look.cross(new Vec3(0, 1, 0)).normalize().scale(step == 1 ? -1 : 1);
        Vec3 chest = chest();
        if (step < 2) {
            BloodFx.arc(s, chest.add(side.scale(1.6)).add(0, 0.8, 0),
                    chest.add(look.scale(2.2)).add(side.scale(-1.2)),
                    look.add(side.scale(-0.6)), 12, 0.3, BloodFx.FRESH);
            return hit;
        }

        // The third swing slams the floor and splashes everything near the target.
        Vec3 ground = new Vec3(target.getX(), getY(), target.getZ());
        BloodFx.stain(s, ground, 8, 1.2, BloodFx.DARK);
        BloodFx.burst(s, ground.add(0, 0.2, 0), 14, 0.4, BloodFx.FRESH);
        playSound(ACSounds.TITHE_SLAM.get(), 1.5f, 1.2f);
        // Splash is 45 % of attack damage, dealt to everyone except the target near the target's
        // feet at the Tithe's height. At 15.4 attack damage, each takes about 6.9.
        float splash = (float) getAttributeValue(Attributes.ATTACK_DAMAGE) * 0.45f;
        for (LivingEntity near : victims(new AABB(ground, ground).inflate(2.2, 1.5, 2.2))) {
            if (near != target) near.hurt(damageSources().mobAttack(this), splash);
        }
        if (target instanceof LivingEntity living) {
            living.push(look.x * 0.6, 0.35, look.z * 0.6);
            living.hurtMarked = true;
        }
        return hit;
    }

    // ── delayed moments ─────────────────────────────────────────────────────

    private void tickPending(ServerLevel s) {
        // Each delay fires on the call where it passes below zero, then clears its pending data.
        if (waveDelay >= 0 && --waveDelay < 0 && pendingRoute != null) {
            BloodFlowEntity.launch(s, pendingRoute, Vfx.Colors.BLOOD.core(), 0.7, WAVE_DAMAGE, this);
            // The slam in front of it.
            Vec3 fists = position().add(forward().multiply(1.6, 0, 1.6));
            Vec3 ground = new Vec3(fists.x, getY(), fists.z);
            BloodFx.stain(s, ground, 10, 1.2, BloodFx.DARK);
            BloodFx.spurt(s, ground.add(0, 0.2, 0), forward().add(0, 0.6, 0), 18, 0.5, BloodFx.FRESH);
            BloodFx.clots(s, ground.add(0, 0.3, 0), 2, 0.4, BloodFx.DARK);
            BloodFx.mist(s, ground.add(0, 0.4, 0), 8, 0.7, BloodFx.DARK);
            playSound(ACSounds.TITHE_SLAM.get(), 2f, 1f);
            pendingRoute = null;
        }
        // The debt lands only if the player is still loaded, alive and within 24 blocks. It lasts
        // 400 ticks.
        if (debtDelay >= 0 && --debtDelay < 0 && pendingDebtor != null) {
            if (s.getEntity(pendingDebtor) instanceof Player player
                    && player.isAlive() && player.distanceTo(this) < 24) {
                player.addEffect(new MobEffectInstance(ACEffects.BLOOD_DEBT, 400), this);
                Vec3 from = position().add(0, getBbHeight() * 0.7, 0);
                Vec3 to = player.position().add(0, player.getBbHeight() * 0.6, 0);
                s.addFreshEntity(new BeamVisualEntity(s, to, List.of(to, from),
                        Vfx.Colors.BLOOD.body(), 0.08f, 12, BeamVisualEntity.Style.GLYPH));
                BloodFx.mist(s, to, 10, 0.3, BloodFx.FRESH);
                playSound(SoundEvents.ELDER_GUARDIAN_CURSE, 1f, 0.6f);
            }
            pendingDebtor = null;
        }
        if (buffetDelay >= 0 && --buffetDelay < 0) {
            buffetImpact(s);
        }
    }

    // ── SUBMERGE: travel through the trenches ───────────────────────────────

    private boolean startSubmerge(ServerLevel s, TrenchNetwork trenches, LivingEntity target) {
        List<Vec3> route = new ArrayList<>();
        route.add(position());
        // Without trenches, the route is only its start and its end, and it surfaces near the
        // target.
        if (trenches.isEmpty()) {
            // No trench network: surface near the target.
            surfaceAt = target.position();
        } else {
            // A wet cell within 10 blocks of the target is required. Without one, the attempt
            // fails and is retried after 40 ticks.
            BlockPos destination = trenches.nearestWet(s, target.position(), 10.0);
            if (destination == null) {
                submergeCooldown = 40;
                return false;
            }
            BlockPos start = trenches.nearestWet(s, position(), 6.0);
            // If there is no wet cell near its feet, or no path, the route goes straight from its
            // feet to the destination.
            List<BlockPos> cells = start == null ? null : trenches.path(s, start, destination);
            if (cells != null) {
                // Every second cell of the path becomes a route point.
                for (int i = 0; i < cells.size(); i += 2) {
                    route.add(TrenchNetwork.surfaceOf(cells.get(i)));
                }
            }
            surfaceAt = TrenchNetwork.surfaceOf(destination);
        }

        // The surfacing point moves to the nearest spot within five rings where its body fits. If
        // none fits, the attempt is cancelled.
        Vec3 free = freeSpotNear(s, surfaceAt, 5);
        if (free == null) { submergeCooldown = 40; return false; }
        surfaceAt = free;
        route.add(surfaceAt);
        pendingRoute = route;
        // tickSubmerge launches the stored route once the body is hidden.
        submergeTicks = SUBMERGE_TICKS;
        submergeCooldown = 240;

        getNavigation().stop();
        setPose(Pose.SINK, SUBMERGE_TICKS);
        SummoningBasinBlockEntity.pool(s, position());
        BloodFx.bubble(s, position(), 6, 1.2);
        playSound(SoundEvents.PLAYER_SPLASH, 2f, 0.4f);
        return true;
    }

    private void tickSubmerge(ServerLevel s) {
        // Rooted while it sinks.
        setDeltaMovement(Vec3.ZERO);
        // The first call brings the count from 34 to 33, so the hidden part starts on the 12th
        // call.
        submergeTicks--;

        // With 22 ticks left: it turns hidden and invisible, teleports at once, and launches a
        // flow paced to cover the route in 22 ticks, at least 0.3 per tick. A 33-block route runs
        // at 1.5.
        if (submergeTicks == SUBMERGE_TICKS - SINK_VISIBLE && pendingRoute != null) {
            entityData.set(DATA_SUBMERGED, true);
            setInvisible(true);
            double length = 0;
            for (int i = 1; i < pendingRoute.size(); i++) {
                length += pendingRoute.get(i - 1).distanceTo(pendingRoute.get(i));
            }
            int travel = SUBMERGE_TICKS - SINK_VISIBLE;
            BloodFlowEntity.launch(s, pendingRoute, Vfx.Colors.BLOOD.body(),
                    Math.max(0.3, length / travel), 0f, this);
            pendingRoute = null;
            if (surfaceAt != null) teleportTo(surfaceAt.x, surfaceAt.y, surfaceAt.z);
        }

        if (submergeTicks <= 0) {
            submergeTicks = -1;
            Vec3 at = surfaceAt != null ? surfaceAt : position();
            // It teleports again only if it drifted from the spot while hidden.
            if (position().distanceToSqr(at) > 1e-2) teleportTo(at.x, at.y, at.z);
            entityData.set(DATA_SUBMERGED, false);
            setInvisible(false);
            setPose(Pose.RISE, 14);
            float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE) * 0.8f;
            // Everyone within ERUPT_RADIUS of its box takes 80 % of attack damage and is thrown
            // upward.
            for (LivingEntity hit : victims(getBoundingBox().inflate(ERUPT_RADIUS))) {
                hit.hurt(damageSources().mobAttack(this), damage);
                hit.push(0, 0.7, 0);
                hit.hurtMarked = true;
            }
            BloodFx.burst(s, at.add(0, 0.3, 0), 32, 0.55, BloodFx.FRESH);
            BloodFx.stain(s, at, 14, 1.6, BloodFx.DARK);
            BloodFx.mist(s, at.add(0, 1.0, 0), 14, 0.8, BloodFx.DARK);
            playSound(SoundEvents.WARDEN_EMERGE, 2f, 0.9f);
            playSound(ACSounds.BLOOD_SPLASH.get(), 2f, 0.8f);
            return;
        }
        // The warning plays during the last 9 ticks, at the surfacing spot.
        if (submergeTicks < 10 && surfaceAt != null) {
            // Warning at the spot where it will surface.
            BloodFx.stain(s, surfaceAt, 2, 0.8, BloodFx.FRESH);
            BloodFx.bubble(s, surfaceAt, 2, 1.0);
            BloodFx.burst(s, surfaceAt.add(0, 0.1, 0), 2, 0.16, BloodFx.FRESH);
        }
    }

    // ── BLOOD WAVE ──────────────────────────────────────────────────────────

    private boolean bloodWave(ServerLevel s, TrenchNetwork trenches, LivingEntity target) {
        List<Vec3> route = new ArrayList<>();
        // Without trenches, the wave runs straight from its feet to 4 blocks past the target. A
        // target straight above or below gives no direction, and the wave fails.
        if (trenches.isEmpty()) {
            // No trench network: a straight surface wave through the target.
            Vec3 from = position();
            Vec3 toward = target.position().subtract(from).multiply(1, 0, 1);
            if (toward.lengthSqr() < 1e-3) { waveCooldown = 40; return false; }
            route.add(from.add(0, 0.1, 0));
            route.add(target.position().add(toward.normalize().scale(4.0)).add(0, 0.1, 0));
        } else {
            // With trenches, both ends must be wet cells, one within 2.5 blocks of the target and
            // one within 10 of itself, joined by a path. Otherwise it retries after 40 ticks.
            BlockPos end = trenches.nearestWet(s, target.position(), 2.5);
            BlockPos start = trenches.nearestWet(s, position(), 10.0);
            List<BlockPos> cells = end == null || start == null ? null
                    : trenches.path(s, start, end);
            if (cells == null) { waveCooldown = 40; return false; }
            for (BlockPos p : cells) route.add(TrenchNetwork.surfaceOf(p));
        }
        waveCooldown = 180;
        pendingRoute = route;
        // tickPending launches the route when this countdown runs out, together with the slam
        // effects.
        waveDelay = SLAM_IMPACT;
        lookAt(target, 60f, 30f);
        setPose(Pose.SLAM, 24);
        playSound(SoundEvents.WARDEN_SONIC_CHARGE, 1.5f, 0.6f);
        return true;
    }

    // ── BLOOD SPIKES ────────────────────────────────────────────────────────
    //
    // A line of spikes erupts from in front of it toward and past the target, one after another.

    private boolean startSpikes(ServerLevel s, LivingEntity target) {
        Vec3 toward = target.position().subtract(position()).multiply(1, 0, 1);
        if (toward.lengthSqr() < 1e-3) { spikeCooldown = 30; return false; }
        Vec3 dir = toward.normalize();
        // One spike per 1.3 blocks of distance plus 3, clamped to 4–14. A target 10 blocks away
        // gets 10 spikes, from 1.8 to 13.5 blocks out.
        int count = Mth.clamp((int) ((toward.length() + 3.0) / 1.3), 4, 14);

        long now = s.getGameTime();
        for (int i = 0; i < count; i++) {
            Vec3 at = ground(s, position().add(dir.scale(1.8 + i * 1.3)));
            // Each spike is due 12 ticks out plus 2 ticks per step, so the line erupts outward one
            // spike after another.
            strikes.add(new double[]{at.x, at.y, at.z, now + SPIKE_IMPACT + i * 2L, 0});
            BloodFx.bubble(s, at, 1, 0.3);
            BloodFx.stain(s, at, 1, 0.3, BloodFx.FRESH);
        }
        spikeCooldown = phase() == 1 ? 160 : 200;
        lookAt(target, 60f, 30f);
        setPose(Pose.SPIKES, 30);
        playSound(SoundEvents.WARDEN_DIG, 1.8f, 0.8f);
        return true;
    }

    /**
     * Resolves, in list order, each queued strike whose due tick has come; strikes not yet due are
     * telegraphed and kept.
     */
    private void tickStrikes(ServerLevel s) {
        long now = s.getGameTime();
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
        Iterator<double[]> it = strikes.iterator();
        while (it.hasNext()) {
            double[] strike = it.next();
            Vec3 at = new Vec3(strike[0], strike[1], strike[2]);
            long due = (long) strike[3];
            if (due > now) {
                // Spikes and rain drops bubble every fourth tick before they land. Trench swaps
                // give no warning.
                if (strike[4] < 2 && (due - now) % 4 == 0) { // telegraph
                    BloodFx.bubble(s, at, 1, strike[4] == 0 ? 0.3 : 0.9);
                }
                continue;
            }
            it.remove();

            // Kinds 2 and 3 make the cell wet or dry. The stored coordinates are whole numbers, so
            // containing recovers the same cell.
            if (strike[4] >= 2) {
                // A trench swap: one cell fills or drains.
                BlockPos cell = BlockPos.containing(strike[0], strike[1], strike[2]);
                boolean fill = strike[4] == 2;
                TrenchNetwork.setWet(s, cell, fill);
                Vec3 surface = TrenchNetwork.surfaceOf(cell);
                if (fill) {
                    BloodFx.burst(s, surface, 4, 0.15, BloodFx.FRESH);
                } else {
                    if (random.nextInt(3) == 0) BloodFx.mist(s, surface.add(0, 0.2, 0), 1, 0.2, BloodFx.DARK);
                }
                continue;
            }

            if (strike[4] == 0) {
                // A spike punching up.
                BloodFx.spurt(s, at.add(0, 0.1, 0), new Vec3(0, 1, 0), 12, 0.6, BloodFx.FRESH);
                BloodFx.clots(s, at.add(0, 0.4, 0), 1, 0.25, BloodFx.DARK);
                BloodFx.mist(s, at.add(0, 1.2, 0), 3, 0.2, BloodFx.DARK);
                BloodFx.stain(s, at, 2, 0.4, BloodFx.DARK);
                s.playSound(null, at.x, at.y, at.z, ACSounds.TITHE_SPIKE.get(),
                        SoundSource.HOSTILE, 1.2f, 0.85f + random.nextFloat() * 0.3f);
                // The hit box reaches from 0.8 below to 2.4 above the ground point, and 0.9 to
                // each side. Each victim takes 65 % of attack damage.
                for (LivingEntity hit : victims(new AABB(at, at).inflate(0.9, 1.6, 0.9).move(0, 0.8, 0))) {
                    hit.hurt(damageSources().mobAttack(this), damage * 0.65f);
                    hit.push(0, 0.6, 0);
                    hit.hurtMarked = true;
                }
            } else {
                // A drop of blood rain.
                BloodFx.arc(s, at.add(0, 9, 0), at.add(0, 1.5, 0), new Vec3(0, -1, 0),
                        10, 0.9, BloodFx.FRESH);
                BloodFx.burst(s, at.add(0, 0.1, 0), 10, 0.3, BloodFx.FRESH);
                BloodFx.stain(s, at, 4, 0.9, BloodFx.DARK);
                s.playSound(null, at.x, at.y, at.z, ACSounds.TITHE_RAIN.get(),
                        SoundSource.HOSTILE, 1f, 0.8f + random.nextFloat() * 0.3f);
                // Rain drops use a wider, lower box and deal half of attack damage, without
                // knockback.
                for (LivingEntity hit : victims(new AABB(at, at).inflate(1.4, 2.0, 1.4))) {
                    hit.hurt(damageSources().mobAttack(this), damage * 0.5f);
                }
            }
        }
    }

    // ── CALL IN DEBT ────────────────────────────────────────────────────────

    private void callInDebt(Player player) {
        // The debt lands 12 ticks later, on the 13th tickPending call, if the player still
        // qualifies.
        debtCooldown = 300;
        pendingDebtor = player.getUUID();
        debtDelay = 12;
        lookAt(player, 60f, 30f);
        setPose(Pose.CALL, 22);
        playSound(SoundEvents.WARDEN_TENDRIL_CLICKS, 2f, 0.6f);
    }

    // ── BLOOD BUFFET ────────────────────────────────────────────────────────

    private boolean startBuffet(LivingEntity target) {
        // The impact follows from tickPending on its 10th call. The start always succeeds.
        buffetCooldown = phase() == 3 ? 90 : 130;
        buffetDelay = BUFFET_IMPACT;
        lookAt(target, 60f, 30f);
        setPose(Pose.BUFFET, 24);
        playSound(ACSounds.TITHE_WING_FLAP.get(), 1.5f, 1.3f);
        return true;
    }

    private void buffetImpact(ServerLevel s) {
        Vec3 look = forward();
        Vec3 side = look.cross(new Vec3(0, 1, 0)).normalize();
        Vec3 chest = chest();
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE) * 0.6f;
        for (LivingEntity hit : victims(getBoundingBox().inflate(6.5, 2.0, 6.5))) {
            Vec3 to = hit.position().subtract(position()).multiply(1, 0, 1);
            // Only victims within about 63 degrees of its facing are hit, since the cosine must be
            // at least 0.45. Victims at its exact position are skipped.
            if (to.lengthSqr() < 1e-4 || to.normalize().dot(look) < 0.45) continue;
            hit.hurt(damageSources().mobAttack(this), damage);
            hit.push(to.normalize().x * 1.6, 0.5, to.normalize().z * 1.6);
            hit.hurtMarked = true;
        }
        // Both wings sweep forward.
        for (int sgn = -1; sgn <= 1; sgn += 2) {
            Vec3 tip = chest.add(side.scale(sgn * 4.0)).add(0, 1.2, 0).add(look.scale(-0.5));
            BloodFx.arc(s, tip, chest.add(look.scale(3.5)), look.add(0, 0.2, 0), 26, 0.7, BloodFx.FRESH);
        }
        BloodFx.mist(s, chest.add(look.scale(3.0)), 12, 1.4, BloodFx.DARK);
        playSound(ACSounds.TITHE_WING_FLAP.get(), 3f, 0.9f);
        playSound(ACSounds.TITHE_SLAM.get(), 1.2f, 1.3f);
    }

    // ── FLIGHT ──────────────────────────────────────────────────────────────

    private boolean startDive(ServerLevel s, LivingEntity target) {
        // It needs four blocks of clear space above its box to take off, and otherwise retries
        // after 60 ticks.
        if (!s.noCollision(this, getBoundingBox().move(0, 4.0, 0))) {
            diveCooldown = 60;
            return false;
        }
        flight = Flight.TAKEOFF;
        flightTicks = 0;
        // The first mark is the ground under the target at take-off.
        diveMark = ground(s, target.position());
        // Gravity stays off for the whole flight; diveImpact turns it back on.
        setNoGravity(true);
        getNavigation().stop();
        setPose(Pose.TAKEOFF, 0);
        BloodFx.burst(s, position().add(0, 0.2, 0), 18, 0.4, BloodFx.FRESH);
        BloodFx.stain(s, position(), 8, 1.8, BloodFx.DARK);
        playSound(ACSounds.TITHE_WING_FLAP.get(), 3f, 0.8f);
        return true;
    }

    private void tickFlight(ServerLevel s) {
        getNavigation().stop();
        flightTicks++;
        LivingEntity target = getTarget();
        Vec3 mark = diveMark != null ? diveMark : position();

        switch (flight) {
            case TAKEOFF -> {
                // Lift eases from 0.55 on the first tick to 0.08 at the end; tick 9 gives 0.5 ×
                // 0.5 + 0.08 = 0.33. Meanwhile it drifts 2 % of the way to the mark each tick.
                double lift = 0.5 * (1.0 - flightTicks / (double) TAKEOFF_TICKS) + 0.08;
                Vec3 across = new Vec3(mark.x - getX(), 0, mark.z - getZ()).scale(0.02);
                setDeltaMovement(across.x, lift, across.z);
                if (flightTicks % 6 == 0) {
                    playSound(ACSounds.TITHE_WING_FLAP.get(), 2.5f, 1.1f);
                    BloodFx.mist(s, position().add(0, 0.5, 0), 6, 1.4, BloodFx.DARK);
                }
                // Hitting a ceiling ends the climb early.
                if (flightTicks >= TAKEOFF_TICKS || verticalCollision) {
                    flight = Flight.HOVER;
                    flightTicks = 0;
                    setPose(Pose.HOVER, 0);
                }
            }
            case HOVER -> {
                // The mark follows the target until the lock, then stays put.
                if (target != null && target.isAlive() && flightTicks <= HOVER_LOCK) {
                    mark = ground(s, target.position());
                    diveMark = mark;
                }
                // It moves 18 % of the way horizontally and 20 % vertically toward a point 7
                // blocks above the mark, plus a small bob.
                Vec3 want = new Vec3(mark.x, mark.y + HOVER_HEIGHT, mark.z);
                Vec3 v = want.subtract(position());
                setDeltaMovement(v.x * 0.18, v.y * 0.2 + Math.sin(flightTicks * 0.5) * 0.03, v.z * 0.18);
                if (target != null) lookAt(target, 30f, 30f);

                // Marks where it will land.
                if (flightTicks % 2 == 0) {
                    // The landing warning grows once the mark has frozen.
                    BloodFx.bubble(s, mark, flightTicks > HOVER_LOCK ? 3 : 1, 1.8);
                    BloodFx.stain(s, mark, 1, 2.2, BloodFx.FRESH);
                    BloodFx.drip(s, position().add(0, 0.5, 0), BloodFx.FRESH);
                }
                if (flightTicks % 8 == 0) playSound(ACSounds.TITHE_WING_FLAP.get(), 2.5f, 1.0f);

                if (flightTicks >= HOVER_TICKS) {
                    flight = Flight.DIVE;
                    flightTicks = 0;
                    setPose(Pose.DIVE, 0);
                    playSound(ACSounds.TITHE_ROAR.get(), 2.5f, 1.2f);
                    playSound(ACSounds.TITHE_DIVE.get(), 3f, 1.0f);
                }
            }
            case DIVE -> {
                Vec3 v = mark.subtract(position());
                double len = v.length();
                // It moves straight at the mark at up to 1.7 blocks per tick; at the mark itself
                // it just drops.
                Vec3 step = len < 1e-3 ? new Vec3(0, -1, 0) : v.scale(Math.min(1.7, len) / len);
                setDeltaMovement(step);

                if (flightTicks % 2 == 0) {
                    BloodFx.spurt(s, position().add(0, 1.5, 0), step.scale(-1), 3, 0.3, BloodFx.FRESH);
                }
                // Impact comes on touching the ground or a ceiling, within 1.2 blocks of the mark,
                // or after 24 ticks of diving.
                if (onGround() || verticalCollision || len < 1.2 || flightTicks > 24) {
                    diveImpact(s);
                }
            }
            default -> {}
        }
    }

    private void diveImpact(ServerLevel s) {
        flight = Flight.NONE;
        flightTicks = 0;
        setNoGravity(false);
        // The push down lands it, and fall distance is cleared after the flight without gravity.
        setDeltaMovement(0, -0.2, 0);
        fallDistance = 0;
        setPose(Pose.LAND, 20);
        diveCooldown = phase() == 3 ? 150 : 210;

        Vec3 at = position();
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE) * 1.2f;
        for (LivingEntity hit : victims(getBoundingBox().inflate(3.8, 1.5, 3.8))) {
            Vec3 away = hit.position().subtract(at).multiply(1, 0, 1);
            double d = away.length();
            // Falloff is clamped to 0.35–1 on top of 120 % attack damage: full within 0.9 blocks,
            // 0.53 at 3 blocks, and 0.35 from about 3.8 blocks out.
            float falloff = (float) Mth.clamp(1.2 - d / 4.5, 0.35, 1.0);
            away = d < 1e-3 ? new Vec3(1, 0, 0) : away.scale(1 / d);
            hit.hurt(damageSources().mobAttack(this), damage * falloff);
            hit.push(away.x * 1.3, 0.55, away.z * 1.3);
            hit.hurtMarked = true;
        }
        BloodFx.burst(s, at.add(0, 0.3, 0), 44, 0.65, BloodFx.FRESH);
        BloodFx.clots(s, at.add(0, 0.5, 0), 4, 0.6, BloodFx.DARK);
        BloodFx.stain(s, at, 24, 3.0, BloodFx.DARK);
        BloodFx.mist(s, at.add(0, 0.8, 0), 20, 1.8, BloodFx.DARK);
        playSound(ACSounds.TITHE_SLAM.get(), 3f, 0.7f);
        playSound(SoundEvents.GENERIC_EXPLODE.value(), 1.2f, 0.6f);
    }

    // ── BLOOD RAIN ──────────────────────────────────────────────────────────
    //
    // Drops of blood fall on and around the target for a few seconds.

    private boolean startRain(LivingEntity target) {
        // The drops are scheduled in tickRain and land through tickStrikes.
        rainCooldown = phase() == 3 ? 260 : 340;
        rainTicks = RAIN_TICKS;
        getNavigation().stop();
        setPose(Pose.RAIN, RAIN_TICKS);
        playSound(ACSounds.TITHE_ROAR.get(), 2.5f, 0.55f);
        playSound(ACSounds.BLOOD_BOIL.get(), 2f, 0.8f);
        return true;
    }

    private void tickRain(ServerLevel s) {
        if (rainTicks < 0) return;
        // t runs from 0 to 72 over 73 calls, and the counter ends at -1.
        int t = RAIN_TICKS - rainTicks--;
        LivingEntity target = getTarget();
        // Volleys fall every 5 ticks from 15 to 55, nine in all, with one drop each or two in
        // phase 3. No volley falls while the target is missing.
        if (t > 10 && t < RAIN_TICKS - 14 && t % 5 == 0 && target != null && target.isAlive()) {
            int drops = phase() == 3 ? 2 : 1;
            for (int i = 0; i < drops; i++) {
                // Every third volley's first drop lands on the target; the rest scatter around it.
                Vec3 at = (t / 5) % 3 == 0 && i == 0 ? target.position()
                        : target.position().add((random.nextDouble() - 0.5) * 9,
                        0, (random.nextDouble() - 0.5) * 9);
                // On every third volley (t 15, 30 and 45) the first drop lands on the target; the
                // rest scatter within ±4.5 blocks. Each drop is snapped to the floor.
                at = ground(s, at);
                strikes.add(new double[]{at.x, at.y, at.z, s.getGameTime() + RAIN_WARN, 1});
                BloodFx.stain(s, at, 4, 1.0, BloodFx.FRESH);
            }
        }
        if (t % 4 == 0) BloodFx.embers(s, chest().add(0, 2.0, 0), 2, 3.0, BloodFx.FRESH);
    }

    // ── phase-3 punishment ──────────────────────────────────────────────────

    /** In the last phase, standing on a dry trench burns it. */
    private void tickBurning(ServerLevel s) {
        // burnCooldown counts down only in phase 3. On a dry trench it takes 3 % of max health as
        // magic damage, at most once every 20 ticks.
        if (--burnCooldown <= 0 && standsOnDryTrench()) {
            burnCooldown = 20;
            hurt(damageSources().magic(), getMaxHealth() * 0.03f);
            Vfx.puff(s, position().add(0, 0.2, 0), Vfx.ash(0x2A1A18, 1f, 30), 12, 0.4, 0.05);
            BloodFx.embers(s, position().add(0, 0.4, 0), 6, 0.6, BloodFx.FRESH);
            playSound(SoundEvents.FIRE_EXTINGUISH, 1.5f, 0.6f);
        }
    }

    private boolean standsOnDryTrench() {
        BlockState under = level().getBlockState(blockPosition());
        BlockState below = level().getBlockState(blockPosition().below());
        // Either the block at its feet or the one below may be the trench, and the trench block
        // must be dry.
        return under.is(ACBlocks.COVEN_TRENCH.get()) && !TrenchNetwork.isWet(under)
                || below.is(ACBlocks.COVEN_TRENCH.get()) && !TrenchNetwork.isWet(below);
    }

    /** More willing members make a stronger spell. */
    private void chorus(LivingEntity target) {
        chorusCooldown = 100;
        // The level rises by one per three Willing, starting from 3 and capped at 10: three
        // Willing cast level 4, and 21 or more cast level 10.
        int level = Math.min(10, 3 + willing / 3);
        StolenSpell.cast(this, new SpellData(ACSpells.BLOOD_LIGHTNING.get(), level), target);
        swing(InteractionHand.OFF_HAND);
    }

    // ── THE TIDE ────────────────────────────────────────────────────────────
    //
    // Blood floods the floor around the altar in waves. Whoever stands in it while it is
    // flooded takes damage and is slowed.

    private boolean startTide() {
        // No altar, no tide.
        if (altar == null) return false;
        tideCooldown = phase() == 3 ? 340 : 460;
        tideTicks = TIDE_TICKS;
        setPose(Pose.TIDE, 26);
        playSound(ACSounds.TITHE_ROAR.get(), 3f, 0.6f);
        playSound(ACSounds.BLOOD_BOIL.get(), 3f, 0.7f);
        return true;
    }

    private void tickTide(ServerLevel s) {
        if (tideTicks < 0 || altar == null) return;
        // w is the position within a 34-tick wave: 12 ticks rising, 18 flooded, then 4 calm. The
        // 102 ticks make three waves.
        int t = TIDE_TICKS - tideTicks--;
        int w = t % TIDE_WAVE;
        boolean rising = w < 12;
        boolean flooded = w >= 12 && w < 30;
        // The floor of the chamber is at the altar's level.
        double floor = altar.getY();

        // Bubbles while it rises, stains while it is flooded.
        int samples = rising ? 8 : flooded ? 22 : 0;
        for (int i = 0; i < samples; i++) {
            // Samples fall in a 28 × 20 block area centred on the altar, at the altar's height,
            // and are kept only where that block is open and the one below is solid.
            double x = altar.getX() + 0.5 + (random.nextDouble() * 2 - 1) * 14.0;
            double z = altar.getZ() + 0.5 + (random.nextDouble() * 2 - 1) * 10.0;
            BlockPos at = BlockPos.containing(x, floor, z);
            if (s.getBlockState(at).getCollisionShape(s, at).isEmpty()
                    && !s.getBlockState(at.below()).getCollisionShape(s, at.below()).isEmpty()) {
                Vec3 p = new Vec3(x, floor + 0.05, z);
                if (rising) {
                    BloodFx.bubble(s, p, 1, 0.4);
                } else {
                    BloodFx.stain(s, p, 1, 0.9, BloodFx.FRESH);
                    if (random.nextInt(4) == 0) BloodFx.burst(s, p.add(0, 0.1, 0), 2, 0.12, BloodFx.FRESH);
                }
            }
        }
        if (w == 12) playSound(ACSounds.BLOOD_SPLASH.get(), 3f, 0.6f);

        // While flooded, anything standing at floor level is hurt and slowed.
        if (flooded && t % 8 == 0) {
            // Flooded ticks divisible by 8 are 16, 24, 48, 56, 80, 88 and 96. Each deals 4 or 6
            // magic damage and Slowness II for 30 ticks.
            float damage = phase() == 3 ? 6f : 4f;
            AABB chamber = new AABB(altar).inflate(15.0, 2.0, 11.0);
            for (LivingEntity victim : victims(chamber)) {
                if (victim.getY() > floor + 0.45) continue; // standing higher keeps you dry
                victim.hurt(damageSources().magic(), damage);
                victim.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 30, 1));
                BloodFx.burst(s, victim.position().add(0, 0.2, 0), 6, 0.2, BloodFx.FRESH);
            }
        }
    }

    // ── THE GRAB ────────────────────────────────────────────────────────────
    //
    // After a wind-up it pulls the target toward its maw on a thread of blood and bites when
    // it arrives. Enough damage from the victim during the pull breaks the grip.

    private boolean startMaw(LivingEntity target) {
        // Grab cooldown is 180 in phase 3 and 260 otherwise. The victim is kept by UUID.
        mawCooldown = phase() == 3 ? 180 : 260;
        mawTicks = 0;
        mawVictim = target.getUUID();
        mawBreak = 0;
        getNavigation().stop();
        setPose(Pose.GRAB, 44);
        playSound(ACSounds.TITHE_ROAR.get(), 3f, 1.25f);
        return true;
    }

    /** Where its maw is. */
    private Vec3 mouth() {
        // 1.3 blocks ahead of its body, at 80 % of its height.
        return position().add(forward().scale(1.3)).add(0, getBbHeight() * 0.8, 0);
    }

    private void tickMaw(ServerLevel s) {
        if (mawTicks < 0) return;
        int t = mawTicks++;
        LivingEntity victim = mawVictim != null && s.getEntity(mawVictim) instanceof LivingEntity v
                && v.isAlive() ? v : null;
        // Ends early if the victim is gone or dead, is farther than 22 blocks, or the unfurling
        // has begun.
        if (victim == null || victim.distanceTo(this) > 22f || unfurlTicks >= 0) {
            endMaw();
            return;
        }
        getLookControl().setLookAt(victim, 90f, 90f);

        Vec3 mouth = mouth();
        Vec3 chest = victim.position().add(0, victim.getBbHeight() * 0.55, 0);

        // Ticks 0 to 9 are the wind-up; the pull starts at 10.
        if (t < MAW_WINDUP) {
            // Wind-up: blood gathers at the maw.
            BloodFx.gather(s, mouth, 1.2, 3, BloodFx.FRESH);
            return;
        }
        if (t == MAW_WINDUP) playSound(ACSounds.SUMMON_TEAR.get(), 2.5f, 1.4f);
        // 12 damage from the victim, or 16 in phase 3, breaks the grip and sets 40 ticks of global
        // cooldown.
        if (mawBreak >= (phase() == 3 ? 16f : 12f)) {
            // Hurt enough by its victim, it lets go.
            BloodFx.burst(s, mouth, 26, 0.5, BloodFx.FRESH);
            BloodFx.burst(s, chest, 12, 0.3, BloodFx.FRESH);
            playSound(ACSounds.BLOOD_SPLASH.get(), 3f, 0.7f);
            endMaw();
            setPose(Pose.ROAR, 16);
            globalCooldown = 40;
            return;
        }

        if (t % 2 == 0) {
            Vec3 mid = mouth.add(chest).scale(0.5).add(0, -0.4, 0);
            s.addFreshEntity(new BeamVisualEntity(s, mouth, List.of(mouth, mid, chest),
                    Vfx.Colors.BLOOD.body(), 0.09f, 3, BeamVisualEntity.Style.GLYPH));
        }

        Vec3 pull = mouth.subtract(chest);
        double d = pull.length();
        // The pull ends when the victim is within 2.2 blocks of the maw, or at tick 36.
        if (d < 2.2 || t >= MAW_WINDUP + MAW_PULL) {
            // The bite only lands if the victim was pulled close enough.
            if (d < 3.2) {
                // 150 % of attack damage plus Wither II for 60 ticks, and a push out along its
                // facing.
                float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE) * 1.5f;
                victim.hurt(damageSources().mobAttack(this), damage);
                victim.addEffect(new MobEffectInstance(MobEffects.WITHER, 60, 1));
                Vec3 away = forward();
                victim.push(away.x * 1.2, 0.5, away.z * 1.2);
                victim.hurtMarked = true;
                BloodFx.burst(s, chest, 30, 0.5, BloodFx.FRESH);
                BloodFx.clots(s, chest, 3, 0.4, BloodFx.DARK);
                swing(InteractionHand.MAIN_HAND);
                playSound(ACSounds.TITHE_SLAM.get(), 2f, 1.4f);
            }
            endMaw();
            return;
        }
        // Pull speed starts at 0.25 at tick 10, grows by 0.02 per tick and caps at 0.55 from tick
        // 25. The vertical part is halved, raised by 0.08 and kept at 0.05 or more, so the victim
        // is lifted.
        Vec3 v = pull.normalize().scale(Math.min(0.55, 0.25 + 0.02 * (t - MAW_WINDUP)));
        victim.setDeltaMovement(v.x, Math.max(0.05, v.y * 0.5 + 0.08), v.z);
        victim.hurtMarked = true;
        // Fall distance is cleared each tick so the lift does not build up fall damage.
        victim.fallDistance = 0;
    }

    private void endMaw() {
        mawTicks = -1;
        mawVictim = null;
        mawBreak = 0;
        // Leaves any pose other than GRAB untouched.
        if (pose() == Pose.GRAB) setPose(Pose.NONE, 0);
    }

    // ── CARVE AND THROW ─────────────────────────────────────────────────────
    //
    // It rips blocks out of nearby walls and throws them at the target. It can only do this
    // a limited number of times per fight.

    private boolean startCrush(ServerLevel s, LivingEntity target) {
        // crushed is not saved, so the limit counts throws since the entity was loaded.
        if (crushed >= MAX_CRUSHED) return false;
        BlockPos chunk = rippable(s);
        // No wall block found: it retries after 100 ticks.
        if (chunk == null) { crushCooldown = 100; return false; }
        crushCooldown = phase() == 3 ? 160 : 240;
        crushAt = chunk;
        crushTicks = 0;
        crushVictim = target.getUUID();
        getNavigation().stop();
        setPose(Pose.THROW, 30);
        playSound(ACSounds.TITHE_ROAR.get(), 2.5f, 0.9f);
        return true;
    }

    /** A solid, breakable wall block above its feet to rip out, or null. */
    @Nullable
    private BlockPos rippable(ServerLevel s) {
        BlockPos here = blockPosition();
        BlockPos best = null;
        double bestScore = Double.MAX_VALUE;
        // Scans a 25 × 25 area of columns, from 2 to 6 blocks above its feet.
        for (BlockPos p : BlockPos.betweenClosed(here.offset(-12, 2, -12), here.offset(12, 6, 12))) {
            BlockState st = s.getBlockState(p);
            // Skips air, block entities, partial blocks, and unbreakable blocks, which have a
            // negative destroy speed.
            if (st.isAir() || st.hasBlockEntity() || !st.isCollisionShapeFullBlock(s, p)) continue;
            if (st.getDestroySpeed(s, p) < 0) continue;
            if (decorative(st)) continue; // furnishing is smashed, not thrown
            // Nothing from this mod.
            if ("arcanecodex".equals(BuiltInRegistries.BLOCK.getKey(st.getBlock()).getNamespace())) continue;
            // Solid above and below, so it is part of a wall.
            if (s.getBlockState(p.above()).isAir() || s.getBlockState(p.below()).isAir()) continue;
            // Counts how many of the four horizontal neighbours are air.
            int open = 0;
            for (Direction dd : Direction.Plane.HORIZONTAL) {
                if (s.getBlockState(p.relative(dd)).isAir()) open++;
            }
            // Distance is squared, so the limit of 9 means 3 blocks, and the bonus of 60 strongly
            // favours blocks with two open sides. A block at squared distance 100 with two open
            // sides scores 40 and beats one at 50 with a single open side.
            double dist = p.distSqr(here);
            // Needs an open side, and must not be right next to it.
            if (open == 0 || dist < 9) continue;
            // Prefers blocks with two or more open sides.
            double score = dist - (open >= 2 ? 60.0 : 0.0);
            if (score < bestScore) {
                bestScore = score;
                best = p.immutable();
            }
        }
        return best;
    }

    private void tickCrush(ServerLevel s) {
        // Thrown blocks are checked every tick, even when no throw is under way.
        tickThrown(s);
        if (crushTicks < 0) return;
        int t = crushTicks++;
        // A missing block or the start of the unfurling cancels the throw.
        if (crushAt == null || unfurlTicks >= 0) {
            crushTicks = -1;
            return;
        }
        Vec3 block = Vec3.atCenterOf(crushAt);
        Vec3 hands = position().add(0, getBbHeight() * 0.75, 0);

        if (t < CRUSH_RIP) {
            if (t % 3 == 0) {
                s.addFreshEntity(new BeamVisualEntity(s, hands, List.of(hands, block),
                        Vfx.Colors.BLOOD.body(), 0.07f, 4, BeamVisualEntity.Style.GLYPH));
            }
            if (t % 4 == 0) BloodFx.burst(s, block, 3, 0.2, BloodFx.FRESH);
            // The crack stage grows from 0 to 8 over the rip, as t × 9 / 14; at t 13 that is 117 /
            // 14 = 8.
            s.destroyBlockProgress(getId(), crushAt, t * 9 / CRUSH_RIP);
            return;
        }
        if (t == CRUSH_RIP) {
            s.destroyBlockProgress(getId(), crushAt, -1);
            LivingEntity victim = crushVictim != null
                    && s.getEntity(crushVictim) instanceof LivingEntity v && v.isAlive() ? v : null;
            BlockState kind = s.getBlockState(crushAt);
            // Up to four matching blocks around it come out together.
            List<BlockPos> pieces = new ArrayList<>();
            // The ripped block comes first, then its neighbours on the same level. Only full-cube
            // blocks of the same type are taken, at most four.
            for (int[] o : new int[][]{{0,0},{1,0},{0,1},{1,1},{-1,0},{0,-1},{-1,-1},{1,-1},{-1,1}}) {
                BlockPos p = crushAt.offset(o[0], 0, o[1]);
                if (pieces.size() < 4 && s.getBlockState(p).is(kind.getBlock())
                        && s.getBlockState(p).isCollisionShapeFullBlock(s, p)) {
                    pieces.add(p);
                }
            }
            for (BlockPos p : pieces) {
                // FallingBlockEntity.fall takes the block out of the world as a falling entity.
                // With dropItem false, it does not drop as an item.
                FallingBlockEntity rock = FallingBlockEntity.fall(s, p, s.getBlockState(p));
                rock.dropItem = false;
                Vec3 start = rock.position();
                Vec3 aim = victim != null ? victim.position().add(0, 0.6, 0)
                        : start.add(forward().scale(6.0));
                int airTicks = 14;
                // The velocity covers the offset in 14 ticks, plus 0.04 × 14 / 2 = 0.28 upward to
                // roughly offset the falling block's 0.04-per-tick gravity over the flight.
                rock.setDeltaMovement((aim.x - start.x) / airTicks, (aim.y - start.y) / airTicks
                        + 0.04 * airTicks / 2.0, (aim.z - start.z) / airTicks);
                rock.setHurtsEntities(1.5f, 20);
                thrown.add(rock.getUUID());
            }
            // One throw is counted however many pieces flew.
            crushed++;
            BloodFx.burst(s, block, 16, 0.4, BloodFx.FRESH);
            swing(InteractionHand.MAIN_HAND);
            playSound(ACSounds.TITHE_SLAM.get(), 2.5f, 0.8f);
            playSound(SoundEvents.GENERIC_EXPLODE.value(), 0.8f, 0.7f);
        }
        // The throw state ends at tick 30, when the THROW pose also runs out.
        if (t >= CRUSH_TICKS) crushTicks = -1;
    }

    private void tickThrown(ServerLevel s) {
        if (thrown.isEmpty()) return;
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE) * 1.1f;
        Iterator<UUID> it = thrown.iterator();
        while (it.hasNext()) {
            Entity e = s.getEntity(it.next());
            // Entries are dropped once their entity is gone or dead.
            if (!(e instanceof FallingBlockEntity block) || !block.isAlive()) {
                it.remove();
                continue;
            }
            // Any victim within 0.4 of a flying block takes 110 % of attack damage. The block is
            // then discarded, so it is never placed.
            List<LivingEntity> hit = victims(block.getBoundingBox().inflate(0.4));
            if (hit.isEmpty()) continue;
            Vec3 push = block.getDeltaMovement().multiply(1, 0, 1);
            push = push.lengthSqr() < 1e-4 ? Vec3.ZERO : push.normalize();
            for (LivingEntity target : hit) {
                target.hurt(damageSources().mobAttack(this), damage);
                target.push(push.x * 0.9, 0.4, push.z * 0.9);
                target.hurtMarked = true;
            }
            s.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, block.getBlockState()),
                    block.getX(), block.getY() + 0.5, block.getZ(), 30, 0.4, 0.4, 0.4, 0.1);
            s.playSound(null, block.blockPosition(), SoundEvents.GENERIC_EXPLODE.value(),
                    SoundSource.HOSTILE, 1f, 1.2f);
            block.discard();
            it.remove();
        }
    }

    // ── SMASHING THE DECOR ──────────────────────────────────────────────────
    //
    // Furnishing in its way is smashed; real walls are not.

    /** Furnishing: smashed when it is in the way, never thrown. */
    private static boolean decorative(BlockState st) {
        // Checks vanilla tags and blocks first, then the mod's own decor by registry path.
        if (st.is(BlockTags.CANDLES) || st.is(BlockTags.FENCES) || st.is(BlockTags.FENCE_GATES)
                || st.is(BlockTags.WALLS) || st.is(BlockTags.BANNERS)
                || st.is(BlockTags.WOOL_CARPETS)) return true;
        Block b = st.getBlock();
        if (b == Blocks.CHAIN || b == Blocks.LANTERN || b == Blocks.SOUL_LANTERN
                || b == Blocks.COBWEB || b == Blocks.SKELETON_SKULL || b == Blocks.BONE_BLOCK
                || b == Blocks.IRON_BARS || b == Blocks.LECTERN || b == Blocks.BARREL
                || b == Blocks.HAY_BLOCK || b == Blocks.CAMPFIRE) return true;
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(b);
        return "arcanecodex".equals(id.getNamespace()) && DECOR.contains(id.getPath());
    }

    /**
     * Registry paths in the arcanecodex namespace that count as furnishing.
     */
    private static final Set<String> DECOR = Set.of("blood_candle", "bone_pile", "skull_pile",
            "skeleton_remains", "cultist_corpse", "blood_brazier", "skull_pike", "ritual_rune",
            "flesh_growth", "blood_banner", "leech_pod", "ceiling_gore");

    /** Breaks what the box overlaps — but only if all of it is furnishing. */
    private boolean smashDecor(ServerLevel s, AABB body) {
        List<BlockPos> decor = new ArrayList<>();
        for (BlockPos p : BlockPos.betweenClosed(Mth.floor(body.minX), Mth.floor(body.minY),
                Mth.floor(body.minZ), Mth.floor(body.maxX), Mth.floor(body.maxY),
                Mth.floor(body.maxZ))) {
            BlockState st = s.getBlockState(p);
            VoxelShape shape = st.getCollisionShape(s, p);
            // Only colliding blocks whose shape actually overlaps the box count. A single
            // non-furnishing block cancels the whole smash.
            if (shape.isEmpty() || !shape.bounds().move(p).intersects(body)) continue;
            if (!decorative(st)) return false; // anything solid blocks the smash
            decor.add(p.immutable());
        }
        if (decor.isEmpty()) return false;
        // Broken without drops.
        for (BlockPos p : decor) s.destroyBlock(p, false, this);
        BloodFx.burst(s, chest(), 10, 0.4, BloodFx.FRESH);
        playSound(SoundEvents.ZOMBIE_BREAK_WOODEN_DOOR, 1.5f, 0.7f);
        return true;
    }

    // ── getting unstuck ─────────────────────────────────────────────────────

    private int stuckTicks;
    /**
     * Position where the current stuck count began. Moving more than about 0.77 blocks from it
     * restarts the count.
     */
    @Nullable private Vec3 stuckFrom;

    /** The nearest spot to {@code at} where its body fits on solid ground, searched ring by ring. */
    @Nullable
    private Vec3 freeSpotNear(ServerLevel s, Vec3 at, int radius) {
        AABB body = getBoundingBox();
        BlockPos centre = BlockPos.containing(at);
        // Rings grow by Chebyshev distance, so ring 0 is the centre column and ring 1 is its 8
        // neighbours. Each column is tried from 2 below to 3 above.
        for (int r = 0; r <= radius; r++) {
            Vec3 best = null;
            double bestDistance = Double.MAX_VALUE;
            // Each ring only: nearer rings win outright.
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != r) continue;
                    for (int dy = -2; dy <= 3; dy++) {
                        BlockPos foot = centre.offset(dx, dy, dz);
                        BlockPos under = foot.below();
                        // A spot needs a solid block under the feet and room for its current box
                        // moved there.
                        if (s.getBlockState(under).getCollisionShape(s, under).isEmpty()) continue;
                        Vec3 spot = new Vec3(foot.getX() + 0.5, foot.getY(), foot.getZ() + 0.5);
                        if (!s.noCollision(this, body.move(spot.subtract(position())))) continue;
                        double distance = spot.distanceToSqr(at);
                        if (distance < bestDistance) { bestDistance = distance; best = spot; }
                    }
                }
            }
            // The nearest spot in the first ring that has any is returned, even if an outer ring
            // holds one closer in straight-line distance.
            if (best != null) return best;
        }
        // null when nothing fits within the radius.
        return null;
    }

    /**
     * If it is wedged in blocks — or has wanted to reach its target without a path and not
     * moved for three seconds — it sinks and resurfaces at the nearest free spot. Furnishing
     * in its way is smashed first.
     */
    private boolean tickUnstick(ServerLevel s) {
        // Shrunk slightly so that merely touching a wall does not count as buried.
        AABB body = getBoundingBox().deflate(0.08);

        // Smash furnishing it walks into.
        if (horizontalCollision && tickCount % 4 == 0) {
            Vec3 ahead = forward().scale(0.6);
            // Every fourth tick while blocked sideways, furnishing 0.6 blocks ahead is smashed.
            smashDecor(s, body.move(ahead.x, 0, ahead.z));
        }

        // Being buried in blocks that cannot be smashed leads straight to resurfacing.
        boolean buried = !s.noCollision(this, body);
        // Wedged in furnishing: smashing it is the way out.
        if (buried && smashDecor(s, body)) return false;

        LivingEntity target = getTarget();
        if (!buried) {
            // Stuck means it wants to reach its target, has no path there, and is not moving.
            Path path = getNavigation().getPath();
            // Stuck requires a live target more than 4 blocks away, no busy pose, and no path that
            // reaches the target.
            boolean wanting = target != null && target.isAlive() && distanceTo(target) > 4f
                    && !pose().busy()
                    && (path == null || !path.canReach());

            // Not stuck, or moved since the last check: the count restarts from here.
            if (!wanting || stuckFrom == null || position().distanceToSqr(stuckFrom) > 0.6) {
                stuckFrom = position();
                stuckTicks = 0;
                return false;
            }
            // 60 still ticks (three seconds) in the same spot trigger the resurface.
            if (++stuckTicks < 60) return false;
        }
        stuckTicks = 0;
        stuckFrom = null;

        // Resurface up to six blocks toward the target, never on top of it.
        Vec3 toward = position();
        // It moves toward the target by up to 6 blocks, stopping 2 short; a target 5 blocks away
        // gives 3 blocks.
        if (!buried && target != null) {
            Vec3 d = target.position().subtract(position()).multiply(1, 0, 1);
            toward = d.lengthSqr() > 1e-4
                    ? position().add(d.normalize().scale(Math.min(6.0, d.length() - 2.0)))
                    : toward;
        }
        Vec3 spot = freeSpotNear(s, toward, 8);
        // With no free spot within 8 rings it stays put, and since the count is already reset, it
        // tries again after another 60 still ticks.
        if (spot == null) return false;
        Vec3 from = position();
        BloodFx.burst(s, from.add(0, 1.4, 0), 30, 0.5, BloodFx.FRESH);
        BloodFx.stain(s, from, 10, 1.4, BloodFx.DARK);
        SummoningBasinBlockEntity.pool(s, from);
        getNavigation().stop();
        teleportTo(spot.x, spot.y, spot.z);
        setDeltaMovement(Vec3.ZERO);
        BloodFx.burst(s, spot.add(0, 0.4, 0), 26, 0.45, BloodFx.FRESH);
        BloodFx.stain(s, spot, 12, 1.5, BloodFx.DARK);
        setPose(Pose.RISE, 14);
        playSound(SoundEvents.PLAYER_SPLASH, 2f, 0.4f);
        return true;
    }

    // ── the birth ───────────────────────────────────────────────────────────

    /**
     * Start the birth: it hangs where it is, without gravity, hidden from the boss bar,
     * and forms until the tearing starts.
     */
    public void beginForming() {
        // Zeroing the emergence means a Tithe that goes through the birth never plays the rise.
        entityData.set(DATA_EMERGE, 0);
        entityData.set(DATA_BIRTH, 0);
        entityData.set(DATA_FORM, 0f);
        setNoGravity(true);
        this.hangAt = position();
        this.birthYaw = getYRot();
        bossEvent.setVisible(false);
    }

    /** Sets how far it has formed, 0..1. */
    public void setFormFill(float fill) {
        entityData.set(DATA_FORM, Mth.clamp(fill, 0f, 1f));
    }

    /** Forming is done — the tearing begins. */
    public void startTearing() {
        // Only moves from forming (0) to the first tearing tick; any other state is left alone.
        if (entityData.get(DATA_BIRTH) == 0) entityData.set(DATA_BIRTH, 1);
    }

    private void tickBirth(ServerLevel s) {
        getNavigation().stop();
        this.fallDistance = 0;
        // The yaw is pinned each tick, so effects placed relative to the body stay aligned.
        setYRot(birthYaw);
        yBodyRot = birthYaw;
        yHeadRot = birthYaw;

        int b = entityData.get(DATA_BIRTH);
        Vec3 heart = formHeart();
        float yaw = birthYaw * Mth.DEG_TO_RAD;
        // right is perpendicular to forward on the horizontal plane; the claws tear out on either
        // side of the heart.
        Vec3 right = new Vec3(-Mth.cos(yaw), 0, -Mth.sin(yaw));
        Vec3 ahead = forward();

        // Hold it in place until it drops.
        boolean hanging = b < BIRTH_FALL;
        // Until the drop at BIRTH_FALL the body is held at hangAt. After a load, hangAt is taken
        // here from the loaded position.
        if (hanging) {
            if (hangAt == null) hangAt = position();
            setDeltaMovement(Vec3.ZERO);
            if (position().distanceToSqr(hangAt) > 1e-4) setPos(hangAt);
        }

        // While forming, the counter does not advance; it waits for startTearing.
        if (b == 0) {
            // Forming: more blood the further it has formed.
            float fill = entityData.get(DATA_FORM);
            if (tickCount % 3 == 0) {
                BloodFx.burst(s, heart, 1 + (int) (fill * 3), 0.2 + 0.4 * fill, BloodFx.FRESH);
            }
            if (tickCount % 5 == 0) {
                BloodFx.drip(s, position().add((random.nextDouble() - 0.5) * 1.4, 0.1,
                        (random.nextDouble() - 0.5) * 1.4), BloodFx.FRESH);
            }
            return;
        }

        // The counter advances before the checks below, which use the old value b.
        entityData.set(DATA_BIRTH, b + 1);

        // The heartbeat quickens until it bursts free.
        if (b < TEAR_BODY) {
            // The beat interval shrinks from 14 ticks by one every 6 ticks, with a floor of 5: 14
            // at b 1, 9 at 30, and 5 from 54.
            int beat = Math.max(5, 14 - b / 6);
            if (b % beat == 0) {
                playSound(ACSounds.TITHE_HEARTBEAT.get(), 3.5f, 0.6f + b * 0.005f);
            }
            if (b % 2 == 0) {
                BloodFx.burst(s, heart.add(right.scale((random.nextDouble() - 0.5) * 2)),
                        2, 0.35, BloodFx.FRESH);
            }
        }

        // Right claw at 18, left claw at 36, head with a roar at 54, full burst at 74.
        if (b == TEAR_CLAW_R) tearOut(s, heart.add(right.scale(1.5)).add(ahead.scale(0.6)),
                right.add(ahead.scale(0.6)), 0.9f);
        if (b == TEAR_CLAW_L) tearOut(s, heart.subtract(right.scale(1.5)).add(ahead.scale(0.6)),
                right.scale(-1).add(ahead.scale(0.6)), 0.8f);
        if (b == TEAR_HEAD) {
            tearOut(s, heart.add(0, 1.3, 0).add(ahead.scale(0.5)), ahead.add(0, 1.0, 0), 0.7f);
            playSound(ACSounds.TITHE_ROAR.get(), 5f, 0.8f);
        }
        if (b == TEAR_BODY) burstFree(s, heart);

        // At 80, gravity returns together with a downward push.
        if (b == BIRTH_FALL) {
            setNoGravity(false);
            // A hard push down.
            setDeltaMovement(0, -0.6, 0);
            playSound(ACSounds.TITHE_DIVE.get(), 2.5f, 0.8f);
        }
        // It lands on the ground, or after 40 ticks of falling counts as landed anyway.
        if (b > BIRTH_FALL && landedAt < 0 && (onGround() || b > BIRTH_FALL + 40)) {
            // Landing is taken at the first ground contact after the drop, or forced 40 ticks
            // after it.
            landedAt = b;
            birthLanding(s);
        }
        if (landedAt >= 0 && b == landedAt + 18) {
            setPose(Pose.ROAR, 30);
            playSound(ACSounds.TITHE_ROAR.get(), 5f, 0.65f);
            playSound(SoundEvents.WARDEN_ROAR, 2.5f, 0.6f);
        }
        // Born 44 ticks after landing, or in any case once the counter passes 220.
        if (landedAt >= 0 && b >= landedAt + BIRTH_LANDED_HOLD || b > BIRTH_MAX) {
            born();
        }
    }

    /** One part tearing free. */
    private void tearOut(ServerLevel s, Vec3 at, Vec3 out, float pitch) {
        Vec3 dir = out.normalize();
        BloodFx.spurt(s, at, dir, 18, 0.45, BloodFx.FRESH);
        BloodFx.burst(s, at, 24, 0.5, BloodFx.FRESH);
        BloodFx.clots(s, at, 4, 0.45, BloodFx.DARK);
        BloodFx.mist(s, at, 8, 0.6, BloodFx.DARK);
        playSound(ACSounds.SUMMON_TEAR.get(), 4.5f, pitch);
    }

    private void burstFree(ServerLevel s, Vec3 heart) {
        // A burst of blood, a flash, darkness for nearby players and a push away from it.
        BloodFx.burst(s, heart, 90, 0.95, BloodFx.FRESH);
        BloodFx.clots(s, heart, 12, 0.8, BloodFx.DARK);
        BloodFx.mist(s, heart, 30, 2.4, BloodFx.DARK);
        Vec3 floor = ground(s, position());
        BloodFx.stain(s, floor, 40, 6.5, BloodFx.DARK);
        Vfx.flash(s, heart, Vfx.Colors.BLOOD, 4f);

        playSound(ACSounds.SUMMON_TEAR.get(), 5f, 0.6f);
        playSound(ACSounds.SUMMON_ERUPT.get(), 5f, 1f);
        playSound(ACSounds.SUMMON_BELL.get(), 5f, 0.6f);
        for (Player player : s.getEntitiesOfClass(Player.class,
                getBoundingBox().inflate(40), EntitySelector.NO_SPECTATORS)) {
            // Darkness for 70 ticks on every non-spectator player within 40 blocks of its box.
            player.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 70, 0, false, false));
            Vec3 away = player.position().subtract(floor).multiply(1, 0, 1);
            double d = away.length();
            // Within 12 blocks of the floor point, players are pushed away, harder when closer: at
            // 6 blocks the horizontal push is 1.3 × 0.5 = 0.65.
            if (d < 12 && d > 1e-3) {
                Vec3 push = away.normalize().scale(1.3 * (1 - d / 12));
                player.push(push.x, 0.4, push.z);
                player.hurtMarked = true;
            }
        }
    }

    private void birthLanding(ServerLevel s) {
        setPose(Pose.LAND, 20);
        Vec3 at = position();
        for (LivingEntity hit : victims(getBoundingBox().inflate(4.0, 1.5, 4.0))) {
            Vec3 away = hit.position().subtract(at).multiply(1, 0, 1);
            double d = away.length();
            away = d < 1e-3 ? new Vec3(1, 0, 0) : away.scale(1 / d);
            // A fixed 6 damage within 4 blocks of its box, not scaled by attack damage.
            hit.hurt(damageSources().mobAttack(this), 6f);
            hit.push(away.x * 1.1, 0.5, away.z * 1.1);
            hit.hurtMarked = true;
        }
        BloodFx.burst(s, at.add(0, 0.3, 0), 50, 0.7, BloodFx.FRESH);
        BloodFx.stain(s, at, 20, 3.5, BloodFx.DARK);
        BloodFx.mist(s, at.add(0, 0.8, 0), 18, 2.0, BloodFx.DARK);
        playSound(ACSounds.TITHE_SLAM.get(), 4f, 0.6f);
        playSound(SoundEvents.GENERIC_EXPLODE.value(), 1.4f, 0.5f);
    }

    private void born() {
        entityData.set(DATA_BIRTH, -1);
        landedAt = -1;
        hangAt = null;
        setNoGravity(false);
        bossEvent.setVisible(true);
        // A short gap before the first ability after the birth.
        globalCooldown = 30;
    }

    // ── helpers ─────────────────────────────────────────────────────────────

    private Vec3 chest() {
        // Chest height: 62 % of the bounding box height above its feet.
        return position().add(0, getBbHeight() * 0.62, 0);
    }

    private Vec3 forward() {
        // Unit vector of the body's facing from yBodyRot: yaw 0 points to +Z and yaw 90 to −X.
        float yaw = yBodyRot * Mth.DEG_TO_RAD;
        return new Vec3(-Mth.sin(yaw), 0, Mth.cos(yaw));
    }

    private List<LivingEntity> victims(AABB box) {
        // Excludes itself, dead entities, the coven's cultists and hounds, other Tithes, and
        // creative or spectator players.
        return level().getEntitiesOfClass(LivingEntity.class, box,
                e -> e != this && e.isAlive()
                        && !(e instanceof CultistEntity)
                        && !(e instanceof BloodHoundEntity)
                        && !(e instanceof TitheEntity)
                        && !(e instanceof Player p && (p.isCreative() || p.isSpectator())));
    }

    private static Vec3 ground(ServerLevel level, Vec3 at) {
        // Searches 8 blocks down, starting 2 above the point, for an empty block over a solid one;
        // y 64.3 checks 66 down to 59. It keeps x and z, and returns the point unchanged when
        // nothing is found.
        BlockPos top = BlockPos.containing(at.x, at.y + 2, at.z);
        for (int dy = 0; dy < 8; dy++) {
            BlockPos p = top.below(dy);
            if (level.getBlockState(p).getCollisionShape(level, p).isEmpty()
                    && !level.getBlockState(p.below()).getCollisionShape(level, p.below()).isEmpty()) {
                return new Vec3(at.x, p.getY(), at.z);
            }
        }
        return at;
    }

    // ── death ───────────────────────────────────────────────────────────────

    @Override
    public void die(@NotNull DamageSource source) {
        super.die(source);
        setNoGravity(false);
        if (!(level() instanceof ServerLevel s)) return;
        // The network drains on death; network() scans it first if it was never used.
        network(s).setAll(s, false);
        BloodFx.burst(s, position().add(0, 1.5, 0), 60, 0.6, BloodFx.FRESH);
        BloodFx.clots(s, position().add(0, 1.5, 0), 8, 0.6, BloodFx.DARK);
        BloodFx.mist(s, position().add(0, 1.5, 0), 30, 1.2, BloodFx.DARK);
        BloodFx.stain(s, position(), 30, 2.2, BloodFx.DARK);
        BloodFx.embers(s, position().add(0, 2.0, 0), 30, 2.5, BloodFx.FRESH);
    }

    // ── loot ────────────────────────────────────────────────────────────────

    @Override
    protected void dropCustomDeathLoot(@NotNull ServerLevel level, @NotNull DamageSource source,
                                       boolean recentlyHit) {
        super.dropCustomDeathLoot(level, source, recentlyHit);

        // The trophies and the scrolls.
        ItemStack heart = new ItemStack(ACItems.TITHE_HEART.get());
        // Heart blood is 6 plus half the Willing, capped at 30: ten Willing give 11.
        TitheHeartItem.setBlood(heart, Math.min(30, 6 + willing / 2));
        spawnAtLocation(heart);
        spawnAtLocation(new ItemStack(ACItems.CROWN_OF_THORNS.get()));
        AbstractSpell lightning = ACSpells.BLOOD_LIGHTNING.get();
        ItemStack scroll = new ItemStack(ItemRegistry.SCROLL.get());
        // A blood lightning scroll at max level, then a max-level scroll of a random blood-school
        // spell if that school has any spells.
        ISpellContainer.createScrollContainer(lightning, lightning.getMaxLevel(), scroll);
        spawnAtLocation(scroll);
        List<AbstractSpell> bloodSpells = SpellRegistry.getSpellsForSchool(SchoolRegistry.BLOOD.get());
        if (!bloodSpells.isEmpty()) {
            AbstractSpell pick = bloodSpells.get(getRandom().nextInt(bloodSpells.size()));
            ItemStack second = new ItemStack(ItemRegistry.SCROLL.get());
            ISpellContainer.createScrollContainer(pick, pick.getMaxLevel(), second);
            spawnAtLocation(second);
        }
        // Iron's Spells materials.
        spawnAtLocation(irons("legendary_ink", 1));
        spawnAtLocation(irons("epic_ink", 1 + getRandom().nextInt(2)));
        // A third upgrade orb at 20 or more Willing.
        spawnAtLocation(irons("blood_upgrade_orb", 2 + (willing >= 20 ? 1 : 0)));
        spawnAtLocation(irons("blood_rune", 3 + getRandom().nextInt(3)));
        spawnAtLocation(irons("blood_vial", 2 + getRandom().nextInt(3)));
        spawnAtLocation(irons("arcane_essence", 12 + getRandom().nextInt(8)));
        spawnAtLocation(new ItemStack(Items.NETHERITE_SCRAP, 1 + getRandom().nextInt(2)));
        spawnAtLocation(new ItemStack(Items.DIAMOND, 3 + getRandom().nextInt(4)));
    }

    private static ItemStack irons(String path, int count) {
        // Items are looked up by path in the irons_spellbooks namespace.
        return new ItemStack(BuiltInRegistries.ITEM.get(
                ResourceLocation.fromNamespaceAndPath("irons_spellbooks", path)), count);
    }

    // ── misc ────────────────────────────────────────────────────────────────

    public boolean causeFallDamage(float distance, float multiplier, @NotNull DamageSource source) {
        // No fall damage, so the dive and the birth drop land without it.
        return false;
    }

    @Override
    protected SoundEvent getAmbientSound() { return ACSounds.TITHE_AMBIENT.get(); }
    @Override
    protected SoundEvent getHurtSound(@NotNull DamageSource source) { return ACSounds.TITHE_HURT.get(); }
    @Override
    protected SoundEvent getDeathSound() { return ACSounds.TITHE_DEATH.get(); }

    @Override
    protected void playStepSound(@NotNull BlockPos pos, @NotNull BlockState state) {
        playSound(ACSounds.TITHE_STEP.get(), 1.2f, 1.0f);
        if (level() instanceof ServerLevel s && tickCount % 2 == 0) {
            BloodFx.stain(s, position(), 1, 0.3, BloodFx.DARK);
        }
    }

    /**
     * Never despawns by distance.
     */
    @Override
    public boolean removeWhenFarAway(double distance) { return false; }

    /**
     * Cannot be pushed during the birth.
     */
    @Override
    public boolean isPushable() { return !inBirth() && super.isPushable(); }

    /**
     * The boss bar follows tracking: a player gets it on starting to track the entity and loses it
     * on stopping.
     */
    @Override
    public void startSeenByPlayer(@NotNull ServerPlayer player) {
        super.startSeenByPlayer(player);
        bossEvent.addPlayer(player);
    }

    @Override
    public void stopSeenByPlayer(@NotNull ServerPlayer player) {
        super.stopSeenByPlayer(player);
        bossEvent.removePlayer(player);
    }

    // ── persistence ─────────────────────────────────────────────────────────

    @Override
    public void addAdditionalSaveData(@NotNull CompoundTag tag) {
        // Strikes, cooldowns, routes, flight, the trench cache, the throw count and the ability
        // timers are not saved, so a load starts them from their field defaults.
        super.addAdditionalSaveData(tag);
        if (altar != null) tag.putLong("CovenAltar", altar.asLong());
        tag.putInt("Willing", willing);
        tag.putInt("Taken", taken);
        tag.putInt("Emerge", entityData.get(DATA_EMERGE));
        tag.putBoolean("Refilled", refilled);
        // A save taken mid-unfurling stores Unfurled as true, so the load resumes with the wings
        // out.
        tag.putBoolean("Unfurled", unfurled || unfurlTicks >= 0);
        tag.putInt("Birth", entityData.get(DATA_BIRTH));
        tag.putFloat("Form", entityData.get(DATA_FORM));
    }

    @Override
    public void readAdditionalSaveData(@NotNull CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        altar = tag.contains("CovenAltar") ? BlockPos.of(tag.getLong("CovenAltar")) : null;
        willing = tag.getInt("Willing");
        taken = tag.getInt("Taken");
        entityData.set(DATA_EMERGE, tag.getInt("Emerge"));
        // Refilled defaults to true when the tag is absent.
        refilled = !tag.contains("Refilled") || tag.getBoolean("Refilled");
        unfurled = tag.getBoolean("Unfurled");
        // Flight, submerge and invisibility are not restored, so a save taken mid-action loads the
        // boss standing and visible.
        setNoGravity(false);
        setInvisible(false);
        entityData.set(DATA_SUBMERGED, false);
        if (unfurled) {
            // The phase is recomputed from loaded health, and the last-phase speed bonus is
            // re-added because transient modifiers are not saved.
            entityData.set(DATA_PHASE, (byte) (getHealth() / getMaxHealth() > BLEEDING_AT ? 2 : 3));
            bossEvent.setDarkenScreen(true);
            bossEvent.setColor(BossEvent.BossBarColor.PURPLE);
            AttributeInstance speed = getAttribute(Attributes.MOVEMENT_SPEED);
            if (phase() == 3 && speed != null && speed.getModifier(BLEEDING_OUT) == null) {
                speed.addTransientModifier(new AttributeModifier(BLEEDING_OUT, 0.30,
                        AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            }
        }
        // A save taken while forming resumes at the tearing; one taken after the drop loads fully born.
        int birth = tag.contains("Birth") ? tag.getInt("Birth") : -1;
        // Birth counts from 1 to 79 resume where they were, and tickBirth rebuilds the hang point
        // from the loaded position.
        if (birth == 0) birth = 1;
        if (birth >= BIRTH_FALL) birth = -1;
        entityData.set(DATA_BIRTH, birth);
        // Form defaults to fully formed when the tag is absent.
        entityData.set(DATA_FORM, tag.contains("Form") ? tag.getFloat("Form") : 1f);
        // The birth yaw comes from the saved rotation.
        birthYaw = getYRot();
        if (birth >= 0) {
            setNoGravity(true);
            bossEvent.setVisible(false);
        }
    }
}
