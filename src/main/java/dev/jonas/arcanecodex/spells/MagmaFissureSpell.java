/*
 * Casts a line of magma that travels forward from the caster over the ground, one cell per tick,
 * and burns whatever stands on it. onCast precomputes every value and schedules three kinds of
 * delayed task per cell through Vfx.after. The rise task finds the ground and records the cell's
 * position, and it can end the whole line. The eruption task, ERUPT_DELAY ticks later, hits each
 * target once across the entire line. The pulse tasks then repeat weaker hits every BURN_PULSE
 * ticks. The tasks share the cells array, the stopped flag and the burned set, so they rely on
 * cell k rising before its own later tasks run.
 */
package dev.jonas.arcanecodex.spells;

import dev.jonas.arcanecodex.ArcaneCodex;
import dev.jonas.arcanecodex.entity.BlockShardEntity;
import dev.jonas.arcanecodex.util.SpellGrief;
import dev.jonas.arcanecodex.util.Vfx;
import dev.jonas.arcanecodex.util.VfxBlocks;
import dev.jonas.arcanecodex.util.VfxForm;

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
import io.redspace.ironsspellbooks.util.ParticleHelper;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Magma Fissure - fire instant: a line of magma shards rises forward from the caster along the
 * ground, one cell per tick. Each cell erupts a few ticks after it appears, damaging, igniting and
 * lofting anything standing on it (once per target), then keeps burning in pulses for the burn
 * duration, dealing reduced damage each pulse.
 */
public class MagmaFissureSpell extends AbstractSpell {

    /**
     * Ticks between a cell rising and erupting, so cell k erupts at tick k + 6.
     */
    private static final int ERUPT_DELAY = 6;
    /**
     * Ticks between burn pulses; the first pulse follows the eruption by this amount, and it also
     * sets the random spread of shard lifetimes.
     */
    private static final int BURN_PULSE = 10;
    private final ResourceLocation spellId = ArcaneCodex.id("magma_fissure");
    private final DefaultConfig defaultConfig = new DefaultConfig()
            .setMinRarity(SpellRarity.UNCOMMON)
            .setSchoolResource(SchoolRegistry.FIRE_RESOURCE)
            .setMaxLevel(10)
            .setCooldownSeconds(14)
            .build();

    public MagmaFissureSpell() {
        this.manaCostPerLevel = 5;
        this.baseSpellPower = 6;
        this.spellPowerPerLevel = 1;
        this.castTime = 0;
        this.baseManaCost = 35;
    }

