// Stand-in for Minecraft's GlobalPos (host code, not served here).
package net.minecraft.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import io.netty.buffer.ByteBuf;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

public record GlobalPos(ResourceKey<Level> dimension, BlockPos pos) {
    private static final Codec<ResourceKey<Level>> DIMENSION = Codec.STRING.xmap(
            s -> ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(s)), k -> k.location().toString());
    public static final Codec<GlobalPos> CODEC = RecordCodecBuilder.create(i -> i.group(
            DIMENSION.fieldOf("dimension").forGetter(GlobalPos::dimension),
            BlockPos.CODEC.fieldOf("pos").forGetter(GlobalPos::pos)
    ).apply(i, GlobalPos::new));
    /**
     * Writes the name with an int length and the position as three int coordinates; Minecraft uses
     * a VarInt-length string and one packed long.
     */
    public static final StreamCodec<ByteBuf, GlobalPos> STREAM_CODEC = StreamCodec.of(
            (buf, g) -> {
                byte[] name = g.dimension.location().toString().getBytes(java.nio.charset.StandardCharsets.UTF_8);
                buf.writeInt(name.length).writeBytes(name);
                BlockPos.STREAM_CODEC.encode(buf, g.pos);
            },
            buf -> new GlobalPos(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(
                    buf.readCharSequence(buf.readInt(), java.nio.charset.StandardCharsets.UTF_8).toString())),
                    BlockPos.STREAM_CODEC.decode(buf)));

    public static GlobalPos of(ResourceKey<Level> dimension, BlockPos pos) {
        return new GlobalPos(dimension, pos);
    }
}
