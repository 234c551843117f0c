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
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** Coven beasts: hound, abomination, wraith and sentinel. */
class CovenBeastTest {
    @ParameterizedTest
    @ValueSource(strings = {"blood_hound", "blood_wraith", "bone_sentinel"})
    void beastHuntsDownANearbyPlayer(String id) {
        var level = TestWorld.level();
        var player = TestWorld.player(level, 0, 64, 6);
        var beast = (Mob) BuiltInRegistries.ENTITY_TYPE.get(ArcaneCodex.id(id)).create(level);
        beast.moveTo(0, 64, 0, 0, 0);
        level.addFreshEntity(beast);

        TestWorld.tick(level, 200);

        assertTrue(player.getHealth() < player.getMaxHealth(), id + " never hurt the player");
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
        CovenLedger.of(level).open(altar, List.of(), 10);

        big.hurt(level.damageSources().playerAttack(player), 10_000F);
        TestWorld.tick(level, 10);

        var halves = level.getEntitiesOfClass(FleshAbominationEntity.class, new AABB(altar).inflate(8));
        assertEquals(2, halves.size());
        assertTrue(halves.stream().allMatch(h -> h.isSmall() && altar.equals(h.anchor()) && h.getTarget() == player));
    }
}
