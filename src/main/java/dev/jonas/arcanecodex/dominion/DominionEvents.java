package dev.jonas.arcanecodex.dominion;

import dev.jonas.arcanecodex.ArcaneCodex;
import dev.jonas.arcanecodex.registry.ACAttachments;
import dev.jonas.arcanecodex.util.Vfx;

import io.redspace.ironsspellbooks.api.events.SpellPreCastEvent;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.entity.spells.AbstractMagicProjectile;
import io.redspace.ironsspellbooks.network.SyncManaPacket;
import io.redspace.ironsspellbooks.util.ParticleHelper;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Everything a granted school actually does: refusing casts, the Emperor's boost, the visuals
 * and the projectile sweep.
 */
@EventBusSubscriber(modid = "arcanecodex")
public final class DominionEvents {

    private DominionEvents() { throw new AssertionError("no instances"); }

    /**
     * This is a fixed modifier id, so the boost is added at most once per attribute and can be
     * removed by id from anywhere.
     */
    private static final ResourceLocation EMPEROR_BOOST = ArcaneCodex.id("emperor_boost");

    /** Persistent-data key under which a projectile carries the school that made it. */
    private static final String SCHOOL_TAG = "arcanecodex:spell_school";

    @SubscribeEvent
    public static void onPreCast(SpellPreCastEvent event) {
        Player caster = event.getEntity();
        if (caster == null || caster.level().isClientSide) return;

        // Casts of schools outside the table are never refused.
        Dominion.School cast = Dominion.of(event.getSchoolType());
        if (cast == null) return;

        // Dominion spells themselves are never refused.
        if (isDominionSpell(event.getSpellId())) return;

        // A holder of a binding tier is refused casts of their own school; an Emperor is not.
        DominionState own = DominionState.of(caster);
        // This check runs before any search for other holders. A binding holder is refused with no
        // holder to charge. An Emperor casting their own school returns here, so no other holder
        // nearby can refuse them.
        if (own != null && own.school().equals(cast.id())) {
            if (!own.tier().bindsHolder()) return;
            refuse(caster, cast, event, null);
            return;
        }

        // Only the nearest holder is consulted and charged, even when several hold this school in
        // range.
        Player holder = findHolder(caster, cast);
        if (holder != null) refuse(caster, cast, event, holder);
    }

    /**
     * One holder, at most: the nearest other player within range who holds a Dominion of the
     * cast school.
     */
    private static Player findHolder(Player caster, Dominion.School cast) {
        Player best = null;
        double bestDistance = Double.MAX_VALUE;

        // The box is a cube around the caster; the squared-distance check below trims it to a
        // sphere of RADIUS.
        AABB search = caster.getBoundingBox().inflate(Dominion.RADIUS);
        for (Player other : caster.level().getEntitiesOfClass(Player.class, search)) {
            if (other == caster) continue;

            DominionState state = DominionState.of(other);
            if (state == null || !state.school().equals(cast.id())) continue;

            double d = other.distanceToSqr(caster);
            if (d > Dominion.RADIUS * Dominion.RADIUS) continue;

            // The comparison is strictly less, so on equal distances the player met first keeps
            // the place.
            if (d < bestDistance) {
                best = other;
                bestDistance = d;
            }
        }
        return best;
    }

    /**
     * Cancels the cast and still takes its mana from the caster, with a message saying why.
     */
    private static void refuse(Player caster, Dominion.School cast, SpellPreCastEvent event,
                               Player holder) {
        // A spell that cannot be priced costs 0, and charge() accepts 0, so such casts are refused
        // without anyone paying.
        float cost = manaCostOf(event.getSpellId(), event.getSpellLevel(), caster);

        if (holder != null) {
            // The holder pays their tier's share of the blocked spell's cost.
            if (!charge(holder, cost * dominionTierOf(holder).blockShare())) {
                // A holder who cannot pay loses the Dominion, and the cast goes through.
                collapse(holder);
                // The event is left uncancelled, and the caster is charged nothing here.
                return;
            }
        }

        // This is reached once the holder has paid, or when there is no holder because the caster
        // is self-denied.
        event.setCanceled(true);
        // The caster pays the full cost. For a 100-mana spell, a Dominion holder pays 50 on top
        // and an Emperor 25.
        charge(caster, cost);

        caster.displayClientMessage(Component.translatable(
                holder == null ? "message.arcanecodex.dominion.self_denied"
                               : "message.arcanecodex.dominion.denied",
                cast.type().getDisplayName()).withStyle(ChatFormatting.RED), true);
    }

