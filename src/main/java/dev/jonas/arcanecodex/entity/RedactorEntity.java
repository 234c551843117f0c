package dev.jonas.arcanecodex.entity;

import dev.jonas.arcanecodex.codex.CodexChapter;
import dev.jonas.arcanecodex.codex.CodexChapters;
import dev.jonas.arcanecodex.entity.ai.PaperApproachGoal;
import dev.jonas.arcanecodex.entity.ai.PaperBarrageGoal;
import dev.jonas.arcanecodex.entity.ai.PaperLashGoal;
import dev.jonas.arcanecodex.entity.ai.RedactorBindGoal;
import dev.jonas.arcanecodex.entity.ai.RedactorBlinkGoal;
import dev.jonas.arcanecodex.entity.ai.RedactorInkShotGoal;
import dev.jonas.arcanecodex.entity.ai.RedactorReadGoal;
import dev.jonas.arcanecodex.entity.ai.RedactorReciteGoal;
import dev.jonas.arcanecodex.entity.ai.RedactorRetreatGoal;
import dev.jonas.arcanecodex.entity.ai.RedactorRobGoal;
import dev.jonas.arcanecodex.entity.ai.RedactorStrikeGoal;
import dev.jonas.arcanecodex.entity.ai.RedactorSwarmGoal;
import dev.jonas.arcanecodex.entity.ai.StolenSpell;
import dev.jonas.arcanecodex.item.CodexFragmentItem;
import dev.jonas.arcanecodex.registry.ACAttachments;
import dev.jonas.arcanecodex.registry.ACEntities;
import dev.jonas.arcanecodex.registry.ACItems;
import dev.jonas.arcanecodex.registry.ACSpells;

