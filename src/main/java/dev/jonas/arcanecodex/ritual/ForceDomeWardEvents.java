package dev.jonas.arcanecodex.ritual;

import dev.jonas.arcanecodex.entity.ForceDomeEntity;
import dev.jonas.arcanecodex.util.VfxImpact;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityTeleportEvent;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * Enforces force domes against things that are not spells.
 *
 * <ul>
 *   <li>Natural, chunk-generation, patrol and reinforcement spawns of enemies
 *       inside a standing dome are cancelled.
 *   <li>Damage whose source lies on the other side of the surface from its
 *       victim is cancelled and charges the dome at the border. Damage from the
 *       same side passes.
 *   <li>Lightning striking inside a dome is diverted to the surface above the
 *       impact, unless its cause is friendly or inside the dome.
 *   <li>Teleports from outside to inside a dome are refused and charge it, unless
 *       the dome lets the entity in. Command teleports are never blocked.
 * </ul>
 */
@EventBusSubscriber(modid = "arcanecodex")
public final class ForceDomeWardEvents {

    private ForceDomeWardEvents() {
        throw new AssertionError("no instances");
    }

    /** Multiplier on damage absorbed at the dome's border. */
    private static final float SPELL_ABSORPTION = 1.25f;

    /** How far on each axis to look for domes around a position. */
    private static final double SEARCH_RANGE = 40.0;

    /** Charge a dome takes from a diverted lightning strike. */
    private static final float LIGHTNING_ABSORPTION = 25f;

    /** Bolts spawned by the diversion, so the hook ignores its own output. */
    private static final String VISUAL_BOLT_TAG = "arcanecodex_dome_bolt";

    @SubscribeEvent
    public static void onNaturalSpawn(FinalizeSpawnEvent event) {
        // The cheap type and spawn-reason checks run before any entity lookup.
        if (!(event.getEntity() instanceof Enemy)) {
            return;
        }
        MobSpawnType reason = event.getSpawnType();
        boolean natural = reason == MobSpawnType.NATURAL
                || reason == MobSpawnType.CHUNK_GENERATION
                || reason == MobSpawnType.PATROL
                || reason == MobSpawnType.REINFORCEMENT;
        if (!natural) {
            return;
        }
        // Only a full Level can be searched for dome entities. Any other accessor is left alone.
        Level level = event.getLevel() instanceof Level l ? l : null;
        if (level == null || level.isClientSide) {
            return;
        }
        Vec3 at = new Vec3(event.getX(), event.getY(), event.getZ());
        if (insideIntactDome(level, at)) {
            event.setSpawnCancelled(true);
        }
    }

