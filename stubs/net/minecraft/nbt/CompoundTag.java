// Stand-in for Minecraft's CompoundTag (host code, not served here).
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class CompoundTag implements Tag {
    final Map<String, Tag> tags = new LinkedHashMap<>();

    public void put(String key, Tag tag) {
        tags.put(key, tag);
    }

    public Tag get(String key) {
        return tags.get(key);
    }

    public Set<String> getAllKeys() {
        return tags.keySet();
    }

    public boolean contains(String key) {
        return tags.containsKey(key);
    }

    public void putInt(String key, int value) {
        put(key, new ValueTag(value));
    }

    public int getInt(String key) {
        return tags.get(key) instanceof ValueTag v && v.value() instanceof Number n ? n.intValue() : 0;
    }

    /**
     * Ignores the type argument and returns any stored list; Minecraft gives an empty list when
     * the element type differs.
     */
    public ListTag getList(String key, int type) {
        return tags.get(key) instanceof ListTag l ? l : new ListTag();
    }

    public CompoundTag getCompound(String key) {
        return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }
}
