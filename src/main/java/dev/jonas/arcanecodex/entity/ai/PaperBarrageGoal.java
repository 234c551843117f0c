package dev.jonas.arcanecodex.entity.ai;

import dev.jonas.arcanecodex.entity.PageProjectile;
import dev.jonas.arcanecodex.entity.PaperAttacker;
import dev.jonas.arcanecodex.util.Vfx;

import java.util.EnumSet;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;

/**
 * A stand-still volley: stop, face the target, wind up, then throw a fan of pages.
 */
public class PaperBarrageGoal<T extends Mob & PaperAttacker> extends Goal {

	private static final double MIN_RANGE = 4.0;
	private static final double MAX_RANGE = 20.0;
	private static final int WIND_UP = 25;

	/** Base ticks before the next volley; up to 30 more are added at random. */
	private static final int COOLDOWN = 70;

	private final T mob;
	private LivingEntity target;
	private int timer;
	/**
	 * The first volley comes only after 30 canUse polls.
	 */
	private int cooldown = 30;

	public PaperBarrageGoal(T mob) {
		this.mob = mob;
		// Holds movement and looking for the wind-up so the caster keeps facing the target.
		this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
	}

	@Override
	public boolean canUse() {
		// Counts down per canUse poll, not per tick.
		if (cooldown-- > 0)
			return false;
		LivingEntity t = mob.getTarget();
		if (t == null || !t.isAlive())
			return false;
		double d = mob.distanceTo(t);
		// Only between 4 and 20 blocks; closer or farther targets are left to other goals.
		if (d < MIN_RANGE || d > MAX_RANGE)
			return false;
		if (!mob.hasLineOfSight(t))
			return false;
		this.target = t;
		return true;
	}

	@Override
	public boolean canContinueToUse() {
		// Losing sight mid-wind-up cancels the volley.
		return timer > 0 && target != null && target.isAlive() && mob.hasLineOfSight(target);
	}

	@Override
	public void start() {
		timer = WIND_UP;
		mob.setAttackPose(PaperAttacker.AttackPose.BARRAGE);
		mob.getNavigation().stop();
		// Audible tell that a volley is coming.
		mob.level().playSound(null, mob.blockPosition(), SoundEvents.BOOK_PAGE_TURN, SoundSource.HOSTILE, 1.1f, 0.6f);
	}

	@Override
	public void tick() {
		// With a 25-tick wind-up the pages leave on the 25th tick.
		timer--;
		mob.getLookControl().setLookAt(target, 60, 60);
		mob.lookAt(EntityAnchorArgument.Anchor.EYES, target.getEyePosition());
		// Bursts at timer 24, 21, 18, 15, 12, 9 and 6.
		if (timer > 4 && timer % 3 == 0)
			gathering();
		if (timer <= 0)
			throwPages();
	}

	/** Ash particles gathering at eye height during the wind-up. */
	private void gathering() {
		if (!(mob.level() instanceof ServerLevel level))
			return;
		Vec3 hands = mob.getEyePosition();
		level.sendParticles(Vfx.ash(Vfx.Colors.EVOCATION.body(), 0.4f, 14),
				hands.x, hands.y, hands.z, 2, 0.25, 0.2, 0.25, 0.01);
	}

	private void throwPages() {
		// Normalised so the fan offsets below act on a unit direction.
		Vec3 aim = PageProjectile.aimAt(mob, target, PageProjectile.Kind.PAGE).normalize();
		int volley = mob.pageVolley();
		for (int i = 0; i < volley; i++) {
			// A fan, not a cloud: pages spread evenly around the aim direction.
			double offset = (i - (volley - 1) / 2.0) * 0.13;
			Vec3 dir = aim.yRot((float) offset).add(0, offset * 0.12, 0);
			PageProjectile page = new PageProjectile(mob.level(), mob, dir, mob.pageDamage());
			mob.level().addFreshEntity(page);
		}
		mob.level().playSound(null, mob.blockPosition(), SoundEvents.BOOK_PAGE_TURN, SoundSource.HOSTILE, 1.3f, 1.4f);
	}

	@Override
	public void stop() {
		mob.setAttackPose(PaperAttacker.AttackPose.NONE);
		// 70 to 99 canUse polls before the next volley.
		cooldown = COOLDOWN + mob.getRandom().nextInt(30);
		timer = 0;
		target = null;
	}

	@Override
	public boolean requiresUpdateEveryTick() {
		return true;
	}
}
