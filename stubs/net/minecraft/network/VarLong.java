// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

/** Variable-length longs, at most 10 bytes. */
public final class VarLong {
    private VarLong() {
    }

    public static ByteBuf write(ByteBuf buf, long value) {
        while ((value & ~0x7FL) != 0L) {
            buf.writeByte((int) (value & 0x7FL) | 0x80);
            value >>>= 7;
        }
        buf.writeByte((int) value);
        return buf;
    }

    public static long read(ByteBuf buf) {
        long result = 0L;
        int shift = 0;
        byte b;
        do {
            b = buf.readByte();
            result |= (long) (b & 0x7F) << shift;
            shift += 7;
            if (shift > 70) throw new RuntimeException("VarLong too big");
        } while ((b & 0x80) != 0);
        return result;
    }
}
