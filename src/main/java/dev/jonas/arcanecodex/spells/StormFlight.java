package dev.jonas.arcanecodex.spells;

import dev.jonas.arcanecodex.ArcaneCodex;
import dev.jonas.arcanecodex.network.StormMapPayload;
import dev.jonas.arcanecodex.util.Vfx;
import dev.jonas.arcanecodex.util.VfxLightning;
import dev.jonas.arcanecodex.world.StormMap;

import io.redspace.ironsspellbooks.damage.DamageSources;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.Util;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Storm flight: the caster rises into the clouds under a bolt, picks a landing spot on a
 * sampled map of the surroundings, and comes down under another bolt there.
 *
 * While in flight the player is invulnerable, invisible, weightless and pinned in place;
 * a snapshot taken at departure is restored every tick and again on landing or logout.
 */
@EventBusSubscriber(modid = "arcanecodex")
public final class StormFlight {
    private StormFlight() {
        throw new AssertionError("no instances");
    }

    /** The player's state at departure, restored while flying and when the flight ends. */
    private record Snapshot(
            Vec3 position,
            float yaw,
            float pitch,
            float health,
            int food,
            float saturation,
            float exhaustion,
            int air,
            int fire,
            int frozenTicks,
            List<MobEffectInstance> effects,
            boolean invulnerable,
            boolean noGravity,
            boolean invisible) {
        static Snapshot of(ServerPlayer player) {
            // Each effect is copied, because the live instances keep ticking down and would
            // shorten the saved durations.
            List<MobEffectInstance> effects = new ArrayList<>();
            for (MobEffectInstance effect : player.getActiveEffects()) {
                effects.add(new MobEffectInstance(effect));
            }
            return new Snapshot(
                    player.position(),
                    player.getYRot(),
                    player.getXRot(),
                    player.getHealth(),
                    player.getFoodData().getFoodLevel(),
                    player.getFoodData().getSaturationLevel(),
                    player.getFoodData().getExhaustionLevel(),
                    player.getAirSupply(),
                    player.getRemainingFireTicks(),
                    player.getTicksFrozen(),
                    effects,
                    player.isInvulnerable(),
                    player.isNoGravity(),
                    player.isInvisible());
        }

        /** Restores vitals and re-adds saved effects that have run out or got shorter. */
        void restore(ServerPlayer player) {
            player.setHealth(health);
            player.getFoodData().setFoodLevel(food);
            player.getFoodData().setSaturation(saturation);
            player.getFoodData().setExhaustion(exhaustion);
            player.setAirSupply(air);
            player.setRemainingFireTicks(fire);
            player.setTicksFrozen(frozenTicks);
            // Only missing or shortened effects are re-added. Effects gained in flight, and
            // effects that got longer, are left as they are.
            for (MobEffectInstance owned : effects) {
                MobEffectInstance current = player.getEffect(owned.getEffect());
                if (current == null || current.getDuration() < owned.getDuration()) {
                    player.addEffect(new MobEffectInstance(owned));
                }
            }
        }
    }

    /** An active flight and the spell parameters used for its landing. */
    private record Flight(
            Snapshot snapshot,
            ServerLevel level,
            int radius,
            int spellLevel,
            float damage,
            boolean violet,
            /** Tick at which the flyer is brought down automatically. */
            int landsAtTick) {}

    /**
     * Keyed by player UUID; holds a player only between departure and landing or logout. Read and
     * written on the server thread only.
     */
    private static final Map<UUID, Flight> IN_FLIGHT = new HashMap<>();

    private static final double ARRIVAL_RADIUS = 5;

    /** Extra ticks a flight waits for its map before it lands anyway. */
    private static final int SAMPLE_GRACE = 200;

    public static boolean isFlying(Player player) {
        return IN_FLIGHT.containsKey(player.getUUID());
    }

    // --- Departure ---

