package com.welbemex.smoothrails.network;

import com.welbemex.smoothrails.client.ClientTracks;

import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

/**
 * Registers the mod's payloads on the mod bus. The curve set only travels server → client, where it
 * replaces the client's copy.
 */
public final class ModNetworking {
    private ModNetworking() {}

    public static void register(RegisterPayloadHandlersEvent event) {
        event.registrar("1").playToClient(TrackSyncPayload.TYPE, TrackSyncPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> ClientTracks.replaceAll(payload.curves())));
    }
}
