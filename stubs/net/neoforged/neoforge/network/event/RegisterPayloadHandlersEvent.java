// Stand-in for the NeoForge API: only the members this mod calls.
package net.neoforged.neoforge.network.event;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** Posted on the mod bus; registrar(version) hands out a registrar that records payload types. */
public class RegisterPayloadHandlersEvent extends Event implements IModBusEvent {
    public RegisterPayloadHandlersEvent() {}

    public PayloadRegistrar registrar(String version) { return new PayloadRegistrar(version); }

    @Override
    public String toString() {
        return PayloadRegistrar.registrations().size() + " payload(s) " + PayloadRegistrar.registrations().values();
    }
}
