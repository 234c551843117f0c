/*
 * Holds item stacks for one owner and tracks how many catches (uses) remain. Catch counts, held
 * count, deposit flash and assembly length live in synced entity data, so both sides read them
 * through the accessors. The tier constructor sets reach, slots, owner and catches and starts an
 * assembly window; interaction and damage are refused until it ends. `answersFor` checks owner,
 * level, distance and catches, and `deposit` stores copies and spends one catch. `interact` either
 * recharges a catch from a tier item or hands the stored items back, and player damage drops the
 * items and removes the entity.
 */
package dev.jonas.arcanecodex.entity;

import dev.jonas.arcanecodex.registry.ACEntities;
import dev.jonas.arcanecodex.ritual.TombRitual;
import dev.jonas.arcanecodex.util.Vfx;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;

/**
 * The Sarcophagus: spawned by the Tomb-Seal ritual with a tier's catches/reach/slots.
 * While it has catches it accepts its owner's deposits; an interaction without a tier
 * item in hand hands the stored items back. At 0 catches it is spent.
 */
public class SarcophagusEntity extends Entity implements RitualConstruct {
    /**
     * Synced counters read through the accessor methods below; `DATA_HELD` mirrors `stored.size()`
     * and is reset wherever `stored` changes.
     */
    private static final EntityDataAccessor<Integer> DATA_CATCHES = SynchedEntityData.defineId(SarcophagusEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_MAX_CATCHES = SynchedEntityData.defineId(SarcophagusEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_HELD = SynchedEntityData.defineId(SarcophagusEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_FLASH = SynchedEntityData.defineId(SarcophagusEntity.class, EntityDataSerializers.INT);
    /** Nonzero while the altar is assembling — interaction and breaking wait for it. */
    private static final EntityDataAccessor<Integer> DATA_ASSEMBLY = SynchedEntityData.defineId(SarcophagusEntity.class, EntityDataSerializers.INT);

    /**
     * `deposit` sets the flash to 20 and `tick` lowers it by one per tick, so `flash()` falls from
     * 1 to 0 over 20 ticks.
     */
    public static final int FLASH_TICKS = 20;
    /** Altar assembly length (~1.7s). */
    public static final int ASSEMBLY_TICKS = 34;
    public static final double ALTAR_LIFT = 1.15;

    /**
     * These defaults stay in effect for an entity made by the type constructor whose save data
     * lacks the Reach or Slots keys.
     */
    private double reach = 96.0;
    private int slots = 9;
    /**
     * Stays null when the tomb was built without an owner; `answersFor` then returns false for
     * every player.
     */
    private UUID ownerId;
    private String ownerName = "";
    /**
     * Copies of deposited stacks; the slot limit is only enforced in `deposit`.
     */
    private final List<ItemStack> stored = new ArrayList<>();

    public SarcophagusEntity(EntityType<? extends SarcophagusEntity> type, Level level) {
        super(type, level);
        // With no physics and no gravity the entity stays exactly where it was placed.
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    /**
     * Starts with full catches for the tier and an assembly window of `ASSEMBLY_TICKS`, so
     * `assembling()` is true until `tickCount` reaches 34.
     */
    public SarcophagusEntity(Level level, Vec3 at, TombRitual.Tier tier, LivingEntity owner) {
        this(ACEntities.SARCOPHAGUS.get(), level);
        this.setPos(at);
        this.reach = tier.reach();
        this.slots = tier.slots();
        if (owner != null) {
            this.ownerId = owner.getUUID();
            this.ownerName = owner.getName().getString();
        }
        this.entityData.set(DATA_CATCHES, tier.catches());
        this.entityData.set(DATA_MAX_CATCHES, tier.catches());
        this.entityData.set(DATA_ASSEMBLY, ASSEMBLY_TICKS);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // The defaults of 3 catches and no assembly apply until the tier constructor or saved data
        // overrides them.
        builder.define(DATA_CATCHES, 3);
        builder.define(DATA_MAX_CATCHES, 3);
        builder.define(DATA_HELD, 0);
        builder.define(DATA_FLASH, 0);
        builder.define(DATA_ASSEMBLY, 0);
    }

    // ---- state ----
    public int catchesLeft() { return this.entityData.get(DATA_CATCHES); }
    /**
     * Clamped to at least 1, so a stored zero still reads as one catch.
     */
    public int maxCatches() { return Math.max(1, this.entityData.get(DATA_MAX_CATCHES)); }
    public int held() { return this.entityData.get(DATA_HELD); }
    public boolean isSpent() { return catchesLeft() <= 0; }

    /** 0..1 — flash strength after a deposit. */
    public float flash(float partialTick) {
        int t = this.entityData.get(DATA_FLASH);
        // Counts down with sub-tick smoothing: t = 10 and partialTick 0.5 give 9.5 / 20 = 0.475.
        return t <= 0 ? 0f : Math.max(0f, (t - partialTick) / (float) FLASH_TICKS);
    }

    /** 0..1 assembly progress. */
    public float assembly(float partialTick) {
        int total = this.entityData.get(DATA_ASSEMBLY);
        // A total of 0 (the default, and always after loading) means the altar is fully built.
        if (total <= 0) return 1f;
        // Example: tickCount 17 with no partial tick gives 17 / 34 = 0.5.
        return Math.min(1f, (this.tickCount + partialTick) / (float) total);
    }

    public boolean assembling() {
        int total = this.entityData.get(DATA_ASSEMBLY);
        return total > 0 && this.tickCount < total;
    }

    public UUID ownerId() { return ownerId; }

    @Override
    public UUID ritualOwner() { return ownerId; }

    // ---- the waypoint contract ----
    /**
     * Can this seal answer for {@code player} right now? Only for its owner, in the same
     * level and within reach, while it still has catches.
     */
    public boolean answersFor(Player player) {
        // A spent or removed tomb never answers, whoever asks.
        if (isSpent() || isRemoved()) return false;
        if (ownerId == null || !ownerId.equals(player.getUUID())) return false;
        if (player.level() != this.level()) return false;
        // Reach `Double.MAX_VALUE` means unlimited; otherwise squared distances are compared, so
        // reach 96 allows up to 9216, i.e. 96 blocks.
        return reach >= Double.MAX_VALUE || player.position().distanceToSqr(this.position()) <= reach * reach;
    }

    // ---- deposit ----
    /** Accept the player's haul; overflow past the slot capacity is returned as leftovers. */
    public List<ItemStack> deposit(List<ItemStack> incoming) {
        // Non-empty stacks are copied in while slots remain, and the rest come back uncopied. With
        // 9 slots, 5 used and 6 incoming stacks, 4 are stored and 2 returned. One catch is spent
        // per call however many stacks were accepted, floored at 0.
        List<ItemStack> leftovers = new ArrayList<>();
        for (ItemStack stack : incoming) {
            if (stack.isEmpty()) continue;
            if (stored.size() < slots) {
                stored.add(stack.copy());
            } else {
                leftovers.add(stack);
            }
        }
        this.entityData.set(DATA_HELD, stored.size());
        this.entityData.set(DATA_CATCHES, Math.max(0, catchesLeft() - 1));
        this.entityData.set(DATA_FLASH, FLASH_TICKS);

        level().playSound(null, this.blockPosition(), SoundEvents.RESPAWN_ANCHOR_SET_SPAWN, SoundSource.BLOCKS, 1.0F, 0.6F);
        Vfx.implode(level(), this.position(), 2.4, 26, Vfx.sparkle(Vfx.Colors.ENDER, 1.0F, 22), 0.24);
        return leftovers;
    }

    @Override
    public @NotNull InteractionResult interact(@NotNull Player player, @NotNull InteractionHand hand) {
        // The client only reports success; all state changes happen on the server.
        if (level().isClientSide) return InteractionResult.SUCCESS;
        // During assembly the click is swallowed and nothing changes.
        if (assembling()) return InteractionResult.CONSUME;

        ItemStack held = player.getItemInHand(hand);
        // A tier item in hand recharges one catch.
        if (TombRitual.TIERS.containsKey(held.getItem())) {
            int max = maxCatches();
            // When catches are already full, no item is taken.
            if (catchesLeft() >= max) return InteractionResult.CONSUME;
            // Creative players keep the tier item.
            if (!player.getAbilities().instabuild) held.shrink(1);
            this.entityData.set(DATA_CATCHES, Math.min(max, catchesLeft() + 1));
            level().playSound(null, this.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS, 1.0F, 1.2F);
            Vfx.sphere(level(), this.position(), 0.9, 16, Vfx.glow(Vfx.Colors.ENDER.core(), 0.9F, 18), 0.06);
            return InteractionResult.CONSUME;
        }
        // Otherwise: give the stored haul back.
        if (stored.isEmpty()) {
            player.displayClientMessage(Component.translatable("message.arcanecodex.tomb.empty", catchesLeft(), max()), true);
            return InteractionResult.CONSUME;
        }
        for (ItemStack stack : stored) {
            // Each stored stack goes to the player's inventory before the list is cleared, then
            // the held count is zeroed.
            player.getInventory().placeItemBackInInventory(stack);
        }
        int count = stored.size();
        stored.clear();
        this.entityData.set(DATA_HELD, 0);
        level().playSound(null, this.blockPosition(), SoundEvents.ENDER_CHEST_OPEN, SoundSource.BLOCKS, 1.0F, 1.1F);
        Vfx.puff(level(), this.position(), Vfx.sparkle(Vfx.Colors.ENDER, 1.0F, 20), 12, 0.5, 0.05);
        player.displayClientMessage(Component.translatable("message.arcanecodex.tomb.returned", count), true);
        return InteractionResult.CONSUME;
    }

    private int max() { return maxCatches(); }

    @Override
    public void tick() {
        super.tick();
        // Lowers the flash by one per tick until it reaches 0.
        int flash = this.entityData.get(DATA_FLASH);
        if (flash > 0) this.entityData.set(DATA_FLASH, flash - 1);
    }

    @Override
    public boolean isPickable() { return true; }

    /** Only damage caused by a player breaks the tomb, dropping whatever it stores. */
    @Override
    public boolean hurt(@NotNull DamageSource source, float amount) {
        // No break on the client, after removal or during assembly.
        if (level().isClientSide || isRemoved() || assembling()) return false;
        // Only damage whose causing entity is a player counts. Stored items are dropped at the
        // tomb, and its remaining catches are lost with it.
        if (!(source.getEntity() instanceof Player)) return false;
        for (ItemStack stack : stored) this.spawnAtLocation(stack);
        stored.clear();
        level().playSound(null, this.blockPosition(), SoundEvents.STONE_BREAK, SoundSource.BLOCKS, 1.0F, 0.7F);
        Vfx.puff(level(), this.position(), Vfx.ash(Vfx.Colors.ENDER.deep(), 1.4F, 26), 14, 0.5, 0.05);
        this.discard();
        return true;
    }

    @Override protected void readAdditionalSaveData(@NotNull CompoundTag tag) {
        // Missing keys keep the current values; MaxCatches and Slots are clamped to at least 1,
        // while Reach is taken as stored.
        if (tag.contains("Catches")) this.entityData.set(DATA_CATCHES, tag.getInt("Catches"));
        if (tag.contains("MaxCatches")) this.entityData.set(DATA_MAX_CATCHES, Math.max(1, tag.getInt("MaxCatches")));
        this.reach = tag.contains("Reach") ? tag.getDouble("Reach") : this.reach;
        this.slots = tag.contains("Slots") ? Math.max(1, tag.getInt("Slots")) : this.slots;
        this.ownerName = tag.getString("OwnerName");
        if (tag.hasUUID("Owner")) this.ownerId = tag.getUUID("Owner");
        // Clearing the assembly keeps a reloaded tomb from replaying its build, since `tickCount`
        // starts over.
        this.entityData.set(DATA_ASSEMBLY, 0); // a loaded tomb is a built tomb
        stored.clear();
        ListTag list = tag.getList("Stored", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            // Entries that fail to parse are skipped, and the held count is then recomputed from
            // what loaded.
            ItemStack.parse(this.registryAccess(), list.getCompound(i)).ifPresent(stored::add);
        }
        this.entityData.set(DATA_HELD, stored.size());
    }

    @Override protected void addAdditionalSaveData(@NotNull CompoundTag tag) {
        tag.putInt("Catches", catchesLeft());
        // Writes the clamped maximum, so a saved MaxCatches is never below 1.
        tag.putInt("MaxCatches", maxCatches());
        tag.putDouble("Reach", this.reach);
        tag.putInt("Slots", this.slots);
        tag.putString("OwnerName", ownerName);
        if (ownerId != null) tag.putUUID("Owner", ownerId);
        ListTag list = new ListTag();
        for (ItemStack stack : stored) {
            // Empty stacks are left out of the saved list.
            if (!stack.isEmpty()) list.add(stack.save(this.registryAccess()));
        }
        tag.put("Stored", list);
    }

    @Override public boolean shouldBeSaved() { return true; }
    @Override public boolean fireImmune() { return true; }
}
