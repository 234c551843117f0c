package dev.jonas.arcanecodex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.jonas.arcanecodex.network.ShelfIndexPayload;
import dev.jonas.arcanecodex.registry.ACBlocks;
import dev.jonas.arcanecodex.registry.ACEntities;
import dev.jonas.arcanecodex.registry.ACSpells;
import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.BlockItem;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import org.junit.jupiter.api.Test;

import java.io.IOException;

/** The start: the loader fills every deferred register and fires the setup events. */
class StartTest {
    @Test
    void loaderRegistersSpellsEntitiesBlocksAndPayloads() {
        TestWorld.start();
        assertSame(ACSpells.MAGIC_MISSILE.get(), SpellRegistry.REGISTRY.get(ArcaneCodex.id("arcane_dart")));

        var mob = ACEntities.REDACTOR.get().create(TestWorld.level());
        assertNotNull(mob);
        assertTrue(mob.getAttributes().hasAttribute(Attributes.MAX_HEALTH));
        assertEquals(mob.getAttributeValue(Attributes.MAX_HEALTH), mob.getHealth());

        var shelf = ACBlocks.SCROLL_SHELF.get();
        assertSame(shelf, BuiltInRegistries.BLOCK.get(ArcaneCodex.id("scroll_shelf")));
        assertTrue(BuiltInRegistries.ITEM.get(ArcaneCodex.id("scroll_shelf")) instanceof BlockItem item
                && item.getBlock() == shelf);

        assertNotNull(PayloadRegistrar.registrations().get(ShelfIndexPayload.TYPE).handler());
    }

    /** The start command on a dedicated server: client subscribers stay off the buses, and it exits 0. */
    @Test
    void dedicatedServerStartSkipsClientSubscribers() throws IOException, InterruptedException {
        Process start = new ProcessBuilder(ProcessHandle.current().info().command().orElse("java"),
                "-cp", System.getProperty("java.class.path"), "net.neoforged.fml.loading.StandInLoader")
                .redirectErrorStream(true).start();
        String out = new String(start.getInputStream().readAllBytes());
        assertEquals(0, start.waitFor(), out);
        assertTrue(out.contains("loaded 45 spells"), out);
        assertTrue(out.contains("RegisterPayloadHandlersEvent: 5 payload(s)"), out);
        assertFalse(out.contains("RegisterRenderers"), out);
        assertTrue(out.contains("subscribers: 26"), out);
    }
}
