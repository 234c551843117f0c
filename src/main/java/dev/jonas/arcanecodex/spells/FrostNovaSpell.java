/*
 * On an instant stomp, a frost wave spreads from where the caster stood, and every part of the
 * spell is scheduled by distance: STRIKE ticks plus WAVE_TICKS_PER_BLOCK for each block out. The
 * flash and cast circle go off first. Ice spear clusters rise at random spots as the front reaches
 * them, and the ground freezes ring by ring when griefing is on. A mist rolls out once the wave
 * has crossed the radius. Targets gathered at cast time are damaged, frozen and encased when the
 * wave reaches them, scaled by how close they stood, and afterwards repeated pulses root grounded
 * foes still inside the radius.
 */
package dev.jonas.arcanecodex.spells;

import dev.jonas.arcanecodex.ArcaneCodex;
import dev.jonas.arcanecodex.entity.BlockShardEntity;
import dev.jonas.arcanecodex.entity.CastCircleEntity;
import dev.jonas.arcanecodex.registry.ACEffects;
import dev.jonas.arcanecodex.util.SpellGrief;
import dev.jonas.arcanecodex.util.Vfx;
import dev.jonas.arcanecodex.util.VfxBlocks;

import io.redspace.ironsspellbooks.api.config.DefaultConfig;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.registry.SchoolRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.CastType;
import io.redspace.ironsspellbooks.api.spells.SpellAnimations;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;
import io.redspace.ironsspellbooks.api.util.AnimationHolder;
import io.redspace.ironsspellbooks.api.util.Utils;
import io.redspace.ironsspellbooks.damage.DamageSources;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** ice school spell (frozen ground). aoe pulse that rings everyone nearby in frost. */
public class FrostNovaSpell extends AbstractSpell {
    private final ResourceLocation spellId = ArcaneCodex.id("frost_nova");
    private final DefaultConfig defaultConfig = new DefaultConfig()
            .setMinRarity(SpellRarity.UNCOMMON)
            .setSchoolResource(SchoolRegistry.ICE_RESOURCE)
            .setMaxLevel(10)
            .setCooldownSeconds(30)
            .build();

    /**
     * The root pulses run every 10 ticks while pulse times 10 is below this value, so 60 gives six
     * pulses; the tooltip shows it too.
     */
    private static final int FROZEN_GROUND_TICKS = 60; // ~3 seconds of hard rooting

    /**
     * Mana is 40 base plus 5 per level; zero cast time fits the instant cast type.
     */
    public FrostNovaSpell() {
        this.manaCostPerLevel = 5;
        this.baseSpellPower = 5;
        this.spellPowerPerLevel = 1;
        this.castTime = 0;
        this.baseManaCost = 40;
    }

    @Override
    public List<MutableComponent> getUniqueInfo(int level, LivingEntity caster) {
        // Uses the same helpers as onCast, so the shown damage and freeze time are the
        // full-strength values a target at the very centre would take.
        return List.of(
                Component.translatable("ui.irons_spellbooks.damage",
                        Utils.stringTruncation(getDamage(level, caster), 2)),
                Component.translatable("ui.irons_spellbooks.radius", Utils.stringTruncation(getRadius(level), 1)),
                Component.translatable("ui.irons_spellbooks.freeze_time",
                        Utils.timeFromTicks(getFreezeTicks(level, caster), 1)),
                Component.translatable("ui.arcanecodex.frozen_ground",
                        Utils.timeFromTicks(FROZEN_GROUND_TICKS, 1)));
    }

