/*
 * Checks the Concordance boss in a test world. Once it is made library-bound and hit hard, it must
 * shed three Redactors that are library-bound too. While they stay near it, a later heavy hit from
 * the player must take off only a small share of its health.
 */
package dev.jonas.arcanecodex.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.jonas.arcanecodex.TestWorld;
import dev.jonas.arcanecodex.registry.ACEntities;
import java.util.List;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

/** The Concordance boss: sheds Redactors, and library-bound ones shield it. */
class ConcordanceTest {
    @Test
    void libraryBoundConcordanceShedsRedactorsThatShieldIt() {
        var level = TestWorld.level();
        var player = TestWorld.player(level, 0, 64, 30);
        var boss = ACEntities.CONCORDANCE.get().create(level);
        boss.moveTo(0, 64, 0, 0, 0);
        boss.makeLibraryBound(List.of());
        level.addFreshEntity(boss);
        assertEquals(1, player.bossBars.size(), "the player sees the Concordance's bar");

        // A single 200-point hit. After one tick, exactly three Redactors must stand within six
        // blocks of the boss.
        boss.hurt(level.damageSources().playerAttack(player), 200F);
        TestWorld.tick(level, 1);
        var torn = level.getEntitiesOfClass(RedactorEntity.class, new AABB(boss.blockPosition()).inflate(6));
        assertEquals(3, torn.size());
        assertTrue(torn.stream().allMatch(RedactorEntity::isLibraryBound));

        float before = boss.getHealth();
        // Twenty ticks pass between the two hits so that the hurt-immunity timer started by the
        // first hit has run out before the second lands.
        TestWorld.tick(level, 20);
        boss.hurt(level.damageSources().playerAttack(player), 100F);
        // If less than 15 of the 100 damage lands, the Redactors' shield counts as working.
        assertTrue(before - boss.getHealth() < 15F, "shielded hit took " + (before - boss.getHealth()));
    }
}
