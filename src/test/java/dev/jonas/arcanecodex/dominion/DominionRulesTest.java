/*
 * Tests the Dominion state stored on a player. It must end at the right tick and give back its
 * spell power bonus, end when its school is unknown, and round-trip through its save and network
 * codecs. A second test checks that projectiles added in a short window after a cast are marked
 * with that cast's school, and that an active fire Dominion removes the fire-marked ones.
 */
package dev.jonas.arcanecodex.dominion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.jonas.arcanecodex.TestWorld;
import dev.jonas.arcanecodex.registry.ACAttachments;
import dev.jonas.arcanecodex.registry.ACSpells;
import io.netty.buffer.Unpooled;
import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.entity.spells.fire_arrow.FireArrowProjectile;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/** The Dominion's stored state (expiry, save and sync codecs) and the cast tracker's marking window. */
class DominionRulesTest {
    @Test
    void aDominionEndsOnItsExpiryTickAndItsStateSurvivesSaveAndSync() {
        var level = TestWorld.level();
        var holder = TestWorld.player(level, 0.5, 64, 0.5);
        long now = level.getGameTime();
        // With expiry set to now + 2, two ticks bring the game time level with the expiry. At that
        // point of() already reports no state, while the ender spell power bonus of 1.25 is still
        // applied.
        DominionState.set(holder, new DominionState("ender", DominionTier.EMPEROR, now + 2));
        TestWorld.tick(level, 2);
        assertEquals(1.25, holder.getAttributeValue(AttributeRegistry.ENDER_SPELL_POWER), 1e-6);
        assertNull(DominionState.of(holder), "a state ends on the tick equal to its expiry");
        // One more tick resets the stored attachment to none and drops spell power back to 1.0.
        TestWorld.tick(level, 1);
        assertEquals(DominionState.none(), holder.getData(ACAttachments.DOMINION.get()));
        assertEquals(1.0, holder.getAttributeValue(AttributeRegistry.ENDER_SPELL_POWER), 1e-6);

        // A school name the mod does not recognise is dropped on the next tick, even with 100
        // ticks left.
        DominionState.set(holder, new DominionState("clockwork", DominionTier.DOMINION, now + 100));
        TestWorld.tick(level, 1);
        assertEquals(DominionState.none(), holder.getData(ACAttachments.DOMINION.get()), "an unknown school ends it");

        var type = ACAttachments.DOMINION.get();
        var state = new DominionState("fire", DominionTier.EMPEROR, 123_456L);
        // The serializer encodes to a map of strings to values. Copying it into a HashMap lets the
        // test change the tier entry.
        @SuppressWarnings("unchecked")
        Map<String, Object> saved = new HashMap<>((Map<String, Object>) type.serializer().encode(state));
        assertEquals(state, type.serializer().decode(saved));
        // An unknown tier name decodes as DOMINION instead of failing, and the school and expiry
        // are kept.
        saved.put("tier", "KING");
        assertEquals(new DominionState("fire", DominionTier.DOMINION, 123_456L), type.serializer().decode(saved));
        // The sync codec writes to and reads from a plain Netty buffer, so decode must read back
        // exactly what encode wrote.
        var buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        type.syncCodec().encode(buf, state);
        assertEquals(state, type.syncCodec().decode(buf));
    }

    @Test
    void projectilesJoiningWithinFourTicksOfACastCarryItsSchoolIntoTheSweep() {
        var level = TestWorld.level();
        var caster = TestWorld.player(level, 10.5, 64, 0.5);
        // The fire disc cast opens the marking window. first is added on the cast tick, last four
        // ticks later, and late five ticks later, outside the window.
        assertTrue(ACSpells.FIRE_DISC.get().attemptInitiateCast(level, 1, caster, CastSource.SCROLL, false, "mainhand"));
        var first = shot(level, caster);
        TestWorld.tick(level, 4);
        var last = shot(level, caster);
        TestWorld.tick(level, 1);
        var late = shot(level, caster);
        // The ice shards cast replaces the latest school, so the shot after it is marked with ice
        // and not fire.
        assertTrue(ACSpells.ICE_SHARDS.get().attemptInitiateCast(level, 1, caster, CastSource.SCROLL, false, "mainhand"));
        var ice = shot(level, caster);
        assertFalse(first.isRemoved() || last.isRemoved(), "nothing sweeps before the Dominion");

        // The holder is built directly and added with addNewPlayer, 10 blocks from the caster.
        // After one tick, its fire Dominion removes both fire-marked shots.
        var holder = new ServerPlayer(level, "Holder");
        holder.moveTo(0.5, 64, 0.5, 0, 0);
        level.addNewPlayer(holder);
        DominionState.set(holder, new DominionState("fire", DominionTier.DOMINION, level.getGameTime() + 100));
        TestWorld.tick(level, 1);

        assertTrue(first.isRemoved() && last.isRemoved(), "shots within the window are fire");
        assertFalse(late.isRemoved(), "a shot after the window is unmarked");
        assertFalse(ice.isRemoved(), "a newer cast's school replaces the older one");
        assertNotNull(DominionState.of(holder));
    }

    /**
     * Creates a fire arrow owned by the caster, one block above the caster's feet, and adds it to
     * the level so the cast tracker sees it join.
     */
    private static FireArrowProjectile shot(net.minecraft.server.level.ServerLevel level, ServerPlayer caster) {
        var arrow = new FireArrowProjectile(level, caster);
        arrow.moveTo(caster.getX(), caster.getY() + 1, caster.getZ(), 0, 0);
        level.addFreshEntity(arrow);
        return arrow;
    }
}
