// Stand-in for the NeoForge API: only the members this mod calls.
package net.neoforged.neoforge.client.event;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Keeps the particle provider made for each particle type. */
public class RegisterParticleProvidersEvent extends Event implements IModBusEvent {
    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new LinkedHashMap<>();

    public <T extends ParticleOptions> void registerSpriteSet(ParticleType<T> type, ParticleEngine.SpriteParticleRegistration<T> registration) {
        // Builds the provider at once and keeps it in this event, whereas NeoForge passes the
        // registration on to the particle engine.
        providers.put(type, registration.create(new ParticleEngine.PlainSpriteSet()));
    }

    public Map<ParticleType<?>, ParticleProvider<?>> getProviders() { return Collections.unmodifiableMap(providers); }

    @Override public String toString() { return providers.size() + " particle provider(s)"; }
}
