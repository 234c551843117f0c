/*
 * Pins down threshold and once-only rules. The Concordance sheds Redactors at each quarter of
 * health lost, at most one shed per tick and none after the third. It is shielded only while
 * library-bound with a live library-bound Redactor close by. The flesh abomination splits once
 * into two unanchored halves. The Tithe refuses hits while rising or unfurling and steps through
 * phases by health. Pages skip Redactor allies yet blind the player with ink. A prisoner follows
 * only a calm leader and pays out once. The lost helper measures one hit at a time with the hurt
 * timer reset.
 */
package dev.jonas.arcanecodex.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.jonas.arcanecodex.TestWorld;
import dev.jonas.arcanecodex.registry.ACEntities;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** Thresholds and once-only rules of the bosses and the abomination, and the pages sparing paper allies. */
class MobRulesTest {
    @Test
    void concordanceShedsOnceAtEachQuarterAtMostOncePerTick() {
        var level = TestWorld.level();
        var boss = ACEntities.CONCORDANCE.get().create(level);
        boss.moveTo(0, 64, 0, 0, 0);
        level.addFreshEntity(boss);
        // The eight-block box around the boss in which shed Redactors are counted.
        AABB around = new AABB(boss.blockPosition()).inflate(8);

        boss.setHealth(140F); // 70%: the first quarter lost
        TestWorld.tick(level, 5);
        // Five ticks pass with health unchanged, so a repeated shed at the same mark would push
        // the count above two.
        assertEquals(2, level.getEntitiesOfClass(RedactorEntity.class, around).size(), "unbound sheds two, once");

        // Dropping to 20% crosses the 50% and 25% marks together. The count must rise by one shed
        // of two per tick: from 2 to 4 after one tick, then to 6, and no further, since only three
        // marks are passed.
        boss.setHealth(40F); // 20%: past the second and third marks at once
        TestWorld.tick(level, 1);
        assertEquals(4, level.getEntitiesOfClass(RedactorEntity.class, around).size(), "one shed per tick");
        TestWorld.tick(level, 5);
        assertEquals(6, level.getEntitiesOfClass(RedactorEntity.class, around).size(), "no shed past the third");
    }

    @Test
    void concordanceIsShieldedOnlyWhileLibraryBoundByALibraryBoundRedactorNearby() {
        var level = TestWorld.level();
        var boss = ACEntities.CONCORDANCE.get().create(level);
        boss.moveTo(0, 64, 0, 0, 0);
        level.addFreshEntity(boss);
        // A plain Redactor four blocks away, never made library-bound, serves as the control for
        // the shield.
        var plain = RedactorEntity.create(level);
        plain.moveTo(4, 64, 0, 0, 0);
        level.addFreshEntity(plain);

        // Each check deals 10 magic damage. More than 5 lost means the hit went through, and less
        // than 2 means it was shielded.
        assertTrue(lost(boss, 10F) > 5F, "an unbound boss is never shielded");
        boss.makeLibraryBound(List.of());
        assertTrue(lost(boss, 10F) > 5F, "a plain Redactor does not shield");

        var far = RedactorEntity.create(level);
        // Made library-bound before it is added, then placed 40 blocks away, which must be out of
        // shielding range.
        far.makeLibraryBound(List.of());
        far.moveTo(40, 64, 0, 0, 0);
        level.addFreshEntity(far);
        assertTrue(lost(boss, 10F) > 5F, "a library-bound Redactor 40 blocks off does not shield");

        // Moving the same Redactor to six blocks, with nothing else changed, must switch the
        // shield on.
        far.moveTo(6, 64, 0, 0, 0);
        assertTrue(lost(boss, 10F) < 2F, "a library-bound Redactor nearby shields");
        // No tick runs between the kill and the next hit, so the shield must end at once.
        far.kill();
        assertTrue(lost(boss, 10F) > 5F, "a dead Redactor no longer shields");
    }

    /**
     * Returns the health one hit removes. invulnerableTime is zeroed first because the checks run
     * back to back without ticks, and the hurt immunity left by the previous hit would otherwise
     * swallow this one.
     */
    private static float lost(ConcordanceEntity boss, float hit) {
        float before = boss.getHealth();
        boss.invulnerableTime = 0;
        boss.hurt(boss.damageSources().magic(), hit);
        return before - boss.getHealth();
    }

    @Test
    void abominationHalvesAreSmallAndDieWithoutSplittingAgain() {
        var level = TestWorld.level();
        var big = ACEntities.FLESH_ABOMINATION.get().create(level);
        big.moveTo(0, 64, 0, 0, 0);
        level.addFreshEntity(big);
        // BlockPos.ZERO.above(64) is the spawn block (0, 64, 0).
        AABB around = new AABB(BlockPos.ZERO.above(64)).inflate(8);

        // This abomination is killed without ever being anchored, so its halves are expected to
        // have no anchor either.
        big.kill();
        TestWorld.tick(level, 10);
        var halves = level.getEntitiesOfClass(FleshAbominationEntity.class, around);
        assertEquals(2, halves.size());
        // A half is recognised by a maximum health of 34 and a null anchor.
        assertTrue(halves.stream().allMatch(h -> h.getMaxHealth() == 34F && h.anchor() == null));

        // After both halves are killed and ten ticks pass, no abomination may remain, so halves
        // never split again.
        halves.forEach(FleshAbominationEntity::kill);
        TestWorld.tick(level, 10);
        assertEquals(List.of(), level.getEntitiesOfClass(FleshAbominationEntity.class, around));
    }

