// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.network.protocol;

/** A game packet for listener type T. */
public interface Packet<T> {
    default void handle(T listener) {
    }
}