    @Override
    public CastType getCastType() {
        return CastType.INSTANT;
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
    public AnimationHolder getCastStartAnimation() {
        return SpellAnimations.STOMP;
    }

    /** ticks the wave takes to cross one block. */
    private static final double WAVE_TICKS_PER_BLOCK = 1.6;
    /** delay before the flash and the wave set off. */
    private static final int STRIKE = 2;

    @Override
    public void onCast(Level level, int spellLevel, LivingEntity entity, CastSource castSource, MagicData playerMagicData) {
        // origin is the caster's feet at cast time, and every delayed effect uses it, so moving
        // afterwards doesn't move the wave.
        float radius = getRadius(spellLevel);
        int freeze = getFreezeTicks(spellLevel, entity);
        Vec3 origin = entity.position();
        RandomSource rng = entity.getRandom();
        // The ticks the wave needs to cross the whole radius, rounded up: radius 6 gives 9.6, so
        // 10 ticks.
        int travel = (int) Math.ceil(radius * WAVE_TICKS_PER_BLOCK);

        // the ignition: a small implosion at the caster's feet, then the flash and the cast circle.
        Vfx.implode(level, origin.add(0, 0.35, 0), 1.6, 12,
                Vfx.shard(Vfx.Colors.ICE.body(), 0.9f, 6), 0.24);
        // The flash, circle and splinters wait STRIKE ticks after the implosion so the gather
        // reads first.
        Vfx.after(level, STRIKE, () -> {
            Vfx.flash(level, origin.add(0, 0.4, 0), Vfx.Colors.ICE, 1.1f);
            // the cast circle bursts outward across the radius as the wave travels.
            CastCircleEntity.burst(level, origin.add(0, 0.02, 0), "frost_nova",
                    radius, travel, 60, 30);
            Vfx.splinters(level, origin.add(0, 0.2, 0), Vfx.Colors.ICE, 10, 0.45, rng);
        });

        // ice spears erupt as the wave front reaches them.
        int clusters = 8 + Vfx.rank(spellLevel) * 2;
        // Clusters are spaced evenly around the circle, each nudged up to 0.35 radians further on,
        // so they never bunch up completely.
        for (int i = 0; i < clusters; i++) {
            double a = (Math.PI * 2) * i / clusters + rng.nextDouble() * 0.35;
            // placed between 40% and 90% of the radius out
            double dist = radius * (0.4 + 0.5 * rng.nextDouble());
            // Converts the outward direction (cos a, sin a) into a yaw in degrees, using x =
            // -sin(yaw) and z = cos(yaw), so each spear faces away from the caster.
            float yaw = (float) Math.toDegrees(Math.atan2(-Math.cos(a), Math.sin(a)));
            // The tilt runs from 16 to 36 degrees.
            float tilt = 16f + rng.nextFloat() * 20f;
            // Farther spears stand taller: at 40% of the radius the base height is 1.06, at 90% it
            // is 1.51, plus up to 0.3 at random.
            float height = 0.7f + (float) (dist / radius) * 0.9f + rng.nextFloat() * 0.3f;
            // Lives range from 30 to 39 ticks.
            int life = 30 + rng.nextInt(10);
            // The wave's arrival time at this distance: at 5 blocks it is 2 + 8 = 10 ticks after
            // the cast.
            int when = STRIKE + (int) (dist * WAVE_TICKS_PER_BLOCK);
            Vfx.after(level, when, () -> {
                // The ground is looked up when the spear spawns, not at cast time; if groundAt
                // finds no floor, the whole cluster is skipped.
                Vec3 ground = groundAt(level, origin.add(Math.cos(a) * dist, 0, Math.sin(a) * dist));
                if (ground == null) {
                    return;
                }
                BlockShardEntity.of(Blocks.ICE.defaultBlockState())
                        .lean(yaw, tilt).size(0.3f, height).timing(3, 6, life).spawn(level, ground);
                // A second, smaller packed ice shard sits 0.28 blocks to the side, leaning 28
                // degrees further around and 14 degrees steeper, and it ends four ticks before the
                // main spear.
                Vec3 side = new Vec3(-Math.sin(a), 0, Math.cos(a)).scale(0.28);
                BlockShardEntity.of(Blocks.PACKED_ICE.defaultBlockState())
                        .lean(yaw + 28, tilt + 14).size(0.22f, height * 0.55f)
                        .timing(3, 6, life - 4).breakup(BlockShardEntity.Breakup.NONE)
                        .spawn(level, ground.add(side));
                Vfx.puff(level, ground.add(0, 0.2, 0), Vfx.shard(Vfx.Colors.ICE.core(), 0.8f, 8), 4, 0.15, 0.05);
            });
        }
        // the wave's slow edge: a frost mist rolls out once the wave has crossed the radius.
        Vfx.after(level, STRIKE + travel, () -> Vfx.smoke(level, origin.add(0, 0.2, 0),
                Vfx.Colors.ICE, 9, radius * 0.7, -0.012, 55));

        // with griefing enabled, the world freezes ring by ring on the wave's schedule.
        if (SpellGrief.enabled()) {
            // Rings run from 0 to ceil(radius) inclusive, so radius 6 schedules seven calls, each
            // covering r to r + 1 at the moment the wave reaches r.
            for (int ring = 0; ring <= (int) Math.ceil(radius); ring++) {
                // A final copy so the lambda can capture the ring index.
                final int r = ring;
                Vfx.after(level, STRIKE + (int) (r * WAVE_TICKS_PER_BLOCK),
                        () -> SpellGrief.freezeRing(
                                level, entity, origin, r, r + 1, radius));
            }
        }

        // the root: grounded foes inside the radius that aren't already frostbound get
        // stamped again every 10 ticks for the whole frozen-ground window.
        for (int pulse = 0; pulse * 10 < FROZEN_GROUND_TICKS; pulse++) {
            // The first pulse starts once the wave has crossed the radius. The box reaches 2
            // blocks up and down, but the distance test uses the walker's own y, so only
            // horizontal distance counts. Anyone already frostbound is skipped, so a 30 tick stamp
            // isn't renewed until it wears off, and airborne foes are skipped as well.
            Vfx.after(level, STRIKE + travel + pulse * 10, () -> {
                for (LivingEntity walker : level.getEntitiesOfClass(LivingEntity.class,
                        new AABB(origin, origin).inflate(radius, 2.0, radius),
                        e -> e != entity && e.isAlive() && e.onGround()
                                && !e.hasEffect(ACEffects.FROSTBOUND)
                                && !Utils.shouldHealEntity(entity, e)
                                && e.position().distanceToSqr(origin.x, e.getY(), origin.z) <= radius * radius)) {
                    // 30 ticks against pulses every 10 ticks, so a walker standing still is
                    // stamped at most every third pulse.
                    walker.addEffect(new MobEffectInstance(ACEffects.FROSTBOUND, 30, 0, false, true, true));
                    VfxBlocks.encase(level, walker, 30, rng);
                    level.playSound(null, walker.getX(), walker.getY(), walker.getZ(),
                            SoundEvents.GLASS_PLACE, SoundSource.HOSTILE, 0.8f, 0.6f);
                }
            });
        }

        // the plunge: everyone caught starts freezing the instant the wave reaches them; allies are spared.
        List<LivingEntity> caught = level.getEntitiesOfClass(LivingEntity.class,
                new AABB(origin, origin).inflate(radius, Math.max(3, radius * 0.6), radius),
                candidate -> candidate != entity && candidate.isAlive()
                        && !Utils.shouldHealEntity(entity, candidate));
        // The list is fixed at cast time, so foes who walk in later miss the plunge and only face
        // the root pulses. The box height is max(3, 0.6 times radius) each way, so a radius 6 nova
        // reaches 3.6 blocks up and down.
        for (LivingEntity target : caught) {
            // Distance is measured to the nearest point of the bounding box, not the feet, so a
            // large mob counts as soon as its edge is inside; this check also trims the square
            // query box back to a circle.
            double distSqr = target.getBoundingBox().distanceToSqr(origin);
            if (distSqr > radius * radius) {
                continue;
            }
            // 1 at the centre and 0 at the rim: radius 6 and a distance of 3 give 0.5.
            float proximity = (float) (1.0 - Math.sqrt(distSqr) / radius);
            // the hold bites hardest up close and fades toward the rim, and it arrives with the ice
            int heldFor = (int) (freeze * (0.45f + 0.55f * proximity));
            // Half damage at the rim and full damage at the centre; proximity 0.5 gives 75%.
            float damage = getDamage(spellLevel, entity) * (0.5f + 0.5f * proximity);
            // Positions and width are taken at cast time, so the effects play where the target
            // stood, even if it has moved by the time the wave arrives.
            Vec3 hit = target.position().add(0, target.getBbHeight() * 0.5, 0);
            Vec3 stood = target.position();
            float w = target.getBbWidth();
            // Same distance timing as the spears, so the hit lands together with the ice around
            // it.
            Vfx.after(level, STRIKE + (int) (Math.sqrt(distSqr) * WAVE_TICKS_PER_BLOCK), () -> {
                if (!target.isAlive()) {
                    return; // died before the wave arrived
                }
                DamageSources.applyDamage(target, damage, getDamageSource(entity)
                        .setFreezeTicks(target.getTicksRequiredToFreeze() + heldFor));
                target.addEffect(new MobEffectInstance(ACEffects.FROSTBOUND, heldFor, 0, false, true, true));
                // Fire is put out as the freeze lands.
                target.clearFire();
                VfxBlocks.encase(level, target, heldFor, rng);
                Vfx.implode(level, hit, w + 1.0, 16,
                        Vfx.shard(Vfx.Colors.ICE.body(), 1.0f, 22), 0.28);
                Vfx.flash(level, hit, Vfx.Colors.ICE, 0.6f);
                Vfx.splinters(level, stood.add(0, 0.1, 0), Vfx.Colors.ICE, 7, 0.2, entity.getRandom());
                level.playSound(null, stood.x, stood.y, stood.z, SoundEvents.GLASS_PLACE,
                        SoundSource.HOSTILE, 0.9f, 0.5f);
            });
        }

        super.onCast(level, spellLevel, entity, castSource, playerMagicData);
    }

    /**
     * Looks for a floor near the given point. Starting two blocks above and walking down five
     * positions, it returns the first spot that is air or not a full block and sits on a
     * full-collision block. The result keeps the point's x and z with the block's y, and is null
     * when none of the five qualify, for example over a deep drop or inside solid ground.
     */
    private static Vec3 groundAt(Level level, Vec3 at) {
        BlockPos pos = BlockPos.containing(at.add(0, 2, 0));
        for (int i = 0; i < 5; i++) {
            boolean here = level.getBlockState(pos).isAir()
                    || !level.getBlockState(pos).isCollisionShapeFullBlock(level, pos);
            BlockPos below = pos.below();
            if (here && level.getBlockState(below).isCollisionShapeFullBlock(level, below)) {
                return new Vec3(at.x, pos.getY(), at.z);
            }
            pos = below;
        }
        return null;
    }

    private float getRadius(int level) {
        // For example, level 8 gives 4 + 2 = 6 blocks, and level 10 gives 6.5.
        return 4f + level * 0.25f;
    }

    private int getFreezeTicks(int level, LivingEntity caster) {
        // For example, spell power 10 gives 70 ticks before the proximity scaling in onCast.
        return (int) (30 + getSpellPower(level, caster) * 4);
    }

    /**
     * For example, spell power 10 gives 1 + 4 = 5 damage at the centre, halved at the rim.
     */
    private float getDamage(int level, LivingEntity caster) {
        // secondary to the control
        return 1.0f + getSpellPower(level, caster) * 0.4f;
    }
}
