/*
 * On an instant cast, a gameplay wall is raised across the caster's horizontal facing a short way
 * ahead, and a row of decorative ice blocks erupts along it. The spot is found by clipping a 4
 * block ray from the eyes, pulling the wall in short of anything solid and snapping it to the
 * ground when a floor is found. GlacierWallEntity.raise gets the centre, yaw, half length, height
 * and life. The blocks and their pillars then rise one tick later per block out from the centre,
 * each with its life cut by that delay, so every piece expires on the same tick.
 */
package dev.jonas.arcanecodex.spells;

import dev.jonas.arcanecodex.ArcaneCodex;
import dev.jonas.arcanecodex.entity.BlockShardEntity;
import dev.jonas.arcanecodex.entity.GlacierPillarEntity;
import dev.jonas.arcanecodex.entity.GlacierWallEntity;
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

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** ice school spell (glacier wall). a wall of packed ice forced up out of the ground. */
public class GlacierWallSpell extends AbstractSpell {
    /**
     * The farthest the wall stands from the caster's feet; 1.5 blocks is the nearest.
     */
    private static final double DISTANCE = 3.0;

    private final ResourceLocation spellId = ArcaneCodex.id("glacier_wall");
    private final DefaultConfig defaultConfig = new DefaultConfig()
            .setMinRarity(SpellRarity.UNCOMMON)
            .setSchoolResource(SchoolRegistry.ICE_RESOURCE)
            .setMaxLevel(8)
            .setCooldownSeconds(20)
            .build();

    /**
     * Mana is 30 base plus 5 per level; zero cast time fits the instant cast type.
     */
    public GlacierWallSpell() {
        this.manaCostPerLevel = 5;
        this.baseSpellPower = 5;
        this.spellPowerPerLevel = 1;
        this.castTime = 0;
        this.baseManaCost = 30;
    }

    @Override
    public List<MutableComponent> getUniqueInfo(int level, LivingEntity caster) {
        // The width counts both halves plus the centre block: a half length of 3 shows 7.
        return List.of(
                Component.translatable("ui.arcanecodex.wall_width",
                        Utils.stringTruncation(getHalfLength(level) * 2 + 1, 0)),
                Component.translatable("ui.irons_spellbooks.effect_length",
                        Utils.timeFromTicks(getDuration(level, caster), 1)));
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
        return SpellAnimations.ONE_HANDED_VERTICAL_UPSWING_ANIMATION;
    }

    @Override
    public void onCast(Level level, int spellLevel, LivingEntity entity, CastSource castSource, MagicData playerMagicData) {
        // wall across the facing, built in front of the caster and pulled in short of
        // anything solid straight ahead.
        Vec3 flat = entity.getLookAngle().multiply(1, 0, 1);
        // Only the horizontal part of the look is used; when it is shorter than 0.01, the body yaw
        // with zero pitch gives a flat direction instead.
        if (flat.lengthSqr() < 1.0E-4) {
            flat = Vec3.directionFromRotation(0, entity.getYRot()); // looking straight up/down
        }
        Vec3 forward = flat.normalize();
        Vec3 eye = entity.getEyePosition();
        // Only colliders are checked and fluids are ignored, so water or lava ahead doesn't pull
        // the wall in.
        BlockHitResult clip = level.clip(new ClipContext(eye, eye.add(forward.scale(4.0)),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, entity));
        // The clip distance less one block, clamped to 1.5 to 3: a block face 2.2 away gives 1.2,
        // raised to 1.5, while a clear path ends the clip at 4 and gives 3.
        double distance = Math.max(1.5, Math.min(DISTANCE, clip.getLocation().distanceTo(eye) - 1.0));
        // Measured from the feet rather than the eyes, so the wall starts at the caster's ground
        // level.
        Vec3 guess = entity.position().add(forward.scale(distance));
        Vec3 base = VfxBlocks.groundAt(level, guess);
        // With no floor found, the unsnapped point is used, so the wall still goes up even if it
        // floats.
        Vec3 centre = base == null ? guess : base;
        float yaw = VfxBlocks.yawToward(forward.x, forward.z);
        float half = getHalfLength(spellLevel);
        // A fixed wall height, also the base for each block's random height.
        float height = 3f;
        int life = getDuration(spellLevel, entity);

        // The gameplay wall goes up at once; everything after this is visual and partly delayed.
        GlacierWallEntity.raise(level, entity, centre, yaw, half, height, life);

        // one large ice block per cell, erupting outward from the centre with a
        // pillar raised under each.
        VfxForm.handFlare(level, entity, Vfx.Colors.ICE, spellLevel);
        Vfx.implode(level, centre.add(0, 1.2, 0), half + 1.0, 14,
                Vfx.shard(Vfx.Colors.ICE.body(), 0.9f, 8), 0.3);
        // The horizontal direction at right angles to forward, along which the cells are laid out.
        Vec3 along = new Vec3(-forward.z, 0, forward.x);
        RandomSource rng = entity.getRandom();
        // One cell per block along the wall: a half length of 3 gives 7 cells, with u running from
        // -3 to 3.
        int count = Math.round(half * 2) + 1;
        for (int i = 0; i < count; i++) {
            double u = -half + i;
            // The delay in ticks equals the distance from the centre cell, so the centre rises at
            // once and the ends rise last.
            int delay = (int) Math.abs(u);
            // each block a little shorter or taller than the wall height
            float h = height * (0.82f + rng.nextFloat() * 0.3f);
            // A random lean of up to 3 degrees either way.
            float lean = (rng.nextFloat() - 0.5f) * 6f;
            boolean icicle = i % 2 == 0; // icicles on every other block
            Vfx.after(level, delay, () -> {
                // Each cell finds its own ground, so the row follows uneven terrain.
                Vec3 guessAt = centre.add(along.scale(u));
                Vec3 ground = VfxBlocks.groundAt(level, guessAt);
                Vec3 at = ground == null ? guessAt : ground;
                // every block rises one tick later per block out from the centre,
                // and all of them expire together.
                BlockShardEntity.of(Blocks.PACKED_ICE.defaultBlockState())
                        .aligned().lean(yaw, lean).size(1.02f, h).timing(4, 8, life - delay).spawn(level, at);
                // The pillar ends six ticks before the block above it.
                GlacierPillarEntity.raise(level, at, life - delay - 6);
                if (icicle) {
                    // The icicle sits 0.55 back toward the caster, turned to face the other way at
                    // 18 degrees, and is kept whole with no breakup.
                    BlockShardEntity.of(Blocks.ICE.defaultBlockState())
                            .lean(yaw + 180, 18).size(0.32f, h * 0.45f).timing(4, 8, life - delay)
                            .breakup(BlockShardEntity.Breakup.NONE)
                            .spawn(level, at.subtract(forward.scale(0.55)));
                }
                Vfx.puff(level, at.add(0, 0.3, 0), Vfx.shard(Vfx.Colors.ICE.core(), 0.8f, 10),
                        3, 0.3, 0.06);
            });
        }

        super.onCast(level, spellLevel, entity, castSource, playerMagicData);
    }

    private float getHalfLength(int level) {
        // The wall built and the width shown are both twice this plus one.
        return 2f + Vfx.rank(level);
    }

    private int getDuration(int level, LivingEntity caster) {
        // For example, spell power 10 gives 60 + 60 = 120 ticks, six seconds; each block's life is
        // this minus its delay.
        return (int) (60 + getSpellPower(level, caster) * 6);
    }
}
