/*
 * Defines an instant nature spell that gives the caster slow falling and clears the fall distance
 * built up so far. If the caster is moving down, it also cuts that downward speed to a quarter.
 * The effect length comes from getDuration, which both onCast and the tooltip call, so the
 * displayed and applied times match. The rest of onCast only spawns glow, motes and petals around
 * the caster before handing over to super.onCast.
 */
package dev.jonas.arcanecodex.spells;

import dev.jonas.arcanecodex.ArcaneCodex;
import dev.jonas.arcanecodex.util.Vfx;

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
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Nature-school feather falling: grants {@link MobEffects#SLOW_FALLING} for a
 * duration that scales with spell power, resets the fall distance on cast and
 * damps an ongoing descent.
 */
public class FeatherFallSpell extends AbstractSpell {
    private final ResourceLocation spellId = ArcaneCodex.id("feather_fall");
    private final DefaultConfig defaultConfig =
            new DefaultConfig()
                    .setMinRarity(SpellRarity.COMMON)
                    .setSchoolResource(SchoolRegistry.NATURE_RESOURCE)
                    .setMaxLevel(6)
                    .setCooldownSeconds(15.0)
                    .build();

    public FeatherFallSpell() {
        // Spell power starts at 4 and gains 2 per level, and it drives the effect length in
        // getDuration.
        this.manaCostPerLevel = 2;
        this.baseSpellPower = 4;
        this.spellPowerPerLevel = 2;
        this.castTime = 0;
        this.baseManaCost = 10;
    }

    @Override
    public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
        return List.of(Component.translatable("ui.irons_spellbooks.effect_length",
                Utils.timeFromTicks(getDuration(spellLevel, caster), 1)));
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
        return SpellAnimations.SELF_CAST_ANIMATION;
    }

    @Override
    public void onCast(Level level, int spellLevel, LivingEntity entity, CastSource castSource, MagicData playerMagicData) {
        // Amplifier 0, not ambient, with particles and the icon shown.
        entity.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, getDuration(spellLevel, entity), 0, false, true, true));
        // Clearing the fall distance means the height dropped before the cast no longer counts
        // toward fall damage.
        entity.resetFallDistance();

        // slow an ongoing descent
        if (entity.getDeltaMovement().y < 0.0) {
            // Only the vertical part is scaled, so a downward speed of -0.8 becomes -0.2 while
            // sideways motion is kept; the check above leaves rising entities alone.
            entity.setDeltaMovement(entity.getDeltaMovement().multiply(1.0, 0.25, 1.0));
            // Marks the velocity change so the server sends it to the client; without it, a player
            // would keep falling at the old speed on their own side.
            entity.hurtMarked = true;
        }
        Vec3 feet = entity.position();

        // glow around the body, then a ring of sinking motes and drifting petals from above
        Vfx.puff(level, feet.add(0, entity.getBbHeight() * 0.5, 0), Vfx.glow(Vfx.Colors.NATURE.body(), 1.1f, 22), 10, 0.5, 0.03);
        for (int i = 0; i < 14; i++) {
            double a = 2 * Math.PI * i / 14;
            // i % 3 cycles the radius through 0.55, 0.83 and 1.11, and i % 4 staggers the height
            // in 0.2 steps, so neighbouring motes sit at different distances and heights.
            double r = 0.55 + (i % 3) * 0.28;
            Vfx.mote(level, Vfx.glow(Vfx.Colors.NATURE.deep(), 1.3f, 34),
                    feet.add(Math.cos(a) * r, entity.getBbHeight() * 0.7 + (i % 4) * 0.2, Math.sin(a) * r),
                    new Vec3(Math.cos(a) * 0.02, -0.018, Math.sin(a) * 0.02));
        }
        for (int i = 0; i < 12; i++) {
            double a = 2 * Math.PI * i / 12;
            // Petals start at a random radius between 0.35 and 0.9, 0.7 above the head, and every
            // third one (4 of the 12) takes the core colour.
            double r = 0.35 + level.random.nextDouble() * 0.55;
            Vfx.mote(level, Vfx.petal(i % 3 == 0 ? Vfx.Colors.NATURE.core() : Vfx.Colors.NATURE.body(), 1.0f, 44),
                    feet.add(Math.cos(a) * r, entity.getBbHeight() + 0.7, Math.sin(a) * r),
                    new Vec3(Math.cos(a) * 0.02, -0.012, Math.sin(a) * 0.02));
        }

        super.onCast(level, spellLevel, entity, castSource, playerMagicData);
    }

    private int getDuration(int spellLevel, LivingEntity caster) {
        // Ticks = 120 + 25 per point of spell power, cut to an int; at power 4 that is 120 + 100 =
        // 220 ticks, or 11 seconds.
        return (int) (120 + getSpellPower(spellLevel, caster) * 25);
    }
}
