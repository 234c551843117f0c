/*
 * Builds one particle of each registered type from the providers captured at client start, then
 * ticks and renders it until it dies. The options list must cover exactly the registered types,
 * which the set comparison enforces. Each particle must exist, must render into the shared vertex
 * counter, and must die within 1200 ticks.
 */
package dev.jonas.arcanecodex.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import dev.jonas.arcanecodex.TestWorld;
import dev.jonas.arcanecodex.particle.BloodOptions;
import dev.jonas.arcanecodex.registry.ACParticles;
import dev.jonas.arcanecodex.util.Vfx;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.core.particles.ParticleOptions;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import org.junit.jupiter.api.Test;

/** The registered provider of each of the 21 particle types makes a particle that renders and runs out its life. */
class ParticlesTest {
    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    void everyProviderMakesAParticleThatLivesAndEnds() {
        ClientWorld.start();
        var providers = ((RegisterParticleProvidersEvent) TestWorld.start().setupEvents.get(RegisterParticleProvidersEvent.class)).getProviders();
        // A single colour, size 0.5 and lifetime 20 are used for every type that takes them.
        int c = 0xA83CF5;
        // LIGHTNING is passed as its own options; every other entry is built through Vfx or as a
        // BloodOptions record.
        List<ParticleOptions> options = List.of(Vfx.glow(c, 0.5F, 20), Vfx.spark(c, 0.5F, 20), Vfx.sparkle(c, 0xFFFFFF, 0.5F, 20),
                Vfx.ash(c, 0.5F, 20), ACParticles.LIGHTNING.get(), Vfx.rune(c, 0.5F, 20, 3),
                Vfx.ember(c, 0.5F, 20), Vfx.shard(c, 0.5F, 20), Vfx.sigil(c, 0.5F, 20), Vfx.wisp(c, 0.5F, 20),
                Vfx.hollow(c, 0.5F, 20), Vfx.petal(c, 0.5F, 20), Vfx.fracture(c, 0.5F, 20),
                new BloodOptions.Drop(c, 0.5F, 20), new BloodOptions.Splat(c, 0.5F, 20), new BloodOptions.Mist(c, 0.5F, 20),
                new BloodOptions.Stain(c, 0.5F, 20), new BloodOptions.Drip(c, 0.5F, 20), new BloodOptions.Bubble(c, 0.5F, 20),
                new BloodOptions.Clot(c, 0.5F, 20), new BloodOptions.Ember(c, 0.5F, 20));
        // The types named in the list must equal the registered provider keys, so no particle type
        // is left untested.
        assertEquals(providers.keySet(), options.stream().map(ParticleOptions::getType).collect(Collectors.toSet()));

        Camera camera = new Camera();
        for (ParticleOptions option : options) {
            var provider = (ParticleProvider) providers.get(option.getType());
            // Each particle is spawned at (0.5, 65, 0.5) with a small velocity in the client
            // level.
            Particle particle = provider.createParticle(option, Minecraft.getInstance().level, 0.5, 65, 0.5, 0.01, 0.02, 0.0);
            assertNotNull(particle, option.getType().toString());
            // Ticks first, then renders, and stops as soon as the particle dies; 1200 ticks is the
            // most a particle may live.
            for (int tick = 0; tick < 1200 && particle.isAlive(); tick++) {
                particle.tick();
                particle.render(ClientWorld.COUNTER, camera, 0.5F);
            }
            assertFalse(particle.isAlive(), option.getType() + " never ends");
        }
    }
}
