package dev.jonas.arcanecodex.coven;

import dev.jonas.arcanecodex.block.SummoningBasinBlockEntity;
import dev.jonas.arcanecodex.entity.BloodFlowEntity;
import dev.jonas.arcanecodex.entity.BloodbinderEntity;
import dev.jonas.arcanecodex.entity.CultistEntity;
import dev.jonas.arcanecodex.entity.PrisonerEntity;
import dev.jonas.arcanecodex.entity.TitheEntity;
import dev.jonas.arcanecodex.loot.CovenMapModifier;
import dev.jonas.arcanecodex.registry.ACBlocks;
import dev.jonas.arcanecodex.registry.ACEffects;
import dev.jonas.arcanecodex.util.Vfx;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingHealEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Game events that keep the coven rules:
 *
 * <ul>
 *   <li>chests near a coven that is not cleansed cannot be opened or broken;
 *   <li>damage to a blood-bound cultist is partly carried by its Bloodbinder;
 *   <li>a player under blood debt cannot heal, and the healing goes to the nearest Tithe;
 *   <li>cultist deaths are paid into the coven's ledger.</li>
 * </ul>
 */
@EventBusSubscriber(modid = "arcanecodex")
public final class CovenEvents {

    /** Distance from the altar within which a death counts as given at the altar. */
    private static final double ALTAR_RADIUS = 12.0;

    /**
     * Key in the player's persistent data counting consecutive ticks on a dry trench. It is
     * removed whenever the streak breaks or the debt lifts.
     */
    private static final String DEBT_KEY = "arcanecodex_debt_dry";

    /**
     * Holds only static event handlers. The constructor throws, so the class is never
     * instantiated, even by reflection.
     */
    private CovenEvents() { throw new AssertionError("no instances"); }

    // --- Sealed chests ---

    /** Chests near a coven stay shut until the coven is cleansed. */
    @SubscribeEvent
    public static void onOpenSealedChest(PlayerInteractEvent.RightClickBlock event) {
        // Only the server decides. On a client-side level the handler returns without cancelling.
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        // Non-chest blocks, and chests with no coven in range, pass through untouched.
        if (!sealedUntilTheTithe(level, event.getPos())) return;

        event.setCanceled(true);
        // Cancelling stops the interaction. FAIL is the result reported for the cancelled click,
        // and the message shows in the action bar.
        event.setCancellationResult(InteractionResult.FAIL);
        event.getEntity().displayClientMessage(
                Component.translatable("message.arcanecodex.coven.chest_sealed"), true);
        // With a null player the sound reaches every nearby player, including the one who clicked.
        level.playSound(null, event.getPos(), SoundEvents.CHEST_LOCKED, SoundSource.BLOCKS, 1.0f, 0.7f);
    }

    @SubscribeEvent
    public static void onBreakSealedChest(BlockEvent.BreakEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (sealedUntilTheTithe(level, event.getPos())) event.setCanceled(true);
    }

    private static boolean sealedUntilTheTithe(ServerLevel level, BlockPos pos) {
        if (!(level.getBlockEntity(pos) instanceof ChestBlockEntity)) return false;

        // Checks 24 blocks horizontally and 6 vertically. A chest 20 blocks east and 5 up from the
        // altar is sealed; one 25 blocks east is not. Only the coven that near() returns first is
        // checked.
        var coven = CovenLedger.of(level).near(pos, 24, 6);
        return coven != null && coven.state() != CovenLedger.State.CLEANSED;
    }

    // --- Deaths ---