    @Override
    public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
        return List.of(
                Component.translatable("ui.irons_spellbooks.damage", Utils.stringTruncation(getDamage(spellLevel, caster), 2)),
                Component.translatable("ui.irons_spellbooks.distance", Utils.stringTruncation(getLength(spellLevel), 0)),
                Component.translatable("ui.irons_spellbooks.effect_length", Utils.timeFromTicks(getBurnTicks(spellLevel, caster), 1))
        );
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
        return SpellAnimations.TOUCH_GROUND_ANIMATION;
    }

    @Override
    public void onCast(Level level, int spellLevel, LivingEntity entity, CastSource castSource, MagicData playerMagicData) {
        // Takes the look direction with the vertical part removed; looking straight up or down
        // leaves almost nothing, so the direction falls back to the body yaw.
        Vec3 flat = entity.getLookAngle().multiply(1, 0, 1);
        if (flat.lengthSqr() < 1.0E-4) {
            flat = Vec3.directionFromRotation(0, entity.getYRot());
        }
        final Vec3 forward = flat.normalize();
        // The forward vector rotated 90 degrees in the horizontal plane, used to place one shard
        // on each side of the line.
        final Vec3 side = new Vec3(-forward.z, 0, forward.x);
        final float sideYaw = VfxBlocks.yawToward(side.x, side.z);
        final Vec3 start = entity.position();
        final int length = getLength(spellLevel);
        final float damage = getDamage(spellLevel, entity);
        // Pulses deal 30% of the eruption damage; a damage of 9 gives 2.7 per pulse.
        final float burnDamage = damage * 0.3f;
        final int burn = getBurnTicks(spellLevel, entity);
        final RandomSource rng = entity.getRandom();
        // Indexed by cell number from 1 to length, with slot 0 unused; a slot stays null if that
        // cell never found ground, and the later tasks skip null slots.
        final Vec3[] cells = new Vec3[length + 1];
        // Held in a one-element array so the scheduled lambdas can set it; once set, no later cell
        // rises.
        final boolean[] stopped = {false};
        // Entity ids already hit by an eruption anywhere on the line, which keeps the eruption hit
        // to one per target even where neighbouring cells overlap.
        final Set<Integer> burned = new HashSet<>();

        // Fire flare at the caster's hand as the line starts.
        VfxForm.handFlare(level, entity, Vfx.Colors.FIRE, spellLevel);

        for (int k = 1; k <= length; k++) {
            final int cell = k;
            // Cell k rises at tick k, so the line advances one block per tick.
            Vfx.after(level, k, () -> {
                if (stopped[0]) {
                    return;
                }
                // Searches for ground from the previous cell's height rather than the caster's, so
                // the line can follow slopes step by step; cell 1, or a cell after a missing one,
                // starts from the caster.
                Vec3 ref = cell > 1 && cells[cell - 1] != null ? cells[cell - 1] : start;
                // Cell centres sit at 1.5, 2.5, 3.5 and so on blocks ahead of the caster.
                Vec3 flatAt = start.add(forward.scale(cell + 0.5));
                Vec3 at = VfxBlocks.groundAt(level, new Vec3(flatAt.x, ref.y, flatAt.z));
                if (at == null) {
                    stopped[0] = true; // no ground found - the line ends here
                    return;
                }
                cells[cell] = at;
                for (int s = -1; s <= 1; s += 2) { // one shard on each side of the line
                    BlockShardEntity.of(Blocks.MAGMA_BLOCK.defaultBlockState())
                            .aligned()
                            .lean(s > 0 ? sideYaw : sideYaw + 180, 20 + rng.nextFloat() * 12)
                            .size(0.55f, 0.38f + rng.nextFloat() * 0.22f)
                            .timing(2, BURN_PULSE, ERUPT_DELAY + burn + BURN_PULSE + rng.nextInt(BURN_PULSE))
                            .breakup(BlockShardEntity.Breakup.NONE)
                            .spawn(level, at.add(side.scale(0.3 * s)));
                }
                Vfx.smoke(level, at.add(0, 0.2, 0), Vfx.Colors.FIRE, 2, 0.25, 0.03, 18);
                // Sound plays only on cells 1, 4, 7 and onward, which keeps the noise down.
                if (cell % 3 == 1) {
                    level.playSound(null, at.x, at.y, at.z, SoundEvents.LAVA_POP, SoundSource.PLAYERS, 0.8f, 0.8f + rng.nextFloat() * 0.3f);
                }
            });
            // The eruption, a few ticks after the cell rises: flames and embers, a chance to
            // set fire to the ground, and a one-time hit with upward knock on anything here.
            Vfx.after(level, k + ERUPT_DELAY, () -> {
                Vec3 at = cells[cell];
                if (at == null) {
                    return;
                }
                for (int f = 0; f < 2; f++) {
                    VfxBlocks.fireLick(level, at.add((rng.nextDouble() - 0.5) * 0.7, 0, (rng.nextDouble() - 0.5) * 0.7), rng, 14 + rng.nextInt(BURN_PULSE));
                }
                Vfx.puff(level, at.add(0, 0.4, 0), Vfx.ember(Vfx.Colors.FIRE.core(), 1.0f, 16), 4, 0.25, 0.12);
                if (rng.nextFloat() < 0.4f) {
                    SpellGrief.ignite(level, entity, BlockPos.containing(at.x, at.y + 0.1, at.z));
                }
                // The search box reaches 1.1 blocks sideways and 1.6 blocks vertically around the
                // cell; the filter leaves out the caster, dead entities, anyone already hit and
                // anyone Utils.shouldHealEntity counts as an ally.
                for (LivingEntity victim : level.getEntitiesOfClass(LivingEntity.class,
                        new AABB(at, at).inflate(1.1, 1.6, 1.1),
                        e -> e != entity && e.isAlive() && !burned.contains(e.getId()) && !Utils.shouldHealEntity(entity, e))) {
                    burned.add(victim.getId());
                    DamageSources.applyDamage(victim, damage, getDamageSource(entity));
                    victim.igniteForTicks(80);
                    // Adds upward speed to the current motion; hurtMarked makes the server send
                    // the new velocity to clients.
                    victim.setDeltaMovement(victim.getDeltaMovement().add(0, 0.32, 0));
                    victim.hurtMarked = true;
                }
                if (cell % 2 == 0) {
                    level.playSound(null, at.x, at.y, at.z, SoundEvents.FIRECHARGE_USE, SoundSource.PLAYERS, 0.5f, 0.7f + rng.nextFloat() * 0.3f);
                }
            });
            // ...and again every pulse for the whole burn, with reduced damage each time.
            for (int pulse = 1; pulse * BURN_PULSE <= burn; pulse++) {
                final boolean smoke = pulse % 2 == 0;
                Vfx.after(level, k + ERUPT_DELAY + pulse * BURN_PULSE, () -> {
                    Vec3 at = cells[cell];
                    if (at == null) {
                        return;
                    }
                    VfxBlocks.fireLick(level, at.add((rng.nextDouble() - 0.5) * 0.7, 0, (rng.nextDouble() - 0.5) * 0.7), rng, 14 + rng.nextInt(6));
                    if (smoke) {
                        Vfx.puff(level, at.add(0, 0.5, 0), ParticleHelper.FIERY_SMOKE, 2, 0.2, 0.02);
                    }
                    // Pulses use a smaller box than the eruption and no burned set, so a target
                    // still standing on the cell is hit on every pulse.
                    for (LivingEntity victim : level.getEntitiesOfClass(LivingEntity.class,
                            new AABB(at, at).inflate(0.9, 1.2, 0.9),
                            e -> e != entity && e.isAlive() && !Utils.shouldHealEntity(entity, e))) {
                        DamageSources.applyDamage(victim, burnDamage, getDamageSource(entity));
                        victim.igniteForTicks(60);
                    }
                });
            }
        }
        super.onCast(level, spellLevel, entity, castSource, playerMagicData);
    }

    /**
     * With a spell power of 10 this gives 60 + 40 = 100 ticks.
     */
    private int getBurnTicks(int spellLevel, LivingEntity caster) {
        return (int) (60f + getSpellPower(spellLevel, caster) * 4f);
    }

    private int getLength(int spellLevel) {
        // The line gets two cells for each rank; a rank of 2 gives 12 cells.
        return 8 + Vfx.rank(spellLevel) * 2;
    }

    private float getDamage(int spellLevel, LivingEntity caster) {
        // With a spell power of 10 this gives 3 + 6 = 9 damage.
        return 3f + getSpellPower(spellLevel, caster) * 0.6f;
    }
}
