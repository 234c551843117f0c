/*
 * Builds coven squads of cultists anchored to block positions and checks how a shared focus
 * spreads. Only cultists with the same anchor take the focus, and a prisoner never does. A high
 * priest's target wins over the one most members chase. Without a priest, neither a glowing volley
 * nor a strength rite happens. Players are made invulnerable, and every target is set explicitly
 * by the tests.
 */
package dev.jonas.arcanecodex.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import dev.jonas.arcanecodex.TestWorld;
import dev.jonas.arcanecodex.registry.ACEntities;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import org.junit.jupiter.api.Test;

/** Who joins a coven squad, whose target becomes its focus, and what a squad without a priest lacks. */
class CovenSquadRulesTest {
    /**
     * The anchor shared by the squad. A cultist anchored elsewhere stands outside it.
     */
    static final BlockPos ALTAR = new BlockPos(0, 64, 0);

    /**
     * Creates the cultist, places it at height 64, anchors it and adds it to the level, in that
     * order, so the anchor is already set when the entity enters the level.
     */
    static <T extends CultistEntity> T cultist(ServerLevel level, EntityType<T> type, BlockPos anchor, double x, double z) {
        T body = type.create(level);
        body.moveTo(x, 64, z, 0, 0);
        body.setAnchor(anchor);
        level.addFreshEntity(body);
        return body;
    }

    @Test
    void onlyFreeMembersOfTheSameAnchorTakeTheVotedFocusAndACasterLeadsNoRiteNorVolley() {
        var level = TestWorld.level();
        var player = TestWorld.player(level, 0, 64, 10);
        player.getAbilities().invulnerable = true; // not a target of their own: only the squad's focus
        var spotter = cultist(level, ACEntities.ACOLYTE.get(), ALTAR, 2, 0);
        var mate = cultist(level, ACEntities.ACOLYTE.get(), ALTAR, -2, 0);
        var mage = cultist(level, ACEntities.BLOOD_MAGE.get(), ALTAR, 0, -3);
        // It stands only four blocks from the others but is anchored 100 blocks away, so the
        // anchor alone separates it from the squad.
        var stranger = cultist(level, ACEntities.ACOLYTE.get(), new BlockPos(0, 64, 100), 4, 0);
        var prisoner = cultist(level, ACEntities.PRISONER.get(), ALTAR, -4, 0);
        // Only the spotter gets a target. Every other member must receive it through the squad.
        spotter.setTarget(player);

        // The same 90 ticks are enough for a volley and a rite in the priest test of CultistTest,
        // so their absence here carries weight.
        TestWorld.tick(level, 90);

        assertEquals(player, mate.getTarget());
        assertEquals(player, mage.getTarget());
        assertNull(stranger.getTarget(), "another anchor's cultist joined the squad");
        assertNull(prisoner.getTarget(), "a prisoner joined the squad");
        // A volley would mark the focus with Glowing. Here the mage is the only caster, so none is
        // expected.
        assertFalse(player.hasEffect(MobEffects.GLOWING), "a volley with a single caster");
        assertFalse(mage.hasEffect(MobEffects.DAMAGE_BOOST), "a rite without a High Priest");
    }

    @Test
    void thePriestsTargetOutweighsTheMajorityAndMembersKeepTheirOwn() {
        var level = TestWorld.level();
        var chosen = TestWorld.player(level, 0, 64, 10);
        var crowd = TestWorld.player(level, 0, 64, -10);
        chosen.getAbilities().invulnerable = true;
        crowd.getAbilities().invulnerable = true;
        var priest = cultist(level, ACEntities.HIGH_PRIEST.get(), ALTAR, 0, 0);
        var a = cultist(level, ACEntities.ACOLYTE.get(), ALTAR, 3, 0);
        var b = cultist(level, ACEntities.ACOLYTE.get(), ALTAR, -3, 0);
        var idle = cultist(level, ACEntities.ACOLYTE.get(), ALTAR, 0, 3);
        // The priest's choice is the minority: one vote against the two acolytes that chase crowd.
        priest.setTarget(chosen);
        a.setTarget(crowd);
        b.setTarget(crowd);

        TestWorld.tick(level, 30);

        // The idle acolyte has no target of its own and takes the priest's choice rather than the
        // two-vote majority.
        assertEquals(chosen, idle.getTarget());
        // Members that already have a target keep it and are not redirected to the priest's focus.
        assertEquals(crowd, a.getTarget());
        assertEquals(crowd, b.getTarget());
    }
}
