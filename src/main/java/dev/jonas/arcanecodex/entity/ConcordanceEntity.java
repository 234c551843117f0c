/*
 * A boss mob whose attacks come from the registered goals, which drive it through the
 * PaperAttacker methods (attack pose, lash and page stats). Synced data carries the shed flag,
 * page count, library flag, attack pose and crown-open state to clients. There, tick eases the
 * crown toward open or closed and records body yaw for animation queries. On the server, tick
 * updates the boss bar and sheds Redactors as health falls past each quarter. Pages are chosen in
 * finalizeSpawn (or by makeLibraryBound), rotated through by nextSpell, saved to NBT and dropped
 * on death. The library-bound variant has higher stats and takes a tenth of damage while a
 * library-bound Redactor is nearby.
 */
package dev.jonas.arcanecodex.entity;

import dev.jonas.arcanecodex.effect.RedactedEvents;
import dev.jonas.arcanecodex.entity.ai.ConcordanceReciteGoal;
import dev.jonas.arcanecodex.entity.ai.ConcordanceSlamGoal;
import dev.jonas.arcanecodex.entity.ai.ConcordanceWaveGoal;
import dev.jonas.arcanecodex.entity.ai.PaperApproachGoal;
import dev.jonas.arcanecodex.entity.ai.PaperBarrageGoal;
import dev.jonas.arcanecodex.entity.ai.PaperLashGoal;
import dev.jonas.arcanecodex.entity.ai.ReadTargets;
import dev.jonas.arcanecodex.entity.ai.StolenSpell;
import dev.jonas.arcanecodex.registry.ACEntities;
import dev.jonas.arcanecodex.registry.ACItems;
import dev.jonas.arcanecodex.registry.ACSpells;
import dev.jonas.arcanecodex.util.Vfx;
import dev.jonas.arcanecodex.world.RedactorLedger;

import io.redspace.ironsspellbooks.api.spells.SchoolType;
import io.redspace.ironsspellbooks.api.spells.SpellData;
import io.redspace.ironsspellbooks.registries.ItemRegistry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The Concordance boss: boss bar, fixed loot, never despawns, sheds
 * Redactors at health thresholds, and casts from a small set of stolen
 * spell pages (see {@link StolenSpell}) that drop as items on death.
 */
