// Stand-in for the spell framework (Iron's Spellbooks): only the members this mod calls.
package io.redspace.ironsspellbooks.api.util;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.SpellData;
import io.redspace.ironsspellbooks.capabilities.magic.TargetEntityCastData;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Optional;
import java.util.Random;

/** Helpers of the framework: number formatting, ray casts, targeting, allies. */
public class Utils {
    public static final Random random = new Random();

    /** The number with at most this many decimals, trailing zeros dropped ("4.5", "3"). */
    public static String stringTruncation(double value, int decimalPlaces) {
        if (Double.isNaN(value) || Double.isInfinite(value)) return String.valueOf(value);
        BigDecimal rounded = BigDecimal.valueOf(value).setScale(decimalPlaces, RoundingMode.HALF_UP).stripTrailingZeros();
        return rounded.scale() < 0 ? rounded.setScale(0).toPlainString() : rounded.toPlainString();
    }

    /** Ticks as seconds ("5s"), or minutes and seconds above a minute ("1m 30s"). */
    public static String timeFromTicks(float ticks, int decimalPlaces) {
        float seconds = ticks / 20f;
        if (seconds < 60) return stringTruncation(seconds, decimalPlaces) + "s";
        int minutes = (int) (seconds / 60);
        return minutes + "m " + stringTruncation(seconds - minutes * 60, decimalPlaces) + "s";
    }

    /** The entity's value for the attribute, or the attribute's default when it has none. */
    public static double attributeValue(LivingEntity entity, Holder<Attribute> attribute) {
        AttributeInstance instance = entity.getAttribute(attribute);
        return instance == null ? attribute.value().getDefaultValue() : instance.getValue();
    }

    /** Whether the healer counts the target as a friend: itself, or an ally. */
    public static boolean shouldHealEntity(Entity healer, Entity target) {
        if (healer == target) return true;
        return healer.isAlliedTo(target) || target.isAlliedTo(healer);
    }

    /**
     * Locks the living entity the caster looks at (within range, boxes widened by aimAssist)
     * into the caster's cast data. False when nothing is found.
     */
    public static boolean preCastTargetHelper(Level level, LivingEntity caster, MagicData playerMagicData,
                                              AbstractSpell spell, int range, float aimAssist) {
        HitResult hit = raycastForEntity(level, caster, range, true, aimAssist);
        if (hit instanceof EntityHitResult entityHit && entityHit.getEntity() instanceof LivingEntity target) {
            playerMagicData.setAdditionalCastData(new TargetEntityCastData(target));
            return true;
        }
        return false;
    }

    /** Cancels the player's cast in progress. */
    public static void serverSideCancelCast(ServerPlayer serverPlayer) {
        MagicData data = MagicData.getPlayerMagicData(serverPlayer);
        if (!data.isCasting()) return;
        SpellData cast = data.getCastingSpell();
        if (cast.getSpell() == null) {
            data.resetCastingState();
            return;
        }
        cast.getSpell().onServerCastComplete(serverPlayer.level(), cast.getLevel(), serverPlayer, data, true);
    }

    /** Ray from the eyes along the look direction. */
    public static HitResult raycastForEntity(Level level, Entity originEntity, float distance, boolean checkForBlocks,
                                             float bbInflation) {
        Vec3 start = originEntity.getEyePosition();
        Vec3 end = start.add(originEntity.getLookAngle().scale(distance));
        return raycastForEntity(level, originEntity, start, end, checkForBlocks, bbInflation);
    }

    /**
     * The nearest entity box (widened by bbInflation) the segment passes through before any
     * block; else the block hit; else a miss at the end.
     */
    public static HitResult raycastForEntity(Level level, Entity originEntity, Vec3 start, Vec3 end,
                                             boolean checkForBlocks, float bbInflation) {
        HitResult blockHit = null;
        if (checkForBlocks) {
            BlockHitResult clip = level.clip(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, originEntity));
            if (clip.getType() != HitResult.Type.MISS) {
                blockHit = clip;
                end = clip.getLocation();
            }
        }
        AABB range = new AABB(start, end).inflate(1 + bbInflation);
        EntityHitResult best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Entity entity : level.getEntities(originEntity, range, e -> e.isAlive() && e.isPickable() && !e.isSpectator())) {
            AABB box = entity.getBoundingBox().inflate(bbInflation);
            Optional<Vec3> point = box.contains(start) ? Optional.of(start) : box.clip(start, end);
            if (point.isPresent()) {
                double d = start.distanceToSqr(point.get());
                if (d < bestDistance) {
                    bestDistance = d;
                    best = new EntityHitResult(entity, point.get());
                }
            }
        }
        if (best != null) return best;
        if (blockHit != null) return blockHit;
        Vec3 dir = end.subtract(start);
        return BlockHitResult.miss(end, Direction.getNearest(dir.x, dir.y, dir.z), BlockPos.containing(end));
    }
}
