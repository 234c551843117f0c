// Stand-in for Mojang's DataFixerUpper (serialization): only the members this mod calls.
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;

/**
 * Turns values into a plain tree (Number, String, Boolean, List, Map&lt;String, Object&gt;) and back, so
 * round trips work without DynamicOps.
 */
public interface Codec<A> {
    /**
     * In this stub a value turns straight into a plain Java tree. DataFixerUpper's Codec instead
     * encodes through DynamicOps and returns a DataResult.
     */
    Object encode(A value);

    A decode(Object tree);

    static <A> Codec<A> of(Function<? super A, ?> encoder, Function<Object, ? extends A> decoder) {
        return new Codec<>() {
            @Override
            public Object encode(A value) { return encoder.apply(value); }

            @Override
            public A decode(Object tree) { return decoder.apply(tree); }
        };
    }

    Codec<Boolean> BOOL = of(b -> b, t -> (Boolean) t);
    Codec<Integer> INT = of(i -> i, t -> ((Number) t).intValue());
    Codec<Long> LONG = of(l -> l, t -> ((Number) t).longValue());
    Codec<Float> FLOAT = of(f -> f, t -> ((Number) t).floatValue());
    Codec<Double> DOUBLE = of(d -> d, t -> ((Number) t).doubleValue());
    Codec<String> STRING = of(s -> s, t -> (String) t);

    default Codec<List<A>> listOf() {
        Codec<A> self = this;
        return of(list -> {
            List<Object> out = new ArrayList<>();
            for (A a : list) out.add(self.encode(a));
            return out;
        }, tree -> {
            List<A> out = new ArrayList<>();
            for (Object o : (List<?>) tree) out.add(self.decode(o));
            return List.copyOf(out);
        });
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        Codec<A> self = this;
        return of(s -> self.encode(from.apply(s)), tree -> to.apply(self.decode(tree)));
    }

    default MapCodec<A> fieldOf(String name) {
        Codec<A> self = this;
        return MapCodec.of((value, map) -> map.put(name, self.encode(value)), map -> {
            // A missing key throws here, whereas DataFixerUpper reports it as an error DataResult.
            // A tree of the wrong type likewise throws ClassCastException from the casts above
            // instead of returning an error.
            if (!map.containsKey(name)) throw new IllegalArgumentException("No key " + name + " in " + map);
            return self.decode(map.get(name));
        });
    }

    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        Codec<A> self = this;
        return MapCodec.of((value, map) -> value.ifPresent(v -> map.put(name, self.encode(v))),
                map -> map.containsKey(name) ? Optional.of(self.decode(map.get(name))) : Optional.empty());
    }

    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        Codec<A> self = this;
        return MapCodec.of((value, map) -> {
            if (!java.util.Objects.equals(value, defaultValue)) map.put(name, self.encode(value));
        }, map -> map.containsKey(name) ? self.decode(map.get(name)) : defaultValue);
    }
}
