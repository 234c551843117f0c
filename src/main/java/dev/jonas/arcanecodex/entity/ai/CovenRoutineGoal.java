package dev.jonas.arcanecodex.entity.ai;

import dev.jonas.arcanecodex.block.CovenTrenchBlock;
import dev.jonas.arcanecodex.coven.CovenPose;
import dev.jonas.arcanecodex.coven.CultistKind;
import dev.jonas.arcanecodex.entity.CultistEntity;
import dev.jonas.arcanecodex.entity.PrisonerEntity;
import dev.jonas.arcanecodex.registry.ACSounds;
import dev.jonas.arcanecodex.util.BloodFx;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * What a coven member does in camp while it has no target.
 *
 * <p>One routine runs at a time, picked on start and worked through its phases:
 * <ul>
 *   <li>{@link Routine#RITUAL} — blood mages, bloodbinders and high priests walk to the
 *       inner ring, face the centre and chant, with rising blood and embers.</li>
 *   <li>{@link Routine#SPAR} — two acolytes or zealots meet between their homes and trade
 *       swings, then walk home and sit.</li>
 *   <li>{@link Routine#CHORES} — walk to the nearest wet trench, pour into it, walk home
 *       and sit.</li>
 *   <li>{@link Routine#ESCORT} — a zealot leads a prisoner out towards the inner ring,
 *       commands it there for a while, then leads it back to its cell.</li>
 *   <li>{@link Routine#PATROL} — members living far from the centre walk a short arc of
 *       the outer ring, stopping to look outwards.</li>
 * </ul>
 *
 * <p>Camp only ({@link CultistEntity#room()} 0); a target, martyrdom, transit or draining
 * stops it. Poses are short {@link CultistEntity#setCovenPose} grants refreshed while
 * the routine runs.
 */
public class CovenRoutineGoal extends Goal {

	/** Height of the camp centre above the anchor. */
	private static final int CAMP_ABOVE_BASIN = 49;
	/** Radii around the camp centre: the patrol ring and the ritual ring. */
	private static final double RING_ROAD = 24.0;
	/**
	 * Both radii are horizontal distances from centre(); the ritual spot sits one block below the
	 * centre height.
	 */
	private static final double RITUAL_RING = 9.5;

	public enum Routine { PATROL, RITUAL, SPAR, CHORES, ESCORT }

	private final CultistEntity mob;
	private Routine routine = Routine.SPAR;
	/** Per-routine sub-state. */
	private int phase;
	/**
	 * Countdown before a routine's next step; each routine reads it at its own point.
	 */
	private int wait;
	/** Patrol leg index along the arc. */
	private int step;
	/**
	 * Always +1 or -1; flips at the ends of the patrol arc.
	 */
	private int stepDir = 1;
	private int timer;
	@Nullable private Vec3 goal;
	@Nullable private BlockPos trench;
	/** Held only through ESCORT; stop() must drop the captor binding on abort. */
	@Nullable private PrisonerEntity prisoner;

	public CovenRoutineGoal(CultistEntity mob) {
		this.mob = mob;
		this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
	}

	/** Has an anchor and home, is in room 0, and the home lies well above the anchor. */
	private boolean inCamp() {
		BlockPos a = mob.anchor();
		BlockPos h = mob.home();
		return a != null && h != null && mob.room() == 0
				&& h.getY() - a.getY() > 40;
	}

	private boolean free() {
		return mob.isAlive() && mob.getTarget() == null && !mob.isMartyr()
				&& !mob.isInTransit() && !mob.isDraining()
				&& mob.level() instanceof ServerLevel && inCamp();
	}

	@Override
	public boolean canUse() {
		// Only one poll in ten starts a routine, so members in one camp do not all start on the
		// same tick.
		return free() && mob.getRandom().nextInt(10) == 0;
	}

	@Override
	public boolean canContinueToUse() {
		return free();
	}

	@Override
	public boolean requiresUpdateEveryTick() {
		// Every timer here counts one per tick() call, so durations are in game ticks only while
		// this stays true.
		return true;
	}

	@Override
	public void start() {
		routine = pick();
		phase = 0;
		timer = 0;
		step = 0;
		goal = null;
		trench = null;
		// A zealot waits longer before its first escort; the rest start soon.
		wait = routine == Routine.ESCORT ? 400 + mob.getRandom().nextInt(800)
				: 20 + mob.getRandom().nextInt(40);
	}

	@Override
	public void stop() {
		mob.getNavigation().stop();
		CovenPose pose = mob.covenPose();
		// Only these four poses are cleared; any other pose is left to lapse as a short grant.
		if (pose == CovenPose.RITUAL || pose == CovenPose.CARRY || pose == CovenPose.POUR
				|| pose == CovenPose.SIT) {
			mob.clearCovenPose();
		}
		// Walking away mid-escort must not leave the prisoner bound to this captor.
		if (prisoner != null) {
			prisoner.setLeader(null);
			prisoner = null;
		}
	}

	// ---- Routine selection -----------------------------------------------------

	private Routine pick() {
		Vec3 c = centre();
		BlockPos home = mob.home();
		// Horizontal distance from the camp centre to the middle of the home block.
		double d = Math.hypot(home.getX() + 0.5 - c.x, home.getZ() + 0.5 - c.z);
		// A stable split keyed by uuid: members living far out patrol; of the rest,
		// about a third do chores and the others spar.
		int ring = Math.floorMod(mob.getUUID().hashCode(), 6);
		return switch (mob.kind()) {
			case BLOOD_MAGE, BLOODBINDER, HIGH_PRIEST -> Routine.RITUAL;
			// A zealot escorts only if a prisoner is in range when the routine is picked.
			case ZEALOT -> findPrisoner() != null ? Routine.ESCORT : Routine.SPAR;
			default -> {
				// Homes more than 21 blocks from the centre patrol.
				if (d > RING_ROAD - 3) yield Routine.PATROL;
				if (ring < 2) yield Routine.CHORES;
				yield Routine.SPAR;
			}
		};
	}

	public void tick() {
		switch (routine) {
			case PATROL -> patrol();
			case RITUAL -> ritual();
			case SPAR -> spar();
			case CHORES -> chores();
			case ESCORT -> escort();
		}
	}

	// ---- Shared geometry ---------------------------------------------------------

	private Vec3 centre() {
		return Vec3.atBottomCenterOf(mob.anchor()).add(0, CAMP_ABOVE_BASIN, 0);
	}

	private Vec3 homeAt() {
		return Vec3.atBottomCenterOf(mob.home());
	}

	/** This member's bearing from the camp centre to its home. */
	private double homeAngle() {
		Vec3 c = centre();
		return Math.atan2(mob.home().getZ() + 0.5 - c.z, mob.home().getX() + 0.5 - c.x);
	}

	private boolean walkTo(Vec3 at, double speed) {
		// Arrival ignores height and means within about 1.41 blocks (squared distance under 2).
		if (mob.position().distanceToSqr(at.x, mob.getY(), at.z) < 2.0) {
			mob.getNavigation().stop();
			return true;
		}
		// Re-plans when idle and every 20 ticks, so a stalled or moved path is retried.
		if (mob.getNavigation().isDone() || mob.tickCount % 20 == 0) {
			mob.getNavigation().moveTo(at.x, at.y, at.z, speed);
		}
		return false;
	}

	private void face(Vec3 at) {
		double dx = at.x - mob.getX();
		double dz = at.z - mob.getZ();
		// Converts to degrees and shifts by 90 to match entity yaw; a target due +z gives atan2
		// 90, so yaw 0.
		float yaw = (float) (Mth.atan2(dz, dx) * (180.0f / (float) Math.PI)) - 90.0f;
		// Turns at most 10 degrees a tick.
		mob.setYRot(Mth.approachDegrees(mob.getYRot(), yaw, 10.0f));
		mob.yBodyRot = mob.getYRot();
		mob.getLookControl().setLookAt(at.x, at.y + 1.0, at.z);
	}

	private void idleAtHome() {
		// Glances about only once home, every 60 ticks, at a point about 4 blocks off on each
		// axis.
		if (walkTo(homeAt(), 0.6) && mob.tickCount % 60 == 0) {
			mob.getLookControl().setLookAt(mob.getX() + mob.getRandom().nextGaussian() * 4,
					mob.getEyeY(), mob.getZ() + mob.getRandom().nextGaussian() * 4);
		}
	}

	private ServerLevel server() {
		// free() has already required a ServerLevel before any routine ticks.
		return (ServerLevel) mob.level();
	}

	// ---- PATROL: walk an arc of the outer ring ---------------------------------------

	private void patrol() {
		Vec3 c = centre();
		// 15 degrees per leg; with step held in -2..2 the arc spans 30 degrees either side of
		// home.
		double a0 = homeAngle() + Math.toRadians(15.0 * step);
		if (goal == null) {
			goal = new Vec3(c.x + Math.cos(a0) * RING_ROAD, c.y, c.z + Math.sin(a0) * RING_ROAD);
		}
		if (wait > 0) {
			wait--;
			// Stand and look outwards along the bearing.
			mob.getLookControl().setLookAt(c.x + Math.cos(a0) * 60, c.y + 2, c.z + Math.sin(a0) * 60);
			return;
		}
		if (walkTo(goal, 0.6)) {
			wait = 40 + mob.getRandom().nextInt(70);
			// Wander the arc, not the ring: step back and forth between -2 and 2.
			if (Math.abs(step + stepDir) > 2) stepDir = -stepDir;
			step += stepDir;
			goal = null;
		}
	}

	// ---- RITUAL: walk to the ring, chant, walk home ---------------------------------

	private void ritual() {
		Vec3 c = centre();
		// 0=walk 1=work 2=home. `wait` delays the walk out.
		if (goal == null) {
			// Spread members along the inner ring, offset from their home bearing.
			double a = homeAngle() + (Math.floorMod(mob.getUUID().getLeastSignificantBits(), 100L) / 100.0 - 0.5) * 1.2;
			goal = new Vec3(c.x + Math.cos(a) * RITUAL_RING, c.y - 1, c.z + Math.sin(a) * RITUAL_RING);
		}
		switch (phase) {
			case 0 -> {
				// Post-decrement: the walk starts on the tick after wait reaches 0.
				if (wait-- > 0) return;
				if (walkTo(goal, 0.55)) {
					phase = 1;
					timer = 0;
				}
			}
			case 1 -> {
				timer++;
				face(new Vec3(c.x, c.y - 1, c.z));
				// Refreshed every 20 ticks from the first work tick, so the pose stays up while
				// chanting.
				if (timer % 20 == 1) {
					mob.setCovenPose(CovenPose.RITUAL, 0, 40);
				}
				ServerLevel sl = server();
				if (timer % 50 == 0) {
					sl.playSound(null, mob.blockPosition(), ACSounds.COVEN_CHANT.get(), SoundSource.HOSTILE, 0.9f,
							0.85f + mob.getRandom().nextFloat() * 0.3f);
				}
				// Blood rises every 8 ticks, but not in the first 10.
				if (timer % 8 == 0 && timer > 10) {
					Vec3 hand = mob.position().add(0, 1.2, 0);
					BloodFx.rise(sl, hand, hand.add(0, 1.2, 0), 0.15, 1, BloodFx.FRESH);
				}
				if (timer % 30 == 0) {
					BloodFx.embers(sl, new Vec3(c.x, c.y - 0.5, c.z), 2, 1.5, BloodFx.FRESH);
				}
				// Redrawn each tick: from tick 901 the chant may end, and it always ends by tick
				// 1300.
				if (timer > 900 + mob.getRandom().nextInt(400)) {
					mob.clearCovenPose();
					phase = 2;
				}
			}
			default -> {
				if (walkTo(homeAt(), 0.6)) {
					phase = 0;
					// The spot in goal is kept, so the next chant is at the same place after 200
					// to 399 ticks.
					wait = 200 + mob.getRandom().nextInt(200);
				}
			}
		}
	}

	// ---- SPAR: a bout with a nearby member -------------------------------------------

	/** Nearest acolyte or zealot of the same coven to train against, if any. */
	@Nullable
	private CultistEntity partner() {
		// Searches 14 blocks out from home horizontally and 4 vertically; a shared anchor marks
		// the same coven.
		List<CultistEntity> near = mob.level().getEntitiesOfClass(CultistEntity.class,
				new AABB(mob.home()).inflate(14, 4, 14),
				c -> c != mob && c.isAlive() && c.room() == 0 && c.getTarget() == null && c.home() != null
						&& (c.kind() == CultistKind.ACOLYTE || c.kind() == CultistKind.ZEALOT)
						&& mob.anchor().equals(c.anchor()));
		CultistEntity best = null;
		double bd = Double.MAX_VALUE;
		for (CultistEntity c : near) {
			// Nearest by home position, not by where the partner stands now.
			double d = c.home().distSqr(mob.home());
			if (d < bd) {
				bd = d;
				best = c;
			}
		}
		return best;
	}

	private void spar() {
		// The area query runs every 40 ticks, or every tick while gathering.
		CultistEntity p = (mob.tickCount % 40) == 0 || phase == 0 ? partner() : null;
		// 0=gather 1=swing 2=rest
		if (phase == 2) {
			// Counts from leaving the bout, so walking home uses up part of the 260 ticks of rest.
			timer++;
			if (walkTo(homeAt(), 0.6)) {
				if (timer % 20 == 1) mob.setCovenPose(CovenPose.SIT, 0, 40);
				if (timer > 260) {
					mob.clearCovenPose();
					phase = 0;
					timer = 0;
				}
			}
			return;
		}
		if (p == null && phase == 0) {
			idleAtHome();
			return;
		}
		// Partner lost mid-bout: search once more, else gather again.
		if (p == null) {
			p = partner();
			if (p == null) {
				phase = 0;
				return;
			}
		}
		Vec3 a = homeAt();
		Vec3 b = Vec3.atBottomCenterOf(p.home());
		// Meet on the line between the two homes, each on its own side of the midpoint.
		Vec3 mid = a.add(b).scale(0.5);
		Vec3 dir = b.subtract(a).multiply(1, 0, 1);
		// Homes in the same column would give a zero vector; fall back to +x.
		dir = dir.lengthSqr() < 1.0e-4 ? new Vec3(1, 0, 0) : dir.normalize();
		// Both sides compare the same ids, so they take opposite sides; homes 10 blocks apart put
		// them 2.6 apart.
		boolean me = mob.getId() < p.getId();
		// Each stands 1.3 blocks off the midpoint.
		Vec3 spot = mid.add(dir.scale(me ? -1.3 : 1.3));
		if (phase == 0) {
			if (walkTo(spot, 0.6)) {
				phase = 1;
				timer = 0;
			}
			return;
		}
		timer++;
		face(p.position());
		// Drifting more than 4 blocks apart restarts the approach.
		if (mob.distanceTo(p) > 4) {
			phase = 0;
			return;
		}
		int rate = 18;
		// One swing every 18 ticks; the partner is 9 ticks out of step, so they alternate.
		if ((timer + (me ? 0 : rate / 2)) % rate == 0) {
			mob.swing(InteractionHand.MAIN_HAND);
			server().playSound(null, mob.blockPosition(), SoundEvents.PLAYER_ATTACK_STRONG,
					SoundSource.HOSTILE, 0.4f, 1.3f + mob.getRandom().nextFloat() * 0.2f);
		}
		if (timer > 320) {
			phase = 2;
			timer = 0;
		}
	}

	// ---- CHORES: pour into a trench ---------------------------------------------------

	@Nullable
	private BlockPos findTrench() {
		BlockPos home = mob.home();
		BlockPos best = null;
		double bd = Double.MAX_VALUE;
		// Scans 29 by 5 by 29 blocks, from 3 below home to 1 above.
		for (BlockPos cand : BlockPos.betweenClosed(home.offset(-14, -3, -14), home.offset(14, 1, 14))) {
			BlockState st = mob.level().getBlockState(cand);
			if (st.getBlock() instanceof CovenTrenchBlock && st.getValue(CovenTrenchBlock.WET)) {
				double d = cand.distSqr(home);
				// Trenches closer than 5 blocks to home are skipped.
				if (d >= 25 && d < bd) {
					bd = d;
					// betweenClosed reuses one mutable position, so the match must be copied.
					best = cand.immutable();
				}
			}
		}
		return best;
	}

	private void chores() {
		// 0=go 1=pour 2=return 3=idle
		if (trench == null && phase == 0) {
			// Nothing found: idle at home and search again after 200 ticks.
			if (wait-- > 0) return;
			trench = findTrench();
			if (trench == null) {
				wait = 200;
			}
		}
		if (trench == null) {
			idleAtHome();
			return;
		}
		Vec3 at = Vec3.atBottomCenterOf(trench.above());
		switch (phase) {
			case 0 -> {
				if (mob.tickCount % 20 == 0) mob.setCovenPose(CovenPose.CARRY, 0, 30);
				if (walkTo(at, 0.5)) {
					phase = 1;
					timer = 0;
				}
			}
			case 1 -> {
				timer++;
				face(at);
				if (timer == 1) mob.setCovenPose(CovenPose.POUR, 0, 32);
				ServerLevel sl = server();
				// Stream from in front of the hands, only while at the trench.
				if (timer % 3 == 0 && timer > 6 && timer < 26) {
					Vec3 hand = mob.position().add(mob.getLookAngle().multiply(1, 0, 1).scale(0.6)).add(0, 0.9, 0);
					BloodFx.spurt(sl, hand, new Vec3(0, -1, 0).add(mob.getLookAngle().multiply(1, 0, 1).scale(0.3)),
							2, 0.15, BloodFx.FRESH);
				}
				if (timer == 8) {
					sl.playSound(null, mob.blockPosition(), ACSounds.BLOOD_SPLASH.get(), SoundSource.HOSTILE, 0.6f, 1.0f);
				}
				if (timer > 32) {
					phase = 2;
				}
			}
			case 2 -> {
				if (walkTo(homeAt(), 0.5)) {
					phase = 3;
					timer = 0;
				}
			}
			default -> {
				timer++;
				if (timer % 20 == 1) mob.setCovenPose(CovenPose.SIT, 0, 40);
				// Sits for 241 to 360 ticks; the trench is dropped so the next round searches
				// again and skips one that has dried.
				if (timer > 240 + mob.getRandom().nextInt(120)) {
					mob.clearCovenPose();
					phase = 0;
					trench = null;
					wait = 40;
				}
			}
		}
	}

	// ---- ESCORT: the cell walk ---------------------------------------------------------

	@Nullable
	private PrisonerEntity findPrisoner() {
		List<PrisonerEntity> near = mob.level().getEntitiesOfClass(PrisonerEntity.class,
				mob.getBoundingBox().inflate(20, 4, 20),
				p -> p.isAlive() && !p.isFreed() && p.home() != null && mob.anchor() != null
						&& mob.anchor().equals(p.anchor()));
		// Takes the first match in list order, not the nearest.
		return near.isEmpty() ? null : near.getFirst();
	}

	private void escort() {
		if (prisoner == null || !prisoner.isAlive() || prisoner.isFreed()) {
			prisoner = findPrisoner();
			if (prisoner == null) {
				idleAtHome();
				return;
			}
		}
		Vec3 c = centre();
		Vec3 cell = Vec3.atBottomCenterOf(prisoner.home());
		// 0=duty 1=collect 2=lead out 3=command 4=return
		switch (phase) {
			case 0 -> {
				// The wait counts down only while standing at home.
				if (walkTo(homeAt(), 0.6) && wait-- <= 0) {
					phase = 1;
				}
			}
			case 1 -> {
				if (walkTo(prisoner.position(), 0.6)) {
					// From here on stop() must release the prisoner if the goal ends.
					prisoner.setLeader(mob.getUUID());
					phase = 2;
				}
			}
			case 2 -> {
				// Out past the inner ring along the bearing from the centre to the cell.
				Vec3 out = cell.subtract(c).multiply(1, 0, 1);
				out = out.lengthSqr() < 1.0e-4 ? new Vec3(1, 0, 0) : out.normalize();
				// 11.5 blocks from the centre on the cell's bearing; the walk target is 1.2
				// further, 12.7 out.
				Vec3 spot = new Vec3(c.x, c.y - 1, c.z).add(out.scale(RITUAL_RING + 2));
				if (walkTo(spot.add(out.scale(1.2)), 0.45)) {
					prisoner.setLeader(null);
					phase = 3;
					timer = 0;
				}
			}
			case 3 -> {
				timer++;
				face(prisoner.position());
				// Plea sounds fall on ticks 40, 120 and 200 of the command phase.
				if (timer % 70 == 1) mob.setCovenPose(CovenPose.COMMAND, 0, 30);
				if (timer % 80 == 40) {
					server().playSound(null, prisoner.blockPosition(), ACSounds.PRISONER_PLEA.get(),
							SoundSource.NEUTRAL, 1, 1);
				}
				if (timer > 260) {
					prisoner.setLeader(mob.getUUID());
					phase = 4;
				}
			}
			case 4 -> {
				if (walkTo(cell, 0.45)) {
					prisoner.setLeader(null);
					phase = 0;
					// Next escort after 1200 to 2399 ticks at home.
					wait = 1200 + mob.getRandom().nextInt(1200);
				}
			}
			default -> phase = 0;
		}
	}
}
