package dev.jonas.arcanecodex.spells;

import dev.jonas.arcanecodex.ArcaneCodex;
import dev.jonas.arcanecodex.util.Vfx;
import dev.jonas.arcanecodex.util.VfxBeam;
import dev.jonas.arcanecodex.util.VfxLightning;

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
import io.redspace.ironsspellbooks.registries.SoundRegistry;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A line blink. You teleport to the targeted point within line of sight;
 * four ticks after you arrive, an implosion and a lightning blast hit
 * everything around the arrival point. Damage scales with spell power.
 */
public class LightningBlinkSpell extends AbstractSpell {

    /** Max blink range (blocks). */
    private static final float RANGE = 48f;

    /** Ticks between arrival and the detonation. */
    private static final int FLIGHT_TICKS = 4;
    /** Blast radius (blocks). */
    private static final double BLAST = 4.5;

    private final ResourceLocation spellId = ArcaneCodex.id("lightning_blink");
    private final DefaultConfig defaultConfig = new DefaultConfig()
            .setMinRarity(SpellRarity.LEGENDARY)
            .setSchoolResource(SchoolRegistry.LIGHTNING_RESOURCE)
            .setMaxLevel(6)
            .setCooldownSeconds(18)
            .build();

    public LightningBlinkSpell() {
        this.manaCostPerLevel = 15;
        this.baseSpellPower = 8;
        this.spellPowerPerLevel = 2;
        this.castTime = 8;
        this.baseManaCost = 90;
    }

    @Override
    public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
        return List.of(
                Component.translatable("ui.irons_spellbooks.distance", Utils.stringTruncation(RANGE, 1)),
                Component.translatable("ui.arcanecodex.arrival_damage", Utils.stringTruncation(getDamage(spellLevel, caster), 2)),
                Component.translatable("ui.arcanecodex.blast_radius", Utils.stringTruncation(BLAST, 1)));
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
    public Optional<SoundEvent> getCastStartSound() {
        return Optional.of(SoundRegistry.LIGHTNING_WOOSH_01.get());
    }

    @Override
    public Optional<SoundEvent> getCastFinishSound() {
        return Optional.empty();
    }

    @Override
    public AnimationHolder getCastStartAnimation() {
        return SpellAnimations.CHARGE_RAISED_HAND;
    }

