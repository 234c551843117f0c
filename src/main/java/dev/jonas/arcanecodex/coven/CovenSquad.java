package dev.jonas.arcanecodex.coven;

import dev.jonas.arcanecodex.entity.BloodbinderEntity;
import dev.jonas.arcanecodex.entity.CultistEntity;
import dev.jonas.arcanecodex.entity.PrisonerEntity;
import dev.jonas.arcanecodex.registry.ACSounds;
import dev.jonas.arcanecodex.util.BloodFx;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * A squad is every live cultist (prisoners excepted) that shares one squad key
 * — the cultist's anchor and room, or, failing an anchor, a coarse region.
 * They fight as one: they share a focus target, loose called volleys, and a
 * High Priest strengthens the members around him with a blood-rite.
 *
 * <p>
 * {@link #of(CultistEntity)} finds (or creates) the squad a cultist belongs to;
 * the result is cheap to re-ask, so callers ask it fresh instead of caching it.
 */
public final class CovenSquad {

    /**
     * Roles come from roleOf: blood mages are casters, bloodbinders are binders and High Priests
     * lead. Every other kind counts as melee.
     */
    public enum Role {
        MELEE,
        CASTER,
        BINDER,
        LEADER
    }

    // Per level, keyed by squad key; squads nobody has refreshed for a while
    // are swept in of().
    private static final Map<ServerLevel, Map<Long, CovenSquad>> SQUADS = new WeakHashMap<>();

    /**
     * Members are gathered from a box grown 40 blocks around whichever cultist asks. A member with
     * the same key but farther from that asker is left out until a nearer one asks.
     */
    private static final double REACH = 40.0;
    /**
     * A member with no target of its own takes the focus only when it is closer than 36 blocks.
     */
    private static final double SHARE_TARGET = 36.0;

    /** Ticks between a volley being called and its release. */
    public static final int VOLLEY_LEAD = 24;

    private final long key;
    /**
     * Long.MIN_VALUE marks a squad never refreshed, so its first refresh always runs.
     */
    private long updatedAt = Long.MIN_VALUE;
    private final List<CultistEntity> members = new ArrayList<>();
    @Nullable private LivingEntity focus;
    @Nullable private CultistEntity leader;
    private Vec3 centroid = Vec3.ZERO;
    /**
     * -1 means no volley is scheduled, and volleyReleasesIn answers false for it.
     */
    private long volleyAt = -1;
    private long nextVolley;
    private long nextRite;

    private CovenSquad(long key) {
        this.key = key;
    }

    public static Role roleOf(CultistEntity cultist) {
        return switch (cultist.kind()) {
            case BLOOD_MAGE -> Role.CASTER;
            case BLOODBINDER -> Role.BINDER;
            case HIGH_PRIEST -> Role.LEADER;
            default -> Role.MELEE;
        };
    }

    /** The key a cultist reports under: its anchor and room, or — for a
     *  cultist without an anchor — the 32-block region it stands in. */
    private static long keyOf(CultistEntity cultist) {
        if (cultist.anchor() != null) {
            return cultist.anchor().asLong() * 31 + cultist.room();
        }
        // Region key: X and Z are divided into 32-block cells, X goes into the high 32 bits and Z
        // is masked to the low 32. For block (100, -40) that gives cell (3, -2), and Z becomes
        // 0xFFFFFFFE instead of sign-extending into X's bits.
        return ((long) (cultist.getBlockX() >> 5) << 32)
                ^ (cultist.getBlockZ() >> 5 & 0xFFFFFFFFL) ^ 0x51A5A5A5A5A5L;
    }

    /** The squad this cultist belongs to, refreshed if it is stale —
     *  refreshes are throttled, so asking is cheap. */
    public static CovenSquad of(CultistEntity cultist) {
        ServerLevel level = (ServerLevel) cultist.level();
        // The outer map is weak on the level, so a level's squads go once nothing else holds that
        // level.
        Map<Long, CovenSquad> squads = SQUADS.computeIfAbsent(level, l -> new HashMap<>());
        long key = keyOf(cultist);
        CovenSquad squad = squads.computeIfAbsent(key, CovenSquad::new);
        squad.refresh(level, cultist);
        // Every 600 ticks, drop squads not refreshed for over 600 ticks.
        if (level.getGameTime() % 600 == 0) {
            long now = level.getGameTime();
            Iterator<CovenSquad> it = squads.values().iterator();
            while (it.hasNext()) {
                if (now - it.next().updatedAt > 600) it.remove();
            }
        }
        return squad;
    }

    private void refresh(ServerLevel level, CultistEntity asker) {
        long now = level.getGameTime();
        // Within the 10 ticks, the asker gets the previous members, focus and slots, even if it is
        // not among them itself.
        if (updatedAt != Long.MIN_VALUE && now - updatedAt < 10) return; // refresh at most every 10 ticks
        updatedAt = now;

        members.clear();
        members.addAll(level.getEntitiesOfClass(CultistEntity.class,
                asker.getBoundingBox().inflate(REACH),
                c -> c.isAlive() && keyOf(c) == key && !(c instanceof PrisonerEntity)));
        // Stable order so slots don't flicker between refreshes.
        members.sort(Comparator.comparingInt(Entity::getId));
        // With no members, the focus is cleared and slotFor then returns null. The leader and
        // centroid keep their earlier values.
        if (members.isEmpty()) {
            focus = null;
            return;
        }

        double sx = 0, sz = 0, sy = 0;
        leader = null;
        CultistEntity firstCaster = null;
        Map<LivingEntity, Integer> votes = new HashMap<>();
        for (CultistEntity m : members) {
            sx += m.getX();
            sy += m.getY();
            sz += m.getZ();
            Role role = roleOf(m);
            // The first non-martyr High Priest by id leads. If there is none, the first non-martyr
            // caster stands in. A martyr never leads.
            if (role == Role.LEADER && leader == null && !m.isMartyr()) leader = m;
            else if (role == Role.CASTER && firstCaster == null && !m.isMartyr()) firstCaster = m;
            LivingEntity t = m.getTarget();
            // Only valid targets get votes, so cultists and spectators are never voted for.
            if (valid(t)) votes.merge(t, 1, Integer::sum);
        }
        int n = members.size();
        centroid = new Vec3(sx / n, sy / n, sz / n);
        if (leader == null) leader = firstCaster;

        // The leader's target wins; otherwise the target most members share.
        LivingEntity chosen = leader != null && valid(leader.getTarget()) ? leader.getTarget() : null;
        if (chosen == null) {
            // If the vote is tied, the winner depends on HashMap order. With no votes, chosen
            // stays null.
            chosen = votes.entrySet().stream()
                    .max(Map.Entry.comparingByValue())
                    .map(Map.Entry::getKey)
                    .orElse(null);
        }
        // The alarm sounds only when a squad with no focus gains one. A switch from one target to
        // another stays silent.
        if (chosen != focus) {
            boolean fresh = focus == null && chosen != null;
            focus = chosen;
            if (fresh) raiseAlarm(level, now);
        }
        if (focus == null) return;

        // Members without a target take the focus when it is within range.
        for (CultistEntity m : members) {
            // Members that already have a valid target keep it.
            if (!valid(m.getTarget()) && m.distanceTo(focus) < SHARE_TARGET) {
                m.setTarget(focus);
            }
        }

        // A volley needs a leader and at least two casters or priests.
        if (leader != null && now >= nextVolley && countRole(Role.CASTER) + countRole(Role.LEADER) >= 2) {
            callVolley(level, now);
        }
        // Only a High Priest performs the rite.
        if (leader != null && roleOf(leader) == Role.LEADER && now >= nextRite) {
            performRite(level, now);
        }
    }

    /** First sighting of a target: the spotter signals, and the first volley
     *  and rite are held back briefly. */
    private void raiseAlarm(ServerLevel level, long now) {
        // members is not empty here because refresh returned early otherwise. getFirst is the
        // lowest id.
        CultistEntity spotter = leader != null ? leader : members.getFirst();
        spotter.setCovenPose(CovenPose.COMMAND, 0, 20);
        level.playSound(null, spotter.blockPosition(), ACSounds.COVEN_ALARM.get(),
                SoundSource.HOSTILE, 1.6f, 1.0f);
        // These overwrite any earlier timers, so a new sighting always holds off the first volley
        // for 60 ticks and the first rite for 40.
        nextVolley = now + 60;
        nextRite = now + 40;
    }

    /** The leader calls a volley: it releases {@link #VOLLEY_LEAD} ticks from
     *  now, and the focus is marked glowing until shortly after. */
    private void callVolley(ServerLevel level, long now) {
        // The next call comes at least 150 ticks later, so one scheduled release is never replaced
        // before it happens.
        volleyAt = now + VOLLEY_LEAD;
        // A High Priest calls volleys more often than a caster leading in his place.
        boolean priest = roleOf(leader) == Role.LEADER;
        // nextInt(40) adds 0..39. A priest calling at tick 1000 next calls at 1150..1189, and a
        // caster leader at 1210..1249.
        nextVolley = now + (priest ? 150 : 210) + level.getRandom().nextInt(40);
        leader.setCovenPose(CovenPose.COMMAND, 0, 26);
        // The glow lasts 44 ticks, ending 20 ticks after release.
        focus.addEffect(new MobEffectInstance(MobEffects.GLOWING, VOLLEY_LEAD + 20, 0, false, false), leader);
        level.playSound(null, leader.blockPosition(), ACSounds.COVEN_COMMAND.get(),
                SoundSource.HOSTILE, 2.0f, 1.0f);
    }

    /** The blood-rite: a High Priest grants strength and resistance to the
     *  members within 16 blocks of him. */
    private void performRite(ServerLevel level, long now) {
        // The effects last 160 ticks, so members go 240 ticks without them before the next rite.
        nextRite = now + 400;
        leader.setCovenPose(CovenPose.COMMAND, 0, 30);
        level.playSound(null, leader.blockPosition(), ACSounds.COVEN_RITE.get(), SoundSource.HOSTILE, 1.6f, 1.0f);
        for (CultistEntity m : members) {
            // The leader is 0 blocks from himself, so a non-martyr High Priest receives his own
            // rite.
            if (m.distanceTo(leader) <= 16 && !m.isMartyr()) {
                m.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 160, 0, false, false));
                m.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 160, 0, false, false));
                BloodFx.stain(level, m.position(), 5, 0.4, BloodFx.FRESH);
                BloodFx.spurt(level, m.position().add(0, 0.1, 0), new Vec3(0, 1, 0), 6, 0.3, BloodFx.FRESH);
            }
        }
    }

    private static boolean valid(@Nullable LivingEntity target) {
        // No cultist is ever a valid target, so a squad never focuses one of its own.
        return target != null && target.isAlive()
                && !(target instanceof CultistEntity)
                && !target.isSpectator();
    }

    private int countRole(Role role) {
        int n = 0;
        for (CultistEntity m : members) if (roleOf(m) == role && !m.isMartyr()) n++;
        return n;
    }

    @Nullable
    public LivingEntity focus() {
        // The focus is checked again on read because it can die or become a spectator between
        // refreshes.
        return valid(focus) ? focus : null;
    }

    public boolean hasLeader() {
        return leader != null;
    }

    /** Whether a scheduled volley releases in {@code windUp} ticks, give or
     *  take one — casters start their wind-up off this so they fire together. */
    public boolean volleyReleasesIn(int windUp, long now) {
        long left = volleyAt - now;
        // The window is three ticks wide. With volleyAt 1024 and windUp 10, this is true for now
        // 1013..1015. Once the release has passed, left goes negative and this stays false.
        return volleyAt >= 0 && left >= windUp - 1 && left <= windUp + 1;
    }

    /** Where this member should stand around the focus, by role: melee close
     *  in, casters and binders at range, the leader furthest back, a binder
     *  with a ward beside it. {@code null} when the squad has no focus. */
    @Nullable
    public Vec3 slotFor(CultistEntity cultist) {
        LivingEntity target = focus();
        if (target == null) return null;
        Vec3 f = target.position();
        // The away direction is horizontal, from the focus toward the squad's centroid.
        Vec3 away = centroid.subtract(f).multiply(1, 0, 1);
        // If the centroid lies within half a block of the focus horizontally, the cultist's own
        // offset is used instead. If that is under 0.01 blocks as well, +X is used.
        if (away.lengthSqr() < 0.25) away = cultist.position().subtract(f).multiply(1, 0, 1);
        away = away.lengthSqr() < 1.0e-4 ? new Vec3(1, 0, 0) : away.normalize();

        // A Bloodbinder with a ward stands in front of it.
        Role role = roleOf(cultist);
        if (role == Role.BINDER && cultist instanceof BloodbinderEntity binder && binder.ward() != null) {
            CultistEntity ward = binder.ward();
            // The ward's position ignores the arc, so a guarding binder is always 3 blocks out
            // from its ward.
            return ward.position().add(away.scale(3.0));
        }

        // Rank among peers of the same role by id spreads them along an arc.
        List<CultistEntity> same = new ArrayList<>();
        for (CultistEntity m : members) if (roleOf(m) == role && !m.isMartyr()) same.add(m);
        // indexOf gives -1 for a cultist not in members, such as a martyr or one missing from the
        // last refresh. Such a cultist takes index 0.
        int index = Math.max(0, same.indexOf(cultist));
        // This offset centres the arc on the away direction. Four peers sit at -1.5, -0.5, 0.5 and
        // 1.5 steps.
        double centred = index - (same.size() - 1) / 2.0;

        return switch (role) {
            // Melee steps are min(70, 300/n) degrees at 1.8 blocks. Three melee stand at -70, 0
            // and 70 degrees, and six stand from -125 to 125 degrees in 50-degree steps.
            case MELEE -> f.add(rotate(away, centred * Math.min(70.0, 300.0 / Math.max(1, same.size()))).scale(1.8));
            // Casters and binders stand 28 degrees apart, casters at 11 blocks and binders at 8.
            case CASTER, BINDER -> f.add(rotate(away, centred * 28.0).scale(role == Role.CASTER ? 11.0 : 8.0));
            case LEADER -> f.add(rotate(away, centred * 20.0).scale(15.0));
        };
    }

    private static Vec3 rotate(Vec3 v, double degrees) {
        double a = degrees * Mth.DEG_TO_RAD;
        double c = Math.cos(a), s = Math.sin(a);
        // This rotates about the Y axis in the XZ plane, and the result always has y 0.
        return new Vec3(v.x * c - v.z * s, 0, v.x * s + v.z * c);
    }
}
