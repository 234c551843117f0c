/*
 * Covers edge cases of the effects. These are when the ward raises a plate, how the redacted
 * effect keeps and forgets its school, which hits frostbound lets through and how it damps motion,
 * and which movement momentum counts. Spawning and casting use EffectsTest's static helpers.
 */
package dev.jonas.arcanecodex.effect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.jonas.arcanecodex.TestWorld;
import dev.jonas.arcanecodex.entity.WardShieldEntity;
import dev.jonas.arcanecodex.registry.ACEffects;
import dev.jonas.arcanecodex.registry.ACEntities;
import dev.jonas.arcanecodex.registry.ACSpells;
import java.util.List;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

/** Edge branches of the effect events and the effects' own tick rules. */
class EffectRulesTest {
    @Test
    void wardRaisesNoPlateForAGrazeOrAnEmptyPoolAndMarksABreakingHit() {
        var level = TestWorld.level();
        var player = TestWorld.player(level, 0.5, 64, 0.5);
        // The zealot stands at z 4.5 and the player at z 0.5, so a plate between them has a z
        // above 1.0.
        var attacker = EffectsTest.spawn(level, ACEntities.ZEALOT.get(), 0.5, 4.5);
        player.addEffect(new MobEffectInstance(ACEffects.WARDED, 400));
        player.setAbsorptionAmount(10);
        AABB around = new AABB(-10, 54, -10, 10, 74, 10);

        // With 10 absorption, a 0.5 hit raises no plate, while a hit of 2 raises one that is not
        // breaking.
        player.hurt(level.damageSources().mobAttack(attacker), 0.5F);
        assertTrue(level.getEntitiesOfClass(WardShieldEntity.class, around).isEmpty(), "a graze raises nothing");

        player.hurt(level.damageSources().mobAttack(attacker), 2);
        List<WardShieldEntity> plates = level.getEntitiesOfClass(WardShieldEntity.class, around);
        assertEquals(1, plates.size());
        assertFalse(plates.get(0).breaking());
        assertTrue(plates.get(0).getZ() > 1.0, "the plate stands between the wearer and the attacker");
        // Each plate is discarded after it is checked, so the next lookup finds only the plate
        // from the next hit.
        plates.get(0).discard();

        // A hit of 4 against 4 absorption equals the whole pool, which marks the plate as
        // breaking.
        player.setAbsorptionAmount(4);
        player.hurt(level.damageSources().mobAttack(attacker), 4);
        plates = level.getEntitiesOfClass(WardShieldEntity.class, around);
        assertTrue(plates.get(0).breaking(), "a hit as large as the pool breaks it");
        plates.get(0).discard();

        player.setAbsorptionAmount(0);
        player.hurt(level.damageSources().mobAttack(attacker), 4);
        assertTrue(level.getEntitiesOfClass(WardShieldEntity.class, around).isEmpty(), "no absorption, no plate");
    }

    @Test
    void redactionHoldsOnlyTheLatestSchoolAndItsRemovalForgetsIt() {
        var level = TestWorld.level();
        var player = TestWorld.player(level, 0.5, 64, 0.5);
        var ender = ACSpells.AFTERIMAGE.get();
        var fire = ACSpells.IGNITE.get();
        // After two redactions in a row, only the fire school is blocked and the ender spell
        // casts.
        RedactedEvents.redact(player, ender.getSchoolType());
        RedactedEvents.redact(player, fire.getSchoolType());
        assertTrue(EffectsTest.cast(level, player, ender), "a new redaction replaces the old school");
        assertFalse(EffectsTest.cast(level, player, fire));

        // Removing the effect and adding a fresh one, without calling redact, leaves no school
        // blocked.
        player.removeEffect(ACEffects.REDACTED);
        player.addEffect(new MobEffectInstance(ACEffects.REDACTED, 200));
        assertTrue(EffectsTest.cast(level, player, fire), "the stored school went with the removed effect");
    }

    @Test
    void frostboundLetsAFrozenShootersProjectileLandAndDampsEveryFifthTick() {
        var level = TestWorld.level();
        var player = TestWorld.player(level, 0.5, 64, 0.5);
        var zealot = EffectsTest.spawn(level, ACEntities.ZEALOT.get(), 0.5, 8.5);
        zealot.addEffect(new MobEffectInstance(ACEffects.FROSTBOUND, 100));
        // The shard is the direct source and the frozen zealot is only its owner, so the damage
        // goes through.
        var shard = ACEntities.ICE_SHARD.get().create(level);
        float health = player.getHealth();
        player.hurt(level.damageSources().arrow(shard, zealot), 4);
        assertTrue(player.getHealth() < health, "only a frozen entity's own swing is stopped");

        // With 101 ticks applied, the first tick is a free one and the second is a damping tick.
        player.addEffect(new MobEffectInstance(ACEffects.FROSTBOUND, 101));
        player.setDeltaMovement(1, 0, 0);
        TestWorld.tick(level, 1);
        // At full speed x moves from 0.5 to 1.5. On the damping tick a sideways speed of 1 moves
        // only 0.2, to 1.7, while the rise of 0.5 still takes y from 64 to 64.5.
        assertEquals(1.5, player.getX(), 1e-6, "no hold on a tick off the fifth");
        player.setDeltaMovement(1, 0.5, 0);
        TestWorld.tick(level, 1);
        assertEquals(1.7, player.getX(), 1e-6, "a fifth of the sideways motion is kept");
        assertEquals(64.5, player.getY(), 1e-6, "rising and falling are left alone");
    }

    @Test
    void momentumIgnoresCreepingAndTeleportJumpsAndCapsTheSpeedItGives() {
        var level = TestWorld.level();
        var player = TestWorld.player(level, 0.5, 64, 0.5);
        player.addEffect(new MobEffectInstance(ACEffects.MOMENTUM, 1000));
        // Steps of 2.0 per tick count as jumps, and steps of 0.04 count as creeping. Forty ticks
        // of either leave no speed.
        for (double step : new double[]{2.0, 0.04}) {
            for (int i = 0; i < 40; i++) {
                player.setPos(player.getX() + step, 64, 0.5);
                TestWorld.tick(level, 1);
            }
            assertFalse(player.hasEffect(MobEffects.MOVEMENT_SPEED), "steps of " + step + " build nothing");
        }
        // 150 steps of 0.3 is five times the 30 that first give speed in EffectsTest, yet the
        // amplifier stops at 2.
        for (int i = 0; i < 150; i++) {
            player.setPos(player.getX() + 0.3, 64, 0.5);
            TestWorld.tick(level, 1);
        }
        assertEquals(2, player.getEffect(MobEffects.MOVEMENT_SPEED).getAmplifier(), "three levels at amplifier 0");
    }
}
