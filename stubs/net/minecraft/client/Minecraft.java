// Stand-in for Minecraft's client (host code, not served here): the client level, player, what
// the player aims at, and texture atlases whose sprites each take one 1/16 cell.
package net.minecraft.client;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.HitResult;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    public ClientLevel level;
    public Player player;
    public HitResult hitResult;
    private final Map<ResourceLocation, Map<ResourceLocation, TextureAtlasSprite>> atlases = new HashMap<>();

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public synchronized Function<ResourceLocation, TextureAtlasSprite> getTextureAtlas(ResourceLocation atlas) {
        Map<ResourceLocation, TextureAtlasSprite> sprites = atlases.computeIfAbsent(atlas, a -> new HashMap<>());
        return name -> {
            synchronized (this) {
                // Any name gets the next free cell here (the 18th name gets u = v = 1/16), whereas
                // Minecraft gives unknown names its missing sprite.
                return sprites.computeIfAbsent(name, n -> {
                    int slot = sprites.size();
                    float u = (slot % 16) / 16f, v = (slot / 16) / 16f;
                    return new TextureAtlasSprite(u, u + 1 / 16f, v, v + 1 / 16f);
                });
            }
        };
    }
}
