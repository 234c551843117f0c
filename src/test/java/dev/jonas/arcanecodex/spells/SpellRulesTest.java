/*
 * Covers the edges the spells rest on: reach and line-of-sight limits, recast windows that lapse,
 * blink placement against walls, refusals that must cost nothing, caps on health, mana and damage,
 * and a discharge that breaks a running cast. Tests that need terrain build it with the stone
 * helper on a fresh level, and the damage checks use a SpellRig. Several tests step over fixed
 * windows such as 200-tick recasts and cooldowns, so these timings are part of what is checked.
 */
package dev.jonas.arcanecodex.spells;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.jonas.arcanecodex.TestWorld;
import dev.jonas.arcanecodex.dominion.DominionState;
import dev.jonas.arcanecodex.dominion.DominionTier;
import dev.jonas.arcanecodex.entity.AfterimageEntity;
import dev.jonas.arcanecodex.registry.ACEffects;
import dev.jonas.arcanecodex.registry.ACEntities;
import dev.jonas.arcanecodex.registry.ACSpells;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** The refusals, limits and edge branches the spells rest on. */
class SpellRulesTest {
    /**
     * Fills the inclusive box from (x0, y0, z0) to (x1, y1, z1) with stone, so a range such as
     * 5..5 gives a wall one block thick.
     */
    private static void stone(ServerLevel level, int x0, int x1, int y0, int y1, int z0, int z1) {
        for (int x = x0; x <= x1; x++)
            for (int y = y0; y <= y1; y++)
                for (int z = z0; z <= z1; z++) level.setBlockAndUpdate(new BlockPos(x, y, z), Blocks.STONE.defaultBlockState());
    }

    @Test
    void swapRefusesTargetsPastItsReachOrBehindAWall() {
        var level = TestWorld.level();
        var player = TestWorld.player(level, 0.5, 64, 0.5);
        var target = MovementSpellsTest.spawn(level, ACEntities.PRISONER.get(), 0.5, 64, 23.5);
        // The target stands 23 blocks away, one past the reach, so the cast fails on distance
        // alone.
        assertFalse(MovementSpellsTest.cast(level, player, ACSpells.SWAP), "22 blocks is the reach");
        target.moveTo(0.5, 64, 22.5, 0, 0);
        // Moving the target to 22.5 brings it to 22 blocks, within reach, so the refusal after the
        // wall goes up is caused only by the wall at z 5.
        stone(level, -2, 2, 64, 66, 5, 5);
        assertFalse(MovementSpellsTest.cast(level, player, ACSpells.SWAP), "a wall hides the target");
        // Clearing the single block at y 65, where the caster's eyes are, opens a line to the
        // target and the swap then succeeds.
        level.setBlockAndUpdate(new BlockPos(0, 65, 5), Blocks.AIR.defaultBlockState());
        assertTrue(MovementSpellsTest.cast(level, player, ACSpells.SWAP));
        assertEquals(22.5, player.getZ(), 1e-6);
    }

    @Test
    void afterimageWindowTimesOutAndAReturnWithoutTheImageStaysPut() {
        var level = TestWorld.level();
        var player = TestWorld.player(level, 0.5, 64, 0.5);
        var afterimage = ACSpells.AFTERIMAGE.get();
        // The recasts object is read once and kept, and the later checks read the window state
        // through it.
        var recasts = MagicData.getPlayerMagicData(player).getPlayerRecasts();

        assertTrue(afterimage.attemptInitiateCast(level, 1, player, CastSource.SPELLBOOK, false, "mainhand"));
        // 200 ticks without a recast let the window expire, and the image is cleared with it.
        TestWorld.tick(level, 200);
        assertFalse(recasts.hasRecastForSpell(afterimage), "the window closes after 200 ticks");
        assertNull(AfterimageEntity.find(level, player), "an image not returned to is cleared");
        // A cast straight after the window closed would meet the cooldown, so another 200 ticks
        // pass first.
        TestWorld.tick(level, 200); // the cooldown, started as the window closed, runs out
        double z = player.getZ();
        assertTrue(afterimage.attemptInitiateCast(level, 1, player, CastSource.SPELLBOOK, false, "mainhand"));
        assertTrue(player.getZ() > z + 5, "with the window closed the next cast blinks again");

        // Removing the image by hand leaves an open window with nothing to return to; the recast
        // then reports success, keeps the player in place and uses up the window.
        AfterimageEntity.find(level, player).discard(); // the image is gone
        z = player.getZ();
        assertTrue(afterimage.attemptInitiateCast(level, 1, player, CastSource.SPELLBOOK, false, "mainhand"));
        assertEquals(z, player.getZ(), 1e-6, "nothing to return to");
        assertFalse(recasts.hasRecastForSpell(afterimage));
        TestWorld.tick(level, 200); // the cooldown, started as the return used the recast, runs out

        // The wall fills the block layer just ahead of the player's z from y 60 to 70 across x
        // −2..2, leaving the blink no room to move.
        stone(level, -2, 2, 60, 70, (int) z + 1, (int) z + 1); // a wall right ahead: the blink fails
        // The cast still reports success, but the player does not move, no image is made and no
        // window opens.
        assertTrue(afterimage.attemptInitiateCast(level, 1, player, CastSource.SPELLBOOK, false, "mainhand"));
        assertEquals(z, player.getZ(), 1e-6);
        assertNull(AfterimageEntity.find(level, player), "a failed blink leaves no image");
        assertFalse(recasts.hasRecastForSpell(afterimage), "and opens no window");
    }