    /** The tier of this holder's Dominion, read live; DOMINION when there is none. */
    private static DominionTier dominionTierOf(Player holder) {
        DominionState state = DominionState.of(holder);
        // The fallback takes the larger share, 0.5.
        return state == null ? DominionTier.DOMINION : state.tier();
    }

    /** @return the spell's mana cost at this level, or 0 when it cannot be priced */
    private static float manaCostOf(String spellId, int level, Player caster) {
        try {
            // ResourceLocation.parse throws on a malformed id, which the catch below turns into a
            // price of 0.
            AbstractSpell spell = SpellRegistry.getSpell(ResourceLocation.parse(spellId));
            return spell == null ? 0F : spell.getManaCost(level);
        } catch (RuntimeException malformed) {
            ArcaneCodex.LOGGER.debug("Dominion could not price spell {}", spellId);
            return 0F;
        }
    }

    /** @return false when the mana is not there. The caller must then not act as if it were. */
    private static boolean charge(Player player, float amount) {
        // Zero or negative amounts always succeed without touching mana.
        if (amount <= 0) return true;
        // Creative-mode players are never charged and always count as having paid.
        if (player.getAbilities().instabuild) return true;

        MagicData magic = MagicData.getPlayerMagicData(player);
        float pool = magic.getMana();
        // Nothing is taken on failure; a pool too small is left as it is.
        if (pool < amount) return false;

        magic.setMana(pool - amount);
        if (player instanceof ServerPlayer server) {
            // Only server players are sent the new pool after a charge.
            PacketDistributor.sendToPlayer(server, new SyncManaPacket(magic));
        }
        return true;
    }

    /** Matches this mod's own Dominion and Emperor spells by their raw id. */
    private static boolean isDominionSpell(String spellId) {
        // This must agree with DominionTier.spellId. A suffix renamed there would stop these
        // spells being exempt from refusal.
        return spellId != null
                && spellId.startsWith("arcanecodex:")
                && (spellId.endsWith("_dominion") || spellId.endsWith("_emperor"));
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        Level level = player.level();
        if (level.isClientSide) return;

        DominionState state = DominionState.of(player);
        if (state == null) {
            // of() also returns null for an expired state, which still carries its school. That
            // state is overwritten with none() here, so expiry is written back once.
            DominionState raw = player.getData(ACAttachments.DOMINION.get());
            if (raw != null && !raw.school().isEmpty()) DominionState.clear(player);
            // This runs on every tick without a Dominion, so a boost left from an ended one is
            // removed.
            clearBoost(player);
            return;
        }

        // The stored school id is resolved once, here; an unknown one ends the Dominion.
        Dominion.School school = state.resolved();
        // The boost is not removed here. It goes on the next tick, when the cleared state reads as
        // none.
        if (school == null) {
            DominionState.clear(player);
            return;
        }

        applyBoost(player, school, state.tier());
        rim(player, school, state.tier());
        edge(player, school, state.tier());
        drift(player, school, state.tier());
        sweep(player, state, school);
    }

