/*
 * Checks the coven ledger in two ways. First, a coven's record must reload intact through a
 * simulated restart, including a hand-written record with values the loader does not expect.
 * Second, deaths and removals of cultists must add to the coven's willing and taken blood only
 * under the right conditions. Both tests open one coven at ALTAR. The helpers anchored and sworn
 * build cultists bound to that altar, and swearing must come before adding, because the level
 * refuses an anchored body that is not sworn.
 */
package dev.jonas.arcanecodex.coven;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.jonas.arcanecodex.TestWorld;
import dev.jonas.arcanecodex.entity.CultistEntity;
import dev.jonas.arcanecodex.registry.ACEntities;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;
import org.junit.jupiter.api.Test;

/** The coven ledger's saved record and the blood bookkeeping CovenEvents does on deaths and removals. */
class CovenLedgerRulesTest {
    /**
     * Every coven here is opened at this altar, and every cultist is anchored to it.
     */
    private static final BlockPos ALTAR = new BlockPos(0, 64, 0);

    /** Saves the level's data and starts a new level over the same saved data, as after a restart. */
    static ServerLevel reload(ServerLevel level) {
        // The data is written to the shared disk map first. The new level gets a fresh
        // DimensionDataStorage over that same map, so whatever it loads comes from the save and
        // not from objects still in memory.
        level.getDataStorage().save();
        return new ServerLevel(new MinecraftServer(), Level.OVERWORLD, 42L,
                new DimensionDataStorage(level.getDataStorage().disk(), null));
    }

    @Test
    void aCovenComesBackFromItsSaveWithMembersPrisonersBloodAndCleansedStarts() {
        var level = TestWorld.level();
        var ledger = CovenLedger.of(level);
        // The reserve starts with one zealot and one high priest, and the coven needs 9 blood.
        var coven = ledger.open(ALTAR, List.of(CultistKind.ZEALOT, CultistKind.HIGH_PRIEST), 9);
        UUID priest = UUID.randomUUID(), prisoner = UUID.randomUUID(), boss = UUID.randomUUID();
        assertTrue(coven.take(CultistKind.HIGH_PRIEST));
        assertFalse(coven.take(CultistKind.HIGH_PRIEST), "only one priest was in reserve");
        coven.swear(priest, CultistKind.HIGH_PRIEST);
        coven.keepPrisoner(prisoner);
        // This UUID was never kept as a prisoner, and the reloaded taken count of 0 shows the
        // sacrifice booked nothing.
        coven.sacrificePrisoner(UUID.randomUUID());
        coven.requestCalling();
        coven.setState(CovenLedger.State.SUMMONING);
        coven.setBoss(boss);
        coven.payRemainder();
        ledger.markCleansed(new ChunkPos(3, -2));

        // The new level's ledger is not read until CovenLedger.of(later) below. That is why a
        // record can still be added to the saved data here and load along with the rest.
        ServerLevel later = reload(level);
        CompoundTag data = later.getDataStorage().disk().get("arcanecodex_coven_ledger").getCompound("data");
        // This hand-written record sits at another altar, with a stored state of 42 and a reserve
        // naming a kind the loader has no entry for.
        CompoundTag odd = new CompoundTag();
        odd.putLong("Altar", new BlockPos(100, 64, 0).asLong());
        odd.putInt("State", 42);
        ListTag reserve = new ListTag();
        reserve.add(StringTag.valueOf("GHOUL"));
        odd.put("Reserve", reserve);
        data.getList("Covens", Tag.TAG_COMPOUND).add(odd);

        var back = CovenLedger.of(later).get(ALTAR);
        assertEquals(CovenLedger.State.SUMMONING, back.state());
        // After payRemainder the counts are 9 needed, 9 willing and 0 taken.
        assertEquals(List.of(9, 9, 0), List.of(back.bloodNeeded(), back.willing(), back.taken()));
        assertEquals(List.of(priest), back.sworn());
        assertEquals(List.of(prisoner), back.prisoners());
        assertEquals(boss, back.boss());
        // The call request survives the save and can be consumed once: the first call returns
        // true, the second false.
        assertTrue(back.consumeCallRequest());
        assertFalse(back.consumeCallRequest());
        // The reserve came back holding only the zealot, since the priest was taken before the
        // save, so one take empties it.
        assertTrue(back.take(CultistKind.ZEALOT));
        assertEquals(0, back.reserveSize());
        assertTrue(CovenLedger.of(later).isCleansed(new ChunkPos(3, -2)));
        // The swapped coordinates check that a cleansed mark belongs to one chunk and is not
        // matched by a chunk with the same numbers in reverse.
        assertFalse(CovenLedger.of(later).isCleansed(new ChunkPos(-2, 3)));

        var oddBack = CovenLedger.of(later).get(new BlockPos(100, 64, 0));
        // The stored state 42 loads as CLEANSED.
        assertEquals(CovenLedger.State.CLEANSED, oddBack.state());
        assertTrue(oddBack.take(CultistKind.ACOLYTE), "an unknown kind name loads as an acolyte");
    }