    @Override
    public void onCast(Level level, int spellLevel, LivingEntity entity, CastSource castSource, MagicData playerMagicData) {
        Vec3 origin = entity.position();
        // Aim point: where the crosshair ray hits a block (or the max-range point).
        Vec3 eye = entity.getEyePosition();
        HitResult hit = level.clip(new ClipContext(eye, eye.add(entity.getLookAngle().scale(RANGE)),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, entity));
        Vec3 aim = hit.getLocation();
        if (hit.getType() == HitResult.Type.BLOCK) {
            // Stepping 0.6 blocks back along the look vector keeps the aim point off the hit face,
            // so BlockPos.containing below lands on the open side rather than in the solid block.
            aim = aim.subtract(entity.getLookAngle().scale(0.6)); // stand back from the block face
        }
        // Land on the nearest spot around the aim point where the caster fits.
        Vec3 landing = findLanding(level, entity, aim);

        // The End swaps every effect to the ender palette; the same flag is passed to the blast.
        boolean violet = level.dimension() == Level.END;
        // Brief invisibility covers the reposition.
        entity.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, FLIGHT_TICKS + 2, 0, false, false, false));

        // --- Launch flash at the origin ---
        Vfx.puff(level, origin.add(0, entity.getBbHeight() * 0.5, 0), VfxLightning.sparkOf(palette(violet)),
                30, 0.6, 0.05);
        VfxLightning.boltImpact(level, origin.add(0, entity.getBbHeight() * 0.5, 0), 1.2f, palette(violet));
        Vfx.flash(level, origin.add(0, entity.getBbHeight() * 0.5, 0), palette(violet), 1.2f);

        // Lightning arcs and a flowing beam from your position to the arrival point;
        // the spell level shapes the flow.
        Vec3 from = origin.add(0, entity.getBbHeight() * 0.5, 0);
        // Computed from the landing spot before the teleport, so the delayed implosion stays at
        // the arrival point even if the caster moves away during the delay.
        Vec3 to = landing.add(0, entity.getBbHeight() * 0.5, 0);
        VfxLightning.lightningArc(level, from, to, palette(violet), 1.1f, 5, entity.getRandom(), 16, 0.6f);
        VfxLightning.lightningArc(level, from, to, palette(violet), 0.7f, 3, entity.getRandom(), 14, 0.3f);
        VfxLightning.lightningArc(level, from, to, palette(violet), 0.3f, 0, entity.getRandom(), 12, 0.13f);
        VfxBeam.beamFlow(level, from, to, palette(violet), spellLevel);
        level.playSound(null, origin.x, origin.y, origin.z, SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.PLAYERS, 1.1f, 1.4f);

        // --- Teleport ---
        if (entity instanceof ServerPlayer sp) {
            // Server players are moved through their connection, so their client gets the new
            // position; facing is kept.
            sp.connection.teleport(landing.x, landing.y, landing.z, sp.getYRot(), sp.getXRot());
        } else {
            entity.teleportTo(landing.x, landing.y, landing.z);
        }
        // Cleared so no momentum or earlier fall height carries over to the arrival point.
        entity.setDeltaMovement(Vec3.ZERO);
        entity.fallDistance = 0;

        // --- Delayed detonation: implosion + AoE blast ---
        float damage = getDamage(spellLevel, entity);
        // Runs FLIGHT_TICKS (4) ticks later; it uses the captured landing and damage, not the
        // caster's position at that moment.
        Vfx.after(level, FLIGHT_TICKS, () -> {
            // Implosion — everything sucks in, then the shock hits.
            Vfx.implode(level, to, 2.4, 26, VfxLightning.sparkOf(palette(violet)), 0.4);
            VfxLightning.boltImpact(level, to, 1.4f, palette(violet));
            Vfx.flash(level, to, palette(violet), 1.8f);
            StormFlight.blast(level, entity, landing.add(0, 0.2, 0), damage, violet);
            level.playSound(null, landing.x, landing.y, landing.z, SoundEvents.LIGHTNING_BOLT_IMPACT, SoundSource.PLAYERS, 1.6f, 1.2f);
        });

        super.onCast(level, spellLevel, entity, castSource, playerMagicData);
    }

    /**
     * Searches up to 8 blocks down, then up to 8 blocks up, from the aim point
     * for a position where the caster's bounding box fits; returns that
     * standing position.
     */
    private static Vec3 findLanding(Level level, LivingEntity entity, Vec3 aim) {
        BlockPos base = BlockPos.containing(aim);
        // dy = 0 tests the aim block itself first.
        for (int dy = 0; dy <= 8; dy++) {          // go down first (keeps ground contact)
            BlockPos down = base.below(dy);
            if (fits(level, entity, down)) return Vec3.atBottomCenterOf(down);
        }
        for (int dy = 1; dy <= 8; dy++) {          // then up if the aim was inside a wall
            BlockPos up = base.above(dy);
            if (fits(level, entity, up)) return Vec3.atBottomCenterOf(up);
        }
        // Reached only if no spot within 8 blocks down or up fits; the caster may then end up
        // inside blocks.
        return aim;                                // fallback: the raw aim point
    }

    private static boolean fits(Level level, LivingEntity entity, BlockPos feet) {
        // Positions above or below the build limit never count as a fit.
        if (level.isOutsideBuildHeight(feet)) return false;
        // Moves the caster's current box by the offset to the candidate, so the test uses the
        // caster's real size.
        net.minecraft.world.phys.AABB box = entity.getBoundingBox()
                .move(Vec3.atBottomCenterOf(feet).subtract(entity.position()));
        return level.noCollision(entity, box);
    }

    private static Vfx.Palette palette(boolean violet) {
        return violet ? Vfx.Colors.ENDER : Vfx.Colors.LIGHTNING;
    }

    /** Blast damage. Scales with spell power. */
    private float getDamage(int spellLevel, LivingEntity caster) {
        // Example: at spell power 10, 6 + 10 × 0.55 = 11.5 damage.
        return 6.0f + getSpellPower(spellLevel, caster) * 0.55f;
    }
}