    @Test
    void lightningBlinkLandsShortOfAWallAndClimbsWhenNothingBelowFits() {
        var level = TestWorld.level();
        var player = TestWorld.player(level, 0.5, 64, 0.5);
        // A wall at z 10 crosses the blink's path; the player lands at 9.5, the centre of the last
        // free block before it.
        stone(level, -2, 2, 50, 70, 10, 10);
        assertTrue(MovementSpellsTest.cast(level, player, ACSpells.LIGHTNING_BLINK));
        assertEquals(9.5, player.getZ(), 1e-6, "stands back from the wall face");

        var level2 = TestWorld.level();
        var player2 = TestWorld.player(level2, 0.5, 64, 0.5);
        stone(level2, -2, 2, 50, 70, 10, 10);
        // In the second level the column at x 0, z 9 is stone from 57 to 64 and at 66, leaving
        // only y 65 free, a single block that is too short for a standing player, with nothing
        // open within 8 blocks below.
        stone(level2, 0, 0, 57, 64, 9, 9); // no room at the spot before the wall or 8 blocks below it
        stone(level2, 0, 0, 66, 66, 9, 9);
        assertTrue(MovementSpellsTest.cast(level2, player2, ACSpells.LIGHTNING_BLINK));
        assertEquals(9.5, player2.getZ(), 1e-6);
        // With no room below, the blink climbs and stands on the stone at 66, at y 67.
        assertEquals(67, player2.getY(), 1e-6, "searches up when nothing below fits");
    }

    @Test
    void lightningBridgeRefusesWithoutOpenSkyOrWhileAlreadyFlying() {
        TestWorld.start();
        // The Nether level has no open sky above the caster, the case in which the bridge refuses.
        var nether = new ServerLevel(new MinecraftServer(), Level.NETHER, 42L);
        var inNether = TestWorld.player(nether, 0.5, 64, 0.5);
        // The Dominion state runs 100 ticks past the current game time, and 500 mana is set so the
        // test can show that the refused cast leaves it whole.
        DominionState.set(inNether, new DominionState("lightning", DominionTier.DOMINION, nether.getGameTime() + 100));
        MagicData.getPlayerMagicData(inNether).setMana(500);
        assertFalse(MovementSpellsTest.cast(nether, inNether, ACSpells.LIGHTNING_BRIDGE));
        assertEquals(500, MagicData.getPlayerMagicData(inNether).getMana(), 1e-3, "a Dominion charges no cast the spell refuses");

        var level = TestWorld.level();
        var player = TestWorld.player(level, 0.5, 64, 0.5);
        assertTrue(MovementSpellsTest.cast(level, player, ACSpells.LIGHTNING_BRIDGE));
        // 41 ticks cover the bridge's charge so the caster is flying, and a second cast during the
        // flight is refused.
        TestWorld.tick(level, 41);
        assertTrue(StormFlight.isFlying(player));
        assertFalse(MovementSpellsTest.cast(level, player, ACSpells.LIGHTNING_BRIDGE));
        // The flight is ended through StormFlight.choose so the caster is not left flying.
        StormFlight.choose(player, 0, 0, true);
    }

    @Test
    void manaSiphonLeavesOneHealthPaysManaInProportionAndStopsAtMaxMana() {
        var level = TestWorld.level();
        var player = TestWorld.player(level, 0.5, 64, 0.5);
        var magic = MagicData.getPlayerMagicData(player);
        magic.setMana(0);
        player.setHealth(4);
        assertTrue(MovementSpellsTest.cast(level, player, ACSpells.MANA_SIPHON));
        // 31 ticks let the siphon's charge finish before health and mana are read.
        TestWorld.tick(level, 31);
        // wants 4.5 health, can pay 3: two thirds of 20 + 6 power x 3 = 38
        assertEquals(1, player.getHealth(), 1e-4);
        assertEquals(38 * 3 / 4.5f, magic.getMana(), 1e-3);

        float mana = magic.getMana();
        assertTrue(MovementSpellsTest.cast(level, player, ACSpells.MANA_SIPHON));
        TestWorld.tick(level, 31);
        assertEquals(1, player.getHealth(), 1e-4, "at 1 health nothing is taken");
        assertEquals(mana, magic.getMana(), 1e-4);

        player.setHealth(20);
        float max = (float) player.getAttributeValue(AttributeRegistry.MAX_MANA);
        // Starting 5 short of max mana, a full siphon would overshoot, and the result is held at
        // the max.
        magic.setMana(max - 5);
        assertTrue(MovementSpellsTest.cast(level, player, ACSpells.MANA_SIPHON));
        TestWorld.tick(level, 31);
        assertEquals(max, magic.getMana(), 1e-4);
    }

