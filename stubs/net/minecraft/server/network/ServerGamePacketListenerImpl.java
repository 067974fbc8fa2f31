// Stand-in for Minecraft's ServerGamePacketListenerImpl (host code, not served here): a player's
// connection. It keeps every payload that reached the client, for the host to read.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class ServerGamePacketListenerImpl {
    public final List<CustomPacketPayload> received = new ArrayList<>();

    public boolean hasChannel(CustomPacketPayload payload) {
        return PayloadRegistrar.isRegistered(payload.type());
    }
}
