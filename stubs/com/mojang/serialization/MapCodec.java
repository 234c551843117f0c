// Stand-in for Mojang's DataFixerUpper (serialization): only the members this mod calls.
package com.mojang.serialization;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;

import com.mojang.serialization.codecs.RecordCodecBuilder;

/** Reads and writes a value as fields of a map (see Codec for the tree form). */
public abstract class MapCodec<A> {
    public abstract void encode(A value, Map<String, Object> map);

    public abstract A decode(Map<String, Object> map);

    public static <A> MapCodec<A> of(BiConsumer<? super A, Map<String, Object>> encoder, Function<Map<String, Object>, ? extends A> decoder) {
        return new MapCodec<>() {
            @Override
            public void encode(A value, Map<String, Object> map) { encoder.accept(value, map); }

            @Override
            public A decode(Map<String, Object> map) { return decoder.apply(map); }
        };
    }

    /** The value as a whole map. */
    public Codec<A> codec() {
        MapCodec<A> self = this;
        return Codec.of(value -> {
            Map<String, Object> map = new LinkedHashMap<>();
            self.encode(value, map);
            return map;
        }, tree -> {
            @SuppressWarnings("unchecked")
            Map<String, Object> map = (Map<String, Object>) tree;
            return self.decode(map);
        });
    }

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return RecordCodecBuilder.of(getter, this);
    }
}