import io.redspace.ironsspellbooks.api.spells.SpellData;
import io.redspace.ironsspellbooks.registries.ItemRegistry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.PathType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The Redactor: a paper monster that reads, robs scrolls and casts what it has
 * stolen or been bound to. Armour-bypassing damage from the school it was last
 * fed is halved (see {@link #hurt}).
 */
public class RedactorEntity extends Monster implements PaperAttacker {

    public enum Phase {
        IDLE, READING, ROBBING, LEAVING;

        private static final Phase[] VALUES = values();

        public static Phase byId(int id) {
            // Out-of-range ids from a save or sync byte clamp to the first or last phase instead
            // of throwing: -3 reads as IDLE and 9 as LEAVING.
            return VALUES[Mth.clamp(id, 0, VALUES.length - 1)];
        }
    }

    private static final EntityDataAccessor<Byte> DATA_PHASE =
            SynchedEntityData.defineId(RedactorEntity.class, EntityDataSerializers.BYTE);
    private static final EntityDataAccessor<Boolean> DATA_LIBRARY =
            SynchedEntityData.defineId(RedactorEntity.class, EntityDataSerializers.BOOLEAN);

    /** Attack-pose byte id for the paper attacks — {@link PaperAttacker}. */
    private static final EntityDataAccessor<Byte> DATA_ATTACK_POSE =
            SynchedEntityData.defineId(RedactorEntity.class, EntityDataSerializers.BYTE);

    /** Entity event: a blink went off (see {@link #handleEntityEvent}). */
    public static final byte EVENT_BLINK = 61;

    private static final int HISTORY = 16;

    /** Body yaw of the last ticks, one entry per tick, read by {@link #bodyYawDelta}. */
    private final float[] yawHistory = new float[HISTORY];
    private int historyHead;
    private boolean historyPrimed;

    /** Book-open amount, eased 0..1 while reading or robbing. */
    private float open;

    private float openLast;

    /** Distance walked per tick, eased. */
    private float travel;

    private float travelLast;

    /** One-shot flinch / blink feedback, counted down each tick. */
    private float hurtFlash;
    private float hurtFlashLast;
    private float blinkFlash;
    private float blinkFlashLast;

    /** The reading stand this one belongs to. */
    @Nullable
    private BlockPos homeStand;

    /** The scroll it took in a robbery. Dropped on death. */
    private ItemStack stolenScroll = ItemStack.EMPTY;

    /** The school it was last fed: armour-bypassing damage of that school is halved. */
    private String fedSchool = "";

    /** Attack-pose age — {@code > 0} only while an attack pose is set. */
    private int poseAge;

    // ---------------- Library-bound variant ----------------

    /** The pages the bound variant casts from. */
    private final List<ItemStack> shelf = new ArrayList<>();

    /** Rotating cursor over the shelf, so consecutive casts recite different pages. */
    private int nextPage;

    // ---------------- Phase animation ----------------

    /** Render eases: bow toward the robbing phase, exit toward the leaving phase. */
    private float bow;
    private float bowLast;
    private float exit;
    private float exitLast;

    /** While hunting, abilities are unavailable. */
    private boolean hunting;

    /** The game tick from which an ability may fire again ({@code 0} = ready). */
    private long abilityReadyAt;

    public RedactorEntity(EntityType<? extends RedactorEntity> type, Level level) {
        super(type, level);
        // A high water malus makes the pathfinder prefer land routes over swimming.
        setPathfindingMalus(PathType.WATER, 8.0F);
        this.xpReward = 8;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 24.0)
                .add(Attributes.ARMOR, 2.0)
                .add(Attributes.MOVEMENT_SPEED, 0.22)
                .add(Attributes.FOLLOW_RANGE, 40.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.@NotNull Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_PHASE, (byte) Phase.IDLE.ordinal());
        builder.define(DATA_ATTACK_POSE, (byte) AttackPose.NONE.ordinal());
        builder.define(DATA_LIBRARY, false);
    }

    @Override
    protected void registerGoals() {
        // A lower number means higher priority. Lash and blink share 2, and the ability goals
        // share 3, so goals at the same number do not interrupt each other.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(1, new RedactorRetreatGoal(this));
        this.goalSelector.addGoal(2, new PaperLashGoal<>(this));
        this.goalSelector.addGoal(3, new PaperBarrageGoal<>(this));
        this.goalSelector.addGoal(3, new RedactorBindGoal(this));
        this.goalSelector.addGoal(3, new RedactorInkShotGoal(this));
        this.goalSelector.addGoal(3, new RedactorStrikeGoal(this));
        this.goalSelector.addGoal(3, new RedactorSwarmGoal(this));
        this.goalSelector.addGoal(2, new RedactorBlinkGoal(this));
        this.goalSelector.addGoal(3, new RedactorRobGoal(this));
        this.goalSelector.addGoal(4, new RedactorReadGoal(this));
        this.goalSelector.addGoal(5, new RedactorReciteGoal(this));
        this.goalSelector.addGoal(5, new PaperApproachGoal<>(this, 1.05));
        this.goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.9, 0.6F));
        this.goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 12.0F));
        this.goalSelector.addGoal(9, new RandomLookAroundGoal(this));

        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    // ---------------- Paper Attacker ----------------

    @Override
    public Mob asMob() {
        return this;
    }

    @Override
    public void setAttackPose(AttackPose pose) {
        this.entityData.set(DATA_ATTACK_POSE, (byte) pose.ordinal());
    }

    @Override
    public AttackPose getAttackPose() {
        return AttackPose.byId(this.entityData.get(DATA_ATTACK_POSE));
    }

    @Override
    public float lashDamage() {
        return 4.0F;
    }

    @Override
    public double lashReach() {
        return 3.0;
    }

    @Override
    public float pageDamage() {
        return 3.0F;
    }

    @Override
    public int pageVolley() {
        return 3;
    }

    /** Attack-pose age with the partial tick added while a pose is running. */
    public float poseAge(float partialTick) {
        // The partial tick is added only while a pose runs, so an idle pose reads exactly 0 rather
        // than a fraction.
        return poseAge + (poseAge > 0 ? partialTick : 0.0F);
    }

    // ---------------- State accessors ----------------

    public Phase getPhase() {
        return Phase.byId(this.entityData.get(DATA_PHASE));
    }

    public void setPhase(Phase phase) {
        this.entityData.set(DATA_PHASE, (byte) phase.ordinal());
    }

    /** Open pose: reading or robbing. */
    public boolean isOpen() {
        Phase phase = this.getPhase();
        return phase == Phase.READING || phase == Phase.ROBBING;
    }

    // ---------------- Client-side animation inputs ----------------

    public float headOpen(float partialTick) {
        return Mth.lerp(partialTick, openLast, open);
    }

    public float travel(float partialTick) {
        return Mth.lerp(partialTick, travelLast, travel);
    }

    public float hurtFlash(float partialTick) {
        return Mth.lerp(partialTick, hurtFlashLast, hurtFlash);
    }

    public float bow(float partialTick) {
        return Mth.lerp(partialTick, bowLast, bow);
    }

    public float exit(float partialTick) {
        return Mth.lerp(partialTick, exitLast, exit);
    }

    public float blinkFlash(float partialTick) {
        return Mth.lerp(partialTick, blinkFlashLast, blinkFlash);
    }

    /**
     * How far the body yaw has turned compared with [ticksBack] ticks ago
     * (clamped to the history length, wrapped to degrees); 0 until the history
     * has been filled.
     */
    public float bodyYawDelta(int ticksBack) {
        if (!historyPrimed) return 0.0F;
        int back = Mth.clamp(ticksBack, 0, HISTORY - 1);
        // floorMod keeps the slot non-negative when the head has wrapped: head 2 and back 5 give
        // slot 13.
        int slot = Math.floorMod(historyHead - back, HISTORY);
        return Mth.wrapDegrees(this.yBodyRot - yawHistory[slot]);
    }

    @Override
    public void tick() {
        super.tick();
        // The head advances before writing, so slot historyHead always holds this tick's yaw and
        // ticksBack 0 compares against it.
        this.historyHead = (this.historyHead + 1) % HISTORY;
        this.yawHistory[this.historyHead] = this.yBodyRot;
        if (!this.historyPrimed) {
            // On the first tick the whole ring is filled with the current yaw, so early deltas
            // measure real turning rather than turning relative to 0 degrees.
            Arrays.fill(this.yawHistory, this.yBodyRot);
            this.historyPrimed = true;
        }

        this.openLast = this.open;
        float targetOpen = this.isOpen() ? 1.0F : 0.0F;
        // Opening is twice as fast as closing: 0 to 1 takes 5 ticks at 0.22, and 1 to 0 takes 10
        // ticks at 0.11.
        this.open = Mth.approach(this.open, targetOpen, targetOpen > this.open ? 0.22F : 0.11F);

        this.bowLast = this.bow;
        // Bow reaches full in 10 ticks and exit in 15 ticks (0.07 × 15 ≈ 1.05).
        this.bow = Mth.approach(this.bow, this.getPhase() == Phase.ROBBING ? 1.0F : 0.0F, 0.10F);
        this.exitLast = this.exit;
        this.exit = Mth.approach(this.exit, this.getPhase() == Phase.LEAVING ? 1.0F : 0.0F, 0.07F);

        double dx = this.getX() - this.xo;
        double dz = this.getZ() - this.zo;
        float walked = (float) Math.sqrt(dx * dx + dz * dz);
        this.travelLast = this.travel;
        // This is an exponential ease that closes 30% of the gap each tick, so a steady 0.2 blocks
        // per tick is reached only asymptotically.
        this.travel += (walked - this.travel) * 0.30F;

        // Attack-pose age — running while an attack pose is set.
        this.poseAge = this.getAttackPose() == AttackPose.NONE ? 0 : this.poseAge + 1;

        this.hurtFlashLast = this.hurtFlash;
        // Hurt flash fades from 1 over 13 ticks and blink flash over 10, both floored at 0.
        this.hurtFlash = Math.max(0.0F, this.hurtFlash - 0.08F);
        this.blinkFlashLast = this.blinkFlash;
        this.blinkFlash = Math.max(0.0F, this.blinkFlash - 0.10F);
    }

    @Override
    public void handleEntityEvent(byte id) {
        if (id == EVENT_BLINK) {
            // Both the current and last values are set so the first rendered frame is at full
            // strength instead of lerping up from the old value. The blink id is consumed here and
            // never reaches super.
            this.blinkFlash = 1.0F;
            this.blinkFlashLast = 1.0F;
            return;
        }
        // Id 2 starts the flinch flash but still falls through to the inherited handling.
        if (id == 2) {
            this.hurtFlash = 1.0F;
            this.hurtFlashLast = 1.0F;
        }
        super.handleEntityEvent(id);
    }

    @Override
    public void handleDamageEvent(@NotNull DamageSource damageSource) {
        // Hurt now reaches clients as a damage event, so the flinch flash starts here as well.
        this.hurtFlash = 1.0F;
        this.hurtFlashLast = 1.0F;
        super.handleDamageEvent(damageSource);
    }

    /** Broadcasts the blink event so clients show the flash. */
    public void onBlinked() {
        this.level().broadcastEntityEvent(this, EVENT_BLINK);
    }

    // ---------------- Home stand, robbery, hunting ----------------

    @Nullable
    public BlockPos getHomeStand() {
        return this.homeStand;
    }

    public void setHomeStand(@Nullable BlockPos pos) {
        // An immutable copy is stored so later changes to a mutable position passed in cannot move
        // the home.
        this.homeStand = pos == null ? null : pos.immutable();
    }

    public boolean hasStolenScroll() {
        return !this.stolenScroll.isEmpty();
    }

    public boolean isHunting() {
        return this.hunting;
    }

    public void setHunting(boolean hunting) {
        this.hunting = hunting;
    }

    /** False while hunting or before the ability cooldown has run out. */
    public boolean canUseAbility() {
        // Hunting blocks abilities regardless of the cooldown. The initial ready tick of 0 means
        // ready from the start.
        return !this.hunting && this.level().getGameTime() >= this.abilityReadyAt;
    }

    public void spendAbility(int ticks) {
        // Spending 40 ticks at game time 1000 makes abilities ready again at 1040.
        this.abilityReadyAt = this.level().getGameTime() + ticks;
    }

    // ---------------- Library-bound variant ----------------

    public boolean isLibraryBound() {
        return this.entityData.get(DATA_LIBRARY);
    }

    /**
     * Binds a Redactor to the given pages: copies them onto its shelf and raises
     * max health to 40 and armour to 6.
     */
    public void makeLibraryBound(List<ItemStack> reading) {
        this.entityData.set(DATA_LIBRARY, true);
        this.shelf.clear();
        for (ItemStack page : reading) {
            // The pages are copied so the caller's stacks and the shelf never share state.
            this.shelf.add(page.copy());
        }
        this.getAttribute(Attributes.MAX_HEALTH).setBaseValue(40.0);
        this.getAttribute(Attributes.ARMOR).setBaseValue(6.0);
        // This must come after the max-health change, because setHealth clamps to the current
        // maximum and would otherwise cap at 24.
        this.setHealth(40.0F);
    }

    /**
     * The next spell to cast: the next readable shelf page when library-bound
     * (null if none is readable), otherwise the stolen scroll's spell. Without a
     * stolen spell and with the ability ready, it alternates magic missile and
     * force orb.
     */
    @Nullable
    public SpellData nextSpell() {
        if (!this.shelf.isEmpty()) {
            for (int tried = 0; tried < this.shelf.size(); tried++) {
                // Each call tries every page at most once, starting where the last call stopped,
                // and the cursor moves past every page it tries, readable or not. With three pages
                // and cursor 4, the order tried is 1, 2, 0.
                ItemStack page = this.shelf.get(this.nextPage++ % this.shelf.size());
                SpellData data = StolenSpell.read(page);
                if (data != null && StolenSpell.isReadable(page)) {
                    return data;
                }
            }
            // A non-empty shelf always wins: if no page is readable the result is null, and the
            // stolen scroll is never consulted.
            return null;
        }
        SpellData stolen = StolenSpell.read(this.stolenScroll);
        if (stolen == null && canUseAbility()) {
            // The fallback shares the shelf cursor, so an even cursor gives magic missile at level
            // 3 and an odd one force orb at level 2. This method never spends the cooldown.
            return (this.nextPage++ % 2 == 0)
                    ? new SpellData(ACSpells.MAGIC_MISSILE.get(), 3)
                    : new SpellData(ACSpells.FORCE_ORB.get(), 2);
        }
        return stolen;
    }

    public ItemStack getStolenScroll() {
        return this.stolenScroll;
    }

    public void setStolenScroll(ItemStack stack) {
        // The stack is copied so later changes to the caller's stack leave the stolen scroll
        // unchanged.
        this.stolenScroll = stack.copy();
    }

    /** Remember which school last fed this Redactor. */
    public void setFedSchool(String schoolId) {
        // Null becomes "", and an empty school turns off the damage halving in hurt.
        this.fedSchool = schoolId == null ? "" : schoolId;
    }

    // ---------------- Persistence ----------------

    @Override
    public void addAdditionalSaveData(@NotNull CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putByte("Phase", (byte) this.getPhase().ordinal());
        if (this.homeStand != null) {
            tag.putLong("HomeStand", this.homeStand.asLong());
        }
        if (!this.fedSchool.isEmpty()) {
            tag.putString("FedSchool", this.fedSchool);
        }
        tag.putBoolean("Library", this.isLibraryBound());
        // Library is always written, but Shelf is written only when it has pages. On load, a
        // missing Shelf reads as an empty list.
        if (!this.shelf.isEmpty()) {
            ListTag shelf = new ListTag();
            for (ItemStack page : this.shelf) {
                shelf.add(page.save(this.registryAccess()));
            }
            tag.put("Shelf", shelf);
        }
        if (!this.stolenScroll.isEmpty()) {
            tag.put("Stolen", this.stolenScroll.save(this.registryAccess()));
        }
    }

    @Override
    public void readAdditionalSaveData(@NotNull CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Without a saved phase, the phase stays at its defined default of IDLE.
        if (tag.contains("Phase")) {
            this.setPhase(Phase.byId(tag.getByte("Phase")));
        }
        // A missing key clears any home stand set earlier instead of keeping it.
        this.homeStand = tag.contains("HomeStand") ? BlockPos.of(tag.getLong("HomeStand")) : null;
        this.fedSchool = tag.getString("FedSchool");
        this.entityData.set(DATA_LIBRARY, tag.getBoolean("Library"));
        this.shelf.clear();
        // Pages that fail to parse are skipped, so the shelf can come back shorter than it was
        // saved.
        ListTag shelf = tag.getList("Shelf", Tag.TAG_COMPOUND);
        for (int i = 0; i < shelf.size(); i++) {
            ItemStack.parse(this.registryAccess(), shelf.getCompound(i)).ifPresent(this.shelf::add);
        }
        this.stolenScroll = tag.contains("Stolen")
                ? ItemStack.parse(this.registryAccess(), tag.getCompound("Stolen")).orElse(ItemStack.EMPTY)
                : ItemStack.EMPTY;
    }

    // ---------------- Damage ----------------

    /**
     * Armour-bypassing damage whose damage-type path starts with the fed
     * school's word is halved; everything else is taken normally.
     */
    @Override
    public boolean hurt(@NotNull DamageSource source, float amount) {
        if (!this.fedSchool.isEmpty() && source.is(DamageTypeTags.BYPASSES_ARMOR)) {
            String type = source.typeHolder().unwrapKey()
                    .map(key -> key.location().getPath()).orElse("");
            String school = schoolWord(this.fedSchool);
            // The match is a prefix test on the damage-type path and ignores its namespace. Fed
            // "mod:ice" gives the word "ice", so a path "ice_bolt" halves 6 damage to 3. An empty
            // word never halves.
            if (!type.isEmpty() && !school.isEmpty() && type.startsWith(school)) {
                amount *= 0.5F;
            }
        }
        return super.hurt(source, amount);
    }

    /**
     * The token a damage-type path is matched against: the first '_'-separated
     * word of the namespaced school id.
     */
    private static String schoolWord(String id) {
        // "mod:ice_storm" gives "ice", "ice_storm" with no colon also gives "ice", and "mod:"
        // gives "".
        int colon = id.indexOf(':');
        String path = colon < 0 ? id : id.substring(colon + 1);
        int underscore = path.indexOf('_');
        return underscore < 0 ? path : path.substring(0, underscore);
    }

    // ---------------- Loot ----------------

    /**
     * Drops the stolen scroll and shelf pages, a codex leaf (preferably a chapter
     * the killing player still lacks), ink and sometimes a random scroll.
     */
    @Override
    protected void dropCustomDeathLoot(@NotNull ServerLevel level, @NotNull DamageSource source, boolean recentlyHit) {
        super.dropCustomDeathLoot(level, source, recentlyHit);

        if (!this.stolenScroll.isEmpty()) {
            // The scroll is cleared after dropping so a second loot pass cannot drop it again. The
            // shelf is cleared below for the same reason.
            this.spawnAtLocation(this.stolenScroll.copy());
            this.stolenScroll = ItemStack.EMPTY;
        }
        // Shelf pages first, then the leaf and the ink/scroll drops.
        for (ItemStack page : this.shelf) {
            this.spawnAtLocation(page.copy());
        }
        this.shelf.clear();
        this.spawnAtLocation(leafFor(source));
        // This drops one or two common inks, then a 30% chance of an uncommon ink and a 25% chance
        // of a random scroll. An empty roll drops nothing.
        this.spawnAtLocation(new ItemStack(ItemRegistry.INK_COMMON.get(), 1 + this.random.nextInt(2)));
        if (this.random.nextFloat() < 0.30F) {
            this.spawnAtLocation(new ItemStack(ItemRegistry.INK_UNCOMMON.get()));
        }
        if (this.random.nextFloat() < 0.25F) {
            ItemStack scroll = ACSpells.randomScroll(this.random);
            if (!scroll.isEmpty()) {
                this.spawnAtLocation(scroll);
            }
        }
    }

    private ItemStack leafFor(DamageSource source) {
        if (source.getEntity() instanceof Player player) {
            List<String> known = player.getData(ACAttachments.KNOWN_CHAPTERS);
            // Free chapters are never offered. Known chapters are matched by their id string. A
            // non-player killer, or a player who knows every chapter, gets a plain fragment.
            List<CodexChapter> missing = CodexChapters.all().stream()
                    .filter(c -> !CodexChapters.isFree(c))
                    .filter(c -> !known.contains(c.id().toString()))
                    .toList();
            if (!missing.isEmpty()) {
                return CodexFragmentItem.of(missing.get(this.random.nextInt(missing.size())));
            }
        }
        return new ItemStack(ACItems.CODEX_FRAGMENT.get());
    }

    // ---------------- Sound ----------------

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
    public int getAmbientSoundInterval() {
        return 160;
    }

    @Override
    protected float getSoundVolume() {
        return 0.6F;
    }

    @Override
    protected void playStepSound(@NotNull BlockPos pos, @NotNull BlockState state) {
        // Pages do not thud.
    }

    /**
     * EntityType.create may return null, so callers must check the result.
     */
    public static RedactorEntity create(Level level) {
        return ACEntities.REDACTOR.get().create(level);
    }

}
