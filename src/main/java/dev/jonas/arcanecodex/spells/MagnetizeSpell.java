/*
 * Turns the point the caster looks at into an anchor that drags nearby creatures and dropped items
 * toward it. onCast raycasts up to RANGE blocks to find the anchor, sizes the effect with
 * getRadius, and draws a sigil, rune circle, arcing streamers and an implode around that point. It
 * then scans entities near the anchor and keeps only live items and living targets that
 * Utils.shouldHealEntity does not flag. Each kept target gets a pull toward the anchor and is tied
 * to it by beams; living ones are also rooted for getHoldTicks ticks. The tooltip reuses
 * getRadius, so the number shown matches the number used.
 */
package dev.jonas.arcanecodex.spells;

import dev.jonas.arcanecodex.ArcaneCodex;
import dev.jonas.arcanecodex.registry.ACEffects;
import dev.jonas.arcanecodex.util.Vfx;
import dev.jonas.arcanecodex.util.VfxBeam;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Magnetize. The point the caster looks at becomes a magnetic anchor: every
 * nearby hostile living entity and every loose item in the radius is dragged
 * toward it. Living victims are rooted for a short hold, shown as a beam
 * tying them to the anchor.
 */
public class MagnetizeSpell extends AbstractSpell {
    /**
     * Maximum reach of the aiming ray, in blocks.
     */
    private static final float RANGE = 20f;

    private final ResourceLocation spellId = ArcaneCodex.id("magnetize");
    private final DefaultConfig defaultConfig = new DefaultConfig()
            .setMinRarity(SpellRarity.UNCOMMON)
            .setSchoolResource(SchoolRegistry.EVOCATION_RESOURCE)
            .setMaxLevel(10)
            .setCooldownSeconds(20)
            .build();

    /**
     * castTime 0 matches the INSTANT cast type returned by getCastType.
     */
    public MagnetizeSpell() {
        this.manaCostPerLevel = 3;
        this.baseSpellPower = 5;
        this.spellPowerPerLevel = 1;
        this.castTime = 0;
        this.baseManaCost = 18;
    }

    @Override
    public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
        return List.of(Component.translatable("ui.irons_spellbooks.radius",
                Utils.stringTruncation(getRadius(spellLevel), 1)));
    }

    @Override
    public CastType getCastType() {
        return CastType.INSTANT;
    }

    @Override
    public DefaultConfig getDefaultConfig() {
        return this.defaultConfig;
    }

    @Override
    public ResourceLocation getSpellResource() {
        return this.spellId;
    }

    @Override
    public Optional<SoundEvent> getCastFinishSound() {
        return Optional.of(SoundEvents.ILLUSIONER_MIRROR_MOVE);
    }

    @Override
    public void onCast(Level level, int spellLevel, LivingEntity entity, CastSource castSource, MagicData playerMagicData) {
        // Block collisions are part of the ray test, and bbInflation pads entity hitboxes by 0.5,
        // so a near miss on a mob still counts as a hit.
        HitResult hit = RaycastBuilder.begin(level, entity)
                .range(RANGE).checkForBlocks(true).bbInflation(0.5f)
                .build();
        Vec3 anchor = hit.getLocation();
        float radius = getRadius(spellLevel);

        VfxForm.sigil(level, anchor.add(0, 0.06, 0), Vfx.Colors.EVOCATION, radius * 0.8f, 26);
        VfxForm.runeCircle(level, anchor.add(0, 0.1, 0), radius * 0.7, 6, Vfx.Colors.EVOCATION.body(), 1.4f, 0, 26);
        // gravity flux: vertical streamers arching out from the anchor and back over it
        for (int i = 0; i < 6; i++) {
            // Six streamers, spaced 60 degrees apart. Along each one, t runs from 0 to 1. The
            // sideways offset sin(t·π)·bow starts at 0, peaks at bow when t is 0.5, and returns to
            // 0. Meanwhile the height climbs from 0.15 to 2.35, so every streamer begins and ends
            // straight above the anchor.
            double a = Math.PI * 2 * i / 6;
            double bow = radius * 0.72;
            List<Vec3> arc = new ArrayList<>(7);
            for (int k = 0; k <= 6; k++) {
                double t = k / 6.0;
                double out = Math.sin(t * Math.PI) * bow;
                double y = 0.15 + t * 2.2;
                arc.add(anchor.add(Math.cos(a) * out, y, Math.sin(a) * out));
            }
            VfxBeam.polyBeam(level, arc, (i % 2 == 0) ? Vfx.Colors.EVOCATION.core() : Vfx.Colors.EVOCATION.deep(), 0.05f, 26);
        }
        Vfx.implode(level, anchor.add(0, 0.6, 0), radius * 0.9, 30,
                Vfx.glow(Vfx.Colors.EVOCATION.body(), 1.1f, 14), 0.3);

        // The search box is a cube of half-width radius around the anchor, and the caster is
        // excluded. Entities in the cube's corners are more than radius away, so the distance
        // check below drops them.
        for (Entity target : level.getEntities(entity, new AABB(anchor, anchor).inflate(radius))) {
            if (!target.isAlive()) continue;
            // Items skip the living and ally filter and are pulled regardless; anything else must
            // be a LivingEntity that shouldHealEntity rejects.
            boolean isItem = target instanceof ItemEntity;
            if (!isItem) {
                if (!(target instanceof LivingEntity living)) continue;
                if (Utils.shouldHealEntity(entity, living)) continue;
            }
            Vec3 toAnchor = anchor.subtract(target.position());
            double distance = toAnchor.length();
            if (distance > radius || distance < 0.1) continue; // already at the anchor: leave them be
            // Pull strength grows with distance from the anchor.
            double strength = 0.35 + 0.55 * (distance / radius);
            // The pull is added to the target's current velocity rather than replacing it. The
            // extra 0.12 upward lifts targets off the ground so they slide more easily.
            target.setDeltaMovement(target.getDeltaMovement()
                    .add(toAnchor.normalize().scale(strength))
                    .add(0, 0.12, 0));
            // Flags the entity so the changed velocity is sent to clients; a player's own client
            // otherwise may not apply the pull.
            target.hurtMarked = true;
            if (!isItem && target instanceof LivingEntity living) {
                // Amplifier 0, not ambient, with particles and icon visible. Only living targets
                // are rooted, so items keep moving freely.
                living.addEffect(new MobEffectInstance(ACEffects.ROOTED, getHoldTicks(spellLevel), 0, false, true, true));
            }
            // beam tying the victim to the anchor: deep outer vein + thinner body-coloured core
            Vec3 from = target.position().add(0, target.getBbHeight() * 0.4, 0);
            VfxBeam.beam(level, from, anchor, Vfx.Colors.EVOCATION.deep(), 0.09f, 8);
            VfxBeam.beam(level, from, anchor, Vfx.Colors.EVOCATION.body(), 0.04f, 8);
            VfxBeam.beamFlow(level, from, anchor, Vfx.Colors.EVOCATION, spellLevel);
        }

        super.onCast(level, spellLevel, entity, castSource, playerMagicData);
    }

    /**
     * Root length in ticks: 28 at level 1, 55 at level 10.
     */
    private int getHoldTicks(int spellLevel) {
        return 25 + spellLevel * 3;
    }

    /**
     * Pull radius in blocks: 5.35 at level 1, 8.5 at level 10.
     */
    private float getRadius(int spellLevel) {
        return 5f + spellLevel * 0.35f;
    }
}
