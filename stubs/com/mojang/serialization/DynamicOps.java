// Stand-in for DataFixerUpper's DynamicOps (not served here): converts the plain tree a Codec
// writes (Integer, Double, String, List, Map) to and from one format.
package com.mojang.serialization;

public interface DynamicOps<T> {
    T fromJava(Object tree);

    Object toJava(T value);
}
