// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.DuplicatedByteBuf;
import net.minecraft.core.BlockPos;

/** A netty ByteBuf (a view sharing the wrapped buffer's bytes) with Minecraft's read/write helpers. */
@SuppressWarnings("deprecation")
public class FriendlyByteBuf extends DuplicatedByteBuf {
    public static final int MAX_STRING_LENGTH = 32767;

    /**
     * Minecraft's FriendlyByteBuf forwards each call to source, moving its indices; this duplicate
     * keeps its own, leaving source's reader and writer indices unchanged.
     */
    public FriendlyByteBuf(ByteBuf source) {
        super(source);
    }

    public FriendlyByteBuf writeVarInt(int value) {
        VarInt.write(this, value);
        return this;
    }

    public int readVarInt() { return VarInt.read(this); }

    public FriendlyByteBuf writeVarLong(long value) {
        VarLong.write(this, value);
        return this;
    }

    public long readVarLong() { return VarLong.read(this); }

    public FriendlyByteBuf writeUtf(String text) { return writeUtf(text, MAX_STRING_LENGTH); }

    public FriendlyByteBuf writeUtf(String text, int maxLength) {
        Utf8String.write(this, text, maxLength);
        return this;
    }

    public String readUtf() { return readUtf(MAX_STRING_LENGTH); }

    public String readUtf(int maxLength) { return Utf8String.read(this, maxLength); }

    public FriendlyByteBuf writeByteArray(byte[] bytes) {
        writeVarInt(bytes.length);
        writeBytes(bytes);
        return this;
    }

    public byte[] readByteArray() { return readByteArray(readableBytes()); }

    public byte[] readByteArray(int maxLength) {
        int len = readVarInt();
        if (len < 0 || len > maxLength) throw new IllegalStateException("ByteArray with size " + len + " is bigger than allowed " + maxLength);
        byte[] bytes = new byte[len];
        readBytes(bytes);
        return bytes;
    }

    public FriendlyByteBuf writeBlockPos(BlockPos pos) {
        writeLong(pos.asLong());
        return this;
    }

    public BlockPos readBlockPos() { return BlockPos.of(readLong()); }
}
