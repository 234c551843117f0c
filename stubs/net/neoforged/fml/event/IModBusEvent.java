// Stand-in for the NeoForge API: only the members this mod calls.
package net.neoforged.fml.event;

/** Marks events posted on the mod bus. */
public interface IModBusEvent {
}
