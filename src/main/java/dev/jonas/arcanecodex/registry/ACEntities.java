/*
 * Registers the mod's entity types under the "arcanecodex" namespace through one deferred
 * register, so each type is built only when ENTITIES is attached to the mod event bus and the
 * entity-type registry event runs. Each public field pairs a registry name with a supplier that
 * hands an entity constructor to EntityType.Builder and sets hitbox size, client tracking range,
 * update interval and flags. The returned holder resolves to the built type only after that event,
 * which is why ACItems' spawn eggs keep holders rather than types. Types fall into MISC ones
 * (projectiles, beams, circles, zones, props) and MONSTER ones (mobs), and only the latter count
 * toward the hostile mob cap.
 */
package dev.jonas.arcanecodex.registry;

import dev.jonas.arcanecodex.entity.AfterimageEntity;
import dev.jonas.arcanecodex.entity.BeamVisualEntity;
import dev.jonas.arcanecodex.entity.BlockShardEntity;
import dev.jonas.arcanecodex.entity.BloodFlowEntity;
import dev.jonas.arcanecodex.entity.BloodHoundEntity;
import dev.jonas.arcanecodex.entity.BloodMageEntity;
import dev.jonas.arcanecodex.entity.BloodWraithEntity;
import dev.jonas.arcanecodex.entity.BloodbinderEntity;
import dev.jonas.arcanecodex.entity.BoneSentinelEntity;
import dev.jonas.arcanecodex.entity.CastCircleEntity;
import dev.jonas.arcanecodex.entity.CinderZoneEntity;
import dev.jonas.arcanecodex.entity.ConcordanceEntity;
import dev.jonas.arcanecodex.entity.CultistEntity;
import dev.jonas.arcanecodex.entity.FireDiscProjectile;
import dev.jonas.arcanecodex.entity.FleshAbominationEntity;
import dev.jonas.arcanecodex.entity.ForceDomeCrystalEntity;
import dev.jonas.arcanecodex.entity.ForceDomeEntity;
import dev.jonas.arcanecodex.entity.ForceOrbProjectile;
import dev.jonas.arcanecodex.entity.GlacierPillarEntity;
import dev.jonas.arcanecodex.entity.GlacierWallEntity;
import dev.jonas.arcanecodex.entity.HighPriestEntity;
import dev.jonas.arcanecodex.entity.IceShardProjectile;
import dev.jonas.arcanecodex.entity.MagicCircleEntity;
import dev.jonas.arcanecodex.entity.MagicMissileProjectile;
import dev.jonas.arcanecodex.entity.OfferingEntity;
import dev.jonas.arcanecodex.entity.PageProjectile;
import dev.jonas.arcanecodex.entity.PrisonerEntity;
import dev.jonas.arcanecodex.entity.RedactorEntity;
import dev.jonas.arcanecodex.entity.RiftEntity;
import dev.jonas.arcanecodex.entity.RitualControllerEntity;
import dev.jonas.arcanecodex.entity.SanctumEntity;
import dev.jonas.arcanecodex.entity.SarcophagusEntity;
import dev.jonas.arcanecodex.entity.SmiteBeamEntity;
import dev.jonas.arcanecodex.entity.StormDiscProjectile;
import dev.jonas.arcanecodex.entity.SunSentinelEntity;
import dev.jonas.arcanecodex.entity.ThrallEntity;
import dev.jonas.arcanecodex.entity.TitheEntity;
import dev.jonas.arcanecodex.entity.WardShieldEntity;
import dev.jonas.arcanecodex.entity.WellspringEntity;
import dev.jonas.arcanecodex.entity.ZealotEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * All entity types.
 */
public class ACEntities {
    /**
     * Each name passed to register below becomes the id arcanecodex:<name>, for example
     * arcanecodex:magic_missile. Nothing in this register exists until it is attached to the mod
     * event bus, and get() on any holder fails before registration has run.
     */
    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(Registries.ENTITY_TYPE, "arcanecodex");