    /**
     * Motes drifting from the world's surface at random points inside the Dominion.
     */
    private static void drift(Player holder, Dominion.School school, DominionTier tier) {
        Level level = holder.level();

        // Four per tick for a Dominion; seven for an Emperor.
        boolean emperor = tier == DominionTier.EMPEROR;
        int count = emperor ? 7 : 4;
        for (int i = 0; i < count; i++) {
            double a = level.random.nextDouble() * Math.PI * 2;
            // sqrt spreads the points evenly over the disc rather than clustering them at the centre.
            double r = Math.sqrt(level.random.nextDouble()) * Dominion.RADIUS;
            double x = holder.getX() + Math.cos(a) * r;
            double z = holder.getZ() + Math.sin(a) * r;

            BlockPos column = BlockPos.containing(x, holder.getY(), z);
            // Unloaded columns are skipped rather than queried for a height.
            if (!level.hasChunkAt(column)) continue;

            int surface = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    column.getX(), column.getZ());

            // Spawn height is 0.4 to 4.4 blocks above the top motion-blocking, non-leaf block.
            double y = surface + 0.4 + level.random.nextDouble() * 4.0;
            // The school's vertical drift, with a little sideways wander so they never move as one.
            Vec3 drift = new Vec3(
                    (level.random.nextDouble() - 0.5) * 0.02,
                    rise(school) + (level.random.nextDouble() - 0.5) * 0.01,
                    (level.random.nextDouble() - 0.5) * 0.02);
            Vfx.mote(level, element(school, Role.DRIFT), new Vec3(x, y, z), drift);
        }
    }

    /** Fire and holy rise, blood, ice and nature settle, the rest hang. */
    private static double rise(Dominion.School school) {
        return switch (school.id()) {
            // Each value is vertical speed per tick; 0.012 lifts a drift mote about 0.84 blocks
            // over its 70-tick life.
            case "fire", "holy" -> 0.012;
            case "blood", "ice", "nature" -> -0.008;
            default -> 0.0;
        };
    }

    /** A ring of the school's element behind the holder's shoulders. */
    private static void rim(Player player, Dominion.School school, DominionTier tier) {
        Level level = player.level();
        // Every half second; the Emperor's ring is held slightly further out.
        if (level.getGameTime() % 10 != 0) return;

        boolean emperor = tier == DominionTier.EMPEROR;
        // The base is 0.72 blocks, or 0.9 for an Emperor.
        float radius = 0.72f * (emperor ? 1.25f : 1.0f);

        double head = player.getBbHeight() * 0.86;
        // Behind the shoulders, not over them: a collar rather than a halo above the face.
        double facing = Math.toRadians(player.yBodyRot);
        // An entity faces along (-sin, cos) of its body yaw, so (sin, -cos) times 0.42 is a point
        // behind the body.
        double backX = Math.sin(facing) * 0.42;
        double backZ = -Math.cos(facing) * 0.42;

        for (int i = 0; i < 2; i++) {
            double a = level.random.nextDouble() * Math.PI * 2;
            // A little random jitter in the radius so the ring is not a hard line.
            double r = radius * (0.92 + level.random.nextDouble() * 0.12);
            // The ring's horizontal axis, (cos, sin) of the yaw, is perpendicular to facing, so
            // the ring stands upright across the back. Its radius varies from 0.92 to 1.04 of the
            // base.
            Vfx.mote(level, element(school, Role.RIM),
                    player.position().add(backX + Math.cos(a) * r * Math.cos(facing),
                                          head + Math.sin(a) * r,
                                          backZ + Math.cos(a) * r * Math.sin(facing)),
                    new Vec3(0, 0.006, 0));
        }
    }

    /**
     * The boundary, drawn as motes on the ground along the Dominion's radius, one sixth of the
     * ring per tick.
     */
    private static void edge(Player holder, Dominion.School school, DominionTier tier) {
        Level level = holder.level();

        // One mark roughly every 1.4 blocks of circumference.
        double radius = Dominion.RADIUS;
        // With RADIUS 24, 2π × 24 / 1.4 ≈ 107.7, which rounds up to 108 marks, 18 of them drawn
        // per tick.
        int marks = (int) Math.ceil(Math.PI * 2 * radius / 1.4);

        // Six slices by tick, so the ring is drawn over six ticks.
        int slice = (int) (level.getGameTime() % 6);

        // The ring turns 0.002 radians per tick, one full turn in about 3142 ticks.
        double dir = level.getGameTime() * 0.002;

        // Stepping by 6 from the slice visits every mark exactly once per six ticks.
        for (int i = slice; i < marks; i += 6) {
            double a = dir + Math.PI * 2 * i / marks;
            double x = holder.getX() + Math.cos(a) * radius;
            double z = holder.getZ() + Math.sin(a) * radius;

            BlockPos column = BlockPos.containing(x, holder.getY(), z);
            // As with drift, unloaded columns are skipped rather than queried.
            if (!level.hasChunkAt(column)) continue;

            int ground = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    column.getX(), column.getZ());

            // Low, just above the ground.
            Vfx.mote(level, element(school, Role.EDGE), new Vec3(x, ground + 0.12, z),
                    new Vec3(0, 0.004, 0));
        }
    }

    private enum Role { RIM, EDGE, DRIFT }

    /**
     * The particle a school uses for each role: the edge gets its own bolder set, the rim and
     * drift share one.
     */
    private static ParticleOptions element(Dominion.School school, Role role) {
        Vfx.Palette p = school.palette();

        // The edge is a wall and has to be read from a distance.
        if (role == Role.EDGE) {
            return switch (school.id()) {
                case "fire"      -> ParticleHelper.FIRE;
                case "ice"       -> ParticleHelper.SNOW_DUST;
                case "lightning" -> Vfx.glow(p.core(), 1.1f, 30);
                case "holy"      -> Vfx.glow(p.core(), 1.2f, 30);
                case "ender"     -> ParticleHelper.UNSTABLE_ENDER;
                case "blood"     -> ParticleHelper.BLOOD_GROUND;
                case "nature"    -> ParticleHelper.ACID;
                case "eldritch"  -> ParticleTypes.SCULK_SOUL == null ? null : ParticleTypes.SCULK_CHARGE_POP;
                default          -> Vfx.sparkle(p, 1.0f, 30);
            };
        }

        // Drift motes live longer than rim motes.
        int life = role == Role.DRIFT ? 70 : 30;

        return switch (school.id()) {
            case "fire"      -> Vfx.ember(p.body(), 1.0f, life);
            case "ice"       -> ParticleHelper.SNOWFLAKE;
            case "lightning" -> Vfx.glow(Vfx.whiten(p.core(), 0.2f), 0.8f, life);
            case "holy"      -> Vfx.glow(p.core(), 1.0f, life);
            case "ender"     -> Vfx.hollow(p.body(), 1.0f, life);
            case "blood"     -> Vfx.sparkle(p.core(), p.deep(), 0.9f, life);
            case "nature"    -> ParticleHelper.FIREFLY;
            case "eldritch"  -> ParticleTypes.SCULK_SOUL;
            default          -> Vfx.sigil(p.core(), 0.9f, life);
        };
    }

    /**
     * Destroys projectiles of the held school inside the Dominion. A projectile's school is
     * read from the mark stamped on it when it was created; unmarked projectiles are left alone.
     */
    private static void sweep(Player holder, DominionState state, Dominion.School school) {
        AABB search = holder.getBoundingBox().inflate(Dominion.RADIUS);
        double r2 = Dominion.RADIUS * Dominion.RADIUS;

        for (AbstractMagicProjectile shot : holder.level()
                .getEntitiesOfClass(AbstractMagicProjectile.class, search)) {
            // The search box is a cube; the distance check trims it to the Dominion's sphere.
            if (!shot.isAlive() || shot.distanceToSqr(holder) > r2) continue;

            // A missing tag never equals a school id, so unmarked projectiles are left alone.
            if (!school.id().equals(shot.getPersistentData().getString(SCHOOL_TAG))) continue;

            Entity owner = shot.getOwner();
            if (owner == holder) continue; // the holder's own projectiles are spared

            // An Emperor also spares projectiles whose owner stands inside the Dominion.
            if (owner != null && owner.distanceToSqr(holder) <= r2 && state.tier() == DominionTier.EMPEROR) continue;

            // Projectiles with no owner reach this point under both tiers.
            shot.discard();
        }
    }

    /**
     * Stamps a projectile with the school that made it. This is what a Dominion actually
     * checks. Call once, when the projectile is created.
     */
    public static void mark(Entity projectile, String schoolId) {
        // A null or empty id writes nothing, and the projectile stays unmarked.
        if (projectile == null || schoolId == null || schoolId.isEmpty()) return;
        projectile.getPersistentData().putString(SCHOOL_TAG, schoolId);
    }

    /**
     * The Emperor's gift: a multiplier on the spell power of their own school, and nothing else.
     * Transient, and added each tick when missing.
     */
    private static void applyBoost(Player player, Dominion.School school, DominionTier tier) {
        AttributeInstance instance = player.getAttribute(school.power());
        if (instance == null) return;

        // DOMINION has a boost of 0, so this removes any Emperor boost left on the attribute.
        if (tier.boost() <= 0) {
            instance.removeModifier(EMPEROR_BOOST);
            return;
        }
        // An existing modifier is kept as it is, not replaced with the current value.
        if (instance.getModifier(EMPEROR_BOOST) != null) return;

        // ADD_MULTIPLIED_TOTAL scales the final value, so 0.25 turns 2.0 power into 2.5.
        instance.addTransientModifier(new AttributeModifier(EMPEROR_BOOST, tier.boost(),
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
    }

    private static void clearBoost(Player player) {
        // Every school is scanned because the boost may sit on any of their attributes.
        for (Dominion.School school : Dominion.all()) {
            AttributeInstance instance = player.getAttribute(school.power());
            if (instance != null && instance.getModifier(EMPEROR_BOOST) != null) {
                instance.removeModifier(EMPEROR_BOOST);
            }
        }
    }

    /** Ends a holder's Dominion when they can no longer pay for it. */
    private static void collapse(Player holder) {
        DominionState state = DominionState.of(holder);
        if (state != null) state.resolved();

        // The state is cleared and the boost removed in the same tick, so the cast that went
        // unblocked proceeds without the boost.
        DominionState.clear(holder);
        clearBoost(holder);
    }
}
