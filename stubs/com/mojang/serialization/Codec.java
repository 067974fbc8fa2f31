// Stand-in for DataFixerUpper's Codec (not served here). A codec turns a value into a plain tree
// (Integer, Double, String, List, Map) and back; a DynamicOps turns that tree into its own format.
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public interface Codec<A> {
    Codec<Integer> INT = of(v -> v, t -> ((Number) t).intValue());
    Codec<Double> DOUBLE = of(v -> v, t -> ((Number) t).doubleValue());
    Codec<String> STRING = of(v -> v, t -> (String) t);

    Object encode(A value);

    A decode(Object tree);

    static <A> Codec<A> of(Function<A, Object> encoder, Function<Object, A> decoder) {
        return new Codec<>() {
            public Object encode(A value) { return encoder.apply(value); }
            public A decode(Object tree) { return decoder.apply(tree); }
        };
    }

    default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value) {
        try {
            return DataResult.success(ops.fromJava(encode(value)));
        } catch (RuntimeException e) {
            return DataResult.error(String.valueOf(e));
        }
    }

    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
        try {
            return DataResult.success(decode(ops.toJava(input)));
        } catch (RuntimeException e) {
            return DataResult.error(String.valueOf(e));
        }
    }

    default <B> Codec<B> xmap(Function<A, B> to, Function<B, A> from) {
        return of(b -> encode(from.apply(b)), t -> to.apply(decode(t)));
    }

    default Codec<List<A>> listOf() {
        return of(list -> {
            List<Object> out = new ArrayList<>();
            for (A a : list) out.add(encode(a));
            return out;
        }, t -> {
            List<A> out = new ArrayList<>();
            for (Object o : (List<?>) t) out.add(decode(o));
            return out;
        });
    }

    default MapCodec<A> fieldOf(String name) {
        return new MapCodec<>((v, map) -> map.put(name, encode(v)), map -> {
            if (!map.containsKey(name)) throw new IllegalArgumentException("No key " + name);
            return decode(map.get(name));
        });
    }

    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        // This stub writes the field even when the value equals the default, unlike
        // DataFixerUpper's optionalFieldOf, which leaves such a value out.
        return new MapCodec<>((v, map) -> map.put(name, encode(v)),
                map -> map.containsKey(name) ? decode(map.get(name)) : defaultValue);
    }
}
