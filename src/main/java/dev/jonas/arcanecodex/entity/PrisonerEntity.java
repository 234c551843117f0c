package dev.jonas.arcanecodex.entity;

import dev.jonas.arcanecodex.block.coven.CovenDecor;
import dev.jonas.arcanecodex.coven.CovenLedger;
import dev.jonas.arcanecodex.coven.CovenPose;
import dev.jonas.arcanecodex.coven.CultistKind;
import dev.jonas.arcanecodex.registry.ACBlocks;
import dev.jonas.arcanecodex.registry.ACSounds;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A captive held by a coven ({@link CultistKind#PRISONER}). It never fights; while bound it waits, follows a
 * leading cultist when it has one, and pleads when a player is near. Interacting with it frees it: the nearby
 * cage opens, the coven ledger is updated, experience is dropped, and it walks away before vanishing.
 */
public class PrisonerEntity extends CultistEntity {
    /** Whether she has been freed. */
    private boolean freed;
    /** Counts down to vanishing once freed. */
    private int escapeTicks = -1;
    /** The cultist she is following, or null when she has none. */
    @Nullable
    private UUID leader;

    /** Sets the cultist she follows, or clears it. */
    public void setLeader(@Nullable java.util.UUID leader) {
        this.leader = leader;
    }

    public PrisonerEntity(EntityType<? extends PrisonerEntity> type, Level level) {
        super(type, level);
        // No experience on death. The only experience comes from the 15-point orb in free().
        this.xpReward = 0;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return CultistEntity.createAttributes()
                .add(Attributes.MAX_HEALTH, 20.0D)
                .add(Attributes.ATTACK_DAMAGE, 1.0D)
                .add(Attributes.ARMOR, 0.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.33D);
    }

    @Override
    protected void registerGoals() {
        // There are no attack or target goals, which is what keeps her from fighting.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(3, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.goalSelector.addGoal(4, new RandomLookAroundGoal(this));
    }

    @Override
    public CultistKind kind() {
        return CultistKind.PRISONER;
    }

    @Override
    protected boolean devout() {
        return false;
    }

    public boolean isFreed() {
        return freed;
    }

    @Override
    public void tick() {
        super.tick();
        // All following, pleading and vanishing logic runs on the server only.
        if (!(this.level() instanceof ServerLevel server)) return;
        if (!freed) {
            // Following a live, calm leader nearby: keep close behind in the led pose.
            Entity lead = (this.leader != null) ? server.getEntity(this.leader) : null;
            // A leader counts only while loaded, alive, without a target and within 20 blocks.
            // Failing any of these drops the leader below.
            if (lead instanceof CultistEntity escort && escort.isAlive() && escort.getTarget() == null
                    && escort.distanceTo(this) < 20.0F) {
                // She paths toward the leader beyond 2.2 blocks and stands still inside that
                // distance, so she does not crowd the escort.
                if (this.distanceTo(escort) > 2.2F) this.getNavigation().moveTo(escort, 0.9D);
                else this.getNavigation().stop();
                if (this.tickCount % 10 == 0) this.setCovenPose(dev.jonas.arcanecodex.coven.CovenPose.LED, 0, 20);
            } else {
                // No valid leader: stand bound and plead now and then when a player is near.
                this.leader = null;
                this.getNavigation().stop();
                if (this.tickCount % 20 == 0) this.setCovenPose(dev.jonas.arcanecodex.coven.CovenPose.BOUND, 0, 40);
                Player near = server.getNearestPlayer(this, 6.0D);
                // She pleads at most once every 100 ticks, half the time, and only with a player
                // within 6 blocks.
                if (near != null && this.tickCount % 100 == 0 && this.random.nextInt(2) == 0) {
                    this.playSound(ACSounds.PRISONER_PLEA.get(), 1.0F, 1.0F);
                }
            }
            return;
        }
        // Freed: once the countdown runs out she vanishes in a puff.
        if (this.escapeTicks > 0 && --this.escapeTicks == 0) {
            server.sendParticles(net.minecraft.core.particles.ParticleTypes.POOF,
                    this.getX(), this.getY() + 0.8, this.getZ(), 12, 0.3, 0.5, 0.3, 0.02);
            this.discard();
        }
    }

    @Override
    @NotNull
    protected InteractionResult mobInteract(@NotNull Player player, @NotNull InteractionHand hand) {
        if (freed) {
            return super.mobInteract(player, hand);
        }
        // Clients report success without changing state; freeing happens on the server.
        if (this.level() instanceof ServerLevel server) free(server, player);
        return InteractionResult.sidedSuccess(this.level().isClientSide);
    }

    /** Frees her: opens a nearby cage, updates the coven ledger, drops experience and walks her out through the
     *  cage's door, or away from the player when no cage is found (in which case she also drops a reward). */
    public void free(net.minecraft.server.level.ServerLevel server, Player player) {
        // This guard keeps a second call from repeating the ledger update, the experience and the
        // reward.
        if (freed) return;
        this.freed = true;
        this.clearCovenPose();
        // Open the first cage found around her.
        BlockPos door = null;
        // The scan covers a 5x4x5 box (100 positions), and the first cage in iteration order wins.
        for (BlockPos p : BlockPos.betweenClosed(this.blockPosition().offset(-2, -1, -2), this.blockPosition().offset(2, 2, 2))) {
            if (server.getBlockState(p).is(ACBlocks.COVEN_CAGE.get())) {
                // immutable() is needed because betweenClosed reuses one mutable position.
                dev.jonas.arcanecodex.block.coven.CovenDecor.Cage.setOpen(server, p.immutable(), true);
                door = p.offset(0, -1, -2); // the spot to walk to in front of the cage
                break;
            }
        }
        this.playSound(ACSounds.CAGE_RATTLE.get(), 1.2F, 1.0F);
        this.playSound(ACSounds.PRISONER_FREED.get(), 1.0F, 1.0F);
        // The ledger changes only when she has an anchor and that coven is still recorded.
        if (this.anchor() != null) {
            CovenLedger.Coven coven = CovenLedger.of(server).get(this.anchor());
            if (coven != null) coven.freePrisoner(this.getUUID());
        }
        server.addFreshEntity(new ExperienceOrb(server, this.getX(), this.getY() + 0.5D, this.getZ(), 15));
        if (door == null) {
            // No cage found: reward the player directly.
            this.spawnAtLocation(new ItemStack(Items.EMERALD, 2 + this.random.nextInt(3)));
            if (this.random.nextInt(3) == 0) this.spawnAtLocation(new ItemStack(Items.GOLDEN_APPLE));
        }
        // Walk her toward the opened door, or away from the player if there is none.
        net.minecraft.world.phys.Vec3 away = (door != null)
                ? Vec3.atBottomCenterOf(door)
                : net.minecraft.world.entity.ai.util.DefaultRandomPos.getPosAway(this, 16, 7, player.position());
        if (away != null) this.getNavigation().moveTo(away.x, away.y, away.z, 1.3D);
        // She vanishes 100 ticks after being freed, whether or not she reached her destination.
        this.escapeTicks = 100;
    }

    @Override
    public boolean removeWhenFarAway(double distance) {
        return false; // a captive never simply despawns
    }

    @Nullable
    @Override
    protected SoundEvent getAmbientSound() {
        return null; // her plea is played from tick(), not as ambient noise
    }

    @Override
    protected SoundEvent getHurtSound(@NotNull DamageSource source) {
        return SoundEvents.VILLAGER_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.VILLAGER_DEATH;
    }

    @Override
    public void addAdditionalSaveData(@NotNull CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Only the flag is saved, not the countdown, so a freed prisoner does not resume her walk
        // after a reload.
        tag.putBoolean("Freed", freed);
    }

    @Override
    public void readAdditionalSaveData(@NotNull CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        freed = tag.getBoolean("Freed");
        if (freed) this.escapeTicks = 1; // she vanishes on the next tick
    }
}
