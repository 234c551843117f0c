/*
 * Sends a shelf position and slot index from client to server, where ACNetwork passes them to the
 * open codex stand menu's locate.
 */
package dev.jonas.arcanecodex.network;

import dev.jonas.arcanecodex.ArcaneCodex;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

import org.jetbrains.annotations.NotNull;

/**
 * Client → server. Asks the open codex stand to locate a shelf slot.
 */
public record ShelfLocatePayload(BlockPos shelf, int slot) implements CustomPacketPayload
{
    public static final Type<ShelfLocatePayload> TYPE = new Type<>(ArcaneCodex.id("shelf_locate"));

    /**
     * Writes the block position first, then the slot as a VarInt, and reads them back in that
     * order; slots 0 to 127 take one byte.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ShelfLocatePayload> CODEC =
            StreamCodec.composite(
                    BlockPos.STREAM_CODEC,
                    ShelfLocatePayload::shelf,
                    ByteBufCodecs.VAR_INT,
                    ShelfLocatePayload::slot,
                    ShelfLocatePayload::new
            );

    @Override
    public @NotNull Type<? extends CustomPacketPayload> type()
    {
        return TYPE;
    }
}