    /**
     * A 0.3 by 0.3 block box synced every tick (updateInterval 1) so its flight looks smooth on
     * clients. The tracking range is in chunks, so 64 means 64 × 16 = 1024 blocks, though the
     * server's view distance caps it. Without noSummon, /summon can create it.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<MagicMissileProjectile>> MAGIC_MISSILE =
            ENTITIES.register("magic_missile", () -> EntityType.Builder
                    .<MagicMissileProjectile>of(MagicMissileProjectile::new, MobCategory.MISC)
                    .sized(0.3f, 0.3f)
                    .clientTrackingRange(64)
                    .updateInterval(1)
                    .build("magic_missile"));

    /**
     * 1.4 wide by 2.6 tall, sent to clients every 2 ticks, which is 10 times a second. noSummon
     * keeps it out of /summon, and fireImmune stops fire and lava from hurting it.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<RiftEntity>> RIFT =
            ENTITIES.register("rift", () -> EntityType.Builder
                    .<RiftEntity>of(RiftEntity::new, MobCategory.MISC)
                    .sized(1.4f, 2.6f)
                    .clientTrackingRange(96)
                    .updateInterval(2)
                    .noSummon()
                    .fireImmune()
                    .build("rift"));

    /**
     * A 0.2 block box that only enters the world when code spawns it, since noSummon blocks
     * /summon.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<RitualControllerEntity>> RITUAL_CONTROLLER =
            ENTITIES.register("ritual_controller", () -> EntityType.Builder
                    .<RitualControllerEntity>of(RitualControllerEntity::new, MobCategory.MISC)
                    .sized(0.2f, 0.2f)
                    .clientTrackingRange(64)
                    .updateInterval(1)
                    .noSummon()
                    .build("ritual_controller"));

    /**
     * Registered as "beam" although its class is BeamVisualEntity. build() always receives the
     * same string as register() here, because build() uses it for a data-fixer lookup, so keep the
     * two equal when renaming.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<BeamVisualEntity>> BEAM =
            ENTITIES.register("beam", () -> EntityType.Builder
                    .<BeamVisualEntity>of(BeamVisualEntity::new, MobCategory.MISC)
                    .sized(0.1f, 0.1f)
                    .clientTrackingRange(64)
                    .updateInterval(1)
                    .noSummon()
                    .build("beam"));

    /**
     * A 1.2 block cube, larger than the other per-tick projectiles, synced every tick and
     * summonable.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<FireDiscProjectile>> FIRE_DISC =
            ENTITIES.register("fire_disc", () -> EntityType.Builder
                    .<FireDiscProjectile>of(FireDiscProjectile::new, MobCategory.MISC)
                    .sized(1.2f, 1.2f)
                    .clientTrackingRange(64)
                    .updateInterval(1)
                    .build("fire_disc"));

    /**
     * A flat box, 2.0 wide and 0.6 tall, synced every 4 ticks (5 times a second).
     */
    public static final DeferredHolder<EntityType<?>, EntityType<CinderZoneEntity>> CINDER_ZONE =
            ENTITIES.register("cinder_zone", () -> EntityType.Builder
                    .<CinderZoneEntity>of(CinderZoneEntity::new, MobCategory.MISC)
                    .sized(2.0f, 0.6f)
                    .clientTrackingRange(64)
                    .updateInterval(4)
                    .noSummon()
                    .build("cinder_zone"));

