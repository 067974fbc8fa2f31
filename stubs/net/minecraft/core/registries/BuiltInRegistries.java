// Stand-in for Minecraft's BuiltInRegistries (host code, not served here): every registered
// value with its key, vanilla and modded alike.
package net.minecraft.core.registries;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import net.minecraft.resources.ResourceKey;

public final class BuiltInRegistries {
    private static final Map<Object, ResourceKey<?>> KEYS = new IdentityHashMap<>();
    private static final Map<ResourceKey<?>, Object> VALUES = new LinkedHashMap<>();

    private BuiltInRegistries() {}

    public static synchronized <T> T register(ResourceKey<?> key, T value) {
        if (VALUES.containsKey(key)) throw new IllegalStateException("Duplicate registration " + key);
        KEYS.put(value, key);
        VALUES.put(key, value);
        return value;
    }

    public static synchronized ResourceKey<?> getKey(Object value) {
        return KEYS.get(value);
    }

    public static synchronized Object get(ResourceKey<?> key) {
        return VALUES.get(key);
    }

    /** Every namespace that has registered something, plus minecraft. */
    public static synchronized Set<String> namespaces() {
        Set<String> out = new TreeSet<>();
        out.add("minecraft");
        for (ResourceKey<?> key : VALUES.keySet()) out.add(key.location().namespace());
        return out;
    }
}