    @Test
    void deathsAndRemovalsBookBloodOnlyForSwornMembersWhileTheCovenStillTakesIt() {
        var level = TestWorld.level();
        var player = TestWorld.player(level, 0, 64, 30);
        // This coven has no reserve and needs 20 blood. It is set to ALERTED, a state in which
        // deaths are still booked.
        var coven = CovenLedger.of(level).open(ALTAR, List.of(), 20);
        coven.setState(CovenLedger.State.ALERTED);

        var stranger = anchored(level, ACEntities.ACOLYTE.get(), 20, 0);
        level.addFreshEntity(stranger);
        assertNull(level.getEntity(stranger.getUUID()), "an unsworn member is kept out");

        // A sworn high priest that dies adds 3 to taken and nothing to willing.
        sworn(level, coven, ACEntities.HIGH_PRIEST.get(), 20, 0).kill();
        assertEquals(List.of(0, 3), List.of(coven.willing(), coven.taken()));

        // This zealot is neither anchored nor sworn. It only supplies the attacker for the
        // mob-attack damage below.
        CultistEntity killer = ACEntities.ZEALOT.get().create(level);
        killer.moveTo(22, 64, 0, 0, 0);
        level.addFreshEntity(killer);
        // An acolyte slain by the zealot and a zealot discarded without dying together add 2 to
        // willing, while taken stays at 3.
        sworn(level, coven, ACEntities.ACOLYTE.get(), 20, 2).hurt(level.damageSources().mobAttack(killer), 1000f);
        sworn(level, coven, ACEntities.ZEALOT.get(), 20, 4).discard();
        TestWorld.tick(level, 1);
        assertEquals(List.of(2, 3), List.of(coven.willing(), coven.taken()));

        // Prisoners enter the level without being sworn. Only the prisoner the coven keeps, killed
        // by the player, adds 1 to taken; the unheld one killed next adds nothing.
        var prisoner = anchored(level, ACEntities.PRISONER.get(), 20, 6);
        level.addFreshEntity(prisoner);
        assertEquals(prisoner, level.getEntity(prisoner.getUUID()), "prisoners are not sworn members");
        coven.keepPrisoner(prisoner.getUUID());
        prisoner.hurt(level.damageSources().playerAttack(player), 1000f);
        var unheld = anchored(level, ACEntities.PRISONER.get(), 20, 7);
        level.addFreshEntity(unheld);
        unheld.kill();
        assertEquals(List.of(2, 4), List.of(coven.willing(), coven.taken()), "only a held prisoner bleeds, once");

        // Once the coven is in BOSS, a sworn member's death books nothing. The dead member is also
        // no longer counted as sworn, which leaves nobody.
        coven.setState(CovenLedger.State.BOSS);
        var late = sworn(level, coven, ACEntities.ACOLYTE.get(), 20, 8);
        late.kill();
        assertEquals(List.of(2, 4), List.of(coven.willing(), coven.taken()));
        assertFalse(coven.isSworn(late.getUUID()), "a member dying past summoning is still unbound");
        assertTrue(coven.nobodyLeft());
    }

    /**
     * Creates a cultist at height 64 and binds it to ALTAR, but leaves adding it to the caller.
     * That lets a test either swear it first or add it unsworn.
     */
    private static <T extends CultistEntity> T anchored(ServerLevel level, EntityType<T> type, double x, double z) {
        T body = type.create(level);
        body.moveTo(x, 64, z, 0, 0);
        body.setAnchor(ALTAR);
        return body;
    }

    /**
     * Swears the body's UUID and kind to the coven before adding it, since the level turns away an
     * anchored cultist that is not sworn.
     */
    private static <T extends CultistEntity> T sworn(ServerLevel level, CovenLedger.Coven coven, EntityType<T> type, double x, double z) {
        T body = anchored(level, type, x, z);
        coven.swear(body.getUUID(), body.kind());
        level.addFreshEntity(body);
        return body;
    }
}
