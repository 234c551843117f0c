/*
 * Swaps the positions of the caster and a locked living target within 22 blocks, refusing entity
 * types tagged as bosses. The pre-cast check locks a target through SpellTargets and clears the
 * stored cast data when the target is refused. onCast reads the lock again, teleports both
 * entities, and plays ender effects at their two old spots, with a second wave three ticks later.
 */
package dev.jonas.arcanecodex.spells;

import dev.jonas.arcanecodex.ArcaneCodex;
import dev.jonas.arcanecodex.util.SpellTargets;
import dev.jonas.arcanecodex.util.Vfx;
import dev.jonas.arcanecodex.util.VfxBeam;

import io.redspace.ironsspellbooks.api.config.DefaultConfig;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.registry.SchoolRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.CastType;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;
import io.redspace.ironsspellbooks.api.util.Utils;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.Tags;

public class SwapSpell extends AbstractSpell {

    /**
     * The lock in the pre-cast check, the lookup in onCast and the tooltip distance all use this
     * one value, so changing it changes all three together.
     */
    private static final float RANGE = 22f;

    private final ResourceLocation spellId = ArcaneCodex.id("swap");
    private final DefaultConfig defaultConfig = new DefaultConfig()
            .setMinRarity(SpellRarity.UNCOMMON)
            .setSchoolResource(SchoolRegistry.ENDER_RESOURCE)
            .setMaxLevel(8)
            .setCooldownSeconds(18)
            .build();

    public SwapSpell() {
        // A cast time of zero matches the INSTANT cast type returned below.
        this.manaCostPerLevel = 3;
        this.baseSpellPower = 5;
        this.spellPowerPerLevel = 1;
        this.castTime = 0;
        this.baseManaCost = 20;
    }

    @Override
    public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
        return List.of(Component.translatable(
                "ui.irons_spellbooks.distance", Utils.stringTruncation(RANGE, 1)));
    }

    @Override public CastType getCastType() { return CastType.INSTANT; }
    @Override public DefaultConfig getDefaultConfig() { return defaultConfig; }
    @Override public ResourceLocation getSpellResource() { return spellId; }

    @Override
    public boolean checkPreCastConditions(Level level, int spellLevel, LivingEntity entity, MagicData playerMagicData) {
        // Returns false when no lock is made; a lock that yields a null target still returns true
        // here and is filtered again in onCast.
        if (SpellTargets.lock(level, entity, playerMagicData, this, RANGE)) {
            LivingEntity target = SpellTargets.locked(level, entity, playerMagicData, RANGE);
            if (target != null && isAnchored(target)) {
                // Drop the lock so the refused target is not kept for the cast.
                playerMagicData.resetAdditionalCastData();
                // Only server players get the refusal message; the true flag sends it to the
                // action bar rather than the chat.
                if (entity instanceof ServerPlayer serverPlayer) {
                    serverPlayer.displayClientMessage(
                            Component.translatable("ui.arcanecodex.swap_refused", target.getDisplayName())
                                    .withStyle(ChatFormatting.RED),
                            true);
                }
                return false;
            }
            return true;
        }
        return false;
    }

    /** Bosses cannot be swapped with. */
    private static boolean isAnchored(LivingEntity target) {
        return target.getType().is(Tags.EntityTypes.BOSSES);
    }

    @Override
    public void onCast(Level level, int spellLevel, LivingEntity entity, CastSource castSource, MagicData playerMagicData) {
        // The boss check repeats here because onCast reads the lock separately; with a null or
        // anchored target the swap is skipped but the base onCast below still runs.
        LivingEntity target = SpellTargets.locked(level, entity, playerMagicData, RANGE);
        if (target != null && !isAnchored(target)) {
            // Both positions are read before either teleport, otherwise the second teleport would
            // send the target to where the caster already stands.
            Vec3 casterPos = entity.position();
            Vec3 targetPos = target.position();
            entity.teleportTo(targetPos.x, targetPos.y, targetPos.z);
            target.teleportTo(casterPos.x, casterPos.y, casterPos.z);
            // Fall distance is cleared on both, so a fall in progress before the swap does not
            // turn into damage at the new spot.
            entity.resetFallDistance();
            target.resetFallDistance();

            // The anchors sit at mid-body height over the old positions, using each entity's own
            // box height; for a caster 1.8 tall the anchor is 0.9 above their old feet.
            Vec3 casterAnchor = casterPos.add(0, entity.getBbHeight() * 0.5, 0);
            Vec3 targetAnchor = targetPos.add(0, target.getBbHeight() * 0.5, 0);

            // Implosions at both old positions and a beam between them; the arrival
            // effects follow a few ticks later.
            Vfx.implode(level, casterAnchor, 1.1, 24, Vfx.glow(Vfx.Colors.ENDER.body(), 1.2f, 6), 0.32);
            Vfx.implode(level, targetAnchor, 1.1, 24, Vfx.glow(Vfx.Colors.ENDER.body(), 1.2f, 6), 0.32);
            VfxBeam.beam(level, casterAnchor, targetAnchor, Vfx.Colors.ENDER.deep(), 0.26f, 5);
            VfxBeam.beam(level, casterAnchor, targetAnchor, Vfx.Colors.ENDER.core(), 0.08f, 5);

            // The delayed effects use the anchors captured above, so they appear at the old
            // positions even though both entities have moved.
            Vfx.after(level, 3, () -> {
                Vfx.flash(level, casterAnchor, Vfx.Colors.ENDER, 0.6f);
                Vfx.flash(level, targetAnchor, Vfx.Colors.ENDER, 0.6f);
                Vfx.mote(level, Vfx.hollow(Vfx.Colors.ENDER.core(), 2.2f, 12), casterAnchor, Vec3.ZERO);
                Vfx.mote(level, Vfx.hollow(Vfx.Colors.ENDER.core(), 2.2f, 12), targetAnchor, Vec3.ZERO);
                Vfx.puff(level, casterAnchor, Vfx.hollow(Vfx.Colors.ENDER.body(), 0.9f, 14), 5, 0.35, 0.06);
                Vfx.puff(level, targetAnchor, Vfx.hollow(Vfx.Colors.ENDER.body(), 0.9f, 14), 5, 0.35, 0.06);
                Vfx.smoke(level, casterAnchor, Vfx.Colors.ENDER, 3, 0.4, 0.012, 24);
                Vfx.smoke(level, targetAnchor, Vfx.Colors.ENDER, 3, 0.4, 0.012, 24);
            });
        }

        // This call runs whether or not the swap took place.
        super.onCast(level, spellLevel, entity, castSource, playerMagicData);
    }
}
