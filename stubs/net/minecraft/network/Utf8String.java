// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import java.nio.charset.StandardCharsets;

/** A UTF-8 string prefixed with its byte length as a VarInt. */
public final class Utf8String {
    private Utf8String() {
    }

    public static void write(ByteBuf buf, CharSequence text, int maxLength) {
        // Throws IllegalStateException where Minecraft throws EncoderException (DecoderException
        // in read), and skips Minecraft's check that the encoded bytes fit maxLength * 3.
        if (text.length() > maxLength) throw new IllegalStateException("String too big (was " + text.length() + " characters, max " + maxLength + ")");
        byte[] bytes = text.toString().getBytes(StandardCharsets.UTF_8);
        VarInt.write(buf, bytes.length);
        buf.writeBytes(bytes);
    }

    public static String read(ByteBuf buf, int maxLength) {
        int len = VarInt.read(buf);
        if (len > maxLength * 3) throw new IllegalStateException("The received encoded string buffer length is longer than maximum allowed (" + len + " > " + maxLength * 3 + ")");
        if (len < 0) throw new IllegalStateException("The received encoded string buffer length is less than zero! Weird string!");
        if (len > buf.readableBytes()) throw new IllegalStateException("Not enough bytes in buffer, expected " + len + ", but got " + buf.readableBytes());
        byte[] bytes = new byte[len];
        buf.readBytes(bytes);
        String s = new String(bytes, StandardCharsets.UTF_8);
        if (s.length() > maxLength) throw new IllegalStateException("The received string length is longer than maximum allowed (" + s.length() + " > " + maxLength + ")");
        return s;
    }
}