public class ConcordanceEntity extends Monster implements PaperAttacker {
    /**
     * Set to true by the first shed and never cleared except by loading a save.
     */
    private static final EntityDataAccessor<Boolean> DATA_SHED = SynchedEntityData.defineId(
            ConcordanceEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Copy of pages.size() for clients, which cannot see the server-only pages list. Every change
     * to pages updates it.
     */
    private static final EntityDataAccessor<Integer> DATA_PAGES = SynchedEntityData.defineId(
            ConcordanceEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> DATA_LIBRARY = SynchedEntityData.defineId(
            ConcordanceEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Attack pose stored as its enum ordinal in a byte and decoded with AttackPose.byId.
     */
    private static final EntityDataAccessor<Byte> DATA_ATTACK_POSE = SynchedEntityData.defineId(
            ConcordanceEntity.class, EntityDataSerializers.BYTE);
    /**
     * Target state for the crown. tick eases crownOpen toward 1 or 0 depending on this flag.
     */
    private static final EntityDataAccessor<Boolean> DATA_OPEN = SynchedEntityData.defineId(
            ConcordanceEntity.class, EntityDataSerializers.BOOLEAN);

    /**
     * Size of the yaw ring buffer. bodyYawDelta can look back at most 15 ticks.
     */
    private static final int HISTORY = 16;
    private final float[] yawHistory = new float[HISTORY];
    /**
     * Index of the newest yaw sample. tick advances it before writing, so it always points at the
     * current tick's value.
     */
    private int historyHead;
    private boolean historyPrimed;
    /**
     * Ticks the current non-NONE attack pose has lasted. It is 0 while the pose is NONE.
     */
    private int poseAge;
    private float crownOpen;
    /**
     * crownOpen as of the previous tick, kept so crownOpen(partialTick) can interpolate between
     * ticks.
     */
    private float crownOpenLast;
    /** Whether a wave or recital holds the crown open, whatever the attack pose. */
    private boolean crownHeld;

    /** Reach of the wave attack. */
    public static final double WAVE_RANGE = 14.0;

    /**
     * Boss bar that takes its name from the display name at construction. makeLibraryBound,
     * setCustomName and readAdditionalSaveData rename it later.
     */
    private final ServerBossEvent bossEvent = new ServerBossEvent(getDisplayName(),
            BossEvent.BossBarColor.PURPLE, BossEvent.BossBarOverlay.PROGRESS);

    /** Redactor sheds so far (one per lost quarter of health). */
    private int sheds;

    /** Stolen scrolls carried into the fight; dropped on death. */
    private final List<ItemStack> pages = new ArrayList<>();
    /**
     * Rotation cursor for nextSpell. It grows without bound and is only ever used modulo the page
     * count; it is saved with the entity.
     */
    private int nextPage;

    public ConcordanceEntity(EntityType<? extends ConcordanceEntity> type, Level level) {
        super(type, level);
        this.xpReward = 120;
        // Persistence, together with removeWhenFarAway returning false, keeps the boss from ever
        // despawning.
        this.setPersistenceRequired();
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 200.0)
                .add(Attributes.ARMOR, 6.0)
                .add(Attributes.MOVEMENT_SPEED, 0.2)
                .add(Attributes.FOLLOW_RANGE, 48.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.7)
                .add(Attributes.ARMOR_TOUGHNESS, 4.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.@NotNull Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_SHED, false);
        builder.define(DATA_PAGES, 0);
        builder.define(DATA_OPEN, false);
        builder.define(DATA_ATTACK_POSE, (byte) AttackPose.NONE.ordinal());
        builder.define(DATA_LIBRARY, false);
    }

    @Override
    protected void registerGoals() {
        // Lower numbers take precedence in the goal selector. The wave goal at 1 outranks
        // recitation and slam at 2, which outrank the lash and barrage at 3.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(1, new ConcordanceWaveGoal(this));
        this.goalSelector.addGoal(2, new ConcordanceReciteGoal(this));
        this.goalSelector.addGoal(2, new ConcordanceSlamGoal(this));
        this.goalSelector.addGoal(3, new PaperLashGoal<>(this));
        this.goalSelector.addGoal(3, new PaperBarrageGoal<>(this));
        this.goalSelector.addGoal(4, new PaperApproachGoal<>(this, 0.95));
        this.goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 24.0f));
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    public Mob asMob() {
        return this;
    }

    @Override
    public void setAttackPose(AttackPose pose) {
        this.entityData.set(DATA_ATTACK_POSE, (byte) pose.ordinal());
        // the crown stays open during any attack pose, and while a wave or recital holds it
        this.entityData.set(DATA_OPEN, pose != AttackPose.NONE || this.crownHeld);
    }

    @Override
    public AttackPose getAttackPose() {
        return AttackPose.byId(this.entityData.get(DATA_ATTACK_POSE));
    }

    @Override
    public float lashDamage() {
        return 9F;
    }

    @Override
    public double lashReach() {
        return 5.0;
    }

    @Override
    public float pageDamage() {
        return 5.0f;
    }

    @Override
    public int pageVolley() {
        return 7;
    }

    public float poseAge(float partialTick) {
        // The partial tick is added only while a pose is running, so the value is exactly 0 when
        // there is no pose rather than creeping above 0.
        return poseAge + (poseAge > 0 ? partialTick : 0.0f);
    }

    public void setCrownOpen(boolean open) {
        this.crownHeld = open;
        // This writes DATA_OPEN directly. Passing false closes the crown even during an attack
        // pose, until the next setAttackPose call recomputes the flag.
        this.entityData.set(DATA_OPEN, open);
    }

    public float crownOpen(float partialTick) {
        return Mth.lerp(partialTick, crownOpenLast, crownOpen);
    }

    /**
     * Wrapped difference between the current body yaw and the body yaw the
     * given number of ticks ago (clamped to the history length); zero until
     * the history has been filled.
     */
    public float bodyYawDelta(int ticksBack) {
        if (!historyPrimed) return 0.0f;
        // Example: with historyHead 2 and ticksBack 5, floorMod(-3, 16) = 13, which is the slot
        // written five ticks ago. Values above 15 are clamped, because slot 16 back would be the
        // current sample again.
        int back = Mth.clamp(ticksBack, 0, HISTORY - 1);
        return Mth.wrapDegrees(this.yBodyRot
                - yawHistory[Math.floorMod(historyHead - back, HISTORY)]);
    }

    @Override
    public SpawnGroupData finalizeSpawn(@NotNull ServerLevelAccessor level, @NotNull DifficultyInstance difficulty,
                                        @NotNull MobSpawnType reason, @Nullable SpawnGroupData data) {
        // Pages are chosen only when none have been assigned yet, and ledger pages only when the
        // level has a server.
        if (this.pages.isEmpty() && level.getLevel().getServer() != null) {
            // pages owed by the ledger become its starting repertoire
            List<ItemStack> owed = RedactorLedger.of(level.getLevel()).collect();
            if (!owed.isEmpty()) carry(owed);
        }
        if (this.pages.isEmpty()) {
            // nothing owed: start with a few random scrolls instead
            List<ItemStack> ownReading = new ArrayList<>();
            // Up to three scrolls are added, and empty results are skipped. If all three come back
            // empty the boss carries nothing, and nextSpell returns null.
            for (int i = 0; i < 3; i++) {
                ItemStack scroll = ACSpells.randomScroll(this.random);
                if (!scroll.isEmpty()) ownReading.add(scroll);
            }
            carry(ownReading);
        }
        return super.finalizeSpawn(level, difficulty, reason, data);
    }

    // === Library-bound variant ===

    public boolean isLibraryBound() {
        return this.entityData.get(DATA_LIBRARY);
    }

    /**
     * Turn this concordance into the stronger library-bound variant with the
     * given pages, raised stats, full health and the librarian boss bar name.
     */
    public void makeLibraryBound(List<ItemStack> repertoire) {
        // Maximum health is raised before setHealth, because setHealth clamps to the current
        // maximum. With the old 200 cap, asking for 420 would only give 200.
        entityData.set(DATA_LIBRARY, true);
        carry(repertoire);
        this.getAttribute(Attributes.MAX_HEALTH).setBaseValue(420.0);
        this.getAttribute(Attributes.ARMOR).setBaseValue(14.0);
        this.getAttribute(Attributes.ARMOR_TOUGHNESS).setBaseValue(8.0);
        this.getAttribute(Attributes.KNOCKBACK_RESISTANCE).setBaseValue(1.0);
        this.getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(0.24);
        this.setHealth(420.0F);
        this.bossEvent.setName(Component.translatable("entity.arcanecodex.concordance.librarian"));
    }

    /** Replace the carried pages with copies of the given stacks. */
    public void carry(List<ItemStack> stolen) {
        // The stacks are copied so this entity never shares ItemStack instances with the caller.
        // DATA_PAGES is updated so clients see the new count.
        pages.clear();
        for (ItemStack page : stolen) pages.add(page.copy());
        entityData.set(DATA_PAGES, pages.size());
    }

    /** Next stolen spell in rotation, or null if the book has run bare. */
    public SpellData nextSpell() {
        if (pages.isEmpty()) return null;
        // Each call tries every page at most once, starting at the cursor. For example, with 3
        // pages and nextPage 4 it tries indices 1, 2, then 0. The cursor also moves past
        // unreadable pages, so the next call continues after them.
        for (int attempt = 0; attempt < pages.size(); attempt++) {
            ItemStack page = pages.get(nextPage % pages.size());
            nextPage++;
            SpellData data = StolenSpell.read(page);
            if (data != null && StolenSpell.isReadable(page)) return data;
        }
        return null;
    }

    public boolean hasShed() {
        return entityData.get(DATA_SHED);
    }

    private void shed() {
        // sheds drives the thresholds checked in tick, while DATA_SHED only records that at least
        // one shed has happened.
        sheds++;
        entityData.set(DATA_SHED, true);
        if (level() instanceof ServerLevel server) {
            // Each shed spawns two Redactors, or three when library-bound.
            int count = isLibraryBound() ? 3 : 2;
            for (int i = 0; i < count; i++) {
                RedactorEntity torn = ACEntities.REDACTOR.get().create(server);
                // create can return null; that slot is skipped and the loop continues.
                if (torn == null) continue;
                // Spawn points sit 2.5 blocks out, spaced 120 degrees apart, each with up to one
                // radian of random extra turn.
                double angle = i * (Math.PI * 2.0 / 3.0) + random.nextDouble();
                torn.moveTo(getX() + Math.cos(angle) * 2.5, getY(),
                        getZ() + Math.sin(angle) * 2.5, random.nextFloat() * 360F, 0);
                // Spawn setup and the optional library-bound upgrade both run before the Redactor
                // is added to the world.
                torn.finalizeSpawn(server, server.getCurrentDifficultyAt(torn.blockPosition()),
                        MobSpawnType.MOB_SUMMONED, null);
                if (isLibraryBound()) {
                    torn.makeLibraryBound(List.of(ACSpells.randomScroll(random),
                            ACSpells.randomScroll(random)));
                }
                server.addFreshEntity(torn);
            }
            level().playSound(null, blockPosition(), SoundEvents.BOOK_PAGE_TURN,
                    SoundSource.HOSTILE, 1.4F, 0.5F);
        }
    }

    /** True while library-bound and a living library-bound Redactor is within 24 blocks. */
    private boolean guarded() {
        if (!isLibraryBound()) return false;
        // The search area is an axis-aligned box grown 24 blocks on each side, so a Redactor on a
        // diagonal counts beyond 24 blocks of straight-line distance.
        return !level().getEntitiesOfClass(RedactorEntity.class,
                getBoundingBox().inflate(24.0),
                r -> r.isAlive() && r.isLibraryBound()).isEmpty();
    }

    @Override
    public boolean hurt(@NotNull DamageSource source, float amount) {
        // While guarded, damage is cut to a tenth, so a 20-point hit becomes 2. Damage tagged to
        // bypass invulnerability is not reduced.
        if (guarded() && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            amount *= 0.1F;
            // Rune particles are sent only on ticks divisible by 4, which limits how often a burst
            // of hits spawns them.
            if (level() instanceof ServerLevel server && this.tickCount % 4 == 0) {
                server.sendParticles(Vfx.rune(Vfx.Colors.EVOCATION.core(), 0.5f, 10, 0),
                        getX(), getY() + getBbHeight() * 0.7, getZ(), 6,
                        0.8, 0.8, 0.8, 0.01);
            }
        }
        return super.hurt(source, amount);
    }

    /** Redact the last-cast school of every survival player within 14 blocks. */
    public void redactAround() {
        if (!(level() instanceof ServerLevel server)) return;
        // The squared distance is compared with WAVE_RANGE squared (196), which avoids a square
        // root.
        for (Player player : server.getPlayers(p -> p.distanceToSqr(this) <= WAVE_RANGE * WAVE_RANGE
                && !p.isCreative() && !p.isSpectator())) {
            SchoolType school = ReadTargets.lastSchoolOf(player);
            // Players with no recorded last school are left untouched.
            if (school != null) {
                RedactedEvents.redact(player, school);
            }
        }
    }

    @Override
    public void tick() {
        super.tick();
        // The head moves forward before writing, so the newest sample is at historyHead. On the
        // first tick the whole buffer is filled with the current yaw, so early deltas are 0 rather
        // than measured against unset zeros.
        historyHead = (historyHead + 1) % HISTORY;
        yawHistory[historyHead] = this.yBodyRot;
        if (!historyPrimed) {
            Arrays.fill(yawHistory, this.yBodyRot);
            historyPrimed = true;
        }
        poseAge = getAttackPose() == AttackPose.NONE ? 0 : poseAge + 1;
        crownOpenLast = crownOpen;
        // Opening moves 0.14 per tick (about 8 ticks from shut to open), and closing moves 0.07
        // per tick (about 15 ticks).
        crownOpen = Mth.approach(crownOpen, entityData.get(DATA_OPEN) ? 1.0f : 0.0f,
                entityData.get(DATA_OPEN) ? 0.14f : 0.07f);
        if (!level().isClientSide) {
            bossEvent.setProgress(getHealth() / getMaxHealth());
            // sheds Redactors at health thresholds
            float fraction = getHealth() / getMaxHealth();
            // The else-if chain sheds at most once per tick. A single hit from full health to 10%
            // therefore sheds on three ticks in a row, at 75%, 50% and 25%. Because sheds is
            // saved, a reloaded boss does not shed again.
            if (sheds == 0 && fraction < 0.75f) {
                shed();
            } else if (sheds == 1 && fraction < 0.5f) {
                shed();
            } else if (sheds == 2 && fraction < 0.25f) {
                shed();
            }
        }
    }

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

    @Override
    protected void dropCustomDeathLoot(@NotNull ServerLevel level, @NotNull DamageSource source, boolean recentlyHit) {
        super.dropCustomDeathLoot(level, source, recentlyHit);
        // the carried pages drop back as items
        for (ItemStack page : pages) spawnAtLocation(page.copy());
        // The list is cleared after dropping, so any later call finds no pages to drop again.
        pages.clear();
        spawnAtLocation(new ItemStack(ACItems.CODEX_FRAGMENT.get()));
        // Drops 2 to 4 uncommon ink and 1 to 2 rare ink. The loop below adds up to two random
        // scrolls, skipping empty ones.
        spawnAtLocation(new ItemStack(ItemRegistry.INK_UNCOMMON.get(), 2 + random.nextInt(3)));
        spawnAtLocation(new ItemStack(ItemRegistry.INK_RARE.get(), 1 + random.nextInt(2)));
        for (int i = 0; i < 2; i++) {
            ItemStack scroll = ACSpells.randomScroll(random);
            if (!scroll.isEmpty()) spawnAtLocation(scroll);
        }
    }

    @Override
    public void addAdditionalSaveData(@NotNull CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        ListTag list = new ListTag();
        for (ItemStack page : pages) list.add(page.save(this.registryAccess()));
        tag.put("Pages", list);
        tag.putInt("NextPage", nextPage);
        // Both Shed and Sheds are written. Shed mirrors the synced flag, and Sheds is the counter
        // that the health thresholds use.
        tag.putBoolean("Shed", hasShed());
        tag.putBoolean("Library", isLibraryBound());
        tag.putInt("Sheds", sheds);
    }

    @Override
    public void readAdditionalSaveData(@NotNull CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        pages.clear();
        ListTag list = tag.getList("Pages", net.minecraft.nbt.Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            // Entries that fail to parse are dropped, so the list can come back shorter. The saved
            // nextPage is still valid because it is only ever used modulo the size.
            ItemStack.parse(this.registryAccess(), list.getCompound(i)).ifPresent(pages::add);
        }
        entityData.set(DATA_PAGES, pages.size());
        nextPage = tag.getInt("NextPage");
        entityData.set(DATA_SHED, tag.getBoolean("Shed"));
        entityData.set(DATA_LIBRARY, tag.getBoolean("Library"));
        sheds = tag.getInt("Sheds");
        // restore the boss bar name; a custom name takes precedence
        if (isLibraryBound()) {
            bossEvent.setName(Component.translatable("entity.arcanecodex.concordance.librarian"));
        }
        if (this.hasCustomName()) {
            bossEvent.setName(this.getDisplayName());
        }
    }

    @Override
    public void setCustomName(Component name) {
        super.setCustomName(name);
        // The boss bar follows every rename.
        bossEvent.setName(this.getDisplayName());
    }

    /** Synced number of carried pages, clamped to 0..12. */
    public int pageCount() {
        // A page count above 12 still reports 12, and a negative count reports 0.
        return Mth.clamp(entityData.get(DATA_PAGES), 0, 12);
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.BOOK_PAGE_TURN;
    }

    @Override
    protected SoundEvent getHurtSound(@NotNull DamageSource source) {
        return SoundEvents.ITEM_FRAME_REMOVE_ITEM;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.BOOK_PUT;
    }

    @Override
    protected float getSoundVolume() {
        return 1.0f;
    }

    /**
     * Empty body, so the boss makes no footstep sounds.
     */
    @Override
    protected void playStepSound(@NotNull BlockPos pos, @NotNull BlockState block) {
    }

    @Override
    public boolean removeWhenFarAway(double distance) {
        // Never despawns because of distance from players.
        return false;
    }
}
