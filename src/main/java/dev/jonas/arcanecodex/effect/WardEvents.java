package dev.jonas.arcanecodex.effect;

import dev.jonas.arcanecodex.entity.WardShieldEntity;
import dev.jonas.arcanecodex.registry.ACEffects;
import dev.jonas.arcanecodex.util.Vfx;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * Raises {@link WardShieldEntity facing shields} when a Warded wearer takes a
 * real hit: a ring of force placed between the wearer and the source, so the
 * VFX points along the attack instead of popping in place.
 *
 * <p>Incoming damage below the floor raises nothing, and nothing raises
 * without live absorption behind it. The shield is cosmetic only; the damage
 * itself is left untouched.
 */
@EventBusSubscriber(modid = "arcanecodex")
public final class WardEvents {

    /** Below this, raising a shield is noise, not defense. */
    private static final float FLOOR = 1.0f;

    private WardEvents() {
        throw new AssertionError("no instances");
    }

    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        LivingEntity victim = event.getEntity();
        Level level = victim.level();
        // Server only. The spawned entity and its sounds reach clients from here.
        if (level.isClientSide) return;

        // Floor: trivially-small amounts never raise a ward.
        if (event.getAmount() < FLOOR) return;
        if (!victim.hasEffect(ACEffects.WARDED)) return;

        float pool = victim.getAbsorptionAmount();
        // Warded alone is not enough: the wearer must also hold absorption hearts.
        if (pool <= 0.0f) return; // no real shield behind the claim

        // A hit that equals or exceeds the remaining absorption counts as breaking, which changes
        // the colour, sound and ring fade.
        boolean breaking = event.getAmount() >= pool;

        // Orient toward the source so the VFX points along the hit.
        Vec3 chest = victim.position().add(0, victim.getBbHeight() * 0.55, 0);
        Vec3 source = sourceOf(event, victim);
        Vec3 outward = source.subtract(chest);
        // An offset this small cannot be normalised, so it falls back to a fixed downward
        // direction.
        if (outward.lengthSqr() < 1.0e-4) outward = new Vec3(0, -1, 0); // point-blank: from below
        outward = outward.normalize();

        // Places the shield just past the wearer's half-width plus a margin. A 0.6-wide player
        // gives 0.81 blocks.
        double reach = victim.getBbWidth() * 0.6 + 0.45;
        Vec3 at = chest.add(outward.scale(reach));
        // 57.29577951308232 is degrees per radian. The −90 matches Minecraft yaw, where 0 faces
        // +Z: outward +Z gives atan2 = 90°, so yaw = 0.
        float yaw = (float) (Mth.atan2(outward.z, outward.x) * 57.29577951308232) - 90.0f;
        // Upward directions give negative pitch, as in Minecraft. The clamp keeps asin in its
        // domain if rounding pushes y past ±1.
        float pitch = (float) (-Math.asin(Mth.clamp(outward.y, -1, 1)) * 57.29577951308232);

        // Example: 6 damage gives force 0.5. 1 damage gives 0.083, which is raised to 0.15.
        // Anything at or above 12 caps at 1.
        float force = Mth.clamp(event.getAmount() / 12.0f, 0.15f, 1.0f);
        // A 0.6-wide player gets a radius of 0.75 blocks.
        float size = victim.getBbWidth() * 0.55f + 0.42f;

        level.addFreshEntity(new WardShieldEntity(level, at, yaw, pitch, size, force, breaking));

        // The impact flares where the shield stands.
        Vfx.Palette palette = breaking ? Vfx.Colors.BLOOD : Vfx.Colors.EVOCATION;
        Vfx.puff(level, at, Vfx.sparkle(palette, 0.9f, 12), 5, 0.12, 0.10);
        Vfx.flash(level, at, palette, 0.35f + 0.35f * force);

        level.playSound(null, at.x, at.y, at.z,
                breaking ? SoundEvents.GLASS_BREAK : SoundEvents.SHIELD_BLOCK,
                SoundSource.PLAYERS, 0.7f, breaking ? 1.4f : 1.7f);
    }

    private static Vec3 sourceOf(LivingIncomingDamageEvent event, LivingEntity victim) {
        // Prefers the direct entity (a projectile, for example) over its owner, then an explicit
        // source position. Mid-height points are used so the shield faces the body, not the feet.
        Entity direct = event.getSource().getDirectEntity();
        if (direct != null) return direct.position().add(0, direct.getBbHeight() * 0.5, 0);
        Entity attacker = event.getSource().getEntity();
        if (attacker != null) return attacker.position().add(0, attacker.getBbHeight() * 0.5, 0);
        Vec3 point = event.getSource().getSourcePosition();
        if (point != null) return point;
        return victim.position().subtract(0, 1, 0); // no source: a shock from beneath
    }
}
