// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import net.minecraft.core.HolderLookup;

/** A FriendlyByteBuf that also carries the registries (used to resolve registry entries). */
public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    private final HolderLookup.Provider registryAccess;

    public RegistryFriendlyByteBuf(ByteBuf source, HolderLookup.Provider registryAccess) {
        super(source);
        this.registryAccess = registryAccess;
    }

    /** Stand-in: a buffer without registries; entries resolve through BuiltInRegistries. */
    public RegistryFriendlyByteBuf(ByteBuf source) {
        this(source, null);
    }

    public HolderLookup.Provider registryAccess() { return registryAccess; }
}
