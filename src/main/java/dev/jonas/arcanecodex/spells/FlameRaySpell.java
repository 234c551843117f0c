/*
 * Defines a continuous fire spell whose work happens in onServerCastTick. Each tick, a raycast of
 * up to RANGE blocks finds what the jet hits, and the hit point drives both the particles and the
 * effects. Effects are gated on the caster's tickCount: damage lands every fourth tick, floor
 * licks every third, cinder zones every eighth and sound every seventh. Tick damage comes from
 * getTickDamage, which the tooltip and the cinder zones also use, the zones at half strength. AI
 * casters stop once their target is farther than the reach checked in shouldAIStopCasting.
 */
package dev.jonas.arcanecodex.spells;

import dev.jonas.arcanecodex.ArcaneCodex;
import dev.jonas.arcanecodex.entity.CinderZoneEntity;
import dev.jonas.arcanecodex.util.SpellGrief;
import dev.jonas.arcanecodex.util.Vfx;
import dev.jonas.arcanecodex.util.VfxBlocks;

import io.redspace.ironsspellbooks.api.config.DefaultConfig;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.registry.SchoolRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastType;
import io.redspace.ironsspellbooks.api.spells.SpellAnimations;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;
import io.redspace.ironsspellbooks.api.util.AnimationHolder;
import io.redspace.ironsspellbooks.api.util.RaycastBuilder;
import io.redspace.ironsspellbooks.api.util.Utils;
import io.redspace.ironsspellbooks.damage.DamageSources;
import io.redspace.ironsspellbooks.registries.SoundRegistry;
import io.redspace.ironsspellbooks.util.ParticleHelper;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Continuous short-range flame jet (up to 7 blocks). Entities hit by the jet
 * take damage and are set alight; where it meets the floor it leaves small
 * {@link CinderZoneEntity} patches and may ignite the block.
 */
public class FlameRaySpell extends AbstractSpell {
    private final ResourceLocation spellId = ArcaneCodex.id("flame_ray");
    private final DefaultConfig defaultConfig =
            new DefaultConfig()
                    .setMinRarity(SpellRarity.COMMON)
                    .setSchoolResource(SchoolRegistry.FIRE_RESOURCE)
                    .setMaxLevel(10)
                    .setCooldownSeconds(8.0)
                    .build();

    /**
     * RANGE limits the raycast and is what the tooltip shows as distance; BURN_TICKS is passed to
     * every cinder zone and shown as the burning-ground time.
     */
    private static final float RANGE = 7.0f;
    private static final int BURN_TICKS = 80;

    public FlameRaySpell() {
        this.manaCostPerLevel = 1;
        this.baseSpellPower = 2;
        this.spellPowerPerLevel = 1;
        this.castTime = 70;
        this.baseManaCost = 5;
    }