    @Test
    void titheCannotBeStruckWhileRisingOrUnfurlingAndBleedsBelowAFifth() {
        var level = TestWorld.level();
        var tithe = ACEntities.TITHE.get().create(level);
        tithe.moveTo(0, 64, 0, 0, 0);
        tithe.bindToCoven(new BlockPos(0, 64, 0), 0, 0, 1);
        level.addFreshEntity(tithe);
        var magic = level.damageSources().magic();

        // A false result from hurt means the blow was refused. Right after spawning, the Tithe is
        // still rising.
        assertFalse(tithe.hurt(magic, 10F), "struck while rising");
        // Two ticks past the rise time, so the rise has ended.
        TestWorld.tick(level, TitheEntity.EMERGE_TICKS + 2);
        // At 55% health it must settle in phase 1.
        tithe.setHealth(tithe.getMaxHealth() * 0.55F);
        TestWorld.tick(level, 5);
        assertEquals(1, tithe.phase(), "unfurled above half");

        // At 45%, below half, the unfurl starts, and for two ticks into it a hit is again refused.
        // Two ticks after UNFURL_TICKS it must be in phase 2.
        tithe.setHealth(tithe.getMaxHealth() * 0.45F);
        TestWorld.tick(level, 2);
        assertFalse(tithe.hurt(magic, 10F), "struck while unfurling");
        TestWorld.tick(level, TitheEntity.UNFURL_TICKS + 2);
        assertEquals(2, tithe.phase());

        // At 15%, under a fifth, it must move to phase 3.
        tithe.setHealth(tithe.getMaxHealth() * 0.15F);
        TestWorld.tick(level, 2);
        assertEquals(3, tithe.phase());
    }

    @Test
    void pagesPassThroughPaperAlliesAndInkBlindsWhatItHits() {
        var level = TestWorld.level();
        var player = TestWorld.player(level, 0, 64, 8);
        var thrower = RedactorEntity.create(level);
        thrower.moveTo(0, 64, 0, 0, 0);
        level.addFreshEntity(thrower);
        var ally = RedactorEntity.create(level);
        ally.moveTo(0, 64, 4, 0, 0);
        level.addFreshEntity(ally);

        // The ally stands four blocks along +Z, between the thrower and the player at eight, on
        // the line the page is expected to fly.
        var page = new PageProjectile(level, thrower, new Vec3(0, -0.05, 1), 4F, PageProjectile.Kind.INK);
        level.addFreshEntity(page);
        TestWorld.tick(level, 20);

        // The ally still has full health, which shows the page passed through it instead of
        // striking it.
        assertEquals(ally.getMaxHealth(), ally.getHealth(), "the ally was struck");
        assertTrue(player.getHealth() < player.getMaxHealth(), "the page never reached the player");
        // Darkness on the player is the ink page's effect.
        assertTrue(player.hasEffect(MobEffects.DARKNESS));
    }

    @Test
    void prisonerFollowsOnlyACalmLeaderAndWithoutACageIsPaidForOnce() {
        var level = TestWorld.level();
        var player = TestWorld.player(level, 0, 64, 30);
        player.getAbilities().invulnerable = true;
        var prisoner = ACEntities.PRISONER.get().create(level);
        prisoner.moveTo(0, 64, 0, 0, 0);
        level.addFreshEntity(prisoner);
        var escort = ACEntities.ACOLYTE.get().create(level);
        escort.moveTo(8, 64, 0, 0, 0);
        escort.setNoAi(true); // it stands still, and does not stroll out of her reach
        level.addFreshEntity(escort);
        // The leader is set by UUID and stands eight blocks away.
        prisoner.setLeader(escort.getUUID());

        TestWorld.tick(level, 40);
        // Within 40 ticks she must come within four blocks of a leader that has no target.
        assertTrue(prisoner.distanceTo(escort) < 4F, "she did not follow a calm leader");

        // Two ticks with a target mark the leader as having fought. Its target is then cleared and
        // it is moved ten blocks, to test that she stays where she is.
        escort.setTarget(player);
        TestWorld.tick(level, 2);
        escort.setTarget(null);
        escort.moveTo(escort.getX() + 10, 64, 0, 0, 0);
        var at = prisoner.position();
        TestWorld.tick(level, 40);
        // Moving less than half a block in 40 ticks counts as not following.
        assertTrue(prisoner.position().distanceTo(at) < 0.5, "she went on following a leader who fought");

        // Two right-clicks in a row must pay only once: a single orb and a single emerald drop
        // within eight blocks.
        prisoner.interact(player, InteractionHand.MAIN_HAND);
        prisoner.interact(player, InteractionHand.MAIN_HAND);
        AABB around = prisoner.getBoundingBox().inflate(8);
        assertEquals(1, level.getEntitiesOfClass(ExperienceOrb.class, around).size());
        var drops = level.getEntitiesOfClass(ItemEntity.class, around, i -> i.getItem().is(Items.EMERALD));
        assertEquals(1, drops.size(), "emeralds paid " + drops.size() + " times");
    }
}
