/*
 * Spawns coven beasts by registry id and checks three behaviours. A hound, wraith or sentinel six
 * blocks from a player must injure that player within 200 ticks. A wraith or sentinel killed by a
 * player must leave exactly one experience orb of its set value. A flesh abomination anchored to
 * an altar with an open coven must split on death into two small halves that keep the anchor and
 * target the player who struck it.
 */
package dev.jonas.arcanecodex.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.jonas.arcanecodex.ArcaneCodex;
import dev.jonas.arcanecodex.TestWorld;
import dev.jonas.arcanecodex.coven.CovenLedger;
import dev.jonas.arcanecodex.registry.ACEntities;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.ValueSource;

/** Coven beasts: hound, abomination, wraith and sentinel. */
class CovenBeastTest {
    @ParameterizedTest
    @ValueSource(strings = {"blood_hound", "blood_wraith", "bone_sentinel"})
    void beastHuntsDownANearbyPlayer(String id) {
        var level = TestWorld.level();
        var player = TestWorld.player(level, 0, 64, 6);
        // The id is resolved through the entity-type registry and the result is cast to Mob, so
        // each listed id must name a registered mob type.
        var beast = (Mob) BuiltInRegistries.ENTITY_TYPE.get(ArcaneCodex.id(id)).create(level);
        beast.moveTo(0, 64, 0, 0, 0);
        level.addFreshEntity(beast);

        // 200 ticks give the beast time to close the six blocks to the player and strike.
        TestWorld.tick(level, 200);

        assertTrue(player.getHealth() < player.getMaxHealth(), id + " never hurt the player");
    }

    @ParameterizedTest
    @CsvSource({"blood_wraith, 20", "bone_sentinel, 18"})
    void beastKilledByAPlayerDropsItsExperienceOnce(String id, int reward) {
        var level = TestWorld.level();
        // Behind the sentinel's shield, which faces +Z.
        var player = TestWorld.player(level, 0, 64, -6);
        var beast = (Mob) BuiltInRegistries.ENTITY_TYPE.get(ArcaneCodex.id(id)).create(level);
        beast.moveTo(0, 64, 0, 0, 0);
        level.addFreshEntity(beast);

        // The wraith takes a blow only while it drains, so the player strikes each tick until one lands.
        for (int i = 0; i < 200 && !beast.hurt(level.damageSources().playerAttack(player), 10_000F); i++) {
            // The world advances a tick only when a blow misses. A true result from hurt ends the
            // loop. After 200 misses the loop stops anyway and the assertions below fail.
            TestWorld.tick(level, 1);
        }
        // Forty more ticks let the death play out, so the body is removed and its orb spawned.
        TestWorld.tick(level, 40);

        assertTrue(beast.isRemoved());
        var orbs = level.getEntitiesOfClass(ExperienceOrb.class, beast.getBoundingBox().inflate(16));
        // Comparing against a one-element list checks two things at once: one orb dropped, and it
        // holds the whole reward. A double drop or a split orb fails.
        assertEquals(List.of(reward), orbs.stream().map(ExperienceOrb::getValue).toList());
    }

    @Test
    void anchoredAbominationSplitsIntoTwoHalvesThatJoinTheLevel() {
        var level = TestWorld.level();
        var player = TestWorld.player(level, 0, 64, 6);
        BlockPos altar = new BlockPos(0, 64, 0);
        var big = ACEntities.FLESH_ABOMINATION.get().create(level);
        big.moveTo(0, 64, 0, 0, 0);
        big.setAnchor(altar);
        assertTrue(level.addFreshEntity(big));
        // The coven is opened at the same altar position the abomination is anchored to.
        CovenLedger.of(level).open(altar, List.of(), 10);

        big.hurt(level.damageSources().playerAttack(player), 10_000F);
        TestWorld.tick(level, 10);

        var halves = level.getEntitiesOfClass(FleshAbominationEntity.class, new AABB(altar).inflate(8));
        assertEquals(2, halves.size());
        // Each half must be small, keep the parent's altar as its anchor, and already target the
        // player who struck the parent.
        assertTrue(halves.stream().allMatch(h -> h.isSmall() && altar.equals(h.anchor()) && h.getTarget() == player));
    }
}