    @Override
    public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
        return List.of(
                Component.translatable("ui.irons_spellbooks.damage", Utils.stringTruncation(getTickDamage(spellLevel, caster), 2)),
                Component.translatable("ui.irons_spellbooks.distance", Utils.stringTruncation(RANGE, 1)),
                Component.translatable("ui.arcanecodex.burning_ground", Utils.timeFromTicks(BURN_TICKS, 1)));
    }

    @Override
    public CastType getCastType() {
        return CastType.CONTINUOUS;
    }

    @Override
    public DefaultConfig getDefaultConfig() {
        return defaultConfig;
    }

    @Override
    public ResourceLocation getSpellResource() {
        return spellId;
    }

    @Override
    public Optional<SoundEvent> getCastStartSound() {
        return Optional.of(SoundRegistry.SCORCH_PREPARE.get());
    }

    @Override
    public Optional<SoundEvent> getCastFinishSound() {
        return Optional.empty();
    }

    @Override
    public AnimationHolder getCastStartAnimation() {
        return SpellAnimations.ANIMATION_CONTINUOUS_CAST_ONE_HANDED;
    }

    @Override
    public void onServerCastTick(Level level, int spellLevel, LivingEntity entity, MagicData playerMagicData) {
        // Blocks stop the ray, and entity boxes are widened by 0.5, so a jet that only grazes a
        // target still counts as an entity hit.
        HitResult hit = RaycastBuilder.begin(level, entity).range(RANGE).checkForBlocks(true).bbInflation(0.5f).build();

        // Particles start a little below and ahead of the eyes rather than at them, and the hit
        // location is the far end of the jet.
        Vec3 origin = entity.getEyePosition().subtract(0, 0.4, 0).add(entity.getLookAngle().scale(0.55));
        Vec3 end = hit.getLocation();

        // flames along the whole jet every tick, travelling forward and drifting up and
        // sideways; one in four is an ember
        RandomSource random = entity.getRandom();
        Vec3 jetDelta = end.subtract(origin);
        double jetLen = jetDelta.length();
        Vec3 jetDir = jetDelta.normalize();
        float reach = Vfx.reach(spellLevel);
        // About 1.6 flames per block of jet, with at least 4: a full 7-block jet gives 11, and a
        // jet blocked after one block still gives 4.
        int tongues = Math.max(4, (int) (jetLen * 1.6));
        for (int i = 0; i < tongues; i++) {
            // t picks a random point along the jet, 0 at the origin and 1 at the hit, so the
            // spread grows from 0.04 to 0.38 times reach over that span.
            double t = random.nextDouble();
            double spread = (0.04 + t * 0.34) * reach; // the jet widens toward its far end
            Vec3 p = origin.add(jetDelta.scale(t)).add((random.nextDouble() - 0.5) * spread,
                    (random.nextDouble() - 0.5) * spread, (random.nextDouble() - 0.5) * spread);
            Vec3 v = jetDir.scale(0.16 + random.nextDouble() * 0.22)
                    .add((random.nextDouble() - 0.5) * 0.04, 0.01 + random.nextDouble() * 0.02, (random.nextDouble() - 0.5) * 0.04);
            ParticleOptions flame = random.nextInt(4) == 0
                    ? ParticleHelper.EMBERS
                    : ParticleHelper.FIRE;
            Vfx.mote(level, flame, p, v);
        }
        Vfx.puff(level, end, ParticleHelper.FIRE, 3, 0.15, 0.03);
        if (entity.tickCount % 3 == 0) {
            Vfx.mote(level, ParticleHelper.FIERY_SPARKS, end, Vec3.ZERO);
        }

        // every third tick, flame licks at the hit floor or at the hit entity's feet
        if (entity.tickCount % 3 == 0) {
            Vec3 ground = null;
            // Only a hit on a block's top face counts as floor, so walls and ceilings get no
            // flame; an entity hit uses the entity's feet instead.
            if (hit instanceof BlockHitResult brh
                    && hit.getType() == HitResult.Type.BLOCK
                    && brh.getDirection() == Direction.UP) {
                ground = end;
            } else if (hit.getType() == HitResult.Type.ENTITY) {
                ground = ((EntityHitResult) hit).getEntity().position();
            }
            if (ground != null) {
                RandomSource rng = entity.getRandom();
                VfxBlocks.fireLick(level,
                        ground.add((rng.nextDouble() - 0.5) * 0.9, 0, (rng.nextDouble() - 0.5) * 0.9), rng, 10 + rng.nextInt(8));
            }
        }
        if (entity.tickCount % 5 == 0) {
            Vfx.puff(level, end.add(0, 0.3, 0), ParticleHelper.FIERY_SMOKE, 2, 0.2, 0.02);
        }

        // direct hits: damage and ignite every fourth tick
        if (hit.getType() == HitResult.Type.ENTITY && entity.tickCount % 4 == 0) {
            Entity target = ((EntityHitResult) hit).getEntity();
            DamageSources.applyDamage(target, getTickDamage(spellLevel, entity), getDamageSource(entity));
            target.igniteForTicks(60);
        }

        // every eighth tick, leave a cinder zone on the floor unless one is already nearby,
        // and sometimes set the block alight
        if (entity.tickCount % 8 == 0) {
            Vec3 floor = null;
            if (hit instanceof BlockHitResult brh2
                    && hit.getType() == HitResult.Type.BLOCK
                    && brh2.getDirection() == Direction.UP) {
                floor = end;
            } else if (hit.getType() == HitResult.Type.ENTITY
                    && ((EntityHitResult) hit).getEntity().onGround()) {
                floor = ((EntityHitResult) hit).getEntity().position();
            }
            if (floor != null
                    && level.getEntitiesOfClass(CinderZoneEntity.class, new AABB(floor, floor).inflate(1.1)).isEmpty()) {
                CinderZoneEntity zone = new CinderZoneEntity(level, entity, 1.3f, BURN_TICKS,
                        getTickDamage(spellLevel, entity) * 0.5f, 40);
                zone.setPos(floor.x, floor.y, floor.z);
                level.addFreshEntity(zone);

                // About one zone in three also tries to ignite; the y + 0.1 nudge lands in the
                // block space just above the hit surface rather than in the solid block.
                if (entity.getRandom().nextFloat() < 0.35f) {
                    SpellGrief.ignite(level, entity,
                            BlockPos.containing(floor.x, floor.y + 0.1, floor.z));
                }
            }
        }
        if (entity.tickCount % 7 == 0) {
            level.playSound(null, entity.getX(), entity.getY(), entity.getZ(), SoundEvents.FIRE_AMBIENT, SoundSource.PLAYERS, 0.6f, 0.7f);
        }
    }

    @Override
    public boolean shouldAIStopCasting(int spellLevel, Mob mob, LivingEntity target) {
        // Squared distance is compared so no square root is needed; 58.8 is a little above 7
        // squared, the square of the jet's RANGE.
        return mob.distanceToSqr(target) > 58.8; // about 7.7 blocks: stop once the target is out of reach
    }

    private float getTickDamage(int spellLevel, LivingEntity caster) {
        // Damage per hit = 0.5 + 0.25 per power point; with no other power bonus, power 2 at the
        // base gives 1.0, and each level adds 0.25.
        return 0.5f + (getSpellPower(spellLevel, caster) * 0.25f);
    }
}
