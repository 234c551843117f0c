/*
 * Checks the main rule of each mod effect by spawning mobs and casting spells in a test level.
 * Frostbound stops casts and melee, and rooted and paralysed stop motion. Momentum grants speed,
 * and shock fatigue holds off an overcharge discharge. Blood debt sends heals to a Tithe until a
 * dry trench lifts it, and redacted blocks one school until it ends. The spawn and cast helpers
 * are static so EffectRulesTest can use them too.
 */
package dev.jonas.arcanecodex.effect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.jonas.arcanecodex.TestWorld;
import dev.jonas.arcanecodex.block.CovenTrenchBlock;
import dev.jonas.arcanecodex.registry.ACBlocks;
import dev.jonas.arcanecodex.registry.ACEffects;
import dev.jonas.arcanecodex.registry.ACEntities;
import dev.jonas.arcanecodex.registry.ACSpells;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import org.junit.jupiter.api.Test;

/** The mod's effects and the rules their events and spells give them. */
class EffectsTest {
    /**
     * Creates a mob of the given type at height 64, adds it to the level and returns it.
     */
    static LivingEntity spawn(ServerLevel level, net.minecraft.world.entity.EntityType<? extends LivingEntity> type, double x, double z) {
        LivingEntity mob = type.create(level);
        mob.moveTo(x, 64, z, 0, 0);
        level.addFreshEntity(mob);
        return mob;
    }

    /**
     * Starts a level 1 cast from a scroll in the main hand and returns whether it began. A blocked
     * cast returns false.
     */
    static boolean cast(ServerLevel level, Player player, io.redspace.ironsspellbooks.api.spells.AbstractSpell spell) {
        return spell.attemptInitiateCast(level, 1, player, CastSource.SCROLL, false, "mainhand");
    }

    @Test
    void frostboundCancelsCastsAndMelee() {
        var level = TestWorld.level();
        var player = TestWorld.player(level, 0.5, 64, 0.5);
        // Haste must start first so that frostbound has a cast in progress to cancel.
        assertTrue(cast(level, player, ACSpells.HASTE.get()));
        player.addEffect(new MobEffectInstance(ACEffects.FROSTBOUND, 100));
        assertFalse(MagicData.getPlayerMagicData(player).isCasting(), "the cast in progress is cancelled");
        assertFalse(cast(level, player, ACSpells.FEATHER_FALL.get()), "a new cast fizzles");

        // The frozen zealot's melee hit of 4 leaves the player's health unchanged.
        var zealot = spawn(level, ACEntities.ZEALOT.get(), 1.5, 0.5);
        zealot.addEffect(new MobEffectInstance(ACEffects.FROSTBOUND, 100));
        float health = player.getHealth();
        player.hurt(level.damageSources().mobAttack(zealot), 4);
        assertEquals(health, player.getHealth());
    }

    @Test
    void rootedAndParalysedPinTheBearer() {
        // Each effect gets its own level and player, so nothing carries over between the two runs.
        for (Holder<MobEffect> pin : java.util.List.of(ACEffects.ROOTED, ACEffects.PARALYSED)) {
            var level = TestWorld.level();
            var player = TestWorld.player(level, 0.5, 64, 0.5);
            player.addEffect(new MobEffectInstance(pin, 100));
            // From x 0.5 and y 64, ending below x 0.6 and no higher than 64 shows that both the
            // sideways and the upward speed were cancelled.
            player.setDeltaMovement(1, 0.5, 1);
            TestWorld.tick(level, 1);
            assertTrue(player.getX() < 0.6, pin + " stops sliding");
            assertTrue(player.getY() <= 64, pin + " stops rising");
        }
    }

    @Test
    void momentumBuildsSpeedWhileMoving() {
        var level = TestWorld.level();
        var player = TestWorld.player(level, 0.5, 64, 0.5);
        player.addEffect(new MobEffectInstance(ACEffects.MOMENTUM, 200));
        // Twenty-nine steps of 0.3 per tick leave the player without speed, and the thirtieth
        // grants it.
        for (int i = 0; i < 29; i++) {
            player.setPos(player.getX() + 0.3, 64, 0.5);
            TestWorld.tick(level, 1);
        }
        assertFalse(player.hasEffect(MobEffects.MOVEMENT_SPEED));
        player.setPos(player.getX() + 0.3, 64, 0.5);
        TestWorld.tick(level, 1);
        assertTrue(player.hasEffect(MobEffects.MOVEMENT_SPEED));
    }

