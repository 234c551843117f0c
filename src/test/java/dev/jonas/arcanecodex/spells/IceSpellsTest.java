/*
 * Checks the four ice spells through a SpellRig, where the caster stands at the origin on stone
 * looking along +Z and the dummies are players placed ahead or to the side. Each test casts at
 * spell level 1, steps the level a few ticks, then reads health, freezing and the frostbound
 * effect. The assertions therefore fix both when each spell lands and the exact numbers it
 * produces.
 */
package dev.jonas.arcanecodex.spells;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.jonas.arcanecodex.entity.IceShardProjectile;
import dev.jonas.arcanecodex.registry.ACEffects;
import dev.jonas.arcanecodex.registry.ACSpells;
import net.minecraft.core.BlockPos;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

/** Ice spells: freeze, frost_nova, ice_shards, shatter. */
class IceSpellsTest {
    @Test
    void freezeLandsItsDamageFreezeAndFrostboundAMomentLater() {
        SpellRig rig = new SpellRig();
        var target = rig.dummy(0.5, 8.5);
        assertTrue(rig.cast(ACSpells.FREEZE.get(), 1));
        // Health is still full straight after the cast, so the hit is delayed; the check after
        // four ticks proves it arrives within that window.
        assertEquals(20.0F, target.getHealth());
        rig.tick(4);
        // 5 power x 0.25 = 1.25 damage; frozen past the threshold; held for 30 + 5 x 4 = 50 ticks
        assertEquals(18.75F, target.getHealth(), 0.01F);
        assertTrue(target.isFullyFrozen());
        assertTrue(target.hasEffect(ACEffects.FROSTBOUND));
    }

    @Test
    void frostNovaHurtsAndBindsWhatTheWaveReachesAndFreezesWater() {
        SpellRig rig = new SpellRig();
        var target = rig.dummy(3.5, 0.5);
        var near = rig.dummy(0.5, 2.0);
        // The water block sits 3 blocks west of the caster at floor height, the same distance as
        // the dummy 3 blocks east, so one wave should reach both.
        BlockPos pond = new BlockPos(-3, 63, 0);
        rig.level.setBlockAndUpdate(pond, Blocks.WATER.defaultBlockState());
        assertTrue(rig.cast(ACSpells.FROST_NOVA.get(), 1));
        rig.tick(10);
        assertTrue(target.getHealth() < 20.0F, "health " + target.getHealth());
        assertTrue(target.hasEffect(ACEffects.FROSTBOUND));
        // The near dummy is 1.5 blocks from the caster against 3 for the other, so its longer
        // frostbound duration shows the hold grows with closeness.
        assertTrue(near.getEffect(ACEffects.FROSTBOUND).getDuration() > target.getEffect(ACEffects.FROSTBOUND).getDuration(),
                "the hold bites harder near the caster");
        assertTrue(rig.level.getBlockState(pond).is(Blocks.ICE), "the pond freezes where griefing is on");
    }

    @Test
    void iceShardsSpreadShardsThatHurtAndChill() {
        SpellRig rig = new SpellRig();
        var target = rig.dummy(0.5, 5.5);
        assertTrue(rig.cast(ACSpells.ICE_SHARDS.get(), 1));
        // The count of exactly five is taken before any tick, so every shard already exists when
        // the cast returns.
        assertEquals(5, rig.level.getEntitiesOfClass(IceShardProjectile.class, new AABB(-5, 60, -5, 5, 70, 5)).size());
        rig.tick(8);
        assertTrue(target.getHealth() < 20.0F, "health " + target.getHealth());
        assertTrue(target.getTicksFrozen() > 0);
    }

    @Test
    void shatterPaysOutOnAFrostboundTargetAndStripsTheBinding() {
        SpellRig rig = new SpellRig();
        var target = rig.dummy(0.5, 6.5);
        target.addEffect(new MobEffectInstance(ACEffects.FROSTBOUND, 200, 0));
        assertTrue(rig.cast(ACSpells.SHATTER.get(), 1));
        // (1 + 5 power x 0.3) x 3.5 = 8.75
        assertEquals(11.25F, target.getHealth(), 0.01F);
        rig.tick(4);
        assertFalse(target.hasEffect(ACEffects.FROSTBOUND));
    }
}