    /**
     * Lifts the caster at once and samples the landing map on a background thread; the
     * map is sent to the client when it is ready.
     */
    public static void depart(
            ServerPlayer player, int radius, int deadline, int spellLevel, float damage, boolean violet) {
        // Read the level and snapshot before any flag changes, so the snapshot holds the
        // pre-flight invulnerable, invisible and gravity state.
        ServerLevel level = player.serverLevel();
        Snapshot snapshot = Snapshot.of(player);
        strike(level, player.position(), violet, 1.0f);
        level.playSound(
                null,
                player.getX(),
                player.getY(),
                player.getZ(),
                SoundEvents.LIGHTNING_BOLT_THUNDER,
                SoundSource.PLAYERS,
                1.4f,
                0.7f);

        player.setInvulnerable(true);
        player.setInvisible(true);
        player.setNoGravity(true);
        player.setDeltaMovement(Vec3.ZERO);
        // Marks the player so the zeroed velocity is sent to the client, not only set on the
        // server.
        player.hurtMarked = true;

        // Until the map arrives the deadline includes the grace period. For example, with a
        // deadline of 100 the flyer lands at home after 300 ticks if sampling never finishes.
        IN_FLIGHT.put(
                player.getUUID(),
                new Flight(snapshot, level, radius, spellLevel, damage, violet, player.tickCount + deadline + SAMPLE_GRACE));

        // Block coordinates are taken on the server thread before the hand-off; the sampler gets
        // only these numbers, the level and the radius.
        int cx = Mth.floor(player.getX());
        int cz = Mth.floor(player.getZ());
        Util.backgroundExecutor().execute(() -> {
            long nanos = System.nanoTime();
            final StormMap.Sheet sheet;
            try {
                sheet = StormMap.sample(level, cx, cz, radius);
            } catch (Throwable failure) {
                // Without a map the flyer could never pick a spot, so bring them down
                // where they rose instead of leaving them stuck in the air.
                ArcaneCodex.LOGGER.error("Storm map sampling failed", failure);
                // IN_FLIGHT is a plain HashMap, so every read and write is posted back to the
                // server thread rather than made from the sampler thread.
                level.getServer().execute(() -> {
                    Flight stuck = IN_FLIGHT.get(player.getUUID());
                    if (stuck != null) {
                        Vec3 home = stuck.snapshot().position();
                        land(player, stuck, Mth.floor(home.x), Mth.floor(home.z));
                    }
                });
                return;
            }
            long millis = (System.nanoTime() - nanos) / 1_000_000;
            level.getServer().execute(() -> {
                Flight flight = IN_FLIGHT.get(player.getUUID());
                // The flight may have ended or the player left while the map was sampled.
                if (flight == null || player.hasDisconnected()) {
                    return;
                }
                ArcaneCodex.LOGGER.info("Storm map: {} block radius sampled in {} ms", radius, millis);
                // The landing deadline starts counting once the map reaches the client.
                IN_FLIGHT.put(
                        player.getUUID(),
                        new Flight(
                                flight.snapshot(),
                                flight.level(),
                                flight.radius(),
                                flight.spellLevel(),
                                flight.damage(),
                                flight.violet(),
                                player.tickCount + deadline));
                // The deadline is sent along so the client can count down to the same tick the
                // server will land on.
                PacketDistributor.sendToPlayer(player, StormMapPayload.of(sheet, deadline, violet));
            });
        });
    }

    // --- The pick ---

    /**
     * Lands the flyer at the chosen block, or back where they rose when {@code cancel} is
     * set. Picks outside the flight's square are refused.
     */
    public static boolean choose(ServerPlayer player, int x, int z, boolean cancel) {
        Flight flight = IN_FLIGHT.get(player.getUUID());
        if (flight == null) {
            return false;
        }
        // A cancel skips the bounds check, because the starting point is always inside the square.
        if (cancel) {
            Vec3 home = flight.snapshot().position();
            land(player, flight, Mth.floor(home.x), Mth.floor(home.z));
            return true;
        }
        Vec3 origin = flight.snapshot().position();
        // The square is measured from the unfloored start position. With x at 10.7 and radius 8, x
        // from 3 to 18 is accepted, and 2 or 19 is refused.
        if (Math.abs(x - origin.x) > flight.radius() || Math.abs(z - origin.z) > flight.radius()) {
            ArcaneCodex.LOGGER.debug("Storm pick out of bounds from {}: {} {}", player.getName().getString(), x, z);
            return false;
        }
        // Landing removes the flight, so a second pick for the same flight returns false.
        land(player, flight, x, z);
        return true;
    }

    // --- Keeping the promise ---

    /**
     * Keeps the flyer pinned and restores their snapshot every tick, and lands them at
     * their starting point once the deadline passes.
     */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        Flight flight = IN_FLIGHT.get(player.getUUID());
        if (flight == null) {
            return;
        }
        Snapshot snapshot = flight.snapshot();
        player.setDeltaMovement(Vec3.ZERO);
        player.fallDistance = 0;

        // Pull the player back if they moved away from where they rose.
        if (player.position().distanceToSqr(snapshot.position()) > 1e-4) {
            player.teleportTo(snapshot.position().x, snapshot.position().y, snapshot.position().z);
        }
        // Runs every tick, so hunger, air, fire, freezing and health stay as they were at
        // departure for the whole flight.
        snapshot.restore(player);

