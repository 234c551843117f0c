package dev.jonas.arcanecodex.spells;

import dev.jonas.arcanecodex.TestWorld;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;

/** A caster at (0.5, 64, 0.5) on a stone floor looking along +Z, and dummies to hit. */
final class SpellRig {
    final ServerLevel level = TestWorld.level();
    final ServerPlayer caster;

    SpellRig() {
        level.setGameTime(24000L); // a world past its first minute
        for (int x = -8; x <= 8; x++)
            for (int z = -8; z <= 16; z++) level.setBlockAndUpdate(new BlockPos(x, 63, z), Blocks.STONE.defaultBlockState());
        caster = TestWorld.player(level, 0.5, 64, 0.5);
        caster.setOnGround(true);
    }

    /** A player standing on the floor at (x, 64, z), not allied to the caster. */
    ServerPlayer dummy(double x, double z) {
        ServerPlayer dummy = new ServerPlayer(level, "Dummy");
        dummy.moveTo(x, 64, z, 180.0F, 0.0F);
        dummy.setOnGround(true);
        level.addFreshEntity(dummy);
        return dummy;
    }

    /** Casts through the framework as a spellbook cast would. */
    boolean cast(AbstractSpell spell, int spellLevel) {
        return spell.attemptInitiateCast(level, spellLevel, caster, CastSource.SPELLBOOK, true, "mainhand");
    }

    MagicData magic() {
        return MagicData.getPlayerMagicData(caster);
    }

    void tick(int n) {
        TestWorld.tick(level, n);
    }
}
