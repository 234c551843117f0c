package dev.jonas.arcanecodex.spells;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.jonas.arcanecodex.TestWorld;
import dev.jonas.arcanecodex.client.StormMapScreen;
import dev.jonas.arcanecodex.registry.ACEntities;
import dev.jonas.arcanecodex.registry.ACSpells;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/**
 * lightning_bridge: after the charge the caster flies; the sampled StormMapPayload opens StormMapScreen
 * on the client; a click there returns a StormPickPayload and StormFlight.choose lands the caster with a blast.
 */
class StormBridgeTest {
    @Test
    void bridgeOpensTheStormMapAndThePickLandsWithABlast() throws InterruptedException {
        var level = TestWorld.level();
        var player = TestWorld.player(level, 0.5, 64, 0.5);
        Minecraft.getInstance().setScreen(null);
        assertTrue(MovementSpellsTest.cast(level, player, ACSpells.LIGHTNING_BRIDGE));
        TestWorld.tick(level, 41);
        assertTrue(StormFlight.isFlying(player));
        for (int i = 0; i < 200 && !(Minecraft.getInstance().screen instanceof StormMapScreen); i++) {
            Thread.sleep(20); // the map is sampled off the server thread
            TestWorld.tick(level, 1);
        }
        var screen = (StormMapScreen) Minecraft.getInstance().screen;

        level.setBlockAndUpdate(new BlockPos(0, 63, 0), Blocks.STONE.defaultBlockState()); // ground at the pick
        var bystander = MovementSpellsTest.spawn(level, ACEntities.PRISONER.get(), 2.5, 64, 0.5);
        float health = bystander.getHealth();
        screen.mouseClicked(screen.width / 2.0, screen.height / 2.0 - 6, 0); // the map's centre
        TestWorld.tick(level, 1);
        assertFalse(StormFlight.isFlying(player));
        assertEquals(64, player.getY(), 1e-6);
        assertTrue(bystander.getHealth() < health);
    }
}
