/*
 * Checks that starting the mod as a client registers a renderer for each of its entity types, a
 * provider and a particle JSON for each of its particle types, and its block-entity renderers and
 * menu screens. The registration events are read back from the loader's setupEvents map, keyed by
 * event class, and compared against the built-in registries filtered to the mod's namespace.
 */
package dev.jonas.arcanecodex.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import dev.jonas.arcanecodex.TestWorld;
import net.minecraft.core.registries.BuiltInRegistries;
import net.neoforged.fml.loading.StandInLoader;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import org.junit.jupiter.api.Test;

/** The client start registers a renderer per entity type, a provider (and particle file) per particle type, and the block-entity renderers and screens. */
class ClientRegistrationTest {
    @Test
    void clientStartRegistersRenderersProvidersAndScreens() {
        // The loader keeps each setup event it posted, keyed by the event class.
        StandInLoader loader = TestWorld.start();
        var renderers = (EntityRenderersEvent.RegisterRenderers) loader.setupEvents.get(EntityRenderersEvent.RegisterRenderers.class);
        var particles = (RegisterParticleProvidersEvent) loader.setupEvents.get(RegisterParticleProvidersEvent.class);
        var screens = (RegisterMenuScreensEvent) loader.setupEvents.get(RegisterMenuScreensEvent.class);

        // The mod's own types are picked out by the registry namespace "arcanecodex".
        var entityTypes = BuiltInRegistries.ENTITY_TYPE.stream()
                .filter(t -> BuiltInRegistries.ENTITY_TYPE.getKey(t).getNamespace().equals("arcanecodex")).toList();
        var particleTypes = BuiltInRegistries.PARTICLE_TYPE.stream()
                .filter(t -> BuiltInRegistries.PARTICLE_TYPE.getKey(t).getNamespace().equals("arcanecodex")).toList();
        // The counts are pinned, and the key sets must match the registry exactly, so no type may
        // go without a renderer and no renderer may be registered for an extra type.
        assertEquals(40, entityTypes.size());
        assertEquals(java.util.Set.copyOf(entityTypes), renderers.getEntityRenderers().keySet());
        assertEquals(21, particleTypes.size());
        assertEquals(java.util.Set.copyOf(particleTypes), particles.getProviders().keySet());
        // Each particle path must have a JSON file at /assets/arcanecodex/particles/<path>.json on
        // the classpath.
        for (var type : particleTypes) {
            String id = BuiltInRegistries.PARTICLE_TYPE.getKey(type).getPath();
            assertNotNull(getClass().getResource("/assets/arcanecodex/particles/" + id + ".json"), id);
        }
        // There must be four block-entity renderers and two menu screens.
        assertEquals(4, renderers.getBlockEntityRenderers().size());
        assertEquals(2, screens.getScreens().size());
    }
}
