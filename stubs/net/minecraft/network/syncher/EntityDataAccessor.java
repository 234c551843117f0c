// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.network.syncher;

/** Key of one synched value: an id unique per entity class chain, and its serializer. */
public record EntityDataAccessor<T>(int id, EntityDataSerializer<T> serializer) {
    public int getId() { return id; }
}
