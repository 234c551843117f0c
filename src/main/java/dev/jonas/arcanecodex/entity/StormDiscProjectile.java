/*
 * A lightning spell disc built on `SpellDiscProjectile`, which applies damage on entity hits and
 * then discards the disc. It names its spell and lightning palette, plays a bolt burst as its hit
 * effect, and flies at 0.66 instead of 1.55. Each server tick after the base tick, it adds random
 * lightning arcs on a horizontal rim of radius 0.8 around its position.
 */
package dev.jonas.arcanecodex.entity;

import dev.jonas.arcanecodex.registry.ACEntities;
import dev.jonas.arcanecodex.registry.ACSpells;
import dev.jonas.arcanecodex.util.Vfx;
import dev.jonas.arcanecodex.util.VfxLightning;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class StormDiscProjectile extends SpellDiscProjectile {
    public StormDiscProjectile(EntityType<? extends Projectile> type, Level level) { super(type, level); }

    public StormDiscProjectile(Level level, LivingEntity owner) {
        this(ACEntities.STORM_DISC.get(), level);
        // The owner becomes the attacker in the spell damage source used by the base
        // `onHitEntity`.
        setOwner(owner);
    }

    @Override protected AbstractSpell spell() { return ACSpells.STORM_DISC.get(); }

    @Override protected Vfx.Palette palette() { return Vfx.Colors.LIGHTNING; }

    /**
     * Called with power 0.8 on any impact and 0.6 at the centre of an entity it hits.
     */
    @Override protected void strike(Vec3 at, float power) { VfxLightning.boltBurst(level(), at, power, this.random); }

    @Override public float getSpeed() { return 0.66F; } // a saw, not a bullet

    /** No passive trail particles; the arcs spawned in {@link #tick()} take their place. */
    public void trailParticles() {}

    @Override
    public void tick() {
        super.tick();
        // Arcs are only spawned on the server, and not for a disc that was just removed.
        if (level().isClientSide || isRemoved()) return;
        Vec3 pos = position();
        // Every 3 ticks: a small arc between two points on the rim.
        if (tickCount % 3 == 0) {
            double a0 = random.nextDouble() * Math.PI * 2.0;
            // The end angle sits 1.8 to 3.4 radians past the start, so each small arc spans a wide
            // chord of the rim rather than joining neighbouring points.
            double a1 = a0 + 1.8 + random.nextDouble() * 1.6;
            Vec3 from = pos.add(new Vec3(Math.cos(a0) * 0.8, 0.0, Math.sin(a0) * 0.8));
            Vec3 to = pos.add(new Vec3(Math.cos(a1) * 0.8, 0.0, Math.sin(a1) * 0.8));
            VfxLightning.lightningArc(level(), from, to, Vfx.Colors.LIGHTNING, 0.3F, 1, random);
        }
        // Every 8 ticks: a larger arc flicking outward from the rim.
        if (tickCount % 8 == 0) {
            double a = random.nextDouble() * Math.PI * 2.0;
            Vec3 start = pos.add(new Vec3(Math.cos(a) * 0.8, 0.0, Math.sin(a) * 0.8));
            // The end point is pushed 1.5 to 2.3 blocks further out along roughly the same angle,
            // with separate draws for x and z. Its height offset runs from −0.42 to 0.78, biased
            // upward.
            Vec3 end = start.add(new Vec3(Math.cos(a) * (1.5 + random.nextDouble() * 0.8), (random.nextDouble() - 0.35) * 1.2,
                    Math.sin(a) * (1.5 + random.nextDouble() * 0.8)));
            // Thicker than the rim arcs (0.45 against 0.3).
            VfxLightning.lightningArc(level(), start, end, Vfx.Colors.LIGHTNING, 0.45F, 1, random);
        }
    }
}
