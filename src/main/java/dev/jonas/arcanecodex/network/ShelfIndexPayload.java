/*
 * Carries the shelf index to the client as one length-prefixed list, each entry written by
 * ShelfEntry's own stream codec.
 */
package dev.jonas.arcanecodex.network;

import dev.jonas.arcanecodex.ArcaneCodex;
import dev.jonas.arcanecodex.block.ShelfEntry;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

import org.jetbrains.annotations.NotNull;

/** Server → client. The shelf index, at most {@link #MAX_ENTRIES} entries. */
public record ShelfIndexPayload(List<ShelfEntry> entries) implements CustomPacketPayload
{
    /** Largest entry list the codec accepts. */
    public static final int MAX_ENTRIES = 192;

    /**
     * Channel id under the mod namespace, matched by ACNetwork's registration.
     */
    public static final Type<ShelfIndexPayload> TYPE = new Type<>(ArcaneCodex.id("shelf_index"));

    /**
     * list(MAX_ENTRIES) checks the count on both write and read, so a list of 193 or more entries
     * fails to encode or decode instead of being cut short.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ShelfIndexPayload> CODEC =
            StreamCodec.composite(
                    ShelfEntry.STREAM_CODEC.apply(ByteBufCodecs.list(MAX_ENTRIES)),
                    ShelfIndexPayload::entries,
                    ShelfIndexPayload::new
            );

    @Override
    public @NotNull Type<? extends CustomPacketPayload> type()
    {
        return TYPE;
    }
}
