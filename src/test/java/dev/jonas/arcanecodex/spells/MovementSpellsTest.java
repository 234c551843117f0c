/*
 * Tests the spells that move the caster or a target, each on a fresh TestWorld level and player
 * instead of a SpellRig, so there is no stone floor unless a test adds one. The static spawn and
 * cast helpers are shared, and other test classes in the package call them to place mobs and to
 * fire a spell at level 1. Positions are checked along Z, the direction the player looks.
 */
package dev.jonas.arcanecodex.spells;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.jonas.arcanecodex.TestWorld;
import dev.jonas.arcanecodex.entity.AfterimageEntity;
import dev.jonas.arcanecodex.registry.ACEffects;
import dev.jonas.arcanecodex.registry.ACEntities;
import dev.jonas.arcanecodex.registry.ACSpells;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import java.util.function.Supplier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import org.junit.jupiter.api.Test;

/** Spells that move the caster or a target: swap, feather_fall, quicken, lightning_blink, afterimage. */
class MovementSpellsTest {
    /** A mob of the type added to the level at the given spot. */
    static LivingEntity spawn(ServerLevel level, EntityType<? extends LivingEntity> type, double x, double y, double z) {
        // create only builds the mob; moveTo places it with zero yaw and pitch before
        // addFreshEntity puts it into the level, so the mob is already in position when it enters.
        LivingEntity mob = type.create(level);
        mob.moveTo(x, y, z, 0, 0);
        level.addFreshEntity(mob);
        return mob;
    }

    /** Uses the spell at level 1 from a scroll (free, no cooldown), as the framework does on a use. */
    static boolean cast(ServerLevel level, Player player, Supplier<AbstractSpell> spell) {
        // The result is the framework's own success flag, so a spell that refuses its cast returns
        // false here, which the tests use to assert refusals.
        return spell.get().attemptInitiateCast(level, 1, player, CastSource.SCROLL, false, "mainhand");
    }

    @Test
    void swapTradesPlacesButRefusesBosses() {
        var level = TestWorld.level();
        var player = TestWorld.player(level, 0.5, 64, 0.5);
        // The prisoner stands 8 blocks straight ahead, along the player's look.
        var target = spawn(level, ACEntities.PRISONER.get(), 0.5, 64, 8.5);
        assertTrue(cast(level, player, ACSpells.SWAP));
        // The two z values trade exactly: the player takes the target's 8.5 and the target gets
        // the player's 0.5.
        assertEquals(8.5, player.getZ(), 1e-6);
        assertEquals(0.5, target.getZ(), 1e-6);

        // The first target is removed so the boss 14 blocks ahead is the only candidate; the false
        // result and the unchanged z show the spell refuses it rather than swapping.
        target.discard();
        spawn(level, ACEntities.TITHE.get(), 0.5, 64, 14.5);
        assertFalse(cast(level, player, ACSpells.SWAP));
        assertEquals(8.5, player.getZ(), 1e-6);
    }

    @Test
    void featherFallGivesSlowFallingAndClearsTheFall() {
        var level = TestWorld.level();
        var player = TestWorld.player(level, 0.5, 64, 0.5);
        // A fall distance of 12 would hurt on landing; reading zero after the cast proves the
        // spell clears it.
        player.fallDistance = 12;
        assertTrue(cast(level, player, ACSpells.FEATHER_FALL));
        assertTrue(player.hasEffect(MobEffects.SLOW_FALLING));
        assertEquals(0, player.fallDistance);
    }

    @Test
    void quickenChargesThenGrantsMomentum() {
        var level = TestWorld.level();
        var player = TestWorld.player(level, 0.5, 64, 0.5);
        assertTrue(cast(level, player, ACSpells.HASTE));
        // Momentum is absent straight after the cast and present after 21 ticks, so quicken
        // charges before it grants anything.
        assertFalse(player.hasEffect(ACEffects.MOMENTUM));
        TestWorld.tick(level, 21);
        assertTrue(player.hasEffect(ACEffects.MOMENTUM));
    }

    @Test
    void lightningBlinkTeleportsAlongTheLookAndBlastsOnArrival() {
        var level = TestWorld.level();
        var player = TestWorld.player(level, 0.5, 64, 0.5);
        // The bystander stands 1.5 blocks to the side of the landing spot about 48 blocks ahead,
        // close enough for the arrival blast.
        var bystander = spawn(level, ACEntities.PRISONER.get(), 2.0, 64, 48.5);
        float health = bystander.getHealth();
        assertTrue(cast(level, player, ACSpells.LIGHTNING_BLINK));
        // A one-block tolerance accepts a landing near 48.5 rather than exactly on it.
        assertEquals(48.5, player.getZ(), 1.0);
        TestWorld.tick(level, 3);
        // No damage after 3 ticks but some by 5, so the blast follows arrival by a short delay.
        assertEquals(health, bystander.getHealth());
        TestWorld.tick(level, 2);
        assertTrue(bystander.getHealth() < health);
    }

    @Test
    void afterimageBlinksLeavingAnImageAndTheRecastReturnsToIt() {
        var level = TestWorld.level();
        var player = TestWorld.player(level, 0.5, 64, 0.5);
        var afterimage = ACSpells.AFTERIMAGE.get(); // a spellbook cast: mana and cooldown, as a player's cast
        // The first cast blinks the player more than 5 blocks forward and leaves an image that the
        // owner lookup finds.
        assertTrue(afterimage.attemptInitiateCast(level, 1, player, CastSource.SPELLBOOK, true, "mainhand"));
        assertTrue(player.getZ() > 5);
        assertNotNull(AfterimageEntity.find(level, player));
        TestWorld.tick(level, 2);
        // A cast inside the open window returns the player exactly to its starting 0.5, and two
        // ticks later the image is gone.
        assertTrue(afterimage.attemptInitiateCast(level, 1, player, CastSource.SPELLBOOK, true, "mainhand"));
        assertEquals(0.5, player.getZ(), 1e-6);
        TestWorld.tick(level, 2);
        assertNull(AfterimageEntity.find(level, player));
    }
}
