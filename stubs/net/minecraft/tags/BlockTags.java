// Stand-in for Minecraft's BlockTags (host code, not served here). Members are the vanilla ones
// this stand-in knows, plus every data/<ns>/tags/block/<path>.json on the class path.
package net.minecraft.tags;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public final class BlockTags {
    public static final TagKey<Block> RAILS = TagKey.create(Registries.BLOCK, ResourceLocation.withDefaultNamespace("rails"));
    /**
     * Lists only minecraft:rail; Minecraft's rails tag also has the powered, detector and
     * activator rails.
     */
    private static final Map<TagKey<Block>, Set<String>> VANILLA = Map.of(RAILS, Set.of("minecraft:rail"));
    private static final Map<TagKey<Block>, Set<String>> MEMBERS = new HashMap<>();

    private BlockTags() {}

    public static synchronized boolean contains(TagKey<Block> tag, ResourceLocation id) {
        return MEMBERS.computeIfAbsent(tag, BlockTags::load).contains(String.valueOf(id));
    }

    private static Set<String> load(TagKey<Block> tag) {
        Set<String> out = new HashSet<>(VANILLA.getOrDefault(tag, Set.of()));
        String file = "data/" + tag.location().namespace() + "/tags/block/" + tag.location().path() + ".json";
        try {
            for (URL url : Collections.list(BlockTags.class.getClassLoader().getResources(file))) {
                try (Reader r = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    // A #tag entry is stored literally rather than expanded as in Minecraft, and
                    // an object entry throws.
                    for (JsonElement e : JsonParser.parseReader(r).getAsJsonObject().getAsJsonArray("values")) out.add(e.getAsString());
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }
}
