package dev.jonas.arcanecodex.util;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.util.RaycastBuilder;
import io.redspace.ironsspellbooks.api.util.Utils;
import io.redspace.ironsspellbooks.capabilities.magic.TargetEntityCastData;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

import org.jetbrains.annotations.Nullable;

/**
 * Shared target resolution for ray-based spells: a target locked before the cast, or else whatever
 * the caster is looking at.
 */
public final class SpellTargets {

    private SpellTargets() {
    }

    /**
     * Lock an entity onto the caster's {@code MagicData} via {@link Utils#preCastTargetHelper}.
     *
     * @return whether an entity was locked this press
     */
    public static boolean lock(Level level, LivingEntity caster, MagicData data, AbstractSpell spell, float range) {
        // The range is truncated to whole blocks, so 7.9 becomes 7.
        return Utils.preCastTargetHelper(level, caster, data, spell, (int) range, 0.5f);
    }

    /**
     * The locked entity if it is still alive, else the living entity the caster's ray hits within
     * range, else nothing.
     *
     * @param data the caster's magic data, or {@code null}
     * @return a living target, or {@code null} when none was found
     */
    @Nullable
    public static LivingEntity locked(Level level, LivingEntity caster, @Nullable MagicData data, float range) {
        // A locked target can only be resolved with a ServerLevel. On the client, this always
        // falls through to the ray.
        if (data != null && data.getAdditionalCastData() instanceof TargetEntityCastData cast
                && level instanceof ServerLevel server) {
            LivingEntity target = cast.getTarget(server);
            // A dead or vanished locked target falls back to the ray.
            if (target != null && target.isAlive()) return target;
        }
        // Blocks stop the ray, and entity hitboxes are widened by 0.5 so near misses still count.
        HitResult hit = RaycastBuilder.begin(level, caster).range(range).checkForBlocks(true).bbInflation(0.5f).build();
        // A hit on a non-living entity yields no target.
        return hit.getType() == HitResult.Type.ENTITY && ((EntityHitResult) hit).getEntity() instanceof LivingEntity living
                ? living : null;
    }
}
