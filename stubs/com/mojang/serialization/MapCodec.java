// Stand-in for DataFixerUpper's MapCodec (not served here): one or more fields of a map.
package com.mojang.serialization;

import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;

public class MapCodec<A> {
    private final BiConsumer<A, Map<String, Object>> encoder;
    private final Function<Map<String, Object>, A> decoder;

    public MapCodec(BiConsumer<A, Map<String, Object>> encoder, Function<Map<String, Object>, A> decoder) {
        this.encoder = encoder;
        this.decoder = decoder;
    }

    public void encode(A value, Map<String, Object> map) {
        encoder.accept(value, map);
    }

    /**
     * Returns the value itself, not a DataResult as DataFixerUpper's decode does.
     */
    public A decode(Map<String, Object> map) {
        return decoder.apply(map);
    }

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return new RecordCodecBuilder<>(this, getter);
    }
}
