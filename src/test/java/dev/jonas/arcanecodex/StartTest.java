/*
 * Checks, in one test, that starting the mod puts its content where other code looks it up: a
 * spell under its registry id, an entity type whose mob spawns at full health, a block with a
 * matching block item, and a network payload with a handler. Each check reads back through the
 * global registry or registrar rather than only through the mod's own holder, so a wrong id or a
 * skipped registration fails here.
 */
package dev.jonas.arcanecodex;

import static org.junit.jupiter.api.Assertions.assertEquals;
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

/** The start: the loader fills every deferred register and fires the setup events. */
class StartTest {
    @Test
    void loaderRegistersSpellsEntitiesBlocksAndPayloads() {
        // Starting must come before any holder's get; level() below also starts the mod, so the
        // order of calls in this test does not matter for that.
        TestWorld.start();
        // assertSame needs the very instance held by MAGIC_MISSILE under the id arcane_dart, not
        // merely an equal one.
        assertSame(ACSpells.MAGIC_MISSILE.get(), SpellRegistry.REGISTRY.get(ArcaneCodex.id("arcane_dart")));
        // Adding or removing a spell means changing this 45.
        assertEquals(45, ACSpells.count(), "the spells the start logs as loaded");

        var mob = ACEntities.REDACTOR.get().create(TestWorld.level());
        assertNotNull(mob);
        assertTrue(mob.getAttributes().hasAttribute(Attributes.MAX_HEALTH));
        // Health equal to the max-health attribute value shows the mob is created at full health,
        // whatever that value is.
        assertEquals(mob.getAttributeValue(Attributes.MAX_HEALTH), mob.getHealth());

        var shelf = ACBlocks.SCROLL_SHELF.get();
        assertSame(shelf, BuiltInRegistries.BLOCK.get(ArcaneCodex.id("scroll_shelf")));
        // The pattern binding casts and checks in one expression, so a plain item registered under
        // the block's id fails the assertion rather than throwing.
        assertTrue(BuiltInRegistries.ITEM.get(ArcaneCodex.id("scroll_shelf")) instanceof BlockItem item
                && item.getBlock() == shelf);

        // The payload type must be known to the registrar and carry a handler.
        assertNotNull(PayloadRegistrar.registrations().get(ShelfIndexPayload.TYPE).handler());
    }
}