    @Test
    void bloodLightningLeechIsCappedAndSparesNothingFromTheDyingOrTheUndead() {
        var level = TestWorld.level();
        var player = TestWorld.player(level, 0.5, 64, 0.5);
        player.getAttribute(AttributeRegistry.SPELL_POWER).setBaseValue(4); // power 20: 21 damage
        player.setHealth(5);
        var target = MovementSpellsTest.spawn(level, ACEntities.PRISONER.get(), 0.5, 64, 6.5);
        target.getAttribute(Attributes.MAX_HEALTH).setBaseValue(100);
        target.setHealth(100);
        assertTrue(MovementSpellsTest.cast(level, player, ACSpells.BLOOD_LIGHTNING));
        // 35% of 21 is 7.35, held to 6, so 5 health rises to 11.
        assertEquals(11, player.getHealth(), 1e-3, "35% of 21 is held to 6");

        // Eleven ticks take the target past the half of vanilla hurt immunity in which new hits
        // are cut down, so the second bolt lands in full.
        TestWorld.tick(level, 11); // past the target's hurt immunity
        player.setHealth(5);
        target.setHealth(2);
        assertTrue(MovementSpellsTest.cast(level, player, ACSpells.BLOOD_LIGHTNING));
        // The target has only 2 health, so 35% of that, 0.7, comes back: 5 becomes 5.7.
        assertEquals(5.7f, player.getHealth(), 1e-3, "a dying target gives back only what it had");

        target.discard();
        // The thrall is the undead case: it takes damage while the caster gains nothing.
        var thrall = MovementSpellsTest.spawn(level, ACEntities.THRALL.get(), 0.5, 64, 6.5);
        thrall.getAttribute(Attributes.MAX_HEALTH).setBaseValue(100);
        thrall.setHealth(100);
        player.setHealth(5);
        assertTrue(MovementSpellsTest.cast(level, player, ACSpells.BLOOD_LIGHTNING));
        assertTrue(thrall.getHealth() < 100);
        assertEquals(5, player.getHealth(), 1e-3, "undead blood gives nothing");
    }

    @Test
    void overloadDamageIsHeldAtItsCap() {
        SpellRig rig = new SpellRig();
        var target = rig.dummy(0.5, 10.5);
        target.getAttribute(Attributes.MAX_HEALTH).setBaseValue(100);
        target.setHealth(100);
        // With 2000 mana the cost of 5 leaves 1995; the 0.06 per mana is 0.04 + 5 power × 0.004,
        // and the 3 is 2 + 5 × 0.2.
        rig.magic().setMana(2000);
        assertTrue(rig.cast(ACSpells.OVERLOAD.get(), 1));
        // Twenty ticks cover the charge, and the capped 36 damage takes 100 health down to 64.
        rig.tick(20);
        // 3 + 1995 x 0.06 is far past the cap of 24 + 5 power x 2.4 = 36
        assertEquals(64, target.getHealth(), 0.01F);
    }

    @Test
    void levinBeamDischargeUndoesTheTargetsCast() {
        SpellRig rig = new SpellRig();
        var target = rig.dummy(0.5, 8.5);
        target.addEffect(new MobEffectInstance(ACEffects.OVERCHARGED, 200, 2)); // one strike from discharge
        // The target starts its own quicken cast from a scroll; quicken is the spell that grants
        // momentum once its charge ends.
        assertTrue(ACSpells.HASTE.get().attemptInitiateCast(rig.level, 1, target, CastSource.SCROLL, false, "mainhand"));
        assertTrue(rig.cast(ACSpells.LEVIN_BEAM.get(), 1));
        rig.tick(5);
        assertTrue(target.hasEffect(ACEffects.PARALYSED));
        // 20 more ticks, enough for quicken's charge, still bring no momentum, so the interrupted
        // cast never completes.
        assertFalse(MagicData.getPlayerMagicData(target).isCasting(), "a paralysed caster's cast is undone");
        rig.tick(20);
        assertFalse(target.hasEffect(ACEffects.MOMENTUM));
    }

    @Test
    void wardRecastTopsUpAbsorptionWithoutStacking() {
        var level = TestWorld.level();
        var player = TestWorld.player(level, 0.5, 64, 0.5);
        assertTrue(MovementSpellsTest.cast(level, player, ACSpells.WARD));
        TestWorld.tick(level, 31);
        // 4 + 6 × 0.8 gives 8.8 absorption after the ward's charge.
        assertEquals(4 + 6 * 0.8f, player.getAbsorptionAmount(), 1e-3);
        player.setAbsorptionAmount(20);
        // Recasting over a pool of 20, larger than 8.8, keeps the 20 while the warded effect is
        // still applied.
        assertTrue(MovementSpellsTest.cast(level, player, ACSpells.WARD));
        TestWorld.tick(level, 31);
        assertEquals(20, player.getAbsorptionAmount(), 1e-3, "a larger pool is kept, not added to");
        assertNotNull(player.getEffect(ACEffects.WARDED));
    }
}