        // The deadline uses the player's own tickCount, which is also the clock it was set from.
        if (player.tickCount >= flight.landsAtTick()) {
            land(player, flight, Mth.floor(snapshot.position().x), Mth.floor(snapshot.position().z));
        }
    }

    /** Flyers take no damage at all. */
    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        // This cancels every incoming hit while flying, whatever the invulnerable flag would let
        // through.
        if (event.getEntity() instanceof Player player && isFlying(player)) {
            event.setCanceled(true);
        }
    }

    /** A flyer who logs out gets their pre-flight state back and the flight is dropped. */
    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // Removing first means no later tick or pick can still land a player who has left.
        Flight flight = IN_FLIGHT.remove(player.getUUID());
        if (flight != null) {
            restore(player, flight.snapshot());
        }
    }

    // --- The ground ---

    private static void land(ServerPlayer player, Flight flight, int x, int z) {
        // Removed before teleporting, so the tick handler no longer pulls the player back to the
        // start and incoming damage is no longer cancelled.
        IN_FLIGHT.remove(player.getUUID());
        ServerLevel level = flight.level();
        // First guess at the surface from the generator, so the target chunk gets loaded
        // by the teleport; the real surface is read from the heightmap afterwards.
        int guess = level.getChunkSource()
                .getGenerator()
                .getBaseHeight(x, z, Heightmap.Types.WORLD_SURFACE_WG, level, level.getChunkSource().randomState());

        // Flags and vitals come back before the teleport; the snapshot never sets position, so the
        // teleports below decide where the player ends up.
        restore(player, flight.snapshot());

        player.teleportTo(level, x + 0.5, guess + 1.0, z + 0.5, Set.of(), player.getYRot(), player.getXRot());
        // The heightmap ignores leaves, so a pick over trees lands on the ground beneath the
        // canopy.
        BlockPos surface = level.getHeightmapPos(
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                BlockPos.containing(x, guess, z));
        // Keeps the landing inside the build height. With a minimum of -64, y is at least -63.
        int y = Mth.clamp(surface.getY(), level.getMinBuildHeight() + 1, level.getMaxBuildHeight() - 2);
        player.teleportTo(level, x + 0.5, y, z + 0.5, Set.of(), player.getYRot(), player.getXRot());
        player.setDeltaMovement(Vec3.ZERO);
        player.fallDistance = 0;
        Vec3 at = new Vec3(x + 0.5, y, z + 0.5);
        strike(level, at, flight.violet(), 1.4f);
        blast(level, player, at, flight.damage(), flight.violet());
        level.playSound(
                null,
                at.x,
                at.y,
                at.z,
                SoundEvents.LIGHTNING_BOLT_IMPACT,
                SoundSource.PLAYERS,
                3.0f,
                0.8f);
    }

    private static void restore(ServerPlayer player, Snapshot snapshot) {
        player.setInvulnerable(snapshot.invulnerable());
        player.setInvisible(snapshot.invisible());
        player.setNoGravity(snapshot.noGravity());
        snapshot.restore(player);
    }

    // --- The picture ---

    /** A lightning bolt from the sky down to {@code at}, with a flash and a ground ring. */
    public static void strike(Level level, Vec3 at, boolean violet, float power) {
        Vfx.Palette palette = violet ? Vfx.Colors.ENDER : Vfx.Colors.LIGHTNING;
        // Bolt height scales with power: 48 blocks at departure (1.0) and 67.2 on landing (1.4).
        Vec3 sky = at.add(0, 48 * power, 0);

        // Three layered arcs, from thick and branching to thin.
        VfxLightning.lightningArc(level, sky, at, palette, 1.4f, 4, level.getRandom(), 6, 0.55f);
        VfxLightning.lightningArc(level, sky, at, palette, 0.9f, 2, level.getRandom(), 5, 0.28f);
        VfxLightning.lightningArc(level, sky, at, palette, 0.4f, 0, level.getRandom(), 4, 0.12f);

        Vfx.flash(level, at, palette, 2.0f * power);
        Vfx.ring(level, at.add(0, 0.1, 0), 3.2 * power, 40, VfxLightning.sparkOf(palette), 0.25);
    }

    /**
     * Damages and knocks back every living entity within five blocks of {@code at}
     * except the caster; damage falls off with distance.
     */
    public static void blast(Level level, LivingEntity caster, Vec3 at, float damage, boolean violet) {
        Vfx.Palette palette = violet ? Vfx.Colors.ENDER : Vfx.Colors.LIGHTNING;
        // The box is a 10-block cube; the distance check below trims it to a sphere of radius 5.
        AABB box = new AABB(at, at).inflate(ARRIVAL_RADIUS);
        for (Entity entity : level.getEntities(caster, box)) {
            if (!(entity instanceof LivingEntity living) || living == caster) {
                continue;
            }
            double distance = living.position().distanceTo(at);
            if (distance > ARRIVAL_RADIUS) {
                continue;
            }
            // Damage falls linearly to 40% at the edge. With damage 10, a target 2.5 blocks away
            // takes 7.
            float scaled = damage * (float) (1 - distance / ARRIVAL_RADIUS * 0.6);
            DamageSources.applyDamage(
                    living,
                    scaled,
                    caster instanceof Player p
                            ? level.damageSources().playerAttack(p)
                            : level.damageSources().lightningBolt());
            // Push away from the impact point, with some lift.
            Vec3 push = living.position().subtract(at).normalize().scale(0.55).add(0, 0.35, 0);
            living.setDeltaMovement(living.getDeltaMovement().add(push));
            // Marks the entity so the added push is sent to clients.
            living.hurtMarked = true;

            VfxLightning.boltImpact(
                    level,
                    living.position().add(0, living.getBbHeight() * 0.5, 0),
                    0.8f);
        }
        Vfx.puff(level, at.add(0, 0.4, 0), VfxLightning.sparkOf(palette), 40, 1.2, 0.06);
    }
}
