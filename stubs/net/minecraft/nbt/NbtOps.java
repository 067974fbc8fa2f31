// Stand-in for Minecraft's NbtOps (host code, not served here): codec trees to NBT and back.
package net.minecraft.nbt;

import com.mojang.serialization.DynamicOps;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    private NbtOps() {}

    @Override
    public Tag fromJava(Object tree) {
        if (tree instanceof Map<?, ?> map) {
            CompoundTag tag = new CompoundTag();
            map.forEach((k, v) -> tag.put((String) k, fromJava(v)));
            return tag;
        }
        if (tree instanceof List<?> list) {
            ListTag tag = new ListTag();
            for (Object o : list) tag.add(fromJava(o));
            return tag;
        }
        // Other values, booleans too, stay as given in a ValueTag; Minecraft's NBT stores booleans
        // as byte tags.
        return new ValueTag(tree);
    }

    @Override
    public Object toJava(Tag tag) {
        if (tag instanceof CompoundTag c) {
            Map<String, Object> map = new LinkedHashMap<>();
            c.tags.forEach((k, v) -> map.put(k, toJava(v)));
            return map;
        }
        if (tag instanceof ListTag l) {
            List<Object> list = new ArrayList<>();
            for (Tag t : l) list.add(toJava(t));
            return list;
        }
        return ((ValueTag) tag).value();
    }
}
