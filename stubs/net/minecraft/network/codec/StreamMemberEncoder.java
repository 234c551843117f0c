// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.network.codec;

/** An encoder written as an instance method of the value: value.write(buffer). */
@FunctionalInterface
public interface StreamMemberEncoder<O, T> {
    void encode(T value, O buffer);
}