    /**
     * A thin disc shape, 1.6 wide and only 0.5 tall, synced every tick.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<StormDiscProjectile>> STORM_DISC =
            ENTITIES.register("storm_disc", () -> EntityType.Builder
                    .<StormDiscProjectile>of(StormDiscProjectile::new, MobCategory.MISC)
                    .sized(1.6f, 0.5f)
                    .clientTrackingRange(64)
                    .updateInterval(1)
                    .build("storm_disc"));

    /**
     * A 0.1 box with a 96-chunk range, so clients keep it in view well past the projectiles' 64.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<MagicCircleEntity>> MAGIC_CIRCLE =
            ENTITIES.register("magic_circle", () -> EntityType.Builder
                    .<MagicCircleEntity>of(MagicCircleEntity::new, MobCategory.MISC)
                    .sized(0.1f, 0.1f)
                    .clientTrackingRange(96)
                    .updateInterval(1)
                    .noSummon()
                    .build("magic_circle"));

    /**
     * Same size, range and interval as the magic circle above; the two differ only in class and
     * id.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<CastCircleEntity>> CAST_CIRCLE =
            ENTITIES.register("cast_circle", () -> EntityType.Builder
                    .<CastCircleEntity>of(CastCircleEntity::new, MobCategory.MISC)
                    .sized(0.1f, 0.1f)
                    .clientTrackingRange(96)
                    .updateInterval(1)
                    .noSummon()
                    .build("cast_circle"));

    /**
     * updateInterval 20 sends its position once a second (20 ticks), so clients receive
     * corrections at most that often.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<BlockShardEntity>> BLOCK_SHARD =
            ENTITIES.register("block_shard", () -> EntityType.Builder
                    .<BlockShardEntity>of(BlockShardEntity::new, MobCategory.MISC)
                    .sized(0.1f, 0.1f)
                    .clientTrackingRange(64)
                    .updateInterval(20)
                    .noSummon()
                    .build("block_shard"));

    /**
     * Tracked to 128 chunks but synced only once a second (every 20 ticks).
     */
    public static final DeferredHolder<EntityType<?>, EntityType<SmiteBeamEntity>> SMITE_BEAM =
            ENTITIES.register("smite_beam", () -> EntityType.Builder
                    .<SmiteBeamEntity>of(SmiteBeamEntity::new, MobCategory.MISC)
                    .sized(0.1f, 0.1f)
                    .clientTrackingRange(128)
                    .updateInterval(20)
                    .noSummon()
                    .build("smite_beam"));