    /** Books the deaths of prisoners, cultists and the Tithe with their coven. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDeath(LivingDeathEvent event) {
        // Runs after the other listeners and, by default, is not called when one of them cancelled
        // the death, so only deaths that go through are booked.
        if (!(event.getEntity().level() instanceof ServerLevel level)) return;

        // This branch must stay ahead of the cultist branch and return, so a prisoner's death is
        // booked only as a prisoner.
        if (event.getEntity() instanceof PrisonerEntity prisoner) {
            var at = prisoner.anchor();
            var coven = at == null ? null : CovenLedger.of(level).get(at);
            // freePrisoner is false when the coven no longer held this prisoner, so blood flows
            // only once per prisoner, and always as unwilling.
            if (coven != null && coven.freePrisoner(prisoner.getUUID())) {
                SummoningBasinBlockEntity.bleed(level, chest(prisoner), at, false);
            }
            return;
        }

        if (event.getEntity() instanceof CultistEntity cultist) {
            var at = cultist.anchor();
            var coven = at == null ? null : CovenLedger.of(level).get(at);
            if (coven == null) return;

            // A blow from another cultist counts as willing. So does a death near the altar
            // once the coven has been called.
            boolean willing = cultist.gaveItself()
                    || diedAtAltar(coven, cultist)
                    || event.getSource().getEntity() instanceof CultistEntity;

            // When the basin takes the death itself, no separate blood flow is launched.
            boolean toDoor = level.getBlockEntity(at) instanceof SummoningBasinBlockEntity basin
                    && basin.memberFell(level, cultist, willing);
            // pay unbinds the cultist even when it returns false. The flow is launched only when
            // the blood was counted and the basin did not take the death.
            if (coven.pay(cultist.getUUID(), willing) && !toDoor) {
                SummoningBasinBlockEntity.bleed(level, chest(cultist), at, willing);
            }
            return;
        }

        if (event.getEntity() instanceof TitheEntity tithe) {
            var at = tithe.altar();
            var coven = at == null ? null : CovenLedger.of(level).get(at);
            // Only a death while in BOSS cleanses the coven; a Tithe dying in any other state
            // leaves it as it is.
            if (coven != null && coven.state() == CovenLedger.State.BOSS
                    && tithe.getUUID().equals(coven.boss())) {
                coven.setBoss(null);
                coven.setState(CovenLedger.State.CLEANSED);
                forgetOnMaps(level, at);
            }
        }
    }

    /**
     * Marks the structure around the altar as cleansed and fills up its references, so that
     * it can no longer be referenced by new maps.
     */
    private static void forgetOnMaps(ServerLevel level, BlockPos at) {
        var structure = level.structureManager().getStructureWithPieceAt(at, CovenMapModifier.MAP_TARGETS);
        // No structure piece covers the altar, so nothing is marked.
        if (!structure.isValid()) return;

        CovenLedger.of(level).markCleansed(structure.getChunkPos());
        while (structure.canBeReferenced()) structure.addReference();
        // Marks the chunk holding the structure start as unsaved, so the raised reference count is
        // written to disk.
        level.getChunk(structure.getChunkPos().x, structure.getChunkPos().z).setUnsaved(true);
    }

    private static boolean diedAtAltar(CovenLedger.Coven coven, CultistEntity cultist) {
        // True from CALLED onward, meaning SUMMONING, BOSS and CLEANSED too. The distance is
        // measured from the bottom centre of the altar block and must be strictly under 12.
        return coven.state().ordinal() >= CovenLedger.State.CALLED.ordinal()
                && cultist.position().closerThan(Vec3.atBottomCenterOf(coven.altar()), ALTAR_RADIUS);
    }

    private static Vec3 chest(Entity entity) {
        // Point at 55% of the bounding-box height; for an entity 2.0 tall it is 1.1 above the
        // feet.
        return entity.position().add(0, entity.getBbHeight() * 0.55, 0);
    }

    // --- Blood tether ---