    @Test
    void shockFatigueKeepsAnOverchargedTargetFromDischarging() {
        var level = TestWorld.level();
        var player = TestWorld.player(level, 0.5, 64, 0.5);
        var target = spawn(level, ACEntities.PRISONER.get(), 0.5, 6.5);
        target.addEffect(new MobEffectInstance(ACEffects.OVERCHARGED, 200, 2)); // three stacks
        target.addEffect(new MobEffectInstance(ACEffects.SHOCK_FATIGUE, 200));
        // The beam strikes the target at z 6.5. With shock fatigue on, five ticks pass without a
        // discharge and all three stacks stay.
        assertTrue(cast(level, player, ACSpells.LEVIN_BEAM.get()));
        TestWorld.tick(level, 5);
        assertFalse(target.hasEffect(ACEffects.PARALYSED));
        assertEquals(2, target.getEffect(ACEffects.OVERCHARGED).getAmplifier());

        // Without fatigue, the next five ticks discharge. The target is paralysed, fatigue is
        // applied again, and the overcharge is used up.
        target.removeEffect(ACEffects.SHOCK_FATIGUE);
        TestWorld.tick(level, 5);
        assertTrue(target.hasEffect(ACEffects.PARALYSED));
        assertTrue(target.hasEffect(ACEffects.SHOCK_FATIGUE));
        assertNull(target.getEffect(ACEffects.OVERCHARGED));
        // two strikes of 3.2 x 1.3 inside one hurt window; the discharge's own bolt deals nothing
        assertEquals(target.getMaxHealth() - 4.16F, target.getHealth(), 0.01F);
    }

    @Test
    void bloodDebtTurnsHealsToTheTitheUntilADryTrenchLiftsIt() {
        var level = TestWorld.level();
        var player = TestWorld.player(level, 0.5, 64, 0.5);
        var tithe = spawn(level, ACEntities.TITHE.get(), 10.5, 0.5);
        // The Tithe starts 20 below its maximum and the player at 10 health.
        tithe.setHealth(tithe.getMaxHealth() - 20);
        player.setHealth(10);
        player.addEffect(new MobEffectInstance(ACEffects.BLOOD_DEBT, 400));
        // A heal of 3 does not raise the player. The Tithe gains 6, twice the 3, going from its
        // maximum minus 20 to its maximum minus 14.
        player.heal(3);
        assertEquals(10, player.getHealth());
        assertEquals(tithe.getMaxHealth() - 14, tithe.getHealth(), 1e-3);

        tithe.discard(); // the Tithe lays debt on players itself
        // The dry trench block sits right under the player's feet. The debt is still there after
        // 59 ticks and gone at the 60th.
        level.setBlockAndUpdate(new BlockPos(0, 63, 0), ACBlocks.COVEN_TRENCH.get().defaultBlockState().setValue(CovenTrenchBlock.WET, false));
        TestWorld.tick(level, 59);
        assertTrue(player.hasEffect(ACEffects.BLOOD_DEBT));
        TestWorld.tick(level, 1);
        assertFalse(player.hasEffect(ACEffects.BLOOD_DEBT));
    }

    @Test
    void redactedBlocksTheStolenSchoolUntilItExpires() {
        var level = TestWorld.level();
        var player = TestWorld.player(level, 0.5, 64, 0.5);
        var ender = ACSpells.AFTERIMAGE.get();
        // redact applies the effect itself and blocks ender casts. After DURATION + 1 ticks the
        // effect has ended and the ender spell casts again.
        RedactedEvents.redact(player, ender.getSchoolType());
        assertFalse(cast(level, player, ender));
        assertTrue(cast(level, player, ACSpells.FEATHER_FALL.get()), "other schools still cast");
        TestWorld.tick(level, RedactedEvents.DURATION + 1);
        assertFalse(player.hasEffect(ACEffects.REDACTED));
        assertTrue(cast(level, player, ender));
    }
}
