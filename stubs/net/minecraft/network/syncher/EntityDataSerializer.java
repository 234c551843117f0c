// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.network.syncher;

/** Names the type of a synched value; copy() keeps mutable values (stacks) apart. */
public interface EntityDataSerializer<T> {
    default T copy(T value) { return value; }

    default EntityDataAccessor<T> createAccessor(int id) { return new EntityDataAccessor<>(id, this); }

    static <T> EntityDataSerializer<T> simple() { return new EntityDataSerializer<>() { }; }
}