    /** Whether a position lies inside any dome that is not shattering. */
    private static boolean insideIntactDome(Level level, Vec3 at) {
        // Only domes centred within 16 blocks of the position on each axis are seen here, a
        // smaller box than the SEARCH_RANGE used by the other hooks.
        AABB search = new AABB(at, at).inflate(16.0);
        for (ForceDomeEntity dome : level.getEntitiesOfClass(ForceDomeEntity.class, search)) {
            if (dome.isShattering()) {
                continue;
            }
            double r = dome.radius();
            // The comparison is strict, so a point exactly on the surface counts as outside.
            if (dome.position().distanceToSqr(at) < r * r) {
                return true;
            }
        }
        return false;
    }

    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        LivingEntity victim = event.getEntity();
        Level level = victim.level();
        if (level.isClientSide) {
            return;
        }
        DamageSource source = event.getSource();
        // Damage with no entity and no position, such as a fall, has no side to compare, so it
        // always passes.
        List<Vec3> origins = attackerPositions(source);
        if (origins.isEmpty()) {
            return;
        }
        Vec3 target = victim.getBoundingBox().getCenter();
        for (ForceDomeEntity dome : nearbyDomes(level, target)) {
            // Both the direct entity and the owner are checked, so a projectile from a friendly
            // shooter passes through.
            if (dome.isShattering()
                    || dome.isFriendly(source.getDirectEntity())
                    || dome.isFriendly(source.getEntity())) {
                continue;
            }
            double r = dome.radius();
            Vec3 centre = dome.position();
            // The victim is placed by the centre of its box, not its feet, so a victim standing on
            // the surface is judged by its middle.
            boolean victimInside = target.distanceToSqr(centre) < r * r;
            Vec3 crossed = null;
            for (Vec3 origin : origins) {
                // One origin on the other side is enough. A projectile already inside the dome is
                // still blocked when its owner stands outside.
                if ((origin.distanceToSqr(centre) < r * r) != victimInside) {
                    crossed = origin;
                    break;
                }
            }
            if (crossed == null) {
                continue;
            }
            // Only the first dome that blocks is charged. Returning stops a second dome from
            // absorbing the same hit.
            event.setCanceled(true);
            // The charge is the damage times SPELL_ABSORPTION. For example, 8 damage costs the
            // dome 10.
            absorb(dome, event.getAmount(), centre, crossed, target, r);
            return;
        }
    }

    @SubscribeEvent
    public static void onLightning(EntityJoinLevelEvent event) {
        // The visual bolt added in struckFromAbove raises this event again. Without the tag check
        // it would be diverted over and over.
        if (!(event.getEntity() instanceof LightningBolt bolt)
                || bolt.getTags().contains(VISUAL_BOLT_TAG)) {
            return;
        }
        Level level = event.getLevel();
        if (level.isClientSide) {
            return;
        }
        Vec3 strike = bolt.position();
        for (ForceDomeEntity dome : nearbyDomes(level, strike)) {
            if (dome.isShattering()) {
                continue;
            }
            double r = dome.radius();
            Vec3 centre = dome.position();
            if (strike.distanceToSqr(centre) >= r * r) {
                continue;
            }
            Entity cause = bolt.getCause();
            if (cause != null
                    && (dome.isFriendly(cause)
                            || cause.getBoundingBox().getCenter().distanceToSqr(centre) < r * r)) {
                continue;
            }
            // The real bolt never enters the level. Only the visual-only bolt on the surface
            // appears.
            event.setCanceled(true);
            struckFromAbove(dome, strike, centre, r);
            return;
        }
    }

    /** Divert a strike to the point on the surface directly above its impact. */
    private static void struckFromAbove(ForceDomeEntity dome, Vec3 strike, Vec3 centre, double radius) {
        double dx = strike.x - centre.x;
        double dz = strike.z - centre.z;
        // This is the height of the sphere over the impact's column. For r = 10 and dx = 6, dz =
        // 0, lift is 8. The max(0, …) keeps rounding from taking a square root of a negative.
        double lift = Math.sqrt(Math.max(0.0, radius * radius - dx * dx - dz * dz));
        Vec3 hit = new Vec3(strike.x, centre.y + lift, strike.z);
        dome.absorbWardedDamage(LIGHTNING_ABSORPTION, hit);
        VfxImpact.forceImpact(dome.level(), hit, 1.2f, 20);
        LightningBolt visual = EntityType.LIGHTNING_BOLT.create(dome.level());
        // If no bolt can be created, the charge, impact and sound still happen.
        if (visual != null) {
            // The visual bolt sits 0.2 outside the surface along the line from the centre, so it
            // shows on the skin rather than inside it.
            Vec3 skin = centre.add(hit.subtract(centre).normalize().scale(radius + 0.2));
            visual.moveTo(skin.x, skin.y, skin.z);
            visual.setVisualOnly(true);
            visual.addTag(VISUAL_BOLT_TAG);
            dome.level().addFreshEntity(visual);
        }
        dome.level().playSound(null, hit.x, hit.y, hit.z,
                SoundEvents.LIGHTNING_BOLT_IMPACT, SoundSource.WEATHER, 0.6f, 1.6f);
    }

    @SubscribeEvent
    public static void onTeleport(EntityTeleportEvent event) {
        // Command teleports are never blocked.
        if (event instanceof EntityTeleportEvent.TeleportCommand
                || event instanceof EntityTeleportEvent.SpreadPlayersCommand) {
            return;
        }
        Entity entity = event.getEntity();
        Level level = entity.level();
        if (level.isClientSide) {
            return;
        }
        Vec3 target = event.getTarget();
        for (ForceDomeEntity dome : nearbyDomes(level, target)) {
            if (dome.isShattering()) {
                continue;
            }
            double r = dome.radius();
            Vec3 centre = dome.position();
            if (target.distanceToSqr(centre) >= r * r) {
                continue;
            }
            // An entity already inside may teleport within the dome. Only crossings from outside
            // to inside are refused.
            if (entity.position().distanceToSqr(centre) < r * r) {
                continue;
            }
            // The dome decides who may teleport in.
            if (dome.letsTeleportIn(entity)) {
                continue;
            }
            event.setCanceled(true);
            Vec3 hit = crossing(centre, r, entity.position(), target);
            // A refused teleport always costs a flat 5, whatever the distance.
            dome.absorbWardedDamage(5.0f, hit);
            VfxImpact.forceImpact(level, hit, 0.8f, 16);
            if (entity instanceof Player player) {
                player.displayClientMessage(
                        Component.translatable("message.arcanecodex.force_dome.teleport_refused"), true);
            }
            return;
        }
    }

    /** Every position the damage could come from: direct entity, source position and owner. */
    private static List<Vec3> attackerPositions(DamageSource source) {
        // The list holds at most three entries. The owner is skipped when it is the direct entity,
        // so the same position is not listed twice.
        List<Vec3> origins = new ArrayList<>(3);
        Entity direct = source.getDirectEntity();
        if (direct != null) {
            origins.add(direct.getBoundingBox().getCenter());
        }
        Vec3 located = source.getSourcePosition();
        if (located != null) {
            origins.add(located);
        }
        Entity owner = source.getEntity();
        if (owner != null && owner != direct) {
            origins.add(owner.getBoundingBox().getCenter());
        }
        return origins;
    }

    /** Every dome within the search range of a position. */
    private static List<ForceDomeEntity> nearbyDomes(Level level, Vec3 around) {
        // The box is 80 blocks wide on each axis. A dome centred farther than 40 away on any axis
        // is not found, however large its radius.
        AABB box = new AABB(
                around.x - SEARCH_RANGE, around.y - SEARCH_RANGE, around.z - SEARCH_RANGE,
                around.x + SEARCH_RANGE, around.y + SEARCH_RANGE, around.z + SEARCH_RANGE);
        return level.getEntitiesOfClass(ForceDomeEntity.class, box);
    }

    private static void absorb(ForceDomeEntity dome, float amount, Vec3 centre, Vec3 from, Vec3 to, double radius) {
        Vec3 hit = crossing(centre, radius, from, to);
        dome.absorbWardedDamage(amount * SPELL_ABSORPTION, hit);
        VfxImpact.forceImpact(dome.level(), hit, 0.8f, 16);
    }

    /** Find the surface crossing by bisection, whichever way the crossing went. */
    private static Vec3 crossing(Vec3 centre, double radius, Vec3 from, Vec3 to) {
        // Bisection keeps lo inside and hi outside. Each of the 32 steps halves the segment, so a
        // 40-block segment ends below 1e-8.
        double rSqr = radius * radius;
        boolean fromInside = from.distanceToSqr(centre) < rSqr;
        Vec3 outside = fromInside ? to : from;
        Vec3 inside = fromInside ? from : to;
        Vec3 lo = inside;
        Vec3 hi = outside;
        for (int i = 0; i < 32; i++) {
            Vec3 mid = lo.add(hi).scale(0.5);
            if (mid.distanceToSqr(centre) < rSqr) {
                lo = mid;
            } else {
                hi = mid;
            }
        }
        // The result is the midpoint of the final bracket, which sits on the surface for practical
        // purposes.
        return lo.add(hi).scale(0.5);
    }
}
