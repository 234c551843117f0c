/*
 * Exercises single cultists and small squads around one shared altar. The cases cover a
 * bloodbinder that binds a nearby acolyte and takes part of its damage, a high priest spreading
 * its focus with a volley and a rite, a low-health zealot becoming a martyr, a wounded priest
 * calling an alerted coven, and a prisoner freed by right-click. Each test builds a fresh level,
 * spawns cultists through the anchored helper, advances ticks, then reads entity or ledger state.
 */
package dev.jonas.arcanecodex.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.jonas.arcanecodex.TestWorld;
import dev.jonas.arcanecodex.coven.CovenLedger;
import dev.jonas.arcanecodex.registry.ACEntities;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

/** The cultists with their coven rules (CovenEvents, CovenSquad). */
class CultistTest {
    static final BlockPos ALTAR = new BlockPos(0, 64, 0);

    /**
     * Every cultist made here is anchored to ALTAR, so all cultists in one test share a single
     * squad and coven position.
     */
    static <T extends CultistEntity> T cultist(ServerLevel level, EntityType<T> type, double x, double z) {
        T body = type.create(level);
        body.moveTo(x, 64, z, 0, 0);
        body.setAnchor(ALTAR);
        level.addFreshEntity(body);
        return body;
    }

    @Test
    void bloodbinderTakesAShareOfHerWardsWounds() {
        var level = TestWorld.level();
        var player = TestWorld.player(level, 0, 64, 30);
        var binder = cultist(level, ACEntities.BLOODBINDER.get(), 0, 0);
        var ward = cultist(level, ACEntities.ACOLYTE.get(), 2, 0);
        // Twenty ticks let the binder claim the acolyte two blocks away. The binding is checked by
        // the binder's UUID.
        TestWorld.tick(level, 20);
        assertEquals(binder.getUUID(), ward.boundBy());

        float binderBefore = binder.getHealth(), wardBefore = ward.getHealth();
        // After a 10-point hit, the ward must lose less than half of it and the binder must lose
        // something. One BloodFlowEntity must also appear near the altar.
        ward.hurt(level.damageSources().playerAttack(player), 10F);

        assertTrue(binder.getHealth() < binderBefore, "binder took no share");
        assertTrue(wardBefore - ward.getHealth() < 5F, "ward took " + (wardBefore - ward.getHealth()));
        assertEquals(1, level.getEntitiesOfClass(BloodFlowEntity.class, new AABB(ALTAR).inflate(16)).size(),
                "the carried wound was not shown");
    }

    @Test
    void highPriestsSquadSharesItsFocusCallsAVolleyAndGrantsTheRite() {
        var level = TestWorld.level();
        var player = TestWorld.player(level, 0, 64, 10);
        var priest = cultist(level, ACEntities.HIGH_PRIEST.get(), 0, 0);
        var mage = cultist(level, ACEntities.BLOOD_MAGE.get(), 3, 0);
        var acolyte = cultist(level, ACEntities.ACOLYTE.get(), -3, 0);
        player.getAbilities().invulnerable = true; // not a target of their own: only the priest's focus
        // The player cannot be hurt, so the acolyte's target can only come from the priest's focus
        // through the squad.
        priest.setTarget(player);

        TestWorld.tick(level, 90);

        assertEquals(player, acolyte.getTarget());
        // Glowing on the player stands for a volley called on the focus, and Strength on the mage
        // stands for the rite.
        assertTrue(player.hasEffect(MobEffects.GLOWING), "no volley was called on the focus");
        assertTrue(mage.hasEffect(MobEffects.DAMAGE_BOOST), "no rite");
    }

    @Test
    void woundedZealotBurstsIntoAFountainThatHurtsThePlayer() {
        var level = TestWorld.level();
        var player = TestWorld.player(level, 1.5, 64, 0);
        var zealot = cultist(level, ACEntities.ZEALOT.get(), 0, 0);
        zealot.setTarget(player);
        // Left at two health, the zealot must within 80 ticks become a martyr, hurt the player 1.5
        // blocks away and be removed.
        zealot.setHealth(2F);

        TestWorld.tick(level, 80);

        assertTrue(player.getHealth() < player.getMaxHealth(), "player was not hurt");
        assertTrue(zealot.isMartyr());
        assertTrue(zealot.isRemoved());
    }

    @Test
    void highPriestBelowHalfHealthCallsAnAlertedCoven() {
        var level = TestWorld.level();
        var player = TestWorld.player(level, 0, 64, 30);
        var priest = cultist(level, ACEntities.HIGH_PRIEST.get(), 0, 0);
        // The coven is put in the ALERTED state before the hit, since that is the state this call
        // is tested in.
        var coven = CovenLedger.of(level).open(ALTAR, List.of(), 10);
        coven.setState(CovenLedger.State.ALERTED);

        // The 80-point hit is expected to drop the priest below half health. Two ticks later the
        // coven must report a queued call request.
        priest.hurt(level.damageSources().playerAttack(player), 80F);
        TestWorld.tick(level, 2);

        assertTrue(coven.consumeCallRequest());
    }

    @Test
    void rightClickFreesAPrisonerFromHerCoven() {
        var level = TestWorld.level();
        var player = TestWorld.player(level, 2, 64, 0);
        var prisoner = cultist(level, ACEntities.PRISONER.get(), 0, 0);
        var coven = CovenLedger.of(level).open(ALTAR, List.of(), 10);
        // The prisoner is recorded in the coven by UUID, and the right-click must undo that link.
        coven.keepPrisoner(prisoner.getUUID());

        prisoner.interact(player, InteractionHand.MAIN_HAND);
        // Within 101 ticks after the right-click, the prisoner must be gone, the coven's prisoner
        // list empty, and experience dropped within twenty blocks.
        TestWorld.tick(level, 101);

        assertEquals(List.of(), coven.prisoners());
        assertTrue(prisoner.isRemoved());
        assertFalse(level.getEntitiesOfClass(net.minecraft.world.entity.ExperienceOrb.class,
                prisoner.getBoundingBox().inflate(20)).isEmpty());
    }
}
