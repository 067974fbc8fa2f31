/*
 * Defines the server-to-client payload that carries the complete list of curve definitions under
 * one namespaced type id. Its stream codec encodes that list as a length-prefixed sequence of
 * per-curve encodings.
 */
package com.welbemex.smoothrails.network;

import com.welbemex.smoothrails.SmoothRailsMod;
import com.welbemex.smoothrails.track.CurveDef;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Server → client. The full curve set, sent whole whenever any curve changes. */
public record TrackSyncPayload(List<CurveDef> curves) implements CustomPacketPayload {

    public static final Type<TrackSyncPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath(SmoothRailsMod.MODID, "track_sync"));

    /**
     * Each element goes through CurveDef.STREAM_CODEC in list order, and decoding rebuilds the
     * record through its canonical constructor. Both sides must therefore register this same codec
     * under TYPE.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, TrackSyncPayload> STREAM_CODEC =
            StreamCodec.composite(
                    CurveDef.STREAM_CODEC.apply(ByteBufCodecs.list()), TrackSyncPayload::curves,
                    TrackSyncPayload::new);

    @Override
    public Type<TrackSyncPayload> type() {
        return TYPE;
    }
}
