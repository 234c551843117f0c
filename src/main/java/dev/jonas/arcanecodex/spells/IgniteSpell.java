/*
 * Defines an instant fire spell that casts a hitscan ray up to RANGE blocks, draws a flame beam
 * from just below and ahead of the caster's eyes to the hit point, and reacts to what was struck.
 * An entity hit takes spell damage and is set burning for getBurnTicks; after a short delay,
 * ember, smoke and fire-ring effects play where the target stood at impact. A block hit ignites
 * the struck face through SpellGrief. getUniqueInfo reports the same damage and burn values that
 * onCast applies.
 */
package dev.jonas.arcanecodex.spells;

import dev.jonas.arcanecodex.ArcaneCodex;
import dev.jonas.arcanecodex.util.SpellGrief;
import dev.jonas.arcanecodex.util.Vfx;
import dev.jonas.arcanecodex.util.VfxBlocks;
import dev.jonas.arcanecodex.util.VfxFire;
import dev.jonas.arcanecodex.util.VfxForm;

import io.redspace.ironsspellbooks.api.config.DefaultConfig;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.registry.SchoolRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.CastType;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;
import io.redspace.ironsspellbooks.api.util.RaycastBuilder;
import io.redspace.ironsspellbooks.api.util.Utils;
import io.redspace.ironsspellbooks.damage.DamageSources;
import io.redspace.ironsspellbooks.damage.SpellDamageSource;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Ignite — a cheap instant hitscan bolt of flame. Damages and sets the hit
 * entity alight, or ignites the face of the block it strikes.
 */
public class IgniteSpell extends AbstractSpell {
    /**
     * This is the maximum ray length in blocks passed to the raycast.
     */
    private static final float RANGE = 18.0f;
    private final ResourceLocation spellId = ArcaneCodex.id("ignite");

    private final DefaultConfig defaultConfig = new DefaultConfig()
            .setMinRarity(SpellRarity.COMMON)
            .setSchoolResource(SchoolRegistry.FIRE_RESOURCE)
            .setMaxLevel(10)
            .setCooldownSeconds(3)
            .build();

    public IgniteSpell() {
        this.manaCostPerLevel = 2;
        this.baseSpellPower = 4;
        this.spellPowerPerLevel = 1;
        this.castTime = 0;
        this.baseManaCost = 10;
    }

    @Override
    public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
        return List.of(
                Component.translatable("ui.irons_spellbooks.damage", Utils.stringTruncation(getDamage(spellLevel, caster), 2)),
                Component.translatable("ui.irons_spellbooks.burn_duration", Utils.timeFromTicks(getBurnTicks(spellLevel, caster), 1))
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
    public void onCast(Level level, int spellLevel, LivingEntity entity, CastSource castSource, MagicData playerMagicData) {
        // Blocks stop the ray, and target boxes are inflated by 0.2, which widens what counts as
        // an entity hit.
        HitResult hit = RaycastBuilder.begin(level, entity)
                .range(RANGE)
                .checkForBlocks(true)
                .bbInflation(0.2f)
                .build();
        // The beam starts 0.4 below the eyes and 0.55 forward along the look direction.
        Vec3 origin = entity.getEyePosition().subtract(0, 0.4, 0).add(entity.getLookAngle().scale(0.55));
        Vec3 end = hit.getLocation();
        VfxForm.handFlare(level, entity, Vfx.Colors.FIRE, spellLevel);
        Vfx.segment(level, origin, end, Vfx.glow(Vfx.Colors.FIRE.body(), 1.1f, 7), 3);
        Vfx.segment(level, origin, end, Vfx.glow(Vfx.Colors.FIRE.core(), 0.5f, 5), 5);
        // The impact burst plays at the ray's end whatever the ray struck, before the entity and
        // block branches run.
        VfxFire.fireImpact(level, end, 0.9f);
        if (hit.getType() == HitResult.Type.ENTITY) {
            Entity target = ((EntityHitResult) hit).getEntity();
            DamageSources.applyDamage(target, getDamage(spellLevel, entity), getDamageSource(entity));
            target.igniteForTicks(getBurnTicks(spellLevel, entity));
            // Position and size are captured now, so the delayed effects play where the target
            // stood at impact even if it moves afterwards.
            Vec3 base = target.position();
            // The ring radius is 60% of the target's width plus 0.2; for example, a width of 0.6
            // gives 0.56.
            double w = target.getBbWidth() * 0.6 + 0.2;
            double h = target.getBbHeight();
            // shortly after impact: embers rise off the body, a ring of embers
            // bursts around it and smoke gathers near the top
            Vfx.after(level, 3, () -> {
                for (int k = 0; k < 7; k++) {
                    double ea = level.random.nextDouble() * Math.PI * 2;
                    double er = level.random.nextDouble() * w;
                    double ey = level.random.nextDouble() * h;
                    // Upward speed grows with release height, from 0.06 at the feet to 0.16 at the
                    // top; the max guards against dividing by a zero or tiny height.
                    Vfx.mote(level, Vfx.ember(Vfx.Colors.FIRE.body(), 1.0f, 24),
                            base.add(Math.cos(ea) * er, ey, Math.sin(ea) * er),
                            new Vec3(0, 0.06 + 0.10 * (ey / Math.max(0.1, h)), 0));
                }
                for (int i = 0; i < 8; i++) {
                    // The ring uses eight evenly spaced points, 45 degrees apart, at 35% of the
                    // body height.
                    double a = 2 * Math.PI * i / 8;
                    Vfx.mote(level, Vfx.ember(Vfx.Colors.FIRE.core(), 1.0f, 18),
                            base.add(Math.cos(a) * w, h * 0.35, Math.sin(a) * w), new Vec3(0, 0.18, 0));
                }
                Vfx.smoke(level, base.add(0, h * 0.8, 0), Vfx.Colors.FIRE, 4, w, 0.045, 45);
                // fireRing needs a LivingEntity, so other entity types skip it.
                if (target instanceof LivingEntity living) {
                    VfxBlocks.fireRing(level, living, entity.getRandom());
                }
            });
        } else if (hit instanceof BlockHitResult blockHit && hit.getType() == HitResult.Type.BLOCK) {
            // ignite the face of the struck block
            SpellGrief.igniteFace(level, entity, blockHit);
        }
        super.onCast(level, spellLevel, entity, castSource, playerMagicData);
    }

    @Override
    public SpellDamageSource getDamageSource(@Nullable Entity projectile, Entity attacker) {
        // no fire ticks from the damage source; burning is applied via igniteForTicks
        return super.getDamageSource(projectile, attacker).setFireTicks(0);
    }

    private int getBurnTicks(int spellLevel, LivingEntity caster) {
        // This is the burn length; for example, a spell power of 5 gives 60 + 40 = 100 ticks.
        return (int) (60 + getSpellPower(spellLevel, caster) * 8);
    }

    private float getDamage(int spellLevel, LivingEntity caster) {
        // For example, a spell power of 5 gives 1 + 1.75 = 2.75 damage.
        return 1.0f + getSpellPower(spellLevel, caster) * 0.35f;
    }
}
