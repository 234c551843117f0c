package dev.jonas.arcanecodex.network;

import dev.jonas.arcanecodex.ArcaneCodex;
import dev.jonas.arcanecodex.world.StormMap;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

import org.jetbrains.annotations.NotNull;

/**
 * Server → client. A {@link StormMap} sheet with its deadline, shown on the storm map screen.
 * The palette is read back at most 512 colours; each cell array at most 4096 bytes.
 */
public record StormMapPayload(int centerX, int centerZ, int radius, int seaLevel, int deadline,
                              boolean violet, int[] palette, byte[] biome, byte[] height)
        implements CustomPacketPayload
{
    public static final Type<StormMapPayload> TYPE =
            new Type<>(ArcaneCodex.id("storm_map"));

    /**
     * write and read must keep the same field order, or every later field is misread.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, StormMapPayload> CODEC =
            StreamCodec.of(StormMapPayload::write, StormMapPayload::read);

    public static StormMapPayload of(StormMap.Sheet sheet, int deadline, boolean violet)
    {
        return new StormMapPayload(sheet.centerX(), sheet.centerZ(), sheet.radius(),
                sheet.seaLevel(), deadline, violet,
                sheet.palette(), sheet.biome(), sheet.height());
    }

    private static void write(RegistryFriendlyByteBuf buf, StormMapPayload p)
    {
        // VarInts stay short for small values; a negative coordinate always takes five bytes.
        buf.writeVarInt(p.centerX);
        buf.writeVarInt(p.centerZ);
        buf.writeVarInt(p.radius);
        buf.writeVarInt(p.seaLevel);
        buf.writeVarInt(p.deadline);
        buf.writeBoolean(p.violet);

        // A count first, then four bytes per ARGB colour.
        buf.writeVarInt(p.palette.length);
        for (int argb : p.palette) buf.writeInt(argb);

        buf.writeByteArray(p.biome);
        buf.writeByteArray(p.height);
    }

    private static StormMapPayload read(RegistryFriendlyByteBuf buf)
    {
        int centerX = buf.readVarInt();
        int centerZ = buf.readVarInt();
        int radius = buf.readVarInt();
        int seaLevel = buf.readVarInt();
        int deadline = buf.readVarInt();
        boolean violet = buf.readBoolean();
        // The count is clamped to 0..512: a negative count reads no colours, and any count above
        // 512 reads 512.
        int[] palette = new int[Math.max(0, Math.min(buf.readVarInt(), 512))];
        for (int i = 0; i < palette.length; i++) palette[i] = buf.readInt();

        // readByteArray rejects arrays longer than 4096. Shorter ones pass and are caught by
        // wellFormed.
        int cells = StormMap.GRID * StormMap.GRID;
        return new StormMapPayload(centerX, centerZ, radius, seaLevel, deadline, violet,
                palette, buf.readByteArray(cells), buf.readByteArray(cells));
    }

    @Override
    public @NotNull Type<? extends CustomPacketPayload> type() { return TYPE; }

    /** True when the palette is not empty and both cell arrays hold exactly 64×64 entries. */
    public boolean wellFormed()
    {
        int cells = StormMap.GRID * StormMap.GRID;
        // An empty palette is rejected as well as wrong-sized cell arrays.
        return palette.length > 0 && biome.length == cells && height.length == cells;
    }
}