    /**
     * Shifts a share of the damage dealt to a bound cultist onto its Bloodbinder. The tether is
     * dropped when the binder is gone, dead or out of reach.
     */
    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof CultistEntity ward) || ward.boundBy() == null) return;
        if (!(ward.level() instanceof ServerLevel level) || event.getAmount() <= 0) return;
        // A martyr, and damage that bypasses invulnerability, land in full on the ward and leave
        // the tether in place.
        if (ward.isMartyr() || event.getSource().is(DamageTypeTags.BYPASSES_INVULNERABILITY)) return;

        // Looks up the binder by UUID among this level's loaded entities. A binder that is missing
        // here ends the tether.
        var bound = level.getEntity(ward.boundBy());
        if (!(bound instanceof BloodbinderEntity binder) || !binder.isAlive()
                || binder.distanceTo(ward) > BloodbinderEntity.tetherReach()) {
            ward.setBoundBy(null);
            return;
        }

        // If share() gave 0.25, a 10-point hit would leave 7.5 on the ward and put 2.5 on the
        // binder as magic damage.
        float mine = event.getAmount() * BloodbinderEntity.share();
        event.setAmount(event.getAmount() - mine);
        binder.hurt(binder.damageSources().magic(), mine);
        binder.showCarriedWound(level, ward);
    }

    // --- Blood debt ---

    /** A debtor cannot heal; twice the amount goes to the nearest Tithe within 64 blocks instead. */
    @SubscribeEvent
    public static void onHeal(LivingHealEvent event) {
        LivingEntity debtor = event.getEntity();
        if (!(debtor.level() instanceof ServerLevel level) || event.getAmount() <= 0) return;
        if (!debtor.hasEffect(ACEffects.BLOOD_DEBT)) return;

        // The heal is dropped even when no Tithe is in range.
        event.setCanceled(true);

        TitheEntity tithe = null;
        // The box grows 64 in every direction, so a Tithe in a corner can be up to about 110
        // blocks away. The closest one by squared distance wins. A 3-point heal gives that Tithe
        // 6.
        for (TitheEntity candidate : level.getEntitiesOfClass(TitheEntity.class, debtor.getBoundingBox().inflate(64))) {
            if (tithe == null || candidate.distanceToSqr(debtor) < tithe.distanceToSqr(debtor)) tithe = candidate;
        }
        if (tithe != null) {
            tithe.heal(event.getAmount() * 2);
            BloodFlowEntity.launch(level, List.of(chest(debtor), chest(tithe)),
                    Vfx.Colors.BLOOD.body(), 1.40, 0, null);
        }
    }

    /** Standing on a dry trench for 60 ticks in a row lifts the blood debt. */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        if (player.level().isClientSide || !player.hasEffect(ACEffects.BLOOD_DEBT)) return;

        var data = player.getPersistentData();
        // Any tick off a dry trench resets the streak to zero.
        if (!standsOnDryTrench(player)) {
            data.remove(DEBT_KEY);
            return;
        }

        // A missing key reads as 0, so the first tick on the trench counts as 1.
        int dry = data.getInt(DEBT_KEY) + 1;
        data.putInt(DEBT_KEY, dry);

        // Ash puffs at ticks 10, 20, … 60 of the streak.
        if (dry % 10 == 0 && player.level() instanceof ServerLevel level) {
            Vfx.puff(level, player.position().add(0, 0.2, 0),
                    Vfx.ash(2759192, 0.8f, 25), 4, 0.3, 0.02);
        }
        // 60 consecutive ticks is three seconds at 20 ticks per second.
        if (dry >= 60) {
            player.removeEffect(ACEffects.BLOOD_DEBT);
            data.remove(DEBT_KEY);
            player.level().playSound(null, player.blockPosition(), SoundEvents.FIRE_EXTINGUISH, SoundSource.PLAYERS, 1.0f, 1.2f);
        }
    }

    /** Checks both the block at the entity's feet and the block below it. */
    private static boolean standsOnDryTrench(Entity entity) {
        BlockState body = entity.level().getBlockState(entity.blockPosition());
        BlockState floor = entity.level().getBlockState(entity.blockPosition().below());
        // Either block counts on its own. A wet trench counts only if the other block is a dry
        // trench.
        return (body.is(ACBlocks.COVEN_TRENCH.get()) && !TrenchNetwork.isWet(body))
                || (floor.is(ACBlocks.COVEN_TRENCH.get()) && !TrenchNetwork.isWet(floor));
    }

    // --- Removal ---

    /** A cultist removed for good, other than by unloading or changing dimension, is paid into its coven as willing. */
    @SubscribeEvent
    public static void onLeave(EntityLeaveLevelEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        var entity = event.getEntity();
        var reason = entity.getRemovalReason();
        // A null reason means the entity was not removed. Unloads and dimension changes are
        // skipped, so a cultist leaving with its chunk or through a portal stays sworn.
        if (reason == null || reason == Entity.RemovalReason.UNLOADED_TO_CHUNK
                || reason == Entity.RemovalReason.UNLOADED_WITH_PLAYER
                || reason == Entity.RemovalReason.CHANGED_DIMENSION) return;

        if (entity instanceof CultistEntity cultist && cultist.anchor() != null) {
            var coven = CovenLedger.of(level).get(cultist.anchor());
            // A cultist already paid in onDeath is no longer sworn, so pay returns false here and
            // its blood is not counted twice.
            if (coven != null && coven.pay(cultist.getUUID(), true)) {
                SummoningBasinBlockEntity.bleed(level, chest(cultist), cultist.anchor(), true);
            }
        } else if (entity instanceof TitheEntity tithe && tithe.altar() != null
                && reason == Entity.RemovalReason.DISCARDED) {
            // Discarded rather than killed: the coven falls back to summoning.
            var coven = CovenLedger.of(level).get(tithe.altar());
            // Only the Tithe recorded as boss resets the coven; any other discarded Tithe changes
            // nothing.
            if (coven != null && coven.state() == CovenLedger.State.BOSS
                    && tithe.getUUID().equals(coven.boss())) {
                coven.setBoss(null);
                coven.setState(CovenLedger.State.SUMMONING);
            }
        }
    }

    // --- Joining ---

    /** An anchored cultist of a ledgered kind that its coven does not hold as sworn is kept out of the level. */
    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        // This also runs when entities load from disk, so a cultist whose coven no longer holds it
        // as sworn is dropped on reload.
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (!(event.getEntity() instanceof CultistEntity cultist)) return;
        if (cultist.anchor() == null) return;
        // Kinds outside the ledger (prisoners, thralls and the beasts) are not sworn members.
        if (!cultist.kind().ledgered()) return;

        var coven = CovenLedger.of(level).get(cultist.anchor());
        // With no coven at the anchor, the cultist is let in.
        if (coven != null && !coven.isSworn(cultist.getUUID())) event.setCanceled(true);
    }
}
