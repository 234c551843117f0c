/*
 * Carries the storm map choice back to the server, where ACNetwork hands x, z and the cancel flag
 * to StormFlight.choose.
 */
package dev.jonas.arcanecodex.network;

import dev.jonas.arcanecodex.ArcaneCodex;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

import org.jetbrains.annotations.NotNull;

/** Client → server. The position picked on the storm map, or a cancel ({@link #cancelled()}). */
public record StormPickPayload(int x, int z, boolean cancel) implements CustomPacketPayload
{
    public static final Type<StormPickPayload> TYPE =
            new Type<>(ArcaneCodex.id("storm_pick"));

    /**
     * Three fields in fixed order: x and z as VarInts, then one boolean byte; negative coordinates
     * take the full five VarInt bytes.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, StormPickPayload> CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, StormPickPayload::x,
                    ByteBufCodecs.VAR_INT, StormPickPayload::z,
                    ByteBufCodecs.BOOL, StormPickPayload::cancel,
                    StormPickPayload::new);

    /**
     * A cancel sends both coordinates as zero.
     */
    public static StormPickPayload cancelled() { return new StormPickPayload(0, 0, true); }

    @Override
    public @NotNull Type<? extends CustomPacketPayload> type() { return TYPE; }
}
