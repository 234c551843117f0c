// Stand-in for the Minecraft API: only the members this mod calls.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.IntFunction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.Utf8String;
import net.minecraft.network.VarInt;
import net.minecraft.network.VarLong;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** Stream codecs for plain values, written for real on a netty ByteBuf. */
public interface ByteBufCodecs {
    StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);
    StreamCodec<ByteBuf, Byte> BYTE = StreamCodec.of((buf, v) -> buf.writeByte(v), ByteBuf::readByte);
    StreamCodec<ByteBuf, Short> SHORT = StreamCodec.of((buf, v) -> buf.writeShort(v), ByteBuf::readShort);
    StreamCodec<ByteBuf, Integer> INT = StreamCodec.of(ByteBuf::writeInt, ByteBuf::readInt);
    StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of(VarInt::write, VarInt::read);
    StreamCodec<ByteBuf, Long> LONG = StreamCodec.of(ByteBuf::writeLong, ByteBuf::readLong);
    StreamCodec<ByteBuf, Long> VAR_LONG = StreamCodec.of(VarLong::write, VarLong::read);
    StreamCodec<ByteBuf, Float> FLOAT = StreamCodec.of(ByteBuf::writeFloat, ByteBuf::readFloat);
    StreamCodec<ByteBuf, Double> DOUBLE = StreamCodec.of(ByteBuf::writeDouble, ByteBuf::readDouble);
    StreamCodec<ByteBuf, String> STRING_UTF8 = stringUtf8(32767);
    StreamCodec<ByteBuf, byte[]> BYTE_ARRAY = StreamCodec.of((buf, v) -> {
        VarInt.write(buf, v.length);
        buf.writeBytes(v);
    }, buf -> {
        // Allocates whatever length the VarInt gives, with no limit; the game's codec rejects a
        // length above the buffer's readable bytes with a DecoderException before it allocates.
        byte[] v = new byte[VarInt.read(buf)];
        buf.readBytes(v);
        return v;
    });
    StreamCodec<ByteBuf, ResourceLocation> RESOURCE_LOCATION = STRING_UTF8.map(ResourceLocation::parse, ResourceLocation::toString);

    static StreamCodec<ByteBuf, String> stringUtf8(int maxLength) {
        return StreamCodec.of((buf, v) -> Utf8String.write(buf, v, maxLength), buf -> Utf8String.read(buf, maxLength));
    }

    static <B extends ByteBuf, V> StreamCodec<B, Optional<V>> optional(StreamCodec<B, V> codec) {
        return StreamCodec.of((buf, v) -> {
            buf.writeBoolean(v.isPresent());
            v.ifPresent(x -> codec.encode(buf, x));
        }, buf -> buf.readBoolean() ? Optional.of(codec.decode(buf)) : Optional.empty());
    }

    static <B extends ByteBuf, V, C extends Collection<V>> StreamCodec<B, C> collection(IntFunction<C> factory, StreamCodec<? super B, V> element, int maxSize) {
        return StreamCodec.of((buf, c) -> {
            // Too many elements throws IllegalStateException here, on both write and read, where
            // the game throws EncoderException on write and DecoderException on read, with the
            // same message.
            if (c.size() > maxSize) throw new IllegalStateException(c.size() + " elements exceeded max size of: " + maxSize);
            VarInt.write(buf, c.size());
            for (V v : c) element.encode(buf, v);
        }, buf -> {
            int n = VarInt.read(buf);
            if (n > maxSize) throw new IllegalStateException(n + " elements exceeded max size of: " + maxSize);
            C c = factory.apply(Math.min(n, 65536));
            for (int i = 0; i < n; i++) c.add(element.decode(buf));
            return c;
        });
    }

    static <B extends ByteBuf, V, C extends Collection<V>> StreamCodec<B, C> collection(IntFunction<C> factory, StreamCodec<? super B, V> element) {
        return collection(factory, element, Integer.MAX_VALUE);
    }

    static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list() {
        return codec -> collection(ArrayList::new, codec);
    }

    static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list(int maxSize) {
        return codec -> collection(ArrayList::new, codec, maxSize);
    }

    static <B extends ByteBuf, K, V, M extends Map<K, V>> StreamCodec<B, M> map(IntFunction<? extends M> factory, StreamCodec<? super B, K> keys, StreamCodec<? super B, V> values, int maxSize) {
        return StreamCodec.of((buf, m) -> {
            // As in collection, the size checks throw IllegalStateException rather than the game's
            // EncoderException and DecoderException.
            if (m.size() > maxSize) throw new IllegalStateException(m.size() + " elements exceeded max size of: " + maxSize);
            VarInt.write(buf, m.size());
            m.forEach((k, v) -> {
                keys.encode(buf, k);
                values.encode(buf, v);
            });
        }, buf -> {
            int n = VarInt.read(buf);
            if (n > maxSize) throw new IllegalStateException(n + " elements exceeded max size of: " + maxSize);
            M m = factory.apply(Math.min(n, 65536));
            for (int i = 0; i < n; i++) m.put(keys.decode(buf), values.decode(buf));
            return m;
        });
    }

    static <B extends ByteBuf, K, V, M extends Map<K, V>> StreamCodec<B, M> map(IntFunction<? extends M> factory, StreamCodec<? super B, K> keys, StreamCodec<? super B, V> values) {
        return map(factory, keys, values, Integer.MAX_VALUE);
    }

    /** An entry of a built-in registry, sent as its id. */
    static <B extends ByteBuf, T> StreamCodec<B, T> registry(ResourceKey<? extends Registry<T>> key) {
        // Writes the entry's string id, looked up in the built-in registries; the game's codec
        // needs a registry-aware buffer and writes the entry's numeric id as a VarInt.
        return StreamCodec.of((buf, v) -> {
            Registry<T> registry = BuiltInRegistries.lookup(key);
            ResourceLocation id = registry.getKey(v);
            if (id == null) throw new IllegalStateException("Can't find id for '" + v + "' in registry " + key);
            Utf8String.write(buf, id.toString(), 32767);
        }, buf -> {
            ResourceLocation id = ResourceLocation.parse(Utf8String.read(buf, 32767));
            T v = BuiltInRegistries.lookup(key).get(id);
            if (v == null) throw new IllegalStateException("Unknown id '" + id + "' in registry " + key);
            return v;
        });
    }

    static <B extends ByteBuf, T> StreamCodec<B, T> idMapper(IntFunction<T> byId, java.util.function.ToIntFunction<T> toId) {
        return StreamCodec.of((buf, v) -> VarInt.write(buf, toId.applyAsInt(v)), buf -> byId.apply(VarInt.read(buf)));
    }

}
