/*
 * Carries a client request to move the item in one numbered slot of a shelf block, found by its
 * position, together with the stack the client expected to be there. CODEC serializes the three
 * record components, and type() gives the networking layer the registered TYPE.
 */
package dev.jonas.arcanecodex.network;

import dev.jonas.arcanecodex.ArcaneCodex;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.NotNull;

/**
 * Shelf move request for one slot. The expected stack is the copy the client
 * saw in that slot at click time.
 */
public record TableShelfMovePayload(BlockPos shelf, int slot, ItemStack expected)
        implements CustomPacketPayload {

    public static final Type<TableShelfMovePayload> TYPE =
            new Type<>(ArcaneCodex.id("table_shelf_move"));

    /**
     * The field order here sets the wire order: block position, then the slot as a variable-length
     * int, then an optional stack that may be empty.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, TableShelfMovePayload> CODEC = StreamCodec
            .composite(
                    BlockPos.STREAM_CODEC, TableShelfMovePayload::shelf,
                    ByteBufCodecs.VAR_INT, TableShelfMovePayload::slot,
                    ItemStack.OPTIONAL_STREAM_CODEC, TableShelfMovePayload::expected,
                    TableShelfMovePayload::new);

    @Override
    public @NotNull Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