    /**
     * With a 32-chunk range and 40-tick interval, shared only with the glacier pillar, it has the
     * shortest reach and slowest sync here: one packet every 2 seconds.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<GlacierWallEntity>> GLACIER_WALL =
            ENTITIES.register("glacier_wall", () -> EntityType.Builder
                    .<GlacierWallEntity>of(GlacierWallEntity::new, MobCategory.MISC)
                    .sized(0.1f, 0.1f)
                    .clientTrackingRange(32)
                    .updateInterval(40)
                    .noSummon()
                    .build("glacier_wall"));

    /**
     * A 1.0 by 3.0 column, fire immune, with the same 32-chunk range and 2-second sync as the
     * wall.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<GlacierPillarEntity>> GLACIER_PILLAR =
            ENTITIES.register("glacier_pillar", () -> EntityType.Builder
                    .<GlacierPillarEntity>of(GlacierPillarEntity::new, MobCategory.MISC)
                    .sized(1.0f, 3.0f)
                    .clientTrackingRange(32)
                    .updateInterval(40)
                    .noSummon()
                    .fireImmune()
                    .build("glacier_pillar"));

    /**
     * 0.6 by 1.8, the vanilla player's dimensions, synced once a second.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<AfterimageEntity>> AFTERIMAGE =
            ENTITIES.register("afterimage", () -> EntityType.Builder
                    .<AfterimageEntity>of(AfterimageEntity::new, MobCategory.MISC)
                    .sized(0.6f, 1.8f)
                    .clientTrackingRange(64)
                    .updateInterval(20)
                    .noSummon()
                    .build("afterimage"));

    /**
     * The smallest summonable projectile box at 0.25, synced every tick.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<IceShardProjectile>> ICE_SHARD =
            ENTITIES.register("ice_shard", () -> EntityType.Builder
                    .<IceShardProjectile>of(IceShardProjectile::new, MobCategory.MISC)
                    .sized(0.25f, 0.25f)
                    .clientTrackingRange(64)
                    .updateInterval(1)
                    .build("ice_shard"));

    /**
     * A 0.5 cube synced every tick and summonable.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ForceOrbProjectile>> FORCE_ORB =
            ENTITIES.register("force_orb", () -> EntityType.Builder
                    .<ForceOrbProjectile>of(ForceOrbProjectile::new, MobCategory.MISC)
                    .sized(0.5f, 0.5f)
                    .clientTrackingRange(64)
                    .updateInterval(1)
                    .build("force_orb"));

    /**
     * The largest box in this register at 16 by 16 blocks, tracked to 128 chunks and synced every
     * 2 ticks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ForceDomeEntity>> FORCE_DOME =
            ENTITIES.register("force_dome", () -> EntityType.Builder
                    .<ForceDomeEntity>of(ForceDomeEntity::new, MobCategory.MISC)
                    .sized(16f, 16f)
                    .clientTrackingRange(128)
                    .updateInterval(2)
                    .noSummon()
                    .fireImmune()
                    .build("force_dome"));

    /**
     * A 0.6 by 0.8 box, fire immune, synced every 2 ticks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ForceDomeCrystalEntity>> FORCE_DOME_CRYSTAL =
            ENTITIES.register("force_dome_crystal", () -> EntityType.Builder
                    .<ForceDomeCrystalEntity>of(ForceDomeCrystalEntity::new, MobCategory.MISC)
                    .sized(0.6f, 0.8f)
                    .clientTrackingRange(96)
                    .updateInterval(2)
                    .noSummon()
                    .fireImmune()
                    .build("force_dome_crystal"));

    /**
     * Tracked to 160 chunks, the widest range here, which it shares with the sanctum and
     * wellspring.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<SunSentinelEntity>> SUN_SENTINEL =
            ENTITIES.register("sun_sentinel", () -> EntityType.Builder
                    .<SunSentinelEntity>of(SunSentinelEntity::new, MobCategory.MISC)
                    .sized(2.2f, 2.2f)
                    .clientTrackingRange(160)
                    .updateInterval(2)
                    .noSummon()
                    .fireImmune()
                    .build("sun_sentinel"));

    /**
     * A low platform shape, 3.0 wide by 1.0 tall, with the 160-chunk range.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<SanctumEntity>> SANCTUM =
            ENTITIES.register("sanctum", () -> EntityType.Builder
                    .<SanctumEntity>of(SanctumEntity::new, MobCategory.MISC)
                    .sized(3.0f, 1.0f)
                    .clientTrackingRange(160)
                    .updateInterval(2)
                    .noSummon()
                    .fireImmune()
                    .build("sanctum"));

    /**
     * A 0.4 cube synced once a second and fire immune.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<OfferingEntity>> OFFERING =
            ENTITIES.register("offering", () -> EntityType.Builder
                    .<OfferingEntity>of(OfferingEntity::new, MobCategory.MISC)
                    .sized(0.4f, 0.4f)
                    .clientTrackingRange(96)
                    .updateInterval(20)
                    .noSummon()
                    .fireImmune()
                    .build("offering"));

    /**
     * 1.25 wide and 0.55 tall, synced every 4 ticks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<SarcophagusEntity>> SARCOPHAGUS =
            ENTITIES.register("sarcophagus", () -> EntityType.Builder
                    .<SarcophagusEntity>of(SarcophagusEntity::new, MobCategory.MISC)
                    .sized(1.25f, 0.55f)
                    .clientTrackingRange(96)
                    .updateInterval(4)
                    .noSummon()
                    .fireImmune()
                    .build("sarcophagus"));

    /**
     * 2.6 by 1.0 with a 160-chunk range, synced every 10 ticks, which is twice a second.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<WellspringEntity>> WELLSPRING =
            ENTITIES.register("wellspring", () -> EntityType.Builder
                    .<WellspringEntity>of(WellspringEntity::new, MobCategory.MISC)
                    .sized(2.6f, 1.0f)
                    .clientTrackingRange(160)
                    .updateInterval(10)
                    .noSummon()
                    .fireImmune()
                    .build("wellspring"));

    /**
     * Summonable like the other projectiles, but with a shorter 48-chunk range and a sync every 2
     * ticks rather than every tick.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<PageProjectile>> PAGE =
            ENTITIES.register("page", () -> EntityType.Builder
                    .<PageProjectile>of(PageProjectile::new, MobCategory.MISC)
                    .sized(0.5f, 0.5f)
                    .clientTrackingRange(48)
                    .updateInterval(2)
                    .build("page"));

    /**
     * A MONSTER, so it counts toward the hostile mob cap. Without eyeHeight the builder defaults
     * to 0.85 × height, here 0.85 × 4.2 = 3.57, so the explicit 3.7 raises its eyes by 0.13
     * blocks. It is fire immune and tracked to 128 chunks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ConcordanceEntity>> CONCORDANCE =
            ENTITIES.register("concordance", () -> EntityType.Builder
                    .<ConcordanceEntity>of(ConcordanceEntity::new, MobCategory.MONSTER)
                    .sized(1.4f, 4.2f)
                    .eyeHeight(3.7f)
                    .clientTrackingRange(128)
                    .updateInterval(2)
                    .fireImmune()
                    .build("concordance"));

    /**
     * The explicit eye height of 2.1 sits slightly above the default of 0.85 × 2.4 = 2.04.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<RedactorEntity>> REDACTOR =
            ENTITIES.register("redactor", () -> EntityType.Builder
                    .<RedactorEntity>of(RedactorEntity::new, MobCategory.MONSTER)
                    .sized(0.6f, 2.4f)
                    .eyeHeight(2.1f)
                    .clientTrackingRange(48)
                    .updateInterval(2)
                    .build("redactor"));

    /**
     * Registered under the id "acolyte" while its class is CultistEntity. The 0.6 by 1.95 box is
     * the vanilla zombie size. With no eyeHeight, the builder's default of 0.85 × 1.95 ≈ 1.66
     * applies.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<CultistEntity>> ACOLYTE =
            ENTITIES.register("acolyte", () -> EntityType.Builder
                    .<CultistEntity>of(CultistEntity::new, MobCategory.MONSTER)
                    .sized(0.6f, 1.95f)
                    .clientTrackingRange(64)
                    .updateInterval(2)
                    .build("acolyte"));

    /**
     * Same humanoid box, range and interval as the acolyte.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<BloodMageEntity>> BLOOD_MAGE =
            ENTITIES.register("blood_mage", () -> EntityType.Builder
                    .<BloodMageEntity>of(BloodMageEntity::new, MobCategory.MONSTER)
                    .sized(0.6f, 1.95f)
                    .clientTrackingRange(64)
                    .updateInterval(2)
                    .build("blood_mage"));

    /**
     * Same humanoid box, range and interval as the acolyte.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<BloodbinderEntity>> BLOODBINDER =
            ENTITIES.register("bloodbinder", () -> EntityType.Builder
                    .<BloodbinderEntity>of(BloodbinderEntity::new, MobCategory.MONSTER)
                    .sized(0.6f, 1.95f)
                    .clientTrackingRange(64)
                    .updateInterval(2)
                    .build("bloodbinder"));

    /**
     * Same humanoid box, range and interval as the acolyte.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ZealotEntity>> ZEALOT =
            ENTITIES.register("zealot", () -> EntityType.Builder
                    .<ZealotEntity>of(ZealotEntity::new, MobCategory.MONSTER)
                    .sized(0.6f, 1.95f)
                    .clientTrackingRange(64)
                    .updateInterval(2)
                    .build("zealot"));

    /**
     * A humanoid box like the acolyte's, but with a shorter 48-chunk range.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ThrallEntity>> THRALL =
            ENTITIES.register("thrall", () -> EntityType.Builder
                    .<ThrallEntity>of(ThrallEntity::new, MobCategory.MONSTER)
                    .sized(0.6f, 1.95f)
                    .clientTrackingRange(48)
                    .updateInterval(2)
                    .build("thrall"));

    /**
     * Humanoid-sized but MISC rather than MONSTER, so it does not count toward the hostile mob
     * cap. It still has a spawn egg in ACItems and is not marked noSummon.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<PrisonerEntity>> PRISONER =
            ENTITIES.register("prisoner", () -> EntityType.Builder
                    .<PrisonerEntity>of(PrisonerEntity::new, MobCategory.MISC)
                    .sized(0.6f, 1.95f)
                    .clientTrackingRange(48)
                    .updateInterval(2)
                    .build("prisoner"));

    /**
     * A low, wide box, 0.8 by 0.95, which fits under a single block of headroom.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<BloodHoundEntity>> BLOOD_HOUND =
            ENTITIES.register("blood_hound", () -> EntityType.Builder
                    .<BloodHoundEntity>of(BloodHoundEntity::new, MobCategory.MONSTER)
                    .sized(0.8f, 0.95f)
                    .clientTrackingRange(48)
                    .updateInterval(2)
                    .build("blood_hound"));

    /**
     * At 2.2 by 2.6 it needs a 3 by 3 block footprint and 3 blocks of headroom to move without
     * clipping.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<FleshAbominationEntity>> FLESH_ABOMINATION =
            ENTITIES.register("flesh_abomination", () -> EntityType.Builder
                    .<FleshAbominationEntity>of(FleshAbominationEntity::new, MobCategory.MONSTER)
                    .sized(2.2f, 2.6f)
                    .clientTrackingRange(64)
                    .updateInterval(2)
                    .build("flesh_abomination"));

    /**
     * 0.9 by 2.4, so it needs 3 blocks of headroom.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<BloodWraithEntity>> BLOOD_WRAITH =
            ENTITIES.register("blood_wraith", () -> EntityType.Builder
                    .<BloodWraithEntity>of(BloodWraithEntity::new, MobCategory.MONSTER)
                    .sized(0.9f, 2.4f)
                    .clientTrackingRange(64)
                    .updateInterval(2)
                    .build("blood_wraith"));

    /**
     * Humanoid height at 1.95, but wider than the cultist types at 0.8.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<BoneSentinelEntity>> BONE_SENTINEL =
            ENTITIES.register("bone_sentinel", () -> EntityType.Builder
                    .<BoneSentinelEntity>of(BoneSentinelEntity::new, MobCategory.MONSTER)
                    .sized(0.8f, 1.95f)
                    .clientTrackingRange(64)
                    .updateInterval(2)
                    .build("bone_sentinel"));

    /**
     * A MISC 0.3 box that only code can spawn, since noSummon blocks /summon.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<BloodFlowEntity>> BLOOD_FLOW =
            ENTITIES.register("blood_flow", () -> EntityType.Builder
                    .<BloodFlowEntity>of(BloodFlowEntity::new, MobCategory.MISC)
                    .sized(0.3f, 0.3f)
                    .clientTrackingRange(64)
                    .updateInterval(2)
                    .noSummon()
                    .build("blood_flow"));

    /**
     * 0.7 by 2.25, tracked to 96 chunks, farther than the other humanoid monsters.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<HighPriestEntity>> HIGH_PRIEST =
            ENTITIES.register("high_priest", () -> EntityType.Builder
                    .<HighPriestEntity>of(HighPriestEntity::new, MobCategory.MONSTER)
                    .sized(0.7f, 2.25f)
                    .clientTrackingRange(96)
                    .updateInterval(2)
                    .build("high_priest"));

    /**
     * The explicit eye height of 2.6 is below the default of 0.85 × 3.3 ≈ 2.81, so its eyes sit
     * about 0.2 blocks lower than the builder would place them. It is fire immune and tracked to
     * 128 chunks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<TitheEntity>> TITHE =
            ENTITIES.register("tithe", () -> EntityType.Builder
                    .<TitheEntity>of(TitheEntity::new, MobCategory.MONSTER)
                    .sized(1.8f, 3.3f)
                    .eyeHeight(2.6f)
                    .clientTrackingRange(128)
                    .updateInterval(2)
                    .fireImmune()
                    .build("tithe"));

    /**
     * The shield plate a Warded wearer raises when hit. Cosmetic and short-lived (WardShieldEntity
     * discards itself), so the box is small, it is never summoned by command and updates every tick
     * to keep the plate's pose exact.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<WardShieldEntity>> WARD_SHIELD =
            ENTITIES.register("ward_shield", () -> EntityType.Builder
                    .<WardShieldEntity>of(WardShieldEntity::new, MobCategory.MISC)
                    .sized(0.5f, 0.5f)
                    .clientTrackingRange(64)
                    .updateInterval(1)
                    .noSummon()
                    .fireImmune()
                    .build("ward_shield"));
}
